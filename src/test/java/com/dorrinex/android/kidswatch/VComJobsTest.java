/*
 * Drives the VComManager video-call path under Robolectric: logging in through WatchApplication,
 * showing both video surfaces in VComVideoCallActivity, and hanging up either by refusing or after
 * answering. A callback set on the VComManager singleton appends each conference result to the
 * conference list, and the tests wait on that list with waitFor. The list is an instance field, so
 * each test starts with it empty.
 */
package com.dorrinex.android.kidswatch;

import static com.dorrinex.android.kidswatch.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.dorrinex.android.kidswatch.main.WatchApplication;
import com.dorrinex.android.kidswatch.ui.activity.VComVideoCallActivity;
import com.dorrinex.android.kidswatch.ui.control.VComManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The dormant second video-call provider, reached by its calls and its intent. */
@RunWith(RobolectricTestRunner.class)
public class VComJobsTest {

    /** The conference results (1 joined, 2 left) that VComManager hands on. */
    private final List<Integer> conference = new ArrayList<>();

    /**
     * Logs in, then waits until a conference result of 1 has been recorded. The list only grows,
     * so a 1 left from an earlier login would also satisfy this wait, which is why the first test
     * clears it before logging in again.
     */
    private void loggedInToVCom() {
        ((WatchApplication) TestSupport.context()).loginVComManager();
        listen();
        waitFor(() -> conference.contains(1));
    }

    private void listen() {
        // Replaces whatever callback VComManager holds with one that records only iResult. The
        // creator and error code are ignored, and user status events are dropped.
        VComManager.getInstance().setCallBack(new VComManager.CallBack() {
            @Override
            public void OnConferenceResult(int iResult, String lpCreater, int iErrorCode) {
                conference.add(iResult);
            }

            @Override
            public void OnConferenceUser(String userCode, int iStatus, String lpCMUUserCode) {
            }
        });
    }

    @Test
    public void logInJoinsTheConferenceAndLogInAgainJoinsAgain() {
        TestSupport.launch();
        loggedInToVCom();
        assertEquals("lpUserName", VComManager.mUserSelfId); // the user code that VComManager configures
        // After this clear, the next wait proves that the second login produces its own join
        // result rather than matching the first one.
        conference.clear();
        ((WatchApplication) TestSupport.context()).loginVComManager();
        waitFor(() -> conference.contains(1));
    }

    @Test
    public void videoCallRendersBothSidesAndHangUpRejectsAndLeaves() throws Exception {
        Activity home = TestSupport.signedInWithWatch();
        loggedInToVCom();
        // Only watchId, nativeSend and type are set here. The next test builds the screen with
        // watchId alone and uses the answer path.
        Intent intent = new Intent(home, VComVideoCallActivity.class)
                .putExtra("watchId", TestSupport.WATCH_ID).putExtra("nativeSend", true).putExtra("type", false);
        ActivityController<VComVideoCallActivity> controller = Robolectric.buildActivity(VComVideoCallActivity.class, intent).setup();
        VComVideoCallActivity call = controller.get();
        ViewGroup local = call.findViewById(R.id.ll_nativ_view);
        ViewGroup remote = call.findViewById(R.id.ll_remote_view);
        // After setup has run the lifecycle, the first child of each container must be a
        // SurfaceView, one for the local side and one for the remote side.
        assertTrue(local.getChildAt(0) instanceof SurfaceView);
        assertTrue(remote.getChildAt(0) instanceof SurfaceView);

        call.findViewById(R.id.btn_refuse).performClick();
        // Refusing is checked on the server, as a rejectCall command queued for the watch, rather
        // than in the UI.
        waitFor(() -> TestSupport.server().commands(TestSupport.WATCH_ID).contains("rejectCall"));
        listen(); // in place of the call screen's own listener, whose answers show nothing
        // The test expects pausing and stopping the call screen to lead to a leave result (2),
        // recorded by the listener set just above.
        controller.pause().stop();
        waitFor(() -> conference.contains(2));
    }

    @Test
    public void anAnsweredCallIsHungUpWithoutARefusal() throws Exception {
        Activity home = TestSupport.signedInWithWatch();
        loggedInToVCom();
        Intent intent = new Intent(home, VComVideoCallActivity.class).putExtra("watchId", TestSupport.WATCH_ID);
        // setup runs create through resume, so the buttons exist before the clicks below.
        VComVideoCallActivity call = Robolectric.buildActivity(VComVideoCallActivity.class, intent).setup().get();
        call.findViewById(R.id.btn_answer).performClick();
        call.findViewById(R.id.rl_switchs).performClick();
        call.findViewById(R.id.btn_refuse_m).performClick();
        assertEquals("", ShadowToast.getTextOfLatestToast()); // not "you refused the invitation"
    }
}
