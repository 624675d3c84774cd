/*
 * Shared instance that fetches a watch's location-timing configuration from the web service,
 * parses it into a ParaseLocalTimeJson, and uploads changes back. Both calls are asynchronous
 * Retrofit requests that show and hide the activity's loading view, so the context passed in must
 * be an XBaseFragmentActivity. The parsed config is shared state: getLocateInfo replaces it, and
 * saveLocalInfo changes its mode before sending and restores a snapshot if the request fails. A
 * single listener, cleared by recycle, is told when either call succeeds.
 */
package com.dorrinex.android.kidswatch.model.bean;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 从服务器读取并保存手表的定位时间配置。
 */
public class LocateTimeInfo {
    private static LocateTimeInfo instance;
    private final String TAG = "LocateTimeInfo";

    /**
     * Lazily creates the shared instance. The method is synchronized so two concurrent first calls
     * cannot build two objects, though the public constructor still allows separate instances.
     */
    public synchronized static LocateTimeInfo getInstance() {
        if (instance == null) {
            instance = new LocateTimeInfo();
        }
        return instance;
    }

    public interface UpdateLocateInfoListener {
        void onCompleted();
    }

    private UpdateLocateInfoListener mListener;
    private LocateTimeResp.DataBean dataBean;
    private ParaseLocalTimeJson mLocateTimeJson;
    private Gson mGson;

    /**
     * Starts with a default config in mode 1, so getLocateTimeJson has a value before any fetch
     * completes.
     */
    public LocateTimeInfo() {
        mLocateTimeJson = new ParaseLocalTimeJson();
        mGson = new Gson();
        mLocateTimeJson.setMode(1);
    }

    public void setListener(UpdateLocateInfoListener listener) {
        mListener = listener;
    }

    public ParaseLocalTimeJson getLocateTimeJson() {
        return mLocateTimeJson;
    }

    public void getLocateInfo(final Context context, long watchId) {
        ((XBaseFragmentActivity) context).showLoadingView(context.getResources().getString(R.string.dlg_msg_requesting_network));
        ProcessorHelper.createWebHookService()
                .getLocateConfig(watchId, SharedPreferenceUtil.getUserToken(context), new Callback<LocateTimeResp>() {
                    @Override
                    public void success(LocateTimeResp locateTimeResp, Response response) {
                        ((XBaseFragmentActivity) context).hideLoadingView();
                        // A non-success result code or an empty confInfo returns early. The
                        // current config then stays as it was and the listener is not called.
                        if (!locateTimeResp.isFunctionOK())
                            return;
                        // The raw response data is kept, but only its confInfo is read here.
                        dataBean = locateTimeResp.getData();
                        String temp = dataBean.getConfInfo();
                        if (TextUtils.isEmpty(temp)) {
                            return;
                        }

                        // confInfo arrives as JSON text with backslashes, and every backslash is
                        // removed before Gson parses it into a new config object that replaces the
                        // old one.
                        mLocateTimeJson = mGson.fromJson(locateTimeResp.getData().getConfInfo().replace("\\", ""),
                                ParaseLocalTimeJson.class);

                        if (mListener != null)
                            mListener.onCompleted();

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ((XBaseFragmentActivity) context).hideLoadingView();
                        // On failure the loading view is hidden, the previous config remains, and
                        // the listener is not called.
                        RetrofitError.Kind kind = error.getKind();

                    }
                }
        );
    }


    public void saveLocalInfo(final Context context, final long watchId, int timeStyle) {
        // Snapshots the config as JSON before changing it, so the failure path can rebuild it. For
        // example, mode 1 changed to 2 goes back to 1 if the request fails.
        final String previousInfo = mGson.toJson(mLocateTimeJson, ParaseLocalTimeJson.class);
        // The mode is changed on the shared object before the request, so readers see the new
        // value while the request is in flight.
        mLocateTimeJson.setMode(timeStyle);
        ((XBaseFragmentActivity) context).showLoadingView(context.getResources().getString(R.string.dlg_msg_requesting_network));

        Gson gson = new Gson();
        // The whole config is serialized and sent as the info parameter, not just the mode.
        String info = gson.toJson(mLocateTimeJson, ParaseLocalTimeJson.class);

        String userToken = SharedPreferenceUtil.getUserToken(context);
        ProcessorHelper.createWebHookService()
                .updateLocateConfig(watchId, info, userToken,
                        new Callback<VoidResponse>() {
                            @Override
                            public void success(VoidResponse response,
                                                Response response2) {
                                // The listener is called only on a success result code. A
                                // non-success code keeps the new mode locally without restoring
                                // the snapshot.
                                if (response.isFunctionOK()) {
                                    if (mListener != null)
                                        mListener.onCompleted();
                                }
                                ((XBaseFragmentActivity) context).hideLoadingView();

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                ((XBaseFragmentActivity) context).hideLoadingView();
                                RetrofitError.Kind kind = error.getKind();
                                // A transport failure rebuilds the config from the snapshot as a
                                // new object. References obtained earlier from getLocateTimeJson
                                // still point at the changed object.
                                mLocateTimeJson = mGson.fromJson(previousInfo, ParaseLocalTimeJson.class);
                            }

                        });
    }

    /**
     * Drops the listener so later callbacks notify no one. Requests already in flight still run
     * and still update the config.
     */
    public void recycle() {
        mListener = null;
    }
}
