/*
 * Tests NativeHandleActivity and the Kits calls Unity makes. They cover plugin registration and
 * SDK init, lifecycle forwarding to the SDK adapter, the splash screen, device and app info, saved
 * strings and language, system screens, permission dialogs, the Dexter storage check, Google
 * sign-in through Firebase, and the signature log check. @Before starts one activity; startGame
 * can add more, and @After destroys them all before AppTestSupport.tearDown. Answers are read back
 * as Unity messages through unityMessage, and screens opened for a result through nextForResult,
 * so each flow follows the same calls a tap would make.
 */
package com.solrolin;

import static com.solrolin.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldalor.globalwar.R;
import com.google.firebase.auth.FirebaseAuth;
import com.karumi.dexter.DexterActivity;
import com.norvofen.union.Norvofen;
import com.norvofen.union.platform.NorvofenDemo;
import com.norvofen.union.util.SignTool;
import com.norvofen.union.util.Tools;
import com.solrolin.hjlmzbz.NativeHandleActivity;
import com.solrolin.permission.PermissionManager;
import com.solrolin.permission.PermissionMgr;
import com.solrolin.plugin.PluginMgr;
import com.solrolin.utils.I18NMgr;
import com.solrolin.utils.Kits;
import com.solrolin.utils.ToolsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric supplies the Android framework, the shadows used for intents, dialogs and
 * permissions, and the default device settings.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Permission names are kept as plain strings and are matched against the requested arrays and
     * the JSON answers.
     */
    private static final String PHONE = "android.permission.READ_PHONE_STATE";
    private static final String STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String CAMERA = "android.permission.CAMERA";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller started, in order, so stop() can pause, stop and destroy each one and no
     * activity outlives its test.
     */
    private final List<ActivityController<NativeHandleActivity>> games = new ArrayList<>();
    private NativeHandleActivity game;

    @Before
    public void start() throws Exception {
        setUp();
        game = startGame();
    }

    /**
     * setup() drives the activity through create, start, postCreate, resume and visible; the
     * controller is kept for teardown.
     */
    private NativeHandleActivity startGame() {
        games.add(Robolectric.buildActivity(NativeHandleActivity.class).setup());
        return games.get(games.size() - 1).get();
    }

    @After
    public void stop() throws Exception {
        for (ActivityController<NativeHandleActivity> controller : games) {
            controller.pause().stop().destroy();
        }
        tearDown();
    }

    /**
     * Returns the drawable resource name behind the content view's last child, or null once that
     * child is no longer an ImageView. A background loaded from splash_zh gives "splash_zh".
     */
    private static String splashOf(NativeHandleActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        Object last = content.getChildAt(content.getChildCount() - 1);
        if (!(last instanceof ImageView)) {
            return null;
        }
        int id = shadowOf(((ImageView) last).getBackground()).getCreatedFromResId();
        return activity.getResources().getResourceEntryName(id);
    }

    @Test
    public void gameActivityLoadsPluginsInitsTheSdkAndForwardsItsLifecycle() throws Exception {
        // Reads the private registry; the expected list needs its keys kept in registration order.
        Map<String, ?> plugins = ReflectionHelpers.getField(PluginMgr.getInstance(), "pluginRegs");
        assertEquals(Arrays.asList("com.solrolin.plugin.thirdparty.NorvofenPlugin",
                "com.solrolin.plugin.thirdparty.GoogleAuthPlugin"), new ArrayList<>(plugins.keySet()));
        // The exact init reply: code 100, "Init Success" and an empty data object.
        assertEquals("{\"code\":100,\"info\":\"Init Success\",\"data\":{}}",
                unityMessage("SDKLinkUI.NorvofenCallBack").split(" ", 2)[1]);
        assertEquals("splash", splashOf(game));

        final List<String> heard = new ArrayList<>();
        // Replaces the SDK adapter by reflection with one that records only pause and
        // configuration changes, which shows what the activity forwards.
        ReflectionHelpers.setField(Norvofen.getInstance(), "mAdapter", new NorvofenDemo() {
            @Override
            public void onConfigurationChanged(Configuration config) {
                heard.add("configuration " + config.orientation);
            }

            @Override
            public void onPause() {
                heard.add("pause");
            }
        });
        // Only "pause" is recorded here because onResume is not overridden.
        games.get(0).pause().resume();
        Configuration landscape = new Configuration(game.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        games.get(0).configurationChange(landscape);
        // ORIENTATION_LANDSCAPE is 2, hence "configuration 2".
        assertEquals(Arrays.asList("pause", "configuration 2"), heard);

        // HideSplash runs twice off the main thread; waitFor idles the main looper until the
        // splash ImageView has gone.
        Thread unity = new Thread(() -> {
            Kits.HideSplash();
            Kits.HideSplash();
        });
        unity.start();
        unity.join();
        waitFor("splash hidden", () -> splashOf(game) == null);
    }

    @Test
    public void deviceAndAppInfoComeFromTheDevice() throws Exception {
        // netState WIFI and the mounted SD state come from the device set up in
        // AppTestSupport.device.
        JSONObject info = new JSONObject(Kits.getDeviceInfo());
        assertEquals("WIFI", info.getString("netState"));
        assertTrue(info.getInt("memory") > 0);
        assertEquals(Kits.GetUUid(), info.getString("uuid"));
        // US and en are the default locale of the test runtime.
        assertEquals("US", Kits.GetCountry());
        assertEquals("en", Kits.getLanguage());
        assertTrue(Integer.parseInt(Kits.GetTotalMemory()) > 0);
        assertEquals("War Game", Kits.GetAppName());
        assertEquals("com.daldalor.globalwar", Kits.GetPackageName());
        assertEquals("7.0.6", Kits.GetApplicationVersion());
        // Two calls return the same non-empty id.
        assertEquals(Kits.getUUID(), Kits.getUUID());
        assertFalse(Kits.getUUID().isEmpty());
        assertTrue(Kits.getPersistentDataPath().startsWith("/"));
        assertEquals(Kits.getPersistentDataPath() + "/Update/AssemblyDll/", ToolsUtils.getDllLibPath());
        assertEquals("com/daldalor/globalwar/NativeHandleActivity", ToolsUtils.getJniCallPath());
        assertEquals("mounted", Kits.getSDState());
        assertTrue(Kits.getSDPath().endsWith("/"));

        // Without the com.facebook.katana package installed, the web URL comes back unchanged.
        assertEquals("https://fb.example/page", Kits.openFBPage("https://fb.example/page", "42"));
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // versionCode 3002850 gives the facewebmodal link; 3002849, one lower, gives the page-id
        // link built from "42".
        facebook.versionCode = 3002850;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        assertEquals("fb://facewebmodal/f?href=https://fb.example/page", Kits.openFBPage("https://fb.example/page", "42"));
        facebook.versionCode = 3002849;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        assertEquals("fb://page/42", Kits.openFBPage("https://fb.example/page", "42"));
    }

    @Test
    public void savedStringsAndASavedLanguagePickTextsAndSplash() {
        // An unsaved key reads as an empty string.
        assertEquals("", Kits.GetString("coins"));
        Kits.SaveString("coins", "120");
        assertEquals("120", Kits.GetString("coins"));

        // Languagekey zh picks the Chinese texts after Init and the splash_zh drawable for a newly
        // started activity; fr finds no Chinese match and gets the English text and the plain
        // splash.
        Kits.SaveString("Languagekey", "zh");
        I18NMgr.getInstance().Init(game);
        assertEquals("允许", I18NMgr.getInstance().GetString(I18NMgr.PERMISSION_DIALOG_YES));
        assertEquals("splash_zh", splashOf(startGame()));

        Kits.SaveString("Languagekey", "fr");
        I18NMgr.getInstance().Init(game);
        assertEquals("Allow", I18NMgr.getInstance().GetString(I18NMgr.PERMISSION_DIALOG_YES));
        assertEquals("splash", splashOf(startGame()));
    }

    @Test
    public void systemScreensAndToasts() {
        // Each call starts an activity from the application, and getNextStartedActivity consumes
        // them in the same order.
        Kits.openSetting();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
        Kits.openGameSetting(game);
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.daldalor.globalwar", details.getDataString());
        // The path becomes a file: Uri with the package-archive MIME type.
        Kits.installAPK("/sdcard/update.apk");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file:///sdcard/update.apk", install.getDataString());

        Kits.showToast("saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Asks for the phone permission with a title, a message and labels for the positive and
     * negative buttons, and returns the dialog that was shown.
     */
    private Dialog requestPhone() {
        Kits.RequestPermission(PHONE, "Phone", "To keep your account", "Settings", "Later");
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void requestPermissionAnswersAtOnceOrAfterTheDialog() throws Exception {
        Dialog dialog = requestPhone();
        // The dialog's texts in layout order: title, message, then Later before Settings.
        assertEquals(Arrays.asList("Phone", "To keep your account", "Later", "Settings"),
                texts(dialog.getWindow().getDecorView()));
        // Cancel answers code 1 at once, with no system request made.
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(unityMessage("SDKLinkUI.PermissionCallBack").endsWith("{\"permissions\":\"" + PHONE + "\",\"code\":\"1\"}"));

        requestPhone().findViewById(R.id.submit).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[]{PHONE}, request.requestedPermissions);
        // Denied while a rationale can still be shown: the answer is code 1.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertTrue(unityMessage("SDKLinkUI.PermissionCallBack").endsWith("\"code\":\"1\"}"));

        // With no rationale, submit leads to the app details settings screen (nextForResult passes
        // over any permission prompt). Coming back still denied gives code 2.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, false);
        requestPhone().findViewById(R.id.submit).performClick();
        ShadowActivity.IntentForResult settings = nextForResult(game);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        shadowOf(game).receiveResult(settings.intent, 0, null);
        assertTrue(unityMessage("SDKLinkUI.PermissionCallBack").endsWith("\"code\":\"2\"}"));

        // Once granted, the request answers code 0 without any button press.
        shadowOf(app).grantPermissions(PHONE);
        requestPhone();
        assertTrue(unityMessage("SDKLinkUI.PermissionCallBack").endsWith("\"code\":\"0\"}"));

        List<String> results = new ArrayList<>();
        NativeHandleActivity next = startGame();
        // An empty positive label shows as OK, and the answer goes to the callback instead of
        // Unity. The permissions are joined with ';', and one denial with a rationale, results {0,
        // -1}, makes the whole answer code 1.
        PermissionManager.getInstance().Request(next, new String[]{PHONE, CAMERA}, "Camera", "To scan", "", "Later", results::add);
        Dialog both = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Camera", "To scan", "Later", "OK"), texts(both.getWindow().getDecorView()));
        both.findViewById(R.id.submit).performClick();
        request = shadowOf(next).getLastRequestedPermission();
        assertArrayEquals(new String[]{PHONE, CAMERA}, request.requestedPermissions);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        next.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1});
        assertEquals(Arrays.asList("{\"permissions\":\"" + PHONE + ";" + CAMERA + "\",\"code\":\"1\"}"), results);
    }

    /**
     * Checks that the next started activity is Dexter's and builds it from that exact intent, so
     * it runs with the extras it was given.
     */
    private DexterActivity startDexter() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DexterActivity.class, next).setup().get();
    }

    @Test
    public void storagePermissionIsCheckedThroughDexterAndRecheckedAfterSettings() throws Exception {
        // The first check starts Dexter, which asks only for read access to external storage.
        PermissionMgr.checkPermissionJni();
        DexterActivity dexter = startDexter();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);

        PermissionMgr.checkPermissionJni();
        // A second check while the first is still open answers code 2 right away.
        assertEquals("{\"code\":2}", unityMessage("PermissionMgr.PermissionCallback").split(" ", 2)[1]);

        // A denial brings up a non-cancelable alert once the looper runs. Its positive button
        // opens this package's details settings for a result on the game activity.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        waitFor("settings dialog", dialog::isShowing);
        assertEquals("游戏需要存储权限，请在设置中开启", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = nextForResult(game);
        assertEquals("package:com.daldalor.globalwar", settings.intent.getDataString());

        // Granting before returning from settings makes the recheck answer code 0.
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(game).receiveResult(settings.intent, 0, null);
        assertEquals("{\"code\":0}", unityMessage("PermissionMgr.PermissionCallback").split(" ", 2)[1]);
    }

    /**
     * Builds an unsigned JWT: base64url header with alg none, base64url claims, then an empty
     * signature after the last dot, all without padding or line breaks.
     */
    private static String idToken(String claims) {
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(), flags) + "."
                + Base64.encodeToString(claims.getBytes(), flags) + ".";
    }

    /**
     * Starts Google sign-in and returns the screen started for a result, or null when none was
     * started.
     */
    private ShadowActivity.IntentForResult signInScreen() {
        Kits.loginWithGoogle();
        return nextForResult(game);
    }

    @Test
    public void googleSignInAnswersWithTheFirebaseUserThenUsesTheCachedAccount() throws Exception {
        ShadowActivity.IntentForResult screen = signInScreen();
        // The sign-in screen is started with request code 1008 and the web client id as
        // serverClientId.
        assertEquals(1008, screen.requestCode);
        assertEquals("706-web.apps.googleusercontent.com", screen.intent.getStringExtra("serverClientId"));
        Intent answer = new Intent().putExtra("id", "g-77").putExtra("email", "ann@example.com")
                .putExtra("idToken", idToken("{\"sub\":\"g-77\",\"email\":\"ann@example.com\",\"name\":\"Ann\"}"));
        // RESULT_OK (-1) with id, email and idToken extras; the Firebase user's uid and
        // displayName come from the token claims.
        shadowOf(game).receiveResult(screen.intent, -1, answer);
        JSONObject user = new JSONObject(unityMessage("SDKLinkUI.GoogleAuthCallBack").split(" ", 2)[1]);
        assertEquals("FirebaseUser", user.getString("type"));
        assertEquals("g-77", user.getString("uid"));
        assertEquals("Ann", user.getString("displayName"));

        // Logout clears the Firebase user, yet the next login starts no screen and answers with
        // the same uid from the cached account.
        Kits.logoutWithGoogle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(signInScreen());
        assertTrue(unityMessage("SDKLinkUI.GoogleAuthCallBack").contains("\"uid\":\"g-77\""));
    }

    @Test
    public void googleSignInFailsWhenCancelledOrWithoutAnIdToken() throws Exception {
        ShadowActivity.IntentForResult screen = signInScreen();
        // Result code 0 (cancelled) becomes loginFailed with a message that starts with 12501,
        // Google sign-in's cancel status.
        shadowOf(game).receiveResult(screen.intent, 0, null);
        assertTrue(unityMessage("SDKLinkUI.GoogleAuthCallBack").contains("{\"type\":\"loginFailed\",\"message\":\"12501: "));

        screen = signInScreen();
        // An OK result with no idToken extra fails with "idtoken is null".
        shadowOf(game).receiveResult(screen.intent, -1, new Intent().putExtra("id", "g-78"));
        assertTrue(unityMessage("SDKLinkUI.GoogleAuthCallBack").endsWith("{\"type\":\"loginFailed\",\"message\":\"idtoken is null\"}"));
    }

    @Test
    public void signatureCheckLeavesTheDebugTraceOffForAnUnsignedTool() {
        // ShowLog is turned on first, so the assertion proves that CheckLog itself turns it off
        // for this build's signature.
        Tools.ShowLog = true;
        SignTool.CheckLog(game);
        assertFalse(Tools.ShowLog);
    }
}
