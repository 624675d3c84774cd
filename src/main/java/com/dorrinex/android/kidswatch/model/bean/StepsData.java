/*
 * Loads step-count statistics for one watch from the web service and holds them for the step-count
 * screen: the daily goal, today's step total, and seven daily totals with date labels.
 * updateStatisticsData starts up to three independent asynchronous requests. Each callback writes
 * its own fields and tells the listener what changed: updateGoalValue for the goal, CIRCLE_VIEW
 * for today's total and ALL_VIEW for the week. Every request casts the context to
 * StepCountActivity to show and hide a loading view, so callers must pass that activity. Results
 * arrive in no fixed order, and errors are shown as toasts.
 */
package com.dorrinex.android.kidswatch.model.bean;

import android.content.Context;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.StepCountActivity;
import com.dorrinex.android.kidswatch.utils.CalendarUtil;
import com.dorrinex.android.kidswatch.utils.DateUtil;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StepsData {

    /**
     * mDate[i] labels the day i days after the range start. mRealSteps[i] is filled through the
     * weekday mapping in getListValueFromServer and holds -1 for days that have not begun.
     */
    private String[] mDate = new String[7];
    private int[] mRealSteps = new int[7];
    /**
     *当前目标值
     */
    private int mGoalValue = 20000;
    /**
     * 当前计步值
     */
    private int mNowValue;

    public static final String FORMAT_DATE_MMDD2 = "MM.dd";
    public static int CIRCLE_VIEW = 0;
    public static int LIST_VIEW = 1;
    public static int ALL_VIEW = 2;
    private UpdateListener mListener;

    private static StepsData instance;
    private long mWatchId;

    public StepsData(){

    }

    public interface UpdateListener{
        void onComplete(StepsData stepsData,int type);
        void updateGoalValue(StepsData stepsData);
    }

    public void setUpdateListener(UpdateListener listener){
        mListener = listener;
    }


    /**
     * mWatchId is set first because every request reads it. The goal and today's total are always
     * requested, but the weekly list only when both bounds are at least 1. Both bounds are Long
     * and are unboxed in the comparison, so a null bound throws NullPointerException.
     */
    public void  updateStatisticsData(long watchId,final Context context,Long startDate,Long stopDate){
        mWatchId = watchId;
        if(context == null)
            return;
        getGoalValueFromServer(context);
        getTodayValueFromServer(context);
        if(startDate < 1 || stopDate < 1)
            return;
        getListValueFromServer(context,startDate,stopDate);


    }
    private void getTodayValueFromServer(final Context context){
        if(context == null){
            return;
        }
        // The cast throws ClassCastException for any context that is not a StepCountActivity.
        StepCountActivity activity = (StepCountActivity)context;
        activity.showLoadingView(context.getString(R.string.dlg_msg_requesting_network));

        // Today's window runs from DateUtil's start-of-day time to its end-of-day time.
        long endDate =DateUtil.getCurrentDateEndTimes();
        long startDate =DateUtil.getCurrentDateStartTimes();

        activity.showLoadingView(context.getString(R.string.dlg_msg_requesting_network));
        String token = SharedPreferenceUtil.getUserToken(context);
        // The watch id and both timestamps are sent as decimal strings.
        ProcessorHelper.createWebHookService()
                .getStepList(mWatchId + "", startDate + "", endDate + "", token,
                        new Callback<StepListResp>() {
                            @Override
                            public void success(StepListResp statisticsRespModel, Response response) {
                                ((StepCountActivity)context).hideLoadingView();
                                if(statisticsRespModel.isFunctionOK()){
                                    // Null data returns without notifying the listener, and an
                                    // empty list also leaves mNowValue unchanged.
                                    if(statisticsRespModel.getData() == null){
                                        return;
                                    }
                                    else if(statisticsRespModel.getData() != null && statisticsRespModel.getData().size() > 0){

                                        // Only the first entry's value is taken as today's total.
                                        mNowValue = statisticsRespModel.getData().get(0).getVal();
                                        if(mListener != null){
                                            mListener.onComplete(StepsData.this,CIRCLE_VIEW);
                                        }

                                    }
                                }
                                else {
                                    // A non-success code shows the server's message and leaves the
                                    // fields unchanged.
                                    LocalUtils.showToast(context, statisticsRespModel.getResultMsg());
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                ((StepCountActivity) context).hideLoadingView();
                                RetrofitError.Kind kind = error.getKind();
                                // Transport errors show the generic server message followed by the
                                // ordinal of the Retrofit error kind.
                                LocalUtils.showToast(context, context.getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());

                            }
                        });

    }
    private void getGoalValueFromServer(final Context context){
        if(context == null){
            return;
        }
        ((StepCountActivity)context).showLoadingView(context.getString(R.string.dlg_msg_requesting_network));

        String token = SharedPreferenceUtil.getUserToken(context);
        ProcessorHelper.createWebHookService()
                .getUserTargetStep(mWatchId + "", token,
                        new Callback<StepRespModel>() {
                            @Override
                            public void success(StepRespModel statisticsRespModel, Response response) {
                                ((StepCountActivity)context).hideLoadingView();
                                if(statisticsRespModel.isFunctionOK()){
                                    // When there is no goal data, the goal is reset to 20000 but
                                    // updateGoalValue is not called, so the listener hears only
                                    // about goals the server supplied.
                                    if(statisticsRespModel.getData() == null){
                                        mGoalValue = 20000;
                                    }
                                    else if(statisticsRespModel.getData() != null){

                                        mGoalValue =statisticsRespModel.getData().getVal();
                                        if (mListener != null)
                                            mListener.updateGoalValue(StepsData.this);

                                    }
                                }
                                else {
                                    LocalUtils.showToast(context, statisticsRespModel.getResultMsg());
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                ((StepCountActivity) context).hideLoadingView();
                                RetrofitError.Kind kind = error.getKind();
                                LocalUtils.showToast(context, context.getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
                            }

                        });
    }
    private void getListValueFromServer(final Context context,Long startDate,Long stopDate){
        if(context == null){
            return;
        }
        ((StepCountActivity)context).showLoadingView(context.getString(R.string.dlg_msg_requesting_network));
        final long endDate;
        final long startDateCurrent;
        // If startDate is below 1, the range is the seven days ending at today's end: an end of E
        // gives a start of E - 604800000 ms. Otherwise both given bounds are used as they are.
        if(startDate < 1){
            endDate = DateUtil.getCurrentDateEndTimes();
        }else{
            endDate = stopDate;
        }
        if(startDate < 1){
            startDateCurrent = endDate - 1000*60*60*24*7;
        }else{
            startDateCurrent = startDate;
        }
        ((StepCountActivity) context).showLoadingView(context.getString(R.string.dlg_msg_requesting_network));
        String token = SharedPreferenceUtil.getUserToken(context);
        ProcessorHelper.createWebHookService()
                .getStepList(mWatchId + "", startDateCurrent + "", endDate + "", token,
                        new Callback<StepListResp>() {
                            @Override
                            public void success(StepListResp statisticsRespModel, Response response) {
                                ((StepCountActivity)context).hideLoadingView();
                                if(statisticsRespModel.isFunctionOK()){
                                    // Both arrays are cleared before filling, so days missing from
                                    // the response show 0 steps instead of values left from an
                                    // earlier load.
                                    for (int i = 0; i<mRealSteps.length;i++){
                                        mRealSteps[i] = 0;
                                    }
                                    for (int i=0; i<mDate.length;i++){
                                        mDate[i] = "";
                                    }
                                    if(statisticsRespModel.getData() != null)
                                    for(StepListResp.DataBean dataModel:statisticsRespModel.getData()){
                                        // A getDayOfDate result of 0 goes to slot 6 and any other
                                        // value d goes to slot d-1, so 1 goes to slot 0 and 6 to
                                        // slot 5. A later entry for the same slot overwrites an
                                        // earlier one.
                                        int day = CalendarUtil.getDayOfDate(dataModel.getGmtCreate());
                                        if(day == 0){
                                            day = 6;
                                        }
                                        else{
                                            day = day -1;
                                        }
                                        mRealSteps[day] = dataModel.getVal();

                                    }
                                    // Each slot's start time is compared with now. If the range
                                    // starts yesterday, slots 0 and 1 have begun and slots 2 to 6
                                    // become -1.
                                    long nowDay = System.currentTimeMillis();
                                    // Slot 0 gets a month-and-day label, and slots 1 to 6 get only
                                    // the two-digit day.
                                    SimpleDateFormat simpleDateFormatAll = new SimpleDateFormat("MM月dd");
                                    SimpleDateFormat simpleDateFormatNum = new SimpleDateFormat("dd");
                                    for (int i = 0; i < 7; i++){
                                        // This is int arithmetic before widening to long. The
                                        // largest value, 6 * 86400000 = 518400000, fits in an int.
                                        long atari = i * 24 * 60 * 60 * 1000;
                                        long currentDay = startDateCurrent + atari;
                                        // days still in the future get -1 steps, but keep their date label
                                        if(nowDay < currentDay){
                                            mRealSteps[i] = -1;
                                        }

                                        if(i != 0){
                                            mDate[i] = simpleDateFormatNum.format(new Date(currentDay));
                                        }else{
                                            mDate[i] = simpleDateFormatAll.format(new Date(currentDay));
                                        }
                                    }
                                    // ALL_VIEW is sent after both arrays are rebuilt, even when
                                    // data was null and every past day is 0.
                                    if(mListener != null){
                                        mListener.onComplete(StepsData.this,ALL_VIEW);
                                    }

                                }
                                else {
                                    LocalUtils.showToast(context, statisticsRespModel.getResultMsg());
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                ((StepCountActivity) context).hideLoadingView();
                                RetrofitError.Kind kind = error.getKind();
                                LocalUtils.showToast(context, context.getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
                            }

                        });
    }

    /**
     * The getters return the live arrays, so callers see later loads, and any change a caller
     * makes alters this object's state.
     */
    public String[] getDate() {
        return mDate;
    }

    public int getGoalValue() {
        return mGoalValue;
    }

    public int[] getRealSteps() {
        return mRealSteps;
    }
    /**
     * Returns the same value as getGoalValue.
     */
    public int getDayGoalValue(){
        return mGoalValue;
    }
    public int getmNowValue(){
        return mNowValue;
    }




}
