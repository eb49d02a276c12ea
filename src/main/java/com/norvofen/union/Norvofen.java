/*
 * Entry point of the aggregation SDK: a lazily created singleton that owns one NorvofenAdapter and
 * forwards login, account, payment, toolbar, extension and lifecycle calls to it. init must run
 * first, because it stores the application context and creates the adapter; before that, and after
 * destroy, the forwarding methods reach no adapter and only log. startLogo works on its own,
 * reading logo settings from configuration and driving a LogoCallBack through the main looper. The
 * uuid helper reads the stored context, while the static logging helpers delegate to
 * NorvofenUnity.
 */
package com.norvofen.union;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.norvofen.union.platform.NorvofenAdapter;
import com.norvofen.union.util.PropertyUtil;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * 聚合SDK入口
 */
public class Norvofen {
    private final static String TAG = "Norvofen";
    // 聚合sdk代码版本
    private final static String VERSION = "v2.0.7";

    // 单例
    private static Norvofen mInstance = null;

    // 适配器
    private NorvofenAdapter mAdapter = null;

    // 应用上下文
    private Context mAppContext = null;

    // 私有构造方法
    private Norvofen() {
        Log.d(TAG, ">>>>>>>> 示例计费聚合SDK，版本：" + VERSION + " <<<<<<<<");

    }

    /**
     * 获取单例
     */
    public static Norvofen getInstance() {
        // Creation uses no locking. After destroy clears mInstance, the next call builds a fresh
        // instance with no adapter and no context.
        if (mInstance == null) {
            mInstance = new Norvofen();
        }
        return mInstance;
    }

