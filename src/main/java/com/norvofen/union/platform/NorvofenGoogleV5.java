/*
 * Connects a game to Google Play Billing. init reads server URLs and debug settings from config,
 * then fetches the product map from the server (or uses configured data in debug mode). Once the
 * map is non-empty, it builds a BillingClient on the UI thread and, after setup succeeds, replays
 * any purchases still owed for both in-app items and subscriptions. createLtOrder asks the game
 * server for an order id, and platformPay launches the Google purchase flow with that id attached.
 * Purchase results are posted to the notify URL, and a non-empty server reply leads to consuming
 * in-app items or acknowledging subscriptions, with the outcome reported through the pay callback.
 */
package com.norvofen.union.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.fxlib.util.FJHttp;
import com.fennoTec.util.IabBroadcastReceiver;
import com.norvofen.idtool.d.Device;
import com.norvofen.union.NorvoFenUtils;
import com.norvofen.union.NorvofenUnity;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.PropertyUtil;
import com.norvofen.union.util.SystemUtil;
import com.norvofen.union.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter for the Google platform. Login-related hooks are left empty, so the meaningful calls are
 * init, then createLtOrder, then platformPay. They must run in that order because each step needs
 * state the previous one sets.
 */
public class NorvofenGoogleV5 extends NorvofenAdapter implements IabBroadcastReceiver.IabBroadcastListener {
    /**
     * Assigned in platformPay and handed to the purchase listeners. Before the first payment it is
     * null, so purchases replayed during init carry a null callback; the consume and acknowledge
     * listeners check for null before calling it.
     */
    public DefaultCallback mPayCallback;
    IabBroadcastReceiver mBroadcastReceiver;
    private BillingClient mBillingClient;
    private BillingClient.Builder builder;
    private String publicKey = "";
    private String productListData = "";

    /**
     * Static map from server keys to Google product ids, filled in init and read by platformPay
     * through keys of the form "id_" plus the game's ProductId. A repeated key overwrites the
     * earlier entry, and entries persist across instances.
     */
    public static HashMap<String, String> mProductList = new HashMap<>();
    private static final int RC_REQUEST = 10001;

    /**
     * These are static so the static nested listener classes can post to them from worker threads.
     * They stay empty until the init thread assigns them.
     */
    public static String NORVOFEN_PRODUCTLIST_URL = "";
    public static String NORVOFEN_ORDER_URL = "";
    public static String NORVOFEN_CALLBACK_URL = "";
    public static String NORVOFEN_QUERY_RESERVE_URL = "";

    /**
     * When true, init takes product data from config instead of the server, createLtOrder uses
     * debugOrder as the server reply, and platformPay uses the ProductId itself as the Google
     * product id.
     */
    private boolean debugPay = false;
    private String debugOrder = "";

    public boolean isGgInitSuccess = false;
    /**
     * Order id returned by createLtOrder. platformPay sends it to Google as the account identifier
     * so that a purchase replayed later can be matched back to its order.
     */
    private String mLtOrderId = "";

    /**
     * A single listener shared by init and platformPay. Each setType call replaces its type,
     * callback and reserve, so it always reflects the most recent payment.
     */
    private PurchasesUpdatedListenerExtImp purchasesUpdatedListenerExtImp = new PurchasesUpdatedListenerExtImp();

    @Override
    public void extension(String method, String data, DefaultCallback callback) {
        super.extension(method, data, callback);
    }

