/*
 * Robolectric tests of the home screen after sign-in. Each test sets up accounts and watch data on
 * the test server through TestSupport, logs in, and waits with loaded() until the watches are
 * shown. It then drives the avatar list, the bottom menu RecyclerView and the navigation popup,
 * and checks the map, the texts, the toasts, the server's command queue and the started intents.
 * Positions are given as WGS-84, so the map and the address bar are checked against the point that
 * AMapUtil.getCorrectLatLng converts them to. Started intents are read with nextStarted(), which
 * idles the main looper first, so loaded() empties that queue before any test clicks.
 */
package com.dorrinex.android.kidswatch;

import static com.dorrinex.android.kidswatch.TestSupport.MOBILE;
import static com.dorrinex.android.kidswatch.TestSupport.PASSWORD;
import static com.dorrinex.android.kidswatch.TestSupport.WATCH;
import static com.dorrinex.android.kidswatch.TestSupport.WATCH_CODE;
import static com.dorrinex.android.kidswatch.TestSupport.WATCH_ID;
import static com.dorrinex.android.kidswatch.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.dorrinex.android.kidswatch.main.LoginActivity;
import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.model.bean.LngLat;
import com.dorrinex.android.kidswatch.ui.activity.ChatActivity;
import com.dorrinex.android.kidswatch.ui.activity.ContactsActivity;
import com.dorrinex.android.kidswatch.ui.activity.FenceActivity;
import com.dorrinex.android.kidswatch.ui.activity.FootPrintActivity;
import com.dorrinex.android.kidswatch.ui.activity.HeartRateActivity;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.activity.MipcaActivityCapture;
import com.dorrinex.android.kidswatch.ui.activity.StepCountActivity;
import com.dorrinex.android.kidswatch.ui.activity.WatchDetailActivity;
import com.dorrinex.android.kidswatch.utils.AMapUtil;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

