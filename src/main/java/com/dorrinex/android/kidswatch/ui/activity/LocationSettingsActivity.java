/*
 * Lists a watch's timed auto-locate periods held in the shared LocateTimeInfo singleton and opens
 * LocateTimeActivity to add or edit one. Every display goes through showSchedule, which builds a
 * new adapter from the singleton's schedule list. onResume first draws what the singleton holds,
 * then asks it to fetch the watch's data, and the listener redraws when that completes. Deleting
 * edits that same list in place and saves it back with the auto mode.
 */
package com.dorrinex.android.kidswatch.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.LocateTimeInfo;
import com.dorrinex.android.kidswatch.model.bean.ParaseLocalTimeJson;
import com.dorrinex.android.kidswatch.model.database.Watch;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.adapter.LocateTimeAdapter;
import com.dorrinex.android.kidswatch.ui.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 手表定位设置：按时段自动定位的列表，可新增、修改、删除时段
 */
public class LocationSettingsActivity extends XBaseFragmentActivity implements LocateTimeAdapter.OnItemClickListener {

    // 定位模式：按时段自动定位
    public static final int TYPE_LOCATION_AUTO = 1;
    // 定位精度
    public static final int ACCURACY_TYPE_LOW = 1;
    /**
     * Accuracy codes as read from each period's ScheduleBean.getA(); accuracyText maps them to
     * labels.
     */
    public static final int ACCURACY_TYPE_NORMAL = 2;
    public static final int ACCURACY_TYPE_HIGH = 3;

    /**
     * Watch whose periods are shown; it is 0 when the starting intent carries no watch id.
     */
    private long mWatchId;
    private ListView mListView;

    /**
     * Called by LocateTimeInfo once getLocateInfo finishes, to redraw the list with the fetched
     * periods.
     */
    private LocateTimeInfo.UpdateLocateInfoListener mListener = new LocateTimeInfo.UpdateLocateInfoListener() {
        @Override
        public void onCompleted() {
            showSchedule();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_settings);
        mWatchId = getIntent().getLongExtra(WatchDetailActivity.INTENT_WATCH_ID, 0);
        TitleBarView titleBar = getTitleBar();
        if (titleBar != null) {
            titleBar.setTitle(R.string.locate_time_activity_title);
        }
        mListView = (ListView) findViewById(R.id.location_settings_list);
        findViewById(R.id.btn_location_settings_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, LocateTimeActivity.class)
                        .putExtra(WatchDetailActivity.INTENT_WATCH_ID, mWatchId));
            }
        });
        // 不显示上一块手表的时段
        LocateTimeInfo.getInstance().getLocateTimeJson().getSchedule().clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is set before the fetch starts so its completion reaches this screen, and
        // the immediate showSchedule draws whatever the singleton already holds.
        LocateTimeInfo.getInstance().setListener(mListener);
        showSchedule();
        LocateTimeInfo.getInstance().getLocateInfo(this, mWatchId);
    }

    @Override
    protected void onDestroy() {
        LocateTimeInfo.getInstance().recycle();
        super.onDestroy();
    }

    /**
     * Builds a new adapter on every call, so the list always mirrors the singleton's schedule; the
     * empty-state text is visible only when there are no periods.
     */
    private void showSchedule() {
        List<ParaseLocalTimeJson.ScheduleBean> schedule = LocateTimeInfo.getInstance().getLocateTimeJson().getSchedule();
        ArrayList<LocateTimeAdapter.ItemInfo> items = new ArrayList<>();
        for (ParaseLocalTimeJson.ScheduleBean bean : schedule) {
            LocateTimeAdapter.ItemInfo info = new LocateTimeAdapter.ItemInfo();
            // Example row: start 0830 and end 1200 give "08:30 - 12:00".
            info.time = timeText(bean.getS()) + " - " + timeText(bean.getE());
            info.frequency = getString(R.string.power_saving_frequency) + "：" + frequencyText(bean.getF());
            info.accuracy = getString(R.string.locate_accuracy) + "：" + accuracyText(bean.getA());
            info.listener = this;
            items.add(info);
        }
        mListView.setAdapter(new LocateTimeAdapter(this, R.layout.activity_location_settings_item, items));
        findViewById(R.id.tv_location_settings_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(int pos) {
        // The tapped index is passed as a String extra under "position"; the add button sends no
        // position.
        startActivity(new Intent(mContext, LocateTimeActivity.class)
                .putExtra(WatchDetailActivity.INTENT_WATCH_ID, mWatchId)
                .putExtra("position", String.valueOf(pos)));
    }

    @Override
    public void onDelete(final int pos) {
        new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(R.string.location_settings_delete)
                .setPositiveButton(R.string.label_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The period is removed from the singleton's list first, then the whole
                        // list is saved with the auto-locate mode and redrawn. pos indexes the
                        // list as it was last drawn by showSchedule.
                        LocateTimeInfo.getInstance().getLocateTimeJson().getSchedule().remove(pos);
                        LocateTimeInfo.getInstance().saveLocalInfo(mContext, mWatchId, TYPE_LOCATION_AUTO);
                        showSchedule();
                    }
                })
                .setNegativeButton(R.string.label_btn_cancel, null)
                .show();
    }

    /**
     * Expects HHmm in exactly four characters: 0830 becomes 08:30, while null or any other length
     * shows --:--.
     */
    private static String timeText(String time) {
        if (time == null || time.length() != 4) {
            return "--:--";
        }
        return time.substring(0, 2) + ":" + time.substring(2);
    }

    /**
     * The interval arrives in seconds and is bucketed by whole minutes with integer division, so
     * 600 and 659 both give 10 and the 10-minute label. Any minute count not listed, including 5
     * and 0, falls to the 5-minute label.
     */
    private String frequencyText(int seconds) {
        switch (seconds / 60) {
            case 3:
                return getString(R.string.frequency_3_min);
            case 10:
                return getString(R.string.frequency_10_min);
            case 15:
                return getString(R.string.frequency_15_min);
            case 30:
                return getString(R.string.frequency_30_min);
            case 60:
                return getString(R.string.frequency_1_h);
            case 120:
                return getString(R.string.frequency_2_h);
            case 240:
                return getString(R.string.frequency_4_h);
            default:
                return getString(R.string.frequency_5_min);
        }
    }

    /**
     * Looks the watch up again on every call. On an ASR device whose watch has GPS off, code 1
     * reads as normal and anything else as high. Otherwise 1 is low, 3 is high, and any other
     * value, 2 included, is normal.
     */
    private String accuracyText(int accuracy) {
        Watch watch = WatchDao.getWatchByWatchId(mWatchId);
        // 没有GPS的ASR手表只有“一般”和“高”两档，与编辑界面的显示一致
        if (WatchApplication.isAsrDevice && watch != null && !watch.isOpenGps()) {
            return getString(accuracy == ACCURACY_TYPE_LOW ? R.string.accuracy_type_normal : R.string.accuracy_type_high);
        }
        if (accuracy == ACCURACY_TYPE_LOW) {
            return getString(R.string.accuracy_type_low);
        }
        return getString(accuracy == ACCURACY_TYPE_HIGH ? R.string.accuracy_type_high : R.string.accuracy_type_normal);
    }
}
