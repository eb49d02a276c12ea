// Replacement for the maker's device-id library (not served): the system's ANDROID_ID, or the
// install's kept UUID where the system gives none.
package com.norvofen.idtool.d;

import android.content.Context;
import android.provider.Settings;

import com.fxlib.util.FADevice;

public class Device {
    public static String getid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null && !id.isEmpty() ? id : FADevice.getUUID(context);
    }
}
