/*
 * Sends the home screen's server requests and routes the replies. Each token-based request reads
 * the user token from preferences. On a reply that isn't functionally OK, it runs the shared
 * error-code handler and toasts the server message, and its transport failures toast the default
 * server error text plus the ordinal of the Retrofit error kind. The watch list goes to the home
 * activity through the presenter, and a successful notification delete is broadcast locally. New
 * system messages appear as dialogs that the user can silence per message id.
 */
package com.dorrinex.android.kidswatch.ui.control.client;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.LoadSysmsgResponse;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.model.bean.getMyWatchesResponse;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.control.HomePresenter;
import com.dorrinex.android.kidswatch.utils.ConfigUtils;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.common.ErrorCode;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*****************************************************************************
 * 功能说明: 主页面请求都在这里
 ******************************************************************************/
public class HomeClient {

    private Context mContext;
    private HomePresenter mHomePresenter;

    public HomeClient(HomePresenter homePresenter, Context context) {
        mHomePresenter = homePresenter;
        mContext = context;
    }


    /**
     * 依据当前用户token获取手表列表
     */
    public void getMyWatches(final boolean type) {
        String token = SharedPreferenceUtil.getUserToken(mContext);
        // type isn't used here; it is handed unchanged, together with the list, to
        // onGetMyWacthesSuccess.
        ProcessorHelper.createWebHookService().getMyWatches(token, new Callback<getMyWatchesResponse>() {
            @Override
            public void success(getMyWatchesResponse responseResult, Response response) {
                if (responseResult.isFunctionOK()) {
                    mHomePresenter.mHomeActivity.onGetMyWacthesSuccess(responseResult, type);
                } else {
                    ErrorCode.onHandlerErrorCode(mContext, responseResult.getResultCode());
                    LocalUtils.showToast(mContext, responseResult.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                RetrofitError.Kind retCode = retrofitError.getKind();
                // The ordinal follows the declared order of RetrofitError.Kind, so a network
                // failure shows "error code:0" and an HTTP status error shows "error code:2".
                LocalUtils.showToast(mContext, mContext.getString(R.string.server_error_DEFAULT) + "error code:" + retCode.ordinal());

            }
        });
    }



    /**
     * 管理员回复绑定申请
     *
     * @param action_id: 动作id
     * @param watch_id:  手表id
     * @param remark:    绑定请求备注
     * @param pass:      审核是否通过
     */
    public void adminResponseBindRequest(long action_id, long watch_id, String remark, boolean pass) {
        String token = SharedPreferenceUtil.getUserToken(mContext);
        ProcessorHelper.createWebHookService().adminResponseBindRequest(token, action_id, watch_id, remark, pass, new Callback<VoidResponse>() {
            @Override
            public void success(VoidResponse rsp, Response response) {
                // A successful reply needs no local change; only failures are reported.
                if (rsp.isFunctionOK()) {
                    // do nothing 其他用户的推送消息
                } else {
                    ErrorCode.onHandlerErrorCode(mContext, rsp.getResultCode());
                    LocalUtils.showToast(mContext, rsp.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                RetrofitError.Kind retCode = retrofitError.getKind();
                LocalUtils.showToast(mContext, mContext.getString(R.string.server_error_DEFAULT) + "error code:" + retCode.ordinal());

            }
        });

    }

    public void getWatchLastAddress() {
    }



    //删除推送通知
    public void delAllNotifications() {
        String token = SharedPreferenceUtil.getUserToken(mContext);
        ProcessorHelper.createWebHookService().delNotifications(token, new Callback<VoidResponse>() {
            @Override
            public void success(VoidResponse responseResult, Response response) {
                if (responseResult.isFunctionOK()) {
                    // 成功后先把NEWFLAG这个广播通知掉
                    Intent intent = new Intent();
                    // LocalBroadcastManager delivers this only to receivers registered in this
                    // app's process for this action.
                    intent.setAction("ybb.plus.receiver.update.information.notification");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

                } else {
                    ErrorCode.onHandlerErrorCode(mContext, responseResult.getResultCode());
                    LocalUtils.showToast(mContext, responseResult.getResultMsg());

                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                RetrofitError.Kind retCode = retrofitError.getKind();
                LocalUtils.showToast(mContext, mContext.getString(R.string.server_error_DEFAULT) + "error code:" + retCode.ordinal());

            }
        });
    }

    /**
     * 获取最新通知
     */
    public void loadNewSysmsg() {
        // Unlike the other requests, this one uses the update service and sends no token.
        ProcessorHelper.createUpdateService().loadNewSysmsg(new Callback<LoadSysmsgResponse>() {

            @Override
            public void success(final LoadSysmsgResponse rsp, Response response) {

                // Cleared on any successful reply before the data is checked, so an empty or null
                // list still clears it; a failed request leaves it unchanged.
                WatchApplication.needShowNewSysFlag = false;
                if (rsp.getData() != null) {
                    for (int i = 0; i < rsp.getData().size(); i++) {
                        // Each message id, as text, is a preference key that holds true once the
                        // user chose not to be reminded, and unset keys read as false. With ids 5
                        // and 7 where only 5 is stored true, only the dialog for 7 appears.
                        // Several unseen messages open several dialogs at once.
                        if (!ConfigUtils.getBoolean(mContext, rsp.getId(i) + "", false)) {
                            System.out.println("--------------- rsp.getId(i)-------------" + rsp.getId(i));
                            System.out.println("--------------- rsp.getTitle(i)-------------" + rsp.getTitle(i));

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            builder.setTitle(rsp.getTitle(i));
                            builder.setMessage(rsp.getContent(i));
                            builder.setPositiveButton("确定", null);
                            // The listener needs a final copy of i because the loop variable keeps
                            // changing; the copy fixes which message id this dialog records.
                            final int finalI = i;
                            builder.setNegativeButton("不再提醒", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ConfigUtils.putBoolean(mContext, rsp.getId(finalI) + "", true);
                                }
                            });
                            // Not cancelable, so back can't close it. The confirm button closes it
                            // without storing anything, so the message shows again on the next
                            // load.
                            builder.setCancelable(false);
                            builder.show();
                        }

                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }

}
