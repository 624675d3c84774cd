/*
 * Shows the installed app's version name, read from the package manager, in a text view and sets
 * the title bar text.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

/**
 * 关于
 */
public class AboutActivity extends XBaseFragmentActivity {
    private Context mContext;
    private TextView versionname;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        versionname = (TextView) findViewById(R.id.textView4);
        // getAppInfo returns null when the lookup fails, so the text view is then given null
        // rather than a version string.
        String versionName = getAppInfo();
        versionname.setText(versionName);
        if (mContext == null) {
            mContext = this;
        }
        TitleBarView titleBarView = getTitleBar();
        if (titleBarView != null) {
            titleBarView.setTitle(R.string.title_activity_about);
        }
    }

    // 获取App的版本信息；
    private String getAppInfo() {
        try {
            String pkName = this.getPackageName();
            // Flags 0 asks for the basic package info, which already carries versionName, for this
            // app's own package.
            String versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
            return versionName;
        } catch (Exception e) {
        }
        // Reached only when the lookup threw; the exception is dropped and callers get null.
        return null;
    }
}
