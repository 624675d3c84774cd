/*
 * Drives the app's place features end to end under Robolectric against the local WatchServer: the
 * circular safe zone, polygon fences, the day's track and the electronic fence demo. Each test
 * sets up accounts, watches and fences through direct calls to the server, walks the app's screens
 * with clicks, map callbacks and dialog buttons, and then checks the server's JSON, the local
 * Watch row and what the screens show. Server answers arrive on the main looper, so every check
 * that follows a request goes through waitFor or waitForToast rather than being asserted at once.
 * Private map objects and listeners are read by reflection through field, so the tests can act on
 * the map without touch gestures.
 */
package com.dorrinex.android.kidswatch;

import static com.dorrinex.android.kidswatch.TestSupport.call;
import static com.dorrinex.android.kidswatch.TestSupport.context;
import static com.dorrinex.android.kidswatch.TestSupport.next;
import static com.dorrinex.android.kidswatch.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.os.Looper;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polyline;
import com.dorrinex.android.kidswatch.model.database.Watch;
import com.dorrinex.android.kidswatch.model.database.WatchDao;
import com.dorrinex.android.kidswatch.ui.FenceEditActivity;
import com.dorrinex.android.kidswatch.ui.FenceShowActivity;
import com.dorrinex.android.kidswatch.ui.activity.ElectronicFenceActivity;
import com.dorrinex.android.kidswatch.ui.activity.FenceActivity;
import com.dorrinex.android.kidswatch.ui.control.FenceManager;
import com.dorrinex.android.kidswatch.ui.activity.FootPrintActivity;
import com.dorrinex.android.kidswatch.ui.control.FootPrintManager;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.utils.AMapUtil;
import com.dorrinex.android.kidswatch.utils.MapCons;
import com.dorrinex.android.kidswatch.utils.UnsolicitedMessageHandler;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.netease.nimlib.sdk.NimServiceStandIn;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlacesJobsTest {

    /** The signed-in account's first watch as the stand-in has it. */
    private static JSONObject watchOnServer() throws Exception {
        // Uses the token that the app saved at login, so it only works after a test has signed in
        // through the app; the first element of data is the only bound watch in these tests.
        return call("/home/getUserDevice?token=" + SharedPreferenceUtil.getUserToken(context()))
                .getJSONArray("data").getJSONObject(0);
    }

    private static void waitForToast(int text) {
        // The resource is resolved to text first, because ShadowToast reports the shown text
        // rather than the resource id.
        String want = context().getString(text);
        waitFor(() -> want.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Back on the home screen from the screen that it opened: Android pauses and resumes it. */
    private static void backTo(Activity home) {
        // Pause comes before resume, as when a child screen closes; the home screen refreshes its
        // menu and data on resume, which the menu checks after this call depend on.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
    }

    @Test
    public void setASafeZoneFromTheHomeMenu() throws Exception {
        HomeActivity home = TestSupport.signedInWithWatch();
        // The menu offers switch_on_fence only while the zone is off, so finding this item also
        // confirms that a fresh account starts without a zone.
        HomeJobsTest.waitForMenuItem(home, R.string.switch_on_fence).performClick();
        FenceActivity fence = next(home);

        SeekBar radius = fence.findViewById(R.id.fence_set_radius_seek_bar);
        // The label at the end of the bar must show the manager's maximum radius constant as plain
        // digits.
        assertEquals("" + FenceManager.FENCE_RADIUS_MAX_VALUE, ((TextView) fence.findViewById(R.id.fence_radius_max_value)).getText().toString());
        radius.setProgress(50);
        // The test pins the screen's mapping from bar progress to metres: progress 50 is shown as
        // 1550 followed by the metre unit.
        assertEquals("1550" + fence.getString(R.string.radius_unit_meter),
                ((TextView) fence.findViewById(R.id.fence_radius_indicator_text)).getText().toString());
        // the centre dragged to People's Square: the map moves the marker, then tells the screen
        Marker centre = field(fence, "fenceMarker");
        // The wanted GPS position is converted into map coordinates first, because the marker and
        // circle live in the map's system.
        LatLng square = AMapUtil.getCorrectLatLng(31.2304, 121.4737);
        centre.setPosition(square);
        ((AMap.OnMarkerDragListener) field(fence, "onMarkerDragListener")).onMarkerDragEnd(centre);
        Circle circle = field(fence, "fenceCircle");
        assertEquals(square.latitude, circle.getCenter().latitude, 1e-5);
        // The circle keeps the radius chosen on the bar, 1550 m, after the centre moves.
        assertEquals(1550, circle.getRadius(), 0.01);
        fence.findViewById(R.id.fence_set_save_button).performClick();
        // Saving closes the screen and then shows the sent-command toast; the test waits for both,
        // in that order.
        waitFor(fence::isFinishing);
        waitForToast(R.string.text_set_fence_command_send);

        // the centre is sent back in GPS terms (the map shows it in GCJ-02)
        JSONObject area = new JSONObject(watchOnServer().getString("safeArea"));
        // The tolerance of 1e-4 degrees absorbs the error of converting the centre from map
        // coordinates back to GPS on save.
        assertEquals(1550, area.getDouble("radius"), 0.01);
        assertEquals(31.2304, area.getDouble("latitude"), 1e-4);
        assertEquals(121.4737, area.getDouble("longitude"), 1e-4);
        Watch row = WatchDao.getWatchByWatchId(TestSupport.WATCH_ID);
        // The local database row is updated as well as the server, with the zone marked open and
        // the same radius.
        assertTrue(row.isSafeAreaOpen());
        assertEquals(1550, row.getSafeareaRadius(), 0.01);

        backTo(home);
        // After the refresh on resume, the menu offers switch_off_fence in place of
        // switch_on_fence.
        assertNotNull(HomeJobsTest.waitForMenuItem(home, R.string.switch_off_fence));
    }

    @Test
    public void turnTheSafeZoneOffAndHearWhenTheWatchLeavesIt() throws Exception {
        TestSupport.freshServer();
        TestSupport.account(TestSupport.MOBILE, TestSupport.PASSWORD, TestSupport.WATCH, TestSupport.WATCH_CODE);
        String token = call("/home/login?appType=12&mobile=" + TestSupport.MOBILE + "&password=" + TestSupport.PASSWORD)
                .getJSONObject("data").getString("token");
        // The zone is set on the server before the app logs in, so the app loads the watch with a
        // zone already on.
        call("/deviceConfig/setDeviceSafeArea?token=" + token + "&deviceId=" + TestSupport.WATCH_ID
                + "&longitude=121.4737&latitude=31.2304&radius=500");
        HomeActivity home = TestSupport.watchesShown(TestSupport.logIn(TestSupport.MOBILE, TestSupport.PASSWORD));

        // the watch reports that it left the zone: the push arrives through the IM service
        CustomNotification push = new CustomNotification();
        // The content is JSON whose ext field is itself a JSON string holding deviceId, so it is
        // encoded twice.
        push.setContent(new JSONObject().put("action", UnsolicitedMessageHandler.MESSAGE_NOT_SAFE_AREA)
                .put("ext", new JSONObject().put("deviceId", TestSupport.WATCH_ID).toString()).toString());
        NimServiceStandIn.deliverCustomNotification(push);
        NotificationManager notifications = context().getSystemService(NotificationManager.class);
        // The push is handled asynchronously; the test waits until a notification exists under the
        // out-of-fence id before reading it.
        waitFor(() -> shadowOf(notifications).getNotification(UnsolicitedMessageHandler.NOTIFICATION_ID_OUT_OF_FENCE) != null);
        String text = shadowOf(shadowOf(notifications).getNotification(UnsolicitedMessageHandler.NOTIFICATION_ID_OUT_OF_FENCE))
                .getContentText().toString();
        // Only the ending is checked, so whatever text comes before watch_outofarea is not pinned.
        assertTrue(text, text.endsWith(context().getString(R.string.watch_outofarea)));

        HomeJobsTest.waitForMenuItem(home, R.string.switch_off_fence).performClick();
        waitForToast(R.string.text_del_fence_command_send);
        // Turning the zone off clears safeArea on the server to JSON null and marks the local row
        // closed.
        assertTrue(watchOnServer().isNull("safeArea"));
        assertFalse(WatchDao.getWatchByWatchId(TestSupport.WATCH_ID).isSafeAreaOpen());
        assertNotNull(HomeJobsTest.waitForMenuItem(home, R.string.switch_on_fence));
    }

    /** Adds a polygon fence to the first watch on the stand-in, as another phone of the admin would. */
    private static void fenceOnServer(String token, String name, int remark, String address) throws Exception {
        // The JSON values are URL-encoded because braces, quotes and commas would break the query,
        // while name and address go in as given, so callers pass plain words. The three points
        // make a triangle around the centre.
        call("/deviceConfig/addEleFance?token=" + token + "&deviceId=" + TestSupport.WATCH_ID + "&name=" + name
                + "&remark=" + remark + "&isOpen=true&centerAddress=" + address
                + "&centerLatLon=" + URLEncoder.encode("{\"lat\":\"31.2304\",\"lon\":\"121.4737\"}", "UTF-8")
                + "&latLonList=" + URLEncoder.encode("[{\"lat\":\"31.23\",\"lon\":\"121.47\"},"
                + "{\"lat\":\"31.24\",\"lon\":\"121.47\"},{\"lat\":\"31.24\",\"lon\":\"121.48\"}]", "UTF-8"));
    }

    private static JSONArray fencesOnServer() throws Exception {
        // Like watchOnServer, this reads the app's saved token, so the app must be signed in
        // first.
        return call("/deviceConfig/getEleFance?token=" + SharedPreferenceUtil.getUserToken(context())
                + "&deviceId=" + TestSupport.WATCH_ID).getJSONArray("data");
    }

    /** The rows of the fence list, once it shows this many. */
    private static RecyclerView fenceRows(Activity list, int count) {
        RecyclerView rows = list.findViewById(R.id.rc_fence_show);
        // The wait is for exactly this count of laid-out rows, so it also waits for a row to
        // disappear after a delete.
        waitFor(() -> rows.getChildCount() == count);
        return rows;
    }

    /** A user's tap: the click, then the frame that follows it (ButterKnife's clicks wait for it before taking another). */
    private static void tap(Activity on, int id) {
        on.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listTheFencesSwitchOneOffAndDeleteOne() throws Exception {
        HomeActivity home = TestSupport.signedInWithWatch();
        // Two fences are added after login but before the list opens, so the list's first load
        // fetches both; the second one uses remark 1.
        fenceOnServer(SharedPreferenceUtil.getUserToken(context()), "School", 0, "Xuhui");
        fenceOnServer(SharedPreferenceUtil.getUserToken(context()), "River", 1, "Bund");
        FenceShowActivity list = TestSupport.start(new Intent(home, FenceShowActivity.class));

        RecyclerView rows = fenceRows(list, 2);
        assertEquals("School", text(rows.getChildAt(0), R.id.tv_fence_show_name));
        // Rows follow the server's order; the content field of the second row shows its centre
        // address, Bund.
        assertEquals("Bund", text(rows.getChildAt(1), R.id.tv_fence_show_content));
        CompoundButton open = rows.getChildAt(0).findViewById(R.id.iv_fence_show_open_switch);
        assertTrue(open.isChecked());
        // A click on the switch asks the server to close the fence, and the switch shows unchecked
        // once the answer arrives; only then is the server read.
        open.performClick();
        waitFor(() -> !open.isChecked());
        assertFalse(fencesOnServer().getJSONObject(0).getBoolean("isOpen"));

        // A long press on a row asks for confirmation, and the positive button deletes that fence,
        // here River.
        rows.getChildAt(1).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.delete_success);
        fenceRows(list, 1);
        assertEquals(1, fencesOnServer().length());
        assertEquals("School", fencesOnServer().getJSONObject(0).getString("name"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void drawNameAndSaveAPolygonFenceThenEditIt() throws Exception {
        HomeActivity home = TestSupport.signedInWithWatch();
        FenceShowActivity list = TestSupport.start(new Intent(home, FenceShowActivity.class));
        // The empty-list view only shows once the fetch has answered with no fences, which makes
        // the add button below meaningful.
        waitFor(() -> list.findViewById(R.id.tv_fence_show_empty).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.title_bar_btn_right).performClick();
        FenceEditActivity edit = next(list);

        // the centre starts at the watch, its address looked up
        EditText address = edit.findViewById(R.id.et_fence_search);
        // The address box is filled asynchronously by a lookup of the watch's position, so the
        // test waits for any text.
        waitFor(() -> address.getText().length() > 0);
        ((EditText) edit.findViewById(R.id.et_fence_edit_name)).setText("Park");
        // The danger type is what the server later stores as remark 1.
        tap(edit, R.id.rb_fence_type_danger);

        // four taps that cross: refused
        edit.onMapClick(new LatLng(31.22, 121.47));
        edit.onMapClick(new LatLng(31.24, 121.49));
        edit.onMapClick(new LatLng(31.24, 121.47));
        edit.onMapClick(new LatLng(31.22, 121.49));
        // Saving is refused with a toast, and the server still holds no fence.
        tap(edit, R.id.tv_fence_edit_save);
        assertEquals("多边形交叉不能保存!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, fencesOnServer().length());

        // cleared and drawn again: a triangle around a place found by name
        tap(edit, R.id.tv_fence_edit_clean);
        // Saving with no points is refused with a different toast, checked before any new points
        // are drawn.
        tap(edit, R.id.tv_fence_edit_save);
        assertEquals("区域点不少于3点！", ShadowToast.getTextOfLatestToast());
        edit.onMapClick(new LatLng(31.22, 121.47));
        edit.onMapClick(new LatLng(31.24, 121.47));
        edit.onMapClick(new LatLng(31.24, 121.49));
        // the third point dragged further out: the map moves the marker, then tells the screen
        Marker third = ((List<Marker>) field(edit, "fenceMarkers")).get(2);
        // The third marker moves from (31.24,121.49) to (31.245,121.495), which keeps the triangle
        // from crossing itself.
        third.setPosition(new LatLng(31.245, 121.495));
        ((AMap.OnMarkerDragListener) field(edit, "onMarkerDragListener")).onMarkerDragEnd(third);
        address.setText("People's Park");
        tap(edit, R.id.lay_fence_search_btn);
        // The search results appear in a popup window, filled only after the search answers, so
        // the test waits for one row.
        PopupWindow found = waitForPopup();
        RecyclerView places = found.getContentView().findViewById(R.id.rc_choose_address);
        waitFor(() -> places.getChildCount() == 1);
        // Choosing the result writes its name back into the search box, and that name is saved as
        // centerAddress.
        places.getChildAt(0).findViewById(R.id.tv_choose_address_item).performClick();
        assertEquals("People's Park", address.getText().toString());
        tap(edit, R.id.tv_fence_edit_save);
        waitFor(edit::isFinishing);

        JSONObject fence = fencesOnServer().getJSONObject(0);
        assertEquals("Park", fence.getString("name"));
        assertEquals(1, fence.getInt("remark"));
        assertEquals("People's Park", fence.getString("centerAddress"));
        assertEquals(3, fence.getJSONArray("latLonList").length());
        // The saved third point equals the dragged position to within 1e-9, so the polygon is
        // stored in the coordinates given to the screen.
        assertEquals(31.245, fence.getJSONArray("latLonList").getJSONObject(2).getDouble("lat"), 1e-9);

        // back on the list: open it, rename it, save
        backTo(list);
        RecyclerView rows = fenceRows(list, 1);
        // A click on a row opens the editor filled with that fence's name and type.
        rows.getChildAt(0).performClick();
        FenceEditActivity again = next(list);
        EditText name = again.findViewById(R.id.et_fence_edit_name);
        assertEquals("Park", name.getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_fence_type_danger)).isChecked());
        name.setText("Big park");
        tap(again, R.id.tv_fence_edit_save);
        waitFor(again::isFinishing);
        assertEquals("Big park", fencesOnServer().getJSONObject(0).getString("name"));
        // Renaming keeps all three points of the polygon.
        assertEquals(3, fencesOnServer().getJSONObject(0).getJSONArray("latLonList").length());
    }

    private static PopupWindow waitForPopup() {
        // The popup is fetched again after the wait, since the one seen inside the condition
        // cannot leave the lambda.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String tokenOf(String mobile) throws Exception {
        // Logs in directly on the server with the shared test password, outside the app, and so
        // leaves the app's saved token alone.
        return call("/home/login?appType=12&mobile=" + mobile + "&password=" + TestSupport.PASSWORD)
                .getJSONObject("data").getString("token");
    }

    @Test
    public void aFenceIsReadOnlyForAWatchMemberWhoIsNotItsAdmin() throws Exception {
        TestSupport.freshServer();
        TestSupport.account(TestSupport.MOBILE, TestSupport.PASSWORD, TestSupport.WATCH, TestSupport.WATCH_CODE);
        String admin = tokenOf(TestSupport.MOBILE);
        fenceOnServer(admin, "School", 0, "Xuhui");
        // a second parent asks to join the watch and the admin agrees
        String member = "13800138077";
        TestSupport.account(member, TestSupport.PASSWORD);
        // The member asks to join the watch by its serial, and the admin's approval below makes
        // them a member who is not the admin.
        call("/setting/reqAdminAgreeAddDevice?token=" + tokenOf(member) + "&sn=" + TestSupport.WATCH + "&nickName=Dad");
        // The server's bind requests for the watch come back as a JSON array string; the only
        // request's userId names the member to approve.
        long memberId = new JSONArray(TestSupport.server().bindRequests(TestSupport.WATCH_ID)).getJSONObject(0).getLong("userId");
        call("/setting/backReqBindDeviceResult?token=" + admin + "&deviceId=" + TestSupport.WATCH_ID
                + "&userId=" + memberId + "&agree=true");

        HomeActivity home = TestSupport.logIn(member, TestSupport.PASSWORD);
        // Waiting for the menu item makes sure the member's watch data has loaded before the fence
        // list opens.
        HomeJobsTest.waitForMenuItem(home, R.string.switch_on_fence);
        FenceShowActivity list = TestSupport.start(new Intent(home, FenceShowActivity.class));
        // A non-admin gets no add button on the fence list.
        assertTrue(list.findViewById(R.id.title_bar_btn_right).getVisibility() != View.VISIBLE);
        fenceRows(list, 1).getChildAt(0).performClick();
        FenceEditActivity view = next(list);

        assertEquals("School", ((EditText) view.findViewById(R.id.et_fence_edit_name)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.tv_fence_edit_save).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.tv_fence_edit_clean).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.lay_fence_search).getVisibility());
        assertFalse(view.findViewById(R.id.et_fence_edit_name).isEnabled());
        assertFalse(view.findViewById(R.id.rb_fence_type_danger).isEnabled());
        List<Marker> points = field(view, "fenceMarkers");
        view.onMapClick(new LatLng(31.25, 121.50));
        // A map tap is ignored in read-only mode, so the three points made by fenceOnServer stay.
        assertEquals(3, points.size());
        // A tap on a point is still handled, returning true and showing a dialog.
        assertTrue(view.onMarkerClick(points.get(0)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField only looks at the object's own class, so the field must be declared
        // there and not in a superclass; the cast to T is unchecked and fails at the caller if the
        // type differs.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /** Picks a day in the footprint screen's calendar. */
    private static void pickDay(FootPrintActivity foot, LocalDate day) {
        foot.findViewById(R.id.title_bar_iv_right).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0 and LocalDate months from 1, so March (3) is passed as 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void followTheWatchsTrackOnAPickedDay() throws Exception {
        HomeActivity home = TestSupport.signedInWithWatch();
        HomeJobsTest.waitForMenuItem(home, R.string.marker_footprint).performClick();
        FootPrintActivity foot = next(home);
        FootPrintManager track = field(foot, "mFootPrintManager");

        // yesterday: a base-station fix at 08:10, then Wi-Fi at 17:40 (stubs/server/data.json)
        LocalDate yesterday = LocalDate.now().minusDays(1);
        pickDay(foot, yesterday);
        // The two fixes of the chosen day become two markers once the history request answers.
        waitFor(() -> track.footPrintMarkers.size() == 2);
        Polyline line = field(track, "footPrintPolyline");
        assertEquals(2, line.getPoints().size());
        assertEquals(foot.getResources().getColor(R.color.foot_print_polyline_color), line.getColor());
        // The first point of the line is the earlier fix after conversion into map coordinates, as
        // for the safe zone.
        LatLng early = AMapUtil.getCorrectLatLng(31.2285, 121.4752);
        assertEquals(early.latitude, line.getPoints().get(0).latitude, 1e-5);
        LatLng target = ((MapView) foot.findViewById(R.id.map_home_foot_print)).getMap().getCameraPosition().target;
        // The camera ends within 0.002 degrees of this point once the track is drawn.
        assertEquals(31.2275, target.latitude, 0.002);
        assertEquals(121.4790, target.longitude, 0.002);
        TextView type = foot.findViewById(R.id.tv_infowindow_type);
        TextView time = foot.findViewById(R.id.tv_infowindow_date);
        TextView where = foot.findViewById(R.id.tv_infowindow_location);
        // Without a tap, the info window describes the day's later fix, the Wi-Fi one at 17:40.
        assertEquals("WIFI定位", type.getText().toString());
        assertEquals(yesterday + " 17:40", time.getText().toString());
        // The location text is filled by a later lookup, so only its start is waited for.
        waitFor(() -> where.getText().toString().startsWith("北纬31.22"));

        // a tap on point 1, the day's first fix, shows its details
        Marker first = track.footPrintMarkers.get(0);
        // The marker callback is called directly in place of a map tap, and fills the same info
        // window views with the earlier fix.
        foot.onMarkerClick(first);
        assertEquals("基站定位", type.getText().toString());
        assertEquals(yesterday + " 08:10", time.getText().toString());

        // a day without points says so
        pickDay(foot, yesterday.minusDays(2));
        waitForToast(R.string.text_no_watch_footpring_history);
        assertTrue(track.footPrintMarkers.isEmpty());
        assertEquals(foot.getString(R.string.foot_default_time), time.getText().toString());
    }

    @Test
    public void theElectronicFenceDemoShowsACircleWithAChosenRadius() throws Exception {
        ElectronicFenceActivity demo = TestSupport.start(new Intent(context(), ElectronicFenceActivity.class));
        Circle circle = field(demo, "circle");
        // The demo opens with a 4000 m circle centred on MapCos.SHANGHAI.
        assertEquals(4000, circle.getRadius(), 0.01);
        assertEquals(MapCons.SHANGHAI.latitude, circle.getCenter().latitude, 1e-9);

        demo.findViewById(R.id.title_bar_btn_right).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Index 1 is the menu's second item, whose title is 3000 followed by the metre character.
        MenuItem item = menu.getMenu().getItem(1);
        assertEquals("3000米", item.getTitle().toString());
        // Running the item's action directly, without showing the menu, resizes the existing
        // circle to 3000 m.
        menu.getMenu().performIdentifierAction(item.getItemId(), 0);
        assertEquals(3000, circle.getRadius(), 0.01);
    }
}
