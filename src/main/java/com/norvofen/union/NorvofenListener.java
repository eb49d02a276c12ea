package com.norvofen.union;

/**
 * Receives every SDK result as a JSON string {"code":N,"info":...,"data":...}.
 */
public interface NorvofenListener {
    void onCallBack(String result);
}