    /**
     * 启动封面<br>
     * 此方法将根据参数，如果需要显示封面时显示，封面结束时，回调LogoCallBack.endLogo();<br>
     * （请在主线程中调用此方法）
     */
    public void startLogo(Activity activity, LogoCallBack callback) {
        Log.d(TAG, ">> startLogo()");
        String imgName = PropertyUtil.getConfig(activity, "platform_logo_img", "");
        String bgStr = PropertyUtil.getConfig(activity, "platform_logo_bgcolor", "#ffffffff");
        String timeStr = PropertyUtil.getConfig(activity, "platform_logo_showtime", "3000");
        boolean isBreak = false; // 控制是否显示

        // An empty image name, color or time skips the logo, and so does a color without a leading
        // '#'. With the defaults, only a missing platform_logo_img reaches this branch unless a
        // value is configured as empty.
        if ("".equals(imgName) || "".equals(bgStr) || "".equals(timeStr)) {
            isBreak = true;
        } else if (!bgStr.startsWith("#")) {
            isBreak = true;
        }

        if (!isBreak) {
            try {
                // One trailing image extension is stripped so that "logo.png" is looked up as the
                // drawable "logo". getIdentifier yields 0 when no such drawable exists.
                String imgid = imgName.replaceFirst("(\\.png|\\.jpg|\\.bmp|\\.gif)$", "");
                int id = activity.getResources()
                        .getIdentifier(imgid, "drawable", activity.getPackageName());
                bgStr = bgStr.substring(1);
                // The hex is parsed as a long and then truncated, so an ARGB value above
                // Integer.MAX_VALUE still fits. For example, "ffffffff" gives 4294967295L, which
                // becomes -1 (0xffffffff), while a six-digit "ff0000" gives 0x00ff0000 with a zero
                // alpha byte.
                long ltmp = Long.parseLong(bgStr, 16);
                final int bgcolor = (int) ltmp;
                final int time = Integer.parseInt(timeStr);
                // A missing drawable or a time of 0 or less falls through to the immediate endLogo
                // below. A non-numeric color or time throws inside the try and ends up there as
                // well.
                if (id > 0 && time > 0) {
                    // Both runnables go to the main looper. The show runnable with delay 0 runs on
                    // the next loop turn, and the end runnable runs time milliseconds after
                    // posting, e.g. 3000 ms with the default.
                    Handler bgHandler = new Handler(Looper.getMainLooper());
                    final int logoImg = id;
                    final int logoBgcolor = bgcolor;
                    // 显示
                    bgHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Log.d(TAG, "展示Logo封面");
                            callback.showLogo(logoImg, logoBgcolor);
                        }
                    }, 0);
                    // 关闭
                    bgHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Log.d(TAG, "关闭Logo封面");
                            callback.endLogo();
                        }
                    }, time);
                    // Returning here keeps the fallback endLogo below from firing as well, so
                    // endLogo comes only from the delayed runnable.
                    return;
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // 如果跳过显示封面就直接关闭封面
        Log.d(TAG, "无需展示Logo");
        // Reached when the logo is skipped, the drawable is missing, the time is not positive or
        // parsing failed. endLogo then runs synchronously on the caller's thread.
        callback.endLogo();
    }

    /**
     * 初始化
     */
    public void init(Activity activity, NorvofenListener listener, boolean exit, boolean isPortrait) {
        Log.d(TAG, ">> init()");
        // Init progress is tagged "3" before the adapter work and "4" after it. login adds "5".
        addInitLog(activity, "3");
        mAppContext = activity.getApplicationContext();
        // The adapter is created once per instance. A repeated init reuses it but calls its init
        // again with the new arguments.
        if (this.mAdapter == null) {
            this.mAdapter = NorvofenAdapter.create(mAppContext);
        }
        // create may return null, in which case init only logs and every later forwarding call is
        // skipped.
        if (mAdapter != null) {
            mAdapter.init(activity, listener, exit, isPortrait);
        }
        addInitLog(activity, "4");
    }

    /**
     * 获取平台适配器
     */
    public NorvofenAdapter getAdapter() {
        return this.mAdapter; //return null 可能的原因中 有一个原因是init接口提前调用或过后调用
    }

    public void login() {
        Log.d(TAG, ">> login()");
        // Called before init, this passes a null context to addInitLog.
        addInitLog(mAppContext, "5");
        if (mAdapter != null) {
            mAdapter.login();
        }
    }

    /**
     * 交互信息
     */
    public void setCommon(Map<String, String> map) {
        Log.d(TAG, ">> setCommon()");
        if (mAdapter != null) {
            mAdapter.setCommon(map);
        }
    }

    /**
     * 切换账号
     */
    public void switchAccount() {
        Log.d(TAG, ">> switchAccount()");

        if (mAdapter != null) {
            mAdapter.switchAccount();
        }
    }

    public void setTest(String wudaoUrl, String apiUrl, String eulaUrl, String privacyUrl) {
        Log.i(TAG, ">> setTest()");
        if (mAdapter != null) {
            mAdapter.setTest(wudaoUrl, apiUrl, eulaUrl, privacyUrl);
        }
    }

    public void logout() {
        Log.d(TAG, ">> logout()");

        if (mAdapter != null) {
            mAdapter.logout();
        }
    }

    public void quit() {
        Log.d(TAG, ">> quit()");
        if (mAdapter != null) {
            Log.d(TAG, ">> quit()  !=null");
            mAdapter.quit();
        }
        Log.d(TAG, ">> quit() = null");
    }

    /**
     * 发起支付
     */
    public void pay(Map<String, String> params) {
        Log.d(TAG, ">> pay()");

        if (mAdapter != null) {
            mAdapter.pay(params);
        }
    }

    /**
     * Each lifecycle forwarder hands the event to the adapter only when init has created one.
     */
    public void start() {
        Log.d(TAG, ">> start()");
        if (mAdapter != null) {
            mAdapter.onStart();
        }
    }

    public void restart() {
        Log.d(TAG, ">> restart()");
        if (mAdapter != null) {
            mAdapter.onRestart();
        }
    }

    public void resume(Activity activity) {
        Log.d(TAG, ">> resume()");
        if (mAdapter != null) {
            mAdapter.onResume(activity);
        }
    }

    public void pause() {
        Log.d(TAG, ">> pause()");
        if (mAdapter != null) {
            mAdapter.onPause();
        }
    }

    public void stop() {
        Log.d(TAG, ">> stop()");
        if (mAdapter != null) {
            mAdapter.onStop();
        }
    }

    /**
     * Besides the adapter, this clears the context and the singleton. An Norvofen reference held
     * elsewhere stays usable but has no adapter until init is called again.
     */
    public void destroy() {
        Log.d(TAG, ">> destroy()");
        if (mAdapter != null) {
            mAdapter.onDestroy();
            mAdapter = null;
        }
        mAppContext = null;
        mInstance = null;
        Log.d(TAG, "Norvofen" + " destroy()");
    }

    public void newIntent(Intent intent) {
        Log.d(TAG, ">> newIntent()");
        if (mAdapter != null) {
            mAdapter.onNewIntent(intent);
        }
    }

    public void activityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, ">> activityResult()");
        if (mAdapter != null) {
            mAdapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Configuration config) {
        Log.d(TAG, ">> onConfigurationChanged()");
        if (mAdapter != null) {
            mAdapter.onConfigurationChanged(config);
        }
    }

    public void showToolbar() {
        Log.d(TAG, ">> showToolbar()");
        if (mAdapter != null) {
            mAdapter.showToolbar();
        }
    }

    public void hideToolbar() {
        Log.d(TAG, ">> hideToolbar()");
        if (mAdapter != null) {
            mAdapter.hideToolbar();
        }
    }

    /**
     * This needs no adapter or init because it reads through the given context. dft is passed
     * through as the fallback value, as startLogo relies on.
     */
    public String getConfig(Context context, String key, String dft) {
        String ret = PropertyUtil.getConfig(context, key, dft);
        Log.d(TAG, ">> getConfig()" + key + " ---> " + ret);
        return ret;
    }

    public void extension(String type, String jstr) {
        Log.d(TAG, ">> extension()");
        if (mAdapter != null) {
            mAdapter.extension(type, jstr);
        }
    }

    public void onBackPressed() {
        Log.d(TAG, ">> onBackPressed()");
        if (mAdapter != null) {
            mAdapter.onBackPressed();
        }
    }

    /**
     * Needs init to have set mAppContext; otherwise the exception falls through to the default id.
     * Unlike NorvoFenUtils.getUuid, it returns the default whenever READ_PHONE_STATE is not granted.
     */
    public String getUuid() {
        try {
            String tmSerial = "";
            String tmDevice = "";
            TelephonyManager tm = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(mAppContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                tmDevice = tm.getDeviceId();
                tmSerial = tm.getSimSerialNumber();
                String androidId = Settings.Secure.getString(mAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                // Masking the serial hash with 0xffffffffL stops a negative int from
                // sign-extending over the device-id bits. For example, a serial hash of -1
                // contributes 0x00000000ffffffff rather than all ones.
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long) Objects.hashCode(tmDevice) << 32) | (Objects.hashCode(tmSerial) & 0xffffffffL));
                return deviceUuid.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "00000000-0000-0000-ffff-000000000000";
    }

    /**
     * 上传游戏基本信息
     */
    public static void sendBasicParams(Context context) {
        // This is static and uses the caller's context, so it works without the singleton or init.
        NorvofenUnity.sendBasicParams(context);
    }

    /**
     * The tag marks init progress: init sends "3" and "4", and login sends "5".
     */
    public static void addInitLog(final Context context, final String tag) {
        NorvofenUnity.addInitLog(context, tag);
    }
}
