package com.dorrinex.android.kidswatch.ui.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorrinex.android.kidswatch.JCEvent.JCEvent;
import com.dorrinex.android.kidswatch.utils.StringUtil;
import com.dorrinex.android.kidswatch.utils.pref.SharedPreferenceUtil;
import com.zenrimex.cloud.JCCall;
import com.zenrimex.cloud.JCCallCallback;
import com.zenrimex.cloud.JCCallItem;
import com.zenrimex.cloud.JCClient;
import com.zenrimex.cloud.JCClientCallback;
import com.zenrimex.cloud.JCMediaDevice;
import com.zenrimex.cloud.JCMediaDeviceCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The video call service with the watch (菊风), over the com.zenrimex.cloud SDK: logs the user
 * ("dorrinex" + uid) in and out, and hands the SDK's calls to the call screen. Client changes are
 * posted as JCEvents on EventBus; call changes go to the CallBack set by the call screen, or are
 * posted as JCEvents while none is set. Everything runs on the main thread.
 */
public class JCManager implements JCClientCallback, JCCallCallback, JCMediaDeviceCallback {

    private static final String TAG = "JCManager";

    /**
     * Placeholder: the app key of the call cloud account goes here.
     */
    private static final String APP_KEY = "zenrimex-app-key";

    private static final String USER_PREFIX = "dorrinex";

    private static JCManager INSTANCE = new JCManager();

    public JCClient client;
    public JCCall call;
    public JCMediaDevice mediaDevice;

    /**
     * Ticket of the video call in progress with the app server (callToASR, callToAndroid push).
     */
    public static String mTicket;
    public long mDeviceId;
    public boolean mIsMonitor;
    public boolean mIsNativeSend;
    /**
     * The call from the watch that waits to be answered.
     */
    public JCCallItem mJcCallItem;

    private Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private CallBack mCallBack;
    /** Calls added and not yet removed: given to a CallBack when it is set. */
    private final List<JCCallItem> mJCAddItems = new ArrayList<>();
    /** Waiting for the result of the login in progress. */
    private final List<DoLoginBack> mLoginBacks = new ArrayList<>();
    /** Told when the logged-in session ends. */
    private DoLoginBack mSessionBack;
    private String mPendingUser;
    private String mPendingPassword;

    public interface CallBack {
        void onCallItemAdd(JCCallItem jcCallItem);

        void onCallItemUpdate(JCCallItem jcCallItem);

        void onCallItemRemove();
    }

    public interface DoLoginBack {
        void success();

        void onLogout();
    }

    public static JCManager getInstance() {
        return INSTANCE;
    }

    private JCManager() {
    }

    /**
     * Creates the SDK's client, media device and call; again after uninitialize. Main thread.
     */
    public boolean initialize(Context context) {
        Log.d(TAG, "initialize");
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (client != null && client.getState() != JCClient.STATE_NOT_INIT) {
            return true;
        }
        client = JCClient.create(mContext, APP_KEY, this);
        mediaDevice = JCMediaDevice.create(client, this);
        call = JCCall.create(client, mediaDevice, this);
        return client.getState() != JCClient.STATE_NOT_INIT;
    }

    /**
     * Releases the SDK; a logged-in user is dropped without a logout callback.
     */
    public void uninitialize() {
        Log.d(TAG, "uninitialize");
        JCCall.destroy();
        JCMediaDevice.destroy();
        JCClient.destroy();
        mJCAddItems.clear();
        mJcCallItem = null;
        mLoginBacks.clear();
        mSessionBack = null;
        mPendingUser = null;
        mPendingPassword = null;
    }

    public int getCurrState() {
        return client == null ? JCClient.STATE_NOT_INIT : client.getState();
    }

