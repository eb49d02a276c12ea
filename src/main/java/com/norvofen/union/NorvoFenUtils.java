package com.norvofen.union;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.fxlib.util.FJHttp;
import com.norvofen.union.platform.NorvofenAdapter;
import com.norvofen.union.util.Tools;

import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

public class NorvoFenUtils
{
    /**
     * Empty until setErrorPostUrl is called. Each post reads the value current when its thread
     * runs.
     */
    private static String errorPostUrl = "";

    public static void setErrorPostUrl(String url)
    {
        errorPostUrl = url;
    }

    private static final String TAG = "NorvofenAdapter";

    /**
     * A null message is dropped silently. Otherwise it is shown with Tools.showText and then
     * posted under the key "Message".
     */
    public static void PostErrorMsgToServer(String message)
    {
        if (null != message) {
            Tools.showText(message);
            final HashMap<String, String> map = new HashMap<String, String>();
            map.put("Message", message);
            PostErrorMsgToServer(map);
        }
    }

    /**
     * The post runs on a new thread, so the caller never blocks on the network. Errors are only
     * printed. The given map is modified in place: "userid" is added when absent. A null map
     * starts a thread that does nothing.
     */
    public static void PostErrorMsgToServer(final HashMap<String, String> map)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null != map) {
                    try {
                        if (!map.containsKey("userid")) {
                            map.put("userid", getJoyid());
                        }
                        Log.i(TAG, "map = " + String.valueOf(map));
                        String reqData = FJHttp.request(errorPostUrl, map, "post");
                        Log.i(TAG, "reqData = " + reqData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Reads the device through the adapter's activity, preferring the adapter on the Norvofen
     * singleton as getJoyid does. Returns the fixed default id when there is no adapter activity or
     * any read throws. Device id
     * and SIM serial are read only with READ_PHONE_STATE. Without it both stay empty strings, and
     * only ANDROID_ID varies the result.
     */
    public static String getUuid() {
        Log.i(TAG, ">> getUuid()");
        NorvofenAdapter adptr = Norvofen.getInstance().getAdapter();
        if (adptr == null) {
            adptr = NorvofenUnity.getAdapter();
        }
        Activity ac = adptr == null ? null : adptr.getActivity();
        if (ac == null) {
            return "00000000-0000-0000-ffff-000000000000";     // 默认值
        }
        String uniqueId = "00000000-0000-0000-ffff-000000000000";
        try {
            String tmSerial = "";
            String tmDevice = "";
            TelephonyManager tm = (TelephonyManager) ac.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(ac, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                tmDevice = tm.getDeviceId();
                Log.i(TAG, ">> getUuid() tmDevice >>" + tmDevice);
                tmSerial = tm.getSimSerialNumber();
                Log.i(TAG, ">> getUuid() tmSerial >>" + tmSerial);
            }

            String androidId = Settings.Secure.getString(ac.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.i(TAG, ">> getUuid() androidId >>" + androidId);
            // High 64 bits come from the ANDROID_ID hash. Low 64 bits put the device id hash in
            // the upper half, OR'd with the SIM serial hash taken unsigned; a null id or serial hashes to 0.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) Objects.hashCode(tmDevice) << 32) | (Objects.hashCode(tmSerial) & 0xffffffffL));
            uniqueId = deviceUuid.toString();
        } catch (Exception e) {
            // 使用默认值
        }
        Log.i(TAG, ">> getUuid() uniqueId >>" + uniqueId);
        return uniqueId;
    }

    /**
     * Prefers the adapter on the Norvofen singleton and falls back to the NorvofenUnity adapter. An
     * empty or null joy id is replaced by the device uuid. Returns "" only when neither adapter
     * exists.
     */
    public static String getJoyid()
    {
        String id = "";
        NorvofenAdapter adptr = Norvofen.getInstance().getAdapter();
        if (adptr == null) {
            adptr = NorvofenUnity.getAdapter();
        }
        if (adptr != null) {
            id = adptr.GetJoyId();
            if (id == null || "".equals(id)) {
                id = getUuid();
            }
        }
        return id;
    }
}
