/*
 * Loads localised strings for one language from the asset nd2i18n.json into a map. Init takes the
 * language from the saved "Languagekey" value, or the device language when that is empty. It picks
 * the first top-level key whose ';'-separated list contains that language, or "default" if none
 * does. GetString reads from the resulting map, so Init must run first, because the map is created
 * only there.
 */
package com.solrolin.utils;

import android.app.Activity;
import android.util.Log;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONObject;

public class I18NMgr {
    private final static String TAG = "I18NMgr";
    private static I18NMgr instance;
    /**
     * Creates the single manager on first call; later calls return the same object.
     */
    public static I18NMgr getInstance() {
        if (instance==null) {
            instance = new I18NMgr();
        }
        return instance;
    }

    private static final String CONFIG_FILE = "nd2i18n.json";

    /**
     * Key names that callers pass to GetString for the permission dialog texts.
     */
    public static final String PERMISSION="PERMISSION";
    public static final String PERMISSION_DIALOG_TITLE="PERMISSION_DIALOG_TITLE";
    public static final String PERMISSION_DIALOG_YES="PERMISSION_DIALOG_YES";
    public static final String PERMISSION_DIALOG_NO="PERMISSION_DIALOG_NO";

    private LinkedHashMap<String, String> i18nMap;

    public void Init(Activity ctx) {
        i18nMap = new LinkedHashMap<String, String>();
        String lanStr = Kits.GetString(ctx,"Languagekey");
        Log.d(TAG , "lanStr1 -> " + lanStr);
        if (lanStr == null || "".equals(lanStr)) {
            lanStr = Locale.getDefault().getLanguage();
        }
        Log.d(TAG , "lanStr2 -> " + lanStr + ", mobie langStr -> " + Locale.getDefault().getLanguage() );
        InputStream is;
        try {
            is = ctx.getAssets().open(CONFIG_FILE);
            Log.d(TAG , "InputStream -> " + is);
            if (is != null) {
                // available() is taken as the whole asset size, and readFully then fills exactly
                // that many bytes.
                int length = is.available();

                byte [] buffer = new byte[length];
                new DataInputStream(is).readFully(buffer);
                is.close();
                String jsonstr = new String(buffer, "UTF-8");
                JSONObject json = new JSONObject(jsonstr);
                String key = null;
                boolean found = false;

                // 查找包含当前语言的键（多个语言以 ; 分隔）
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    key = iterator.next();
                    Log.d(TAG , "key -> " + key );
                    // Each part must match exactly: with lanStr "zh", key "en;fr" is skipped and
                    // "zh;zh-TW" matches.
                    if (Arrays.asList(key.split(";")).contains(lanStr)) {
                        found = true;
                        break;
                    }
                }

                // After a loop with no match, key still holds the last key read, so found decides
                // whether "default" is used.
                if (!found || key == null || "".equals(key)) {
                    key = "default";
                }

                json = json.getJSONObject(key);
                if (json != null) {
                    Iterator<String> iter = json.keys();
                    while (iter.hasNext()) {
                        String subKey = iter.next();
                        // getString turns non-string values, such as numbers, into text.
                        String subVal = json.getString(subKey);
                        Log.d(TAG , "subKey -> " + subKey + ", subVal -> " + subVal   );
                        i18nMap.put(subKey, subVal);
                    }
                }
            }
        } catch(Exception ex) {
            // A failure here, including a missing "default" entry, leaves the map with whatever
            // entries were added before it.
            ex.printStackTrace();
        }
    }

    public String GetString(String key) {
        // Returns null for a key absent from the loaded language.
        return i18nMap.get(key);
    }
}
