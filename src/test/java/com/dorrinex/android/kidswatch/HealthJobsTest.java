/*
 * Tests the steps, heart rate and body temperature screens end to end under Robolectric. Each test
 * binds a watch on the server, sometimes with extra readings for it, logs in, opens a screen and
 * checks what it shows after taps, drags, popups and dialogs. Custom views are read by drawing
 * them onto a Canvas that records drawText calls, popups by taking the newest view from the window
 * manager's shadow, and server state by calling its endpoints with the stored token. Looper time
 * is advanced for countdowns, alarm intervals and reloads.
 */
package com.dorrinex.android.kidswatch;

import static com.dorrinex.android.kidswatch.TestSupport.call;
import static com.dorrinex.android.kidswatch.TestSupport.context;
import static com.dorrinex.android.kidswatch.TestSupport.next;
import static com.dorrinex.android.kidswatch.TestSupport.server;
import static com.dorrinex.android.kidswatch.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrinex.android.kidswatch.ui.activity.AlarmSettingActivity;
import com.dorrinex.android.kidswatch.ui.activity.HeartRateActivity;
import com.dorrinex.android.kidswatch.ui.activity.HeartRateHistoryActivity;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.activity.StepCountActivity;
import com.dorrinex.android.kidswatch.ui.activity.StepSetActivity;
import com.dorrinex.android.kidswatch.ui.activity.TempHistoryActivity;
import com.dorrinex.android.kidswatch.ui.activity.TemperatureActivity;
import com.dorrinex.android.kidswatch.ui.view.TemperatureView;
import com.dorrinex.android.kidswatch.utils.UnsolicitedMessageHandler;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.netease.nimlib.sdk.NimServiceStandIn;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HealthJobsTest {

    // ---- what the user sees and does ----

    /** The texts that a custom view draws, in order. */
    private static List<String> drawn(View view) {
        List<String> texts = new ArrayList<>();
        // Width and height are at least 1, because createBitmap rejects zero; a view that has not
        // been laid out still draws into a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        // The anonymous Canvas overrides only drawText(String, float, float, Paint). Text drawn
        // through other overloads is not collected, and shapes draw as usual.
        view.draw(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** The window that a popup shows over the activity: its content. */
    private static View popup(Activity activity) {
        // Robolectric's window manager shadow lists the views added to the activity's windows.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        List<View> views = windows.getViews();
        shadowOf(Looper.getMainLooper()).idle();
        // The newest window is taken to be the popup. With no window at all, the index is -1 and
        // the call throws.
        return views.get(views.size() - 1);
    }

    private static String text(Activity screen, int id) {
        // Looks the id up from the decor view, so views anywhere in the window are found, not only
        // those in the content.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The ListView that a pull-to-refresh list holds. */
    private static ListView inner(PullToRefreshListView list) {
        // The pull-to-refresh widget holds its ListView among other children. The first child that
        // is a ListView is returned, and finding none fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ListView) {
                return (ListView) list.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row of a RecyclerView or ListView whose TextView shows this text. */
    private static View row(ViewGroup list, String shown) {
        // Only direct children are tried, so only rows already bound and laid out can match; a row
        // not currently shown gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            if (shows(r, shown)) {
                return r;
            }
        }
        return null;
    }

    private static boolean shows(View v, String shown) {
        // Searches depth-first; contentEquals lets a styled CharSequence match the plain text.
        if (v instanceof TextView && shown.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), shown)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String token() {
        // The token saved at login, which the direct server calls in these tests must carry.
        return SharedPreferenceUtil.getUserToken(context());
    }

    private static long at(LocalDate day, int hour) {
        // Epoch milliseconds for the start of that hour on that day in the JVM's default zone; day
        // D with hour 23 gives D at 23:00 local time.
        return day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** A fresh stand-in whose first watch reports this data first, then an account with it bound, logged in. */
    private static HomeActivity signedInWithWatchReporting(String watchData) throws Exception {
        TestSupport.freshServer();
        // watchData is spliced in as the watch entry's remaining JSON fields; "snType":6 gives an
        // entry with serialNum and snType 6.
        server().deliver("{\"watches\":[{\"serialNum\":\"" + TestSupport.WATCH + "\"," + watchData + "}]}");
        TestSupport.account(TestSupport.MOBILE, TestSupport.PASSWORD, TestSupport.WATCH, TestSupport.WATCH_CODE);
        return TestSupport.watchesShown(TestSupport.logIn(TestSupport.MOBILE, TestSupport.PASSWORD));
    }

    // ---- steps ----

    @Test
    public void stepsOfTodayAndOfAnotherWeek() throws Exception {
        // the watch also reported each day of last week (later in the day than the data file's reports)
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusWeeks(1);
        // Builds seven readings, one per day from last week's Monday at 23:00, with day i holding
        // 1000 × (i + 1): Monday 1000 up to Sunday 7000.
        StringBuilder steps = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            steps.append(i == 0 ? "" : ",").append("{\"gmtCreate\":").append(at(monday.plusDays(i), 23))
                    .append(",\"val\":").append(1000 * (i + 1)).append('}');
        }
        HomeActivity home = signedInWithWatchReporting("\"steps\":[" + steps + "]");
        HomeJobsTest.waitForMenuItem(home, R.string.marker_step).performClick();
        StepCountActivity stepCount = next(home);

        // today's count against the goal (none set: 20000), and this week's days under the bars
        View circle = stepCount.findViewById(R.id.view_step_circle);
        View week = stepCount.findViewById(R.id.view_week_table);
        // 3120 is today's count from the data file. The circle shows it only after the data loads,
        // which is why the test waits for it.
        waitFor(() -> drawn(circle).contains("3120"));
        assertTrue(drawn(circle).contains(stepCount.getString(R.string.goal_value, 20000)));
        // The week chart labels its days as month and day, so formatting this Monday at noon gives
        // the label that must appear for the current week.
        String thisMonday = new SimpleDateFormat("MM月dd").format(new Date(at(LocalDate.now()
                .with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)), 12)));
        waitFor(() -> drawn(week).contains(thisMonday));
        // Stripping every non-digit from the picker's label leaves the week number; a label for
        // week 23 gives 23.
        int thisWeek = Integer.parseInt(text(stepCount, R.id.tv_alarm_choose_week).replaceAll("\\D", ""));

        // another week: the picker moved one week back, confirmed
        stepCount.findViewById(R.id.tv_alarm_choose_week).performClick();
        View picker = popup(stepCount);
        View weeks = picker.findViewById(R.id.picker_select_week_weeks);
        // Dragging the wheel down from its middle by a fifth of its height plus 5 px moves it one
        // week back; for a 500 px wheel that is from 250 to 355.
        TestSupport.drag(weeks, weeks.getHeight() / 2f, weeks.getHeight() / 2f + weeks.getHeight() / 5f + 5);
        picker.findViewById(R.id.btn_select_week_confirm).performClick();
        // For week 23, the label must then read the content_week string with 22.
        String lastWeek = stepCount.getString(R.string.content_week, thisWeek - 1);
        waitFor(() -> text(stepCount, R.id.tv_alarm_choose_week).equals(lastWeek));
        String lastMonday = new SimpleDateFormat("MM月dd").format(new Date(at(monday, 12)));
        // Last week's Monday label on the chart shows that the chart was reloaded for the chosen
        // week.
        waitFor(() -> drawn(week).contains(lastMonday));

        // the arrows walk the circle through the shown week's days
        int today = LocalDate.now().getDayOfWeek().getValue() - 1;
        stepCount.findViewById(R.id.btn_step_arrow_left).performClick();
        // Left moves back one day but not before Monday. From Wednesday (2) the circle shows
        // Tuesday (1) with 2000 steps; from Monday it stays at 0 with 1000.
        int shown = Math.max(0, today - 1);
        assertTrue(drawn(circle).contains(String.valueOf(1000 * (shown + 1))));
        stepCount.findViewById(R.id.btn_step_arrow_right).performClick();
        stepCount.findViewById(R.id.btn_step_arrow_right).performClick();
        // Two rights move forward two days, capped at Sunday (6). From Tuesday (1) the circle
        // reaches Thursday (3) with 4000 steps; from Saturday (5) it reaches 6 with 7000.
        shown = Math.min(6, shown + 2);
        assertTrue(drawn(circle).contains(String.valueOf(1000 * (shown + 1))));
    }

    @Test
    public void setTheDailyStepGoal() throws Exception {
        HomeActivity home = TestSupport.signedInWithWatch();
        HomeJobsTest.waitForMenuItem(home, R.string.marker_step).performClick();
        StepCountActivity stepCount = next(home);
        View circle = stepCount.findViewById(R.id.view_step_circle);
        waitFor(() -> drawn(circle).contains("3120"));

        stepCount.findViewById(R.id.title_bar_iv_right).performClick();
        StepSetActivity set = next(stepCount);
        EditText goal = set.findViewById(R.id.et_target_step_set);

        // out of range: the allowed range is told, nothing is sent
        goal.setText("2000");
        // Saving 2000 is refused. The toast names 3000 and 20000, the screen stays open, and the
        // server's goal query still answers without a data field.
        set.findViewById(R.id.title_bar_btn_right).performClick();
        assertEquals(set.getString(R.string.goal_steps_warring, 3000, 20000), ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
        assertFalse(call("/recordStep/getUserTargetStep?deviceId=" + TestSupport.WATCH_ID + "&token=" + token()).has("data"));

        goal.setText("8000");
        set.findViewById(R.id.title_bar_btn_right).performClick();
        // A goal in range makes the screen finish, after which the server returns 8000 as val.
        waitFor(set::isFinishing);
        assertEquals(8000, call("/recordStep/getUserTargetStep?deviceId=" + TestSupport.WATCH_ID + "&token=" + token())
                .getJSONObject("data").getInt("val"));

        // back on the steps screen, which asks for the goal again
        shadowOf(stepCount).receiveResult(set.getIntent(), shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        // Once the step set screen's result is passed to the steps screen, the circle must show
        // the 8000 goal label.
        waitFor(() -> drawn(circle).contains(stepCount.getString(R.string.goal_value, 8000)));
    }

    // ---- heart rate ----

    @Test
    public void heartRateNowAndMeasuredOnRequest() throws Exception {
        // a watch of the kind that measures heart rate
        HomeActivity home = signedInWithWatchReporting("\"snType\":6");
        HomeJobsTest.waitForMenuItem(home, R.string.marker_heart).performClick();
        HeartRateActivity heart = next(home);

        // today's one reading (the data file's), the latest on top
        waitFor(() -> text(heart, R.id.tv_heart_rate_measure_value).equals(heart.getString(R.string.heart_rate_value, 72)));
        // The list holds one row: today's single reading of 72.
        RecyclerView rates = heart.findViewById(R.id.rc_heart_rate);
        assertEquals(1, rates.getAdapter().getItemCount());

        // measure now: the command goes to the watch, a minute's countdown, then the new reading
        heart.findViewById(R.id.btn_heart_rate_measure_start).performClick();
        // The countdown view is shown once measuring starts and must begin at 60.
        waitFor(() -> heart.findViewById(R.id.view_stub_measure_down_time).getVisibility() == View.VISIBLE);
        // The server logs the measuring request as sendInstructions: followed by
        // HeartRateActivity.SEND_TYPE_HEART_RATE.
        assertTrue(server().commands(TestSupport.WATCH_ID).contains("sendInstructions:" + HeartRateActivity.SEND_TYPE_HEART_RATE));
        assertEquals("60", text(heart, R.id.tv_heart_rate_down_time));
        // A new reading of 101 bpm, stamped now, reaches the server before the countdown ends, so
        // the reload that follows finds it.
        server().deliver("{\"watches\":[{\"serialNum\":\"" + TestSupport.WATCH + "\",\"heartRates\":[{\"gmtCreate\":"
                + System.currentTimeMillis() + ",\"bpm\":101,\"oxygen\":98}]}]}");
        // 61 s of looper time runs the 60 s countdown past its end. The screen then shows 101, and
        // the list grows to two rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> text(heart, R.id.tv_heart_rate_measure_value).equals(heart.getString(R.string.heart_rate_value, 101)));
        assertEquals(View.VISIBLE, heart.findViewById(R.id.lay_heart_rate_center).getVisibility());
        assertEquals(2, rates.getAdapter().getItemCount());

        heart.findViewById(R.id.btn_heart_rate_measure_history).performClick();
        assertTrue(next(heart) instanceof HeartRateHistoryActivity);
    }

    /** Pulls the list down from its start, or up from its end (scrolled there first). */
    private static void pull(PullToRefreshListView list, boolean down) {
        ListView inner = inner(list);
        // Scrolls the inner list to its first or last row, so the drag counts as a pull from that
        // end.
        inner.setSelection(down ? 0 : inner.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The widget is measured and laid out again at its current size, so the scrolled position
        // is in place before the drag.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        float mid = list.getHeight() / 2f;
        // A 400 px drag from the middle: downwards to refresh from the top, or upwards to load
        // more at the bottom.
        TestSupport.drag(list, mid, down ? mid + 400 : mid - 400);
    }

    @Test
    public void heartRateHistoryByDayWithMorePagesAndTheEnd() throws Exception {
        // thirteen days of readings: eleven days to a page
        StringBuilder rates = new StringBuilder();
        // Eleven extra readings for days 2 to 12, one each at 09:00 with bpm 60 plus the day, so
        // day 5 gives 65; substring(1) drops the leading comma.
        for (int day = 2; day <= 12; day++) {
            rates.append(",{\"day\":").append(day).append(",\"time\":\"09:00\",\"bpm\":").append(60 + day).append(",\"oxygen\":97}");
        }
        HomeActivity home = signedInWithWatchReporting("\"snType\":6,\"heartRates\":[" + rates.substring(1) + "]");
        HomeJobsTest.waitForMenuItem(home, R.string.marker_heart).performClick();
        HeartRateActivity heart = next(home);
        heart.findViewById(R.id.btn_heart_rate_measure_history).performClick();
        HeartRateHistoryActivity history = next(heart);

        PullToRefreshListView list = history.findViewById(R.id.history_list);
        ListView days = inner(list);
        // The first page holds eleven days and loads after the screen opens.
        waitFor(() -> days.getCount() == 11);
        // the newest day first, with its readings (yesterday: two)
        View first = days.getChildAt(0);
        assertEquals(LocalDate.now().toString(), text(first, R.id.tv_heart_rate_history_date));
        assertEquals(LocalDate.now().minusDays(1).toString(), text(days.getChildAt(1), R.id.tv_heart_rate_history_date));
        // Each day row nests its own ListView holding that day's readings.
        assertEquals(2, ((ListView) days.getChildAt(1).findViewById(R.id.lv_heart_rate_history_child)).getAdapter().getCount());

        // Pulling up at the end loads the next page: two more days, thirteen in all, the last of
        // them twelve days back.
        pull(list, false);
        waitFor(() -> days.getCount() == 13);
        assertEquals(LocalDate.now().minusDays(12).toString(),
                ((com.dorrinex.android.kidswatch.model.bean.HeartHistoryResponse.HeartRateModel) days.getItemAtPosition(12)).getDate());

        // A further pull finds nothing more to load: it shows a toast, and the count stays at 13.
        pull(list, false);
        waitForToast("没有更多数据！");
        assertEquals(13, days.getCount());

        // pulled down: the first page again, alone
        pull(list, true);
        waitFor(() -> days.getCount() == 11);
    }

    // ---- body temperature ----

    private static TemperatureActivity temperatureScreen() {
        // The screen is opened by an intent carrying the extra watchId, not from the home menu.
        return TestSupport.start(new Intent(context(), TemperatureActivity.class).putExtra("watchId", TestSupport.WATCH_ID));
    }

    @Test
    public void bodyTemperatureCurvesAgainstTheAlarmLine() throws Exception {
        TestSupport.signedInWithWatch();
        // The alarm threshold is set to 37.5 directly on the server before the screen loads it.
        call("/temperature/setAlarmTemperature?deviceId=" + TestSupport.WATCH_ID + "&token=" + token() + "&tempValue=37.5");
        TemperatureActivity temperature = temperatureScreen();

        // 36.4 is the latest reading, and the hint view stays GONE.
        waitFor(() -> text(temperature, R.id.tv_temperature).equals("36.4"));
        assertEquals(View.GONE, temperature.findViewById(R.id.tv_temperature_hint).getVisibility());
        TemperatureView curves = (TemperatureView) ((HorizontalScrollView) temperature.findViewById(R.id.rela)).getChildAt(0);
        // Checked from the view's own fields: one reading in mData, three in mBeforeData, and the
        // dotted line at the 37.5 threshold.
        assertEquals(1, curves.mData.size());
        assertEquals(3, curves.mBeforeData.size());
        assertEquals(37.5f, curves.dottedLine, 0.001f);
        // The curve draws its value label with a space before the degree sign.
        assertTrue(drawn(curves).contains("36.4 ℃"));
    }

    @Test
    public void temperatureHistoryOfAChosenDay() throws Exception {
        TestSupport.signedInWithWatch();
        TemperatureActivity temperature = temperatureScreen();
        temperature.findViewById(R.id.title_bar_iv_right).performClick();
        // The title bar's right icon opens a popup, and the popup's history entry starts the
        // history screen.
        popup(temperature).findViewById(R.id.tv_pop_temp_history).performClick();
        TempHistoryActivity history = next(temperature);

        RecyclerView readings = history.findViewById(R.id.pull_view_temp_history_list);
        // Today's list has one reading. The looper idles before the search, so that row is bound.
        waitFor(() -> readings.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row(readings, "36.4℃") != null);

        // yesterday, picked in the date dialog: its three readings only
        history.findViewById(R.id.title_bar_iv_right).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        // DatePicker months count from 0, hence getMonthValue() - 1.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chosen day's rows replace today's: three readings, including 36.8, and no 36.4.
        waitFor(() -> row(readings, "36.8℃") != null);
        assertEquals(3, readings.getAdapter().getItemCount());
        assertTrue(row(readings, "36.4℃") == null);
    }

    @Test
    public void temperatureAlarmSetAndRaisedByThePush() throws Exception {
        HomeActivity home = TestSupport.signedInWithWatch();
        TemperatureActivity temperature = temperatureScreen();
        temperature.findViewById(R.id.title_bar_iv_right).performClick();
        popup(temperature).findViewById(R.id.tv_pop_temp_alarm_setting).performClick();
        AlarmSettingActivity alarm = next(temperature);

        // no threshold on the server yet: 39.0 is shown; the alarm is off, every 5 minutes
        waitFor(() -> text(alarm, R.id.tv_alarm_line).equals("39.0℃"));
        assertEquals("5分钟", text(alarm, R.id.tv_alarm_interval));

        // a push while the alarm is off tells nothing
        CustomNotification push = new CustomNotification();
        // The push JSON names the temperature alert action and the watch id.
        push.setContent(new JSONObject().put("action", UnsolicitedMessageHandler.MESSAGE_TEMP_ALERT)
                .put("deviceId", TestSupport.WATCH_ID).toString());
        String alert = home.getString(R.string.alarm_step_notify);
        NimServiceStandIn.deliverCustomNotification(push);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.equals(ShadowToast.getTextOfLatestToast()));

        // the threshold goes to the server
        alarm.findViewById(R.id.lay_alarm_line).performClick();
        // Picking 38.0 in the popup list updates the label and sends the threshold. The server is
        // asked until its answer has a data field, and that val must then be 38.0.
        RecyclerView lines = popup(alarm).findViewById(R.id.rc_alarm_choose_popup);
        row(lines, "38.0℃").performClick();
        waitFor(() -> text(alarm, R.id.tv_alarm_line).equals("38.0℃"));
        waitFor(() -> call("/temperature/getAlarmTemperature?deviceId=" + TestSupport.WATCH_ID + "&token=" + token())
                .optJSONObject("data") != null);
        assertEquals(38.0, call("/temperature/getAlarmTemperature?deviceId=" + TestSupport.WATCH_ID + "&token=" + token())
                .getJSONObject("data").getDouble("val"), 0.001);

        // the switch and the reminder interval are kept on the phone
        alarm.findViewById(R.id.lay_alarm_switch).performClick();
        // The switch shows its on state by making tv_switch_openshow VISIBLE.
        assertEquals(View.VISIBLE, alarm.findViewById(R.id.tv_switch_openshow).getVisibility());
        alarm.findViewById(R.id.lay_alarm_interval).performClick();
        RecyclerView intervals = popup(alarm).findViewById(R.id.rc_alarm_choose_popup);
        row(intervals, "10分钟").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10分钟", text(alarm, R.id.tv_alarm_interval));
        // Both settings are kept in the default SharedPreferences: alarm_temp_switch_status as
        // true and alarm_temp_time_value as 10.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context()).getBoolean("alarm_temp_switch_status", false));
        assertEquals(10, PreferenceManager.getDefaultSharedPreferences(context()).getInt("alarm_temp_time_value", 0));

        // A new alarm screen reads the settings back: 38.0 from the server and 10 minutes from the
        // phone.
        AlarmSettingActivity again = TestSupport.start(new Intent(context(), AlarmSettingActivity.class)
                .putExtra("intent_watch_id", TestSupport.WATCH_ID));
        waitFor(() -> text(again, R.id.tv_alarm_line).equals("38.0℃"));
        assertEquals("10分钟", text(again, R.id.tv_alarm_interval));

        // the watch finds the child too warm: the alarm now, and again after the interval
        NimServiceStandIn.deliverCustomNotification(push);
        // With the switch on, the same push shows the alert toast. After the toast record is
        // reset, ten minutes of looper time must bring the alert again.
        waitForToast(alert);
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        waitForToast(alert);
    }
}
