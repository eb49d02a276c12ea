/*
 * Checks the startup chain from the splash logo through the permission screen to the game
 * activity, and the Kits helpers that finish or restart the app. Each test builds activities with
 * Robolectric and reads what they started from the application's queue through nextScreen, which
 * skips the system's permission-request intents. Denial cases steer the permission screen by
 * setting what shouldShowRequestPermissionRationale answers and by feeding results to
 * onRequestPermissionsResult. The splash's static isShowExitPage flag is put back to false after
 * each test, since static state outlives a single test.
 */
package com.solrolin;

import static com.solrolin.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldalor.globalwar.R;
import com.norvofen.union.SplashActivity;
import com.solrolin.hjlmzbz.NativeHandleActivity;
import com.solrolin.hjlmzbz.NetGameApp;
import com.solrolin.hjlmzbz.PermissionActivity;
import com.solrolin.utils.Kits;

import java.util.concurrent.TimeUnit;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * The permissions are listed in the order the permission screen requests them.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        setUp();
    }

    @After
    public void stop() throws Exception {
        SplashActivity.isShowExitPage = false;
        tearDown();
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private String nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            next = shadowOf(app).getNextStartedActivity(); // the system's prompt
        }
        // Null when nothing was started; otherwise the intent is resolved to the class of the
        // activity it targets.
        return next == null ? null : app.getPackageManager().resolveActivity(next, 0).activityInfo.name;
    }

    @Test
    public void logoShowsForItsTimeThenThePermissionScreenStarts() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The logo is the last child of the content view: a black background holding the app icon.
        ViewGroup logo = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(0xff000000, ((ColorDrawable) logo.getBackground()).getColor());
        assertEquals(R.drawable.app_icon, shadowOf(((ImageView) logo.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // Nothing starts after 1.9 s of logo time. The permission screen starts once 2 s have
        // passed, and the splash finishes.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(nextScreen());

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(PermissionActivity.class.getName(), nextScreen());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void logoIsSkippedWhenBroughtToFrontOrBadlySet() throws Exception {
        // Brought to the front, the splash finishes at once and starts nothing.
        Intent front = launcher().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        assertTrue(Robolectric.buildActivity(SplashActivity.class, front).setup().get().isFinishing());
        assertNull(nextScreen());

        // A colour without # skips the logo, as does a logo image that is not there. In both cases
        // create() alone already starts the permission screen, with no time passing.
        config("platform_logo_bgcolor", "ff000000");
        Robolectric.buildActivity(SplashActivity.class, launcher()).create();
        assertEquals(PermissionActivity.class.getName(), nextScreen());

        config("platform_logo_bgcolor", "#ff000000");
        config("platform_logo_img", "no_such_logo.png");
        Robolectric.buildActivity(SplashActivity.class, launcher()).create();
        assertEquals(PermissionActivity.class.getName(), nextScreen());
    }

    @Test
    public void lowMemoryShowsAnExitDialogInsteadOfTheLogo() throws Exception {
        // With a very large mobile_memory_num, the splash shows a non-cancelable low-memory dialog
        // and starts nothing, even after 3 s.
        config("mobile_memory_num", "100000000");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("内存不足,不能完美运行游戏", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(nextScreen());

        // The dialog's positive button exits with status 0 and finishes the splash.
        assertEquals(0, exitStatusOf(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void permissionScreenAsksForTheMissingOnesThenStartsTheGame() {
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // All missing permissions go in one request, and nothing starts until it is answered.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertNull(nextScreen());

        shadowOf(app).grantPermissions(PERMISSIONS);
        // Once granted, the result starts the game and finishes this screen.
        screen.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{0, 0});
        assertEquals(NativeHandleActivity.class.getName(), nextScreen());
        assertTrue(screen.isFinishing());

        // With the permissions already held, a new permission screen requests nothing and goes
        // straight to the game.
        PermissionActivity again = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(NativeHandleActivity.class.getName(), nextScreen());
    }

    private Dialog deny(PermissionActivity screen) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // -1, PERMISSION_DENIED, for both permissions makes the screen show its denial dialog,
        // picked up as the latest dialog.
        screen.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{-1, -1});
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aDenialShowsTheDialogWhoseConfirmAsksAgainOrOpensSettings() {
        // While a rationale may still be shown for both permissions, confirming the dialog
        // requests again with a new request object, and the dialog closes.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[1], true);
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Dialog dialog = deny(screen);
        assertEquals(Arrays.asList("Tips", "The game needs storage and phone permissions to run.", "Quit", "Allow"),
                texts(dialog.getWindow().getDecorView()));
        ShadowActivity.PermissionsRequest first = shadowOf(screen).getLastRequestedPermission();
        dialog.findViewById(R.id.submit).performClick();
        assertNotSame(first, shadowOf(screen).getLastRequestedPermission());
        assertFalse(dialog.isShowing());

        // With no rationale left for one permission, confirming opens the app's system settings
        // for a result instead. Once the permissions are granted there, the returned result starts
        // the game.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[1], false);
        deny(screen).findViewById(R.id.submit).performClick();
        ShadowActivity.IntentForResult settings = nextForResult(screen);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.daldalor.globalwar", settings.intent.getDataString());
        shadowOf(app).grantPermissions(PERMISSIONS);
        shadowOf(screen).receiveResult(settings.intent, 0, null);
        assertEquals(NativeHandleActivity.class.getName(), nextScreen());
    }

    @Test
    public void cancellingTheDenialDialogEndsTheApp() {
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Dialog dialog = deny(screen);
        // Cancel exits with status 0 and finishes the screen.
        assertEquals(0, exitStatusOf(() -> dialog.findViewById(R.id.cancel).performClick()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void finishAppFinishesTheTrackedActivitiesAndExits() throws Exception {
        ActivityController<NativeHandleActivity> game = Robolectric.buildActivity(NativeHandleActivity.class).setup();
        // The application is the NetGameApp instance. finishApp finishes the game activity it
        // tracks and exits with status 0.
        assertSame(app, NetGameApp.getInstance());
        assertEquals(0, exitStatusOf(Kits::finishApp));
        assertTrue(game.get().isFinishing());
        game.destroy();
    }

    @Test
    public void restartAppRelaunchesTheLauncherOrSchedulesTheCurrentIntent() throws Exception {
        ActivityController<NativeHandleActivity> game = Robolectric.buildActivity(NativeHandleActivity.class).setup();
        // restartApp finishes the game and starts the launcher SplashActivity with
        // FLAG_ACTIVITY_CLEAR_TOP, without exiting the process.
        Kits.restartApp();
        assertTrue(game.get().isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // restartApp2 exits with status 0 and leaves an alarm whose PendingIntent holds the intent
        // of the current game activity.
        assertEquals(0, exitStatusOf(() -> new Kits().restartApp2()));
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(NativeHandleActivity.class.getName(), relaunch.getComponent().getClassName());
        game.destroy();
    }
}
