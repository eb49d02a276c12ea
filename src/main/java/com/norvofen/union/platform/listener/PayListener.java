/*
 * Single-method callback that receives a signed parameter string.
 */
package com.norvofen.union.platform.listener;

public interface PayListener {
    void onCallback(String signedParam);
}
