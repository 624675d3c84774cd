/*
 * Shows the system message list in pages fetched by loadSysmsg. Pulling down loads page 0 and
 * replaces the rows; pulling up asks for the page after mOffset and appends it. mOffset moves only
 * when a later page comes back non-empty, so after an empty page the next pull up asks for that
 * same page again. Rows are SysmsgItem values built from the response and drawn by SysmsgAdapter.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.model.bean.LoadSysmsgResponse;
import com.dorrinex.android.kidswatch.servers.ProcessorHelper;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.TimeUtil;
import com.dorrinex.android.kidswatch.utils.common.ErrorCode;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 系统消息：全部系统公告，下拉刷新，上拉加载下一页
 */
public class SysmsgActivity extends XBaseFragmentActivity {

    private PullToRefreshListView mListView;
    private SysmsgAdapter mAdapter;
    // 页码，从0开始
    private int mOffset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sysmsg);
        TitleBarView titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(R.string.settings_user_sysmsg);
        }
        mListView = (PullToRefreshListView) findViewById(R.id.sysmsg_list);
        mAdapter = new SysmsgAdapter(this);
        mListView.setAdapter(mAdapter);
        // BOTH enables pull from start, which refreshes, and pull from end, which loads the next
        // page; onRefresh tells them apart by the current mode.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    // Example: pages 0 and 1 are shown and mOffset is 1, so this asks for page 2.
                    loadSysmsg(mOffset + 1);
                } else {
                    loadSysmsg(0);
                }
            }
        });
        loadSysmsg(0);
    }

    /**
     * The offset is final so the callback can tell a first-page reload from a next page. The
     * refresh indicator is stopped in every outcome.
     */
    private void loadSysmsg(final int offset) {
        String token = SharedPreferenceUtil.getUserToken(mContext);
        ProcessorHelper.createUpdateService().loadAllSysmsg(offset, token, new Callback<LoadSysmsgResponse>() {
            @Override
            public void success(LoadSysmsgResponse rsp, Response response) {
                mListView.onRefreshComplete();
                if (!rsp.isFunctionOK()) {
                    ErrorCode.onHandlerErrorCode(mContext, rsp.getResultCode());
                    LocalUtils.showToast(mContext, rsp.getResultMsg());
                    return;
                }
                List<SysmsgItem> items = new ArrayList<>();
                // A null data list counts as zero messages; row i is built from the response's
                // title, content and date at index i.
                int size = rsp.getData() == null ? 0 : rsp.getData().size();
                for (int i = 0; i < size; i++) {
                    items.add(new SysmsgItem(rsp.getTitle(i), rsp.getContent(i), rsp.getDate(i)));
                }
                // A first-page reload resets paging and replaces all rows, showing the empty text
                // when there are none.
                if (offset == 0) {
                    mOffset = 0;
                    mAdapter.setData(items);
                    findViewById(R.id.tv_sysmsg_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                } else if (items.isEmpty()) {
                    LocalUtils.showToast(mContext, R.string.more_hint_finish);
                } else {
                    mOffset = offset;
                    mAdapter.addData(items);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mListView.onRefreshComplete();
                LocalUtils.showToast(mContext, getString(R.string.server_error_DEFAULT) + "error code:" + error.getKind().ordinal());
            }
        });
    }

    private static class SysmsgItem {
        final String title;
        final String content;
        /**
         * Boxed so a missing date can be null; getView then shows an empty time.
         */
        final Long date;

        SysmsgItem(String title, String content, Long date) {
            this.title = title;
            this.content = content;
            this.date = date;
        }
    }

    /**
     * Keeps its own list: setData replaces it, addData appends to it, and both refresh the view.
     */
    private static class SysmsgAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final List<SysmsgItem> mData = new ArrayList<>();

        SysmsgAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        void setData(List<SysmsgItem> items) {
            mData.clear();
            addData(items);
        }

        void addData(List<SysmsgItem> items) {
            mData.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and every text view is set on each bind so no old value
            // stays.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.activity_sysmsg_item, parent, false);
            }
            SysmsgItem item = mData.get(position);
            ((TextView) convertView.findViewById(R.id.tv_sysmsg_title)).setText(item.title);
            ((TextView) convertView.findViewById(R.id.tv_sysmsg_content)).setText(item.content);
            ((TextView) convertView.findViewById(R.id.tv_sysmsg_time)).setText(
                    item.date == null ? "" : TimeUtil.time2String(item.date));
            return convertView;
        }
    }
}
