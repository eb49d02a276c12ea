// Replacement for the maker's utility library (not served): the main thread and its handler.
package com.fxlib.util;

import android.os.Handler;
import android.os.Looper;

public class FAApk {
    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
