package com.norvofen.union.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONObject;

public class Tools {
    /**
     * Turns the showText debug trace on; SignTool.CheckLog and the Google adapters set it.
     */
    public static boolean ShowLog = false;

    public static void showText(String text) {
        if (ShowLog) {
            Log.d("NorvofenAdapter", text);
        }
    }

    /**
     * Returns "" when the json cannot be parsed or has no such key.
     */
    public static String getJsonValue(String json, String key) {
        try {
            return new JSONObject(json).optString(key, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
