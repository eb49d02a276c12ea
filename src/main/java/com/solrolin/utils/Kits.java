/*
 * Static helpers that let game and native code reach Android services: toasts, restart and exit,
 * settings screens, storage paths, package and device info, permissions, shared preferences, a
 * Facebook link and Google sign-in. Nearly every call goes through
 * NativeHandleActivity.currentActivity, so that field must be set first; showToast and HideSplash
 * return early when it is null. Several getters catch exceptions and return a fallback such as ""
 * or "1.0.0". Permission results travel back asynchronously as a PluginMsg message.
 */
package com.solrolin.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.solrolin.hjlmzbz.NativeHandleActivity;
import com.solrolin.hjlmzbz.NetGameApp;
import com.solrolin.permission.PermissionCallback;
import com.solrolin.permission.PermissionManager;
import com.solrolin.plugin.Plugin;
import com.solrolin.plugin.PluginMgr;
import com.solrolin.plugin.PluginMsg;
import com.solrolin.plugin.thirdparty.GoogleAuthPlugin;
import com.norvofen.idtool.d.Device;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

public class Kits {

	public static void showToast(final String text) {
		if(NativeHandleActivity.currentActivity == null)
			return;

		// Toasts must be created on the UI thread, so this can be called from any thread; the
		// Runnable reads currentActivity again when it runs.
		NativeHandleActivity.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(NativeHandleActivity.currentActivity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public static void restartApp() {
		if(NetGameApp.getInstance() != null)
			NetGameApp.getInstance().restartApp();
	}

	public void restartApp2() {
		Intent intent = new Intent(NativeHandleActivity.currentActivity.getIntent());
		// FLAG_CANCEL_CURRENT replaces any pending intent already registered under the same
		// request code, so repeated calls schedule a single relaunch.
		PendingIntent restartIntent = PendingIntent.getActivity(NativeHandleActivity.currentActivity, 123456, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager) NativeHandleActivity.currentActivity.getSystemService(Context.ALARM_SERVICE);
		// The alarm is held by the system, so it still fires about 100 ms after System.exit ends
		// this process, relaunching the activity with its original intent.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent);
		System.exit(0);
	}
	public static void finishApp() {
		if(NetGameApp.getInstance() != null)
			NetGameApp.getInstance().finishApp();
	}
	
	public static void openSetting() {
		Intent intent = new Intent(Settings.ACTION_SETTINGS);
		
		// NEW_TASK lets the settings screen open as its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NativeHandleActivity.currentActivity.startActivity(intent);
	}
	
	public static void openGameSetting(Context context){
        // Opens this app's own details page in system settings, using the passed context rather
        // than currentActivity.
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        context.startActivity(intent);
    }
	
	public static String getSDState() {
		return Environment.getExternalStorageState();
	}
	
	public static String getSDPath() {
		// The trailing separator lets callers append a file name directly.
		return Environment.getExternalStorageDirectory().getPath() + File.separator;
	}
	
	public static String getPersistentDataPath() {
		String persistentDataPath = null;
	        
		try {
	        persistentDataPath = NativeHandleActivity.currentActivity.getExternalFilesDir(null).getAbsolutePath();
		} catch(Exception e) {
			Log.d("debug", e.toString());
		}

		if(persistentDataPath == null) {
			// Used when getExternalFilesDir returns null or throws, e.g. when external storage is
			// unavailable.
			persistentDataPath = "/data/data/" + NativeHandleActivity.currentActivity.getPackageName() + "/files";
		}
		
		Log.d("debug", persistentDataPath);
	     return persistentDataPath;
	}
	
	public static void installAPK(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Hands the file to the system package installer prompt.
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		NativeHandleActivity.currentActivity.startActivity(intent);
	}
	
	public static String GetCountry() {
		return DeviceInfo.getDefaultCountry(NativeHandleActivity.currentActivity);
	}
	
	public static String GetUUid() {
		return DeviceInfo.getUUid(NativeHandleActivity.currentActivity);
	}

	public static String getDeviceInfo() {
		return DeviceInfo.ToDesc(NativeHandleActivity.currentActivity);
	}
	

	public static String GetTotalMemory() {
	    String line;
	    long totalMemory = 0;
	    
	    try {
	    	BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 2048);
	    	line = reader.readLine();//meminfo
	    	reader.close();
	        // Expects the first line to read like "MemTotal: 3891236 kB"; stripping non-digits
	        // gives 3891236, divided by 1000 gives "3891". If that line lacks "MemTotal:",
	        // substring throws and "-1" is returned.
	        totalMemory = Integer.parseInt(line.substring(line.indexOf("MemTotal:")).replaceAll("[^0-9]+", ""))/1000 ;
	    } catch (Exception e) {
	      Log.e("error", e.getMessage());
	      return "-1";
	    }
	    
	    return "" + totalMemory;
	}
	
	public static String GetAppName() {
		try {
			PackageManager pm = NativeHandleActivity.currentActivity.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(NativeHandleActivity.currentActivity.getPackageName(),
					PackageManager.GET_META_DATA);// 获取用户的应用程序信息
			if (pi != null) {
				return pm.getApplicationLabel(pi.applicationInfo).toString();// 应用程序的名字
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	public static String GetPackageName() {
		try {
			PackageInfo info = NativeHandleActivity.currentActivity.getPackageManager().getPackageInfo(NativeHandleActivity.currentActivity.getPackageName(), 0);
			return info.packageName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	public static String GetApplicationVersion() {
		try {
			PackageInfo pi = NativeHandleActivity.currentActivity.getPackageManager().getPackageInfo(NativeHandleActivity.currentActivity.getPackageName(),
					PackageManager.GET_META_DATA);
			if (pi != null) {
				return pi.versionName;// 应用程序的版本名
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Falls back to "1.0.0" when the package lookup fails or returns null.
		return "1.0.0";
	}
	
	public static void RequestPermission(String permission, String title, String description, String settings, String cancel) {
		// Wraps the single permission into an array; the result string is forwarded unchanged to
		// the "SDKLinkUI" target as a "PermissionCallBack" message.
		PermissionManager.getInstance().Request(NativeHandleActivity.currentActivity, new String[]{permission}, title, description,settings,cancel, new PermissionCallback() {
			
			@Override
			public void result(String data) {
				PluginMsg.getInstance().pushMessage("SDKLinkUI", "PermissionCallBack", data);
			}
		});
	}
	
	
	/**
	 * Writes to the private "data" preferences file that GetString reads; commit writes
	 * synchronously before returning.
	 */
	public static void SaveString(String key, String value) {
		//取得activity的Preferences对象
		SharedPreferences settings = NativeHandleActivity.currentActivity.getSharedPreferences("data", 0);
		
		//取得编辑器, 准备写入
		SharedPreferences.Editor editor = settings.edit();
		
		//做出修改
		editor.putString(key,value);
		
		//提交
		editor.commit();
	}
	
	public static String GetString(String key) {
		return GetString(NativeHandleActivity.currentActivity, key);
	}
	
	/**
	 * Overload for callers holding their own context; yields "" when the key was never saved.
	 */
	public static String GetString(ContextWrapper context, String key) {
		SharedPreferences preferences = context.getSharedPreferences("data", 0);
		
		return preferences.getString(key, "");
	}
	
	public static void HideSplash() {
		if(NativeHandleActivity.currentActivity == null)
			return;
		
		NativeHandleActivity.currentActivity.HideSplash();
	}
	
	public static String openFBPage(String fbHref,String fundPageId){
		  String url = fbHref;
		try{
	        PackageManager packageManager = NativeHandleActivity.currentActivity.getPackageManager();  
	        PackageInfo packInfo = packageManager.getPackageInfo("com.facebook.katana", 0);
	        int version = packInfo.versionCode;
	        // An installed Facebook app at or above this version code gets a facewebmodal link
	        // wrapping the href; older versions get a page link built from the page id.
	        if (version >= 3002850) {
	        	url = "fb://facewebmodal/f?href=" + fbHref;
	        } else {
	        	url = "fb://page/" + fundPageId;
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
	        //手机没安装Facebook
	    	url = fbHref;
	    }
		
		return url;
	}
	
	public static String getLanguage() {
		try {
			// Gives the default locale's language code, e.g. "en".
			return Locale.getDefault().getLanguage();
		}catch(Exception e){
			return "";
		}
	}
	
	public static String getUUID(){
		try {
			// Any exception, including a null currentActivity, yields "".
			return Device.getid(NativeHandleActivity.currentActivity);
		}catch(Exception e){
			return "";
		}
	}
	
	public static String getAndroidId(){
		try{
			return Settings.System.getString(NativeHandleActivity.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}catch(Exception e){
			return "";
		}
	}
	
	public static void loginWithGoogle() {
		try{
			// The plugin is looked up by its fully qualified class name; if it is not registered
			// nothing happens, and exceptions are only printed.
			Plugin plugin = PluginMgr.getInstance().getPlugin("com.solrolin.plugin.thirdparty.GoogleAuthPlugin");
			if(plugin != null)
			{
				GoogleAuthPlugin auth = (GoogleAuthPlugin)plugin;
				auth.login();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void logoutWithGoogle() {
		try{
			// Same lookup as loginWithGoogle.
			Plugin plugin = PluginMgr.getInstance().getPlugin("com.solrolin.plugin.thirdparty.GoogleAuthPlugin");
			if(plugin != null)
			{
				GoogleAuthPlugin auth = (GoogleAuthPlugin)plugin;
				auth.logout();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
