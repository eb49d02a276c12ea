/*
 * An Application subclass. In the app's main process only, it keeps a static instance and a list
 * of open activities; the main process is found by matching the current pid's process name against
 * the package name. Activities register and unregister through addActivity and delActivity.
 * finishApp finishes every listed activity and exits the process, while restartApp finishes them
 * and starts the package's launch activity again. In any other process no instance or list is
 * created, so these calls do nothing there.
 */
package com.solrolin.hjlmzbz;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norvofen.union.NorvofenApplication;

import java.util.ArrayList;
import java.util.List;

public class NetGameApp extends NorvofenApplication
{
    private static final String TAG = "NetGame App";
    /**
     * Assigned only at the end of onCreate in the main process.
     */
    private static NetGameApp instance;
    private boolean isMainProcess = false;

    /**
     * Stays null in sub-processes and after finishApp or restartApp, which makes addActivity and
     * delActivity no-ops.
     */
    private ArrayList<Activity> activityList;
    public static NetGameApp getInstance()
    {
        // Logs but still returns null, so callers check the result, as the activities here do.
        if (instance == null)
        {
            Log.e(TAG, "Application instacnce is null, this can't be happend!");
        }
        return instance;
    }

	@Override
	protected void attachBaseContext(Context base)
    {
		super.attachBaseContext(base);
	}

    public void addActivity(Activity act)
    {
        if (activityList != null) {
            activityList.add(act);
        }
    }

    public void delActivity(Activity act)
    {
        if (activityList != null) {
            activityList.remove(act);
        }
    }

    /**
     * Order matters: each activity is finished and the list dropped, then onTerminate runs, and
     * System.exit(0) ends the process.
     */
    public void finishApp()
    {
        if(!isMainProcess)
            return;
        if (activityList != null)
        {
            for (Activity act : activityList)
                act.finish();
            activityList = null;
        }

        onTerminate();
        System.exit(0);
    }

    /**
     * Here onTerminate runs before the activities are finished, and then the launch activity is
     * started again in the same process.
     */
    public void restartApp()
    {
        if(!isMainProcess)
            return;
        onTerminate();

        if (activityList != null)
        {
            for (Activity act : activityList)
                act.finish();
            activityList = null;
        }

        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        // CLEAR_TOP clears any activities that sit above the launch activity in its task.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
	public void onCreate()
    {
        // Worked out before super.onCreate so that the logging and setup can branch on it.
        isMainProcess = isMainProcess();
        if(isMainProcess) {
            Log.i(TAG, "onCreate Start");
            if (instance != null)
                Log.e(TAG, "NetGameApp instance is not null!!!");
        }
        else Log.i(TAG, "onCreate sub Start");

        super.onCreate();

        if(isMainProcess) {

            // The list is created only once, in the main process.
            if (activityList == null)
                activityList = new ArrayList<>();

            instance = this;
            Log.i(TAG, "onCreate End");
        }
        else Log.i(TAG, "onCreate sub End");
    }

    @Override
    public void onTerminate()
    {
        if(isMainProcess)
            Log.i(TAG, "onTerminate Start");
        else Log.i(TAG, "onTerminate sub Start");

        super.onTerminate();

        if(isMainProcess)
            Log.i(TAG, "onTerminate End");
        else Log.i(TAG, "onTerminate sub End");

    }

    @Override
    public void onLowMemory()
    {
        if(isMainProcess)
            Log.w(TAG, "onLowMemory!!!");
        else Log.w(TAG, "sub onLowMemory!!!");

        super.onLowMemory();
    }

    /**
     * For example, a process named "com.solrolin.hjlmzbz:remote" does not equal the package name,
     * so it is not the main process; if the pid isn't found, the result is false.
     */
    private boolean isMainProcess()
    {
        String mainProcessName =  getPackageName();
        // 当前进程ID
        String proessName = getCurrentProcessName(this,android.os.Process.myPid());
        if(proessName!=null)
            return proessName.equals(mainProcessName);
        else return false;
    }

    /**
     * Scans the running processes and returns the name of the first one whose pid matches, or null
     * if none does.
     */
    private String getCurrentProcessName(Context cxt, int pid)
    {
        ActivityManager am = (ActivityManager)cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

}
