package com.zenrimex.cloud;

/**
 * Callbacks of {@link JCCall}, on the main thread.
 */
public interface JCCallCallback {

    /**
     * A call was made by {@link JCCall#call} or arrived from another user.
     */
    void onCallItemAdd(JCCallItem item);

    /**
     * A call ended.
     *
     * @param reason      one of JCCall.REASON_*
     * @param description the server's description, may be empty
     */
    void onCallItemRemove(JCCallItem item, @JCCall.CallReason int reason, String description);

    /**
     * State, mute or video of a call changed.
     */
    void onCallItemUpdate(JCCallItem item);

    /**
     * A message sent by the other side during a call.
     */
    void onMessageReceive(String type, String content, JCCallItem item);
}
