/*
 * The game's main activity. On creation it stores itself in a static field, caches the persistent
 * data path, and sets the window to full screen with no title and the screen kept on. It then
 * registers with the application's activity list, loads the config and plugins, initialises
 * permission handling, and lays a splash image over the content. Every lifecycle callback is
 * passed on to PluginMgr, and activity and permission results also go to the permission managers.
 * HideSplash removes the splash from any thread. The static path helpers depend on state that
 * onCreate sets.
 */
package com.solrolin.hjlmzbz;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solrolin.permission.PermissionManager;
import com.solrolin.permission.PermissionMgr;
import com.solrolin.plugin.PluginMgr;
import com.solrolin.utils.AssetUtils;
import com.solrolin.utils.IniMgr;
import com.solrolin.utils.Kits;
import com.norvofen.union.GameMainActivity;

import java.util.Locale;

public class NativeHandleActivity extends GameMainActivity
{
	private static final String TAG = "NativeHandleActivity";

    public static NativeHandleActivity currentActivity;

    private static String persistentDataPath = "";
    private ImageView bgView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
        // Set first because getJniCallPath and HideSplash reach the activity through this static
        // field; a newer instance overwrites it.
        currentActivity = this;
        persistentDataPath = Kits.getPersistentDataPath();

        // Window features must be requested before any content is added, so this and the flags
        // come before super.onCreate builds the base activity's views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);

		// 程序入口，保存
		if (NetGameApp.getInstance() != null)
			NetGameApp.getInstance().addActivity(this);

		//  读取配置
        IniMgr.getInstance().Init(this);
		// 插件的初始化
        PluginMgr.getInstance().loadPlugin(this);
		// The plugins are loaded before onCreate is forwarded, so the plugins just loaded are the
		// ones that receive it.
		PluginMgr.getInstance().onCreate(this);

		// 动态申请权限
		PermissionMgr.getInstance().init(this, "PermissionMgr", "PermissionCallback");

        // Runs last, so the splash sits on top of whatever content the base class has set up.
        ShowSplash();
    }

    private void ShowSplash()
    {
        // Makes repeated calls do nothing while a splash is showing.
        if(bgView != null)return;

        try
        {
            bgView = new ImageView(this);
            // A stored language key wins; if it is missing or empty, the device locale's language
            // code (for example "en") is used instead.
            String lanStr = Kits.GetString("Languagekey");

            if (lanStr == null || lanStr.isEmpty()){
                lanStr = Locale.getDefault().getLanguage();}

            Log.d(TAG, "lanStr -> "+lanStr);

            String splashName = "splash";
            // The language code is looked up in the "Splash" section of the config; if there is no
            // entry, the drawable named "splash" is used.
            String splash = IniMgr.getInstance().GetProperties("Splash", lanStr);
            if(splash != null)
                splashName = splash;
            Log.d(TAG, "Splash -> "+splashName);

            int splashId = AssetUtils.getDrawableResID(this, splashName);
            bgView.setBackgroundResource(splashId);
            // Fills the whole window, above the existing content view.
            ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams
                    (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            this.addContentView(bgView, layoutParams);
        }
        catch(Exception e)
        {
            // Any failure while building the splash is only logged, and the game carries on
            // without a splash.
            Log.e(TAG, e.getMessage());
        }
    }

    public void HideSplash()
    {
        Log.d(TAG, "hideSplash");
        // Nothing to hide if no splash was ever added.
        if(bgView == null)return;

        try
        {
            // 耗时较短, 放在 UI 线程执行
			currentActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Log.d(TAG, "hideSplash run");
					// A second call made before this ran finds the view already removed.
					if(bgView == null)return;
					((ViewGroup)bgView.getParent()).removeView(bgView);
					// Clearing the field lets ShowSplash add a splash again and turns later
					// HideSplash calls into no-ops.
					bgView = null;
				}
			});
        }
        catch(Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }
	
	@Override
	protected void onDestroy()
    {
        // Unregistered before the plugins are torn down and before super, so finishApp won't try
        // to finish this activity again.
        if (NetGameApp.getInstance() != null)
		    NetGameApp.getInstance().delActivity(this);
			
		PluginMgr.getInstance().onDestroy(this);
		super.onDestroy();
    }
	
	@Override
	protected void onPause()
    {
		Log.i(TAG, "onPause");
		super.onPause();

			PluginMgr.getInstance().onPause(this);

    }

	@Override
	protected void onResume()
    {
		Log.i(TAG, "onResume");
		super.onResume();
		PluginMgr.getInstance().onResume(this);
	}

	@Override
	protected void onStart()
    {
		Log.i(TAG, "onStart");
		super.onStart();
		PluginMgr.getInstance().onStart(this);
	}

	@Override
	protected void onRestart()
    {
		Log.i(TAG, "onRestart");
		super.onRestart();
		PluginMgr.getInstance().onRestart(this);
	}

	@Override
	protected void onNewIntent(Intent intent)
    {
		Log.i(TAG, "onNewIntent");
        super.onNewIntent(intent);
		PluginMgr.getInstance().onNewIntent(this, intent);
	}

	@Override
	protected void onStop()
    {
		Log.i(TAG, "onStop");
		// Plugins hear about the stop before super runs, the reverse of onStart, where super runs
		// first.
		PluginMgr.getInstance().onStop(this);
		super.onStop();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
		Log.i(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, intent);

			// Every result goes to the plugins and to both permission managers, whatever the
			// requestCode; each one is left to ignore codes that aren't its own.
			PluginMgr.getInstance().onActivityResult(this, requestCode, resultCode, intent);
		PermissionManager.getInstance().onActivityResult(requestCode, resultCode, intent);
		PermissionMgr.getInstance().onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
    public void onConfigurationChanged(Configuration config)
    {
		Log.i(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(config);
		PluginMgr.getInstance().onConfigurationChanged(this, config);
	}
	
	@Override
	public void onLowMemory()
    {
		super.onLowMemory();
		Log.w(TAG, "onLowMemory");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		// The permission manager sees the result before the base class does.
		PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

    /**
     * Builds the slash-separated class path, e.g. package "com.solrolin.hjlmzbz" gives
     * "com/solrolin/hjlmzbz/NativeHandleActivity".
     */
    public static String getJniCallPath()
    {
        // Needs onCreate to have run, since currentActivity is only set there.
        String packgePath = NativeHandleActivity.currentActivity.getPackageName();
        return packgePath.replace('.', '/') + "/NativeHandleActivity";
    }

    public static String getDllLibPath()
    {
        // For example, a persistent path "/data/game" gives "/data/game/Update/AssemblyDll/", with
        // the trailing slash kept.
        String dllPath = persistentDataPath + "/Update/AssemblyDll/";
        Log.d(TAG, "dllPath = "+dllPath);

        return dllPath;
    }
}
