/*
 * Adapts in-app billing on Google Play to the shared payment adapter. init loads endpoints and a
 * product map on a worker thread, then sets up the IabHelper on the UI thread, registers for
 * purchase-update broadcasts and queries owned purchases. createLtOrder fetches an order id, and
 * platformPay embeds that id with the reserve value in the developer payload before it starts a
 * purchase or subscription flow. Each purchase, new or found in inventory, is posted to the notify
 * URL off the UI thread and is consumed only when the server answers with a non-empty body.
 * Callers get codes 10/11 for init and order results, 20/21 for consumption and 21 for a failed
 * payment.
 */
package com.norvofen.union.platform;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.fxlib.util.FADevice;
import com.fxlib.util.FJHttp;
import com.fennoTec.util.IabBroadcastReceiver;
import com.fennoTec.util.IabHelper;
import com.fennoTec.util.IabResult;
import com.fennoTec.util.Inventory;
import com.fennoTec.util.Purchase;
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

public class NorvofenGoogle extends NorvofenAdapter implements IabBroadcastReceiver.IabBroadcastListener {
	/**
	 * These static endpoints are defaults that init overwrites, so they are shared by every
	 * instance.
	 */
	public static String NORVOFEN_PRODUCTLIST_URL = "http://pay.example/charge_google/productlist";
	public static String NORVOFEN_ORDER_URL = "http://pay.example/order/allplat";
	public static String NORVOFEN_CALLBACK_URL = "http://pay.example/charge_google/notify";
	public IabHelper mHelper;
	IabBroadcastReceiver mBroadcastReceiver;
	/**
	 * Request code for both launch flows; onActivityResult hands it back to the helper so the flow
	 * can finish.
	 */
	private static final int RC_REQUEST = 10001;
	/**
	 * Maps "id_<ProductId>" keys from the server's product_list to store SKUs. It is static and
	 * nothing here clears it, so a repeated init adds to the entries already there.
	 */
	public static HashMap<String, String> mProductList = new HashMap<String, String>(); // GOOGLE商品列表
	private String publicKey = ""; // application public key
	private String productListData = ""; // productlist json format data
	/**
	 * When true, init skips the product-list request, createLtOrder parses debugOrder instead of a
	 * server reply, and platformPay uses ProductId directly as the SKU.
	 */
	private boolean debugPay = false; // use local config data instead of server requests
	private String debugOrder = "";
	public DefaultCallback mPayCallback;
	/**
	 * Set only after helper setup succeeds; platformPay just logs when it is false and carries on.
	 */
	public boolean isGgInitSuccess = false;
	/**
	 * Kept from the last createLtOrder call and sent in the purchase payload by platformPay.
	 */
	private String mLtOrderId = "";

