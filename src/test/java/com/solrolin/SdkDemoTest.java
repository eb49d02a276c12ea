/*
 * Drives the SDK's demo platform through NorvofenPlugin, NorvofenUnity and the demo screen. It
 * answers the SDK's AlertDialogs as a user would, then checks the JSON each call sends back to
 * Unity and the requests the test server received. Each test starts its activities through
 * startScreen, which records them so stop() can end them before the shared tearDown runs. Calls
 * follow the SDK's order: pay results depend on an earlier login, and each pay opens an amount
 * dialog that must be answered before another order goes out. Result codes come in families: 100
 * init, 110 to 112 login, 130 to 133 quit, 140 to 142 pay and 150 logout.
 */
package com.solrolin;

import static com.solrolin.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.norvofen.union.NorvoFenUtils;
import com.norvofen.union.NorvofenUnity;
import com.norvofen.union.biz.InitLogBiz;
import com.norvofen.union.demo.CoreTestActivity;
import com.solrolin.hjlmzbz.NativeHandleActivity;
import com.solrolin.plugin.thirdparty.NorvofenPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The SDK's jobs on the demo platform (access_platform=demo on a copy of config.txt). */
@RunWith(RobolectricTestRunner.class)
public class SdkDemoTest {
    /**
     * MoneyAmount is in hundredths of the currency unit: the pay confirm test shows 600 as ￥6.00.
     * The same "600" prefills the amount dialog and reaches the server's notify request as
     * money=600.
     */
    private static final String PAY = "{\"LtReserve\":\"gold100\",\"MoneyAmount\":\"600\",\"ProductName\":\"Gold\",\"ProductId\":\"1\"}";
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void start() throws Exception {
        setUp();
        config("access_platform", "demo");
    }

    @After
    public void stop() throws Exception {
        // Each started activity is taken down through pause, stop and destroy before tearDown, so
        // no test leaves a live screen behind.
        for (ActivityController<? extends Activity> controller : started) {
            controller.pause().stop().destroy();
        }
        tearDown();
    }

    private <T extends Activity> T startScreen(Class<T> type) throws Exception {
        // setup() takes the activity through create, start and resume until it is visible, so the
        // screen's startup work has run before the test goes on.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        started.add(controller);
        return controller.get();
    }

    private static JSONObject sdk(String callback, int code) throws Exception {
        // The argument is the start of the expected Unity message: object.method, then the JSON
        // opening with its code, so the code must be the JSON's first key. split(" ", 2) keeps
        // everything after the first space, including spaces inside the JSON.
        String line = unityMessage("SDKLinkUI." + callback + " {\"code\":" + code);
        return new JSONObject(line.split(" ", 2)[1]);
    }

