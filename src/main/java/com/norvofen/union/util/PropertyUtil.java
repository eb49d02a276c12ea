/*
 * Reads settings from the asset file norvofen_res/config.txt, loading it on first use and caching
 * the Properties for later lookups.
 */
package com.norvofen.union.util;

import android.content.Context;

import com.fxlib.util.FAAssets;

import java.util.Properties;

public class PropertyUtil {
    private static Properties mConfigTxt;

    public static String getConfig(Context context, String key, String defaultValue) {
        // Returns defaultValue when the key is absent from the file.
        return getConfigTxt(context).getProperty(key, defaultValue);
    }
    
    private static Properties getConfigTxt(Context context){
        if(mConfigTxt == null)
            synchronized (PropertyUtil.class) {
                mConfigTxt = FAAssets.getProperty(context, "norvofen_res/config.txt");
            }
        
        return mConfigTxt;
    }
}
