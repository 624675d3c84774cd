/*
 * Shows the wait-for-watch screen with its title and keeps the id of the watch waiting to be
 * bound, read from the "mWatchId" extra.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.content.Context;
import android.os.Bundle;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

public class BindActivity extends XBaseFragmentActivity {
    private Context mContext;
    private String madminNickName;
    /**
     * 待绑定手表的id mWatchId 保留使用
     */
    private long mWatchId = -1;

    public BindActivity() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait);
        // mContext is set only once, to this activity.
        if (mContext == null) {
            mContext = this;
        }
        // Defaults to -1 when the launching intent carries no "mWatchId" extra.
        mWatchId = getIntent().getLongExtra("mWatchId", -1);
        TitleBarView titleBarView = getTitleBar();
        if (titleBarView != null) {
            titleBarView.setTitle(R.string.wait_watch_hint);
        }
    }

}
