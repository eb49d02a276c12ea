// Replacement for the maker's utility library (not served): reads a properties file from the assets.
package com.fxlib.util;

import android.content.Context;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class FAAssets {
    /**
     * Returns the file's properties (UTF-8), or empty properties when the asset cannot be read.
     */
    public static Properties getProperty(Context context, String path) {
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(context.getAssets().open(path), "UTF-8")) {
            properties.load(reader);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }
}
