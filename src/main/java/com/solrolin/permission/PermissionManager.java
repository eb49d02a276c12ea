/*
 * Runs one permission request at a time through a custom confirmation dialog, the system prompt
 * and the app settings page, and reports the outcome as JSON to a callback. Request stores the
 * activity, permissions, dialog texts and callback in static fields that every later step reads,
 * so a new Request replaces an unfinished one. Results come back only if the host activity
 * forwards its onRequestPermissionsResult and onActivityResult calls to this instance. Both then
 * sort the permissions into granted, no longer askable by the system, or cancelled.
 */
package com.solrolin.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solrolin.utils.CommomDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PermissionManager {
    private static final String LOG_TAG = "PermissionManager";
    /**
     * Created lazily on the first getInstance call; all state is static, so this instance only
     * carries the methods.
     */
    private static PermissionManager Instance;
    private static Activity currentActivity;
    private static PermissionCallback currentCallback;

    private static String permissionDialogTitle;
    private static String permissionDialogInfo;
    private static String permissionDialogSureText;
    private static String permissionDialogCancleText;
    private static String[] currentPermission;
    // Permissions asked of the system at least once; only these can have stopped asking.
    private static final Set<String> requestedPermissions = new HashSet<String>();
    /**
     * Request codes that route the system prompt's result and the return from settings back to
     * notifyResult.
     */
    private static final int LT_REQUEST_PERMISSIONS = 1001;
    private static final int LT_BACK_FROM_SETTING = 1002;

    public static PermissionManager getInstance() {
        if (Instance == null) {
            Instance = new PermissionManager();
        }
        return Instance;
    }

    /**
     * 申请权限函数
     *
     * @param thisActivity            当前的Activity
     * @param permission              需要申请的权限
     * @param permissionDialogTitle   权限弹窗提示的标题, 比如: "定位权限"
     * @param permissionDialogInfo    权限弹窗提示的消息
     * @param permissionDialogSureText 权限弹窗确认按钮的文本, 比如: 确认
     * @param permissionDialogCancleText 权限弹窗取消按钮的文本, 比如: 取消
     * @param thisCallback    当前申请权限的回调
     */
    public void Request(  Activity thisActivity, String[] permission, String permissionDialogTitle,
                          String permissionDialogInfo,
                          String permissionDialogSureText, String permissionDialogCancleText, PermissionCallback thisCallback) {

        // The callback is dereferenced on every notifyResult, so it must be non-null.
        currentActivity = thisActivity;
        currentPermission = permission;
        // These instance-style assignments write the static fields, which every caller of
        // getInstance shares.
        this.permissionDialogTitle = permissionDialogTitle;
        this.permissionDialogInfo = permissionDialogInfo;
        this.permissionDialogSureText = permissionDialogSureText;
        this.permissionDialogCancleText = permissionDialogCancleText;
        currentCallback = thisCallback;
        // A null or empty permission array counts as all granted and succeeds at once without
        // showing a dialog.
        if (IsAllPermissionOK()) {
            notifyResult(PermissionCallback.Success);
        } else {
            showPermissionDialog();
        }
    }

    /**
     * 看是否获得所有权限
     */
    private boolean IsAllPermissionOK() {
        for (int i = 0; currentPermission != null && i < currentPermission.length; ++i) {
            String permission = currentPermission[i];
            int ret = ContextCompat.checkSelfPermission(currentActivity, permission);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 返回 true表示有权限不再弹出系统申请提示
     */
    private boolean IsDonnotShowPermissionDialog() {
        // True as soon as a denied permission that was asked before reports no rationale. The
        // platform also reports no rationale for a granted or never-requested permission, so
        // those are passed over.
        for (int i = 0; currentPermission != null && i < currentPermission.length; ++i) {
            String permission = currentPermission[i];
            boolean ret = ActivityCompat.shouldShowRequestPermissionRationale(
                    currentActivity, permission);
            if (!ret && requestedPermissions.contains(permission) && ContextCompat.checkSelfPermission(
                    currentActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通知结果
     */
    private void notifyResult() {
        // Success when all are granted; DonnotShowAgain when the system will no longer ask for
        // one of the denied ones; Cancel otherwise.
        if (IsAllPermissionOK()) {
            notifyResult(PermissionCallback.Success);
        } else if (IsDonnotShowPermissionDialog()) {
            notifyResult(PermissionCallback.DonnotShowAgain);
        } else {
            notifyResult(PermissionCallback.Cancel);
        }
    }

    /**
     * 通知结果
     */
    private void notifyResult(String code) {
        // Joins the permissions with ';' and no trailing separator; e.g. CAMERA and RECORD_AUDIO
        // give "android.permission.CAMERA;android.permission.RECORD_AUDIO". The callback then
        // receives {"permissions": that string, "code": the given code}.
        String permissionstr = "";
        for (int i = 0; currentPermission != null && i < currentPermission.length; ++i) {
            String permission = currentPermission[i];
            permissionstr += permission;
            if (i != currentPermission.length - 1) {
                permissionstr += ";";
            }
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("permissions", permissionstr);
            obj.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(LOG_TAG, "Desc = " + obj.toString());
        currentCallback.result(obj.toString());
    }

    /**
     * 权限申请结果
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Other request codes are ignored, so prompts the host starts for its own reasons pass
        // through untouched.
        if (requestCode == LT_REQUEST_PERMISSIONS) {
            notifyResult();
        }
    }

    /**
     * 从设置页返回
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the return from the settings page opened by openSetting is handled. The result code
        // is not used, so leaving settings by any means rechecks the permissions.
        if (requestCode == LT_BACK_FROM_SETTING) {
            notifyResult();
        }
    }

    /**
     * Shows the explanatory dialog before any system prompt; cancelling it reports Cancel
     * directly, without asking the system.
     */
    private void showPermissionDialog()
    {
        CommomDialog dialog = new CommomDialog(currentActivity)
                .setTitle(permissionDialogTitle)
                .setTips(permissionDialogInfo)
                .setCancelText(permissionDialogCancleText)
                .setSureText(permissionDialogSureText)
                .setListener(new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            // On confirm, if the system will not ask for a permission again, the
                            // system prompt is skipped and the app settings page opens; its result
                            // comes back through onActivityResult with LT_BACK_FROM_SETTING.
                            if (IsDonnotShowPermissionDialog())
                            {
                                openSetting();
                            } else
                            {
                                // Recording each permission before the prompt lets
                                // IsDonnotShowPermissionDialog tell a permanent denial from a
                                // permission never asked. The set lives in memory only, so it
                                // starts empty in each new process.
                                requestedPermissions.addAll(Arrays.asList(currentPermission));
                                ActivityCompat.requestPermissions(
                                        currentActivity, currentPermission,
                                        LT_REQUEST_PERMISSIONS);
                            }
                        }
                        else
                        {   // 返回
                            notifyResult(PermissionCallback.Cancel);
                        }
                    }
                });
        dialog.show();
    }

    private void openSetting()
    {
        // Opens this app's details page in system settings so the user can grant the permissions
        // by hand.
        Uri packageURI = Uri.parse("package:" + currentActivity.getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        currentActivity.startActivityForResult(intent, LT_BACK_FROM_SETTING);
    }
}
