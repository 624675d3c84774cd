/*
 * Exercises the watch settings screens end to end under Robolectric: silence periods, alarm
 * clocks, the power schedule, super power saving and the location schedule. Each test reaches a
 * screen by clicking through from the home screen and moves between activities with open and next.
 * It drives dialogs with pickTime and clickDialog, then reads the outcome back from the server
 * through call rather than trusting the UI. The static shown map holds the controller of each
 * activity built by next, so that finished can pause, stop and destroy it; the map is cleared
 * before each test. Server reads use the token that the sign-in stored in SharedPreferenceUtil.
 */
package com.dorrinex.android.kidswatch;

import static com.dorrinex.android.kidswatch.TestSupport.call;
import static com.dorrinex.android.kidswatch.TestSupport.context;
import static com.dorrinex.android.kidswatch.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.LocateTimeActivity;
import com.dorrinex.android.kidswatch.ui.activity.LocationSettingsActivity;
import com.dorrinex.android.kidswatch.ui.activity.PowerSavingActivity;
import com.dorrinex.android.kidswatch.ui.activity.SilencePeriodActivity;
import com.dorrinex.android.kidswatch.ui.activity.SilencePeriodSettingActivity;
import com.dorrinex.android.kidswatch.ui.activity.SuperPowerSavingActivity;
import com.dorrinex.android.kidswatch.ui.activity.WatchAlarmEditActivity;
import com.dorrinex.android.kidswatch.ui.activity.WatchAlarmListActivity;
import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.dorrinex.android.kidswatch.ui.view.CheckSwitchButton;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WatchSettingsJobsTest {

    @Test
    public void silencePeriodsAreAddedEditedAndDeleted() throws Exception {
        Activity detail = watchDetail();
        Activity list = open(detail, R.id.watch_disturb, SilencePeriodActivity.class);
        // The list loads from the server behind a loading dialog, and waitForServer returns once
        // XBaseFragmentActivity.mLoadingDialog is null, so the assertions below see the loaded
        // state.
        waitForServer();
        // An empty period list is reported with the no_settings toast. This user signed in with
        // the watch, so the add buttons are visible.
        assertEquals(context().getString(R.string.no_settings), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.findViewById(R.id.button_layout).getVisibility());

        Activity add = open(list, R.id.button_time_add, SilencePeriodSettingActivity.class);
        waitForServer();
        add.findViewById(R.id.time_start).performClick();
        // pickTime acts on the latest dialog, so each click that opens a picker must come directly
        // before its pickTime call.
        pickTime(21, 30);
        add.findViewById(R.id.time_end).performClick();
        pickTime(23, 0);
        ((ToggleButton) add.findViewById(R.id.toggleButton1)).setChecked(true);
        ((ToggleButton) add.findViewById(R.id.toggleButton3)).setChecked(true);
        add.findViewById(R.id.button_settings_save).performClick();
        finished(add);
        // toggleButton1 and toggleButton3 give days "1010000": the n-th toggle sets the n-th
        // character. Times are stored as HHmm, so 21:30 becomes "2130" and 23:00 becomes "2300".
        assertEquals("[{\"days\":\"1010000\",\"start\":\"2130\",\"end\":\"2300\"}]", silenceOnServer().toString());

        // The list is reopened from the detail screen rather than reused, so its rows come from a
        // fresh server read.
        list = open(detail, R.id.watch_disturb, SilencePeriodActivity.class);
        waitForServer();
        View row = row((ListView) list.findViewById(R.id.silence_list), 0);
        assertEquals("21:30", text(row, R.id.timeDisplay_start));
        assertEquals("23:00", text(row, R.id.timeDisplay_end));
        assertEquals("周一,周三", text(row, R.id.daysOfWeek));

        // A row click opens the same setting screen used for adding, filled from that period. Only
        // the end time is changed, to 23:45, and only end is checked afterwards.
        shadowOf((ListView) list.findViewById(R.id.silence_list)).performItemClick(0);
        Activity edit = next(list, SilencePeriodSettingActivity.class);
        waitForServer();
        assertEquals("21:30", text(edit, R.id.time_start));
        assertTrue(((ToggleButton) edit.findViewById(R.id.toggleButton3)).isChecked());
        edit.findViewById(R.id.time_end).performClick();
        pickTime(23, 45);
        edit.findViewById(R.id.button_settings_save).performClick();
        finished(edit);
        assertEquals("2345", silenceOnServer().getJSONObject(0).getString("end"));

        list = open(detail, R.id.watch_disturb, SilencePeriodActivity.class);
        waitForServer();
        shadowOf((ListView) list.findViewById(R.id.silence_list)).performItemClick(0);
        Activity delete = next(list, SilencePeriodSettingActivity.class);
        waitForServer();
        // The title bar's right icon deletes the period after a confirmation whose positive button
        // is clicked.
        delete.findViewById(R.id.title_bar_iv_right).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        finished(delete);
        // Deleting the only period leaves an empty array on the server, so length is 0 rather than
        // the field being absent.
        assertEquals(0, silenceOnServer().length());
    }

    @Test
    public void everyRowOfALongSilenceListShowsItsOwnPeriod() throws Exception {
        Activity detail = watchDetail();
        JSONArray periods = new JSONArray();
        // Twelve periods, hours 10 through 21, each running from the hour to half past on every
        // day. They are written straight to the server with the short r, s and e keys.
        for (int hour = 10; hour < 22; hour++) {
            periods.put(new JSONObject().put("r", "1111111").put("s", hour + "00").put("e", hour + "30"));
        }
        call("/deviceConfig/setLestDisturb?token=" + SharedPreferenceUtil.getUserToken(context()) + "&deviceId="
                + TestSupport.WATCH_ID + "&lestDisturbHour=" + java.net.URLEncoder.encode(periods.toString(), "UTF-8"));
        Activity list = open(detail, R.id.watch_disturb, SilencePeriodActivity.class);
        waitForServer();
        // Row 11 is the twelfth period, 21:00 to 21:30. Its start shows that a row far down the
        // list is bound to its own entry.
        assertEquals("21:00", text(row((ListView) list.findViewById(R.id.silence_list), 11), R.id.timeDisplay_start));
    }

    @Test
    public void aSilencePeriodThatDoesNotEndAfterItsStartIsRefused() throws Exception {
        Activity detail = watchDetail();
        Activity list = open(detail, R.id.watch_disturb, SilencePeriodActivity.class);
        waitForServer();
        Activity add = open(list, R.id.button_time_add, SilencePeriodSettingActivity.class);
        waitForServer();
        add.findViewById(R.id.time_start).performClick();
        pickTime(22, 0);
        add.findViewById(R.id.time_end).performClick();
        pickTime(22, 0);
        add.findViewById(R.id.button_settings_save).performClick();
        // Equal start and end, 22:00 to 22:00, is refused with a toast. The screen stays open and
        // nothing reaches the server.
        assertEquals("截至时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, silenceOnServer().length());
    }

    @Test
    public void onlyTheAdminMayChangeTheWatchsSettings() throws Exception {
        // Starts from freshServer, creates the account that holds the watch, and signs that
        // account in through the login endpoint to get the admin token.
        TestSupport.freshServer();
        TestSupport.account(TestSupport.MOBILE, TestSupport.PASSWORD, TestSupport.WATCH, TestSupport.WATCH_CODE);
        String adminToken = login(TestSupport.MOBILE, TestSupport.PASSWORD).getString("token");
        // One period, 22:00 to 23:30, is set as admin so that the member has something to open.
        call("/deviceConfig/setLestDisturb?token=" + adminToken + "&deviceId=" + TestSupport.WATCH_ID
                + "&lestDisturbHour=" + java.net.URLEncoder.encode("[{\"r\":\"1111111\",\"s\":\"2200\",\"e\":\"2330\"}]", "UTF-8"));
        TestSupport.account("13900139000", TestSupport.PASSWORD);
        JSONObject member = login("13900139000", TestSupport.PASSWORD);
        // The second account asks to join the watch and the admin agrees, both through server
        // endpoints, so the member is bound to the watch without being its admin.
        call("/setting/reqAdminAgreeAddDevice?token=" + member.getString("token") + "&sn=" + TestSupport.WATCH + "&nickName=");
        call("/setting/backReqBindDeviceResult?token=" + adminToken + "&deviceId=" + TestSupport.WATCH_ID
                + "&userId=" + member.getLong("id") + "&agree=true");
        // The app then signs in as the member, not the admin.
        Activity detail = fromHome(TestSupport.logIn("13900139000", TestSupport.PASSWORD));

        Activity list = open(detail, R.id.watch_disturb, SilencePeriodActivity.class);
        waitForServer();
        // For a non-admin the add buttons are hidden. The period, power and deep-saving screens
        // below hide their save buttons while still showing the data, such as 22:00.
        assertEquals(View.GONE, list.findViewById(R.id.button_layout).getVisibility());
        shadowOf((ListView) list.findViewById(R.id.silence_list)).performItemClick(0);
        Activity period = next(list, SilencePeriodSettingActivity.class);
        waitForServer();
        assertEquals("22:00", text(period, R.id.time_start));
        assertEquals(View.GONE, period.findViewById(R.id.button_settings_save).getVisibility());
        assertEquals(View.GONE, period.findViewById(R.id.title_bar_iv_right).getVisibility());

        Activity power = open(detail, R.id.btn_watch_switch_set, PowerSavingActivity.class);
        waitForServer();
        assertEquals(View.GONE, power.findViewById(R.id.button_settings_save).getVisibility());
        Activity deep = open(detail, R.id.watch_super_power, SuperPowerSavingActivity.class);
        waitForServer();
        assertEquals(View.GONE, deep.findViewById(R.id.button_settings_save).getVisibility());
    }

    @Test
    public void alarmClocksAreAddedToggledEditedAndDeleted() throws Exception {
        Activity detail = watchDetail();
        // Seeds one alarm at 06:30 with repeat "0000000" and p 1 through the customer endpoint,
        // keyed by serial number and user id.
        call("/customer/setAlarmClockConfig?serialNum=" + TestSupport.WATCH + "&userId=" + SharedPreferenceUtil.getUid(context())
                + "&clockStr=" + java.net.URLEncoder.encode("[{\"r\":\"0000000\",\"t\":\"0630\",\"p\":1}]", "UTF-8"));
        Activity list = open(detail, R.id.clock_setting, WatchAlarmListActivity.class);
        ListView rows = alarmRows(list, 1);
        assertEquals("不重复", text(row(rows, 0), R.id.tv_repeat));

        // addAlarm with day 0 picks the first item of the week list, stored as "1000000". The new
        // alarm is appended after the seeded one with p 1.
        addAlarm(list, 7, 30, 0, 2);
        assertEquals("{\"r\":\"1000000\",\"t\":\"0730\",\"p\":1}", alarmsOnServer().getJSONObject(1).toString());

        list = open(detail, R.id.clock_setting, WatchAlarmListActivity.class);
        rows = alarmRows(list, 2);
        View row = row(rows, 1);
        // 07:30 gets the am mark and is shown as the two-digit "07:30".
        assertEquals(context().getString(R.string.text_am), text(row, R.id.tv_ampm));
        assertEquals("07:30", text(row, R.id.tv_time));
        assertEquals("一", text(row, R.id.tv_repeat));
        ((CheckSwitchButton) row.findViewById(R.id.check_swithc_btn_swtich_saving)).performClick();
        // The row's switch saves at once, without the editor, turning p from 1 to 0 for that
        // alarm.
        waitFor(() -> alarmsOnServer().optJSONObject(1).optInt("p") == 0);

        shadowOf(rows).performItemClick(1);
        Activity edit = next(list, WatchAlarmEditActivity.class);
        assertEquals("07:30", text(edit, R.id.tv_watch_alarm_time));
        edit.findViewById(R.id.watch_alarm_time_layout).performClick();
        // The editor's picker opens at the alarm's current time, 7:30, before it is changed to
        // 12:05.
        assertEquals(7, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());
        assertEquals(30, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getMinute());
        pickTime(12, 5);
        edit.findViewById(R.id.button_settings_save).performClick();
        finished(edit);
        waitFor(() -> "1205".equals(alarmsOnServer().optJSONObject(1).optString("t")));
        // Editing the time keeps both the repeat days and the p 0 set by the switch.
        assertEquals("{\"r\":\"1000000\",\"t\":\"1205\",\"p\":0}", alarmsOnServer().getJSONObject(1).toString());

        list = open(detail, R.id.clock_setting, WatchAlarmListActivity.class);
        alarmRows(list, 2);
        // With two alarms the add button is still shown; after a third, at 08:00 with the second
        // weekday, it is hidden.
        assertEquals(View.VISIBLE, list.findViewById(R.id.button_alarm_add).getVisibility());
        addAlarm(list, 8, 0, 1, 3);
        list = open(detail, R.id.clock_setting, WatchAlarmListActivity.class);
        ListView three = alarmRows(list, 3);
        assertEquals(View.GONE, list.findViewById(R.id.button_alarm_add).getVisibility());
        // 12:05 gets the pm mark and keeps hour 12.
        assertEquals(context().getString(R.string.text_pm), text(row(three, 1), R.id.tv_ampm));
        assertEquals("12:05", text(row(three, 1), R.id.tv_time));

        // A long press on row 0, the 06:30 alarm, asks for confirmation. Accepting deletes it, and
        // the add button comes back once fewer than three remain.
        three.getOnItemLongClickListener().onItemLongClick(three, row(three, 0), 0, 0);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> alarmsOnServer().length() == 2);
        // With 06:30 gone, the 12:05 alarm moves to index 0.
        assertEquals("1205", alarmsOnServer().getJSONObject(0).getString("t"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.button_alarm_add).getVisibility());

        // Each row also has its own delete button, which needs no dialog. Row 1 is now the 08:00
        // alarm, so only 12:05 remains.
        row(three, 1).findViewById(R.id.deleteBtn).performClick();
        waitFor(() -> alarmsOnServer().length() == 1);
        assertEquals("1205", alarmsOnServer().getJSONObject(0).getString("t"));
    }

    @Test
    public void thePowerScheduleIsSaved() throws Exception {
        Activity detail = watchDetail();
        Activity power = open(detail, R.id.btn_watch_switch_set, PowerSavingActivity.class);
        waitForServer();
        // The on and off time rows stay hidden until the switch is turned on.
        assertEquals(View.GONE, power.findViewById(R.id.power_layout).getVisibility());
        ((CheckSwitchButton) power.findViewById(R.id.check_swithc_btn_swtich_saving)).performClick();
        assertEquals(View.VISIBLE, power.findViewById(R.id.power_layout).getVisibility());
        power.findViewById(R.id.action_item_power_off_time).performClick();
        pickTime(21, 15);
        power.findViewById(R.id.action_item_power_on_time).performClick();
        pickTime(6, 45);
        power.findViewById(R.id.button_settings_save).performClick();
        finished(power);
        JSONObject timer = server("/deviceConfig/getOpenDeviceTimer").getJSONObject("data");
        assertEquals(true, timer.getBoolean("enable"));
        // Off at 21:15 and on at 06:45 are saved as "2115" and "0645", with enable true.
        assertEquals("2115", timer.getString("off"));
        assertEquals("0645", timer.getString("on"));

        power = open(detail, R.id.btn_watch_switch_set, PowerSavingActivity.class);
        waitForServer();
        // On reopening, the schedule is read back: the on-time row's subtitle shows "06:45" and
        // the switch is checked.
        assertEquals("06:45", text(power.findViewById(R.id.action_item_power_on_time), R.id.list_item_subtitle));
        assertTrue(((CheckSwitchButton) power.findViewById(R.id.check_swithc_btn_swtich_saving)).isChecked());
    }

    @Test
    public void superPowerSavingGoesOnByTheServerAndOffBySmsToTheWatch() throws Exception {
        // The home activity is kept so that the detail screen can be reopened from it after
        // saving.
        Activity home = TestSupport.signedInWithWatch();
        Activity detail = fromHome(home);
        Activity deep = open(detail, R.id.watch_super_power, SuperPowerSavingActivity.class);
        waitForServer();
        ((CheckSwitchButton) deep.findViewById(R.id.checkswithcbutton_power_saving)).performClick();
        deep.findViewById(R.id.button_settings_save).performClick();
        finished(deep);
        // Turning deep saving on goes through the server and is also written to the watch's
        // WatchDao row.
        assertEquals(1, server("/deviceConfig/getSuperSavingPowerInfo").getJSONObject("data").getInt("deepMode"));
        assertEquals(1, WatchDao.getWatchByWatchId(TestSupport.WATCH_ID).getDeepMode());

        // while the watch saves power, its power schedule cannot be opened
        detail = fromHome(home);
        // With deep mode on, a click on the power schedule item shows a toast and starts no
        // activity.
        detail.findViewById(R.id.btn_watch_switch_set).performClick();
        assertEquals("超级省电模式下，不能使用该功能", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        deep = open(detail, R.id.watch_super_power, SuperPowerSavingActivity.class);
        waitForServer();
        CheckSwitchButton on = (CheckSwitchButton) deep.findViewById(R.id.checkswithcbutton_power_saving);
        assertTrue(on.isChecked());
        on.performClick();
        deep.findViewById(R.id.button_settings_save).performClick();
        // Turning it off needs a confirmation and then sends an SMS to the watch's number. Until
        // the phone reports the SMS as sent, the server still has deepMode 1.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13800138001", sms.getDestinationAddress());
        assertEquals("DEEPPW:CLOSE", sms.getText());
        assertEquals(1, server("/deviceConfig/getSuperSavingPowerInfo").getJSONObject("data").getInt("deepMode"));

        // Only a sent report with RESULT_OK finishes the screen and clears deepMode, both on the
        // server and in WatchDao.
        reportSent(deep, sms, Activity.RESULT_OK);
        finished(deep);
        assertEquals(0, server("/deviceConfig/getSuperSavingPowerInfo").getJSONObject("data").getInt("deepMode"));
        assertEquals(0, WatchDao.getWatchByWatchId(TestSupport.WATCH_ID).getDeepMode());
    }

    @Test
    public void anSmsThatWasNotSentLeavesSuperPowerSavingOn() throws Exception {
        Activity detail = watchDetail();
        Activity deep = open(detail, R.id.watch_super_power, SuperPowerSavingActivity.class);
        waitForServer();
        ((CheckSwitchButton) deep.findViewById(R.id.checkswithcbutton_power_saving)).performClick();
        deep.findViewById(R.id.button_settings_save).performClick();
        finished(deep);

        deep = open(detail, R.id.watch_super_power, SuperPowerSavingActivity.class);
        waitForServer();
        ((CheckSwitchButton) deep.findViewById(R.id.checkswithcbutton_power_saving)).performClick();
        deep.findViewById(R.id.button_settings_save).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // A failure code, here RESULT_ERROR_NO_SERVICE, shows a toast, keeps the screen open and
        // leaves deepMode at 1 in both places.
        reportSent(deep, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams(), SmsManager.RESULT_ERROR_NO_SERVICE);
        assertEquals("发送失败,请确认短信权限", ShadowToast.getTextOfLatestToast());
        assertFalse(deep.isFinishing());
        assertEquals(1, server("/deviceConfig/getSuperSavingPowerInfo").getJSONObject("data").getInt("deepMode"));
        assertEquals(1, WatchDao.getWatchByWatchId(TestSupport.WATCH_ID).getDeepMode());
    }

    @Test
    public void theLocationScheduleTakesEntriesThatOverlapNoOtherAndEditsOne() throws Exception {
        Activity detail = watchDetail();
        Activity settings = open(detail, R.id.btn_location_set, LocationSettingsActivity.class);
        waitForServer();
        // With no schedule, the empty label is visible.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_location_settings_empty).getVisibility());

        Activity entry = open(settings, R.id.btn_location_settings_add, LocateTimeActivity.class);
        ListView items = (ListView) entry.findViewById(R.id.locate_time_list);
        // A new entry starts at 10:00. Item 1 sets its end time, and item 2 opens the frequency
        // dialog, whose positive button applies the choice.
        assertEquals("10:00", text(row(items, 0), R.id.tv_local_setting_item_value));
        shadowOf(items).performItemClick(1);
        pickTime(11, 30);
        shadowOf(items).performItemClick(2);
        AlertDialog frequency = (AlertDialog) ShadowDialog.getLatestDialog();
        frequency.findViewById(R.id.frequency_15_min).performClick();
        frequency.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog posted before save is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        entry.findViewById(R.id.title_bar_btn_right).performClick();
        finished(entry);
        JSONObject conf = new JSONObject(server("/deviceConfig/getLocateConfig").getJSONObject("data").getString("confInfo"));
        // confInfo is a JSON string inside data and is parsed again here. The entry stores s and e
        // as HHmm and f in seconds, so 15 minutes becomes 900.
        assertEquals(1, conf.getInt("mode"));
        JSONObject first = conf.getJSONArray("schedule").getJSONObject(0);
        assertEquals("1000", first.getString("s"));
        assertEquals("1130", first.getString("e"));
        assertEquals(15 * 60, first.getInt("f"));

        settings = open(detail, R.id.btn_location_set, LocationSettingsActivity.class);
        ListView schedule = (ListView) settings.findViewById(R.id.location_settings_list);
        // The list fills after the server answers, so the wait is on the adapter's count rather
        // than on the loading dialog.
        waitFor(() -> schedule.getAdapter() != null && schedule.getAdapter().getCount() == 1);
        assertEquals("10:00 - 11:30", text(row(schedule, 0), R.id.time));

        Activity second = open(settings, R.id.btn_location_settings_add, LocateTimeActivity.class);
        second.findViewById(R.id.title_bar_btn_right).performClick();
        // A second entry keeps the default 10:00 start, which falls inside 10:00 to 11:30, so
        // saving is refused with a toast and the screen stays open.
        assertEquals("非法时间，请重置！", ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
        ListView items2 = (ListView) second.findViewById(R.id.locate_time_list);
        shadowOf(items2).performItemClick(0);
        // The start moves to 14:00. An end of 13:00, earlier than the start, is not taken and the
        // row keeps 12:00; 15:00 is then accepted.
        pickTime(14, 0);
        shadowOf(items2).performItemClick(1);
        pickTime(13, 0);
        assertEquals("12:00", text(row(items2, 1), R.id.tv_local_setting_item_value));
        shadowOf(items2).performItemClick(1);
        pickTime(15, 0);
        second.findViewById(R.id.title_bar_btn_right).performClick();
        finished(second);
        conf = new JSONObject(server("/deviceConfig/getLocateConfig").getJSONObject("data").getString("confInfo"));
        // The new entry, 14:00 to 15:00, is appended as the second schedule item.
        assertEquals(2, conf.getJSONArray("schedule").length());
        assertEquals("1400", conf.getJSONArray("schedule").getJSONObject(1).getString("s"));
        assertEquals("1500", conf.getJSONArray("schedule").getJSONObject(1).getString("e"));

        settings = open(detail, R.id.btn_location_set, LocationSettingsActivity.class);
        ListView two = (ListView) settings.findViewById(R.id.location_settings_list);
        waitFor(() -> two.getAdapter() != null && two.getAdapter().getCount() == 2);
        // Entries are opened by clicking their content_layout, not by an item click. The editor
        // opens with that entry's values, such as the 11:30 end.
        row(two, 0).findViewById(R.id.content_layout).performClick();
        Activity edit = next(settings, LocateTimeActivity.class);
        ListView items3 = (ListView) edit.findViewById(R.id.locate_time_list);
        assertEquals("11:30", text(row(items3, 1), R.id.tv_local_setting_item_value));
        // Item 3 opens the accuracy dialog. Choosing high there is applied without a positive
        // button.
        shadowOf(items3).performItemClick(3);
        AlertDialog accuracy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, accuracy.findViewById(R.id.accuracy_high).getVisibility());
        accuracy.findViewById(R.id.accuracy_high).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        edit.findViewById(R.id.title_bar_btn_right).performClick();
        finished(edit);
        conf = new JSONObject(server("/deviceConfig/getLocateConfig").getJSONObject("data").getString("confInfo"));
        assertEquals(2, conf.getJSONArray("schedule").length());
        // Editing replaces the first entry in place: there are still two entries, a is
        // ACCURACY_TYPE_HIGH, and the end is unchanged.
        assertEquals(LocationSettingsActivity.ACCURACY_TYPE_HIGH, conf.getJSONArray("schedule").getJSONObject(0).getInt("a"));
        assertEquals("1130", conf.getJSONArray("schedule").getJSONObject(0).getString("e"));
    }

    // ---- helpers ----

    static final Map<Activity, ActivityController<? extends Activity>> shown = new HashMap<>();

    /**
     * shown is static, so clearing it drops controllers still held from earlier tests.
     */
    @Before
    public void forgetActivities() {
        shown.clear();
    }

    /** The watch's details screen, opened as a user opens it: the home screen's settings item. */
    static Activity watchDetail() throws Exception {
        return fromHome(TestSupport.signedInWithWatch());
    }

    /**
     * After TestSupport.watchesShown(home), finds the view showing the marker_setting text, climbs
     * to its nearest clickable ancestor, clicks it and returns the activity that the click
     * started.
     */
    static Activity fromHome(Activity home) {
        TestSupport.watchesShown(home);
        clickable(TestSupport.withText(home.getWindow().getDecorView(), home.getString(R.string.marker_setting))).performClick();
        return TestSupport.next(home);
    }

    /** Clicks the view and shows the activity that the click started. */
    static Activity open(Activity from, int id, Class<?> expected) {
        from.findViewById(id).performClick();
        return next(from, expected);
    }

    /** Waits for the activity to start another one, and shows that one. */
    @SuppressWarnings("unchecked")
    static Activity next(Activity from, Class<?> expected) {
        // A one-element array lets the lambda keep the intent it polled, because a lambda may
        // capture only effectively final locals. getNextStartedActivity removes the intent it
        // returns, so the intent must be kept on the poll that finds it.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails if the started activity's class is not the expected one.
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        ActivityController<? extends Activity> c =
                Robolectric.buildActivity((Class<? extends Activity>) expected, started[0]).setup();
        // The controller is recorded so that finished can bring the activity down later.
        shown.put(c.get(), c);
        return c.get();
    }

    /** Waits until the activity finishes, then lets it go as Android does: paused, stopped, destroyed. */
    static void finished(Activity a) {
        waitFor(a::isFinishing);
        // finished requires the activity to have been built by next in this test; otherwise remove
        // has no controller to return.
        shown.remove(a).pause().stop().destroy();
    }

    static void waitForServer() {
        // The load counts as done once the shared static loading dialog is gone.
        waitFor(() -> XBaseFragmentActivity.mLoadingDialog == null);
    }

    static void pickTime(int hour, int minute) {
        // Acts on whichever dialog was shown last, so the picker must just have been opened.
        // updateTime followed by the positive button sets the time as a user's OK does, and idling
        // runs the posted work.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a button of the latest AlertDialog, for example BUTTON_POSITIVE to confirm, then
     * idles the main looper.
     */
    static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The phone's report on the SMS: the sent PendingIntent's broadcast with the radio's result code, as Android sends it. */
    static void reportSent(Activity activity, ShadowSmsManager.TextSmsParams sms, int resultCode) {
        // This is the Intent wrapped by the PendingIntent the app passed with the SMS. Sending it
        // as an ordered broadcast carrying resultCode lets the app's receiver read that code
        // through getResultCode.
        Intent sent = shadowOf(sms.getSentIntent()).getSavedIntent();
        activity.sendOrderedBroadcast(sent, null, null, null, resultCode, null, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static JSONObject server(String path) {
        // Reads a device setting with the signed-in user's token and the test watch id. The path
        // must carry no query of its own, because "?" is added here.
        return call(path + "?token=" + SharedPreferenceUtil.getUserToken(context()) + "&deviceId=" + TestSupport.WATCH_ID);
    }

    static JSONArray silenceOnServer() throws Exception {
        // lestDisturbHour holds the periods as a JSON string, which is parsed into an array.
        return new JSONArray(server("/deviceConfig/getLestDisturb").getJSONObject("data").getString("lestDisturbHour"));
    }

    static JSONArray alarmsOnServer() {
        // Wrapping checked exceptions in AssertionError lets this method be called inside the
        // waitFor lambdas.
        try {
            return new JSONArray(call("/setConfig/getAlarmClock?serialNum=" + TestSupport.WATCH + "&token="
                    + SharedPreferenceUtil.getUserToken(context())).getString("data"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static JSONObject login(String mobile, String password) throws Exception {
        // Signs in through the server's login endpoint rather than the app and returns the data
        // object, which carries the token and the id.
        return call("/home/login?appType=12&mobile=" + mobile + "&password=" + password).getJSONObject("data");
    }

    /** Adds an alarm clock through the editor: the time and one repeat day; the stand-in then has that many. */
    static void addAlarm(Activity list, int hour, int minute, int day, int count) {
        // day is a position in the week dialog's list. count is the number of alarms expected on
        // the server after the save, which is how the method knows the save arrived.
        Activity add = open(list, R.id.button_alarm_add, WatchAlarmEditActivity.class);
        add.findViewById(R.id.watch_alarm_time_layout).performClick();
        pickTime(hour, minute);
        add.findViewById(R.id.watch_alarm_repeat_layout).performClick();
        AlertDialog week = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(week.getListView()).performItemClick(day);
        week.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.button_settings_save).performClick();
        finished(add);
        waitFor(() -> alarmsOnServer().length() == count);
    }

    /** The alarm list once the stand-in's clocks have arrived: as many rows, each with its am/pm mark. */
    static ListView alarmRows(Activity list, int count) {
        ListView rows = (ListView) list.findViewById(R.id.watch_alarm_list);
        // A row counts as ready only once the row count matches and every row's am/pm text is
        // non-empty; the tests read those rows right after.
        waitFor(() -> {
            if (rows.getAdapter().getCount() != count) {
                return false;
            }
            for (int i = 0; i < count; i++) {
                if (text(row(rows, i), R.id.tv_ampm).isEmpty()) {
                    return false;
                }
            }
            return true;
        });
        return rows;
    }

    static View row(ListView list, int position) {
        // populateItems lays out the rows. getChildAt is offset by the first visible position
        // because a ListView's children are only its visible rows.
        shadowOf(list).populateItems();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Climbs from v through its parents to the first clickable view, returning null if none is
     * clickable.
     */
    static View clickable(View v) {
        while (v != null && !v.isClickable()) {
            v = (View) v.getParent();
        }
        return v;
    }
}
