package com.dorrinex.android.kidswatch.ui.control;

import com.dorrinex.android.kidswatch.ui.activity.StepCountActivity;
import com.dorrinex.android.kidswatch.utils.CalendarUtil;
import com.dorrinex.android.kidswatch.utils.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Keeps StepCountActivity's watch and chosen week (the current week at first) and loads that week's
 * steps, today's steps and the goal through the activity's StepsData.
 */
public class StepCountManager {

    private final StepCountActivity mActivity;
    public long mWatchId;
    public int selectYear;
    public int selectWeek;

    public StepCountManager(StepCountActivity activity) {
        mActivity = activity;
        mWatchId = activity.getIntent().getLongExtra("intent_watch_id", 0);
        Date now = new Date();
        selectYear = CalendarUtil.getYear(now);
        selectWeek = CalendarUtil.getWeekOfYear(now);
        initStep();
    }

    /**
     * Loads the goal, today's steps and the chosen week's steps again (also after a new goal was set).
     */
    public void initStep() {
        mActivity.setWeekText(selectWeek);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // 所选周的起止时间
        String start = simpleDateFormat.format(CalendarUtil.getFirstDayOfWeek(selectYear, selectWeek - 1)) + " 00:00:00";
        String end = simpleDateFormat.format(CalendarUtil.getLastDayOfWeek(selectYear, selectWeek - 1)) + " 23:59:59";
        Long startAt = DateUtil.string2Long(start, "yyyy-MM-dd HH:mm:ss");
        Long endAt = DateUtil.string2Long(end, "yyyy-MM-dd HH:mm:ss");
        mActivity.mStepsData.updateStatisticsData(mWatchId, mActivity, startAt, endAt);
    }
}
