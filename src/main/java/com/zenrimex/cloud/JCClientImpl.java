/*
 * Implements the client on top of the MtcEngine singleton as a state machine: a successful
 * constructor moves NOT_INIT to IDLE, login moves IDLE to LOGINING, logout moves LOGINING or
 * LOGINED to LOGOUTING, and engine notifications in onNotify move to LOGINED or back to IDLE.
 * Every change goes through setState, and each change and each login or logout result reaches the
 * registered callbacks on the main looper through JCClientThreadImpl. Destroying stops the engine
 * if a session may be active.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.justalk.cloud.lemon.MtcCliConstants;
import com.justalk.cloud.lemon.MtcUe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

class JCClientImpl extends JCClient implements MtcEngine.MtcNotifyListener {

    /**
     * Copy-on-write so a callback may add or remove callbacks while a notification loop iterates
     * over the list, without a ConcurrentModificationException.
     */
    private final List<JCClientCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private Context mContext;
    private volatile int mState = STATE_NOT_INIT;
    private volatile String mUserId;
    private volatile String mDisplayName;

    JCClientImpl(Context context, String appKey, JCClientCallback callback) {
        if (context == null) {
            throw new RuntimeException("JCClient context cannot be null!");
        }
        if (callback == null) {
            throw new RuntimeException("JCClientCallback cannot be null!");
        }
        // Keeps the application context when there is one, so the caller's own context is not
        // held.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mCallbacks.add(callback);

        // On an empty appKey or failed engine setup the constructor returns early: state stays
        // STATE_NOT_INIT, no listener is added, and login then fails its state check.
        if (TextUtils.isEmpty(appKey)) {
            JCLog.error(TAG, "appKey cannot be empty");
            return;
        }
        if (!MtcEngine.getInstance().initialize(mContext, appKey)) {
            JCLog.error(TAG, "initialize failed");
            return;
        }
        MtcEngine.getInstance().addMtcNotifyListener(this);
        mState = STATE_IDLE;
    }

    @Override
    protected void destroyObj() {
        // Stops the engine only when a session may be running; from IDLE or NOT_INIT only the
        // listener and the engine setup are torn down.
        if (mState == STATE_LOGINING || mState == STATE_LOGINED || mState == STATE_LOGOUTING) {
            MtcEngine.getInstance().stop();
        }
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        MtcEngine.getInstance().uninitialize();
        mState = STATE_NOT_INIT;
        // Posted runnables read mCallbacks when they run, so clearing it means notifications still
        // queued reach no one after destroy.
        mCallbacks.clear();
    }

    @Override
    public boolean login(String userId, String password) {
        if (mState != STATE_IDLE) {
            JCLog.error(TAG, "login failed, state:%d", mState);
            return false;
        }
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
            JCLog.error(TAG, "login failed, userId and password cannot be empty");
            return false;
        }
        // If the engine refuses, nothing changes: state stays IDLE and mUserId keeps its old
        // value.
        if (!MtcEngine.getInstance().login(userId, password)) {
            JCLog.error(TAG, "login failed, %s", userId);
            return false;
        }
        JCLog.info(TAG, "login %s", userId);
        // Set before setState because the state callback may run inline on the main thread and
        // call getUserId.
        mUserId = userId;
        setState(STATE_LOGINING);
        return true;
    }

    @Override
    public boolean logout() {
        if (mState != STATE_LOGINING && mState != STATE_LOGINED) {
            JCLog.error(TAG, "logout failed, state:%d", mState);
            return false;
        }
        if (!MtcEngine.getInstance().logout()) {
            JCLog.error(TAG, "logout failed");
            return false;
        }
        JCLog.info(TAG, "logout");
        setState(STATE_LOGOUTING);
        return true;
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    @Override
    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    @Override
    public String getServerUid() {
        // MtcUe is asked for the uid only once logged in; in every other state the result is an
        // empty string.
        return mState == STATE_LOGINED ? MtcUe.Mtc_UeGetUid() : "";
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    void addCallback(JCClientCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    @Override
    void removeCallback(JCClientCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public void onNotify(String name, int cookie, String info) {
        // Only names starting with MtcCli are handled; name must not be null, since startsWith is
        // called on it.
        if (!name.startsWith("MtcCli")) {
            return;
        }
        JCLog.info(TAG, "name=%s cookie:%d info=%s", name, cookie, info == null ? "" : info);

        if (MtcCliConstants.MtcCliServerLoginOkNotification.equals(name)) {
            // A login result counts only while LOGINING, so one arriving after logout or destroy
            // is dropped.
            if (mState == STATE_LOGINING) {
                setState(STATE_LOGINED);
                notifyLogin(true, REASON_NONE);
            }
        } else if (MtcCliConstants.MtcCliServerLoginDidFailNotification.equals(name)) {
            if (mState == STATE_LOGINING) {
                // A failed login stops the engine and returns to IDLE so login can be called
                // again; the reason comes from the status code in info.
                MtcEngine.getInstance().stop();
                setState(STATE_IDLE);
                notifyLogin(false, translateFromMtc(statusCode(info)));
            }
        } else if (MtcCliConstants.MtcCliServerDidLogoutNotification.equals(name)) {
            // Accepted from LOGINING, LOGINED or LOGOUTING; this notification reports REASON_NONE,
            // while the Logouted one below reports REASON_SERVER_LOGOUT.
            if (mState != STATE_IDLE && mState != STATE_NOT_INIT) {
                MtcEngine.getInstance().stop();
                setState(STATE_IDLE);
                notifyLogout(REASON_NONE);
            }
        } else if (MtcCliConstants.MtcCliServerLogoutedNotification.equals(name)) {
            if (mState != STATE_IDLE && mState != STATE_NOT_INIT) {
                MtcEngine.getInstance().stop();
                setState(STATE_IDLE);
                notifyLogout(REASON_SERVER_LOGOUT);
            }
        }
    }

    /**
     * Writes the new state first, then skips the callback when it did not change; with async false
     * the callbacks run at once on the main thread or are queued there. Example: a login success
     * gives onClientStateChange(STATE_LOGINED, STATE_LOGINING) before onLogin(true, REASON_NONE),
     * since onNotify calls setState first.
     */
    private void setState(final int state) {
        final int oldState = mState;
        mState = state;
        if (oldState == state) {
            return;
        }
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "onClientStateChange %d -> %d", oldState, state);
                for (JCClientCallback callback : mCallbacks) {
                    callback.onClientStateChange(state, oldState);
                }
            }
        }, false);
    }

    private void notifyLogin(final boolean result, final int reason) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "onLogin %b reason:%d", result, reason);
                for (JCClientCallback callback : mCallbacks) {
                    callback.onLogin(result, reason);
                }
            }
        }, false);
    }

    private void notifyLogout(final int reason) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "onLogout reason:%d", reason);
                for (JCClientCallback callback : mCallbacks) {
                    callback.onLogout(reason);
                }
            }
        }, false);
    }

    /**
     * Returns -1 for null or empty info, text that is not a JSON object, or a missing status key.
     */
    private static int statusCode(String info) {
        if (TextUtils.isEmpty(info)) {
            return -1;
        }
        try {
            return new JSONObject(info).optInt(MtcCliConstants.MtcCliStatusCodeKey, -1);
        } catch (JSONException e) {
            return -1;
        }
    }

    /**
     * Status codes without a case become REASON_OTHER; a kicked status maps to
     * REASON_SERVER_LOGOUT even when it arrives as a login failure.
     */
    private static int translateFromMtc(int statusCode) {
        switch (statusCode) {
            case MtcCliConstants.MTC_CLI_STATUS_INVALID_USER:
                return REASON_NOUSER;
            case MtcCliConstants.MTC_CLI_STATUS_AUTH_FAILED:
                return REASON_AUTH;
            case MtcCliConstants.MTC_CLI_STATUS_INVALID_APP_KEY:
                return REASON_APPKEY;
            case MtcCliConstants.MTC_CLI_STATUS_KICKED:
                return REASON_SERVER_LOGOUT;
            default:
                return REASON_OTHER;
        }
    }
}
