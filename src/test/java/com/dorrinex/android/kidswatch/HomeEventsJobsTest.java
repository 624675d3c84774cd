/*
 * Exercises the home screen under Robolectric. Each test sets up accounts on the test server
 * through TestSupport, loads the home activity with HomeJobsTest.loaded, then sets off one event:
 * a simulated GPS fix, a drawer click, back presses, a pushed custom notification or an IM
 * message. It then checks that the screen, the local database, the preferences or the server
 * reflect that event. Pushes go through the push helper, which builds the action and ext JSON and
 * idles the main looper before any assertion runs. waitFor polls where the work finishes
 * asynchronously, and tests that need exact accounts start from freshServer.
 */
package com.dorrinex.android.kidswatch;

import static com.dorrinex.android.kidswatch.HomeJobsTest.address;
import static com.dorrinex.android.kidswatch.HomeJobsTest.drawable;
import static com.dorrinex.android.kidswatch.HomeJobsTest.loaded;
import static com.dorrinex.android.kidswatch.HomeJobsTest.map;
import static com.dorrinex.android.kidswatch.HomeJobsTest.menuItem;
import static com.dorrinex.android.kidswatch.HomeJobsTest.nextStarted;
import static com.dorrinex.android.kidswatch.HomeJobsTest.text;
import static com.dorrinex.android.kidswatch.TestSupport.MOBILE;
import static com.dorrinex.android.kidswatch.TestSupport.PASSWORD;
import static com.dorrinex.android.kidswatch.TestSupport.WATCH;
import static com.dorrinex.android.kidswatch.TestSupport.WATCH_CODE;
import static com.dorrinex.android.kidswatch.TestSupport.WATCH_ID;
import static com.dorrinex.android.kidswatch.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amap.api.maps2d.model.LatLng;
import com.dorrinex.android.kidswatch.model.database.Account;
import com.dorrinex.android.kidswatch.model.database.AccountDao;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.activity.AccountManagerActivity;
import com.dorrinex.android.kidswatch.ui.adapter.NavigationItemsAdapter;
import com.dorrinex.android.kidswatch.utils.AMapUtil;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferencesManager;
import com.netease.nimlib.sdk.NimServiceStandIn;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Around the map: the phone's location, the drawer, pushed watch events, the chat badge, back. */
@RunWith(RobolectricTestRunner.class)
public class HomeEventsJobsTest {

    /**
     * Serial and code of a second watch, used where one account holds two watches or another user
     * owns the watch being requested.
     */
    private static final String WATCH2 = "WH20230002";
    private static final String WATCH2_CODE = "735086";
    /**
     * Mobile number of a second user who either asks to bind a watch or administers one.
     */
    private static final String OTHER = "13900139000";

    @Test
    public void thePhonesFirstFixMovesTheCameraAndIsUploaded() throws Exception {
        HomeJobsTest.phoneAt(0, 0);
        LocationManager lm = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
        // Clearing the cached GPS location leaves the simulated fix below as the only location the
        // screen receives, so the camera and upload checks can only be explained by it.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Activity home = loaded(TestSupport.signedInWithWatch());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.20);
        fix.setLongitude(121.40);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // The upload runs asynchronously, so the test waits for the server to record a location
        // for MOBILE before it reads the camera or the stored body.
        waitFor(() -> TestSupport.server().appLocate(MOBILE) != null);

        // The expected values are the output of AMapUtil.getCorrectLatLng, not the raw
        // 31.20/121.40, with a tolerance of 1e-4 degrees, so a raw coordinate sent anywhere would
        // fail these checks.
        LatLng gcj = AMapUtil.getCorrectLatLng(31.20, 121.40);
        assertEquals(gcj.latitude, map(home).getCameraPosition().target.latitude, 1e-4);
        assertEquals(gcj.longitude, map(home).getCameraPosition().target.longitude, 1e-4);
        assertEquals(gcj.latitude, SharedPreferenceUtil.getLocationLatitude(home), 1e-4);
        // The server keeps the uploaded body as JSON, and its lat/lon must also be the corrected
        // pair, the same as the camera and the saved preference.
        JSONObject sent = new JSONObject(TestSupport.server().appLocate(MOBILE));
        assertEquals(gcj.latitude, sent.getDouble("lat"), 1e-4);
        assertEquals(gcj.longitude, sent.getDouble("lon"), 1e-4);
    }

