/*
 * Checks the app's own signing certificate and sets a static logging flag from another installed
 * package's certificate. Each certificate is reduced to the lowercase hex MD5 of its bytes; that
 * digest is uppercased, given an underscore suffix and hashed again. ProcessSign compares the
 * result with a fixed list, ends the process when nothing matches, and then calls CheckLog.
 */
package com.norvofen.union.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.ArrayList;

public class SignTool {

    /**
     * Exits the app unless the MD5 of its signing certificate is one of the accepted values.
     */
    public static void ProcessSign(Activity ac) {
        // e.g. a 32-character lowercase digest becomes its uppercase form plus "_", 33 characters
        // in all, before the second hash.
        String sign = getSignature(ac).toUpperCase() + "_";
        String md5 = MD5(sign);

        ArrayList<String> mds = new ArrayList<String>();
        mds.add("9ec39e7fb91817759ff2b7c51f880e9f");
        mds.add("b933050343162abd3fcff7af87aaa852");
        mds.add("0ae0d8ca28f07ad2d7637a2b517c7764");
        if (!mds.contains(md5)) {
            ac.finish();
            // finish alone would leave the process running, so System.exit ends it at once.
            System.exit(0);
        }

        CheckLog(ac);
    }

    public static void CheckLog(Context ac) {
        // getSign yields an empty string when that package cannot be read; the flag turns on only
        // for an exact hash match and is cleared otherwise.
        String sign = getSign(ac, "com.norvofen.tool.showtext").toUpperCase() + "_";
        String md5 = MD5(sign);
        if (md5.equals("9ec39e7fb91817759ff2b7c51f880e9f")) {
            Tools.ShowLog = true;
        } else {
            Tools.ShowLog = false;
        }
    }

    public static String getSignature(Context ac) {
        return getSign(ac, getPackageName(ac));
    }

    public static String getPackageName(Context ac) {
        ApplicationInfo info = ac.getApplicationInfo();
        return info.packageName;
    }

    public static String getSign(Context ctx, String pkgName) {
        try {
            PackageInfo pis = ctx.getPackageManager().getPackageInfo(pkgName,
                    PackageManager.GET_SIGNATURES);
            byte[] signatureB = null;

            // The loop stops at the first signature whose bytes are non-null, so only that one
            // certificate is digested.
            for (int i = 0; i < pis.signatures.length; i++) {
                Signature signature = pis.signatures[i];
                signatureB = signature.toByteArray();

                if (signatureB != null) {
                    break;
                }
            }
            String signBy = MD5(signatureB);
            return signBy;
        } catch (Exception e) {
        }

        // Any failure, such as an unknown package name, ends here with an empty string.
        return "";
    }

    public static String MD5(String strSrc) {
        try {
            return MD5(strSrc.getBytes());
        } catch (Exception e) {
        }
        return null;
    }

    public static String MD5(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            byte[] b = md.digest();
            int i;
            StringBuffer buf = new StringBuffer();
            // Each byte is lifted to 0..255 and written as two hex digits, with a leading zero
            // below 16; e.g. byte -1 becomes 255 and "ff", and byte 10 becomes "0a".
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append(0);
                }
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
