/*
 * Simulates a platform account and payment channel on top of NorvofenAdapter and reports every
 * step through DefaultCallback with numeric result codes. The intended order is init, then
 * platformLogin to capture a user name from a dialog, then ltuserLogin to exchange it for a server
 * user id, then createLtOrder to obtain an order id, then platformPay to post a payment notice
 * built from all of these values. Each of the first steps checks the state its predecessor sets
 * and reports code 11 when it is missing, while platformPay sends whatever values are held at that
 * moment. platformPay and quit move themselves onto the main thread before building their dialogs.
 */
package com.norvofen.union.platform;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fxlib.util.FAApk;
import com.fxlib.util.FADevice;
import com.fxlib.util.FJHttp;
import com.fxlib.util.FJThread;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NorvofenDemo extends NorvofenAdapter {
    /**
     * Set only by init; platformLogin refuses to run until it is true.
     */
    private boolean isInitSuccess = false;
    /**
     * Server-side user id from ltuserLogin; it is null until then and is reset by switchAccount
     * and logout, which makes createLtOrder refuse again.
     */
    public String mLtUserId = null;
    public String mLtOrderId;
    /**
     * First holds the trimmed name typed in the login dialog, then is replaced by the platform_uid
     * the server returns in ltuserLogin.
     */
    public String mUserName;
    /**
     * Kept in a field so that the background payment request reports to the callback of the most
     * recent platformPay call.
     */
    public DefaultCallback mPayCallback;

    private static final String NORVOFEN_LOGIN_URL = "http://api.demo-host.example/user/platlogin";
    private static final String NORVOFEN_ORDER_URL = "http://api.demo-host.example/order/allplat";
    private static final String NORVOFEN_CALLBACK_URL = "http://api.demo-host.example/charge_demo/notify";

    @Override
    public void init(DefaultCallback defaultCallback) {
        // There is nothing to set up, so initialisation succeeds at once with code 10.
        isInitSuccess = true;
        defaultCallback.onCallback(10, "初始化成功", null);
    }

    @Override
    public void platformLogin(final DefaultCallback defaultCallback) {
        if (!isInitSuccess) {
            defaultCallback.onCallback(11, "未初始化", null);
            return;
        }
        float scale = getActivity().getResources().getDisplayMetrics().density;

        LinearLayout loginDialog = new LinearLayout(getActivity());
        loginDialog.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // Ten density-independent pixels are converted to pixels and truncated; at density 2.0
        // this gives 20.
        int padding = (int) (10 * scale);
        loginDialog.setPadding(padding, padding, padding, padding);
        loginDialog.setOrientation(LinearLayout.HORIZONTAL);


        TextView username = new TextView(getActivity());
        username.setText("用户名：");
        loginDialog.addView(username, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        final EditText editText = new EditText(getActivity());
        editText.setHint("用户名为admin0~admin9");
        loginDialog.addView(editText, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog is not cancelable, so the callback fires only through one of the two buttons:
        // 10 after storing the name, or 12 on cancel.
        builder.setCancelable(false);
        builder.setTitle("用户登录：");
        builder.setView(loginDialog);
        builder.setPositiveButton("登陆",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty field still counts as a login here and leaves an empty string,
                        // which ltuserLogin accepts because it only checks for null.
                        mUserName = editText.getText().toString().trim();
                        defaultCallback.onCallback(10, "登录成功", null);
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        defaultCallback.onCallback(12, "登录取消", null);
                    }
                });
        builder.show();
    }

    @Override
    public void ltuserLogin(final DefaultCallback defaultCallback) {
        if (mUserName == null) {
            defaultCallback.onCallback(11, "请先登录", null);
            return;
        }
        // The response is read as a return value, so the whole exchange completes within this call
        // on the caller's thread.
        try {
            JSONObject platForm = new JSONObject();
            platForm.put("version", "1");
            platForm.put("user_name", mUserName);

            Map<String, String> params = new HashMap<String, String>();
            params.put("app_id", getLtAppId());
            params.put("channel_id", getLtChannelId());
            // The device uuid is sent only when the phone-state permission is granted; otherwise
            // the key is left out of the request.
            if (SystemUtil.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE))
                params.put("uuid", FADevice.getUUID(getAppContext()));

            params.put("plat_type", getAccessPlatform());
            // The platform-specific part travels as a JSON string inside one form field, e.g.
            // {"version":"1","user_name":"admin3"}.
            params.put("plat_data", platForm.toString());

            String ret = FJHttp.request(NORVOFEN_LOGIN_URL, params, "post");
            JSONObject loginInfo = new JSONObject(ret);
            // Any status other than 1 is a rejection; a missing key or a non-JSON body throws
            // instead and is reported by the catch as code 11 with the exception message.
            int status = loginInfo.getInt("status");
            if (status != 1) {
                defaultCallback.onCallback(11, "登录失败", null);
                return;
            }
            mLtUserId = loginInfo.getJSONObject("content").getString("uid");
            // This overwrites the name typed in the dialog, so later payment requests send the
            // server's platform_uid as user_name.
            mUserName = loginInfo.getJSONObject("platform_data").getString("platform_uid");

            Log.d("NorvofenAdapter", "乐堂用户ID: " + mLtUserId);
            Log.d("NorvofenAdapter", "Demo用户ID: " + mUserName);

            defaultCallback.onCallback(10, "登录成功", loginInfo);
        } catch (Exception e) {
            e.printStackTrace();
            defaultCallback.onCallback(11, "登录失败，Exception: " + e.getMessage(), null);
        }
    }

    @Override
    public void antiAddictionQuery(DefaultCallback defaultCallback) {
        // Always answers code 3 without any lookup.
        defaultCallback.onCallback(3, "未知用户", null);
    }

    @Override
    public void switchAccount() {
        // Clearing the id first makes createLtOrder refuse until a new login sets it again.
        mLtUserId = null;
        login();
    }

    @Override
    public void logout(DefaultCallback defaultCallback) {
        mLtUserId = null;
        super.logout(defaultCallback);
    }

    @Override
    public void createLtOrder(DefaultCallback defaultCallback) {
        if (mLtUserId == null) {
            defaultCallback.onCallback(11, "请先登录", null);
            return;
        }
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("userid", mLtUserId);
            params.put("appId", getNorvofenInfo().get("LtAppId"));
            params.put("instantid", getNorvofenInfo().get("LtInstantId"));
            params.put("reserve", getNorvofenInfo().get("LtReserve"));

            JSONObject platForm = new JSONObject();
            platForm.put("version", "1");
            params.put("plat_type", getAccessPlatform());
            params.put("plat_data", platForm.toString());

            String ret = FJHttp.request(NORVOFEN_ORDER_URL, params, "post");
            JSONObject obj = new JSONObject(ret);
            // getString throws when orderId is absent, and the catch reports code 11; an empty
            // string instead reaches the length check below.
            mLtOrderId = obj.getString("orderId");

            Log.d("NorvofenAdapter", "ltUserId: " + mLtUserId);
            Log.d("NorvofenAdapter", "orderId: " + mLtOrderId);

            if (mLtOrderId != null && mLtOrderId.length() > 0) {
                defaultCallback.onCallback(10, "订单创建成功", null);
            } else {
                defaultCallback.onCallback(11, "订单创建失败, orderid=0", null);
            }
        } catch (Exception e) {
            defaultCallback.onCallback(11, "订单创建失败", null);
            e.printStackTrace();
        }
    }

    @Override
    public void platformPay(final DefaultCallback defaultCallback) {
        mPayCallback = defaultCallback;
        // Off the UI thread, the whole call is reposted to the main handler and this invocation
        // returns; the reposted call passes this check and builds the dialog.
        if (!FAApk.isUiThread()) {
            FAApk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    platformPay(defaultCallback);
                }
            });
            return;
        }
        float scale = getActivity().getResources().getDisplayMetrics().density;
        LinearLayout payDialog = new LinearLayout(getActivity());
        payDialog.setLayoutParams(new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        int padding = (int) (10 * scale);
        payDialog.setPadding(padding, padding, padding, padding);
        payDialog.setOrientation(LinearLayout.HORIZONTAL);

        TextView tipTextView = new TextView(getActivity());
        tipTextView.setText("支付金额：");
        payDialog.addView(tipTextView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        final EditText editText = new EditText(getActivity());
        editText.setHint("单位：分");
        // The number input type limits the keyboard to digits, but the field is prefilled from the
        // MoneyAmount configuration entry as it stands.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setText(getNorvofenInfo().get("MoneyAmount"));
        payDialog.addView(editText, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle("确认支付：");
        builder.setView(payDialog);
        builder.setPositiveButton("支付",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int money;
                        try {
                            // Values beyond int range, e.g. 3000000000, fail to parse just like
                            // empty text and become 0, so they are rejected below.
                            money = Integer.parseInt(editText.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            // empty or unparsable input counts as an invalid amount
                            money = 0;
                        }
                        // Zero or negative amounts show an alert and report code 21 without
                        // contacting the server.
                        if (money <= 0) {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("支付金额不正确")
                                    .setPositiveButton("确定", null)
                                    .show();
                            defaultCallback.onCallback(21, "支付金额不正确", null);
                            return;
                        }
                        requestServer(money);
                    }

                    // Runs on a pooled thread so the network request stays off the UI thread; the
                    // result is reported from that pooled thread through mPayCallback.
                    private void requestServer(final int money) {
                        FJThread.getCachedPool().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("user_name", mUserName);
                                    params.put("lt_userid", mLtUserId);
                                    params.put("money", money + "");
                                    params.put("lt_orderid", mLtOrderId);
                                    // The current time in milliseconds serves as the platform
                                    // order id.
                                    params.put("platform_orderid", System.currentTimeMillis() + "");

                                    String ret = FJHttp.request(NORVOFEN_CALLBACK_URL, params, "post");
                                    // Only an exact body of success counts as paid (code 20) and
                                    // any other text gives code 21; an exception is only printed,
                                    // so no callback fires in that case.
                                    if ("success".equals(ret)) {
                                        mPayCallback.onCallback(20, "支付成功", null);
                                    } else {
                                        mPayCallback.onCallback(21, "支付失败", null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        defaultCallback.onCallback(22, "支付取消", null);
                    }
                });
        builder.show();
    }

    @Override
    public void quit(final DefaultCallback defaultCallback) {
        if (!FAApk.isUiThread()) {
            FAApk.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    quit(defaultCallback);
                }
            });
            return;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("选择退出结果：");
        // Item 0 starts checked, but the listener runs only when an item is tapped.
        alertDialog.setSingleChoiceItems(new String[] {
                "退出成功", "退出失败", "退出取消", "自定义退出"
        }, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // A tap acts at once, with no confirm button: indexes 0 to 3 map to codes 30 to
                // 33, and only index 0 also finishes the activity.
                switch (whichButton) {
                    case 0:
                        defaultCallback.onCallback(30, "退出成功", null);
                        getActivity().finish();
                        break;
                    case 1:
                        defaultCallback.onCallback(31, "退出失败", null);
                        break;
                    case 2:
                        defaultCallback.onCallback(32, "退出取消", null);
                        break;
                    case 3:
                        defaultCallback.onCallback(33, "自定义退出", null);
                        break;
                }
                // The dialog is dismissed after every choice, including the one that finishes the
                // activity.
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void showToolbar() {
        // Only shows a toast naming the action.
        printToast("显示工具条");
    }

    @Override
    public void hideToolbar() {
        printToast("隐藏工具条");
    }
}
