/*
 * Runs the billing flow through NativeHandleActivity and checks two sides: the
 * SDKLinkUI.NorvofenCallBack JSON the game receives and the requests that reach the local server.
 * Each test starts the activity and waits for the init code (100, or 101 when the product list
 * fails). Then NorvofenPlugin.pay brings code 141 from the unpaid billing client. A paid purchase
 * is handed by reflection to the adapter's own listener, which yields 140 with the consume or
 * acknowledge result. access_platform=google switches to the IabHelper adapter; otherwise the v5
 * BillingClient adapter runs.
 */
package com.solrolin;

import static com.solrolin.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.fennoTec.util.IabHelper;
import com.fennoTec.util.IabResult;
import com.norvofen.union.NorvoFenUtils;
import com.norvofen.union.Norvofen;
import com.norvofen.union.NorvofenUnity;
import com.norvofen.union.platform.NorvofenGoogle;
import com.norvofen.union.platform.NorvofenGoogleV5;
import com.solrolin.hjlmzbz.NativeHandleActivity;
import com.solrolin.plugin.thirdparty.NorvofenPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Google Play billing v3 (access_platform=google) and v5 (googleV5, the shipped config) on the billing
 * stand-ins, which answer unpaid. The paid path is set here, in the tests alone: a purchase is handed
 * to the adapter's listener as the Play Store would hand it.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Product 1, reserve gem60, user u42: the tests look for these values in the order, error and
     * notify requests.
     */
    private static final String PAY = "{\"ProductId\":\"1\",\"LtReserve\":\"gem60\",\"LtJoyId\":\"u42\",\"MoneyAmount\":\"600\"}";
    private ActivityController<NativeHandleActivity> game;

    @Before
    public void start() throws Exception {
        setUp();
    }

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.pause().stop().destroy();
        }
        // Clears any URLs a test set through setUrl before tearDown, so later tests do not inherit
        // them.
        NorvofenUnity.setUrl("{\"productlist\":\"\",\"order\":\"\",\"notify\":\"\",\"ProductListData\":\"\"}");
        tearDown();
    }

    private void startGame(int initCode) throws Exception {
        game = Robolectric.buildActivity(NativeHandleActivity.class).setup();
        sdk(initCode);
    }

    private static JSONObject sdk(int code) throws Exception {
        // Matching the prefix up to the code picks the callback with that code. The line is the
        // target and method, a space, then JSON, so splitting at the first space leaves the JSON
        // object.
        String line = unityMessage("SDKLinkUI.NorvofenCallBack {\"code\":" + code);
        return new JSONObject(line.split(" ", 2)[1]);
    }

    @Test
    public void v5InitsFromTheProductListAndAnUnpaidPurchaseFails() throws Exception {
        startGame(100);
        assertTrue(serverGot("/charge_google/productlist").contains("package=com.daldalor.globalwar"));
        NorvofenPlugin.pay(PAY);
        // An unpaid purchase ends with code 141 and the reserve as data.
        assertEquals("gem60", sdk(141).getString("data"));
        String order = serverGot("/order/allplat");
        assertTrue(order.contains("userid=u42") && order.contains("productId=1"));
        String report = serverGot("/error/post");
        assertTrue(report.contains("Response=1") && report.contains("userid=u42"));
        // The error form holds "account LT<digits>" with the space encoded as +, and the restore
        // test reads its order id from this.
        assertTrue(report.contains("account+LT"));
    }

    private void handPurchase(String json) throws Exception {
        // Reads the adapter's private purchasesUpdatedListenerExtImp and calls it with an OK
        // result and a single purchase signed sig-1, the way a Play Store update would arrive.
        PurchasesUpdatedListener listener = ReflectionHelpers.getField(Norvofen.getInstance().getAdapter(),
                "purchasesUpdatedListenerExtImp");
        listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                Collections.singletonList(new com.android.billingclient.api.Purchase(json, "sig-1")));
    }

    @Test
    public void v5PaidPurchaseIsVerifiedThenConsumedOrAcknowledged() throws Exception {
        startGame(100);
        NorvofenPlugin.pay(PAY);
        sdk(141);
        handPurchase("{\"purchaseState\":1,\"purchaseToken\":\"tok-1\"}");
        // With no ProductType the item is in-app and is consumed, and the notify request says
        // item_type=inapp.
        assertEquals("Consume item success", sdk(140).getString("info"));
        assertTrue(serverGot("/charge_google/notify").contains("item_type=inapp"));

        // ProductType 1 makes this a subscription, so the paid purchase is acknowledged instead of
        // consumed, and the reply text and item_type change to match.
        NorvofenPlugin.pay("{\"ProductId\":\"2\",\"ProductType\":\"1\",\"LtReserve\":\"vip30\"}");
        sdk(141);
        handPurchase("{\"purchaseState\":1,\"purchaseToken\":\"tok-2\",\"acknowledged\":false}");
        JSONObject paid = sdk(140);
        assertEquals("acknowledge subs Success", paid.getString("info"));
        assertEquals("vip30", paid.getString("data"));
        // Only waits for the subscription notify; serverGot fails the test through a timeout if it
        // never arrives.
        serverGot("item_type=subs");
    }

    @Test
    public void setUrlPointsTheProductListOrderAndNotifyAtTheGivenUrls() throws Exception {
        // Set before the activity starts, so even the init product-list request already uses the
        // /v2/ paths.
        NorvofenUnity.setUrl("{\"productlist\":\"http://game2.example/v2/charge_google/productlist\",\"order\":"
                + "\"http://game2.example/v2/order/allplat\",\"notify\":\"http://game2.example/v2/charge_google/notify\",\"ProductListData\":\"\"}");
        startGame(100);
        serverGot("/v2/charge_google/productlist");
        NorvofenPlugin.pay(PAY);
        sdk(141);
        assertTrue(serverGot("/v2/order/allplat").contains("reserve=gem60"));
        handPurchase("{\"purchaseState\":1,\"purchaseToken\":\"tok-5\"}");
        sdk(140);
        assertTrue(serverGot("/v2/charge_google/notify").contains("tok-5"));
    }

    @Test
    public void v5RestoredPurchaseGetsItsReserveFromTheServer() throws Exception {
        startGame(100);
        NorvofenPlugin.pay(PAY);
        sdk(141);
        // The whole-line pattern leaves only group 1, the LT-prefixed order id from the error
        // report.
        String orderId = serverGot("/error/post").replaceAll(".*account\\+(LT[0-9]+).*", "$1");
        final List<String> results = new ArrayList<>();
        NorvofenGoogleV5.QueryPurchasesListenerImp restore = new NorvofenGoogleV5.QueryPurchasesListenerImp();
        restore.setType(game.get(), BillingClient.ProductType.INAPP, (code, msg, data) -> results.add(code + " " + data), "");
        restore.setBillClient(ReflectionHelpers.getField(Norvofen.getInstance().getAdapter(), "mBillingClient"));
        restore.onQueryPurchasesResponse(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                Collections.singletonList(new com.android.billingclient.api.Purchase(
                        "{\"purchaseState\":1,\"purchaseToken\":\"tok-3\",\"obfuscatedAccountId\":\"" + orderId + "\"}", "sig-3")));
        // The restored purchase has no reserve of its own, so gem60 can only come from the
        // queryreserve request sent with the order id.
        waitFor("restored purchase consumed", () -> results.contains("20 gem60"));
        assertTrue(serverGot("/order/queryreserve").contains("orderid=" + orderId));
    }

    @Test
    public void v5FailsWithoutAProductListOrAnOrderId() throws Exception {
        config("debug_pay", "true");
        startGame(100);
        NorvofenPlugin.pay(PAY);
        sdk(141);
        // With debug_pay true, pay still answers 141 but no product-list or /order/ request
        // reaches the server.
        assertFalse(server.received.stream().anyMatch(r -> r.startsWith("/charge_google/productlist") || r.startsWith("/order/")));
        game.pause().stop().destroy();

        config("debug_pay", "false");
        startGame(100);
        // This pay call has no LtReserve or MoneyAmount; it fails with order id 0, and the same
        // message is posted to /error/post.
        NorvofenPlugin.pay("{\"ProductId\":\"1\",\"LtJoyId\":\"u42\"}");
        assertEquals("Create Order Failed, orderid=0", sdk(141).getString("info"));
        assertTrue(serverGot("Message=Create+Order+Failed").startsWith("/error/post"));
        game.pause().stop().destroy();

        config("debug_pay", "true");
        // With a product_list_data of status 0, init answers 101 and reports the failure with the
        // device uuid.
        config("product_list_data", "{\"status\":0}");
        startGame(101);
        assertTrue(serverGot("get+productList+failed").contains("userid=" + NorvoFenUtils.getUuid()));
    }

    @Test
    public void v3InitsPaysUnpaidThenConsumesAPaidPurchase() throws Exception {
        // access_platform google selects the IabHelper adapter in place of the v5 one.
        config("access_platform", "google");
        startGame(100);
        NorvofenGoogle google = (NorvofenGoogle) Norvofen.getInstance().getAdapter();
        NorvofenPlugin.pay(PAY);
        assertEquals("Pay Failed", sdk(141).getString("info"));
        assertTrue(serverGot("/error/post").contains("Response=1"));

        // Hands a purchase whose developerPayload is JSON carrying the reserve to the private
        // purchase-finished listener; the 140 reply echoes gem60 and notify sends the signature.
        IabHelper.OnIabPurchaseFinishedListener listener = ReflectionHelpers.getField(google, "mPurchaseFinishedListener");
        listener.onIabPurchaseFinished(new IabResult(0, "OK"), new com.fennoTec.util.Purchase("inapp",
                "{\"productId\":\"com.daldalor.globalwar.gem1\",\"developerPayload\":\"{\\\"reserve\\\":\\\"gem60\\\"}\"}", "sig-4"));
        JSONObject paid = sdk(140);
        assertEquals("Consume Success", paid.getString("info"));
        assertEquals("gem60", paid.getString("data"));
        assertTrue(serverGot("/charge_google/notify").contains("signature=sig-4"));

        // Destroying the activity clears mHelper. game is nulled so stop() does not destroy the
        // activity twice.
        game.pause().stop().destroy();
        game = null;
        assertNull(google.mHelper);
    }
}
