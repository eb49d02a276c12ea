/*
 * Asks for external storage read access through Dexter and reports the outcome to a Unity object
 * as JSON with a numeric code. init must run first, because it supplies the activity and the Unity
 * target names; checkPermissionJni is a static entry point that forwards to the singleton. A
 * denial shows a dialog that cannot be dismissed and whose only button opens app settings. The
 * host must forward onActivityResult here, and each return from settings runs the whole check
 * again.
 */
package com.solrolin.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.solrolin.utils.AssetUtils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 权限管理器
 */
public class PermissionMgr {
    protected static final String TAG = "PermissionMgr";
    private static PermissionMgr instance;//单例实例
    /**
     * Values sent in the code field; e.g. a grant sends {"code":0}.
     */
    public static final int RESULT_GRANTED = 0;
    public static final int RESULT_DENIED = 1;
    public static final int RESULT_ERROR = 2;
    private String unityObjectName;
    private String unityCallbackName;
    private Activity activity;
    /**
     * Request code that tags the settings-page launch so onActivityResult can recognise its
     * return.
     */
    protected static final int RESULT_CODE = 17895699;

    public static PermissionMgr getInstance() {
        if (instance == null) {
            instance = new PermissionMgr();
        }
        return instance;
    }

    /**
     * Must be called before checkPermission, which reads the activity. A null callback name makes
     * listenerCallBack drop every result.
     */
    public void init(Activity activity,String unityObjectName,String unityCallbackName){
        this.activity = activity;
        this.unityObjectName = unityObjectName;
        this.unityCallbackName = unityCallbackName;
        Log.d(TAG, "init PermissionMgr unityObjectName " + this.unityObjectName
                + "unityCallbackName " + this.unityCallbackName);
    }


    /**
     * 检查权限
     */
    public void checkPermission() {
        // Only READ_EXTERNAL_STORAGE is checked; if it is already granted, the code is sent at
        // once without Dexter.
        if (ContextCompat.checkSelfPermission(this.activity,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 没有权限，申请储存权限
            List<String> permissionList = new ArrayList<>();
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            requestManifestPermission(this.activity, permissionList);
        }else {
            listenerCallBack(RESULT_GRANTED);
        }
    }

    public static void checkPermissionJni() {
        getInstance().checkPermission();
    }


    /**
     * 请求Manifest权限
     *
     * @param permissions 权限列表
     */
    protected void requestManifestPermission(
            final Activity activity,
            List<String> permissions) {
        Dexter.withActivity(activity)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Any denied permission makes the whole result a denial; the denied names
                        // are collected only for the log.
                        boolean allRequestPermissionsResult = true;
                        if (!report.areAllPermissionsGranted()) {
                            List<String> deniedPermissions = new ArrayList<>();
                            List<PermissionDeniedResponse> deniedPermissionResponses = report.getDeniedPermissionResponses();
                            for (int i = 0; i < deniedPermissionResponses.size(); i++) {
                                deniedPermissions.add(deniedPermissionResponses.get(i).getPermissionName());
                            }
                            allRequestPermissionsResult = false;
                            Log.d(TAG, String.format("permission is denied permanently, navigate userInfo to app settings %s",
                                    TextUtils.join(" ", deniedPermissions)));
                        }

                        if (allRequestPermissionsResult) {
                            listenerCallBack(RESULT_GRANTED);
                            Log.d(TAG, "request all permissions granted");
                        } else {
                            // The dialog has no cancel button and is not cancelable, so the only
                            // way on is the settings page, whose return is tagged with
                            // RESULT_CODE.
                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == AlertDialog.BUTTON_POSITIVE) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                        activity.startActivityForResult(intent, RESULT_CODE);
                                    }
                                }
                            };
                            // The message and button text are looked up through
                            // AssetUtils.getStringId with these key names.
                            String title = activity.getString(AssetUtils.getStringId(activity, "storage_setting_title"));
                            String ok = activity.getString(AssetUtils.getStringId(activity, "storage_setting_ok"));
                            new AlertDialog.Builder(activity)
                                    .setMessage(title)
                                    .setCancelable(false)
                                    .setPositiveButton(ok, onClickListener)
                                    .show();
                            Log.d(TAG, "denied permission goto setting");
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                        // Continuing the token at once skips any rationale and lets the system
                        // prompt go ahead.
                        permissionToken.continuePermissionRequest();
                        Log.d(TAG, "onPermissionRationaleShouldBeShown");
                    }
                }).withErrorListener(new PermissionRequestErrorListener() {
            @Override
            public void onError(DexterError dexterError) {
                // Errors are shown in a toast and reported to Unity as RESULT_ERROR; no settings
                // dialog follows.
                Toast.makeText(activity, String.format("Permission request error %s", dexterError.toString()), Toast.LENGTH_LONG).show();
                listenerCallBack(RESULT_ERROR);
            }
        }).check();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored: any return from the settings page reruns checkPermission,
        // which either reports the grant or requests again.
        if (requestCode == RESULT_CODE) {
            checkPermission();
        }
    }


    /**
     * 返回结果给Unity
     *
     * @param result 结果
     */
    public void listenerCallBack(int result) {
        // Stays empty if building the JSON throws, and the empty string is then still sent.
        String resultStr = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", result);
            resultStr = jsonObject.toString();
        } catch (Exception ignored) {

        }
        // Results are dropped unless init supplied a callback name; an empty name is stopped
        // inside sendMessageToUnity.
        if (unityCallbackName != null) {
            sendMessageToUnity(unityObjectName, unityCallbackName, resultStr);
        }
    }

    /**
     * 向Unity发送一条信息
     *
     * @param gameobjedctName  Unity控件名字
     * @param calledmethodName Unity方法名字
     * @param message          Unity方法的参数
     */
    private void sendMessageToUnity(String gameobjedctName,
                                       String calledmethodName, String message) {
        try {
            if (calledmethodName == null || "".equals(calledmethodName)) {
                Log.i(TAG, "PermissionMgr callbackName is null");
                return;
            }
            Log.i(TAG, "PermissionMgr send msg to objName=" + gameobjedctName + " callbackName="
                    + calledmethodName + " and message is "
                    + message);
            // Exceptions from the Unity bridge are caught and logged, so a failed delivery does
            // not propagate into the permission flow.
            UnityPlayer.UnitySendMessage(gameobjedctName, calledmethodName,
                    message);
            Log.i(TAG, "PermissionMgr send finish ");
        } catch (Exception e) {
            Log.i(TAG, "PermissionMgr send error " + e.toString());
            e.printStackTrace();
        }
    }

}
