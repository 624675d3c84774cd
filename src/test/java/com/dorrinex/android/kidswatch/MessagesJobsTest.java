/*
 * Robolectric tests of the home screen's drawer pages and of what the app does at start. They
 * cover the paged message list, deleting all messages, the drawer badge, the settings rows, the
 * about screen, the update check with its download and install, and the system notices shown after
 * login. Each test puts data on the test server with server().deliver and TestSupport.account,
 * logs in, and reaches a page through drawer(), which clicks a row of the drawer list. The update
 * tests play the platform's download service themselves in updateNowAndDownload, after
 * installedSignedWithTheAppKey has prepared the package manager and UpdateManager's static fields.
 * Open dialogs are found by filtering ShadowDialog's list in notices() and updateOffer().
 */
package com.dorrinex.android.kidswatch;

import static com.dorrinex.android.kidswatch.TestSupport.call;
import static com.dorrinex.android.kidswatch.TestSupport.context;
import static com.dorrinex.android.kidswatch.TestSupport.next;
import static com.dorrinex.android.kidswatch.TestSupport.server;
import static com.dorrinex.android.kidswatch.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dorrinex.android.kidswatch.ui.activity.AboutActivity;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.activity.InformationActivity;
import com.dorrinex.android.kidswatch.ui.activity.SysmsgActivity;
import com.dorrinex.android.kidswatch.ui.adapter.NavigationItemsAdapter;
import com.dorrinex.android.kidswatch.ui.control.update.UpdateManager;
import com.dorrinex.android.kidswatch.ui.view.CheckSwitchButton;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.dorrinex.android.kidswatch.utils.pref.UserPreferences;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

    // ---- what the user sees and does ----

    /** Picks this item of the home screen's drawer (0 home, 1 watches, 2 messages, 3 settings). */
    private static void drawer(HomeActivity home, int position) {
        ListView items = home.findViewById(R.id.navigation_drawer_list_main);
        // The helper waits until the adapter has the wanted row, then clicks it with its child
        // view, position and id.
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() > position);
        items.performItemClick(items.getChildAt(position), position, items.getItemIdAtPosition(position));
        waitFor(() -> true);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Pulls the list down at its top, or up at its end (scrolled there first). */
    private static void pull(RecyclerView list, boolean down) {
        // The list is scrolled first to where the pull must begin: index 0 for a pull down, the
        // last item for a pull up.
        list.scrollToPosition(down ? 0 : list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The drag runs 600 pixels from the middle: moving downward (mid + 600) pulls down at the
        // top, moving upward pulls up at the end.
        float mid = list.getHeight() / 2f;
        TestSupport.drag(list, mid, down ? mid + 600 : mid - 600);
    }

    /** The titles of the messages shown, top to bottom. */
    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Only the laid-out children are read, not every item of the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(text(list.getChildAt(i), R.id.tv_event));
        }
        return out;
    }

    /** The titles shown when the list is scrolled to its top. */
    private static List<String> topTitles(RecyclerView list) {
        // The list is scrolled to the top and the looper idled so that the first rows are the
        // laid-out children.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        return titles(list);
    }

    private static int icon(View row) {
        // This is the resource id of the row's type icon, for comparison with R.drawable
        // constants.
        return shadowOf(((ImageView) row.findViewById(R.id.type_icon)).getDrawable()).getCreatedFromResId();
    }

    private static String token() {
        return SharedPreferenceUtil.getUserToken(context());
    }

    /**
     * The method builds count alerts numbered from from. Alerts numbered below 10 fall on day 0
     * and the rest on day 2, each at time 00:MM with MM = i mod 60, and of type i mod 7. For
     * example, alerts(0, 23) puts Alert 0–9 on day 0 and Alert 10–22 on day 2.
     */
    private static String alerts(int from, int count) {
        StringBuilder s = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            // Only the first alert gets no leading comma, so the entries join into a valid JSON
            // array.
            s.append(i == from ? "" : ",").append("{\"day\":").append(i < 10 ? 0 : 2).append(",\"time\":\"00:")
                    .append(String.format("%02d", i % 60)).append("\",\"notify_type\":").append(i % 7)
                    .append(",\"title\":\"Alert ").append(i).append("\"}");
        }
        return "{\"watches\":[{\"serialNum\":\"" + TestSupport.WATCH + "\",\"alerts\":[" + s + "]}]}";
    }

    private static RecyclerView messages(HomeActivity home) {
        drawer(home, HomeActivity.POSITION_INFORMATION);
        RecyclerView[] list = new RecyclerView[1];
        // The loop polls until the list exists, is shown, has items and has laid-out rows, so
        // callers can read child 0 at once.
        waitFor(() -> (list[0] = home.findViewById(R.id.pull_refresh_expandable_list)) != null && list[0].isShown()
                && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0 && list[0].getChildCount() > 0);
        return list[0];
    }

    // ---- messages ----

    @Test
    public void messagesByDayWithPagesRefreshAndTheEnd() throws Exception {
        TestSupport.freshServer();
        // 24 alerts (the data file's one of yesterday, ten of today and thirteen of two days ago): two pages of 20
        server().deliver(alerts(0, 23));
        TestSupport.account(TestSupport.MOBILE, TestSupport.PASSWORD, TestSupport.WATCH, TestSupport.WATCH_CODE);
        HomeActivity home = TestSupport.logIn(TestSupport.MOBILE, TestSupport.PASSWORD);
        RecyclerView list = messages(home);

        // Only the first page is loaded, so 20 of the 24 alerts are shown.
        assertEquals(20, list.getAdapter().getItemCount());
        // newest first, under today's heading, with its type's icon
        View first = list.getChildAt(0);
        // Alert 9 has the latest time of today's ten (00:09). Its type is 9 mod 7 = 2, which the
        // list shows with ic_message_sos.
        assertEquals("Alert 9", text(first, R.id.tv_event));
        assertTrue(first.findViewById(R.id.group_date_name) != null);
        assertEquals(R.drawable.ic_message_sos, icon(first));
        // Going down from Alert 9, position 4 is Alert 5, of type 5. The list is scrolled there
        // first so that its view holder exists.
        list.scrollToPosition(4);
        waitFor(() -> list.findViewHolderForAdapterPosition(4) != null);
        View fifth = list.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("Alert 5", text(fifth, R.id.tv_event));
        assertEquals(R.drawable.ic_message_temp, icon(fifth));
        // the second row is of the same day: no heading of its own
        assertEquals(list.getAdapter().getItemViewType(1), list.getAdapter().getItemViewType(2));
        assertFalse(list.getAdapter().getItemViewType(0) == list.getAdapter().getItemViewType(1));

        // Pulling up at the end loads the second page, with the remaining 4 alerts.
        pull(list, false);
        waitFor(() -> list.getAdapter().getItemCount() == 24);
        // the page after the last is empty: pulled up again, the app tells that there is no more
        String noMore = home.getString(R.string.more_hint_finish);
        // The list is pulled again until the no-more toast appears, and the count must stay at 24.
        waitFor(() -> {
            pull(list, false);
            return noMore.equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(24, list.getAdapter().getItemCount());

        // a new alert, told by the local broadcast: the first page again, the new one on top
        server().deliver("{\"watches\":[{\"serialNum\":\"" + TestSupport.WATCH + "\",\"alerts\":[{\"gmtCreate\":"
                + System.currentTimeMillis() + ",\"notify_type\":6,\"title\":\"Left the safe zone\"}]}]}");
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("ybb.plus.receiver.update.information.notification"));
        // The broadcast reloads only the first page, so the count falls back to 20 with the new
        // alert among the top rows.
        waitFor(() -> list.getAdapter().getItemCount() == 20 && topTitles(list).contains("Left the safe zone"));

        // pulled down: the first page again
        server().deliver("{\"watches\":[{\"serialNum\":\"" + TestSupport.WATCH + "\",\"alerts\":[{\"gmtCreate\":"
                + System.currentTimeMillis() + ",\"notify_type\":1,\"title\":\"Back home\"}]}]}");
        pull(list, true);
        waitFor(() -> topTitles(list).contains("Back home"));
    }

    @Test
    public void deleteAllMessagesFromTheMenu() throws Exception {
        HomeActivity home = TestSupport.signedInWithWatch();
        RecyclerView list = messages(home);
        // The default data holds a single message.
        assertEquals(1, list.getAdapter().getItemCount());

        assertTrue(shadowOf(home).clickMenuItem(R.id.action_delete_notifications));
        waitFor(() -> !notices().isEmpty());
        // The delete menu item first asks for confirmation; the newest open dialog is that
        // confirmation.
        notices().get(notices().size() - 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // The server itself must return an empty list afterwards, not just the screen.
        assertEquals(0, call("/notification/getNotification?status=0&offset=0&token=" + token()).getJSONArray("data").length());
    }

    @Test
    public void theDrawerBadgeCountsMessagesSinceTheListWasLastSeen() throws Exception {
        HomeActivity home = TestSupport.signedInWithWatch();
        ListView items = home.findViewById(R.id.navigation_drawer_list_main);
        // the data file's alert of yesterday is new to this phone
        waitFor(() -> NavigationItemsAdapter.sWatchNotifinication == 1
                && items.getChildAt(2).findViewById(R.id.navigation_item_information).getVisibility() == View.VISIBLE);

        // Opening the messages page and then returning home must hide the badge.
        messages(home);
        drawer(home, HomeActivity.POSITION_HOME);
        assertEquals(View.INVISIBLE, items.getChildAt(2).findViewById(R.id.navigation_item_information).getVisibility());

        // back on the home screen after 25 new alerts (more than a page): only those count
        Thread.sleep(30);
        StringBuilder alerts = new StringBuilder();
        for (int i = 0; i < 25; i++) {
            // Each alert gets a distinct time, now minus i milliseconds.
            alerts.append(i == 0 ? "" : ",").append("{\"gmtCreate\":").append(System.currentTimeMillis() - i)
                    .append(",\"notify_type\":6,\"title\":\"Left the safe zone\"}");
        }
        server().deliver("{\"watches\":[{\"serialNum\":\"" + TestSupport.WATCH + "\",\"alerts\":[" + alerts + "]}]}");
        // The pause and resume are where the badge is expected to be recounted.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        // All 25 alerts must be counted, not capped at one page of 20.
        waitFor(() -> NavigationItemsAdapter.sWatchNotifinication == 25
                && items.getChildAt(2).findViewById(R.id.navigation_item_information).getVisibility() == View.VISIBLE);
    }

    // ---- settings and about ----

    private static View settingsRow(HomeActivity home, int id) {
        // The helper opens the settings page and waits until the row is shown, so callers can
        // click it at once.
        drawer(home, HomeActivity.POSITION_SETTINGS);
        waitFor(() -> home.findViewById(id) != null && home.findViewById(id).isShown());
        return home.findViewById(id);
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        TestSupport.freshServer();
        server().deliver("{\"sysmsgs\":[{\"id\":7,\"title\":\"Service notice\",\"content\":\"Maintenance tonight\",\"day\":1,\"time\":\"10:00\"}]}");
        TestSupport.account(TestSupport.MOBILE, TestSupport.PASSWORD, TestSupport.WATCH, TestSupport.WATCH_CODE);
        HomeActivity home = TestSupport.logIn(TestSupport.MOBILE, TestSupport.PASSWORD);
        // the new notice at start (see newSystemNoticesAtStartUntilToldNotToRemind), read
        waitFor(() -> !notices().isEmpty());
        // Accepting the start notice closes it, so it does not cover the rows clicked next.
        notices().get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View update = settingsRow(home, R.id.settings_item_update);
        // The subtitle is the settings_current_version text followed by the version 1.0.
        assertEquals(home.getString(R.string.settings_current_version) + "1.0", text(update, R.id.list_item_subtitle));

        // message settings: the new-message sound and vibration
        home.findViewById(R.id.settings_item_information_setting).performClick();
        InformationActivity information = next(home);
        CheckSwitchButton vibrate = information.findViewById(R.id.check_inform_vibrate);
        boolean was = vibrate.isChecked();
        // Flipping the switch must write through to the status config in UserPreferences at once.
        vibrate.setChecked(!was);
        assertEquals(!was, UserPreferences.getStatusConfig().vibrate);
        information.finish();

        // system messages: all of the platform's notices
        home.findViewById(R.id.settings_item_sysmsg).performClick();
        SysmsgActivity sysmsg = next(home);
        // sysmsg_list is a pull-to-refresh container, and innerList takes the ListView inside it.
        ListView notices = innerList(sysmsg.findViewById(R.id.sysmsg_list));
        waitFor(() -> notices.getCount() == 1);
        // The looper is idled so that the notice row is laid out before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Service notice", text(notices.getChildAt(0), R.id.tv_sysmsg_title));
        assertEquals("Maintenance tonight", text(notices.getChildAt(0), R.id.tv_sysmsg_content));
    }

    private static ListView innerList(View pullToRefresh) {
        ViewGroup g = (ViewGroup) pullToRefresh;
        // Only the container's direct children are searched; if none of them is a ListView, an
        // AssertionError is thrown.
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i) instanceof ListView) {
                return (ListView) g.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        HomeActivity home = TestSupport.signedInWithWatch();
        settingsRow(home, R.id.settings_item_about).performClick();
        AboutActivity about = next(home);
        assertEquals("1.0", text(about.getWindow().getDecorView(), R.id.textView4));
    }

    // ---- the app's update ----

    /** The bytes at this address of the stand-in, as the phone's download service fetches them. */
    private static byte[] fetch(String address) throws Exception {
        // The helper reads the whole body from TestSupport's connection, and try-with-resources
        // closes the stream.
        try (InputStream in = TestSupport.connect(address).getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** The update's dialog (ToastHintWindow) when it is shown. */
    private static Dialog updateOffer() {
        // The helper returns the first shown dialog that is still open and has the update title
        // view, or null while there is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tv_toast_hint_title) != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Clicks the update dialog's "update now"; then plays the phone's download service: fetches the file that the
     * server names into the request's place, with the package parser's verdict on it (this app's package, signed
     * with this key), and reports it complete. The downloaded file.
     */
    private static File updateNowAndDownload(Dialog offer, Signature signedWith) throws Exception {
        // Clicking update now must queue exactly one request with DownloadManager, which the
        // shadow records.
        offer.findViewById(R.id.tv_toast_hint_title_right).performClick();
        DownloadManager downloads = context().getSystemService(DownloadManager.class);
        ShadowDownloadManager shadowDownloads = Shadow.extract(downloads);
        waitFor(() -> shadowDownloads.getRequestCount() == 1);
        // the id of the request last queued
        java.lang.reflect.Field queued = ShadowDownloadManager.class.getDeclaredField("queueCounter");
        queued.setAccessible(true);
        ShadowDownloadManager.ShadowRequest fetching = Shadow.extract(shadowDownloads.getRequest(queued.getLong(null)));
        Uri from = fetching.getUri();
        // The request must point at the server's getFile endpoint.
        assertTrue(from.toString(), from.toString().startsWith("https://app.watchhost.example:60443/smartphone/file/getFile"));
        byte[] apk = fetch(from.toString());
        // The bytes are written where UpdateManager expects the file, and missing folders are
        // created first.
        File file = new File(UpdateManager.updateCacheFilePath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), apk);
        // The package manager is told what parsing that file yields: this app's package with the
        // given signature. APP_KEY matches the installed app, and any other signature does not.
        PackageInfo parsed = new PackageInfo();
        parsed.packageName = context().getPackageName();
        parsed.signatures = new Signature[]{signedWith};
        shadowOf(context().getPackageManager()).setPackageArchiveInfo(file.getPath(), parsed);
        // Setting total size, bytes received and the successful status marks the download complete
        // for whatever queries the request.
        fetching.setTotalSize(apk.length);
        fetching.setBytesSoFar(apk.length);
        fetching.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return file;
    }

    /**
     * This is the installed app's signature; a download parsed with it counts as this app's own.
     */
    private static final Signature APP_KEY = new Signature("308201a1");

    /** The phone: the installed app signed with APP_KEY, and the system's download service (its provider package). */
    private static void installedSignedWithTheAppKey() {
        // a new process: the update's static state as a fresh start has it
        UpdateManager.isDownloadThreadRun = false;
        // the public folders lie in the external storage, as on a phone
        ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        // UpdateManager's target is the Downloads folder of that external storage.
        UpdateManager.updateCacheFilePath = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS), "YiXiaoBai.apk").getPath();
        // Robolectric's mutable package info gives the installed app APP_KEY as its signature.
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).signatures =
                new Signature[]{APP_KEY};
        // The download provider package is installed and marked enabled.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new android.content.pm.ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        downloads.applicationInfo.enabled = true;
        shadowOf(context().getPackageManager()).installPackage(downloads);
    }


    @Test
    public void checkForAnUpdateDownloadAndInstallIt() throws Exception {
        installedSignedWithTheAppKey();
        HomeActivity home = TestSupport.signedInWithWatch();
        View update = settingsRow(home, R.id.settings_item_update);

        // the server's version is the app's own
        update.performClick();
        // The toast is polled because the version check answers later.
        waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // a newer one: offered, downloaded with the progress shown, then handed to the package installer
        server().deliver("{\"update\":{\"version\":2,\"lastForce\":0,\"appName\":\"KidsWatch\",\"message\":\"Faster maps\"}}");
        update.performClick();
        Dialog[] shown = new Dialog[1];
        waitFor(() -> (shown[0] = updateOffer()) != null);
        // For an optional offer, the title carries appName and the left button is visible, unlike
        // the forced offer below.
        assertEquals("KidsWatch出新版本了！", ((TextView) shown[0].findViewById(R.id.tv_toast_hint_title)).getText().toString());
        assertEquals(View.VISIBLE, shown[0].findViewById(R.id.tv_toast_hint_title_left).getVisibility());
        File apk = updateNowAndDownload(shown[0], APP_KEY);

        Intent[] install = new Intent[1];
        // The installer is started later, so the intent is polled.
        waitFor(() -> (install[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install[0].getAction());
        // The install data must be a content URI from the app's file provider that names the
        // downloaded file.
        assertEquals("com.dorrinex.android.kidswatch.fileprovider", install[0].getData().getAuthority());
        assertEquals(apk.getName(), install[0].getData().getLastPathSegment());
        assertTrue(apk.exists());
        // After handing the file over, the app kills its own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aForcedUpdateAtStartNotSignedAsTheAppIsNotInstalled() throws Exception {
        installedSignedWithTheAppKey();
        TestSupport.freshServer();
        // With lastForce 2, the offer shown at launch is forced.
        server().deliver("{\"update\":{\"version\":2,\"lastForce\":2,\"appName\":\"KidsWatch\",\"message\":\"Required\"}}");
        Activity splash = TestSupport.launch();
        Dialog[] shown = new Dialog[1];
        waitFor(() -> (shown[0] = updateOffer()) != null);
        // forced: one button only, and the app goes no further
        assertEquals("KidsWatch又更新咯！", ((TextView) shown[0].findViewById(R.id.tv_toast_hint_title)).getText().toString());
        assertEquals(View.GONE, shown[0].findViewById(R.id.tv_toast_hint_title_left).getVisibility());

        // The download parses with a signature different from APP_KEY.
        File apk = updateNowAndDownload(shown[0], new Signature("5a5a5a5a"));
        // The file must be deleted rather than installed.
        waitFor(() -> !apk.exists());
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Either nothing was started or it was not an activity of this package, and the process
        // lives on.
        assertTrue(next == null || !context().getPackageName().equals(next.getComponent() == null ? null : next.getComponent().getPackageName()));
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    // ---- system notices at start ----

    @Test
    public void newSystemNoticesAtStartUntilToldNotToRemind() throws Exception {
        TestSupport.freshServer();
        // Two notices, both of day 0, are waiting when the account logs in.
        server().deliver("{\"sysmsgs\":[{\"id\":1,\"title\":\"Welcome\",\"content\":\"New features\",\"day\":0},"
                + "{\"id\":2,\"title\":\"Holiday service\",\"content\":\"Hours change\",\"day\":0}]}");
        TestSupport.account(TestSupport.MOBILE, TestSupport.PASSWORD, TestSupport.WATCH, TestSupport.WATCH_CODE);
        HomeActivity home = TestSupport.logIn(TestSupport.MOBILE, TestSupport.PASSWORD);

        // The test waits for at least two, then requires exactly two.
        waitFor(() -> notices().size() >= 2);
        List<AlertDialog> shown = notices();
        assertEquals(2, shown.size());
        for (AlertDialog d : shown) {
            String title = shadowOf(d).getTitle().toString();
            // "do not remind again" for the welcome, "OK" for the other
            d.getButton(title.equals("Welcome") ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
        }

        // the app started again: only the notice not silenced
        home.finish();
        // Finishing the activity and resetting the dialogs removes the first run's notices, so
        // only those of the relaunch are counted.
        ShadowDialog.reset();
        Activity again = next(TestSupport.launch());
        assertTrue(again.getClass().getName(), again instanceof HomeActivity);
        waitFor(() -> !notices().isEmpty());
        // The looper is idled so that any second notice would already be showing before the count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notices().size());
        assertEquals("Holiday service", shadowOf(notices().get(0)).getTitle().toString());
    }

    /** The alert dialogs shown and still open (the notices', the confirmations), oldest first. */
    private static List<AlertDialog> notices() {
        List<AlertDialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // (not the splash screen's "no storage card" hint of the host)
            if (d instanceof AlertDialog && d.isShowing() && !"提示".contentEquals(shadowOf((AlertDialog) d).getTitle())) {
                shown.add((AlertDialog) d);
            }
        }
        return shown;
    }
}
