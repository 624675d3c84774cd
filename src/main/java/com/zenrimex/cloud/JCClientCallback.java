package com.zenrimex.cloud;

/**
 * Callbacks of {@link JCClient}, on the main thread.
 */
public interface JCClientCallback {

    /**
     * Result of {@link JCClient#login}.
     *
     * @param result true when logged in
     * @param reason one of JCClient.REASON_*
     */
    void onLogin(boolean result, @JCClient.ClientReason int reason);

    /**
     * Logged out, by {@link JCClient#logout} (REASON_NONE) or by the server.
     */
    void onLogout(@JCClient.ClientReason int reason);

    /**
     * @param state    the new JCClient.STATE_*
     * @param oldState the state before
     */
    void onClientStateChange(@JCClient.ClientState int state, @JCClient.ClientState int oldState);

    /**
     * Result of sending an online message.
     */
    void onOnlineMessageSendResult(int operationId, boolean result);

    /**
     * An online message from another user.
     */
    void onOnlineMessageReceive(String userId, String content);
}
