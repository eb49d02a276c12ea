/*
 * Reports whether a runtime permission is granted now, by comparing the ContextCompat self-check
 * with PERMISSION_GRANTED.
 */
package com.norvofen.union.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class SystemUtil {
    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
