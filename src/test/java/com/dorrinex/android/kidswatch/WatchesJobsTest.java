/*
 * Drives the app's watch screens end to end under Robolectric against the server that TestSupport
 * runs: binding a watch by scanned or typed serial and code, binding through an admin's consent,
 * approving another user's request, the watch manager list, a watch's detail rows, unbinding, and
 * handing the admin role on. Each test builds state through TestSupport (freshServer, account,
 * logIn or signedInWithWatch), clicks real views, then checks both the local WatchDao and the
 * server's own answer through call(). The helpers chain: addWatch and details both go through
 * openManager, which opens drawer item 1. token reuses the app's stored session for MOBILE. push
 * hands a CustomNotification to NimServiceStandIn and idles the main looper, so the app has
 * handled it before the next assertion.
 */
package com.dorrinex.android.kidswatch;

import static com.dorrinex.android.kidswatch.TestSupport.MOBILE;
import static com.dorrinex.android.kidswatch.TestSupport.PASSWORD;
import static com.dorrinex.android.kidswatch.TestSupport.WATCH;
import static com.dorrinex.android.kidswatch.TestSupport.WATCH_CODE;
import static com.dorrinex.android.kidswatch.TestSupport.WATCH_ID;
import static com.dorrinex.android.kidswatch.TestSupport.account;
import static com.dorrinex.android.kidswatch.TestSupport.call;
import static com.dorrinex.android.kidswatch.TestSupport.freshServer;
import static com.dorrinex.android.kidswatch.TestSupport.logIn;
import static com.dorrinex.android.kidswatch.TestSupport.next;
import static com.dorrinex.android.kidswatch.TestSupport.server;
import static com.dorrinex.android.kidswatch.TestSupport.signedInWithWatch;
import static com.dorrinex.android.kidswatch.TestSupport.start;
import static com.dorrinex.android.kidswatch.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.dorrinex.android.kidswatch.ui.activity.AddFamilyMemberActivity;
import com.dorrinex.android.kidswatch.ui.activity.AdminActivity;
import com.dorrinex.android.kidswatch.ui.activity.BindActivity;
import com.dorrinex.android.kidswatch.ui.activity.CallLimitActivity;
import com.dorrinex.android.kidswatch.ui.activity.CommunicationHistoryActivity;
import com.dorrinex.android.kidswatch.ui.activity.ContactsActivity;
import com.dorrinex.android.kidswatch.ui.activity.DialVisibleForbiddenActivity;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.activity.LocationSettingsActivity;
import com.dorrinex.android.kidswatch.ui.activity.MaxCardActivity;
import com.dorrinex.android.kidswatch.ui.activity.MipcaActivityCapture;
import com.dorrinex.android.kidswatch.ui.activity.PowerSavingActivity;
import com.dorrinex.android.kidswatch.ui.activity.SilencePeriodActivity;
import com.dorrinex.android.kidswatch.ui.activity.SuperPowerSavingActivity;
import com.dorrinex.android.kidswatch.ui.activity.WatchAlarmListActivity;
import com.dorrinex.android.kidswatch.ui.activity.WatchCodeVerifyActivity;
import com.dorrinex.android.kidswatch.ui.activity.WatchCodeVerifyActivityOld;
import com.dorrinex.android.kidswatch.ui.activity.WatchDetailActivity;
import com.netease.nimlib.sdk.NimServiceStandIn;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WatchesJobsTest {

    /**
     * A second watch with its verification code; the tests expect the server and WatchDao to know
     * WATCH2 under WATCH2_ID.
     */
    private static final String WATCH2 = "WH20230002";
    private static final String WATCH2_CODE = "735086";
    private static final long WATCH2_ID = 10002;
    /**
     * Mobile number of a second account, used as WATCH2's admin or as the user asking for WATCH.
     */
    private static final String OTHER = "13900139000";

    // ---- 1. bind a watch by its code ----

    @Test
    public void bindAWatchByItsQrCodeAndItsVerificationCode() throws Exception {
        // signedInWithWatch leaves one watch bound, so a successful bind of WATCH2 makes the count
        // 2.
        HomeActivity home = signedInWithWatch();
        MipcaActivityCapture capture = addWatch(home);
        // Goes through the camera path: scan returns a QR picture of WATCH2's serial, and the
        // capture screen reads it and moves on to code entry.
        scan(capture, WATCH2);
        WatchCodeVerifyActivityOld verify = next(capture);
        ((EditText) verify.findViewById(R.id.edit_watch_mobile)).setText(WATCH2_CODE);
        verify.findViewById(R.id.button_settings_add).performClick();
        // homeShowsWatches polls until the home row holds 2 watches, so a slow bind doesn't fail
        // the test.
        homeShowsWatches(home, 2);
        assertTrue(verify.isFinishing());
        // Checks the server's view as well; token(MOBILE) reuses the app's session instead of
        // logging in again.
        assertEquals(2, call("/home/getUserDevice?token=" + token(MOBILE)).getJSONArray("data").length());
    }

    @Test
    public void aWatchWithAnAdminIsBoundWhenItsAdminAgrees() throws Exception {
        // OTHER is created first with WATCH2, so WATCH2 already has a user when MOBILE asks for
        // it.
        freshServer();
        account(OTHER, PASSWORD, WATCH2, WATCH2_CODE);
        account(MOBILE, PASSWORD, WATCH, WATCH_CODE);
        HomeActivity home = logIn(MOBILE, PASSWORD);
        MipcaActivityCapture capture = addWatch(home);
        ((EditText) capture.findViewById(R.id.et_capture_watch_code)).setText(WATCH2);
        capture.findViewById(R.id.btn_capture_confirm).performClick();
        WatchCodeVerifyActivityOld verify = next(capture);
        ((EditText) verify.findViewById(R.id.edit_watch_mobile)).setText(WATCH2_CODE);
        verify.findViewById(R.id.button_settings_add).performClick();
        // Because WATCH2 already has an admin, a correct code opens the request screen instead of
        // binding at once.
        WatchCodeVerifyActivity ask = next(verify);
        Button button = ask.findViewById(R.id.button_bind_require);
        button.performClick();
        // After the request is sent, the button shows the wait hint formatted with 30 and stays
        // disabled.
        assertEquals(ask.getString(R.string.bind_watch_hint_wait, 30), button.getText().toString());
        assertTrue(!button.isEnabled());
        BindActivity waiting = next(ask);
        // The request must reach the server before the admin can answer it.
        assertTrue(server().bindRequests(WATCH2_ID).contains(MOBILE));

        // the admin agrees on the other phone; the platform pushes the answer to this one
        call("/setting/backReqBindDeviceResult?token=" + token(OTHER) + "&userId=" + SharedPreferenceUtil.getUid(home)
                + "&deviceId=" + WATCH2_ID + "&agree=true");
        // The server is answered first, then the platform's notice is mimicked; ext is itself a
        // JSON string inside the JSON, hence the double escaping of its quotes.
        push("{\"action\":\"REQUEST_BIND_DEVICE_RESULT\",\"ext\":\"{\\\"agree\\\":true,\\\"message\\\":\\\"ok\\\"}\"}");
        homeShowsWatches(home, 2);
        assertTrue(waiting.isFinishing());
        assertTrue(ask.isFinishing());
        // Both screens of the request flow close, and the agreed message is the latest toast.
        assertEquals(home.getString(R.string.bind_request_agreed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongVerificationCodeIsRefused() throws Exception {
        HomeActivity home = signedInWithWatch();
        MipcaActivityCapture capture = addWatch(home);
        ((EditText) capture.findViewById(R.id.et_capture_watch_code)).setText(WATCH2);
        capture.findViewById(R.id.btn_capture_confirm).performClick();
        WatchCodeVerifyActivityOld verify = next(capture);
        ((EditText) verify.findViewById(R.id.edit_watch_mobile)).setText("000000");
        verify.findViewById(R.id.button_settings_add).performClick();
        // Polls until the expected toast text appears, since the server's refusal arrives
        // asynchronously.
        waitFor(() -> "手表验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code must not store the watch locally, and the code screen stays open for
        // another try.
        assertNull(WatchDao.getWatchByWatchId(WATCH2_ID));
        assertTrue(!verify.isFinishing());
    }

    // ---- 2. approve another user's request ----

    @Test
    public void theAdminApprovesAnotherUsersRequest() throws Exception {
        // MOBILE is WATCH's admin here, so the app is the side that receives the request.
        HomeActivity home = signedInWithWatch();
        account(OTHER, PASSWORD);
        String other = token(OTHER);
        // OTHER asks for WATCH under the nickname Dad; the dialog message is expected to start
        // with it.
        call("/setting/reqAdminAgreeAddDevice?token=" + other + "&sn=" + WATCH + "&mobile=" + MOBILE + "&nickName=Dad");
        // A login is the way to read OTHER's user id, which the pushed request must carry.
        long otherId = call("/home/login?appType=12&mobile=" + OTHER + "&password=" + PASSWORD).getJSONObject("data").getLong("id");
        // REQUEST_BIND_DEVICE with deviceId, nickName and userId in ext makes the app show the
        // approval dialog.
        push("{\"action\":\"REQUEST_BIND_DEVICE\",\"ext\":\"{\\\"deviceId\\\":" + WATCH_ID
                + ",\\\"nickName\\\":\\\"Dad\\\",\\\"userId\\\":" + otherId + "}\"}");
        // The dialog is shown after the push is handled, so the test polls for it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Dad"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String tokenOther = token(OTHER);
        // Once approved, OTHER's device list holds exactly the one watch.
        waitFor(() -> call("/home/getUserDevice?token=" + tokenOther).optJSONArray("data").length() == 1);
        // replace("[]", "") lets an empty list and an empty string both pass as "no pending
        // requests".
        assertEquals("", server().bindRequests(WATCH_ID).replace("[]", ""));
    }

    // ---- 3. the watch manager ----

    @Test
    public void watchManagerListsMyWatchesAndARowOpensItsDetails() throws Exception {
        // The server is primed before the accounts: WATCH2 gets an empty nickname and simUpdated
        // true.
        freshServer();
        server().deliver("{\"watches\":[{\"serialNum\":\"" + WATCH2 + "\",\"nickName\":\"\",\"simUpdated\":true}]}");
        account(MOBILE, PASSWORD, WATCH, WATCH_CODE, WATCH2, WATCH2_CODE);
        HomeActivity home = logIn(MOBILE, PASSWORD);
        ListView list = openManager(home);
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        TextView name = row.findViewById(R.id.item_name);
        // Row 0 is WATCH with its nickname in the blue colour and its check layout invisible.
        assertEquals("Watch 1", name.getText().toString());
        assertEquals(home.getColor(R.color.main_blue), name.getCurrentTextColor());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.iv_checked_layout).getVisibility());
        View offline = list.getAdapter().getView(1, null, list);
        TextView serial = offline.findViewById(R.id.item_name);
        // Row 1 has no nickname, so it shows the serial instead, in grey, with its check layout
        // visible.
        assertEquals(WATCH2, serial.getText().toString());
        assertEquals(home.getColor(R.color.main_text_grey), serial.getCurrentTextColor());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.iv_checked_layout).getVisibility());
        list.performItemClick(row, 0, 0);
        WatchDetailActivity detail = next(home);
        // The detail screen shows the watch's name in the view with id edit_password_new.
        assertEquals("Watch 1", ((TextView) detail.findViewById(R.id.edit_password_new)).getText().toString());
    }

    @Test
    public void theManagerRefusesAFifthWatch() throws Exception {
        freshServer();
        server().deliver("{\"watches\":[{\"serialNum\":\"WH20230003\",\"verifyCode\":\"1\",\"deviceId\":10003,\"nickName\":\"Watch 3\"},"
                + "{\"serialNum\":\"WH20230004\",\"verifyCode\":\"1\",\"deviceId\":10004,\"nickName\":\"Watch 4\"}]}");
        account(MOBILE, PASSWORD, WATCH, WATCH_CODE, WATCH2, WATCH2_CODE, "WH20230003", "1", "WH20230004", "1");
        HomeActivity home = logIn(MOBILE, PASSWORD);
        ListView list = openManager(home);
        waitFor(() -> list.getAdapter().getCount() == 4);
        home.findViewById(R.id.button_watch_add).performClick();
        // With four watches in the list, the add button only shows the bind-limit toast and starts
        // no screen.
        assertEquals(home.getString(R.string.text_watch_bind_limit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // ---- 4. a watch's details ----

    @Test
    public void renameTheWatchFromItsDetails() throws Exception {
        WatchDetailActivity detail = details(signedInWithWatch());
        detail.findViewById(R.id.watch_nick_modify).performClick();
        // The rename dialog is a plain Dialog, not an AlertDialog, so ShadowDialog is used to find
        // it.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.number);
        name.setText("Tommy's watch");
        // The name field keeps only four characters: "Tommy's watch" becomes "Tomm".
        assertEquals("Tomm", name.getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        // The detail screen finishes once the rename is saved, so the local and server checks
        // below see the saved name.
        waitFor(detail::isFinishing);
        assertEquals("Tomm", WatchDao.getWatchByWatchId(WATCH_ID).getWatchName());
        assertEquals("Tomm", watchEntry(MOBILE, WATCH_ID).getString("nickName"));
    }

    @Test
    public void aNewAvatarFromTheGalleryIsUploadedAndSet() throws Exception {
        WatchDetailActivity detail = details(signedInWithWatch());
        detail.findViewById(R.id.child_item_head_icon).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the chooser is the gallery, which must start an ACTION_PICK for a result.
        shadowOf(choose).clickOnItem(1);
        Intent gallery = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(detail.getCacheDir(), "picked.png");
        // Writes a real PNG so the picked Uri points at a readable image.
        picture(picked);
        shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The cropped image is written to crop_photo.jpg in the cache dir before the crop result
        // is returned, so the upload has an image to send.
        picture(new File(detail.getCacheDir(), "crop_photo.jpg"));
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor(detail::isFinishing);
        String key = WatchDao.getWatchByWatchId(WATCH_ID).getAvatar();
        // The stored avatar is a key starting with "img", and the server's entry must hold the
        // same key.
        assertTrue(key, key.startsWith("img"));
        assertEquals(key, watchEntry(MOBILE, WATCH_ID).getString("avatar"));
    }

    @Test
    public void eachRowOfTheDetailsOpensItsScreen() throws Exception {
        WatchDetailActivity detail = details(signedInWithWatch());
        // Pairs each detail row's view id with the screen class it must start.
        Object[][] rows = {
                {R.id.watch_contact, ContactsActivity.class}, {R.id.watch_callhistory, CommunicationHistoryActivity.class},
                {R.id.watch_disturb, SilencePeriodActivity.class}, {R.id.watch_super_power, SuperPowerSavingActivity.class},
                {R.id.dial_visible_forbidden, DialVisibleForbiddenActivity.class}, {R.id.clock_setting, WatchAlarmListActivity.class},
                {R.id.watch_qr, MaxCardActivity.class}, {R.id.btn_location_set, LocationSettingsActivity.class},
                {R.id.btn_watch_switch_set, PowerSavingActivity.class}, {R.id.watch_call_limit, CallLimitActivity.class}};
        for (Object[] row : rows) {
            detail.findViewById((Integer) row[0]).performClick();
            // getNextStartedActivity pops the queue, so each row's check sees only the screen that
            // click started.
            Intent started = shadowOf(detail).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            // Starting the screen runs its creation against the server; it is finished before the
            // next row is clicked.
            Activity screen = start(started);
            screen.finish();
        }
    }

    @Test
    public void inDeepModeTheDetailsRefuseTheRowsItCannotServe() throws Exception {
        freshServer();
        // deepMode 1 on WATCH puts the details screen into the mode that blocks some rows.
        server().deliver("{\"watches\":[{\"serialNum\":\"" + WATCH + "\",\"deepMode\":1}]}");
        account(MOBILE, PASSWORD, WATCH, WATCH_CODE);
        WatchDetailActivity detail = details(logIn(MOBILE, PASSWORD));
        for (int id : new int[]{R.id.watch_contact, R.id.watch_callhistory, R.id.watch_disturb, R.id.btn_location_set,
                R.id.btn_watch_switch_set}) {
            detail.findViewById(id).performClick();
            // Each blocked row shows the same toast text and starts nothing.
            assertEquals("超级省电模式下，不能使用该功能", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(detail).getNextStartedActivity());
        }
        // The super power saving row stays open in this mode, so it must still start its screen.
        detail.findViewById(R.id.watch_super_power).performClick();
        assertEquals(SuperPowerSavingActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- 5. unbind as the admin ----

    @Test
    public void theAdminUnbindsAWatch() throws Exception {
        freshServer();
        account(MOBILE, PASSWORD, WATCH, WATCH_CODE, WATCH2, WATCH2_CODE);
        HomeActivity home = logIn(MOBILE, PASSWORD);
        // details opens row 0, which is WATCH; WATCH2 stays bound afterwards.
        WatchDetailActivity detail = details(home);
        detail.findViewById(R.id.button_settings_unbind).performClick();
        View second = waitForPopup(detail, R.id.tv_bottom_three_second);
        // With no other user on the watch, the popup hides its first option, and the second option
        // unbinds.
        assertEquals(View.GONE, second.getRootView().findViewById(R.id.tv_bottom_three_first).getVisibility());
        second.performClick();
        homeShowsWatches(home, 1);
        assertNull(WatchDao.getWatchByWatchId(WATCH_ID));
        assertTrue(detail.isFinishing());
        // After unbinding, one watch is left both on the server and in the manager list.
        assertEquals(1, call("/home/getUserDevice?token=" + token(MOBILE)).getJSONArray("data").length());
        ListView list = openManager(home);
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    // ---- 6. hand the admin role to another user ----

    @Test
    public void theAdminHandsTheRoleToAnotherUser() throws Exception {
        freshServer();
        account(MOBILE, PASSWORD, WATCH, WATCH_CODE, WATCH2, WATCH2_CODE);
        account(OTHER, PASSWORD);
        // OTHER asks for WATCH and MOBILE agrees straight through the server, so WATCH has a
        // second user before the app logs in.
        call("/setting/reqAdminAgreeAddDevice?token=" + token(OTHER) + "&sn=" + WATCH + "&nickName=Mum");
        long otherId = call("/home/login?appType=12&mobile=" + OTHER + "&password=" + PASSWORD).getJSONObject("data").getLong("id");
        call("/setting/backReqBindDeviceResult?token=" + token(MOBILE) + "&userId=" + otherId + "&deviceId=" + WATCH_ID + "&agree=true");
        HomeActivity home = logIn(MOBILE, PASSWORD);
        WatchDetailActivity detail = details(home);
        detail.findViewById(R.id.button_settings_unbind).performClick();
        View first = waitForPopup(detail, R.id.tv_bottom_three_first);
        // With another user present, the popup shows its first option, which hands over the role,
        // and hides the second.
        assertEquals(View.GONE, first.getRootView().findViewById(R.id.tv_bottom_three_second).getVisibility());
        first.performClick();
        AdminActivity admin = next(detail);
        ListView users = admin.findViewById(R.id.children_list);
        // The admin picker lists the one other user; clicking it picks that user and closes the
        // picker.
        waitFor(() -> users.getAdapter().getCount() == 1);
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        waitFor(admin::isFinishing);
        // The picker's result is passed back to the details screen explicitly, since Robolectric
        // does not route it there.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                shadowOf(admin).getResultCode(), shadowOf(admin).getResultIntent());
        assertTrue(detail.isFinishing());
        assertNull(WatchDao.getWatchByWatchId(WATCH_ID));
        String tokenOther = token(OTHER);
        JSONArray contacts = call("/contact/getContact?deviceId=" + WATCH_ID + "&token=" + tokenOther).getJSONArray("data");
        assertEquals(1, contacts.length());
        // After the handover, OTHER sees a single contact for WATCH, with type 0.
        assertEquals(0, contacts.getJSONObject(0).getInt("type"));
    }

    // ---- 7. AddFamilyMemberActivity ----

    @Test
    public void addFamilyMemberConfirmsAndCloses() throws Exception {
        AddFamilyMemberActivity add = start(new Intent(TestSupport.context(), AddFamilyMemberActivity.class));
        ((EditText) add.findViewById(R.id.name_edittext)).setText("Grandma");
        ((EditText) add.findViewById(R.id.number_edittext)).setText("13700137000");
        add.findViewById(R.id.title_bar_btn_right).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog shows the typed number as its message.
        assertEquals("13700137000", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the finish after the positive button take effect before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(add.isFinishing());
    }

    // ---- helpers ----

    /** The app's session for MOBILE (a new login would end it); a new session for another account. */
    private static String token(String mobile) throws Exception {
        // An empty stored token means the app has not logged in yet, so a login is made instead.
        if (mobile.equals(MOBILE) && !android.text.TextUtils.isEmpty(SharedPreferenceUtil.getUserToken(TestSupport.context()))) {
            return SharedPreferenceUtil.getUserToken(TestSupport.context());
        }
        // Login responses carry the session under data.token.
        return call("/home/login?appType=12&mobile=" + mobile + "&password=" + PASSWORD).getJSONObject("data").getString("token");
    }

    private static JSONObject watchEntry(String mobile, long watchId) throws Exception {
        // Finds the first entry whose JSON text contains the id's digits anywhere and returns it;
        // when none matches it throws AssertionError, failing the test.
        JSONArray list = call("/home/getUserDevice?token=" + token(mobile)).getJSONArray("data");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).toString().contains(String.valueOf(watchId))) {
                return list.getJSONObject(i);
            }
        }
        throw new AssertionError("watch " + watchId + " not bound");
    }

    /** The platform's push, as the IM service delivers it. */
    private static void push(String content) {
        CustomNotification n = new CustomNotification();
        n.setContent(content);
        NimServiceStandIn.deliverCustomNotification(n);
        // Runs the app's handlers for the notice now, so callers can assert right after push
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the home screen to show this many watches (its row of watch buttons). */
    private static void homeShowsWatches(HomeActivity home, int count) {
        ListView heads = home.findViewById(R.id.watch_avatar_button_list);
        // The row must be shown and its adapter set before its count is trusted.
        waitFor(() -> heads.isShown() && heads.getAdapter() != null && heads.getAdapter().getCount() == count);
    }

    /** Drawer item 1: the watch manager's list. */
    private static ListView openManager(HomeActivity home) {
        TestSupport.watchesShown(home);
        ListView drawer = home.findViewById(R.id.navigation_drawer_list_main);
        // performItemClick needs a view, so row 1 of the drawer is built with getView and clicked
        // at position 1.
        drawer.performItemClick(drawer.getAdapter().getView(1, null, drawer), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = home.findViewById(R.id.children_list);
        // The manager's list fills asynchronously; this waits for at least one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    private static MipcaActivityCapture addWatch(HomeActivity home) {
        openManager(home);
        home.findViewById(R.id.button_watch_add).performClick();
        // next(home) returns the screen the add button started, the capture screen.
        return next(home);
    }

    private static WatchDetailActivity details(HomeActivity home) {
        ListView list = openManager(home);
        // Row 0 of the manager list is the first bound watch.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return next(home);
    }

    /** The camera stand-in: it photographs the watch's QR card and hands the picture back. */
    private static void scan(MipcaActivityCapture capture, String text) throws Exception {
        capture.findViewById(R.id.btn_capture_scan).performClick();
        Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Also takes the next plain started activity off the queue, so later next() calls don't
        // pick up the camera intent.
        shadowOf(capture).getNextStartedActivity();
        // the picture of the watch's QR card, as MaxCardActivity shows it
        Bitmap bitmap = MaxCardActivity.createQrCode(text, 240);
        // ACTION_IMAGE_CAPTURE returns its picture as a Bitmap in the "data" extra, which is how
        // the capture screen receives it here.
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
    }

    private static void picture(File file) throws Exception {
        // A 120x120 solid blue bitmap is enough for a decodable image; PNG ignores the quality
        // value of 100.
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static View waitForPopup(Activity activity, int id) {
        // A one-element array lets the lambda store the view it found for the return.
        View[] found = new View[1];
        waitFor(() -> (found[0] = popupView(id)) != null);
        return found[0];
    }

    private static View popupView(int id) {
        android.widget.PopupWindow popup = shadowOf(TestSupport.context() instanceof android.app.Application ? (android.app.Application) TestSupport.context() : null).getLatestPopupWindow();
        // Gives null while no popup is showing, which keeps waitForPopup polling.
        return popup == null || !popup.isShowing() ? null : popup.getContentView().findViewById(id);
    }
}
