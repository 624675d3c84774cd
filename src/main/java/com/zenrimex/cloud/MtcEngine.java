/*
 * The bridge to the lemon client: starts and stops it, logs in and out, and hands every lemon
 * notification to the registered MtcNotifyListeners on the client thread. Cookies for requests
 * and the user id / user URI mapping come from here too.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.justalk.cloud.lemon.MtcCli;
import com.justalk.cloud.lemon.MtcConstants;
import com.justalk.cloud.lemon.MtcUeDb;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * There is one instance, built lazily by the holder class on the first getInstance. It registers
 * itself as the lemon client's notify callback in initialize.
 */
class MtcEngine implements MtcConstants, MtcCli.Callback {
    private static final String TAG = MtcEngine.class.getSimpleName();

    private static final String URI_PREFIX = "[username:";

    interface MtcNotifyListener {
        void onNotify(String name, int cookie, String info);
    }

    interface MtcInitNotifyListener {
        void beforeCliStart();

        void afterCliStart();
    }

    /**
     * Shared by every request; genCookie brings it back to a positive value after it wraps.
     */
    private static final AtomicInteger sCookie = new AtomicInteger(0);
    /**
     * Set in initialize and read by userIdToUserUri and login. It is volatile so static callers on
     * other threads see the key once it is set.
     */
    private static volatile String sAppKey;

    private final List<MtcNotifyListener> mNotifyListeners = new CopyOnWriteArrayList<>();
    private final List<MtcInitNotifyListener> mInitNotifyListeners = new CopyOnWriteArrayList<>();
    /**
     * Read and written only inside this object's synchronized methods. initialize, uninitialize,
     * login and logout all check it.
     */
    private boolean mInit;

    private static final class MtcEngineHolder {
        private static final MtcEngine INSTANCE = new MtcEngine();
    }

    static MtcEngine getInstance() {
        return MtcEngineHolder.INSTANCE;
    }

    private MtcEngine() {
    }

    /**
     * A new positive cookie for each request.
     */
    static int genCookie() {
        // Past Integer.MAX_VALUE, incrementAndGet wraps to a negative number. That case restarts
        // the counter at 1, so the next call returns 2.
        int cookie = sCookie.incrementAndGet();
        if (cookie <= 0) {
            sCookie.set(1);
            cookie = 1;
        }
        return cookie;
    }

    static String userIdToUserUri(String userId) {
        return URI_PREFIX + userId + "@" + sAppKey + ".cloud]";
    }

    /**
     * The user id inside a user URI; a text that is no user URI comes back unchanged.
     */
    static String userUriToUserId(String userUri) {
        if (userUri == null || !userUri.startsWith(URI_PREFIX)) {
            return userUri;
        }
        int at = userUri.lastIndexOf('@');
        if (at < URI_PREFIX.length()) {
            return userUri;
        }
        return userUri.substring(URI_PREFIX.length(), at);
    }

    synchronized boolean initialize(Context context, String appKey) {
        // A second call returns true without initialising again and keeps the first app key.
        if (mInit) {
            return true;
        }
        if (MtcCli.Mtc_CliInit(JCUtils.getSdkInfoDir(context), context) != ZOK) {
            JCLog.error(TAG, "Mtc_CliInit failed");
            return false;
        }
        // The notify callback is set only after Mtc_CliInit succeeds. uninitialize clears it
        // before Mtc_CliDestroy.
        MtcCli.Mtc_CliCbSetNotify(this);
        sAppKey = appKey;
        mInit = true;
        return true;
    }

    synchronized void uninitialize() {
        if (!mInit) {
            return;
        }
        MtcCli.Mtc_CliCbSetNotify(null);
        MtcCli.Mtc_CliDestroy();
        mInit = false;
    }

    /**
     * Opens the user's client, starts it and asks the server to log in; the answer comes as
     * MtcCliServerLoginOkNotification or MtcCliServerLoginDidFailNotification.
     */
    synchronized boolean login(String userId, String password) {
        if (!mInit) {
            return false;
        }
        if (MtcCli.Mtc_CliOpen(userId) != ZOK) {
            JCLog.error(TAG, "Mtc_CliOpen failed");
            return false;
        }
        MtcUeDb.Mtc_UeDbSetAppKey(sAppKey);
        // A null or empty password is stored as an empty string.
        MtcUeDb.Mtc_UeDbSetPassword(TextUtils.isEmpty(password) ? "" : password);
        // Init listeners run in registration order, just before and just after Mtc_CliStart.
        // afterCliStart is skipped when the start fails.
        for (MtcInitNotifyListener listener : mInitNotifyListeners) {
            listener.beforeCliStart();
        }
        if (MtcCli.Mtc_CliStart() != ZOK) {
            JCLog.error(TAG, "Mtc_CliStart failed");
            // Each failure undoes the steps already taken. A failed start closes the opened
            // client, and a failed login request stops and closes it. Both return false.
            MtcCli.Mtc_CliClose();
            return false;
        }
        for (MtcInitNotifyListener listener : mInitNotifyListeners) {
            listener.afterCliStart();
        }
        if (MtcCli.Mtc_CliLogin(0, "0.0.0.0") != ZOK) {
            JCLog.error(TAG, "Mtc_CliLogin failed");
            stop();
            return false;
        }
        return true;
    }

    /**
     * The answer comes as MtcCliServerDidLogoutNotification.
     */
    synchronized boolean logout() {
        // Returns false before initialize without calling the client.
        return mInit && MtcCli.Mtc_CliLogout() == ZOK;
    }

    /**
     * Not guarded by mInit. login calls it while already holding this lock, which Java monitors
     * allow because they are reentrant.
     */
    synchronized void stop() {
        MtcCli.Mtc_CliStop();
        MtcCli.Mtc_CliClose();
    }

    void addMtcNotifyListener(MtcNotifyListener listener) {
        // A listener that is already registered is not added again, so it gets each notification
        // once.
        if (!mNotifyListeners.contains(listener)) {
            mNotifyListeners.add(listener);
        }
    }

    void removeMtcNotifyListener(MtcNotifyListener listener) {
        mNotifyListeners.remove(listener);
    }

    void addMtcInitNotifyListener(MtcInitNotifyListener listener) {
        if (!mInitNotifyListeners.contains(listener)) {
            mInitNotifyListeners.add(listener);
        }
    }

    @Override
    public void mtcCliCbNotify(final String name, final int cookie, final String info) {
        // Notifications are re-posted to the client thread. The listener list is read when the
        // runnable runs, so a listener added before then also receives that notification.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (MtcNotifyListener listener : mNotifyListeners) {
                    listener.onNotify(name, cookie, info);
                }
            }
        }, false);
    }
}
