/*
 * Finds Android resource IDs by name at run time by reflecting over the app's generated R class,
 * and opens files from assets. Each typed getter passes ctx's package name and an R inner-class
 * name, such as "layout" or "id", to getResourseIdByName. That method returns 0 on any failure, so
 * callers must treat 0 as not found.
 */
package com.solrolin.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {
    public static int getStringArrId(Context ctx, String name) {
        return getResourseIdByName(ctx.getPackageName(), "array", name);
    }

    // 获取相应的文本ID
    public static int getStringId(Context ctx, String name) {
        return getResourseIdByName(ctx.getPackageName(), "string", name);
    }

    // 获取相应的ID
    public static int getResId(Context ctx, String name) {
        return getResourseIdByName(ctx.getPackageName(), "id", name);
    }

    // 获取相应的动画ID
    public static int getAniId(Context ctx, String name) {
        return getResourseIdByName(ctx.getPackageName(), "anim", name);
    }

    public static int getLayoutId(Context ctx, String name) {
        return getResourseIdByName(ctx.getPackageName(), "layout", name);
    }

    public static int getDrawableResID(Context ctx, String name) {
        return getResourseIdByName(ctx.getPackageName(), "drawable", name);
    }

    /**
     * 通过R类获取相应的ID
     *
     * @param packageName
     *            包名
     * @param className
     *            R 的内部类名
     * @param name
     *            资源名
     * @return 资源ID，找不到时为 0
     */
    public static int getResourseIdByName(String packageName,
            String className, String name) {
        int id = 0;
        try {
            // The R class is looked up under the given package name, so resources whose R class
            // sits in any other package are not found and give 0.
            Class<?> r = Class.forName(packageName + ".R");
            Class<?>[] classes = r.getClasses();
            Class<?> desireClass = null;
            for (int i = 0; i < classes.length; ++i) {
                // Inner class names take the form "<package>.R$layout"; splitting on '$' keeps
                // "layout" for comparison with className.
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }
            if (desireClass != null)
                id = desireClass.getField(name).getInt(desireClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Returns an open stream that the caller must close, or null when the asset cannot be opened.
     */
    public static InputStream getAssetsFileStream(Context ctx, String name) {
        InputStream is = null;
        try {
            is = ctx.getAssets().open(name);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return is;
    }
}
