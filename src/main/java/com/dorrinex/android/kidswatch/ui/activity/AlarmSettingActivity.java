/*
 * Settings screen for the step alarm: an on/off switch, a reminder interval and a temperature
 * line. initData copies the saved switch state and interval from SharedPreferencesManager into an
 * AlarmSetManager and shows them. Switch changes are saved as soon as they happen. The two popups
 * report back through mHandler: what 1 saves the interval locally, and what 2 shows the
 * temperature and uploads it through alarmSetManager. initView must run before initData, which
 * fills the views it looks up.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.control.AlarmSetManager;
import com.dorrinex.android.kidswatch.ui.popwindow.AlarmIntervalPopwindow;
import com.dorrinex.android.kidswatch.ui.popwindow.AlarmPopwindow;
import com.dorrinex.android.kidswatch.ui.view.CheckSwitchButton;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferencesManager;

public class AlarmSettingActivity extends XBaseFragmentActivity implements View.OnClickListener {

    //超时间隔 开关
    private CheckSwitchButton btnAlarmSwitch;
    private TextView tvSwitchOpen;
    private TextView tvSwitchClose;
    //超时间隔 时间选择
    private TextView tvAlarmInterval;
    //超时间隔 设置线
    private TextView tvAlarmLine;

    private AlarmPopwindow alarmPopwindowLine;
    private AlarmIntervalPopwindow alarmPopwindow;

    private AlarmSetManager alarmSetManager;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_setting);
        initView();
        initData();
    }

    private void initData() {
        // alarmSetManager is assigned before updateOpenPage. The switch listener reads and writes
        // its fields, and setChecked can fire that listener.
        alarmSetManager = new AlarmSetManager(this);
        alarmSetManager.tempAlarmTime = SharedPreferencesManager.getStepAlarmIntevalTime(mContext);
        alarmSetManager.isOpen = SharedPreferencesManager.getStepAlarmSwitchStatus(mContext);
        updateOpenPage(alarmSetManager.isOpen);
        updateTempAlarmTime();
    }

    private void initView() {
        TitleBarView titleBarView = getTitleBar();
        if (titleBarView != null) titleBarView.setTitle(R.string.alarm_setting);

        btnAlarmSwitch = (CheckSwitchButton) findViewById(R.id.check_swithc_btn_swtich_saving);
        tvSwitchOpen = (TextView) findViewById(R.id.tv_switch_openshow);
        tvSwitchClose = (TextView) findViewById(R.id.tv_switch_closeshow);
        tvAlarmInterval = (TextView) findViewById(R.id.tv_alarm_interval);
        tvAlarmLine = (TextView) findViewById(R.id.tv_alarm_line);
        findViewById(R.id.lay_alarm_switch).setOnClickListener(this);
        findViewById(R.id.lay_alarm_interval).setOnClickListener(this);
        findViewById(R.id.lay_alarm_line).setOnClickListener(this);

        /**
         * 智能开关控制开 关闭
         */
        btnAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Keeps the open and closed labels in step with the switch. Exactly one of them is
            // visible after each change, and the new state is written to preferences in both
            // directions.
            @Override public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
                if (isCheck) {
                    //开
                    alarmSetManager.isOpen = true;
                    btnAlarmSwitch.setChecked(true);
                    tvSwitchOpen.setVisibility(View.VISIBLE);
                    tvSwitchClose.setVisibility(View.INVISIBLE);
                } else {
                    //关
                    btnAlarmSwitch.setChecked(false);
                    alarmSetManager.isOpen = false;
                    tvSwitchClose.setVisibility(View.VISIBLE);
                    tvSwitchOpen.setVisibility(View.INVISIBLE);
                }
                SharedPreferencesManager.setStepAlarmSwitchStatus(mContext, alarmSetManager.isOpen);
            }
        });


    }

    /**
     * Message protocol from the popups. For what 1, obj is the display text and arg1 the interval
     * in minutes, saved locally only. For what 2, obj is a decimal string that Double.parseDouble
     * turns into tempDress, which is shown and then uploaded; any other what value is ignored.
     */
    public Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String str = (String) msg.obj;
                int time = msg.arg1;
                tvAlarmInterval.setText(str);
                alarmSetManager.tempAlarmTime = time;
                SharedPreferencesManager.setStepAlarmIntevalTime(AlarmSettingActivity.this, time);
            } else if (msg.what == 2) {
                String str = (String) msg.obj;
                // For example, "37.5" becomes 37.5 and the line shows "37.5℃". A string that is
                // not a number makes parseDouble throw NumberFormatException.
                alarmSetManager.tempDress = Double.parseDouble(str);
                setUserAlarmDegree();
                alarmSetManager.uploadUserAlarmSet();
            }
        }
    };

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_alarm_switch:
                // Tapping the row flips the stored state through setChecked, so saving it goes
                // through the switch listener.
                updateOpenPage(!alarmSetManager.isOpen);
                break;
            case R.id.lay_alarm_interval:
                // Each popup is created once and reused afterwards. Both are anchored on
                // btnAlarmSwitch.
                if (alarmPopwindow == null) {
                    alarmPopwindow = new AlarmIntervalPopwindow(this);
                }
                alarmPopwindow.showPopwindow(btnAlarmSwitch);
                break;
            case R.id.lay_alarm_line:
                if (alarmPopwindowLine == null) {
                    // tempDress is passed only when this popup is first built. Later changes to
                    // tempDress do not reach the existing instance.
                    alarmPopwindowLine = new AlarmPopwindow(this, alarmSetManager.tempDress);
                }
                alarmPopwindowLine.showPopwindow(btnAlarmSwitch);
                break;
        }
    }

    /**
     * 智能开关
     */
    public void updateOpenPage(boolean isOpen) {
        if (isOpen) {
            btnAlarmSwitch.setChecked(true);
        } else {
            btnAlarmSwitch.setChecked(false);
        }
    }

    /**
     * 更新 超时间隔显示
     */
    public void updateTempAlarmTime() {
        // 60 shows "one hour" and 30 "half an hour". Any other value shows the number plus
        // "minutes", so 15 shows "15分钟".
        if (alarmSetManager.tempAlarmTime == 60) {
            tvAlarmInterval.setText("一小时");
        } else if (alarmSetManager.tempAlarmTime == 30) {
            tvAlarmInterval.setText("半小时");
        } else {
            tvAlarmInterval.setText(alarmSetManager.tempAlarmTime + "分钟");
        }
    }

    /**
     * 显示 报警温度线
     */
    public void setUserAlarmDegree() {
        // A double always prints with a decimal point here, so 37 shows as "37.0℃".
        tvAlarmLine.setText(alarmSetManager.tempDress + "℃");
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Only popups that were actually opened exist to be recycled, hence the null checks.
        if (alarmPopwindow != null) {
            alarmPopwindow.recycle();
        }
        if (alarmPopwindowLine != null) {
            alarmPopwindowLine.recycle();
        }
    }
}
