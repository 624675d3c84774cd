package com.dorrinex.android.kidswatch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.VerifyPasswordActivity;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.CheckSwitchButton;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.LocalUtils;
import com.dorrinex.android.kidswatch.utils.MD5Util;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferencesManager;

/**
 * 手势密码：开启、关闭、重设前先验证登录密码，再依次点选九宫格设置手势
 */
public class GestureActivity extends XBaseFragmentActivity implements View.OnClickListener {

    // 验证密码界面用它关闭并重新打开本界面
    public static Activity gestureActivity;

    private static final int REQUEST_VERIFY_PASSWORD = 0x4001;
    private static final int MIN_POINTS = 4;
    private static final int[] DOT_IDS = {R.id.btn_gesture_dot_0, R.id.btn_gesture_dot_1, R.id.btn_gesture_dot_2,
            R.id.btn_gesture_dot_3, R.id.btn_gesture_dot_4, R.id.btn_gesture_dot_5,
            R.id.btn_gesture_dot_6, R.id.btn_gesture_dot_7, R.id.btn_gesture_dot_8};

    private CheckSwitchButton mSwitch;
    private TextView mTvHint;
    private View mPadLayout;
    private boolean mWantOpen;
    private StringBuilder mPattern = new StringBuilder();
    private String mFirstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureActivity = this;
        setContentView(R.layout.activity_gesture);
        TitleBarView titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(R.string.settings_gesture_manager);
        }
        mSwitch = (CheckSwitchButton) findViewById(R.id.check_gesture_switch);
        mTvHint = (TextView) findViewById(R.id.tv_gesture_hint);
        mPadLayout = findViewById(R.id.lay_gesture_pad);
        mSwitch.setChecked(SharedPreferenceUtil.getGestureverify(this));
        mSwitch.setOnClickListener(this);
        findViewById(R.id.btn_gesture_reset).setOnClickListener(this);
        findViewById(R.id.btn_gesture_confirm).setOnClickListener(this);
        for (int id : DOT_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        showPad(false);
    }

    @Override
    protected void onDestroy() {
        if (gestureActivity == this) {
            gestureActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.check_gesture_switch) {
            // 开关在验证密码后才切换
            mWantOpen = !mSwitch.isChecked();
            verifyPassword();
        } else if (id == R.id.btn_gesture_reset) {
            mWantOpen = true;
            verifyPassword();
        } else if (id == R.id.btn_gesture_confirm) {
            confirmPattern();
        } else {
            for (int i = 0; i < DOT_IDS.length; i++) {
                if (DOT_IDS[i] == id && mPattern.indexOf(String.valueOf(i)) < 0) {
                    mPattern.append(i);
                    v.setEnabled(false);
                }
            }
        }
    }

    private void verifyPassword() {
        startActivityForResult(new Intent(mContext, VerifyPasswordActivity.class), REQUEST_VERIFY_PASSWORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VERIFY_PASSWORD || resultCode != RESULT_OK) {
            return;
        }
        if (mWantOpen) {
            mFirstPattern = null;
            showPad(true);
        } else {
            SharedPreferenceUtil.setGestureverify(this, false);
            SharedPreferencesManager.setUserGestureStatus(this, false);
            mSwitch.setChecked(false);
            LocalUtils.showToast(mContext, R.string.gesture_closed);
        }
    }

    private void showPad(boolean show) {
        mPadLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        mTvHint.setText(mFirstPattern == null ? R.string.gesture_draw : R.string.gesture_draw_again);
        clearPattern();
    }

    private void clearPattern() {
        mPattern.setLength(0);
        for (int id : DOT_IDS) {
            findViewById(id).setEnabled(true);
        }
    }

    private void confirmPattern() {
        if (mPattern.length() < MIN_POINTS) {
            LocalUtils.showToast(mContext, getString(R.string.gesture_too_short, MIN_POINTS));
            clearPattern();
            return;
        }
        if (mFirstPattern == null) {
            mFirstPattern = mPattern.toString();
            mTvHint.setText(R.string.gesture_draw_again);
            clearPattern();
        } else if (mFirstPattern.equals(mPattern.toString())) {
            SharedPreferenceUtil.setgesturePWD(this, MD5Util.string2Md532Lowercase(mFirstPattern));
            SharedPreferenceUtil.setGestureverify(this, true);
            SharedPreferencesManager.setUserGestureStatus(this, true);
            mSwitch.setChecked(true);
            mFirstPattern = null;
            showPad(false);
            LocalUtils.showToast(mContext, R.string.gesture_saved);
        } else {
            mFirstPattern = null;
            mTvHint.setText(R.string.gesture_draw);
            clearPattern();
            LocalUtils.showToast(mContext, R.string.gesture_not_same);
        }
    }
}
