/*
 * Checks the first run from the launcher: the splash opens, then the guide, and tapping the
 * guide's start button opens login with no account signed in. Launching again afterwards goes
 * straight from the splash to login.
 */
package com.dorrinex.android.kidswatch;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorrinex.android.kidswatch.main.Guide;
import com.dorrinex.android.kidswatch.main.LoginActivity;
import com.dorrinex.android.kidswatch.main.SplashActivity;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesLoginOnceTheGuideIsSeen() {
        Activity splash = TestSupport.launch();
        assertTrue(splash instanceof SplashActivity);
        Activity guide = TestSupport.next(splash);
        assertTrue(guide instanceof Guide);
        guide.findViewById(R.id.btn_guide_start).performClick();
        Activity login = TestSupport.next(guide);
        assertTrue(login instanceof LoginActivity);
        assertTrue(!SharedPreferencesManager.getUserAccountStatus(TestSupport.context()));
        // next(launch()) is the activity the new splash starts, so login must follow the splash
        // directly, with no guide between them.
        assertTrue(TestSupport.next(TestSupport.launch()) instanceof LoginActivity);
    }
}
