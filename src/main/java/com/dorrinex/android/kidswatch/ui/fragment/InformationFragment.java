/*
 * Shows the user's notifications in a recycler list that supports pull-to-refresh and
 * pull-to-load, fetched page by page from the web service. A local broadcast receiver is
 * registered in onCreate and removed in onDestroy; whenever the notification-update action
 * arrives, it reloads the list. initView wires both pull gestures to getTimeLineInfo and starts
 * the first refresh. getTimeLineInfo resets the page counter on refresh, and getNotifications
 * sends the request. On success, refreshTimeLineExpandlistView hands the rows to the adapter,
 * advances the counter and decides whether more loading is allowed. Every request ends by closing
 * the refresh or load indicator that matches the page it asked for.
 */
package com.dorrinex.android.kidswatch.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jimi_wu.ptlrecyclerview.PullToLoad.OnLoadListener;
import com.jimi_wu.ptlrecyclerview.PullToLoad.PullToLoadRecyclerView;
import com.jimi_wu.ptlrecyclerview.PullToRefresh.OnRefreshListener;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.getNotificationsResponse;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.adapter.InformationAdapter;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InformationFragment extends DorrinexFragment {

    View viewLayout;
    private Context mContext;

    private InformationAdapter informationAdapter;

    private PullToLoadRecyclerView mPullRefreshListView;

    /**
     * Page index sent to the server, not an item count: it rises by one for each non-empty page
     * and returns to 0 on refresh.
     */
    private int offset;

    /**
     * Stays true while the last page returned rows; it starts true so the first load-more request
     * goes out.
     */
    private boolean isLoading = true;

    private IntentFilter mIntentFilter;
    private LocalBroadcastReceiver mLocalBroadcastReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before registering the receiver, because LocalBroadcastManager.getInstance needs a
        // context.
        mContext = getActivity();
        registerLocalBroadcastReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewLayout = inflater.inflate(R.layout.fragment_information, container, false);
        // Tries the activity again in case it was not yet available in onCreate.
        if (mContext == null) {
            mContext = getActivity();
        }
        initView();
        return viewLayout;
    }

    private void initView() {
        mPullRefreshListView = (PullToLoadRecyclerView)viewLayout.findViewById(R.id.pull_refresh_expandable_list);
        informationAdapter = new InformationAdapter(mContext);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mPullRefreshListView.setLayoutManager(linearLayoutManager);
        mPullRefreshListView.setAdapter(informationAdapter);
        mPullRefreshListView.setOnLoadListener(new OnLoadListener() {
            @Override
            public void onStartLoading(int progress) {
                if (isLoading) {
                    getTimeLineInfo(false);
                } else {
                    LocalUtils.showToast(mContext, mContext.getResources().getString(R.string.more_hint_finish));
                    mPullRefreshListView.completeLoad(0);
                }
            }
        });

        // 刷新手动监听
        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onStartRefreshing() {
                getTimeLineInfo(true);
            }
        });

        // First fetch once the view is built, starting at page 0.
        getTimeLineInfo(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("------------getTimeLineInfo----------------");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterLocalBroadcastReceiver();
    }

    private void registerLocalBroadcastReceiver() {
        mIntentFilter = new IntentFilter("ybb.plus.receiver.update.information.notification");
        mLocalBroadcastReceiver = new LocalBroadcastReceiver();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        mLocalBroadcastManager.registerReceiver(mLocalBroadcastReceiver, mIntentFilter);
    }

    private void unRegisterLocalBroadcastReceiver() {
        // The null checks let this run even if registration never happened.
        if (mLocalBroadcastManager != null && mLocalBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mLocalBroadcastReceiver);
        }
    }

    public void getTimeLineInfo(boolean isRefresh) {
        // A refresh restarts from page 0, while load-more keeps the current offset.
        if (isRefresh) {
            offset = 0 ;
        }
        getNotifications(offset);
    }

    private void getNotifications(final int offset) {
        Integer timeRange = 0;
        String userToken = SharedPreferenceUtil.getUserToken(mContext);
        ProcessorHelper.createWebHookService().getNotifications(userToken, timeRange, offset, new Callback<getNotificationsResponse>() {
            @Override
            public void success(getNotificationsResponse result, Response response) {
                // On a functional error only a toast appears; offset and isLoading keep their
                // values and the indicator below still closes.
                if (result.isFunctionOK()) {
                    refreshTimeLineExpandlistView(result, offset);
                } else {
                    LocalUtils.showToast(mContext, result.getResultMsg());
                }

                // Uses the offset captured for this request, not the field, to choose which
                // indicator to close: 0 means the request was a refresh.
                if (offset != 0) {
                    mPullRefreshListView.completeLoad(0);
                } else {
                    mPullRefreshListView.completeRefresh();
                }
            }

            @Override
            public void failure(RetrofitError e) {
                // getString needs the fragment attached, so the toast is skipped when the reply
                // arrives after the fragment was removed.
                if(InformationFragment.this.isAdded()) {
                    RetrofitError.Kind kind = e.getKind();
                    LocalUtils.showToast(mContext, InformationFragment.this.getString(R.string.server_error_DEFAULT) + "error code:" + kind.ordinal());
                }

                if (offset != 0) {
                    mPullRefreshListView.completeLoad(0);
                } else {
                    mPullRefreshListView.completeRefresh();
                }
            }
        });
    }

    public void refreshTimeLineExpandlistView(getNotificationsResponse result, int offset) {
        // Page 0 passes its rows to addAllData, and later pages pass theirs to addData.
        if ( offset == 0 ) {
            informationAdapter.addAllData(result.getData());
        } else {
            informationAdapter.addData(result.getData());
        }
        // Here this.offset is the field and offset is the parameter; for example, a refresh
        // returning 20 items moves the field from 0 to 1, so the next load-more asks for page 1,
        // and if that page is empty the field stays 1.
        if (result.getData() != null &&result.getData().size() > 0) {
            this.offset++;
        }
        // A null or empty page blocks further load-more requests until a later page returns rows
        // again.
        isLoading = result.getData() != null && result.getData().size() > 0;
    }

    public class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast reloads the list from page 0.
            if (intent != null && intent.getAction().equals("ybb.plus.receiver.update.information.notification")) {
                getTimeLineInfo(true);
            }
        }
    }
}
