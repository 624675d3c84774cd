/*
 * Shows a popup with two scroll pickers, one for the year and one for the week of that year, and
 * reports the chosen pair to a StepCountActivity. The constructor wires the buttons, configures
 * both pickers and builds the year list from START_YEAR up to the current year. Neither picker
 * gets data until updateOverTime is called, so it must run before the popup is shown.
 * updateOverTime fills both pickers and installs a year listener that rebuilds the shared week
 * list. Confirm posts a Message with what 1, arg1 the year and obj the 1-based week number to the
 * activity's handler.
 */
package com.dorrinex.android.kidswatch.ui.popwindow;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.View;

import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.ui.activity.StepCountActivity;
import com.dorrinex.android.kidswatch.ui.view.ScrollPickerView;
import com.dorrinex.android.kidswatch.ui.view.StringScrollPicker;
import com.dorrinex.android.kidswatch.utils.CalendarUtil;
import com.dorrinex.android.kidswatch.utils.logger.Log;

import java.util.ArrayList;
import java.util.Date;

public class SelectWeekPopwindow extends BasePopwindow implements View.OnClickListener {
    private StringScrollPicker weekYearView;
    private StringScrollPicker weekWeeksView;
    private ArrayList<String> weeksList = new ArrayList<>();
    private ArrayList<String> yearList = new ArrayList<>();
    private static final int START_YEAR = 2016;
    private Context mContext;
    /**
     * 选中的年份
     */
    private int selectYear;
    /**
     * 用户选中的具体日期
     */
    private int selectDay;

    /**
     * 当前时间周数
     */
    private int newWeek;

    /**
     * 当前时间年份
     */
    private int newYear;

    public SelectWeekPopwindow(Context context) {
        this(context, R.layout.view_select_week);
    }
    public SelectWeekPopwindow(Context context, int contentViewId) {
        super(context, contentViewId);
        mContext = context;
        initDate();
    }

    private void initDate() {
        weekYearView = view.findViewById(R.id.picker_select_week_year);
        weekWeeksView = view.findViewById(R.id.picker_select_week_weeks);
        view.findViewById(R.id.btn_select_week_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_select_week_confirm).setOnClickListener(this);
        // 设置是否循环滚动
        weekYearView.setIsCirculation(false);
        weekWeeksView.setIsCirculation(false);
        // 设置显示数量
        weekWeeksView.setVisibleItemCount(5);
        weekYearView.setVisibleItemCount(5);
        // 设置中心选项所在位置
        weekWeeksView.setCenterPosition(2);
        weekYearView.setCenterPosition(2);

        // 获取当前时间
        long l = System.currentTimeMillis() - 1 * 60 * 1000;
        Date date = new Date(l);
        newYear = CalendarUtil.getYear(date);
        newWeek = CalendarUtil.getWeekOfYear(date);
        Log.d(StepCountActivity.class.getSimpleName(),"newWeek"+newWeek+"time"+l);

        // 构建年份数据
        for (int i = START_YEAR; i <= newYear; i++) {
            yearList.add(i + "");
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_select_week_cancel:
                popupWindow.dismiss();
                break;
            case R.id.btn_select_week_confirm:
                // Picker positions are 0-based and weeks are 1-based, so position 0 sends week 1.
                int weekNumber = weekWeeksView.getSelectedPosition() + 1;
                selectYear = Integer.parseInt(weekYearView.getSelectedItem());
                Message msg = Message.obtain();
                msg.what = 1;
                msg.arg1 = selectYear;
                msg.obj = weekNumber;
                ((StepCountActivity) mContext).handler.sendMessage(msg);
                popupWindow.dismiss();

                break;
        }
    }


    /**
     * 更新选择周数
     *
     * @param year 具体年 如果传入0 默认表示传入当前年
     * @param week 选中的第几周
     */
    public void updateOverTime(int year, int week) {
        // A year of 0 selects the current year and lists weeks 1 to newWeek with the last one
        // selected; if newWeek is 10, ten labels are built and position 9 is chosen.
        if (year == 0) {
            weekYearView.setData(yearList);
            weekYearView.setSelectedPosition(newYear - START_YEAR);
            setWeekList(newWeek, newWeek-1);
        } else {
            weekYearView.setData(yearList);
            weekYearView.setSelectedPosition(year - START_YEAR);
            // A past year lists all of its weeks, while the current year stops at the current
            // week. The week argument is 1-based and is shifted to a 0-based position.
            if (year!=newYear){
                int maxWeekNumOfYear = CalendarUtil.getMaxWeekNumOfYear(year);
                setWeekList(maxWeekNumOfYear, week-1);
            }else {
                setWeekList(newWeek, week-1);
            }

        }
        // A new listener replaces the old one on each call. Any year change rebuilds the week list
        // and resets the selection to the first week.
        weekYearView.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView scrollPickerView, int position) {
                String yearItem = yearList.get(position);
                // The current year is recognised by its index in yearList, not by comparing the
                // year text.
                if (newYear - START_YEAR != position) {
                    int maxWeekNumOfYear = CalendarUtil.getMaxWeekNumOfYear(Integer.parseInt(yearItem));
                    setWeekList(maxWeekNumOfYear, 0);
                } else {
                    setWeekList(newWeek, 0);
                }
            }
        });
    }

    /**
     * Clears and refills the single weeksList used by the week picker, labelling each entry with
     * the content_week string formatted with the 1-based week number. The position must fall
     * inside the new list.
     */
    private void setWeekList(int maxWeekNumOfYear, int position) {
        weeksList.clear();
        for (int i = 0; i < maxWeekNumOfYear; i++) {
            weeksList.add(mContext.getResources().getString(R.string.content_week, i+1));
        }
        weekWeeksView.setData(weeksList);
        weekWeeksView.setSelectedPosition(position);

    }

}
