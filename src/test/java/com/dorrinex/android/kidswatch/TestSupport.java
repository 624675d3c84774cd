package com.dorrinex.android.kidswatch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrinex.android.kidswatch.main.Guide;
import com.dorrinex.android.kidswatch.servers.WatchService;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import watchserver.WatchServer;

/** What the job tests share: the server stand-in, the app's launcher, and waiting for the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    public static WatchServer server() {
        return WatchServer.start();
    }

    /** The stand-in as its data file has it: no accounts, the watches unbound. */
    public static WatchServer freshServer() {
        WatchServer.stop();
        return WatchServer.start();
    }

    /** Asks the stand-in directly (not through the app), for a test's set-up: the answer's JSON. */
    public static JSONObject call(String path) {
        try {
            HttpsURLConnection c = connect(WatchService.END_POINT_1 + path.substring(1));
            c.setRequestMethod("POST");
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    /** A connection to this address of the stand-in, which trusts its self-signed certificate. */
    public static HttpsURLConnection connect(String address) throws Exception {
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String type) { }
            public void checkServerTrusted(X509Certificate[] chain, String type) { }
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        HttpsURLConnection c = (HttpsURLConnection) new URL(address).openConnection();
        c.setSSLSocketFactory(tls.getSocketFactory());
        c.setHostnameVerifier((host, session) -> true);
        return c;
    }

    /** A finger put on the view at fromY, moved to toY in a few steps and lifted. */
    public static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view under v (or v) that is a TextView showing this text, or null. */
    public static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = withText(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Registers this phone number on the stand-in with an SMS code, and binds the watches (serial, code pairs) to it. */
    public static void account(String mobile, String password, String... watches) throws JSONException {
        call("/home/getVerifyCode?appType=12&verifyType=0&mobile=" + mobile);
        call("/home/regist?appType=12&mobile=" + mobile + "&password=" + password
                + "&verifyCode=" + server().lastVerifyCode(mobile));
        String token = call("/home/login?appType=12&mobile=" + mobile + "&password=" + password)
                .getJSONObject("data").getString("token");
        for (int i = 0; i + 1 < watches.length; i += 2) {
            call("/setting/addUserDevice?nickName=&token=" + token + "&sn=" + watches[i] + "&mobile=" + watches[i + 1]);
        }
    }

    /** Starts the app and logs in through its login screen; the screen that the login opens (the home screen). */
    public static <T extends Activity> T logIn(String mobile, String password) {
        Activity login = next(launch());
        if (login instanceof Guide) {
            login.findViewById(R.id.btn_guide_start).performClick();
            login = next(login);
        }
        ((EditText) login.findViewById(R.id.phone_number_edit)).setText(mobile);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return next(login);
    }

    /** A fresh stand-in, a new account with the first seeded watch (WH20230001, online) bound, logged in: the home screen. */
    public static <T extends Activity> T signedInWithWatch() throws JSONException {
        freshServer();
        account(MOBILE, PASSWORD, WATCH, WATCH_CODE);
        return watchesShown(logIn(MOBILE, PASSWORD));
    }

    /** The home screen once the watch list has arrived and is shown. */
    public static <T extends Activity> T watchesShown(T home) {
        ListView avatars = home.findViewById(R.id.watch_avatar_button_list);
        waitFor(() -> avatars.getAdapter() != null && avatars.getAdapter().getCount() > 0 && avatars.getChildCount() > 0);
        return home;
    }

    public static final String MOBILE = "13800138000";
    public static final String PASSWORD = "secret123";
    /** The seeded watches of stubs/server/data.json: serial, code and id. */
    public static final String WATCH = "WH20230001";
    public static final String WATCH_CODE = "482913";
    public static final long WATCH_ID = 10001;

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, its clock going on 10 ms a step, until the condition holds; the server's answers arrive on it. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app as Android would: the manifest's launcher activity for this package. */
    public static Activity launch() {
        server();
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertNotNull("no launcher activity", intent);
        return start(intent);
    }

    /** Builds and shows the activity that this intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to start another one, and shows that one. */
    public static <T extends Activity> T next(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(started[0]);
    }
}
