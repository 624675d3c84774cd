// Not part of NetEase's NIM SDK: the service side of the NIM SDK stand-in (stubs/java stands in for the SDK, which
// needs NetEase's servers and native code). It keeps the login, the sessions' messages on this device and the
// observers that the app registered, and lets a caller (a test, or the server stand-in's side) deliver a message,
// a custom notification or an online status to those observers as the service would, on the main thread.
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NimServiceStandIn {
    private static final Services SERVICES = new Services();
    private static final Map<String, List<IMMessage>> sessions = new HashMap<>();
    private static final List<Observer<List<IMMessage>>> messageObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<CustomNotification>> notificationObservers = new CopyOnWriteArrayList<>();
    private static final List<Observer<StatusCode>> statusObservers = new CopyOnWriteArrayList<>();
    private static volatile String account;
    private static volatile StatusCode status = StatusCode.UNLOGIN;
    private static volatile SDKOptions options;

    private NimServiceStandIn() {
    }

    static void init(Context context, LoginInfo info, SDKOptions sdkOptions) {
        options = sdkOptions;
        if (info != null && info.valid()) {
            account = info.getAccount();
            status = StatusCode.LOGINED;
        } else {
            account = null;
            status = StatusCode.UNLOGIN;
        }
    }

    static <T> T service(Class<T> clazz) {
        if (clazz.isInstance(SERVICES)) {
            return clazz.cast(SERVICES);
        }
        throw new IllegalArgumentException("no stand-in for " + clazz.getName());
    }

    /** The account logged in, or null. */
    public static String getAccount() {
        return account;
    }

    public static StatusCode getStatus() {
        return status;
    }

    public static SDKOptions getOptions() {
        return options;
    }

    /** The messages of a session on this device, oldest first. */
    public static List<IMMessage> queryMessages(String sessionId, SessionTypeEnum sessionType) {
        synchronized (sessions) {
            List<IMMessage> list = sessions.get(key(sessionId, sessionType));
            return list == null ? new ArrayList<IMMessage>() : new ArrayList<>(list);
        }
    }

    /** Sends a message from the account logged in: it is kept in its session (the sender's own receive observers are not told). */
    public static void send(IMMessage message) {
        message.setFromAccount(account);
        keep(message);
    }

    /** Delivers a message from another account as the service would: kept in its session, then the receive observers. */
    public static void deliverMessage(IMMessage message) {
        deliverMessages(Collections.singletonList(message));
    }

    public static void deliverMessages(List<IMMessage> messages) {
        final List<IMMessage> list = new ArrayList<>(messages);
        for (IMMessage message : list) {
            keep(message);
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (Observer<List<IMMessage>> observer : messageObservers) {
                    observer.onEvent(list);
                }
            }
        });
    }

    /** Delivers a custom notification (the watch platform's push) to the observers that are registered. */
    public static void deliverCustomNotification(final CustomNotification notification) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (Observer<CustomNotification> observer : notificationObservers) {
                    observer.onEvent(notification);
                }
            }
        });
    }

    /** Changes the online status (e.g. KICKOUT when the account logs in elsewhere) and tells the observers. */
    public static void setStatus(final StatusCode code) {
        status = code;
        if (code.wontAutoLogin()) {
            account = null;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (Observer<StatusCode> observer : statusObservers) {
                    observer.onEvent(code);
                }
            }
        });
    }

    /** Forgets the login, the messages and the observers. */
    public static void reset() {
        synchronized (sessions) {
            sessions.clear();
        }
        messageObservers.clear();
        notificationObservers.clear();
        statusObservers.clear();
        account = null;
        status = StatusCode.UNLOGIN;
        options = null;
    }

    private static void keep(IMMessage message) {
        synchronized (sessions) {
            String key = key(message.getSessionId(), message.getSessionType());
            List<IMMessage> list = sessions.get(key);
            if (list == null) {
                list = new ArrayList<>();
                sessions.put(key, list);
            }
            list.add(message);
        }
    }

    private static String key(String sessionId, SessionTypeEnum sessionType) {
        return sessionType + ":" + sessionId;
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    private static <T> void register(List<T> observers, T observer, boolean register) {
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    private static class Services implements MsgService, MsgServiceObserve, AuthService, AuthServiceObserver {
        @Override
        public void clearChattingHistory(String sessionId, SessionTypeEnum sessionType) {
            synchronized (sessions) {
                sessions.remove(key(sessionId, sessionType));
            }
        }

        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            register(messageObservers, observer, register);
        }

        @Override
        public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
            register(notificationObservers, observer, register);
        }

        @Override
        public void logout() {
            account = null;
            status = StatusCode.UNLOGIN;
        }

        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            register(statusObservers, observer, register);
        }
    }
}
