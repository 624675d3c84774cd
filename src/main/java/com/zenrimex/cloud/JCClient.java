package com.zenrimex.cloud;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <code>JCClient</code> logs the user in to the cloud and out again; the other modules
 * (JCCall, JCMediaDevice, JCMessageChannel, JCGroup) work on a logged-in client.
 */
public abstract class JCClient {
    static final String TAG = JCClient.class.getSimpleName();

    public static final int STATE_NOT_INIT = 0;
    public static final int STATE_IDLE = 1;
    public static final int STATE_LOGINING = 2;
    public static final int STATE_LOGINED = 3;
    public static final int STATE_LOGOUTING = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ClientState {}

    public static final int REASON_NONE = 0;
    public static final int REASON_SDK_NOT_INIT = 1;
    public static final int REASON_INVALID_PARAM = 2;
    public static final int REASON_INTERNAL_ERROR = 3;
    public static final int REASON_STATE_CANNOT_LOGIN = 4;
    public static final int REASON_AUTH = 5;             // wrong password
    public static final int REASON_NOUSER = 6;           // no such user
    public static final int REASON_APPKEY = 7;           // invalid app key
    public static final int REASON_SERVER_LOGOUT = 8;    // logged out by the server (logged in elsewhere)
    public static final int REASON_OTHER = 100;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ClientReason {}

    private static JCClient sClient;

    /**
     * Create the JCClient object.
     * @param context  the application context is kept
     * @param appKey   the app key of the cloud account
     * @param callback receives login, logout and state changes
     * @return the JCClient; its state is STATE_NOT_INIT when it could not be initialized
     */
    public static JCClient create(Context context, String appKey, JCClientCallback callback) {
        if (sClient != null) {
            return sClient;
        }
        sClient = new JCClientImpl(context, appKey, callback);
        return sClient;
    }

    /**
     * Release the client; a logged-in user is logged out without a callback.
     */
    public static void destroy() {
        if (sClient != null) {
            sClient.destroyObj();
            sClient = null;
        }
    }

    /**
     * Log in; the result comes by JCClientCallback.onLogin.
     * @return false when the request could not be made (state not STATE_IDLE, empty user id ...)
     */
    public abstract boolean login(String userId, String password);

    /**
     * Log out; the end comes by JCClientCallback.onLogout.
     * @return false when not logged in nor logging in
     */
    public abstract boolean logout();

    public abstract @ClientState int getState();

    public abstract String getUserId();

    public abstract String getDisplayName();

    public abstract void setDisplayName(String displayName);

    /**
     * The user's uid on the server, empty when not logged in.
     */
    public abstract String getServerUid();

    public abstract Context getContext();

    abstract void addCallback(JCClientCallback callback);

    abstract void removeCallback(JCClientCallback callback);

    protected abstract void destroyObj();
}
