/*
 * Shows two switches for new-message sound and vibration, loaded from SharedPreferencesManager. On
 * each toggle it stores the new value, then copies both stored flags into the NIM status-bar
 * notification config saved through UserPreferences.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.CheckSwitchButton;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferencesManager;
import com.dorrinex.android.kidswatch.utils.pref.UserPreferences;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.nim.NimSDKOptionConfig;

/**
 * 消息设置：新消息提醒的声音和震动
 */
public class InformationActivity extends XBaseFragmentActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckSwitchButton mVoiceSwitch;
    private CheckSwitchButton mVibrateSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        TitleBarView titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(R.string.settings_information_setting);
        }
        mVoiceSwitch = (CheckSwitchButton) findViewById(R.id.check_inform_voice);
        mVibrateSwitch = (CheckSwitchButton) findViewById(R.id.check_inform_vibrate);
        // The stored states are applied before the listeners are attached below, so this initial
        // setChecked does not fire onCheckedChanged and write them back.
        mVoiceSwitch.setChecked(SharedPreferencesManager.getInformVoiceStatus(this));
        mVibrateSwitch.setChecked(SharedPreferencesManager.getInformVirbrateStatus(this));
        mVoiceSwitch.setOnCheckedChangeListener(this);
        mVibrateSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == mVoiceSwitch) {
            SharedPreferencesManager.setInformVoiceStatus(this, isChecked);
        } else if (buttonView == mVibrateSwitch) {
            SharedPreferencesManager.setInformVirbrateStatus(this, isChecked);
        }
        // 收到新消息时按这里的设置响铃、震动
        StatusBarNotificationConfig config = UserPreferences.getStatusConfig();
        // When no config has been saved yet, start from the SDK option config, so only ring and
        // vibrate are changed from it.
        if (config == null) {
            config = NimSDKOptionConfig.loadStatusBarNotificationConfig();
        }
        // Both flags are read back from preferences rather than taken from isChecked, so the
        // config matches the stored state of both switches, not just the one that changed.
        config.ring = SharedPreferencesManager.getInformVoiceStatus(this);
        config.vibrate = SharedPreferencesManager.getInformVirbrateStatus(this);
        UserPreferences.setStatusConfig(config);
    }
}