    /**
     * Logs in userId; back.success() once logged in, back.onLogout() when the login fails or the
     * session ends. A user logged in or logging out is logged out first.
     */
    public void login(final String userId, final String password, final DoLoginBack back) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                doLogin(userId, password, back);
            }
        });
    }

    /**
     * Before a call: makes sure the user of the app is logged in to the call service, then
     * back.success(). Any thread; back is called on the main thread.
     */
    public void loginAgainBeforeConnect(final Context context, final DoLoginBack back) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (client == null || client.getState() == JCClient.STATE_NOT_INIT) {
                    initialize(context);
                }
                long uid = SharedPreferenceUtil.getUid(context);
                doLogin(USER_PREFIX + uid, StringUtil.stringToMD5("" + uid), back);
            }
        });
    }

    private void doLogin(String userId, String password, DoLoginBack back) {
        if ((client == null || client.getState() == JCClient.STATE_NOT_INIT) && mContext != null) {
            initialize(mContext);
        }
        if (client == null || client.getState() == JCClient.STATE_NOT_INIT) {
            Log.e(TAG, "login " + userId + ": not initialized");
            if (back != null) {
                back.onLogout();
            }
            return;
        }
        int state = client.getState();
        Log.d(TAG, "login " + userId + ", state = " + state);
        boolean sameUser = userId != null && userId.equals(client.getUserId());
        if (state == JCClient.STATE_LOGINED && sameUser) {
            if (back != null) {
                mSessionBack = back;
                back.success();
            }
            return;
        }
        if (back != null) {
            mLoginBacks.add(back);
        }
        if (state == JCClient.STATE_LOGINING && sameUser) {
            return;
        }
        if (state == JCClient.STATE_IDLE) {
            if (!client.login(userId, password)) {
                loginFailed();
            }
            return;
        }
        // another user logged in, or logging out: log in once logged out
        mPendingUser = userId;
        mPendingPassword = password;
        if (state != JCClient.STATE_LOGOUTING) {
            client.logout();
        }
    }

    private void loginFailed() {
        List<DoLoginBack> backs = new ArrayList<>(mLoginBacks);
        mLoginBacks.clear();
        for (DoLoginBack back : backs) {
            back.onLogout();
        }
    }

    public void setCallBack(CallBack callBack) {
        Log.d(TAG, "setCallBack");
        mCallBack = callBack;
        if (callBack != null) {
            for (JCCallItem item : new ArrayList<>(mJCAddItems)) {
                callBack.onCallItemAdd(item);
            }
        }
    }

    public void removeCallBack() {
        Log.d(TAG, "removeCallBack");
        mCallBack = null;
    }

    /**
     * Ends the calls added so far (a call from the watch that still rings is declined).
     */
    public void clearJCAddItems() {
        Log.d(TAG, "clearJCAddItems, " + mJCAddItems.size());
        List<JCCallItem> items = new ArrayList<>(mJCAddItems);
        mJCAddItems.clear();
        if (call == null) {
            return;
        }
        List<JCCallItem> calls = call.getCallItems();
        for (JCCallItem item : items) {
            if (calls.contains(item)) {
                boolean decline = item.getDirection() == JCCall.DIRECTION_IN && item.getState() < JCCall.STATE_CONNECTING;
                call.term(item, decline ? JCCall.REASON_DECLINE : JCCall.REASON_NONE, "");
            }
        }
    }

    @Override
    public void onLogin(boolean result, int reason) {
        Log.d(TAG, "onLogin " + result + ", reason = " + reason);
        if (result) {
            List<DoLoginBack> backs = new ArrayList<>(mLoginBacks);
            mLoginBacks.clear();
            if (!backs.isEmpty()) {
                mSessionBack = backs.get(backs.size() - 1);
            }
            EventBus.getDefault().post(new JCEvent(JCEvent.EventType.LOGIN));
            for (DoLoginBack back : backs) {
                back.success();
            }
        } else {
            loginFailed();
        }
    }

    @Override
    public void onLogout(int reason) {
        Log.d(TAG, "onLogout, reason = " + reason);
        mJCAddItems.clear();
        mJcCallItem = null;
        DoLoginBack sessionBack = mSessionBack;
        mSessionBack = null;
        EventBus.getDefault().post(new JCEvent(JCEvent.EventType.LOGOUT));
        if (sessionBack != null) {
            sessionBack.onLogout();
        }
        if (mPendingUser != null) {
            String userId = mPendingUser;
            String password = mPendingPassword;
            mPendingUser = null;
            mPendingPassword = null;
            if (!client.login(userId, password)) {
                loginFailed();
            }
        }
    }

    @Override
    public void onClientStateChange(int state, int oldState) {
        Log.d(TAG, "onClientStateChange " + oldState + " -> " + state);
        EventBus.getDefault().post(new JCEvent(JCEvent.EventType.CLIENT_STATE_CHANGE));
    }

    @Override
    public void onOnlineMessageSendResult(int operationId, boolean result) {
    }

    @Override
    public void onOnlineMessageReceive(String userId, String content) {
    }

    @Override
    public void onCallItemAdd(JCCallItem item) {
        Log.d(TAG, "onCallItemAdd " + item);
        mJCAddItems.add(item);
        if (item.getDirection() == JCCall.DIRECTION_IN) {
            mJcCallItem = item;
        }
        if (mCallBack != null) {
            mCallBack.onCallItemAdd(item);
        } else {
            EventBus.getDefault().post(new JCEvent(JCEvent.EventType.CALL_ADD));
        }
    }

    @Override
    public void onCallItemRemove(JCCallItem item, int reason, String description) {
        Log.d(TAG, "onCallItemRemove " + item + ", reason = " + reason + ", " + description);
        mJCAddItems.remove(item);
        if (mJcCallItem == item) {
            mJcCallItem = null;
        }
        if (mCallBack != null) {
            mCallBack.onCallItemRemove();
        } else {
            EventBus.getDefault().post(new JCEvent(JCEvent.EventType.CALL_REMOVE));
        }
    }

    @Override
    public void onCallItemUpdate(JCCallItem item) {
        Log.d(TAG, "onCallItemUpdate " + item);
        if (mCallBack != null) {
            mCallBack.onCallItemUpdate(item);
        } else {
            EventBus.getDefault().post(new JCEvent(JCEvent.EventType.CALL_UPDATE));
        }
    }

    @Override
    public void onMessageReceive(String type, String content, JCCallItem item) {
        Log.d(TAG, "onMessageReceive " + type + ": " + content);
    }

    @Override
    public void onCameraUpdate() {
        Log.d(TAG, "onCameraUpdate");
    }

    @Override
    public void onAudioOutputTypeChange(int audioOutputType) {
        Log.d(TAG, "onAudioOutputTypeChange " + audioOutputType);
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
