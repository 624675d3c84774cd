/*
 * Drives video and monitor calls between the app and one bound watch under Robolectric. Each test
 * logs in through TestSupport and starts a call, either from the home menu or from a watch push
 * followed by the incoming call. It then plays the watch's side through MtcCloud's remote methods
 * and checks the call screen, the toasts, the ringing and the commands the server recorded for the
 * watch. Helpers from ChatJobsTest click menu items, mark home as the top activity and pick out
 * the started call screen. An @After step uninitializes JCManager after every test.
 */
package com.dorrinex.android.kidswatch;

import static com.dorrinex.android.kidswatch.ChatJobsTest.clickHomeMenu;
import static com.dorrinex.android.kidswatch.ChatJobsTest.onTop;
import static com.dorrinex.android.kidswatch.ChatJobsTest.opened;
import static com.dorrinex.android.kidswatch.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.main.LoginActivity;
import com.dorrinex.android.kidswatch.ui.activity.CallVideoViewActivity;
import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;
import com.dorrinex.android.kidswatch.ui.control.JCManager;
import com.dorrinex.android.kidswatch.utils.MusicUtils;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.justalk.cloud.lemon.MtcCloud;
import com.zenrimex.cloud.JCCallItem;
import com.netease.nimlib.sdk.NimServiceStandIn;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Video and monitor calls with the watch through the call service. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    /** As the app's process ends: the call service's SDK lets go of this test's calls and context. */
    @After
    public void endProcess() {
        JCManager.getInstance().uninitialize();
    }

    /** Logged in with the watch bound; the watch is one that takes video calls (snType 6). */
    private static Activity homeWithVideoWatch() throws Exception {
        // The server is reset and given this watch record before the account is made and the watch
        // bound to it, so login finds the watch already carrying this type.
        TestSupport.freshServer().deliver("{\"watches\":[{\"serialNum\":\"" + TestSupport.WATCH + "\",\"snType\":6}]}");
        TestSupport.account(TestSupport.MOBILE, TestSupport.PASSWORD, TestSupport.WATCH, TestSupport.WATCH_CODE);
        Activity home = TestSupport.watchesShown(TestSupport.logIn(TestSupport.MOBILE, TestSupport.PASSWORD));
        // The call service login may not be done when home appears, so the helper waits until
        // MtcCloud reports a user before any call is placed.
        waitFor(() -> MtcCloud.loggedInUser() != null);
        return home;
    }

    private static String user(Activity activity) {
        // The call service user is the prefix "dorrinex" followed by the uid kept in preferences;
        // for a uid of 42 it is "dorrinex42".
        return "dorrinex" + SharedPreferenceUtil.getUid(activity);
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends two down/up pairs at point (10,10), both sharing one down time, with the second pair
     * 100 ms after the first and each up 50 ms after its down. The taps therefore fall well inside
     * Android's default double-tap timeout, and a gesture detector sees one double tap.
     */
    private static void doubleTap(View view) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            MotionEvent down = MotionEvent.obtain(now, now + i * 100, MotionEvent.ACTION_DOWN, 10, 10, 0);
            view.dispatchTouchEvent(down);
            MotionEvent up = MotionEvent.obtain(now, now + i * 100 + 50, MotionEvent.ACTION_UP, 10, 10, 0);
            view.dispatchTouchEvent(up);
        }
    }

    /**
     * Clicks the home menu item with this name and takes the call screen it starts. It then waits
     * until MtcCloud's latest call names the watch as peer, so the call has gone out before the
     * test acts on it.
     */
    private static CallVideoViewActivity callFromMenu(Activity home, int item) {
        clickHomeMenu(home, item);
        CallVideoViewActivity call = opened(home, CallVideoViewActivity.class);
        waitFor(() -> TestSupport.WATCH.equals(MtcCloud.latestCallPeer()));
        return call;
    }

    @Test
    public void theCallServiceLogsInAtLoginAndAtStartAndOutWithTheApp() throws Exception {
        Activity home = TestSupport.signedInWithWatch();
        String user = user(home);
        waitFor(() -> user.equals(MtcCloud.loggedInUser()));

        // remoteKick drops the call service login. Relaunching while the app account is still
        // signed in must log the same user in again.
        MtcCloud.remoteKick();
        waitFor(() -> MtcCloud.loggedInUser() == null);
        home = TestSupport.next(TestSupport.launch()); // the app started again while logged in
        waitFor(() -> user.equals(MtcCloud.loggedInUser()));

        ListView drawer = home.findViewById(R.id.navigation_drawer_list_main);
        // The drawer is clicked through its list, using the child view and the position both taken
        // from POSITION_SETTINGS. The looper then idles so the settings screen is in place before
        // its logout button is looked up.
        drawer.performItemClick(drawer.getChildAt(HomeActivity.POSITION_SETTINGS), HomeActivity.POSITION_SETTINGS, 0);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.button_settings_logout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming logout posts work to the main looper. Idling runs it, and only then can the
        // call service logout and the start of login be checked.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> MtcCloud.loggedInUser() == null);
        assertTrue(opened(home, LoginActivity.class) != null);
    }

    @Test
    public void videoCallRingsTalksEnlargesAndHangsUp() throws Exception {
        Activity home = homeWithVideoWatch();
        CallVideoViewActivity call = callFromMenu(home, R.string.video_call);
        // Placing a video call makes the server record a command starting with callToASR: for this
        // watch's id.
        assertTrue(TestSupport.server().commands(TestSupport.WATCH_ID).stream().anyMatch(c -> c.startsWith("callToASR:")));
        assertTrue(visible(call, R.id.ll_call_out_prompt));
        assertEquals("Watch 1", text(call, R.id.tv_call_out_name));
        // While the watch has not answered, the ringing tone plays through MusicUtils.
        assertTrue(MusicUtils.getInstance().isPlaying());

        // remoteAnswer makes the watch pick up. Once both video containers have a child, the
        // outgoing prompt must be hidden and the ringing stopped.
        MtcCloud.remoteAnswer();
        ViewGroup remote = call.findViewById(R.id.ll_remote_view);
        ViewGroup local = call.findViewById(R.id.ll_nativ_view);
        waitFor(() -> remote.getChildCount() > 0 && local.getChildCount() > 0);
        assertFalse(visible(call, R.id.ll_call_out_prompt));
        assertTrue(remote.getVisibility() == View.VISIBLE && local.getVisibility() == View.VISIBLE);
        assertFalse(MusicUtils.getInstance().isPlaying());

        // Double-tapping the remote video enlarges it: the local preview goes GONE while the
        // remote one stays VISIBLE.
        doubleTap(remote.getChildAt(0));
        assertEquals(View.GONE, local.getVisibility());
        assertEquals(View.VISIBLE, remote.getVisibility());

        call.findViewById(R.id.rl_switchs).performClick();
        // Hanging up during the talk shows the toast telling that this side ended the call, and
        // MtcCloud then drops the peer.
        call.findViewById(R.id.btn_refuse_m).performClick();
        assertEquals(call.getString(R.string.hangup_you_finish), ShadowToast.getTextOfLatestToast());
        waitFor(() -> MtcCloud.latestCallPeer() == null);
        // Three seconds of looper time let the screen's delayed finish run, after which it starts
        // HomeActivity.
        idle(Duration.ofSeconds(3));
        assertTrue(call.isFinishing());
        assertTrue(opened(call, HomeActivity.class) != null);
    }

    @Test
    public void anUnansweredCallIsRejectedAfterFortySeconds() throws Exception {
        Activity home = homeWithVideoWatch();
        CallVideoViewActivity call = callFromMenu(home, R.string.video_call);
        // 41 s of looper time passes the forty-second limit by one second. The app then sends
        // rejectCall to the server and shows the no-answer toast.
        idle(Duration.ofSeconds(41));
        waitFor(() -> TestSupport.server().commands(TestSupport.WATCH_ID).contains("rejectCall"));
        assertEquals(call.getString(R.string.hangup_no_answer), ShadowToast.getTextOfLatestToast());
        waitFor(() -> MtcCloud.latestCallPeer() == null);
    }

    @Test
    public void theWatchRefusingTheCallIsShownAndTheScreenGoesHome() throws Exception {
        Activity home = homeWithVideoWatch();
        CallVideoViewActivity call = callFromMenu(home, R.string.video_call);
        // remoteRefuse makes the watch decline. The toast is waited for rather than checked at
        // once, and the ringing must have stopped.
        MtcCloud.remoteRefuse();
        waitFor(() -> call.getString(R.string.hangup_other_refuse).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MusicUtils.getInstance().isPlaying());
        idle(Duration.ofSeconds(3));
        assertTrue(opened(call, HomeActivity.class) != null);
    }

    @Test
    public void cancellingWhileItRingsEndsTheCallAndTellsTheServer() throws Exception {
        Activity home = homeWithVideoWatch();
        CallVideoViewActivity call = callFromMenu(home, R.string.video_call);
        // Hanging up before the watch answers counts as a cancel: it shows the cancel toast, sends
        // rejectCall to the server and clears the call from MtcCloud.
        call.findViewById(R.id.btn_refuse_m).performClick();
        assertEquals(call.getString(R.string.hangup_you_cancel), ShadowToast.getTextOfLatestToast());
        waitFor(() -> TestSupport.server().commands(TestSupport.WATCH_ID).contains("rejectCall"));
        waitFor(() -> MtcCloud.latestCallPeer() == null);
    }

    @Test
    public void monitorShowsOnlyTheWatchAndIsMuted() throws Exception {
        Activity home = homeWithVideoWatch();
        CallVideoViewActivity call = callFromMenu(home, R.string.video_monitor);
        // A monitor call sends the same callToASR: command, but ending in ":monitor".
        assertTrue(TestSupport.server().commands(TestSupport.WATCH_ID).stream().anyMatch(c -> c.startsWith("callToASR:") && c.endsWith(":monitor")));

        MtcCloud.remoteAnswer();
        ViewGroup remote = call.findViewById(R.id.ll_remote_view);
        waitFor(() -> remote.getChildCount() > 0);
        // The local preview stays empty in a monitor call, and only the watch's video is added.
        assertEquals(0, ((ViewGroup) call.findViewById(R.id.ll_nativ_view)).getChildCount());
        JCCallItem item = JCManager.getInstance().call.getActiveCallItem();
        // Muting and stopping this phone's own video are checked by waiting, because they are set
        // only after the answer.
        waitFor(() -> item.getMute() && !item.getUploadVideoStreamSelf());
    }

    /**
     * A call from the watch needs two events in this order. First home is marked as the top
     * activity and the callToAndroid push with ticket t-1 opens the call screen. Then the call
     * service's incoming call arrives with the same ticket. The helper returns once JCManager
     * holds the call item.
     */
    private static CallVideoViewActivity callFromWatch(Activity home) {
        onTop(home);
        CustomNotification push = new CustomNotification();
        push.setContent("{\"action\":\"callToAndroid\",\"deviceId\":\"" + TestSupport.WATCH_ID + "\",\"ticket\":\"t-1\"}");
        NimServiceStandIn.deliverCustomNotification(push);
        CallVideoViewActivity call = opened(home, CallVideoViewActivity.class);
        MtcCloud.remoteCallIn(TestSupport.WATCH, "Watch 1", true, "t-1");
        waitFor(() -> JCManager.getInstance().mJcCallItem != null);
        return call;
    }

    @Test
    public void aCallFromTheWatchIsAnswered() throws Exception {
        Activity home = homeWithVideoWatch();
        CallVideoViewActivity call = callFromWatch(home);
        assertTrue(visible(call, R.id.ll_call_in_prompt));
        assertEquals("Watch 1", text(call, R.id.tv_call_in_name));

        // Answering adds both video views and hides the incoming prompt.
        call.findViewById(R.id.btn_answer).performClick();
        ViewGroup remote = call.findViewById(R.id.ll_remote_view);
        ViewGroup local = call.findViewById(R.id.ll_nativ_view);
        waitFor(() -> remote.getChildCount() > 0 && local.getChildCount() > 0);
        assertFalse(visible(call, R.id.ll_call_in_prompt));
    }

    @Test
    public void aCallFromTheWatchIsRefused() throws Exception {
        Activity home = homeWithVideoWatch();
        CallVideoViewActivity call = callFromWatch(home);
        // Refusing an incoming call shows the refuse toast and also sends rejectCall, just as
        // cancelling an outgoing call does.
        call.findViewById(R.id.btn_refuse).performClick();
        assertEquals(call.getString(R.string.hangup_you_refuse), ShadowToast.getTextOfLatestToast());
        waitFor(() -> TestSupport.server().commands(TestSupport.WATCH_ID).contains("rejectCall"));
        waitFor(() -> MtcCloud.latestCallPeer() == null);
    }

    @Test
    public void theRejectCallPushEndsACallFromTheWatch() throws Exception {
        Activity home = homeWithVideoWatch();
        CallVideoViewActivity call = callFromWatch(home);
        CustomNotification push = new CustomNotification();
        push.setContent("{\"action\":\"rejectCall\",\"deviceId\":\"" + TestSupport.WATCH_ID + "\"}");
        // A rejectCall push for this watch ends the incoming call from the watch's side: it shows
        // the other-cancel toast, and the screen finishes within three seconds of looper time.
        NimServiceStandIn.deliverCustomNotification(push);
        assertEquals(call.getString(R.string.hangup_other_cancel), ShadowToast.getTextOfLatestToast());
        idle(Duration.ofSeconds(3));
        assertTrue(call.isFinishing());
    }
}
