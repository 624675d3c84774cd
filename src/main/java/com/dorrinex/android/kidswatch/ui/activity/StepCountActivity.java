/*
 * Shows a watch's step counts in a circle view and a weekly table, both redrawn through a
 * StepsData update listener. A StepCountManager holds the watch id and the selected year and week.
 * A message 1 sent to the handler updates these, relabels the week text and asks StepsData for
 * statistics between the start and end of that week. The arrows page the circle view back or
 * forward. The title-bar icon opens StepSetActivity, and a RESULT_OK reply from it makes the
 * manager reload.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.StepsData;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.control.StepCountManager;
import com.dorrinex.android.kidswatch.ui.popwindow.SelectWeekPopwindow;
import com.dorrinex.android.kidswatch.ui.view.StepsCircleView;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.ui.view.WeekTableView;
import com.dorrinex.android.kidswatch.utils.CalendarUtil;
import com.dorrinex.android.kidswatch.utils.DateUtil;

import java.text.SimpleDateFormat;

public class StepCountActivity extends XBaseFragmentActivity implements View.OnClickListener {
    private StepsCircleView viewStepCircle;
    private WeekTableView viewWeekTable;
    private StepCountManager mStepCountManager;
    /**
     * Request code for StepSetActivity, matched in onActivityResult.
     */
    private final int SET_STEP_COUNT_REQUEST = 1; //设置目标

    private String TAG = "StepCountManager";

    private  TextView tvChooseWeek;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_count);
        initView();

        mStepCountManager = new StepCountManager(this);
    }

    private void initView() {
        initTitleBar();
        tvChooseWeek = (TextView) findViewById(R.id.tv_alarm_choose_week);
        tvChooseWeek.setOnClickListener(this);
        // mStepsData is created by its field initializer before onCreate runs, so the listener can
        // be attached before the manager exists.
        mStepsData.setUpdateListener(mUpdateListener);
        viewStepCircle = (StepsCircleView) findViewById(R.id.view_step_circle);
        viewWeekTable = (WeekTableView) findViewById(R.id.view_week_table);

        View turnLeftBtn = findViewById(R.id.btn_step_arrow_left);
        turnLeftBtn.setOnClickListener(this);

        View turnRightBtn = findViewById(R.id.btn_step_arrow_right);
        turnRightBtn.setOnClickListener(this);
    }

    private void initTitleBar() {
        TitleBarView title = getTitleBar();
        if (title != null) {
            title.setTitle(R.string.health_step_acount);
            title.setRightIcon(R.drawable.ic_step_setting, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(StepCountActivity.this, StepSetActivity.class);
                    // The manager is created in onCreate after initView, but this only runs on a
                    // click, by which time it exists.
                    intent.putExtra("intent_watch_id", mStepCountManager.mWatchId);
                    startActivityForResult(intent, SET_STEP_COUNT_REQUEST);
                }
            });

        }
    }

    /**
     * Flag CIRCLE_VIEW redraws only the circle, LIST_VIEW only the table, and any other flag both;
     * goal changes always redraw both.
     */
    private StepsData.UpdateListener mUpdateListener = new StepsData.UpdateListener() {

        @Override
        public void onComplete(StepsData stepsData, int flag) {
            if (flag != StepsData.CIRCLE_VIEW && viewStepCircle != null) {
                viewWeekTable.updateView(stepsData);
            }
            if (flag != StepsData.LIST_VIEW && viewStepCircle != null) {
                viewStepCircle.updateView(stepsData);
            }
        }

        @Override
        public void updateGoalValue(StepsData stepsData) {
            if (viewStepCircle != null) {
                viewStepCircle.updateView(stepsData);
            }
            viewWeekTable.updateView(stepsData);

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_step_arrow_left:
                // false pages back and true pages forward.
                viewStepCircle.showNextOrPre(false);
                break;

            case R.id.btn_step_arrow_right:
                viewStepCircle.showNextOrPre(true);
                break;

            case R.id.tv_alarm_choose_week:
                SelectWeekPopwindow popwindow = new SelectWeekPopwindow(this);
                // The popup opens at the currently selected year and week.
                popwindow.updateOverTime(mStepCountManager.selectYear, mStepCountManager.selectWeek);
                popwindow.showPopwindow(tvChooseWeek);
                break;
        }
    }

    public StepsData mStepsData = new StepsData();


    /**
     * Expects what 1 with the week number in obj and the year in arg1; other messages are ignored.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                mStepCountManager.selectWeek = (Integer) msg.obj;
                mStepCountManager.selectYear = msg.arg1;
                setWeekText(mStepCountManager.selectWeek);
                // The range runs from 00:00:00 on the first day of the selected week to 23:59:59
                // on its last day, both parsed to long values by DateUtil. CalendarUtil receives
                // the week number minus one, and week holds the start string while year holds the
                // end.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // 所选周的起止时间
                String week = simpleDateFormat.format(CalendarUtil.getFirstDayOfWeek(mStepCountManager.selectYear, mStepCountManager.selectWeek - 1)) + " 00:00:00";
                String year = simpleDateFormat.format(CalendarUtil.getLastDayOfWeek(mStepCountManager.selectYear, mStepCountManager.selectWeek - 1)) + " 23:59:59";
                Long startAt = DateUtil.string2Long(week, "yyyy-MM-dd HH:mm:ss");
                Long endAt = DateUtil.string2Long(year, "yyyy-MM-dd HH:mm:ss");
                mStepsData.updateStatisticsData(mStepCountManager.mWatchId, StepCountActivity.this, startAt, endAt);
                Log.d(TAG, "week" + week + "year" + year);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so none reaches the handler after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    public void setWeekText(int selectWeek) {
        // Fills the week number into the content_week resource pattern.
        tvChooseWeek.setText(String.format(getResources().getString(R.string.content_week), selectWeek));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the settings screen triggers initStep, so cancelling keeps the
        // current data.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SET_STEP_COUNT_REQUEST) {
                mStepCountManager.initStep();
            }
        }
    }


}
