/*
 * Shows the activity's loading view, then asks the server for one watch's temperature readings of
 * a day, sending the saved user token. The reply, result or error, goes to the listener set by
 * setTempResultListener. The context passed to postUserTempInfo must be an XBaseFragmentActivity,
 * or the cast throws. The listener is read only when the reply arrives.
 */
package com.dorrinex.android.kidswatch.ui.control;

import android.content.Context;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.TempListModel;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Loads a watch's temperature readings of one day (/temperature/getTemperatureList) for
 * TempHistoryActivity, which hides the loading view in its listener.
 */
public class TempListManager {

    /**
     * Read when the reply comes, not when the request is made, so a listener set or replaced after
     * postUserTempInfo still gets the result.
     */
    private TempListListener mTempListListener;

    public interface TempListListener {
        void success(TempListModel tempListModel, Response response);

        void failure(RetrofitError error);
    }

    public TempListManager() {
    }

    public void setTempResultListener(TempListListener listener) {
        mTempListListener = listener;
    }

    /**
     * @param date a time in the day whose readings are asked for, in milliseconds
     */
    public void postUserTempInfo(Context context, long watchId, long date) {
        ((XBaseFragmentActivity) context).showLoadingView(context.getString(R.string.dlg_msg_requesting_network));
        String token = SharedPreferenceUtil.getUserToken(context);

        // The watch id goes as a string (42 becomes "42"); date is passed unchanged, in
        // milliseconds.
        ProcessorHelper.createWebHookService().getTempList(watchId + "", date, token, new Callback<TempListModel>() {
            @Override
            public void success(TempListModel tempListModel, Response response) {
                // With no listener set, the reply is dropped and nothing here hides the loading
                // view shown above.
                if (mTempListListener != null) {
                    mTempListListener.success(tempListModel, response);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (mTempListListener != null) {
                    mTempListListener.failure(error);
                }
            }
        });
    }
}
