/*
 * Lets the user enter a daily step target for one watch, checks it against a fixed range and sends
 * it to the server. onCreate builds the layout, then initView reads the watch id from the
 * launching intent and wires the title bar's save button to doSave. doSave validates the typed
 * number and either warns with the allowed range or calls saveData2Server. A successful server
 * reply returns RESULT_OK to the caller and closes the screen.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.common.ErrorCode;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 步数设置
 *
 */
public class StepSetActivity extends XBaseFragmentActivity {
    /**
     * Inclusive bounds used both by the check in doSave and by the warning text: 3000 and 20000
     * are accepted, while 2999 and 20001 show the toast.
     */
    private int mMinSteps = 3000;
    private int mMaxSteps = 20000;
    private long watchId;
    private EditText etTargetSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_set);

        initView();
    }

    private void initView() {
        // Defaults to 0 when the intent has no "intent_watch_id" extra; the id is later sent to
        // the server as a string.
        watchId = getIntent().getLongExtra("intent_watch_id", 0);
        etTargetSet = (EditText) findViewById(R.id.et_target_step_set);

        TitleBarView titleBarView = getTitleBar();
        // The save button exists only when the base class supplies a title bar, so without one
        // this screen cannot save.
        if (titleBarView != null) {
            titleBarView.setTitle(R.string.goal_steps);
            titleBarView.setRightButton("保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSave();
                }
            });
        }
    }

    /**
     * 保存数据
     * 如果步数不在允许范围内，提示允许的范围，
     * 否则同步到服务器
     */
    private void doSave() {
        // An empty field does nothing at all, with no toast.
        if (etTargetSet == null || TextUtils.isEmpty(etTargetSet.getText()))
            return;
        int steps = Integer.parseInt(etTargetSet.getText().toString());
        if (mMinSteps <= steps && steps <= mMaxSteps) {
            saveData2Server(steps);
        } else {
            LocalUtils.showToast(this, getString(R.string.goal_steps_warring, mMinSteps, mMaxSteps));
        }
    }

    /**
     * 同步数据到服务器
     *
     * @param steps 目标步数
     */
    private void saveData2Server(int steps) {
        showLoadingView(getString(R.string.dlg_msg_save_info));
        String userToken = SharedPreferenceUtil.getUserToken(mContext);
        ProcessorHelper.createWebHookService().addUserTargetStep(steps + "", "", watchId + "", userToken, new Callback<VoidResponse>() {
            @Override
            public void success(VoidResponse response, Response response2) {
                // The loading view is dismissed first in both callbacks, so it never stays up
                // after the request ends.
                hideLoadingView();
                if (response.isFunctionOK()) {
                    Intent intent = new Intent();
                    // The result intent carries no extras; callers only learn that the save
                    // succeeded.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    ErrorCode.onHandlerErrorCode(mContext, response.getResultCode());
                    LocalUtils.showToast(mContext, response.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                hideLoadingView();
                RetrofitError.Kind errorKind = retrofitError.getKind();
                // Appends the ordinal of the Retrofit error kind, so the shown number depends on
                // the enum's declaration order.
                LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + errorKind.ordinal());
            }
        });
    }
}
