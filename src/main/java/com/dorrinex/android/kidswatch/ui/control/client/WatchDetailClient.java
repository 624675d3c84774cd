/*
 * Runs the watch-detail screen's network requests through ProcessorHelper.createWebHookService(),
 * each carrying the user token read from SharedPreferenceUtil, and writes the results back into
 * the shared fields of WatchDetailPresenter and its activity. The context is cast to
 * XBaseFragmentActivity wherever a loading view is shown or hidden, so it must be that activity
 * type for getContacts and updateAvatar. On success, local records (WatchDao, or the presenter's
 * mWatch) are updated before the activity is told to refresh or finish. A rejected result shows
 * the server's message, and a transport failure shows a default text plus a numeric kind.
 * updateAvatar stores the returned avatar in mAvatar, which updateWatchInfo later sends, so the
 * upload has to finish first if the new image is to be included.
 */
package com.dorrinex.android.kidswatch.ui.control.client;

import android.content.Context;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.BaseResponse;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.model.bean.getMyWatchesResponse;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.servers.NetWorkService;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.control.WatchDetailPresenter;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.common.ErrorCode;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class WatchDetailClient {
    /**
     * Shared with the presenter: watchId is read for requests, while mAvatar and mWatch are
     * written by the success handlers below.
     */
    private WatchDetailPresenter mWatchDetailPresenter;
    private Context mContext;

    public WatchDetailClient(WatchDetailPresenter presenter, Context context) {
        mWatchDetailPresenter = presenter;
        mContext = context;
    }

    public void getContacts() {
        ((XBaseFragmentActivity) mContext).showLoadingView(mContext.getString(R.string.dlg_msg_requesting_network));
        String token = SharedPreferenceUtil.getUserToken(mContext);
        ProcessorHelper.createWebHookService().isAdmin(mWatchDetailPresenter.watchId + "", token, new Callback<VoidResponse>() {
            @Override
            public void success(VoidResponse voidResponse, Response response) {
                ((XBaseFragmentActivity) mContext).hideLoadingView();
                // Only a response flagged OK is handed to the presenter to save as the contacts
                // list, and the confirmation dialog opens only after that save.
                if (voidResponse.isFunctionOK()) {
                    mWatchDetailPresenter.doSaveContactsList(voidResponse);
                    mWatchDetailPresenter.mWatchDetailActivity.showBinWatchConfirmDialog();
                } else {
                    LocalUtils.showToast(mContext, voidResponse.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ((XBaseFragmentActivity) mContext).hideLoadingView();
                RetrofitError.Kind kind = error.getKind();
                // Kind.ordinal() is the position of the enum constant, so the toast shows a number
                // such as "error code:0" for the first kind, appended directly to the default
                // message.
                LocalUtils.showToast(mContext, mContext.getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
            }
        });
    }

    public void getMyWatches() {
        String token = SharedPreferenceUtil.getUserToken(mContext);
        NetWorkService iUserAvatarService = ProcessorHelper.createWebHookService();
        iUserAvatarService.getMyWatches(token, new Callback<getMyWatchesResponse>() {
            @Override
            public void success(getMyWatchesResponse voidResponse, Response response) {
                if (voidResponse.isFunctionOK()) {
                    // Clearing before saving makes the local table mirror this response; without
                    // it, watches removed on the server would stay in the table.
                    WatchDao.clearData();
                    WatchDao.doSaveWatchList(voidResponse);

                    //判断是否有手表
                    if (WatchDao.findAllWatch().size() <= 0) {
                        // The count comes from the table that was just rewritten, so an empty list
                        // from the server leads to the add-watch prompt instead of closing the
                        // screen.
                        mWatchDetailPresenter.showAddWatchConfirmDialog();
                    } else {
                        mWatchDetailPresenter.mWatchDetailActivity.onFinish();
                    }
                } else {
                    LocalUtils.showToast(mContext, voidResponse.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitError.Kind kind = error.getKind();
                LocalUtils.showToast(mContext, mContext.getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
            }
        });
    }

    /**
     * 上传手表头像
     *
     * @param destFile
     */
    public void updateAvatar(File destFile) {
        // A null file returns before any loading view is shown, so there is nothing to hide.
        if (destFile == null) {
            return;
        }

        // Exceptions thrown while the request is built or sent here are printed and swallowed; the
        // callback bodies run later and are not covered by this try.
        try {
            if (destFile != null) {
                String token = SharedPreferenceUtil.getUserToken(mContext);
                NetWorkService iUserAvatarService = ProcessorHelper.createWebHookService();
                ((XBaseFragmentActivity) mContext).showLoadingView(mContext.getString(R.string.dlg_msg_requesting_network));
                iUserAvatarService.updateImage(new TypedFile("image/*", destFile), new TypedString(token), new Callback<VoidResponse>() {
                    @Override
                    public void success(VoidResponse voidResponse, Response response) {
                        ((XBaseFragmentActivity) mContext).hideLoadingView();
                        if (voidResponse.isFunctionOK()) {
                            // The returned data is kept in mAvatar for a later updateWatchInfo
                            // call and is also saved into the local watch record before the
                            // activity is told to refresh.
                            mWatchDetailPresenter.mAvatar = voidResponse.getData();
                            mWatchDetailPresenter.mWatch.setAvatar(mWatchDetailPresenter.mAvatar);
                            mWatchDetailPresenter.mWatch.save();
                            mWatchDetailPresenter.mWatchDetailActivity.onUpdateAvatar();
                        } else {
                            // Unlike the other calls, a rejected result code is also passed to
                            // ErrorCode.onHandlerErrorCode before the message is shown.
                            ErrorCode.onHandlerErrorCode(mContext, voidResponse.getResultCode());
                            LocalUtils.showToast(mContext, voidResponse.getResultMsg());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ((XBaseFragmentActivity) mContext).hideLoadingView();
                        RetrofitError.Kind kind = error.getKind();
                        LocalUtils.showToast(mContext, mContext.getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
                    }
                });
            } else {
                mWatchDetailPresenter.mWatchDetailActivity.onFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateWatchInfo(final String nickname) {
        String token = SharedPreferenceUtil.getUserToken(mContext);
        // mAvatar is whatever the presenter holds when this is called; a successful updateAvatar
        // replaces it.
        ProcessorHelper.createWebHookService().updateWatchInfo(token, mWatchDetailPresenter.watchId, nickname, mWatchDetailPresenter.mAvatar, new Callback<BaseResponse>() {
            @Override
            public void success(BaseResponse voidResponse, Response response) {
                if (voidResponse.isFunctionOK()) {
                    // The local record is renamed only after the server accepts the change, and
                    // the screen closes after the save.
                    mWatchDetailPresenter.mWatch.setWatchName(nickname);
                    mWatchDetailPresenter.mWatch.save();
                    mWatchDetailPresenter.mWatchDetailActivity.onFinish();
                } else {
                    LocalUtils.showToast(mContext, voidResponse.getResultMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitError.Kind kind = error.getKind();
                LocalUtils.showToast(mContext, mContext.getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
            }
        });
    }
}
