/*
 * Helpers that billing and activity tests build on. setUp starts the local game server, gives the
 * device Wi-Fi, mounted storage and an Android id, and wipes the InitLogBiz preferences. It then
 * swaps System.out for a stream that records each "UnitySendMessage " line, and tearDown puts the
 * real stream back. config edits a cloned PropertyUtil.mConfigTxt that tearDown swaps back out.
 * waitFor keeps idling the main looper until a condition holds, and unityMessage and serverGot use
 * it to wait for a Unity message or a server request.
 */
package com.solrolin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvofen.union.biz.InitLogBiz;
import com.norvofen.union.util.PropertyUtil;
import com.solrolin.plugin.PluginMsg;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.GameServer;

/**
 * Shared by the tests: the stand-in game server, the Unity messages the app prints, settings
 * changed on a copy of config.txt, and waiting on the main looper while background work runs.
 */
public class AppTestSupport {
    /**
     * Created in setUp and stopped in tearDown; received holds each request the server took in.
     */
    public static GameServer server;
    private static final PrintStream realOut = System.out;
    /**
     * Captured Unity messages with their prefix removed; access is synchronized because any thread
     * that prints can add to it.
     */
    private static final List<String> unity = new ArrayList<String>();
    /**
     * The Properties from before the first config call of a test; null means tearDown has nothing
     * to restore.
     */
    private static Properties savedConfig;

    public static void setUp() throws Exception {
        server = GameServer.start();
        device();
        unity.clear();
        InitLogBiz.getInstance(RuntimeEnvironment.getApplication()).spf.edit().clear().commit(); // a fresh install
        // Runs before System.out is replaced, so anything it prints now reaches only the real
        // stream and is never captured.
        PluginMsg.dispatchMessage();
        // Only println(String) is overridden: every such line still reaches the real stdout, and
        // other print overloads go to the discarded buffer.
        System.setOut(new PrintStream(new ByteArrayOutputStream(), true) {
            @Override
            public void println(String line) {
                realOut.println(line);
                if (line != null && line.startsWith("UnitySendMessage ")) {
                    synchronized (unity) {
                        // substring(17) drops "UnitySendMessage " (16 letters plus the space),
                        // leaving the target, method and payload.
                        unity.add(line.substring(17));
                    }
                }
            }
        });
    }

    public static void tearDown() throws Exception {
        System.setOut(realOut);
        server.stop();
        // Restores the original Properties so a config change never carries into the next test.
        if (savedConfig != null) {
            configField().set(null, savedConfig);
            savedConfig = null;
        }
    }

    /** The device is on Wi-Fi, has its storage mounted and an Android id, as a phone reports them. */
    public static void device() {
        ShadowEnvironment.setExternalStorageState("mounted");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1c2a9be04d7730");
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    /** Changes a config.txt setting on a copy for this test alone. */
    public static void config(String key, String value) throws Exception {
        PropertyUtil.getConfig(RuntimeEnvironment.getApplication(), key, "");
        Properties current = (Properties) configField().get(null);
        // Only the first call of a test saves the original and installs a clone; later calls edit
        // that same clone. After config("a", ...) then config("b", ...), savedConfig is the
        // untouched original and both changes sit in one copy.
        if (savedConfig == null) {
            savedConfig = current;
            current = (Properties) current.clone();
            configField().set(null, current);
        }
        current.setProperty(key, value);
    }

    private static Field configField() throws Exception {
        Field field = PropertyUtil.class.getDeclaredField("mConfigTxt");
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // The condition is checked after every idle and the 10000 ms deadline only after a failed
        // check, so a condition that becomes true late still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; Unity got " + unity);
            }
            // A 20 ms pause between idles gives background threads time to post their results.
            Thread.sleep(20);
        }
    }

    /** Waits for a Unity message (as Unity's frame loop would, through PluginMsg) containing text. */
    public static String unityMessage(String text) throws Exception {
        // A one-element array carries the match out of the lambda, because the lambda cannot
        // assign a local.
        final String[] found = new String[1];
        waitFor("Unity message " + text, () -> {
            PluginMsg.dispatchMessage();
            synchronized (unity) {
                for (String line : unity) {
                    if (line.contains(text)) {
                        found[0] = line;
                        // Removing the match means a later call waits for a fresh message instead
                        // of finding this one again; the loop returns at once, so removing during
                        // iteration does no harm.
                        unity.remove(line);
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs code that ends the process; the exit is stopped and its status returned. */
    public static int exitStatusOf(Runnable code) {
        // Carries the exit status out of checkExit as an exception, which unwinds code.run instead
        // of letting the JVM stop.
        class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                this.status = status;
            }
        }
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows every other check, so only the process exit is intercepted.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            code.run();
            // Idling the main looper lets an exit posted there happen inside the try.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exit exit) {
            return exit.status;
        } finally {
            // The previous security manager comes back whether the code exited, threw something
            // else or returned normally.
            System.setSecurityManager(previous);
        }
        // Reached only when neither the code nor the looper work tried to exit.
        throw new AssertionError("the process was not ended");
    }

    /** The next screen started for a result, passing over the system's permission prompts. */
    public static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        ShadowActivity.IntentForResult next;
        // Skips starts with requestCode -1 and permission request intents, and returns null when
        // nothing else is left. With a permission prompt queued before a settings screen, the
        // settings screen is returned.
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && (next.requestCode == -1
                || PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())));
        return next;
    }

    /** The texts a view tree shows, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Empty TextViews are skipped, and children are visited depth-first in child order, so
        // texts come out in layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Waits for the stand-in server to receive a request whose path and form contain text. */
    public static String serverGot(String text) throws Exception {
        final String[] found = new String[1];
        waitFor("server request " + text, () -> {
            // Unlike unityMessage, a match stays in server.received, so the same request can be
            // found again by a later call.
            for (String request : server.received) {
                if (request.contains(text)) {
                    found[0] = request;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
