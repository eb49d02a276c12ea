/*
 * Gathers device, locale and network facts as strings, and ToDesc combines them into one JSON
 * description. Most getters start from a fallback such as "unknow", "US", "en" or -1 and replace
 * it only when the platform call succeeds with a non-null result. getNetWorkType turns the integer
 * codes from getNetWorkTypePrivate into names.
 */
package com.solrolin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    private final static String LOG_TAG="DeviceInfo";
    public static final int NETWORKTYPE_INVALID = 0;
    public static final int NETWORKTYPE_MOBILE = 1;
    public static final int NETWORKTYPE_WIFI = 2;
    /**
     * The UUID is derived from the hash of ANDROID_ID with a constant second part, so it stays
     * stable for a device. Devices where ANDROID_ID cannot be read all hash "unknow" and get the
     * same UUID.
     */
    public static String getUUid(Context ctx) {
        String uuid ="unknow";
        String serial = null;
        try
        {
            serial = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (serial == null)
            {
                serial = "unknow";
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            serial = "unknow";
        }
        try {
            UUID deviceUuid = new UUID(serial.hashCode(), "unknow".hashCode() << 32 | "unknow".hashCode());
            uuid = deviceUuid.toString();
        }
        catch (Exception e) {}
        Log.d(LOG_TAG,"UUid = " + uuid);
        return uuid;
    }

    /**
     * "US" is kept only when an exception occurs; a default locale with no country gives an empty
     * string.
     */
    public static String getDefaultCountry(Context ctx) {
        String country = "US";
        try {
            country = Locale.getDefault().getCountry();
            Log.d(LOG_TAG,"Default Country = " + country);
        } catch(Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, "Default Country = null");
        }
        return country;
    }

    public static String getLanguage() {
        String language = "en";
        try {
            language = Locale.getDefault().getLanguage();
            if(language == null) {
                language = "en";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return language;
    }

    /**
     * Returns the raw ANDROID_ID, the same value getUUid hashes.
     */
    public static String getDeviceId(Context ctx) {
        String deviceId = "unknow";
        try {
            String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if(id != null) {
                deviceId = id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    public static String getDeviceMode() {
        String deviceMode = "unknow";
        try {
            String mode = android.os.Build.MODEL;
            if(mode != null) {
                deviceMode = mode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceMode;
    }

    /**
     * Formats pixel width and height as "WxH", for example "1080x1920".
     */
    public static String getScreenSize(Context ctx) {
        String screenSize = "unknow";
        try {
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            String size = dm.widthPixels + "x" + dm.heightPixels;
            if(size != null) {
                screenSize = size;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenSize;
    }

    public static String getOSVersion() {
        String osVersion = "Android-unknow";
        try {
            String version = android.os.Build.VERSION.RELEASE;
            if(version != null) {
                osVersion = version;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return osVersion;
    }

    /**
     * Reads only the first line of /proc/meminfo, keeps its digits and divides kB by 1024. For
     * example, "MemTotal: 3867504 kB" gives 3776. If that line has no "MemTotal:", substring
     * throws, which is caught, and "-1" is returned.
     */
    public static String getTotalMemory() {
        String line;
        long totalMemory = -1;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 2048);
            line = reader.readLine();//meminfo
            reader.close();
            line = line.substring(line.indexOf("MemTotal:"));//将字符串 meminfo 从 MemTotal: 开始截取
            line = line.replaceAll("[^0-9]+", "");//替换非数字为 空
            totalMemory = Integer.parseInt(line);//字符转整数
            totalMemory /= 1024;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(totalMemory);
    }

    /**
     * No active or unavailable network gives INVALID. Type names other than WIFI or MOBILE, such
     * as ETHERNET, also stay INVALID.
     */
    public static int getNetWorkTypePrivate(Context ctx) {
        // get network type
        int netType = NETWORKTYPE_INVALID;
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            netType = NETWORKTYPE_INVALID;
        }
        else {
            String typeName = networkInfo.getTypeName();
            if (typeName.equalsIgnoreCase("WIFI"))
                netType = NETWORKTYPE_WIFI;
            else if (typeName.equalsIgnoreCase("MOBILE"))
                netType = NETWORKTYPE_MOBILE;
        }

        return netType;
    }

    /**
     * Any code that is neither INVALID nor MOBILE is named "WIFI". getNetWorkTypePrivate returns
     * only the three constants, so each code maps to its own name.
     */
    public static String getNetWorkType(Context ctx) {
        int nwType = getNetWorkTypePrivate(ctx);
        String nwTypeStr = "INVALID";
        if (nwType == NETWORKTYPE_INVALID) {
            nwTypeStr = "INVALID";
        }
        else {
            if (NETWORKTYPE_MOBILE == nwType) {
                nwTypeStr = "MOBILE";
            }
            else {
                nwTypeStr = "WIFI";
            }
        }
        return nwTypeStr;
    }

    /**
     * Collects every value first, then builds the JSON. memory goes in as an int parsed from the
     * getTotalMemory string, for example "3776" gives 3776, or -1 when meminfo could not be read.
     */
    public static String ToDesc(Context ctx) {
        JSONObject json = new JSONObject();
        String uuid = getUUid(ctx);
        String country = getDefaultCountry(ctx);
        String language = getLanguage();
        String deviceId = getDeviceId(ctx);
        String deviceMode = getDeviceMode();
        String netState = getNetWorkType(ctx);
        String screenSize = getScreenSize(ctx);
        String osVersion = getOSVersion();
        try {
            json.put("uuid", uuid);
            json.put("country", country);
            json.put("language", language);
            json.put("deviceId", deviceId);
            json.put("deviceMode", deviceMode);
            json.put("netState", netState);
            Float memoryFloat = Float.valueOf(getTotalMemory());
            json.put("memory", memoryFloat.intValue());
            json.put("screenSize", screenSize);
            json.put("osVersion", osVersion);
        } catch (JSONException e) {
            e.printStackTrace();
            // On JSONException it returns fixed fallback JSON with the same keys plus "mobileOpr".
            return "{\"uuid\":\"unknow\",\"mobileOpr\":\"unknow\",\"country\":\"US\",\"language\":\"en\",\"deviceId\":\"unknow\",\"deviceMode\":\"jsonexception-unknow\",\"netState\":\"WIFI\",\"memory\":512,\"screenSize\":\"unknow\",\"osVersion\":\"Android-unknow\"}";
        }
        Log.d(LOG_TAG,"Desc = " + json.toString());
        return json.toString();
    }
}