    @Test
    public void theDrawerShowsTheAccountItemsAndSimChangeAndOpensTheAccountScreen() throws Exception {
        TestSupport.freshServer();
        // Queues a watch list that flags simUpdated for WATCH, which is what the drawer item at
        // index 1 is later expected to show through its information marker.
        TestSupport.server().deliver("{\"watches\":[{\"serialNum\":\"" + WATCH + "\",\"simUpdated\":true}]}");
        TestSupport.account(MOBILE, PASSWORD, WATCH, WATCH_CODE);
        String token = login(MOBILE).getString("token");
        // The nickname is set on the server before logIn, so the drawer shows "Mum" only if login
        // brings the profile in.
        TestSupport.call("/setting/updateUserInfo?token=" + token + "&nickName=Mum");
        Activity home = loaded(TestSupport.logIn(MOBILE, PASSWORD));

        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // Idling after opening the drawer without animation lets the list lay out, so that
        // getChildAt returns real rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mum", text(home.findViewById(R.id.navigation_drawer_username)));
        ListView items = home.findViewById(R.id.navigation_drawer_list_main);
        assertEquals(4, items.getAdapter().getCount());
        assertEquals("手表管理", text(items.getChildAt(1).findViewById(R.id.navigation_item_title)));
        assertEquals(View.VISIBLE, items.getChildAt(1).findViewById(R.id.navigation_item_information).getVisibility());

        // the account screen saved a new nickname and told the drawer
        Account account = AccountDao.getAccountByUserId(SharedPreferenceUtil.getUid(home));
        account.setNickName("Mother");
        account.save();
        // The drawer reloads the name when this local broadcast arrives, so the account must be
        // saved before it is sent, or the old name would be read again.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("ybb.plus.receiver.update.user.info"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mother", text(home.findViewById(R.id.navigation_drawer_username)));

        home.findViewById(R.id.navigation_drawer_avatar).performClick();
        // nextStarted returns the next intent the activity started, and its target must be the
        // account screen.
        assertEquals(AccountManagerActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void drawerItemsSwitchPagesAndBackReturnsHomeThenExits() throws Exception {
        TestSupport.freshServer();
        TestSupport.server().deliver("{\"watches\":[{\"serialNum\":\"" + WATCH + "\",\"simUpdated\":true}]}");
        TestSupport.account(MOBILE, PASSWORD, WATCH, WATCH_CODE);
        Activity home = loaded(TestSupport.logIn(MOBILE, PASSWORD));
        ListView items = home.findViewById(R.id.navigation_drawer_list_main);

        // Clicking item 1 opens the watch manager page. This sets the action-bar title, resets
        // NavigationItemsAdapter.sWatchSimChanged to 0 and hides the map fragment.
        items.performItemClick(items.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手表管理", ((androidx.appcompat.app.AppCompatActivity) home).getSupportActionBar().getTitle().toString());
        assertEquals(0, NavigationItemsAdapter.sWatchSimChanged);
        assertFalse(home.findViewById(R.id.map_home_fragment).isShown());

        // Back is handled in three steps that must run in this order: the first returns to the
        // map, the second only shows press_again, and the third finishes the activity.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.findViewById(R.id.map_home_fragment).isShown());
        home.onBackPressed();
        assertEquals(home.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void pushedStatusAndPositionUpdateTheScreen() throws Exception {
        Activity home = loaded(TestSupport.signedInWithWatch());
        ListView avatars = home.findViewById(R.id.watch_avatar_button_list);

        // An offline DEVICE_STATUS both swaps the first avatar's background and persists
        // online=false in WatchDao.
        push("DEVICE_STATUS", new JSONObject().put("deviceId", WATCH_ID).put("online", false));
        waitFor(() -> drawable(avatars.getChildAt(0).findViewById(R.id.button_background)) == R.drawable.avatar_offline_select);
        assertFalse(WatchDao.getWatchByWatchId(WATCH_ID).isOnline());

        // A DEVICE_POSITION with locateType WIFI moves the camera to the corrected point, fills
        // the address text and selects the wifi icon.
        push("DEVICE_POSITION", new JSONObject().put("deviceId", WATCH_ID).put("latitude", 39.9).put("longitude", 116.4)
                .put("gmtCreate", System.currentTimeMillis()).put("locateType", "WIFI"));
        LatLng gcj = AMapUtil.getCorrectLatLng(39.9, 116.4);
        waitFor(() -> text(home.findViewById(R.id.textview_address_detail)).equals(address(gcj)));
        assertEquals(gcj.latitude, map(home).getCameraPosition().target.latitude, 1e-4);
        assertEquals(R.drawable.wifi, drawable(home.findViewById(R.id.imageview_address_gps_type)));
    }

    @Test
    public void leavingTheSafeAreaIsNotified() throws Exception {
        Activity home = loaded(TestSupport.signedInWithWatch());
        push("NOT_SAFE_AREA", new JSONObject().put("deviceId", WATCH_ID));
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        // Exactly one notification is posted, and its text is "Watch 1" joined directly to the
        // out-of-area string.
        assertEquals(1, shown.size());
        assertEquals("Watch 1" + home.getString(R.string.watch_outofarea),
                shadowOf(shown.get(0)).getContentText().toString());
    }

    @Test
    public void aBindRequestIsApprovedThroughTheDialog() throws Exception {
        Activity home = loaded(TestSupport.signedInWithWatch());
        // OTHER has no watch and files a request with the admin for WATCH, so the server holds a
        // pending bind request for WATCH_ID.
        TestSupport.account(OTHER, PASSWORD);
        JSONObject other = login(OTHER);
        TestSupport.call("/setting/reqAdminAgreeAddDevice?token=" + other.getString("token") + "&sn=" + WATCH
                + "&mobile=" + WATCH_CODE + "&nickName=Dad");

        // The push carries the requester's userId taken from OTHER's login, which the approval
        // sends back to the server.
        push("REQUEST_BIND_DEVICE", new JSONObject().put("deviceId", WATCH_ID).put("nickName", "Dad")
                .put("userId", other.getLong("id")));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Dad" + home.getString(R.string.add_watch_message), shadowOf(dialog).getMessage().toString());
        // Approving through the positive button must empty the server's pending list for WATCH_ID
        // ("[]") and add WATCH_ID to OTHER's device list.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> TestSupport.server().bindRequests(WATCH_ID).equals("[]"));
        String theirs = TestSupport.call("/home/getUserDevice?token=" + login(OTHER).getString("token")).toString();
        assertTrue(theirs, theirs.contains("\"deviceId\":" + WATCH_ID));
    }

    @Test
    public void anAgreedBindRequestShowsTheNewWatch() throws Exception {
        TestSupport.freshServer();
        // OTHER owns WATCH2 and MOBILE owns WATCH, so MOBILE's request for WATCH2 has to be agreed
        // by OTHER's login.
        TestSupport.account(OTHER, PASSWORD, WATCH2, WATCH2_CODE);
        TestSupport.account(MOBILE, PASSWORD, WATCH, WATCH_CODE);
        Activity home = loaded(TestSupport.logIn(MOBILE, PASSWORD));
        TestSupport.call("/setting/reqAdminAgreeAddDevice?token=" + SharedPreferenceUtil.getUserToken(home) + "&sn=" + WATCH2
                + "&mobile=" + WATCH2_CODE + "&nickName=Mum");
        JSONObject admin = login(OTHER);
        // The pending list for device 10002 is a JSON array. Stripping its leading "[" and
        // trailing "]" leaves a single object whose userId names MOBILE's request for the
        // agreement call.
        TestSupport.call("/setting/backReqBindDeviceResult?token=" + admin.getString("token") + "&deviceId=10002&userId="
                + new JSONObject(TestSupport.server().bindRequests(10002).replaceAll("^\\[|\\]$", "")).getLong("userId")
                + "&agree=true");

        // The result push brings the bind_request_agreed toast, and the avatar list then grows to
        // two once the watch list is refreshed.
        push("REQUEST_BIND_DEVICE_RESULT", new JSONObject().put("agree", true).put("message", "管理员同意了您的申请"));
        waitFor(() -> home.getString(R.string.bind_request_agreed).equals(ShadowToast.getTextOfLatestToast()));
        ListView avatars = home.findViewById(R.id.watch_avatar_button_list);
        waitFor(() -> avatars.getAdapter().getCount() == 2);
    }

    @Test
    public void aChangedCardDropsTheWatchAndMarksTheWatchManager() throws Exception {
        TestSupport.freshServer();
        // MOBILE starts with two watches, so the drop to one after CHANGE_CARD is visible in the
        // avatar count.
        TestSupport.account(MOBILE, PASSWORD, WATCH, WATCH_CODE, WATCH2, WATCH2_CODE);
        Activity home = loaded(TestSupport.logIn(MOBILE, PASSWORD));
        ListView avatars = home.findViewById(R.id.watch_avatar_button_list);
        waitFor(() -> avatars.getAdapter().getCount() == 2);
        // the platform unbinds the watch whose SIM card changed
        TestSupport.call("/setting/unBindDevice?token=" + SharedPreferenceUtil.getUserToken(home) + "&deviceId=10002");

        // CHANGE_CARD carries an empty ext. The screen reloads the watches from the server, which
        // no longer lists the unbound one, and it shows the marker on the watch manager item.
        push("CHANGE_CARD", new JSONObject());
        waitFor(() -> avatars.getAdapter().getCount() == 1);
        ListView items = home.findViewById(R.id.navigation_drawer_list_main);
        assertEquals(View.VISIBLE, items.getChildAt(1).findViewById(R.id.navigation_item_information).getVisibility());
    }

    @Test
    public void aHighTemperatureAlertWarns() throws Exception {
        Activity home = loaded(TestSupport.signedInWithWatch());
        // set on the alarm settings screen
        SharedPreferencesManager.setStepAlarmSwitchStatus(home, true);
        // A null ext sends a content with only the action. With the alarm switch on, the push must
        // toast alarm_step_notify and start the vibrator.
        push("temperatureAlert", null);
        waitFor(() -> home.getString(R.string.alarm_step_notify).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf((Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void aNewChatMessageShowsTheBadgeWithinTwoSeconds() throws Exception {
        Activity home = loaded(TestSupport.signedInWithWatch());
        // The message goes to the team session "team" plus WATCH_ID and comes from the watch's id
        // as the sender account. This changes the chat menu icon to home_chat_hint and posts one
        // notification.
        IMMessage message = MessageBuilder.createTextMessage("team" + WATCH_ID, SessionTypeEnum.Team, "hello");
        message.setFromAccount(String.valueOf(WATCH_ID));
        NimServiceStandIn.deliverMessage(message);
        waitFor(() -> drawable(menuItem(home, "微聊").findViewById(R.id.iv_home_menu_item_icon)) == R.drawable.home_chat_hint);
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    // ---- helpers ----

    private static JSONObject login(String mobile) throws Exception {
        // The login response wraps token and id in its "data" object, which the tests read for
        // later calls.
        return TestSupport.call("/home/login?appType=12&mobile=" + mobile + "&password=" + PASSWORD).getJSONObject("data");
    }

    /** The platform's push as the IM service hands it over: a custom notification with the event's JSON. */
    private static void push(String action, JSONObject ext) throws Exception {
        // ext is stored as a JSON string inside content, not as a nested object, because that is
        // the shape the push handler is given.
        JSONObject content = new JSONObject().put("action", action);
        if (ext != null) {
            content.put("ext", ext.toString());
        }
        CustomNotification notification = new CustomNotification();
        notification.setContent(content.toString());
        NimServiceStandIn.deliverCustomNotification(notification);
        // Idling the main looper lets the handlers for the notification run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