    /** Waits for the demo dialog titled so, then types into its field when given text. */
    private static AlertDialog demoDialog(String title, String text) throws Exception {
        // The latest dialog can still be an older, closed one, so the wait also needs the title to
        // match and the dialog to be showing.
        waitFor(title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The text field is the second child of the dialog's custom view. null leaves the field as
        // the SDK filled it, while "" clears it.
        if (text != null) {
            ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1)).setText(text);
        }
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs what the click posted, so the SDK's answer is ready to read.
        ShadowLooper.idleMainLooper();
    }

    private static JSONObject login(String name) throws Exception {
        NorvofenPlugin.login();
        click(demoDialog("用户登录：", name), DialogInterface.BUTTON_POSITIVE);
        // Only a name that wholly matches admin plus one digit logs in. admin3 expects 110, while
        // guest or admin10 expect 111, the failure code.
        return sdk("NorvofenCallBack", name.matches("admin[0-9]") ? 110 : 111);
    }

    @Test
    public void initReportsSuccessAndTheDebugToast() throws Exception {
        config("norvofen_debug", "true");
        startScreen(NativeHandleActivity.class);
        // Starting the game screen initializes the SDK, which answers with code 100. With
        // norvofen_debug on, it also shows the test-mode toast.
        assertEquals("初始化成功", sdk("NorvofenCallBack", 100).getString("info"));
        assertEquals("LTSDK测试模式，上线前请修改", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginChecksTheUserOnTheServerAndCanBeCancelled() throws Exception {
        startScreen(NativeHandleActivity.class);
        // admin3 gets uid 10003 and user type 3. admin1 and admin5 below get 10001 and 10005.
        JSONObject content = login("admin3").getJSONObject("data").getJSONObject("content");
        assertEquals("10003", content.getString("uid"));
        assertEquals(3, content.getInt("user_type"));
        assertTrue(serverGot("/user/platlogin").contains("admin3"));

        assertEquals("登录失败", login("guest").getString("info"));

        // Cancel on the login dialog reports 112 rather than a failure.
        NorvofenPlugin.login();
        click(demoDialog("用户登录：", null), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("登录取消", sdk("NorvofenCallBack", 112).getString("info"));

        // switchAccount opens the same login dialog, so another login follows it.
        NorvofenPlugin.switchAccount();
        assertEquals("10001", login("admin1").getJSONObject("data").getJSONObject("content").getString("uid"));
    }

    @Test
    public void payCreatesAnOrderAndTheServerConfirmsTheAmount() throws Exception {
        startScreen(NativeHandleActivity.class);
        NorvofenPlugin.pay(PAY);
        // Paying before any login fails with 141.
        assertEquals("请先登录", sdk("NorvofenCallBack", 141).getString("info"));

        login("admin3");
        NorvofenPlugin.pay(PAY);
        // The order is created on the server while the amount dialog shows, and the field is
        // prefilled with MoneyAmount.
        AlertDialog amount = demoDialog("确认支付：", null);
        assertTrue(serverGot("/order/allplat").contains("reserve=gold100"));
        assertEquals("600", ((EditText) ((ViewGroup) shadowOf(amount).getView()).getChildAt(1)).getText().toString());
        click(amount, DialogInterface.BUTTON_POSITIVE);
        assertEquals("支付成功", sdk("NorvofenCallBack", 140).getString("info"));
        // Confirming reports 140, and the server's notify carries the amount from the field.
        assertTrue(serverGot("/charge_demo/notify").contains("money=600"));

        NorvofenPlugin.pay(PAY);
        // Cancelling the amount dialog reports 142.
        click(demoDialog("确认支付：", null), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("支付取消", sdk("NorvofenCallBack", 142).getString("info"));
    }

    @Test
    public void aSecondPayWaitsAndAnInvalidAmountFailsThePayment() throws Exception {
        startScreen(NativeHandleActivity.class);
        login("admin3");
        NorvofenPlugin.pay(PAY);
        AlertDialog amount = demoDialog("确认支付：", "");
        // A second pay while the first dialog is open must not start another order. After time for
        // background work and the main looper, the server still holds one order request.
        NorvofenPlugin.pay(PAY);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, server.received.stream().filter(r -> r.startsWith("/order/allplat")).count());
        // An empty amount fails the payment: the SDK shows a message dialog and reports 141 with
        // the same text.
        click(amount, DialogInterface.BUTTON_POSITIVE);
        assertEquals("支付金额不正确", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("支付金额不正确", sdk("NorvofenCallBack", 141).getString("info"));

        // A failed payment does not block the next one, and a typed 300 replaces the 600 of
        // MoneyAmount in the notify.
        NorvofenPlugin.pay(PAY);
        click(demoDialog("确认支付：", "300"), DialogInterface.BUTTON_POSITIVE);
        sdk("NorvofenCallBack", 140);
        assertTrue(serverGot("/charge_demo/notify").contains("money=300"));
    }

    @Test
    public void payConfirmShowsThePriceFromTheKeptPayInfo() throws Exception {
        // With norvofen_showpayconfirm on, a confirm dialog titled 提示 comes before the amount
        // dialog.
        config("norvofen_showpayconfirm", "true");
        startScreen(NativeHandleActivity.class);
        login("admin2");
        // setCommon keeps the pay info, including the LtJoyId that getJoyid then returns. This
        // lets pay("{}") still show the kept price: 600 hundredths become ￥6.00.
        NorvofenPlugin.setCommon("{\"ProductName\":\"Gold\",\"MoneyAmount\":\"600\",\"LtReserve\":\"gold100\",\"LtJoyId\":\"u9\"}");
        assertEquals("u9", NorvoFenUtils.getJoyid());
        NorvofenPlugin.pay("{}");
        AlertDialog confirm = demoDialog("提示", null);
        assertEquals("花费￥6.00元购买“Gold”？", shadowOf(confirm).getMessage().toString());
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        demoDialog("确认支付：", null);
    }

    @Test
    public void logoutQuitToolbarAndConfig() throws Exception {
        Activity game = startScreen(NativeHandleActivity.class);
        NorvofenPlugin.logout();
        sdk("NorvofenCallBack", 150);
        // Quit items 3 down to 0 report codes 133 down to 130. Item 0 goes last, and after it the
        // game screen is finishing.
        for (int choice = 3; choice >= 0; choice--) {
            NorvofenPlugin.quit();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
            sdk("NorvofenCallBack", 130 + choice);
        }
        assertTrue(game.isFinishing());

        NorvofenPlugin.showToolbar();
        assertEquals("显示工具条", ShadowToast.getTextOfLatestToast());
        NorvofenPlugin.getInstance().hideFloat();
        ShadowLooper.idleMainLooper();
        assertEquals("隐藏工具条", ShadowToast.getTextOfLatestToast());
        // getConfig returns the configured value, or the given default for a key that is missing.
        assertEquals("706", NorvofenPlugin.getConfig(game, "lt_appid", "none"));
        assertEquals("none", NorvofenPlugin.getConfig(game, "no_such_key", "none"));
    }

    @Test
    public void norvofenUnitySendsItsResultsStraightToUnity() throws Exception {
        Activity game = startScreen(NativeHandleActivity.class);
        // The last argument names the Unity method that gets each result, so answers arrive as
        // SDKLinkUI.OnSdk instead of NorvofenCallBack.
        NorvofenUnity.init(game, true, false, "OnSdk");
        sdk("OnSdk", 100);
        NorvofenUnity.login();
        click(demoDialog("用户登录：", "admin5"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("10005", sdk("OnSdk", 110).getJSONObject("data").getJSONObject("content").getString("uid"));
        NorvofenUnity.setCommon("{\"ProductName\":\"Gold\"}");
        NorvofenUnity.pay("{\"LtReserve\":\"gem5\",\"MoneyAmount\":\"300\"}");
        click(demoDialog("确认支付：", null), DialogInterface.BUTTON_POSITIVE);
        sdk("OnSdk", 140);
        NorvofenUnity.logout();
        sdk("OnSdk", 150);
        NorvofenUnity.quit();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        sdk("OnSdk", 132);

        assertEquals(NorvofenUnity.getUuid(), NorvofenUnity.getUuidByActivity(game));
        assertNotEquals("00000000-0000-0000-ffff-000000000000", NorvofenUnity.getUuid());
    }

    @Test
    public void demoScreenButtonsLogInPayPostInitLogsAndQuit() throws Exception {
        CoreTestActivity demo = startScreen(CoreTestActivity.class);
        // The demo screen's content holds a row of buttons: 0 logs in, 1 pays, 2 posts the next
        // init log step and 3 quits. Creating the screen already posts init log step 3 to
        // /game/addInitLog.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("登录", ((Button) buttons.getChildAt(0)).getText().toString());
        assertTrue(serverGot("type=3").startsWith("https /game/addInitLog"));

        buttons.getChildAt(0).performClick();
        click(demoDialog("用户登录：", "admin7"), DialogInterface.BUTTON_POSITIVE);
        // The login request carries the name inside URL-encoded JSON, with the quote-colon-quote
        // between key and value written as %22%3A%22.
        serverGot("user_name%22%3A%22admin7");
        waitFor("login done", () -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Thread.sleep(300);
        buttons.getChildAt(1).performClick();
        AlertDialog amount = demoDialog("确认支付：", null);
        assertTrue(serverGot("/order/allplat").contains("reserve=%E5%85%83%E5%AE%9D100"));
        click(amount, DialogInterface.BUTTON_NEGATIVE);

        // Each click posts the next step, 1 through 7, one request per click.
        for (int step = 1; step <= 7; step++) {
            buttons.getChildAt(2).performClick();
            serverGot("type=" + step);
        }
        // An eighth click, past step 7, only shows a toast.
        buttons.getChildAt(2).performClick();
        assertEquals("呵呵哒", ShadowToast.getTextOfLatestToast());
        // Sent steps are kept in preferences under the app id and step, 706_7 here. A kept step is
        // not posted again, so addInitLog for 7 adds no request.
        waitFor("step 7 kept as sent", () -> InitLogBiz.getInstance(demo).spf.getBoolean("706_7", false));
        NorvofenUnity.addInitLog(demo, "7");
        Thread.sleep(300);
        assertEquals(1, server.received.stream().filter(r -> r.contains("type=7")).count());

        buttons.getChildAt(3).performClick();
        // Quit's item 0 finishes the demo screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(demo.isFinishing());
    }
}
