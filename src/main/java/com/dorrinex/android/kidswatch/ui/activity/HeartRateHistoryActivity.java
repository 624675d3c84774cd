/*
 * Shows a watch's heart-rate history in a pull-to-refresh list that loads pages from a remote
 * service. onCreate builds the list and adapter, then reads the watch id from the launching intent
 * and requests the first page. Pulling down resets the offset to 0 and reloads, while pulling up
 * requests from the current offset. Each successful response goes to updateHistoryPage, which
 * replaces or appends rows and advances the offset. Failures and non-OK responses only stop the
 * refresh indicator.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.HeartHistoryResponse;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.adapter.HeartRateHistoryAdapter;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HeartRateHistoryActivity extends XBaseFragmentActivity {
    private static final String TAG = "HeartRateHistoryActivity";

    private PullToRefreshListView mListView;
    private HeartRateHistoryAdapter mAdapter;
    /**
     * Passed to the adapter when it is built; rows then change through the adapter's addCleanData
     * and addData.
     */
    private ArrayList<HeartHistoryResponse.HeartRateModel> adapterData = new ArrayList<>();
    private long watchId;
    /**
     * Offset of the next page to request; 0 means the next result replaces the list instead of
     * extending it.
     */
    private int mOffset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_heart_rate_history);
        // initView must run first, because the response callbacks use mListView and mAdapter,
        // which it creates.
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // Falls back to 0 when the intent has no "watchId" extra.
        watchId = intent.getLongExtra("watchId", 0);
        getHeartRateHistory(mOffset);
    }

    private void initView() {
        mListView = (PullToRefreshListView) findViewById(R.id.history_list);
        intListView();
        TitleBarView titleBar = getTitleBar();
        if (titleBar != null){
            titleBar.setTitle(R.string.heart_rate_history);
        }
    }

    /**
     * 功能描述：初始化心率历史列表
     */
    private void intListView() {
        mAdapter = new HeartRateHistoryAdapter(this, R.layout.heart_rate_history_item, adapterData);
        mListView.setAdapter(mAdapter);

        // The (true, false) proxy sets the header labels shown when pulling down from the start;
        // the (false, true) calls below set the footer labels for pulling up from the end.
        mListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");
        mListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开刷新...");

        mListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");

        // 模式
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // 更新最后更新的日期
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 上拉加载下一页；下拉刷新时偏移量重置为0
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // Pull-up keeps the current offset, so it asks for the page after the rows
                    // already shown.
                    getHeartRateHistory(mOffset);
                } else {
                    mOffset = 0;
                    getHeartRateHistory(mOffset);
                }
            }
        });
    }

    private synchronized void getHeartRateHistory(int size) {
        String token = SharedPreferenceUtil.getUserToken(mContext);
        // The call is asynchronous, and its result arrives in this callback. Every path through
        // the callback ends the list's refreshing state.
        ProcessorHelper.createUpdateService().getHeartRateHistoryList(token, watchId, size, new Callback<HeartHistoryResponse>() {
            @Override
            public void success(HeartHistoryResponse heartHistoryResponse, Response response) {
                if (heartHistoryResponse.isFunctionOK()) {
                    updateHistoryPage(heartHistoryResponse.getData());
                }else{
                    // A non-OK response changes neither the rows nor the offset, so the next pull
                    // asks for the same page again.
                    mListView.onRefreshComplete();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                error.printStackTrace();
                // The offset is left unchanged here as well, so a retry repeats the same request.
                LocalUtils.showToast(HeartRateHistoryActivity.this, "加载失败，请稍后重试！");
                mListView.onRefreshComplete();
            }
        });
    }

    private void updateHistoryPage(List<HeartHistoryResponse.HeartRateModel> datas) {
        if (datas != null && datas.size() > 0) {
            // Example: the first load at offset 0 replaces the rows and moves the offset to 11. A
            // pull-up then requests 11, appends, and moves it to 22. A pull-down sets it back to
            // 0.
            if (mOffset == 0) {
                mAdapter.addCleanData(datas);
            } else {
                mAdapter.addData(datas);
            }
            // Advances by 11 no matter how many rows this page returned.
            mOffset += 11;
        } else {
            // A null or empty page leaves both the offset and the rows as they were.
            LocalUtils.showToast(this, "没有更多数据！");
        }
        // Runs on both branches so the pull indicator always stops.
        mListView.onRefreshComplete();
    }
}