    /**
     * Returns the input unchanged when external storage is not mounted or the path already starts
     * with the storage root; otherwise it prefixes the root. For example, with root
     * "/storage/emulated/0", "game/log" becomes "/storage/emulated/0/game/log".
     */
    private static String getExternalStoragePath(String externalPath) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return externalPath;
        }
        String sdPath = Environment.getExternalStorageDirectory().getPath();
        if (externalPath.startsWith(sdPath)) {
            return externalPath;
        }
        return sdPath + File.separator + externalPath;
    }

    @Override
    public void init(final DefaultCallback initCallBack) {
        // The error URL is set before the worker thread starts, so any failure inside init can
        // already be posted to the server.
        String error_post_url = PropertyUtil.getConfig(getAppContext(), "error_post_url", "");
        NorvoFenUtils.setErrorPostUrl(error_post_url);
        Tools.showText("error_post_url=" + error_post_url);

        Tools.showText("google init start");
        new Thread(new Runnable() {
            public void run() {
                String errorMsg = "";
                // Debug logging is turned on or off here, before any of the config values below
                // are logged.
                Tools.ShowLog = isDebug();
                try {
                    NORVOFEN_PRODUCTLIST_URL = getGivenOrConfig(NorvofenUnity.productlist, "product_list_url");
                    NORVOFEN_ORDER_URL = getGivenOrConfig(NorvofenUnity.order, "order_url");
                    NORVOFEN_CALLBACK_URL = getGivenOrConfig(NorvofenUnity.notify, "notify_url");
                    NORVOFEN_QUERY_RESERVE_URL = PropertyUtil.getConfig(getAppContext(), "query_reserve_url", "");
                    productListData = getGivenOrConfig(NorvofenUnity.ProductListData, "product_list_data");
                    debugPay = PropertyUtil.getConfig(getAppContext(), "debug_pay", "").equalsIgnoreCase("true");
                    debugOrder = PropertyUtil.getConfig(getAppContext(), "debug_order", "");
                    publicKey = PropertyUtil.getConfig(getAppContext(), "google_publickey", "");

                    // In normal mode the configured product_list_data is replaced by the server
                    // reply. As a result, the configured data only takes effect when debugPay is
                    // true.
                    if (!debugPay) {
                        String requestData = "platType=google&force=1&package=" + getAppContext().getPackageName();
                        productListData = FJHttp.request(NORVOFEN_PRODUCTLIST_URL, requestData, "post");
                        Tools.showText("请求商品列表信息 ->> " + NORVOFEN_PRODUCTLIST_URL + "?" + requestData);
                        Tools.showText("get data: " + productListData);
                    }

                    Tools.showText("publickey=" + publicKey);
                    Tools.showText("NORVOFEN_PRODUCTLIST_URL=" + NORVOFEN_PRODUCTLIST_URL);
                    Tools.showText("NORVOFEN_ORDER_URL=" + NORVOFEN_ORDER_URL);
                    Tools.showText("NORVOFEN_CALLBACK_URL=" + NORVOFEN_CALLBACK_URL);
                    Tools.showText("NORVOFEN_QUERY_RESERVE_URL=" + NORVOFEN_QUERY_RESERVE_URL);
                    Tools.showText("debugPay=" + debugPay);
                    Tools.showText("debugOrder=" + debugOrder);
                    Tools.showText("productListData=" + productListData);

                    // Both getInt and getJSONObject throw if a key is missing or the reply is not
                    // JSON. The catch below turns that into the failure callback.
                    JSONObject json = new JSONObject(productListData);
                    int status = json.getInt("status");
                    if (status == 1) {
                        JSONObject products = json.getJSONObject("product_list");
                        Iterator<String> it = products.keys();
                        while (it.hasNext()) {
                            String id = it.next();
                            String product = products.getString(id);
                            mProductList.put(id, product);
                        }
                        Tools.showText("ProductList:" + mProductList);
                        // Only a non-empty map leads to billing setup and an early return. A
                        // status other than 1, an empty map, or any exception all fall through to
                        // a single failure callback with code 11.
                        if (!mProductList.isEmpty()) {
                            runOnUi(initCallBack);
                            return;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorMsg = e.toString();
                }
                // The init callback is invoked from this worker thread on failure, but from the
                // billing setup callback on the success path.
                initCallBack.onCallback(11, "Init Failed", null);
                NorvoFenUtils.PostErrorMsgToServer("get productList failed \r\n " + errorMsg);
            }

            // BillingClient is built on the UI thread via the activity. The init callback is
            // answered later from the setup listener, not from this method.
            private void runOnUi(final DefaultCallback initCallBack) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        builder = BillingClient.newBuilder(getActivity());
                        // The listener's type, activity and callback are set before build so that
                        // the client starts with a configured listener. setBillClient follows
                        // build because the client does not exist until then.
                        purchasesUpdatedListenerExtImp.setType(getActivity(), BillingClient.ProductType.INAPP, mPayCallback, "");
                        mBillingClient = builder.setListener(purchasesUpdatedListenerExtImp).enablePendingPurchases().build();
                        purchasesUpdatedListenerExtImp.setBillClient(mBillingClient);

                        // startConnection runs only when the new client is not yet ready.
                        // Otherwise no setup callback fires and initCallBack is never answered
                        // from this path.
                        if (!mBillingClient.isReady()) {
                            mBillingClient.startConnection(new BillingClientStateListener() {
                                @Override
                                public void onBillingSetupFinished(BillingResult billingResult) {
                                    // On a successful setup, purchases are first queried for both
                                    // product types, so pending ones are replayed. Only after that
                                    // is init reported with code 10 and isGgInitSuccess set.
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        List<String> skuList = new ArrayList<String>();
                                        for (String s : mProductList.keySet()) {
                                            skuList.add(mProductList.get(s));
                                        }
                                        try {
                                            // Each query is asynchronous and gets its own listener
                                            // with an empty reserve. That empty reserve makes the
                                            // listener try to recover the reserve from the server
                                            // by order id.
                                            queryPurchases(BillingClient.ProductType.INAPP);
                                            queryPurchases(BillingClient.ProductType.SUBS);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        isGgInitSuccess = true;
                                        initCallBack.onCallback(10, "Init Success", null);
                                        Tools.showText("google init end");
                                    } else {
                                        NorvoFenUtils.PostErrorMsgToServer("Init Failed:" + billingResult.getDebugMessage());
                                        initCallBack.onCallback(11, "Init Failed", null);
                                        Tools.showText("result:" + billingResult.getDebugMessage());
                                        Tools.showText("google init end");
                                    }
                                }

                                @Override
                                public void onBillingServiceDisconnected() {
                                    // A disconnect after setup also reaches initCallBack with code
                                    // 11, so the caller may receive a failure after an earlier
                                    // success.
                                    NorvoFenUtils.PostErrorMsgToServer("onBillingServiceDisconnected");
                                    initCallBack.onCallback(11, "onBillingServiceDisconnected", null);
                                    Tools.showText("result: onBillingServiceDisconnected");
                                }
                            });
                        }
                    }
                });


            }


        }).start();
    }

    /**
     * Does nothing unless the client exists and is connected. Results arrive in a fresh
     * QueryPurchasesListenerImp bound to the current activity and pay callback.
     */
    private void queryPurchases(String skuType) {
        if (mBillingClient != null && mBillingClient.isReady()) {
            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType(skuType)
                    .build();
            QueryPurchasesListenerImp purchasesListenerImp = new QueryPurchasesListenerImp();
            purchasesListenerImp.setType(getActivity(), skuType, mPayCallback, "");
            purchasesListenerImp.setBillClient(mBillingClient);
            mBillingClient.queryPurchasesAsync(queryPurchasesParams, purchasesListenerImp);
        }
    }

    @Override
    public void createLtOrder(DefaultCallback payCallback) {
        // Builds the order request from the values stored by getNorvofenInfo and device ids, posts
        // it, and keeps the returned orderId for platformPay. Both outcomes go to payCallback: 10
        // for success, 11 for failure.
        try {
            String reData = "";
            Tools.showText("执行 -> createLtOrder");
            HashMap<String, String> para = new HashMap<String, String>();
            para.put("userid", this.getNorvofenInfo("LtJoyId"));
            para.put("appId", this.getNorvofenInfo("LtAppId"));
            para.put("instantid", this.getNorvofenInfo("LtInstantId"));
            para.put("reserve", this.getNorvofenInfo("LtReserve"));
            para.put("androidId", Tools.getAndroidId(getActivity()));
            para.put("lt_device_id", Device.getid(getActivity()));
            String game_deviceid = this.getNorvofenInfo("game_deviceid");
            // game_deviceid is sent only when non-empty. uuid below is sent only when the
            // phone-state permission has been granted.
            if (!TextUtils.isEmpty(game_deviceid))
                para.put("game_deviceid", game_deviceid);
            if (SystemUtil.checkPermission(getActivity(), "android.permission.READ_PHONE_STATE")) {
                para.put("uuid", Device.getid(getAppContext()));
            }
            // plat_data is sent as a JSON string; for example, it is serialized as
            // {"version":"1"}.
            JSONObject plat_data = new JSONObject();
            plat_data.put("version", "1");
            para.put("plat_data", plat_data.toString());

            //将advertisement传递到服务器
            para.put("advertisingId", this.getNorvofenInfo("advertisingId"));
            para.put("osType", "android");

            para.put("gameMoney", this.getNorvofenInfo("MoneyAmount"));
            para.put("productId", this.getNorvofenInfo("ProductId"));
            para.put("chargeId", this.getNorvofenInfo("ChargeId"));
            para.put("plat_type", "google");
            para.put("sandbox", "0");
            // In debug mode the configured debugOrder text stands in for the server reply and is
            // parsed the same way, so it must contain an orderId field.
            if (debugPay) {
                reData = debugOrder;
            } else {
                Tools.showText("createLtOrder() ->> request:" + para.toString());
                Tools.showText("创建订单请求 ->> " + NORVOFEN_ORDER_URL + "?" + FJHttp.praseMap(para, "UTF-8"));
                reData = FJHttp.request(NORVOFEN_ORDER_URL, para, "post");
                Tools.showText("createLtOrder() ->> rdata:" + reData);
            }
            JSONObject json = new JSONObject(reData);
            // getString throws when orderId is absent, which leads to the exception branch. Even
            // in that case, mLtOrderId keeps its previous value.
            mLtOrderId = json.getString("orderId");

            Tools.showText("ltUserId: " + this.getNorvofenInfo("LtJoyId"));
            Tools.showText("orderId: " + mLtOrderId);

            // An empty orderId counts as failure even when the reply parsed correctly.
            if (mLtOrderId == null || mLtOrderId.length() <= 0) {
                payCallback.onCallback(11, "Create Order Failed, orderid=0", null);
                NorvoFenUtils.PostErrorMsgToServer("Create Order Failed, orderid=0");
            } else {
                payCallback.onCallback(10, "Create Order Success", null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            payCallback.onCallback(11, "Create Order Failed", null);
            NorvoFenUtils.PostErrorMsgToServer("Create Order Exception:" + e.getMessage());
        }
    }

    @Override
    public void ltuserLogin(DefaultCallback callBack) {

    }

    @Override
    public void switchAccount() {

    }

    @Override
    public void platformLogin(DefaultCallback loginCallBack) {

    }

    @Override
    public void platformPay(DefaultCallback payCallBack) {
        String pid = null;
        String skuId = "";
        String reserve = null;
        String productType = null;
        // If init has not succeeded, this only logs a notice and the flow continues. In that case
        // mBillingClient or builder may still be null, and the resulting exception is caught
        // below.
        if (!isGgInitSuccess) {
            Tools.showText("google 计费未初始化成功，请检查google计费环境是否正常！");
        }
        Tools.showText("Start Google Pay");
        this.mPayCallback = payCallBack;
        try {
            // In normal mode the Google product id is looked up under "id_" plus ProductId. For
            // example, ProductId "7" reads the map key "id_7". If there is no entry, skuId stays
            // empty.
            pid = this.getNorvofenInfo().get("ProductId");
            if (debugPay) {
                skuId = pid;
            } else {
                String skuIdKey = "id_" + pid;
                if (mProductList.containsKey(skuIdKey))
                    skuId = mProductList.get(skuIdKey);
            }
            reserve = this.getNorvofenInfo().get("LtReserve");
            productType = this.getNorvofenInfo().get("ProductType");

            String extraStr = mLtOrderId;
            Tools.showText("extraStr:" + extraStr);

            Tools.showText("pid:" + pid);
            Tools.showText("mProductList:" + skuId);
            Tools.showText("productType:" + productType);

            String skuType;
            // An empty ProductType becomes "0", which selects in-app; any other value, such as
            // "1", selects subscription.
            if(TextUtils.isEmpty(productType))
                productType = "0";

            if (productType.equals("0")) {
                skuType = BillingClient.ProductType.INAPP;
            } else {
                skuType = BillingClient.ProductType.SUBS;
            }

            // The shared listener is retargeted to this payment's type, callback and reserve. This
            // way onPurchasesUpdated consumes or acknowledges correctly and reports the right
            // reserve.
            purchasesUpdatedListenerExtImp.setType(getActivity(), skuType, mPayCallback, reserve);
            purchasesUpdatedListenerExtImp.setBillClient(mBillingClient);
            builder.setListener(purchasesUpdatedListenerExtImp);


            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(skuId).setProductType(skuType).build());

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

            List<String> skuList = new ArrayList<>();
            skuList.add(skuId);
            // Product details are fetched asynchronously. The billing flow launches only inside
            // the response, using the first returned product.
            mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    boolean success = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                    String resultMessage = billingResult.getDebugMessage();
                    String msg = "querySkuDetailsAsync skuType " + skuType + " skuList " + TextUtils.join(",", skuList) + " billingResult: " + billingResult + ", msg: " + resultMessage;
                    Tools.showText(msg);
                    if (success) {
                        // If the query succeeds but returns no product, nothing is launched and no
                        // pay callback is made.
                        if (list != null && !list.isEmpty()) {
                            ProductDetails productDetails = list.get(0);
                            List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
                            BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
                            builder.setProductDetails(productDetails);
                            // Subscriptions need an offer token, and the first offer is used.
                            // In-app products have no offers, so none is set for them.
                            if (offerDetailsList != null && offerDetailsList.size() > 0) {
                                builder.setOfferToken(offerDetailsList.get(0).getOfferToken());
                            }
                            BillingFlowParams.ProductDetailsParams productDetailsParams = builder.build();

                            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                            productDetailsParamsList.add(productDetailsParams);

                            // The order id from createLtOrder is attached as the account
                            // identifier. QueryPurchasesListenerImp reads it back to recover the
                            // reserve. The launch result is only logged; the outcome arrives in
                            // onPurchasesUpdated.
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setObfuscatedAccountId(extraStr).setProductDetailsParamsList(productDetailsParamsList).build();
                            BillingResult launchResult = mBillingClient.launchBillingFlow(getActivity(), billingFlowParams);
                            Tools.showText("platformPay responseCode:" + launchResult.getResponseCode());
                        }
                    } else {
                        // On a failed query the payment lock is released, a toast is shown on the
                        // UI thread, and the error is posted. The pay callback is not invoked in
                        // this case.
                        unLockPay();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Please update PlayStore app", Toast.LENGTH_LONG).show();
                            }
                        });
                        NorvoFenUtils.PostErrorMsgToServer("Pay Exception:" + msg);
                    }
                }
            });
        } catch (Exception e) {
            unLockPay();
            e.printStackTrace();
            NorvoFenUtils.PostErrorMsgToServer("Pay Exception:" + e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void receivedBroadcast() {

    }

    private void startConnection() {
    }

    public static class QueryFunc {

        /**
         * Consumes an in-app purchase on the activity's UI thread. The outcome is reported
         * asynchronously by ConsumeResponseListenerExtImp with code 20 or 21 and the given
         * reserve.
         */
        public void consumeAsync(final Activity activity, final BillingClient billingClient, final Purchase purchase, final DefaultCallback mPayCallback, final String reserve) {
            Tools.showText("Start Google Consume");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        String purchaseToken = purchase.getPurchaseToken();
                        ConsumeParams consumeParams = ConsumeParams
                                .newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                        // A new listener is created per purchase, so each consume result is tied
                        // to its own purchase and reserve.
                        ConsumeResponseListenerExtImp consumeResponseListenerExtImp = new ConsumeResponseListenerExtImp();
                        consumeResponseListenerExtImp.setPurchase(purchase, reserve);
                        consumeResponseListenerExtImp.setCallBack(mPayCallback);
                        billingClient.consumeAsync(consumeParams, consumeResponseListenerExtImp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        NorvoFenUtils.PostErrorMsgToServer("Consume Exception:" + e.getMessage());
                    }
                    Tools.showText("Purchase:" + purchase.toString());
                }


            });
        }

        /**
         * Acknowledges a subscription on the UI thread. The listener answers with 20 or 21 and the
         * reserve, just as consumption does.
         */
        public void acknowledgeSubsProcess(final Activity activity, final BillingClient billingClient, final Purchase purchase, final DefaultCallback mPayCallback, final String reserve) {
            Tools.showText("Start Google subs");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        String purchaseToken = purchase.getPurchaseToken();
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                                .newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                        AcknowledgeResponseListenerExtImp acknowledgeResponseListenerExtImp = new AcknowledgeResponseListenerExtImp();
                        acknowledgeResponseListenerExtImp.setPurchase(purchase, reserve);
                        acknowledgeResponseListenerExtImp.setCallBack(mPayCallback);
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeResponseListenerExtImp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        NorvoFenUtils.PostErrorMsgToServer("Acknowledge Exception:" + e.getMessage());
                    }
                    Tools.showText("Purchase:" + purchase.toString());
                }


            });
        }
    }

    /**
     * Setters that the purchase listeners need before their callbacks fire: the context, product
     * type, callback and reserve, plus the client used for consume or acknowledge.
     */
    public interface QueryBase {
        void setType(Activity activity, String type, DefaultCallback defaultCallback, String reserve);

        void setBillClient(BillingClient client);
    }

    public interface QueryPurchasesListener extends PurchasesResponseListener, QueryBase {

    }

    /**
     * Gives consume and acknowledge listeners the purchase and reserve to log and report once
     * Google answers.
     */
    public interface PurchasesBase {
        void setPurchase(Purchase purchase, String reserve);

    }

    public interface CallBackBase {
        void setCallBack(DefaultCallback callBack);
    }

    public interface ConsumeResponseListenerExt extends ConsumeResponseListener, PurchasesBase, CallBackBase {

    }

    public interface AcknowledgeResponseListenerExt extends AcknowledgePurchaseResponseListener, PurchasesBase, CallBackBase {

    }

    public interface PurchasesUpdatedListenerExt extends PurchasesUpdatedListener, QueryBase {

    }

    /**
     * Holds one purchase's context for a single consume request. setPurchase must be called before
     * the response arrives, because onConsumeResponse logs purchase.toString().
     */
    public static class ConsumeResponseListenerExtImp implements ConsumeResponseListenerExt {
        private Purchase purchase;
        private DefaultCallback defaultCallback;
        private String reserve;

        @Override
        public void setPurchase(Purchase purchase, String reserve) {
            this.purchase = purchase;
            this.reserve = reserve;
        }

        @Override
        public void setCallBack(DefaultCallback callBack) {
            this.defaultCallback = callBack;
        }

        /**
         * Any response code other than OK counts as failure. Both paths pass the stored reserve to
         * the callback, which is skipped when null.
         */
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            boolean success = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
            String resultMessage = billingResult.getDebugMessage();
            Tools.showText("Consume purchase:" + purchase.toString());

            Tools.showText("Consumption finished. billingResult: " + billingResult + ", msg: " + resultMessage + ", purchaseToken: " + purchaseToken);
            Tools.showText("reserve:" + reserve);
            if (!success) {
                if (defaultCallback != null) {
                    defaultCallback.onCallback(21, "Consume item failed", reserve);
                }
                NorvoFenUtils.PostErrorMsgToServer("Consume item failed:" + resultMessage);
            } else {
                if (defaultCallback != null) {
                    defaultCallback.onCallback(20, "Consume item success", reserve);
                }
            }
        }
    }

    /**
     * Handles the result of queryPurchases by replaying purchases that are bought but not yet
     * acknowledged. It notifies the server first, then consumes or acknowledges each one.
     */
    public static class QueryPurchasesListenerImp extends QueryFunc implements QueryPurchasesListener {

        /**
         * Default product type, which is replaced by whatever setType passes in.
         */
        private String type = "inapp";
        private BillingClient billingClient = null;
        private DefaultCallback defaultCallback = null;
        private Activity activity;
        private String reserve;

        @Override
        public void setType(Activity activity, String type, DefaultCallback defaultCallback, String reserve) {
            this.activity = activity;
            this.type = type;
            this.defaultCallback = defaultCallback;
            this.reserve = reserve;
        }

        @Override
        public void setBillClient(BillingClient client) {
            billingClient = client;
        }


        @Override
        public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> list) {
            // Without a client set, the result is ignored. A failed query is only logged, and an
            // empty or null list ends the work.
            if (billingClient != null) {
                boolean success = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                String resultMessage = billingResult.getDebugMessage();
                if (!success) {
                    Log.e("NorvofenAdapter", "Failed to query inventory: " + resultMessage);
                    Tools.showText("Failed to query inventory: " + resultMessage);
                    return;
                }
                Tools.showText("Query inventory was successful.");

                if (list == null || list.isEmpty()) {
                    return;
                }
                // Work moves to a new thread because it makes network requests for each purchase.
                // Exceptions stop the remaining purchases and are posted as errors.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            for (Purchase purchase : list) {
                                // State 1 is PURCHASED in Play Billing. Pending purchases and
                                // those already acknowledged are skipped.
                                if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
                                    // Recover the reserve from the server through the order id kept as obfuscated account id
                                    if (TextUtils.isEmpty(reserve)) {
                                        try {
                                            // The account identifier holds the order id that
                                            // platformPay attached. A status of "1" from the
                                            // query-reserve URL supplies the reserve; any error
                                            // here is swallowed, and the reserve stays empty.
                                            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                                            if (accountIdentifiers != null) {
                                                String orderId = accountIdentifiers.getObfuscatedAccountId();
                                                if (!TextUtils.isEmpty(orderId)) {
                                                    HashMap<String, String> para = new HashMap<String, String>();
                                                    para.put("orderid", orderId);
                                                    String reData = FJHttp.request(NORVOFEN_QUERY_RESERVE_URL, para, "post");
                                                    JSONObject json = new JSONObject(reData);
                                                    if (json.get("status").toString().equals("1")) {
                                                        reserve = json.get("reserve").toString();
                                                    }
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    // The server receives the product type, the raw purchase JSON
                                    // and its signature, presumably so it can check the purchase
                                    // on its side.
                                    HashMap<String, String> map = new HashMap<>();

                                    map.put("item_type", type);

                                    map.put("purchase", purchase.getOriginalJson());
                                    map.put("signature", purchase.getSignature());

                                    Tools.showText("mGotInventoryListener post map= " + map);
                                    String reqData = FJHttp.request(NORVOFEN_CALLBACK_URL, map, "post");
                                    Tools.showText("mGotInventoryListener  reset orders post reqData result " + reqData);
                                    // Only a non-null, non-empty server reply leads to consume or
                                    // acknowledge. Otherwise the purchase stays unacknowledged and
                                    // will be replayed by a later query.
                                    if (reqData != null && !"".equals(reqData)) {
                                        if (type.equals(BillingClient.ProductType.INAPP)) {
                                            consumeAsync(activity, billingClient, purchase, defaultCallback, reserve);
                                        } else if (type.equals(BillingClient.ProductType.SUBS)) {
                                            acknowledgeSubsProcess(activity, billingClient, purchase, defaultCallback, reserve);
                                        }
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            NorvoFenUtils.PostErrorMsgToServer("Init Game Consume Exception:" + e.getMessage());
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * The listener for purchases made through launchBillingFlow. platformPay retargets it before
     * each payment, so its type, reserve and callback belong to the most recent payment.
     */
    public static class PurchasesUpdatedListenerExtImp extends QueryFunc implements PurchasesUpdatedListenerExt {
        private String type = BillingClient.ProductType.INAPP;
        private String reserve;
        private BillingClient billingClient = null;
        private DefaultCallback defaultCallback = null;
        private Activity activity;

        @Override
        public void setType(Activity activity, String type, DefaultCallback defaultCallback, String reserve) {
            this.activity = activity;
            this.type = type;
            this.defaultCallback = defaultCallback;
            this.reserve = reserve;
        }

        @Override
        public void setBillClient(BillingClient client) {
            billingClient = client;
        }

        /**
         * The response code and message are captured once and sent along with each purchase posted
         * to the server.
         */
        @Override
        public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> list) {
            final int responseCode = billingResult.getResponseCode();
            final String responseMsg = billingResult.getDebugMessage();
            Tools.showText("result=" + responseCode + "|" + responseMsg);
            if (billingClient != null) {
                // Success needs both an OK code and a non-null list. Any other result, including a
                // user cancel, posts the code and message and reports 21 "Pay failed" with the
                // reserve.
                boolean success = (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && list != null);

                if (success) {
                    new Thread(new Runnable() {

                        public void run() {
                            try {
                                // Runs on a new thread because each purchase triggers a network
                                // post. An exception stops the loop and is posted as an error.
                                for (Purchase purchase : list) {
                                    if (purchase.getPurchaseState() == 1) {
                                        //跟服务器交互，通知服务器支付成功
                                        HashMap<String, String> map = new HashMap<>();


                                        map.put("item_type", type);

                                        map.put("purchase", purchase.getOriginalJson());
                                        map.put("signature", purchase.getSignature());


                                        map.put("Response", String.valueOf(responseCode));
                                        map.put("Message", responseMsg);

                                        Tools.showText("mPurchaseFinishedListener post map= " + map);
                                        String reqData = FJHttp.request(NORVOFEN_CALLBACK_URL, map, "post");
                                        Tools.showText("mPurchaseFinishedListener post reqData result " + reqData);
                                        // As with replayed purchases, a non-empty server reply is
                                        // required before consuming an in-app item or
                                        // acknowledging a subscription.
                                        if (reqData != null && !"".equals(reqData)) {
                                            if (type.equals(BillingClient.ProductType.INAPP)) {
                                                consumeAsync(activity, billingClient, purchase, defaultCallback, reserve);
                                            } else if (type.equals(BillingClient.ProductType.SUBS)) {
                                                // Subscriptions that are already acknowledged are
                                                // skipped. In-app items go to consume regardless of
                                                // their acknowledged flag.
                                                if (!purchase.isAcknowledged())
                                                    acknowledgeSubsProcess(activity, billingClient, purchase, defaultCallback, reserve);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                NorvoFenUtils.PostErrorMsgToServer("Consume Exception2:" + e.getMessage());
                            }
                        }
                    }).start();
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Response", String.valueOf(responseCode));
                    map.put("Message", responseMsg);
                    Tools.showText("map=" + map);
                    NorvoFenUtils.PostErrorMsgToServer(map);
                    if (defaultCallback != null) {
                        defaultCallback.onCallback(21, "Pay failed", reserve);
                    }
                }
            }
        }
    }

    /**
     * Holds one subscription purchase for a single acknowledge request, which works like the
     * consume listener. setPurchase must come first, because the response handler logs the
     * purchase.
     */
    public static class AcknowledgeResponseListenerExtImp implements AcknowledgeResponseListenerExt {
        private Purchase purchase;
        private DefaultCallback mPayCallback;
        private String reserve;


        @Override
        public void setPurchase(Purchase purchase, String reserve) {
            this.purchase = purchase;
            this.reserve = reserve;
        }

        @Override
        public void setCallBack(DefaultCallback callBack) {
            this.mPayCallback = callBack;
        }


        /**
         * An OK response reports 20; anything else reports 21 and posts the debug message. The
         * callback is skipped when it is null.
         */
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            boolean success = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
            String resultMessage = billingResult.getDebugMessage();
            Tools.showText("Acknowledge purchase:" + purchase.toString());

            Tools.showText("Acknowledge finished. billingResult: " + billingResult + ", msg: " + resultMessage);
            Tools.showText("reserve:" + reserve);
            if (!success) {
                if (mPayCallback != null) {
                    mPayCallback.onCallback(21, "acknowledge subs Failed", reserve);
                }
                NorvoFenUtils.PostErrorMsgToServer("acknowledge subs Failed:" + resultMessage);
            } else {
                if (mPayCallback != null) {
                    mPayCallback.onCallback(20, "acknowledge subs Success", reserve);
                }
            }
        }
    }
}
