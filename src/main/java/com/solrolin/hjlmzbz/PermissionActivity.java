/*
 * A gate shown at launch before the game. It puts up a black full-screen view and reads a
 * semicolon-separated permission list from the "PERMISSION" I18N string. It requests only those
 * permissions not yet granted, and once all are granted it finishes itself and starts
 * NativeHandleActivity. After a denial it shows a dialog. Confirming asks again if the system can
 * still show the prompt, or otherwise opens the app's settings page; coming back from settings
 * reruns the whole check. Declining quits the app. The pending list and the flag that decides
 * between prompt and settings are static and shared by these steps.
 */
package com.solrolin.hjlmzbz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solrolin.utils.CommomDialog;
import com.solrolin.utils.I18NMgr;
import com.solrolin.utils.Kits;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity
{
    private static final String TAG = "PermissionActivity";
    /**
     * The two request codes tell a system permission result apart from a return from the settings
     * screen.
     */
    private static final int LT_REQUEST_PERMISSIONS = 1001;
    private static final int LT_BACK_FROM_SETTING = 1002;

    public static PermissionActivity currentActivity;
    /**
     * Static, so it outlives this instance; it is reset on each permission result.
     */
    private static boolean canShowRequestPermission = true;	// 仍可再次弹出系统权限申请
    /**
     * Rebuilt from scratch on each check and on each result, so it holds only the permissions
     * still missing.
     */
    private static List<String>  ungetPermissionsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        currentActivity = this;
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (NetGameApp.getInstance() != null)
            NetGameApp.getInstance().addActivity(this);

        I18NMgr.getInstance().Init(this);

        // The request runs before initView; if everything is already granted, enterGame finishes
        // the activity at once, and initView still runs afterwards.
        requestPermission();
        initView();
    }

    @Override
    protected void onDestroy()
    {
        if (NetGameApp.getInstance() != null)
            NetGameApp.getInstance().delActivity(this);
        super.onDestroy();
    }

    private void initView()
    {
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        ImageView bgView = new ImageView(this);
        bgView.setBackgroundColor(Color.BLACK);
        bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frameLayout.addView(bgView, 0, rlp);
        setContentView(frameLayout, rlp);
    }

    private void requestPermission()
    {
        // For example, "android.permission.CAMERA;android.permission.RECORD_AUDIO" splits into two
        // entries, while an empty string goes straight to the game.
        String permisionStr = I18NMgr.getInstance().GetString("PERMISSION").trim();
        if (permisionStr != null && permisionStr.length() > 0)
        {
            Log.d(TAG, "permission = " + permisionStr);
            String[] permissionsList = permisionStr.split(";");
            requestPermission(permissionsList);
        }
        else
        {
            enterGame();
        }
    }

    private void requestPermission(String[] permissions)
    {
        ungetPermissionsList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) !=
                    PackageManager.PERMISSION_GRANTED)
                ungetPermissionsList.add(permissions[i]);
        }

        if(ungetPermissionsList.isEmpty()) {
            Log.d(TAG, "get all permissions");
            enterGame();
            return;
        }

        String[] strings = ungetPermissionsList.toArray(new String[ungetPermissionsList.size()]);
        Log.d(TAG, "requestPermission, length = "+strings.length);
        // The answer comes back in onRequestPermissionsResult with LT_REQUEST_PERMISSIONS.
        ActivityCompat.requestPermissions(this, strings,LT_REQUEST_PERMISSIONS);
    }

    private void showPermissionDialog()
    {
        CommomDialog dialog = new CommomDialog(this).setTitle("Tips")
                .setTips(I18NMgr.getInstance().GetString("PERMISSION_DIALOG_TITLE"))
                .setCancelText(I18NMgr.getInstance().GetString("PERMISSION_DIALOG_NO"))
                .setSureText(I18NMgr.getInstance().GetString("PERMISSION_DIALOG_YES"))
                .setListener(new CommomDialog.OnCloseListener()
                {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm)
                    {
                        if(confirm)
                        {
                            if( canShowRequestPermission ) //显示权限弹窗
                            {
                                // Asks again only for the permissions denied in the latest result.
                                String[] strings = ungetPermissionsList.toArray(
                                        new String[ungetPermissionsList.size()]);
                                requestPermission(strings);
                            }
                            else
                            {
                                // 打开 相应位置界面
                                openSetting();
                            }
                        }
                        else{
                            // Declining ends the whole app rather than just this screen.
                            Kits.finishApp();}
                    }
                });

        dialog.show();
    }

    private void openSetting()
    {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        // The settings screen's result code is ignored; onActivityResult reruns the full check,
        // because the user may have granted some, all or none.
        startActivityForResult(intent, LT_BACK_FROM_SETTING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == LT_BACK_FROM_SETTING) {
            requestPermission();
        }
    }

    private void enterGame()
    {
        // The activity finishes itself before starting the game, so it does not stay in the back
        // stack.
        finish();

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), NativeHandleActivity.class);
        startActivity(intent);

        Log.d(TAG, "enterGame");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(requestCode == LT_REQUEST_PERMISSIONS)
        {
            // 收集被拒绝的权限，只要有一项不能再弹出申请就改为打开设置
            ungetPermissionsList.clear();
            canShowRequestPermission = true;

            for (int index = 0; index < grantResults.length; index++)
            {
                if(grantResults[index] != PackageManager.PERMISSION_GRANTED)
                {
                    ungetPermissionsList.add(permissions[index]);
                    // The flag is true only if every denied permission can still be prompted. For
                    // example, with two denials where one returns false here (such as after "don't
                    // ask again"), the flag becomes false and confirming the dialog opens
                    // settings.
                    canShowRequestPermission &= ActivityCompat.shouldShowRequestPermissionRationale(
                            this, permissions[index]);
                }
            }

            // If grantResults is empty, the list stays empty and the game is entered.
            if(ungetPermissionsList.isEmpty())
                enterGame();
            else
                showPermissionDialog();
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
