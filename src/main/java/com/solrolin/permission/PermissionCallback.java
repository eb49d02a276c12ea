/*
 * Receives permission request outcomes as JSON whose code field holds one of these constants.
 */
package com.solrolin.permission;

public interface PermissionCallback {
    public static final String Success = "0"; // 成功返回
    public static final String Cancel = "1"; // 点击取消返回
    public static final String DonnotShowAgain = "2"; // 点击不在提示 返回
    public void result(String Desc);
}
