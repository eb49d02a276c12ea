package com.norvofen.union.common;

/**
 * Result of a platform step; the adapters map the codes (10 success, 11 failure, 12 cancel, ...).
 */
public interface DefaultCallback {
    void onCallback(int code, String msg, Object data);
}
