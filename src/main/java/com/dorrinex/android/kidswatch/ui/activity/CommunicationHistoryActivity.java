/*
 * Lists a watch's communication and call records in a pull-to-refresh, pull-to-load list, and lets
 * the user delete all of them on the server. Paging treats offset as a page counter: a refresh
 * resets it to 0, and each non-empty reply adds one, so the next load asks for the following page.
 * Page 0 goes to addAllData and ends the refresh spinner; later pages go to addData and end the
 * load spinner. After a failed request, completeRefresh uses the same offset to decide which
 * spinner to stop. Delete is offered only while the list has items, and a successful delete
 * empties the adapter.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jimi_wu.ptlrecyclerview.PullToLoad.OnLoadListener;
import com.jimi_wu.ptlrecyclerview.PullToLoad.PullToLoadRecyclerView;
import com.jimi_wu.ptlrecyclerview.PullToRefresh.OnRefreshListener;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.VoidResponse;
import com.dorrinex.android.kidswatch.model.bean.getWatchCommuRecordResponse;
import com.dorrinex.android.kidswatch.servers.NetWorkService;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.adapter.CommunicationAdapter;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.ToastUtil;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommunicationHistoryActivity extends XBaseFragmentActivity {
    /**
     * Set from "intent_watch_id" in onCreate, with -1 when the extra is missing.
     */
    private long mWatchId = 0;
    private Context mContext;
    private PullToLoadRecyclerView mPullRefreshListView;
    private CommunicationAdapter communicationAdapter;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Page index sent to the server, not a record count; it grows by one for each non-empty page
     * received.
     */
    private int offset;
    /**
     * Starts true and nothing in this class sets it false, so every pull-to-load fetches.
     */
    private boolean isLoading = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.communication_history);
        mContext = this;
        mWatchId = getIntent().getLongExtra("intent_watch_id", -1);
        initTitleBar();
        // Builds the list and starts the first fetch as a refresh.
        onPullToRefreshExpandableListViewCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initTitleBar() {
        TitleBarView titleBar = getTitleBar();
        if (titleBar!=null) {
            titleBar.setTitle(R.string.text_communication_history);
            titleBar.setRightIcon(R.drawable.delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //清除所有数据
                    if (communicationAdapter.getItemCount() != 0) {
                        // The confirmation dialog's OK button calls deleteWatchCommuRecord for the
                        // current watch.
                        showDeleteWatchCommuRecordDialog(getString(R.string.delete), getString(R.string.delete_communication_history));
                    }
                }
            });
        }
    }

    protected void showDeleteWatchCommuRecordDialog(String title,
                                                    String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        alertDialog.setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.label_btn_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                deleteWatchCommuRecord(mWatchId);
                            }
                        }).setNegativeButton(R.string.label_btn_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                })
                .show();
    }

    private void deleteWatchCommuRecord(long watchId) {
        String userToken = SharedPreferenceUtil.getUserToken(mContext);
        NetWorkService service;
        service = ProcessorHelper.createWebHookService();
        showLoadingView(getString(R.string.dlg_msg_requesting_network));
        service.delWatchCommuRecord(userToken, watchId,
                new Callback<VoidResponse>() {
                    @Override
                    public void success(VoidResponse baseData, Response response) {
                        // Only a successful delete empties the adapter; a refused one leaves the
                        // list and shows the server's message. The loading view is hidden either
                        // way.
                        if (baseData.isFunctionOK()) {
                            LocalUtils.showToast(mContext, getString(R.string.delete_success));
                            communicationAdapter.cleanAll();
                            mPullRefreshListView.completeRefresh();
                        } else {
                            LocalUtils.showToast(mContext, baseData.getResultMsg());
                        }
                        hideLoadingView();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        RetrofitError.Kind error_kind = error.getKind();
                        LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + error_kind.ordinal());
                        hideLoadingView();
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the new extras, but mWatchId was read in onCreate and is not
        // updated here.
        setIntent(intent);
    }


    /**
     * Refresh restarts paging at 0; a load reuses the current page counter.
     */
    public void getTimeLineInfo(boolean refresh) {
        if (refresh) {
            offset = 0;
        }
        getWatchCommuRecord(offset);
    }

    /**
     * The parameter keeps the offset this request was sent with, so the callback can tell a first
     * page from a later one even if the field has changed since.
     */
    private void getWatchCommuRecord(final int offset) {
        String userToken = SharedPreferenceUtil.getUserToken(mContext);
        NetWorkService service = ProcessorHelper.createWebHookService();
        service.getCommunAndCall(userToken, mWatchId, 0, offset, new Callback<getWatchCommuRecordResponse>() {
            @Override
            public void success(getWatchCommuRecordResponse baseData, Response response) {
                if (baseData.isFunctionOK()){
                    refreshTimeLineExpandlistView(baseData, offset);
                }else{
                    LocalUtils.showToast(mContext, baseData.getResultMsg());
                    completeRefresh();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitError.Kind error_kind = error.getKind();
                LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + error_kind.ordinal());
                completeRefresh();
            }
        });
    }
    private void completeRefresh() {
        // The field is 0 after a refresh and after an empty first page, so a failure then stops
        // the refresh spinner. After two pages have arrived it is 2, so a failed load stops the
        // load spinner.
        if(offset == 0) {
            mPullRefreshListView.completeRefresh();
        }else {
            mPullRefreshListView.completeLoad(0);
        }
    }
    private void refreshTimeLineExpandlistView(getWatchCommuRecordResponse data, int offset) {
        // Only a non-empty page advances the counter. An empty reply shows a "no more records"
        // toast and leaves offset unchanged, so the next pull asks for the same page.
        if (data.getData() != null && data.getData().size() != 0) {
            this.offset++;
        } else {
            ToastUtil.show(this, "没有更多记录！");
        }
        // Uses the request's offset: a refresh sends 0, and a 20-record reply goes to addAllData
        // while the field becomes 1. The next load sends 1, its records go to addData, and the
        // field becomes 2.
        if (offset == 0){
            communicationAdapter.addAllData(data.getData());
            mPullRefreshListView.completeRefresh();
        }else{
            communicationAdapter.addData(data.getData());
            mPullRefreshListView.completeLoad(0);
        }
    }

    public void onPullToRefreshExpandableListViewCreate() {
        mPullRefreshListView = (PullToLoadRecyclerView) findViewById(R.id.pull_refresh_expandable_list);
        mPullRefreshListView.setLayoutManager(new LinearLayoutManager(this));
        communicationAdapter = new CommunicationAdapter(this);
        mPullRefreshListView.setAdapter(communicationAdapter);
        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onStartRefreshing() {
                getTimeLineInfo(true);
            }
        });
        mPullRefreshListView.setOnLoadListener(new OnLoadListener() {
            @Override
            public void onStartLoading(int loadingPage) {
                // Because isLoading stays true, the branch below is not reached from this class.
                if (isLoading){
                    getTimeLineInfo(false);
                }else {
                    LocalUtils.showToast(mContext, mContext.getResources().getString(R.string.more_hint_finish));
                    mPullRefreshListView.completeLoad(0);
                }
            }
        });
        // The first fetch runs as a refresh, so offset starts at 0.
        getTimeLineInfo(true);
    }
}
