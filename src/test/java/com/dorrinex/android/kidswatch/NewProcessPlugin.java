package com.dorrinex.android.kidswatch;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorrinex.android.kidswatch.ui.activity.base.XBaseFragmentActivity;
import com.netease.nimlib.sdk.NimServiceStandIn;
import com.squareup.leakcanary.internal.LeakCanaryInternals;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * On a phone each start of the app is a new process; Robolectric keeps one class loader for many tests.
 * Before each test's Application is created, this clears what a process holds once: LeakCanary's installed
 * watcher, Picasso's singleton, the activities' shared loading dialog, FileProvider's paths (each test has
 * its own data directory), the local broadcast manager (with the receivers of the last test's screens), the
 * default EventBus (with the last test's subscribers) and the IM service stand-in's login, messages and observers.
 * It also tells the host's media player (Robolectric's) what the app's sounds are: a minute long each, ready
 * at once (Robolectric's player doubles its pending events at each turn of a looping sound, so a short sound
 * that loops, as the call's ringtone does, would swamp the main looper within a test).
 */
public class NewProcessPlugin implements TestEnvironmentLifecyclePlugin {

    /** Picasso as the last test's class loader had it: only then has its class been set up (it needs a main looper). */
    private static Class<?> picassoUsed;

    @Override
    public void onSetupApplicationState() {
        LeakCanaryInternals.installedRefWatcher = null;
        XBaseFragmentActivity.mLoadingDialog = null;
        NimServiceStandIn.reset();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        try {
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (picassoUsed != Picasso.class) {
            picassoUsed = Picasso.class;
            return;
        }
        try {
            Field picasso = Picasso.class.getDeclaredField("singleton");
            picasso.setAccessible(true);
            picasso.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
