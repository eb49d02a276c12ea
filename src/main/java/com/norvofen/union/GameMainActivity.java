/*
 * Relays Android lifecycle, intent, result, configuration, back-key and key events from a Firebase
 * messaging Unity player activity to the static NorvofenUnity bridge. Most callbacks run the super
 * implementation first and forward afterwards. onDestroy and onKeyDown forward first. It also
 * offers a package-manager permission check that reports false instead of throwing.
 */
package com.norvofen.union;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.firebase.MessagingUnityPlayerActivity;

/**
 * 游戏Activity基类<br>
 * 传递生命周期事件到 SDK
 */
public class GameMainActivity extends MessagingUnityPlayerActivity {

    private String[] permissionsReadPhoneState = new String[]{"android.permission.READ_PHONE_STATE"};

    /**
     * Unlike the other lifecycle callbacks, onCreate forwards nothing to NorvofenUnity; only the
     * Unity player setup in super runs here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Asks the package manager whether this app's own package holds the given permission. An
     * exception from the lookup is printed and reported as not granted, so the result is true only
     * for PERMISSION_GRANTED.
     */
    public boolean checkPermission(Context context, String permission) {
        int result;
        try {
            PackageManager pm = context.getPackageManager();
            result = pm.checkPermission(permission, context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each lifecycle callback lets the Unity activity handle the event first, then forwards it to
     * NorvofenUnity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        NorvofenUnity.start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NorvofenUnity.restart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume is the one callback that hands the activity itself to NorvofenUnity, so the
        // bridge receives the current activity each time it comes to the foreground.
        NorvofenUnity.resume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NorvofenUnity.newIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NorvofenUnity.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        NorvofenUnity.stop();
    }

    @Override
    protected void onDestroy() {
        // This forwards before super.onDestroy, the reverse of the other callbacks, so
        // NorvofenUnity tears down before the Unity activity's own destroy runs.
        NorvofenUnity.destroy();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // finish is forwarded after super.finish has requested that the activity close.
        super.finish();
        NorvofenUnity.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NorvofenUnity.activityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        NorvofenUnity.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        NorvofenUnity.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        NorvofenUnity.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is forwarded first, and whether the key counts as handled is decided only by
        // super's return value.
        NorvofenUnity.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

}
