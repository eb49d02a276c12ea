/*
 * Static facade through which a game reaches a platform adapter, plus a few helpers for device
 * identity, init logging and a low-memory warning. init builds the adapter once from the
 * application context and passes it the activity's settings; every other entry point forwards to
 * the adapter only when it exists, so calls before init or after destroy only log. mAdapter and
 * mAppContext are the shared state, set in init and cleared in destroy, while setUrl fills four
 * public strings from JSON. The memory check posts a message to a per-activity Handler on the main
 * looper, which shows a dialog whose only button finishes the activity and ends the process.
 */
package com.norvofen.union;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;

import com.norvofen.union.biz.InitLogBiz;
import com.norvofen.union.platform.NorvofenAdapter;
import com.norvofen.union.util.PropertyUtil;

import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class NorvofenUnity {
    private static final String TAG = "NorvofenUnity";

    public static final String VERSION = "v2.0.8";

    /**
     * These four start as empty strings and change only when setUrl parses a JSON object.
     */
    public static String productlist = "";
    public static String order = "";
    public static String notify = "";
    public static String ProductListData = "";

    /**
     * Created lazily in init and set back to null in destroy; every forwarding method tests it for
     * null, so it also serves as the initialized flag.
     */
    private static NorvofenAdapter mAdapter = null;
    /**
     * Holds the application context, not the Activity passed to init; login and getUuid read it,
     * and while it is null getUuid throws inside its try and returns the fallback.
     */
    private static Context mAppContext = null;

    /**
     * Every field is set from the given JSON; a missing key leaves its field empty, so the adapters
     * use config.txt's value for it. Text that is not JSON changes nothing, and the error is only
     * printed.
     */
    public static void setUrl(String setGameUrl) {
        Log.i(TAG, ">> setUrl() - 20170803");
        try {
            JSONObject jo = new JSONObject(setGameUrl);
            productlist = jo.optString("productlist");
            order = jo.optString("order");
            notify = jo.optString("notify");
            ProductListData = jo.optString("ProductListData");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static NorvofenAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Steps "3" and "4" bracket adapter setup in the init log. A second call reuses the existing
     * adapter but runs its init again with the new activity and flags. If create returns null,
     * both steps are still logged and every later forwarding call does nothing.
     */
    public static void init(final Activity activity, final boolean isLandscape,final boolean isTest,final String picName) {
        Log.i(TAG, ">> init()");

        addInitLog(activity, "3");

        mAppContext = activity.getApplicationContext();

        if (mAdapter == null) {
            mAdapter = NorvofenAdapter.create(mAppContext);
        }
        if (mAdapter != null) {
            mAdapter.init(activity, isLandscape, isTest, picName);
        }

        addInitLog(activity, "4");
    }

    /**
     * sdk登陆界面登陆
     */
    public static void login() {
        Log.i(TAG, ">> login()");

        // Safe before init because addInitLog skips a null context.
        addInitLog(mAppContext, "5");

        if (mAdapter != null) {
            mAdapter.login();
        }
    }

    /**
     * The full loginInfo string is written to the log before forwarding.
     */
    public static void setCommon(String loginInfo) {
        Log.i(TAG, ">> setCommon()" + loginInfo);
        if (mAdapter != null) {
            mAdapter.setCommon(loginInfo);
        }
    }

    /**
     * 游戏中切换账户
     */
    public static void switchAccount() {
        Log.i(TAG, ">> switchAccount()");
        if (mAdapter != null) {
            mAdapter.switchAccount();
        }
    }

    /**
     * 设置一些测试参数
     */
    public static void setTest(String payUrl,String ty,String shenhe,String gonggao) {
        Log.i(TAG, ">> setTest()");
        if (mAdapter != null) {
            mAdapter.setTest(payUrl, ty, shenhe, gonggao);
        }
    }

    /**
     * sdk内部的登出功能
     */
    public static void logout() {
        Log.i(TAG, ">> logout()");
        if (mAdapter != null) {
            mAdapter.logout();
        }
    }

    /**
     * sdk内部退登功能
     */
    public static void quit() {
        Log.i(TAG, ">> quit()");
        if (mAdapter != null) {
            mAdapter.quit();
        }
    }

    /**
     * 充值支付调用
     */
    public static void pay(String payInfo) {
        Log.i(TAG, ">> pay()" + payInfo);
        if (mAdapter != null) {
            mAdapter.pay(payInfo);
        }
    }



    public static void start() {
        Log.i(TAG, ">> start()");
        if (mAdapter != null) {
            mAdapter.onStart();
        }
    }

    public static void restart() {
        Log.i(TAG, ">> restart()");
        if (mAdapter != null) {
            mAdapter.onRestart();
        }
    }

    public static void resume(Activity activity) {
        Log.i(TAG, ">> resume()");
        if (mAdapter != null) {
            mAdapter.onResume(activity);
        }
    }

    public static void pause() {
        Log.i(TAG, ">> pause()");
        if (mAdapter != null) {
            mAdapter.onPause();
        }
    }

    public static void stop() {
        Log.i(TAG, ">> stop()");
        if (mAdapter != null) {
            mAdapter.onStop();
        }
    }

    /**
     * Clearing both fields lets a later init create a fresh adapter; until then forwarding calls
     * do nothing and getUuid returns its fallback.
     */
    public static void destroy() {
        Log.i(TAG, ">> destroy()");
        if (mAdapter != null) {
            mAdapter.onDestroy();
            mAdapter = null;
        }
        mAppContext = null;
        Log.i(TAG, "Norvofen destroy()");
    }

    public static void finish() {
        Log.d(TAG, ">> finish()");
        if (mAdapter != null) {
            mAdapter.finish();
        }
    }

    public static void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, ">> onCreate()");
        if (mAdapter != null) {
            mAdapter.onCreate(savedInstanceState);
        }
    }

    public static void attachBaseContext(Context base){
        Log.d(TAG, ">> attachBaseContext()");
        if (mAdapter != null) {
            mAdapter.attachBaseContext(base);
        }
    }

    public static void newIntent(Intent newIntent) {
        Log.i(TAG, ">> newIntent()");
        if (mAdapter != null) {
            mAdapter.onNewIntent(newIntent);
        }
    }

    public static void activityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, ">> activityResult()");
        if (mAdapter != null) {
            mAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, ">> onConfigurationChanged()");
        if (mAdapter != null) {
            mAdapter.onConfigurationChanged(newConfig);
        }
    }

    public static void showToolbar() {
        Log.i(TAG, ">> showToolbar()");
        if (mAdapter != null) {
            mAdapter.showToolbar();
        }
    }

    public static void hideToolbar() {
        Log.i(TAG, ">> hideToolbar()");
        if (mAdapter != null) {
            mAdapter.hideToolbar();
        }
    }

    /**
     * Wraps PropertyUtil.getConfig and also logs the key with the value it resolved to.
     */
    public static String getConfig(Context context, String key, String defValue) {
        String value = PropertyUtil.getConfig(context,key,defValue);

        Log.i(TAG, ">> getConfig()" + key + " ---> " + value);

        return value;
    }

    public static void extension(String type, String strJson) {
        Log.i(TAG, ">> extension()");
        if (mAdapter != null) {
            mAdapter.extension(type, strJson);
        }
    }

    /**
     * Message code that the handlers built in getHandler act on; any other what value is ignored.
     */
    private final static int show_warning_page = 1;

    public static void onBackPressed() {
        Log.i(TAG, ">> extension()");
        if (mAdapter != null) {
            mAdapter.onBackPressed();
        }else{
            Log.i(TAG, ">> mAdapter == null");
        }
    }

    /**
     * Returns the adapter's answer; with no adapter it returns true, reporting the key as handled.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, ">> onKeyDown()");
        if (mAdapter != null) {
            return mAdapter.onKeyDown(keyCode, event);
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
        return true;
    }

    public static void onSaveInstanceState(Bundle outState) {
        Log.i(TAG, ">> onSaveInstanceState()");
        if (mAdapter != null) {
            mAdapter.onSaveInstanceState(outState);
        } else {
            Log.i(TAG, ">> mAdapter == null");
        }
    }

    /** 获取或生成uuid
     * */
    public static String getUuid() {
        Log.i(TAG, ">> getUuid()");
        // Kept and returned when any step below throws, such as when mAppContext is still null
        // before init.
        String uuid = "00000000-0000-0000-ffff-000000000000";

        try {
            String tmDevice = "", tmSerial = "", androidId = "";
            TelephonyManager tm = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);

            // Device id and SIM serial are read only when READ_PHONE_STATE is granted; otherwise
            // both stay empty.
            if (ActivityCompat.checkSelfPermission(mAppContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                tmDevice = tm.getDeviceId();
                Log.i(TAG, ">> getUuid() tmDevice >>" + tmDevice);

                tmSerial = tm.getSimSerialNumber();
                Log.i(TAG, ">> getUuid() tmSerial >>" + tmSerial);
            }

            // Settings.Secure.getString can return null, in which case androidId.hashCode throws
            // and the fallback above is returned.
            androidId = Settings.Secure.getString(mAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.i(TAG, ">> getUuid() androidId >>" + androidId);

            // Hashes fill the UUID: androidId's hash is the high 64 bits, and tmDevice's hash
            // shifted left 32 is OR'd with tmSerial's hash, taken unsigned, for the low 64. Without
            // the phone permission both strings stay "", and on a device with no phone or SIM they
            // are null; either hashes to 0, and only androidId varies the result.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) Objects.hashCode(tmDevice) << 32) | (Objects.hashCode(tmSerial) & 0xffffffffL));
            uuid = deviceUuid.toString();
        } catch (Exception e) {
        }
        Log.i(TAG, ">> getUuid() uniqueId >>" + uuid);

        return uuid;
    }

    /**
     * Same derivation as getUuid, but all lookups use the given Activity instead of mAppContext,
     * so the result does not depend on init having run.
     */
    public static String getUuidByActivity(Activity a) {
        String uuid = "00000000-0000-0000-ffff-000000000000";

        try {
            String tmDevice = "", tmSerial = "", androidId = "";
            TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);

            if (ActivityCompat.checkSelfPermission(a, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                tmDevice = tm.getDeviceId();
                Log.i(TAG, ">> getUuid() tmDevice >>" + tmDevice);

                tmSerial = tm.getSimSerialNumber();
                Log.i(TAG, ">> getUuid() tmSerial >>" + tmSerial);
            }

            androidId = Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.i(TAG, ">> getUuid() androidId >>" + androidId);

            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) Objects.hashCode(tmDevice) << 32) | (Objects.hashCode(tmSerial) & 0xffffffffL));
            uuid = deviceUuid.toString();
        } catch (Exception e) {
        }
        Log.i(TAG, ">> getUuid() uniqueId >>" + uuid);

        return uuid;
    }

    /**
     * Logs the step and hands it to InitLogBiz, which posts it once per app version. Without a
     * context (login before init) the step is only logged.
     */
    public static void addInitLog(Context context, String step) {
        Log.i(TAG, ">> addInitLog() --- " + step);
        if (context != null) {
            InitLogBiz.getInstance(context).addInitLog(step);
        }

    }

    /**
     * Keyed by Activity; an entry is removed only when its handler handles show_warning_page.
     */
    private static HashMap<Activity, Handler> handlers = new HashMap<Activity, Handler>();

    // 内存低于配置值时弹出提示框并返回true
    public static boolean sendBasicParams(Context context) {

        // Both values come from config with defaults; the threshold is compared directly against
        // getTotalMemory.
        String memory_num = PropertyUtil.getConfig(context, "mobile_memory_num", "512").trim();
        String memory_msg = PropertyUtil.getConfig(context, "mobile_memory_msg", "内存不足,不能完美运行游戏").trim();

        int num = 512;
        // A non-numeric threshold is printed and the default 512 is kept.
        try {
            num = Integer.parseInt(memory_num);
        } catch (Exception e) {
            e.printStackTrace();
        }

        long total = InitLogBiz.getInstance(context).getTotalMemory();

        // Example: threshold "1024" and total 900 gives true and posts the warning; total 2048
        // returns false and nothing else happens.
        if (total >= num) {
            return false;
        }

        // Set before posting so the splash's endLogo, when its timer fires, does not start the
        // game behind the warning dialog.
        SplashActivity.isShowExitPage = true;

        // Sending through the handler builds the dialog on the Activity's main looper rather than
        // on the caller's thread.
        Message message = new Message();
        message.what = show_warning_page;
        message.obj = memory_msg;

        // The context must be an Activity; any other context fails this cast with
        // ClassCastException.
        Activity act = (Activity) context;
        getHandler(act).sendMessage(message);

        return true;
    }

    /**
     * One Handler per Activity, created on first use and reused until it shows the dialog, when it
     * lets go of the Activity. It runs on the Activity's main looper, so the dialog is built on
     * the UI thread.
     */
    private static Handler getHandler(final Activity act) {

        Handler handler = handlers.get(act);

        if (handler != null) {
            return handler;
        }

        handler = new Handler(act.getMainLooper()) {

            public void handleMessage(android.os.Message message) {
                switch (message.what) {
                    case show_warning_page :
                        String msg = (String) message.obj;

                        handlers.remove(act);
                        exit(act, msg);

                        break;

                    default :
                        break;
                }

            };

        };
        handlers.put(act, handler);
        return handler;
    }

    /**
     * The dialog ignores back presses and outside taps, so its button is the only way out; the
     * context is cast to Activity there, then System.exit(0) ends the process.
     */
    public static void exit(final Context context, String msg) {

        AlertDialog dlg = new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Activity act = (Activity) context;
                        act.finish();
                        System.exit(0);

                    }
                }).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.show();
    }
}
