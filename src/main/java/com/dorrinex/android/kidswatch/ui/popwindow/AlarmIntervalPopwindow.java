/*
 * Shows a full-screen-height popup listing alarm intervals, with the interval stored in shared
 * preferences preselected. The tapped row is reported to AlarmSettingActivity's handler as a
 * Message, and then the popup closes. Tapping the backdrop closes it without reporting anything.
 */
package com.dorrinex.android.kidswatch.ui.popwindow;

import android.content.Context;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.AlarmSettingActivity;
import com.dorrinex.android.kidswatch.ui.adapter.AlarmIntervalAdapter;
import com.dorrinex.android.kidswatch.utils.SystemUtils;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferencesManager;

public class AlarmIntervalPopwindow extends BasePopwindow {
    private Context mContext;
    public static final int ALARM_TYPE_LINE = 2;//越线提醒的type
    public static final int ALARM_TYPE_INTERVAL = 1;//定时提醒的type
    /**
     * These are the what codes for the Message sent to the activity. The item click below uses
     * TYPE_ALARM_LINE, whose value is 1.
     */
    public static final int TYPE_ALARM_LINE=1;
    public static final int TYPE_ALARM_INTERVAL=2;

    public AlarmIntervalPopwindow(Context mContext) {
        super(mContext, R.layout.layout_alarm_choose_interval_popup);
        this.mContext = mContext;
        initDate();
    }

    private void initDate() {
        // Full screen height makes the dimmed root view cover the page, so the root click listener
        // below acts as tap-outside-to-close.
        popupWindow.setHeight(SystemUtils.getSreenHeight(mContext));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rc_alarm_choose_popup);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        final AlarmIntervalAdapter intervalAdapter = new AlarmIntervalAdapter(mContext);
        // The row matching the stored step alarm interval is marked as selected before the adapter
        // is attached.
        intervalAdapter.setDefalutSelect(SharedPreferencesManager.getStepAlarmIntevalTime(mContext));
        recyclerView.setAdapter(intervalAdapter);
        intervalAdapter.setOnClickItemListener(new AlarmIntervalAdapter.OnClickItemListener() {
            @Override
            public void click(int position, String timeText) {
                // obtain() reuses a pooled Message. arg1 carries the row index and obj carries the
                // label, so tapping row 2 sends what=1 and arg1=2. mContext must be an
                // AlarmSettingActivity, or the cast throws ClassCastException.
                Message message = Message.obtain();
                message.what = TYPE_ALARM_LINE;
                message.arg1 = position;
                message.obj = timeText;
                ((AlarmSettingActivity) mContext).mHandler.sendMessage(message);
                popupWindow.dismiss();
            }
        });
    }
}
