/*
 * Runs the app under Robolectric from its launcher and follows each activity it starts, for up to
 * ten hops, tapping the guide's start button whenever the guide starts nothing on its own. Then it
 * draws the last activity's window into a bitmap, saves that as a PNG under target and prints the
 * activity's class and title.
 */
package com.dorrinex.android.kidswatch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dorrinex.android.kidswatch.main.Guide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): the server stand-in, then the app from its launcher as Android starts it;
 * prints the activity on screen and writes its picture to target/screen.png. Not run by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = TestSupport.launch();
        for (int i = 0; i < 10; i++) {
            Intent next = null;
            // Each hop polls up to 50 times, each time advancing the main looper 100 ms and
            // sleeping 20 ms of real time so that work on other threads can post its start; that
            // gives at most about 5 s of looper time per hop.
            for (int t = 0; t < 50 && next == null; t++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(activity).getNextStartedActivity();
            }
            // The guide starts nothing until its button is tapped, so after the tap the loop runs
            // again on the same activity, which uses up one of the ten hops.
            if (next == null && activity instanceof Guide) {
                activity.findViewById(R.id.btn_guide_start).performClick(); // the user taps through the guide
                continue;
            }
            if (next == null) {
                // No started activity and no guide means the app has settled, so the current
                // activity is the one drawn.
                break;
            }
            activity = TestSupport.start(next);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode lets the
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("On screen: " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
        System.out.println("Screen picture: " + png.getAbsolutePath());
    }
}