	/*
	 * google消费结果回调
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Runs after the helper's consume call. With a null purchase it only logs and returns
		// without calling back, so the reserve0 fallback is only logged.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Tools.showText("Consumption finished. Purchase: " + purchase + ", result: " + result);
			if (mHelper == null) {
				return;
			}

			String reserve = reserve0;
			if (purchase == null) {
				Tools.showText("支付结果2 goole支付返回结果: purchase == null");
				Tools.showText("使用 reserve0: " + reserve0);
				return;
			} else {
				// 获取订单
				String devLoad = purchase.getDeveloperPayload();
				Tools.showText("支付结果2 DeveloperPayload:" + devLoad);
				// 获取reserve
				reserve = Tools.getJsonValue(devLoad, "reserve");
				Tools.showText("支付结果2 reserve:" + reserve);
			}

			// Success reports 20; failure reports 21 and also posts the helper's message as an
			// error report.
			if (result.isSuccess()) {
				if (mPayCallback != null) {
					mPayCallback.onCallback(20, "Consume Success", reserve);
				}
			} else {
				if (mPayCallback != null) {
					mPayCallback.onCallback(21, "Consume Failed", reserve);
				}
				NorvoFenUtils.PostErrorMsgToServer("Consume Failed:" + result.getMessage());
			}
		}
	};

	@Override
	public void extension(String method, String data, DefaultCallback callback) {
		super.extension(method, data, callback);
	}

	/*
	 * 检验是否存在未消费订单，如果存在，就向自己的服务器验证，验证通过，就消费
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// A failed query is logged and dropped. Otherwise every owned purchase is verified with
		// the server and then consumed.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (mHelper == null)
				return;
			if (result.isFailure()) {
				Log.e("NorvofenAdapter", "Failed to query inventory: " + result);
				Tools.showText("Failed to query inventory: " + result);
				return;
			}
			Tools.showText("Query inventory was successful.");

			final List<Purchase> purchases = inventory.getAllPurchases();
			if (purchases == null || purchases.isEmpty()) {
				return;
			}

			// The HTTP checks run one after another on a worker thread, because they block.
			Thread th = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						for (Purchase purchase : purchases) {
							// 向服务器验证
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("item_type", purchase.getItemType());
							map.put("purchase", purchase.getOriginalJson());
							map.put("signature", purchase.getSignature());

							String rs = FJHttp.request(NORVOFEN_CALLBACK_URL, map, "post");
							// A null or empty reply counts as not verified, so the purchase stays
							// owned and a later inventory query picks it up again.
							if (rs == null || "".equals(rs)) {
								continue;
							}

							consumeAsync(purchase);
						}
					} catch (Exception e) {
						e.printStackTrace();
						NorvoFenUtils.PostErrorMsgToServer("Init Game Consume Exception:" + e.getMessage());
					}
				}
			});
			th.start();
		}
	};

	/*
	 * 发送给google消费请求
	 */
	public void consumeAsync(final Purchase purchase) {
		Tools.showText("Start Google Consume");
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
					NorvoFenUtils.PostErrorMsgToServer("Consume Exception:" + e.getMessage());
				}
				Tools.showText("Purchase:" + purchase.toString());
			}
		});
	}

	/*
	 * 广播执行方法
	 */
	@Override
	public void receivedBroadcast() {
		// Received a broadcast notification that the inventory of items has
		// changed
		try {
			// Runs on the PURCHASES_UPDATED broadcast registered during setup, so purchases made
			// outside the app are verified too; if another async operation is busy, the query is
			// skipped.
			mHelper.queryInventoryAsync(mGotInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 初始化
	 */
	@Override
	public void init(final DefaultCallback callback) {

		// initialize
		String errorUrl = PropertyUtil.getConfig(getAppContext(), "error_post_url", "");
		// Set before anything else so later init failures can be reported to this URL.
		NorvoFenUtils.setErrorPostUrl(errorUrl);
		Tools.showText("error_post_url=" + errorUrl);
		Tools.showText("google init start");
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				String errorMsg = "";
				Tools.ShowLog = isDebug();
				try {
					// 读取配置文件数据
					NORVOFEN_PRODUCTLIST_URL = getGivenOrConfig(NorvofenUnity.productlist, "product_list_url");
					NORVOFEN_ORDER_URL = getGivenOrConfig(NorvofenUnity.order, "order_url");
					NORVOFEN_CALLBACK_URL = getGivenOrConfig(NorvofenUnity.notify, "notify_url");
					productListData = getGivenOrConfig(NorvofenUnity.ProductListData, "product_list_data");
					debugPay = PropertyUtil.getConfig(getAppContext(), "debug_pay", "").equalsIgnoreCase("true");
					debugOrder = PropertyUtil.getConfig(getAppContext(), "debug_order", "");
					publicKey = PropertyUtil.getConfig(getAppContext(), "google_publickey", "");

					// Outside debug mode the server reply replaces product_list_data from the
					// config.
					if (!debugPay) {
						String request = "platType=google&force=1&package=" + getAppContext().getPackageName();
						productListData = FJHttp.request(NORVOFEN_PRODUCTLIST_URL, request, "post");
						Tools.showText("请求商品列表信息 ->> " + NORVOFEN_PRODUCTLIST_URL + "?" + request);
						Tools.showText("get data: " + productListData);
					}

					Tools.showText("publickey=" + publicKey);
					Tools.showText("NORVOFEN_PRODUCTLIST_URL=" + NORVOFEN_PRODUCTLIST_URL);
					Tools.showText("NORVOFEN_ORDER_URL=" + NORVOFEN_ORDER_URL);
					Tools.showText("NORVOFEN_CALLBACK_URL=" + NORVOFEN_CALLBACK_URL);
					Tools.showText("debugPay=" + debugPay);
					Tools.showText("debugOrder=" + debugOrder);
					Tools.showText("productListData=" + productListData);

					// Expects {"status":1,"product_list":{...}}. For example, {"id_7":"gem_pack"}
					// stores id_7→gem_pack, and platformPay with ProductId 7 then buys gem_pack.
					// Any other status, an empty list or a parse error falls through to the
					// failure path.
					JSONObject jsonObject = new JSONObject(productListData);
					if (jsonObject.getInt("status") == 1) {
						// 获取商品列表
						JSONObject productListObj = jsonObject.getJSONObject("product_list");
						Iterator<String> it = productListObj.keys();
						while (it.hasNext()) {
							String key = it.next();
							String val = productListObj.getString(key);
							mProductList.put(key, val);
						}

						Tools.showText("ProductList:" + mProductList);

						if (!mProductList.isEmpty()) {
							// The return skips the failure callback below; helper setup goes on on
							// the UI thread.
							runOnUi(callback);
							return;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					errorMsg = e.toString();
				}

				// 初始化失败
				callback.onCallback(11, "Init Failed", null);
				NorvoFenUtils.PostErrorMsgToServer("get productList failed \r\n " + errorMsg);
			}

			// 运行在ui
			private void runOnUi(final DefaultCallback callback) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Each init builds a new helper, replacing any earlier one.
						mHelper = new IabHelper(getActivity(), publicKey);
						mHelper.enableDebugLogging(isDebug());
						mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
							public void onIabSetupFinished(IabResult result) {
								if (!result.isSuccess()) {
									NorvoFenUtils.PostErrorMsgToServer("Init Failed:" + result.toString());
									callback.onCallback(11, "Init Failed", null);
									Tools.showText("result:" + result.toString());
									Tools.showText("google init end");
									return;
								}

								// onDestroy can null the helper while setup is still pending.
								if (mHelper == null) {
									return;
								}
								// Register for purchase update broadcasts once IabHelper is set up.
								mBroadcastReceiver = new IabBroadcastReceiver(NorvofenGoogle.this);
								IntentFilter broadcastFilter = new IntentFilter(
										"com.android.vending.billing.PURCHASES_UPDATED");
								getActivity().registerReceiver(mBroadcastReceiver, broadcastFilter);

								// collect the SKU list
								List<String> skuList = new ArrayList<String>();
								for (String key : mProductList.keySet()) {
									skuList.add(mProductList.get(key));
								}

								// IAB is fully set up. Now, let's get an
								// inventory of stuff we own.
								try {
									// Picks up purchases left unconsumed by earlier sessions.
									mHelper.queryInventoryAsync(mGotInventoryListener);
								} catch (IabHelper.IabAsyncInProgressException e) {
									e.printStackTrace();
								}
								// Success is reported even if the inventory query could not start.
								isGgInitSuccess = true;
								if (isGgInitSuccess) {
									callback.onCallback(10, "Init Success", null);
								}

								Tools.showText("google init end");
							}
						});
					}
				});
			}
		});
		th.start();
	}

	/*
	 * 创建订单
	 */
	@Override
	public void createLtOrder(DefaultCallback callback) {
		// The whole method runs on the caller's thread, including the blocking order request.
		try {
			Tools.showText("执行 -> createLtOrder");
			// 生成订单
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userid", getNorvofenInfo().get("LtJoyId"));
			map.put("appId", getNorvofenInfo().get("LtAppId"));
			map.put("instantid", getNorvofenInfo().get("LtInstantId"));
			map.put("reserve", getNorvofenInfo().get("LtReserve"));
			map.put("androidId", Tools.getAndroidId(getActivity()));
			map.put("lt_device_id", Device.getid(getActivity()));
			try {
				// game_deviceid is optional and is sent as an empty string when it is absent.
				map.put("game_deviceid", getNorvofenInfo().containsKey("game_deviceid")
						? getNorvofenInfo().get("game_deviceid") : "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// uuid is sent only when READ_PHONE_STATE has been granted.
			if (SystemUtil.checkPermission(getActivity(), "android.permission.READ_PHONE_STATE")) {
				map.put("uuid", FADevice.getUUID(getAppContext()));
			}
			JSONObject platData = new JSONObject();
			platData.put("version", "1");

			map.put("plat_type", "google");
			map.put("plat_data", platData.toString());

			String rdata;
			if (debugPay) {
				rdata = debugOrder;
			} else {
				Tools.showText("createLtOrder() ->> request:" + map.toString());
				Tools.showText("创建订单请求 ->> " + NORVOFEN_ORDER_URL + "?" + FJHttp.praseMap(map, "UTF-8"));
				rdata = FJHttp.request(NORVOFEN_ORDER_URL, map, "post");
				Tools.showText("createLtOrder() ->> rdata:" + rdata);
			}
			// A reply without orderId, or one that is not JSON, throws and is reported as "Create
			// Order Failed"; an empty orderId gives code 11 with "orderid=0".
			JSONObject jsonObject = new JSONObject(rdata);
			mLtOrderId = jsonObject.getString("orderId");

			Tools.showText("ltUserId: " + getNorvofenInfo().get("LtJoyId"));
			Tools.showText("orderId: " + mLtOrderId);
			if (mLtOrderId != null && mLtOrderId.length() > 0) {
				callback.onCallback(10, "Create Order Success", null);
			} else {
				callback.onCallback(11, "Create Order Failed, orderid=0", null);
				NorvoFenUtils.PostErrorMsgToServer("Create Order Failed, orderid=0");
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onCallback(11, "Create Order Failed", null);
			NorvoFenUtils.PostErrorMsgToServer("Create Order Exception:" + e.getMessage());
		}
	}

	/*
	 * google支付实现方法
	 */
	@Override
	public void platformPay(DefaultCallback callback) {

		if (!isGgInitSuccess) {
			Tools.showText("google 计费未初始化成功，请检查google计费环境是否正常！");
		}

		Tools.showText("Start Google Pay");
		// Stored so the purchase and consume listeners can report later; each call replaces the
		// previous callback.
		mPayCallback = callback;
		try {
			// 商品信息
			String pid = getNorvofenInfo().get("ProductId");
			String sku = "";
			if (debugPay) {
				sku = pid;
			} else {
				// ProductId "7" becomes "id_7" and is mapped to its SKU. An unknown id leaves an
				// empty SKU, which is still passed on to the launch call.
				sku = "id_" + pid;
				sku = mProductList.containsKey(sku) ? mProductList.get(sku) : "";
			}
			// 透传字段
			String reserve = getNorvofenInfo().get("LtReserve");
			String productType = getNorvofenInfo().get("ProductType");

			// extra
			reserve0 = reserve;
			// The payload is {"mLtOrderId":...,"reserve":...}, and both listeners read "reserve"
			// back out of it.
			JSONObject extraObj = new JSONObject();
			extraObj.put("mLtOrderId", mLtOrderId);
			extraObj.put("reserve", reserve);
			String extraStr = extraObj.toString();

			// 支付开始
			Tools.showText("extraStr:" + extraStr);
			Tools.showText("pid:" + pid);
			Tools.showText("mProductList:" + sku);
			Tools.showText("productType:" + productType);
			// An empty or "0" ProductType launches a one-time purchase; any other value launches a
			// subscription.
			if (TextUtils.isEmpty(productType) || productType.equals("0")) { // 购买逻辑
				mHelper.launchPurchaseFlow(getActivity(), sku, RC_REQUEST, mPurchaseFinishedListener, extraStr);
			} else { // 订阅逻辑
				mHelper.launchSubscriptionPurchaseFlow(getActivity(), sku, RC_REQUEST, mPurchaseFinishedListener,
						extraStr);
			}
		} catch (Exception e) {
			// Exceptions are reported to the server, but no callback is invoked.
			e.printStackTrace();
			NorvoFenUtils.PostErrorMsgToServer("Pay Exception:" + e.getMessage());
		}
	}

	String reserve0 = ""; // use for pay fail

	/*
	 * google支付结果回调
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// On success the purchase is verified and then consumed, so the caller's success arrives
		// later as code 20 from the consume listener. Any failure reports 21 "Pay Failed" with the
		// reserve from the payload or from reserve0.
		public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
			Tools.showText("result=" + result.getResponse() + "|" + result.getMessage());

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				return;
			}

			if (result.isSuccess()) {
				Thread th = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// 向服务器验证
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("item_type", purchase.getItemType());
							map.put("purchase", purchase.getOriginalJson());
							map.put("signature", purchase.getSignature());
							map.put("Response", result.getResponse() + "");
							map.put("Message", result.getMessage());
							Tools.showText("map=" + map);
							String rs = FJHttp.request(NORVOFEN_CALLBACK_URL, map, "post");
							// A null or empty verification reply ends silently: no consume and no
							// callback.
							if (rs == null || "".equals(rs)) {
								return;
							}

							consumeAsync(purchase);
						} catch (Exception e) {
							e.printStackTrace();
							NorvoFenUtils.PostErrorMsgToServer("Consume Exception2:" + e.getMessage());
						}
					}
				});
				th.start();
			} else {

				String reserve = reserve0;
				if (purchase == null) {
					Tools.showText("支付结果1 goole支付返回结果: purchase == null");
					Tools.showText("使用 reserve0: " + reserve0);
				} else {
					// 获取订单
					String devLoad = purchase.getDeveloperPayload();
					Tools.showText("支付结果1 DeveloperPayload:" + devLoad);
					// 获取reserve
					reserve = Tools.getJsonValue(devLoad, "reserve");
					Tools.showText("支付结果1 reserve:" + reserve);
				}

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Response", result.getResponse() + "");
				map.put("Message", result.getMessage());
				Tools.showText("map=" + map);

				// The helper's response code and message are sent as an error report.
				NorvoFenUtils.PostErrorMsgToServer(map);

				if (mPayCallback != null) {
					mPayCallback.onCallback(21, "Pay Failed", reserve);
				}
			}
		}
	};

	@Override
	public void platformLogin(DefaultCallback callback) {

	}

	@Override
	public void ltuserLogin(DefaultCallback callback) {

	}

	@Override
	public void switchAccount() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the activity result so a pending purchase flow started with RC_REQUEST can
		// finish.
		super.onActivityResult(requestCode, resultCode, data);
		if (mHelper != null) {
			mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver, disposes the helper and nulls it, so listeners that are still
		// pending return early.
		if (mBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		if (mHelper != null) {
			try {
				mHelper.disposeWhenFinished();
			} catch (Exception e) {
			}
			mHelper = null;
		}
		super.onDestroy();
	}

	/**
	 * Prefixes the external storage root unless the path already starts with it; "logs/a.txt"
	 * becomes "<root>/logs/a.txt". When storage is not mounted the path comes back unchanged.
	 */
	private static String getExternalStoragePath(String filePath) {

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			return filePath;
		}

		String externalStoragePath = Environment.getExternalStorageDirectory().getPath();

		if (!filePath.startsWith(externalStoragePath)) {

			return externalStoragePath + File.separator + filePath;
		}

		return filePath;
	}
}
