package com.zenrimex.cloud;

/**
 * Result of an engine request: succ tells whether the native layer accepted it; cookie is the
 * request's cookie (or the id that the request created, such as a call id); value and info carry
 * an extra number or text where the request has one.
 */
class JCResult {
    boolean succ;
    int cookie;
    int value;
    String info;

    JCResult(boolean succ) {
        this.succ = succ;
    }

    JCResult(boolean succ, int cookie) {
        this.succ = succ;
        this.cookie = cookie;
    }

    JCResult(boolean succ, int cookie, int value) {
        this.succ = succ;
        this.cookie = cookie;
        this.value = value;
    }

    JCResult(boolean succ, int cookie, String info) {
        this.succ = succ;
        this.cookie = cookie;
        this.info = info;
    }

    JCResult(boolean succ, String info) {
        this.succ = succ;
        this.info = info;
    }
}
