/*
 * Bottom sheet that offers either a change of manager or unbinding a watch, depending on the
 * user's role. showPopwindow(View, boolean, long) sets watchId and picks which option is visible.
 * The change option is handed to an UnBindListener. Unbind calls the web service directly, shows a
 * loading view on the host XBaseFragmentActivity, and on success shows a toast, sends a broadcast
 * and calls WatchApplication.removeActivity.
 */
package com.dorrinex.android.kidswatch.ui.popwindow;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.SystemUtils;
import com.dorrinex.android.kidswatch.utils.ToastUtil;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangeManagerPopwindow extends BasePopwindow implements View.OnClickListener {

    private final Context mContext;
    private TextView tvFirst, tvSecond;
    private UnBindListener unBindListener;
    /**
     * This is set only by showPopwindow(View, boolean, long). It stays 0 if the inherited
     * showPopwindow(View) is used instead.
     */
    private long watchId;

    public ChangeManagerPopwindow(Context mContext) {
        this(mContext, R.layout.layout_bottom_three_pop);
    }

    public ChangeManagerPopwindow(Context mContext, int layoutId) {
        super(mContext, layoutId);
        this.mContext = mContext;
        initData();
    }

    private void initData() {
        view.findViewById(R.id.tv_bottom_three_cancel).setOnClickListener(this);
        tvFirst = (TextView) view.findViewById(R.id.tv_bottom_three_first);
        tvFirst.setOnClickListener(this);
        tvFirst.setText("更换管理员");
        tvSecond = (TextView) view.findViewById(R.id.tv_bottom_three_second);
        tvSecond.setText("解除绑定");
        tvSecond.setOnClickListener(this);
        view.findViewById(R.id.view_bottom_three_pop).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bottom_three_cancel:
            case R.id.view_bottom_three_pop:
                popupWindow.dismiss();
                break;
            case R.id.tv_bottom_three_first://更换管理员
                // The listener is optional; without one, the tap only closes the sheet.
                if (unBindListener != null)
                    unBindListener.unbind();
                popupWindow.dismiss();
                break;
            case R.id.tv_bottom_three_second://解绑
                // userId is passed as 0. The sheet is dismissed at once while the request runs
                // asynchronously, and the request's callbacks still use mContext.
                unbindWatch(watchId, 0);
                popupWindow.dismiss();
                break;
        }
    }

    public void showPopwindow(View view, boolean isMaster, long watchId) {
        this.watchId = watchId;
        // Non-masters see only the change-manager option, and masters see only unbind. Views set
        // to GONE here are never made visible again, so reuse an instance only for the same role.
        if (!isMaster) {//不是管理员
            tvFirst.setEnabled(true);//可以点击更换管理员
            tvSecond.setEnabled(false);//不能点击解绑
            tvSecond.setVisibility(View.GONE);
        } else {
            tvFirst.setVisibility(View.GONE);
            tvFirst.setEnabled(false);
            tvSecond.setEnabled(true);
        }
        // Using the status bar height as the y offset places the sheet just below the status bar.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, SystemUtils.getStatusBarHeight(mContext));
    }

    /**
     * mContext must be an XBaseFragmentActivity, because the loading view is shown and hidden
     * through that cast. The user token is read from shared preferences.
     */
    private void unbindWatch(long watchId, long userId) {
        ((XBaseFragmentActivity) mContext).showLoadingView(mContext.getString(R.string.dlg_msg_requesting_network));
        String token = SharedPreferenceUtil.getUserToken(mContext);
        ProcessorHelper.createWebHookService().unbindWatch(token, watchId,userId, "0", new Callback<VoidResponse>() {
            @Override
            public void success(VoidResponse resultResponse, Response response) {
                ((XBaseFragmentActivity) mContext).hideLoadingView();
                if (resultResponse.isFunctionOK()) {
                    ToastUtil.show(mContext, "解绑成功！");

                    // Sends a broadcast with this fixed action string so receivers registered for
                    // it can react to the unbind.
                    Intent intent = new Intent();
                    intent.setAction("ybb.plus.receiver.update.home.position");
                    mContext.sendBroadcast(intent);
                    WatchApplication.getInstance().removeActivity();
                } else {
                    // When the server rejects the request, its own result message is shown
                    // instead.
                    LocalUtils.showToast(mContext, resultResponse.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ((XBaseFragmentActivity) mContext).hideLoadingView();
                // The toast appends the ordinal of Retrofit's error Kind to the default error
                // text, so a NETWORK failure shows code 0 and an HTTP failure shows code 2.
                RetrofitError.Kind kind = error.getKind();
                LocalUtils.showToast(mContext, mContext.getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
            }
        });
    }

    public static int TYPE_PHOTO_TALK = 1;
    public static int TYPE_PHOTO_GALLERY = 2;


    /**
     * Called when the first option is tapped; it is set through setUnbindListener.
     */
    public interface UnBindListener {
        void unbind();
    }

    public void setUnbindListener(UnBindListener unBindListener) {
        this.unBindListener = unBindListener;
    }

}
