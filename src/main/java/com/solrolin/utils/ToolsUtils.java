/*
 * Static pass-throughs exposing NativeHandleActivity's JNI call path and native library path to
 * other code.
 */
package com.solrolin.utils;

import com.solrolin.hjlmzbz.NativeHandleActivity;

public class ToolsUtils {
	public static String getJniCallPath()
	{
		return NativeHandleActivity.getJniCallPath();
	}
	public static String getDllLibPath()
	{
		return NativeHandleActivity.getDllLibPath();
	}
}
