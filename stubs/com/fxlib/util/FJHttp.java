// Replacement for the maker's utility library (not served): form requests over HttpURLConnection.
package com.fxlib.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class FJHttp {
    /**
     * Sends the map as a URL-encoded form; returns the answer's body, or "" when there is none.
     */
    public static String request(String url, Map params, String method) {
        return request(url, praseMap(params, "UTF-8"), method);
    }

    /**
     * method "post" sends data as the body; anything else appends it to the URL as a query.
     */
    public static String request(String url, String data, String method) {
        HttpURLConnection conn = null;
        try {
            boolean post = "post".equalsIgnoreCase(method);
            String target = post || data == null || data.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + data;
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write((data == null ? "" : data).getBytes("UTF-8"));
                }
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Joins the entries as k=v&k2=v2, each encoded in the charset; null values are left out.
     */
    public static String praseMap(Map<?, ?> params, String charset) {
        StringBuilder builder = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<?, ?> entry : params.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(String.valueOf(entry.getKey()), charset)).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), charset));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }
}
