// Replacement for the maker's utility library (not served): a UUID made once per install and kept.
package com.fxlib.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FADevice {
    public static synchronized String getUUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("fa_device", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }
}
