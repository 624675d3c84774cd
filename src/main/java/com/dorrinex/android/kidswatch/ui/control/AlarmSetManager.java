/*
 * Reads and saves the temperature alarm threshold of one watch for AlarmSettingActivity. The
 * constructor casts its context to that activity, takes the watch id from its intent and
 * immediately requests the current threshold. On success it stores the value in tempDress and
 * calls back setUserAlarmDegree. uploadUserAlarmSet later sends whatever tempDress then holds,
 * which needs the context also to be an XBaseFragmentActivity.
 */
package com.dorrinex.android.kidswatch.ui.control;

import android.content.Context;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.AlarmLineResponse;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.AlarmSettingActivity;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AlarmSetManager {
    private final Context mContext;
    private AlarmSettingActivity mAlarmSettingActivity;
    public int tempAlarmTime;
    /**
     * Starts at 39 and stays there if the server returns no data, or if an upload runs before the
     * first read returns.
     */
    public double tempDress = 39;
    private long mWatchId;
    public boolean isOpen;

    /**
     * initDate must run before getUserAlarmSet, because the request uses mWatchId.
     */
    public AlarmSetManager(Context context) {
        mContext = context;
        initDate();
        getUserAlarmSet();
    }

    private void initDate() {
        mAlarmSettingActivity = (AlarmSettingActivity) mContext;
        // A missing extra gives 0, which is then sent as the watch id "0".
        mWatchId = mAlarmSettingActivity.getIntent().getLongExtra("intent_watch_id", 0);
    }

    private void getUserAlarmSet() {
        String token = SharedPreferenceUtil.getUserToken(mContext);


        ProcessorHelper.createWebHookService().getAlarmTemp(mWatchId + "", token, new Callback<AlarmLineResponse>() {
            @Override
            public void success(AlarmLineResponse nnsrResponse, Response response) {
                // When the call fails logically, the server message is shown. When it succeeds
                // without data, the old threshold is kept but the activity is still told to
                // refresh.
                if (nnsrResponse.isFunctionOK()) {
                    if (nnsrResponse.getData() != null) tempDress = nnsrResponse.getData().getVal();

                    mAlarmSettingActivity.setUserAlarmDegree();

                } else {
                    LocalUtils.showToast(mContext, nnsrResponse.getResultMsg());
                }

            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitError.Kind kind = error.getKind();
                // The appended number is the position of the RetrofitError kind in its enum, not
                // an HTTP status.
                LocalUtils.showToast(mContext, mContext.getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());

            }
        });

    }

    /**
     * Shows a loading view that both callbacks hide. A successful save shows nothing more, and
     * only a logical failure shows the server message.
     */
    public void uploadUserAlarmSet() {
        ((XBaseFragmentActivity) mContext).showLoadingView(mContext.getResources().getString(R.string.dlg_msg_requesting_network));
        String token = SharedPreferenceUtil.getUserToken(mContext);

        ProcessorHelper.createWebHookService().setAlarmTemp(mWatchId + "", token, tempDress, new Callback<VoidResponse>() {
            @Override
            public void success(VoidResponse nnsrResponse, Response response) {
                ((XBaseFragmentActivity) mContext).hideLoadingView();
                if (!nnsrResponse.isFunctionOK()) {
                    LocalUtils.showToast(mContext, nnsrResponse.getResultMsg());
                }

            }

            @Override
            public void failure(RetrofitError error) {
                ((XBaseFragmentActivity) mContext).hideLoadingView();
                RetrofitError.Kind kind = error.getKind();
                LocalUtils.showToast(mContext, mContext.getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());

            }
        });

    }
}
