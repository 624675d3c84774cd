/*
 * Shows a full-window temperature menu whose two entries open the alarm-setting screen and the
 * temperature history for one watch. showPopwindow stores the watch id and shows the content at
 * the top-left of the anchor's window. Each entry starts its activity with the id as the
 * "intent_watch_id" extra, then calls the base class's recycle(). Tapping the content root also
 * calls recycle().
 */
package com.dorrinex.android.kidswatch.ui.popwindow;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.AlarmSettingActivity;
import com.dorrinex.android.kidswatch.ui.activity.TempHistoryActivity;

/**
 * 体温弹窗
 */

public class TempMorePopWindow extends BasePopwindow{
    /**
     * Holds 0 until showPopwindow sets it, so the menu should be opened through that method before
     * an entry is tapped.
     */
    private long mWatchId;

    public TempMorePopWindow(Context context) {
        super(context,R.layout.view_temp_more);
        mContext = context;
        initData();
    }

    private Context mContext;


    private void initData() {
        // A tap on the content root, outside the two entries, only closes the menu.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycle();
            }
        });
        view.findViewById(R.id.tv_pop_temp_alarm_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AlarmSettingActivity.class);
                intent.putExtra("intent_watch_id", mWatchId);
                mContext.startActivity(intent);
                recycle();
            }
        });
        view.findViewById(R.id.tv_pop_temp_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TempHistoryActivity.class);
                intent.putExtra("intent_watch_id", mWatchId);
                mContext.startActivity(intent);
                recycle();
            }
        });
    }

    public void showPopwindow(View v , long watchId){
        mWatchId = watchId;
        // NO_GRAVITY with a zero offset places the content at the window origin.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,0,0);
    }


}
