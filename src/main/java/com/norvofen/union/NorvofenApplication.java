/*
 * Application subclass that enables multidex and adds no startup work.
 */
package com.norvofen.union;

import androidx.multidex.MultiDexApplication;

public class NorvofenApplication extends MultiDexApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
