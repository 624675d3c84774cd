/*
 * Shows a full-screen-height popup of radius choices built from the given lineValue. The chosen
 * radius string is sent to AlarmSettingActivity's handler, and then the popup closes. Tapping the
 * backdrop only closes it.
 */
package com.dorrinex.android.kidswatch.ui.popwindow;

import android.content.Context;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.AlarmSettingActivity;
import com.dorrinex.android.kidswatch.ui.adapter.AlarmLineAdapter;
import com.dorrinex.android.kidswatch.utils.SystemUtils;

public class AlarmPopwindow extends BasePopwindow {
    private Context mContext;
    public static final int ALARM_TYPE_LINE = 2;//越线提醒的type
    public static final int ALARM_TYPE_INTERVAL = 1;//定时提醒的type

    public AlarmPopwindow(Context mContext,double lineValue) {
        super(mContext, R.layout.layout_alarm_choose_popup);
        this.mContext = mContext;
        initDate(lineValue);
    }

    private void initDate(double lineValue) {
        // Full screen height makes the dimmed root view fill the page, so its click listener
        // closes the popup on any tap outside the list.
        popupWindow.setHeight(SystemUtils.getSreenHeight(mContext));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rc_alarm_choose_popup);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // lineValue goes only to the adapter; this class keeps no copy of it.
        AlarmLineAdapter lineAdapter = new AlarmLineAdapter(mContext,lineValue);
        recyclerView.setAdapter(lineAdapter);
        lineAdapter.setOnClickItemListener(new AlarmLineAdapter.OnClickItemListener() {
            @Override
            public void click(String radius) {
                // what is ALARM_TYPE_LINE (2) and obj is the tapped radius text. mContext must be
                // an AlarmSettingActivity, or the cast throws ClassCastException.
                Message message = Message.obtain();
                message.what = ALARM_TYPE_LINE;
                message.obj = radius;
                ((AlarmSettingActivity) mContext).mHandler.sendMessage(message);
                popupWindow.dismiss();
            }
        });
    }
}
