package com.dorrinex.android.kidswatch.JCEvent;

/**
 * EventBus event of the call service (JCManager): login state and calls with the watch.
 */
public class JCEvent {

    public enum EventType {
        LOGIN,
        LOGOUT,
        CLIENT_STATE_CHANGE,
        CALL_ADD,
        CALL_UPDATE,
        CALL_REMOVE,
        /** The watch refused or ended the call (the app server's rejectCall push). */
        REJECT_CALL
    }

    private final EventType mEventType;

    public JCEvent(EventType eventType) {
        mEventType = eventType;
    }

    public EventType getEventType() {
        return mEventType;
    }
}
