/*
 * First-launch guide screen. The start button and the back key both lead to one exit, which clears
 * the first-run flag, opens login and finishes this screen, so pressing back on login does not
 * return here.
 */
package com.dorrinex.android.kidswatch.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferencesManager;

/**
 * 首次启动的引导页：看完后清除首次运行标志，进入登录。
 */
public class Guide extends XBaseFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_guide_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_guide_start) {
            goLogin();
        }
    }

    @Override
    public void onBackPressed() {
        // Back runs the same path as the start button, so leaving the guide always clears the
        // first-run flag.
        goLogin();
    }

    private void goLogin() {
        // 下次启动不再显示引导页
        SharedPreferencesManager.setUserAccountStatus(this, false);
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