/** The home screen's map and menu: load my watches, switch, address, the bottom menu, other map apps. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * These are the second watch's serial and verify code, which go into the account. WATCH2_ID is
     * the device id that the app must select after switching to that watch.
     */
    private static final String WATCH2 = "WH20230002";
    private static final String WATCH2_CODE = "735086";
    private static final long WATCH2_ID = 10002;
    /** Watch 1's last position in data.json (WGS-84). */
    private static final double LAT = 31.22550, LNG = 121.48330;

    @Test
    public void loadingMyWatchesShowsAvatarMarkerCameraMenuAndAddress() throws Exception {
        // The account that TestSupport.signedInWithWatch sets up must give exactly one avatar row.
        Activity home = loaded(TestSupport.signedInWithWatch());

        ListView avatars = home.findViewById(R.id.watch_avatar_button_list);
        assertEquals(1, avatars.getAdapter().getCount());
        View row = avatars.getChildAt(0);
        // The only row is both selected and online, which the avatar_online_select background
        // shows; 85 is the battery value that this watch's data gives.
        assertEquals(R.drawable.avatar_online_select, drawable(row.findViewById(R.id.button_background)));
        assertEquals("85", text(row.findViewById(R.id.battery_value)));
        // The marker and the camera are checked against the converted point, not against LAT and
        // LNG. The marker must match to 1e-6 degrees, but the camera target only to assertNear's
        // 1e-4.
        LatLng gcj = AMapUtil.getCorrectLatLng(LAT, LNG);
        assertEquals(1, map(home).getMapScreenMarkers().size());
        assertEquals(gcj.latitude, map(home).getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
        assertNear(gcj, map(home).getCameraPosition().target);
        // This watch type gets eleven items. A watch with snType 6 gets 13, as
        // aWatchOfType6OffersVideoAndHeartRate checks.
        assertEquals(List.of("定位", "打电话", "微聊", "开启围栏", "监听", "计步", "足迹", "找手表", "通讯录", "远程拍照", "设置"),
                menuLabels(home));
        // The first watch loaded becomes the selected one in the application object.
        assertEquals(WATCH_ID, WatchApplication.getInstance().getSelectWatchId());
        // The address fills in after the marker, so it is polled rather than asserted once.
        waitFor(() -> text(home.findViewById(R.id.textview_address_detail)).equals(address(gcj)));
    }

    @Test
    public void withNoWatchTheAddWatchDialogOpensTheScanner() throws Exception {
        // The fresh server and an account with no bound watch make the home screen ask the user to
        // add one after login.
        TestSupport.freshServer();
        TestSupport.account(MOBILE, PASSWORD);
        Activity home = TestSupport.logIn(MOBILE, PASSWORD);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.text_no_watch_add_watch), shadowOf(dialog).getMessage().toString());
        // The dialog's positive button must lead to the capture activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MipcaActivityCapture.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLogsOut() throws Exception {
        TestSupport.signedInWithWatch();
        // the account logs in on another phone: the server gives it a new token
        TestSupport.call("/home/login?appType=12&mobile=" + MOBILE + "&password=" + PASSWORD);
        // On relaunch the app still holds the old token. The splash passes on to HomeActivity,
        // which must then start LoginActivity and clear the stored login flag.
        Activity home = TestSupport.next(TestSupport.launch());
        assertTrue(home instanceof HomeActivity);
        Intent login = nextStarted(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(SharedPreferenceUtil.isLogin(home));
    }

    @Test
    public void switchingTheWatchMovesCameraMenuAndAddressAndKeepsTheChoice() throws Exception {
        TestSupport.freshServer();
        // The second watch is snType 6 and has a single WIFI position at 39.9, 116.4.
        TestSupport.server().deliver("{\"watches\":[{\"serialNum\":\"" + WATCH2 + "\",\"snType\":6,\"positions\":["
                + "{\"day\":0,\"time\":\"06:00\",\"latitude\":39.90000,\"longitude\":116.40000,\"locateType\":\"WIFI\"}]}]}");
        TestSupport.account(MOBILE, PASSWORD, WATCH, WATCH_CODE, WATCH2, WATCH2_CODE);
        Activity home = loaded(TestSupport.logIn(MOBILE, PASSWORD));
        ListView avatars = home.findViewById(R.id.watch_avatar_button_list);
        // Both avatar rows must be laid out before the second one can be clicked through its child
        // view.
        waitFor(() -> avatars.getChildCount() == 2);

        // Position 1 with id 1 picks the second watch.
        avatars.performItemClick(avatars.getChildAt(1), 1, 1);

        assertEquals(WATCH2_ID, WatchApplication.getInstance().getSelectWatchId());
        LatLng gcj = AMapUtil.getCorrectLatLng(39.9, 116.4);
        assertNear(gcj, map(home).getCameraPosition().target);
        assertEquals(gcj.latitude, map(home).getMapScreenMarkers().get(0).getPosition().latitude, 1e-6);
        // The second row turns to the selected offline background.
        waitFor(() -> drawable(avatars.getChildAt(1).findViewById(R.id.button_background)) == R.drawable.avatar_offline_select);
        // The 13-item menu of a type-6 watch appears some time after the switch, so its size is
        // polled before its labels are read.
        waitFor(() -> menuLabels(home).size() == 13);
        assertTrue(menuLabels(home).toString(), menuLabels(home).containsAll(List.of("视频通话", "视频监控", "心率")));
        waitFor(() -> text(home.findViewById(R.id.textview_address_detail)).equals(address(gcj)));
    }

    @Test
    public void theAddressBarShowsTheGeocodedAddressTimeAndLocateType() throws Exception {
        Activity home = loaded(TestSupport.signedInWithWatch());
        LatLng gcj = AMapUtil.getCorrectLatLng(LAT, LNG);
        waitFor(() -> text(home.findViewById(R.id.textview_address_detail)).equals(address(gcj)));
        // The date part is matched only by its pattern; the time must read exactly 09:05:00.
        assertTrue(text(home.findViewById(R.id.textview_address_update_time)).matches("更新时间：\\d{4}-\\d\\d-\\d\\d 09:05:00"));
        // The GPS icon matches the position's locate type.
        assertEquals(R.drawable.gps_type_gps, drawable(home.findViewById(R.id.imageview_address_gps_type)));
    }

    @Test
    public void anOfflineWatchWithoutPositionShowsErrorLocationAndGetsNoCommand() throws Exception {
        TestSupport.freshServer();
        // This watch is offline, has an empty positions list and device id 10099.
        TestSupport.server().deliver("{\"watches\":[{\"serialNum\":\"WH20239999\",\"verifyCode\":\"111111\",\"deviceId\":10099,"
                + "\"nickName\":\"New watch\",\"online\":false,\"positions\":[]}]}");
        TestSupport.account(MOBILE, PASSWORD, "WH20239999", "111111");
        Activity home = loaded(TestSupport.logIn(MOBILE, PASSWORD));
        // Without a position, the address bar shows the error_location text instead of an address.
        assertEquals(home.getString(R.string.error_location), text(home.findViewById(R.id.textview_address_detail)));
        // The app refuses each of these five items while the watch is offline. Resetting the
        // toasts for each label makes the count of two belong to a single click, and the latest
        // toast must be the offline text.
        for (String label : List.of("定位", "找手表", "远程拍照", "监听", "微聊")) {
            ShadowToast.reset();
            menuItem(home, label).performClick();
            assertEquals(label, 2, ShadowToast.shownToastCount());
            assertEquals(label, "手表离线", ShadowToast.getTextOfLatestToast());
        }
        // After the loop, no activity may have been started and no command may be queued for
        // device 10099.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted(home));
        assertTrue(TestSupport.server().commands(10099).toString(), TestSupport.server().commands(10099).isEmpty());
    }

    @Test
    public void menuCommandsReachTheWatch() throws Exception {
        TestSupport.freshServer();
        TestSupport.account(MOBILE, PASSWORD, WATCH, WATCH_CODE);
        // A direct API login supplies a token, so the safe area can be set before the app logs in.
        // With an area of radius 500 at watch 1's position, the fence is already on, and the menu
        // offers switch_off_fence.
        String token = TestSupport.call("/home/login?appType=12&mobile=" + MOBILE + "&password=" + PASSWORD)
                .getJSONObject("data").getString("token");
        TestSupport.call("/deviceConfig/setDeviceSafeArea?token=" + token + "&deviceId=" + WATCH_ID
                + "&longitude=121.4833&latitude=31.2255&radius=500");
        Activity home = loaded(TestSupport.logIn(MOBILE, PASSWORD));

        menuItem(home, "定位").performClick();
        waitFor(() -> TestSupport.server().commands(WATCH_ID).contains("cmdLocate"));
        assertEquals(home.getString(R.string.text_get_watch_address_command_send), ShadowToast.getTextOfLatestToast());
        // While a locate is pending, its item is relabelled string_posing and disabled.
        View posing = menuItem(home, home.getString(R.string.string_posing));
        assertFalse(posing.isEnabled());
        // After 30 seconds of looper time the item must return as an enabled locate item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> menuItem(home, "定位") != null && menuItem(home, "定位").isEnabled());

        menuItem(home, "监听").performClick();
        waitFor(() -> TestSupport.server().commands(WATCH_ID).contains("monitorDevice"));
        // The monitor item is disabled once its command has gone out.
        waitFor(() -> !menuItem(home, "监听").isEnabled());
        assertEquals(home.getString(R.string.text_monitor_watch_command_send), ShadowToast.getTextOfLatestToast());

        menuItem(home, "找手表").performClick();
        waitFor(() -> TestSupport.server().commands(WATCH_ID).contains("sendFndWatch"));
        waitFor(() -> home.getString(R.string.text_find_watch_command_send).equals(ShadowToast.getTextOfLatestToast()));

        menuItem(home, "远程拍照").performClick();
        waitFor(() -> TestSupport.server().commands(WATCH_ID).contains("cmdTakePhoto"));
        waitFor(() -> home.getString(R.string.text_command_remote_photo_success_prompt).equals(ShadowToast.getTextOfLatestToast()));

        // the fence is open: the item closes it on the server
        menuItem(home, home.getString(R.string.switch_off_fence)).performClick();
        waitFor(() -> menuItem(home, home.getString(R.string.switch_on_fence)) != null);
        assertEquals(home.getString(R.string.text_del_fence_command_send), ShadowToast.getTextOfLatestToast());
        // The test reads the server's device list back with the app's own token. No safeArea
        // holding a JSON object string may remain in it.
        String watches = TestSupport.call("/home/getUserDevice?token=" + SharedPreferenceUtil.getUserToken(home)).toString();
        assertFalse(watches, watches.contains("\"safeArea\":\"{"));
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        Activity home = loaded(TestSupport.signedInWithWatch());
        // CALL_PHONE is granted so that the call item starts its ACTION_CALL intent, which can
        // then be checked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");

        menuItem(home, "打电话").performClick();
        Intent call = nextStarted(home);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138001", call.getDataString());

        menuItem(home, "微聊").performClick();
        Intent[] started = new Intent[1];
        // The chat screen starts later, so the intent is polled; the one-element array carries it
        // out of the lambda.
        waitFor(() -> (started[0] = nextStarted(home)) != null);
        Intent chat = started[0];
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat account is the word team followed by the watch id.
        assertEquals("team" + WATCH_ID, chat.getStringExtra("account"));

        // The fence screen gets the watch's index in the list (0) as its extra. The other screens
        // get the watch id, under extra names that differ.
        assertOpens(home, "开启围栏", FenceActivity.class, "position", 0);
        assertOpens(home, "计步", StepCountActivity.class, "intent_watch_id", WATCH_ID);
        assertOpens(home, "足迹", FootPrintActivity.class, "watchId", WATCH_ID);
        assertOpens(home, "通讯录", ContactsActivity.class, "intent_watch_id", WATCH_ID);
        assertOpens(home, "设置", WatchDetailActivity.class, "intent_watch_id", WATCH_ID);
    }

    @Test
    public void aWatchOfType6OffersVideoAndHeartRate() throws Exception {
        TestSupport.freshServer();
        TestSupport.server().deliver("{\"watches\":[{\"serialNum\":\"" + WATCH + "\",\"snType\":6}]}");
        TestSupport.account(MOBILE, PASSWORD, WATCH, WATCH_CODE);
        Activity home = loaded(TestSupport.logIn(MOBILE, PASSWORD));
        waitFor(() -> menuLabels(home).size() == 13);

        assertTrue(menuLabels(home).containsAll(List.of("视频通话", "视频监控"))); // CallJobsTest follows these
        assertOpens(home, "心率", HeartRateActivity.class, "watchId", WATCH_ID);
    }

    @Test
    public void theNavigationWindowOpensTheWatchInOtherMapApps() throws Exception {
        TestSupport.freshServer();
        TestSupport.account(MOBILE, PASSWORD, WATCH, WATCH_CODE);
        // This is the phone's own fix, and the first app's route must start from its converted
        // point.
        Location phone = phoneAt(31.20, 121.40);
        // With these three packages installed, the navigation window shows all three choices.
        for (String app : List.of("com.tencent.map", "com.baidu.BaiduMap", "com.autonavi.minimap")) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(TestSupport.context().getPackageManager()).installPackage(info);
        }
        Activity home = loaded(TestSupport.logIn(MOBILE, PASSWORD));
        LatLng gcj = AMapUtil.getCorrectLatLng(LAT, LNG);
        // The test waits for the address because every navigation URI embeds it.
        waitFor(() -> text(home.findViewById(R.id.textview_address_detail)).equals(address(gcj)));
        LatLng phoneGcj = AMapUtil.getCorrectLatLng(phone.getLatitude(), phone.getLongitude());

        String tencent = navigate(home, R.id.tv_tencent_map_choose).getDataString();
        assertTrue(tencent, tencent.startsWith("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord="));
        // The regex keeps the fromcoord value up to the next &, and the split separates it into
        // latitude and longitude. For example, "…fromcoord=31.2,121.4&to=…" gives ["31.2",
        // "121.4"].
        String[] from = tencent.replaceAll(".*fromcoord=([^&]*)&.*", "$1").split(",");
        assertEquals(phoneGcj.latitude, Double.parseDouble(from[0]), 1e-5);
        assertEquals(phoneGcj.longitude, Double.parseDouble(from[1]), 1e-5);
        // The destination is the URI-encoded address followed by the converted watch point,
        // latitude first.
        assertTrue(tencent, tencent.endsWith("&to=" + Uri.encode(address(gcj)) + "&tocoord=" + gcj.latitude + "," + gcj.longitude));

        // The second app gets the converted point passed again through bd_encrypt, latitude first
        // after latlng:.
        LngLat bd = AMapUtil.bd_encrypt(gcj);
        assertEquals("baidumap://map/direction?destination=name:" + Uri.encode(address(gcj)) + "|latlng:" + bd.getLantitude() + ","
                + bd.getLongitude() + "&mode=transit&sy=3&index=0&target=1&mode=driving",
                navigate(home, R.id.tv_baidu_map_choose).getDataString());

        Intent amap = navigate(home, R.id.tv_autonavi_map_choose);
        assertEquals(Intent.ACTION_VIEW, amap.getAction());
        // The third app gets the watch's unconverted LAT and LNG, not the converted point.
        assertEquals("androidamap://viewMap?sourceApplication=ybbPlus&poiname=" + Uri.encode(address(gcj)) + "&lat=" + LAT
                + "&lon=" + LNG + "&dev=1", amap.getDataString());
    }

    @Test
    public void withoutAMapInstalledTheNavigationWindowSaysSo() throws Exception {
        // This account has no map app installed, so the first two choices are hidden. The third
        // one only shows a toast and starts nothing.
        Activity home = loaded(TestSupport.signedInWithWatch());
        home.findViewById(R.id.iv_address_gps_navigation).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = window.getContentView();
        assertEquals(View.GONE, content.findViewById(R.id.tv_tencent_map_choose).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.tv_baidu_map_choose).getVisibility());
        content.findViewById(R.id.tv_autonavi_map_choose).performClick();
        assertEquals("请安装高德地图！", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(home));
    }

    // ---- helpers ----

    /** Waits until the home screen shows the watches that the server sent. */
    static Activity loaded(Activity home) {
        // This blocks until the home screen lists the watches that the server sent.
        TestSupport.watchesShown(home);
        // Each call to getNextStartedActivity removes one intent, so the loop empties whatever the
        // login and start launched. Later nextStarted() calls then see only the intents that the
        // test's own clicks cause.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the start left behind
        }
        return home;
    }

    /** A location fix of the phone (WGS-84) that the shadowed LocationManager gives; permission granted. */
    static Location phoneAt(double lat, double lng) {
        // The fine-location permission, location and the GPS provider are all enabled, so the last
        // known GPS fix set below reaches the app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        LocationManager lm = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        return location;
    }

    private static Intent navigate(Activity home, int app) {
        // The popup is opened again on every call, because choosing an app closes it, as the two
        // isShowing checks require.
        home.findViewById(R.id.iv_address_gps_navigation).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(app).performClick();
        assertFalse(window.isShowing());
        // Every choice here must start an intent, so a null result fails the test at once.
        Intent intent = nextStarted(home);
        assertNotNull(intent);
        return intent;
    }

    private static void assertOpens(Activity home, String label, Class<?> screen, String extra, long value) {
        menuItem(home, label).performClick();
        Intent intent = nextStarted(home);
        assertNotNull(label, intent);
        assertEquals(label, screen.getName(), intent.getComponent().getClassName());
        // An extra may be stored as an int or a long. An Integer is read as an int and widened;
        // anything else is read as a long, and a missing extra gives -1. For example, an int extra
        // of 0 reads as 0L and matches the value 0.
        assertEquals(label, value, intent.getExtras().get(extra) instanceof Integer
                ? (long) intent.getIntExtra(extra, -1) : intent.getLongExtra(extra, -1));
    }

    static Intent nextStarted(Activity home) {
        // The looper is idled first so that starts posted to it have run; the result is null when
        // nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    static com.amap.api.maps2d.AMap map(Activity home) {
        return ((MapView) home.findViewById(R.id.map_home_fragment)).getMap();
    }

    static String address(LatLng p) {
        // Locale.ROOT keeps the decimal point a dot. For example, (31.2, 121.4) gives
        // 北纬31.200000°, 东经121.400000°.
        return String.format(Locale.ROOT, "北纬%.6f°, 东经%.6f°", p.latitude, p.longitude);
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        // The tolerance is 1e-4 degrees on each axis, looser than the 1e-6 used for markers.
        assertEquals(expected.latitude, actual.latitude, 1e-4);
        assertEquals(expected.longitude, actual.longitude, 1e-4);
    }

    static List<String> menuLabels(Activity home) {
        RecyclerView menu = home.findViewById(R.id.rc_home_bottom_menu);
        // Idling lets the RecyclerView bind pending changes. Only the laid-out children are read,
        // so items outside them are not listed.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            out.add(text(menu.getChildAt(i).findViewById(R.id.tv_home_menu_item_name)));
        }
        return out;
    }

    static View menuItem(Activity home, String label) {
        RecyclerView menu = home.findViewById(R.id.rc_home_bottom_menu);
        shadowOf(Looper.getMainLooper()).idle();
        // The menu may still be missing, and no match gives null; callers poll on that null.
        for (int i = 0; menu != null && i < menu.getChildCount(); i++) {
            if (label.equals(text(menu.getChildAt(i).findViewById(R.id.tv_home_menu_item_name)))) {
                return menu.getChildAt(i);
            }
        }
        return null;
    }

    static View waitForMenuItem(Activity home, int text) {
        View[] item = new View[1];
        // The one-element array carries the found view out of the lambda that waitFor polls.
        waitFor(() -> (item[0] = menuItem(home, home.getString(text))) != null);
        return item[0];
    }

    static String text(View v) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) v).getText().toString();
    }

    static int drawable(View v) {
        // This is the resource id that Robolectric records for the drawable, so it can be compared
        // with R.drawable constants.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }
}
