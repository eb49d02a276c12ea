/*
 * Runs up to 60 rounds, stopping early after 10 rounds spent on the game screen. Each round opens
 * the activity the last round started, answers a new permission request, advances time and pumps
 * Unity messages. The application's queue of started activities and the last answered request
 * carry state from one round to the next.
 */
package com.solrolin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrolin.hjlmzbz.NativeHandleActivity;
import com.solrolin.plugin.PluginMsg;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.GameServer;

/**
 * The start command (README): runs the app the way Android does, under Robolectric. It does the host's
 * part only: starts the stand-in game server, launches the launcher activity, lets time pass, starts
 * each activity the app asks for, answers the system permission prompt as a user tapping Allow, and calls
 * PluginMsg.dispatchMessage() as the Unity engine does each frame. It prints each screen it reaches;
 * the UnityPlayer stand-in prints each Unity message. The normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start();
        AppTestSupport.device();
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = null;
        int gameSteps = 0;
        ShadowActivity.PermissionsRequest answered = null;
        for (int step = 0; step < 60 && gameSteps < 10; step++) {
            // A permission request intent resolves to no activity, so it is neither reported as
            // missing nor started. The request itself is read from the current activity below.
            ResolveInfo target = next == null ? null : app.getPackageManager().resolveActivity(next, 0);
            if (next != null && target == null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                System.out.println("[system] no screen here for " + next);
            } else if (target != null) {
                String name = target.activityInfo.name;
                // The intent is handed to the new activity, so it sees what it was started with.
                current = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup().get();
                screen(current);
            }
            ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
            // Comparing by identity answers each request once. A later request is a new object and
            // is answered in its own round.
            if (request != null && request != answered) {
                System.out.println("[system] permission prompt " + Arrays.toString(request.requestedPermissions) + " -> Allow");
                answered = request;
                // Granting first and then calling back with PERMISSION_GRANTED for each permission
                // keeps the activity's own permission checks in agreement with the result it gets.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            // Half a second of main-looper time runs delayed work such as the splash timer. The
            // short real sleep lets background threads reach the server before messages are
            // dispatched.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            PluginMsg.dispatchMessage();
            // This is null when nothing new started, so the next round keeps the current activity.
            next = shadowOf(app).getNextStartedActivity();
            gameSteps += current instanceof NativeHandleActivity ? 1 : 0;
        }
        screen(current);
        server.stop();
    }

    private static void screen(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("[screen] " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : "")
                + " shows:" + texts);
        // Only the latest dialog is printed, and only while it shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            StringBuilder dialogTexts = new StringBuilder();
            collect(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("[dialog] " + dialogTexts);
        }
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A text view with text is printed in quotes; one with empty text prints nothing but its
        // children are still walked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        } else if (view instanceof ImageView) {
            // An image view with no drawable falls back to its background. It prints the resource
            // entry name, or none when the image did not come from a resource (id 0).
            Drawable image = ((ImageView) view).getDrawable() != null ? ((ImageView) view).getDrawable() : view.getBackground();
            int id = image == null ? 0 : shadowOf(image).getCreatedFromResId();
            out.append(" [image ").append(id > 0 ? view.getResources().getResourceEntryName(id) : "none").append(']');
        }
        if (view instanceof ViewGroup) {
            // Children are walked in their index order, so texts print in the order the layout
            // holds them.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
