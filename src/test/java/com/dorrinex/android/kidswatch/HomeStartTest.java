/*
 * Checks that signing in through TestSupport with a bound watch lands on HomeActivity; otherwise
 * the failure message names the class that was actually reached.
 */
package com.dorrinex.android.kidswatch;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorrinex.android.kidswatch.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    @Test
    public void loginWithABoundWatchOpensHome() throws Exception {
        Activity home = TestSupport.signedInWithWatch();
        assertTrue(home.getClass().getName(), home instanceof HomeActivity);
    }
}
