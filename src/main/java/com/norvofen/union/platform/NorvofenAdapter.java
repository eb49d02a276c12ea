/*
 * Bridges a game, either a native Android app or a Unity scene, to one channel SDK picked by the
 * access_platform config value. create loads the concrete subclass by reflection. One of the two
 * init overloads stores the activity, the listener or Unity callback name and the config values,
 * then calls the subclass's init. Login, pay, logout, quit and extension each call a subclass hook
 * with a DefaultCallback, map its result code to an outward code (platform login success 10 ends
 * as 110), and report it through listenerCallBack as one JSON string to the listener, the Unity
 * object, or both. Pay parameters build up in one shared map across calls, and the inPay flag
 * refuses a second payment until the first reports back.
 */
package com.norvofen.union.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.fxlib.util.FAApk;
import com.fxlib.util.FJThread;
import com.norvofen.union.NorvofenListener;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.PropertyUtil;
import com.norvofen.union.util.Tools;
import com.unity3d.player.UnityPlayer;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一接口Adapter。在此适配所有sdk。
 */
public abstract class NorvofenAdapter {

	protected static final String		TAG			= "NorvofenAdapter";

	private Activity					mActivity;					// Activity Context

	private Context						mAppContext;				// Application Context

	/**
	 * Read from the same access_platform key that create uses to choose the subclass.
	 */
	private String						mAccessPlatform;			// 接入的渠道sdk类型标识

	private String						mLtAppId;					// 游戏的uid对于的appid

	private String						mLtChannelId;				// 渠道sdk统计uid对于的渠道id

	private boolean						isDebug;					// 是否是调试模式

	private boolean						isFullScreen	= false;	// 是否是全屏界面

	private boolean						isLandScape		= false;	// 是否是横屏

	/**
	 * Set only by the native init overload. It stays null on the Unity path, so listenerCallBack
	 * then delivers only to Unity.
	 */
	private NorvofenListener				mListener		= null;		// 回调监听接口(Android)

	/**
	 * Shared by setCommon and both pay overloads and never reset between payments. A key stays
	 * until a later non-empty value replaces it, because setData skips empty strings, or until
	 * onDestroy clears the map.
	 */
	private Map<String, String>			mPayInfo		= new HashMap<String, String>();	// 支付所需参数() 在整个sdk生命周期內

	/**
	 * Set only by the Unity init overload. When it is non-null, listenerCallBack also forwards
	 * each result to Unity.
	 */
	private String						unityCallbackName = null;		// Unity回调函数名称

	/**
	 * Public so a subclass can dismiss it. login replaces it on every call.
	 */
	public ProgressDialog				mLoginDialog;

	/**
	 * 初始化Ltsdk实现实例
	 * 
	 * @param context
	 */
	public static NorvofenAdapter create(Context context) {
		// 创建实例
		String access_platform = PropertyUtil
				.getConfig(context, "access_platform", ""); // sdk渠道类型
		Log.d(TAG, "access_platform: " + access_platform);

		NorvofenAdapter norvofenProxy = null;
		// An empty setting skips reflection entirely and returns the initial null.
		if (!"".equals(access_platform)) {
			try {
				String platname = access_platform.substring(0, 1)
						.toUpperCase(Locale.getDefault())
						+ access_platform.substring(1);
				String classPath = "com.norvofen.union.platform.Norvofen" + platname;
				// Builds the adapter class from the configured platform by capitalising its first
				// letter. For example, "demo" loads com.norvofen.union.platform.NorvofenDemo. An empty
				// setting, a missing class or a failed instantiation all return null, so callers
				// must check the result.
				norvofenProxy = (NorvofenAdapter) Class.forName(classPath)
						.newInstance();
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
				e.printStackTrace();
			}
		}
		return norvofenProxy;
	}

	/**
	 * 与原生app对接时，请调用此接口对sdk进行初始化
	 * 
	 * @param activity
	 *            上下文
	 * @param listener
	 *            回调接口
	 * @param TitleBar
	 *            是否全屏
	 * @param LandScape
	 *            是否是横屏
	 */
	public final void init(final Activity activity, final NorvofenListener listener, final boolean TitleBar, final boolean LandScape) {
		// Off the main thread the call re-posts itself with the same arguments and returns, so the
		// body below always runs on the UI thread, where the toast and the subclass init can touch
		// views.
		if (!FAApk.isUiThread()) {
			FAApk.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					init(activity, listener, TitleBar, LandScape);
				}
			});
			return;
		}
		// Fields are set before the subclass init runs, so getActivity, getAppContext and the
		// config getters already return values inside it.
		mActivity = activity;
		mAppContext = activity.getApplicationContext();
		mListener = listener;// 创建监听的消息接口
		isFullScreen = TitleBar;// 是否全屏
		isLandScape = LandScape;// 是否横屏
		mAccessPlatform = PropertyUtil.getConfig(getAppContext(), "access_platform", ""); // sdk渠道类型
		mLtAppId = PropertyUtil.getConfig(getAppContext(), "lt_appid", ""); // 游戏的uid对于的appid
		mLtChannelId = PropertyUtil.getConfig(getAppContext(), "lt_channelid", ""); // 渠道sdk统计uid对于的渠道id

		// 是否debug
		isDebug = PropertyUtil.getConfig(getAppContext(), "norvofen_debug", "false").equals("true");

		if (isDebug) {
			printToast("LTSDK测试模式，上线前请修改", Toast.LENGTH_LONG);
		}

		// 初始化
		init(new DefaultCallback() {
			@Override
			public void onCallback(int code, String msg, Object data) {
				// The subclass reports 10 for success. Any other code, not just 11, is forwarded
				// as 101.
				if (code == 10) { // 成功
					listenerCallBack(100, msg, null);
				} else { // 失败
					listenerCallBack(101, msg, null);
				}
			}
		});
	}

	/**
	 * 与unity对接的运行环境初始化，请调用此接口来初始化
	 * @param activity
	 * @param TitleBar
	 * @param LandScape
	 * @param unityListenerName
	 */
	public final void init(final Activity activity, final boolean TitleBar, final boolean LandScape, final String unityListenerName) {
		if (!FAApk.isUiThread()) {
			FAApk.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					init(activity, TitleBar, LandScape, unityListenerName);
				}
			});
			return;
		}

		mActivity = activity;
		mAppContext = activity.getApplicationContext();
		// This is the one difference from the native overload: results reach Unity through
		// UnitySendMessage instead of a listener.
		unityCallbackName = unityListenerName;
		isFullScreen = TitleBar;// 是否全屏
		isLandScape = LandScape;// 是否横屏
		mAccessPlatform = PropertyUtil.getConfig(getAppContext(), "access_platform", ""); // sdk渠道类型
		mLtAppId = PropertyUtil.getConfig(getAppContext(), "lt_appid", ""); // 游戏的uid对于的appid
		mLtChannelId = PropertyUtil.getConfig(getAppContext(), "lt_channelid", ""); // 渠道sdk统计uid对于的渠道id

		// 是否debug
		isDebug = PropertyUtil.getConfig(getAppContext(), "norvofen_debug", "false").equals("true");

		if (isDebug) {
			printToast("LTSDK测试模式，上线前请修改", Toast.LENGTH_LONG);
		}

		// 初始化
		init(new DefaultCallback() {
			@Override
			public void onCallback(int code, String msg, Object data) {
				if (code == 10) { // 成功
					listenerCallBack(100, msg, null);
				} else { // 失败
					listenerCallBack(101, msg, null);
				}
			}
		});
	}

	/**
	 * SDK初始化
	 */
	public abstract void init(DefaultCallback callback);

	/**
	 * 用户登录
	 */
	public final void login() {
		if (!FAApk.isUiThread()) {
			FAApk.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					login();
				}
			});
			return;
		}

		// A dialog left from an earlier login is closed before a new one is made, so overlapping
		// calls do not stack dialogs.
		if (mLoginDialog != null && mLoginDialog.isShowing()) {
			mLoginDialog.dismiss();
		}
		mLoginDialog = null;
		// 显示登录加载框
		if ("true".equalsIgnoreCase(PropertyUtil.getConfig(
				getAppContext(), "norvofen_showloginloading", "true"))) {
			mLoginDialog = new ProgressDialog(getActivity());
			mLoginDialog.setMessage("正在处理...");
			mLoginDialog.setCancelable(false);
			mLoginDialog.show();
			// This is a safety timeout. This login's dialog is dismissed after 10 seconds (1000 *
			// 10 ms) if no result has closed it, and the timer's thread then ends.
			final ProgressDialog loginDialog = mLoginDialog;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (loginDialog.isShowing()) {
						loginDialog.dismiss();
					}
					timer.cancel();
				}
			}, 1000 * 10);
		}
		// 执行渠道登录
		platformLogin(new DefaultCallback() {
			@Override
			public void onCallback(int resultCode, String resultInfo, Object data) {
				Log.d(TAG, "渠道登录结果: code=" + resultCode + ", info=" + resultInfo);
				// Code 10 moves on to the user check. Code 12 gives 112. Code 11 and any unlisted
				// code give 111 and close the dialog.
				switch (resultCode) {
					case 10:// 成功
						successHandler();
						break;
					case 11:// 失败
					default:
						listenerCallBack(111, resultInfo, null);
						if (mLoginDialog != null && mLoginDialog.isShowing()) {
							mLoginDialog.dismiss();
						}
						break;
					case 12:// 取消
						listenerCallBack(112, resultInfo, null);
						if (mLoginDialog != null && mLoginDialog.isShowing()) {
							mLoginDialog.dismiss();
						}
						break;
				}
			}

			private void successHandler() {
				// The user check runs on a pooled thread, so ltuserLogin is not called on the UI
				// thread. Its callback and the anti-addiction step run on whichever thread the
				// subclass calls back on.
				FJThread.getCachedPool().execute(new Runnable() {
					@Override
					public void run() {
						// 登陆成功后，去游戏淘获取用户信息
					    ltuserLogin(new DefaultCallback() {
							@Override
							public void onCallback(int resultCode, String resultInfo, Object data) {
								Log.d(TAG, "ltuser_login: code=" + resultCode + ", info=" + resultInfo);
								// Only 10 moves on to the anti-addiction query, with the data
								// object passed along as the user record.
								switch (resultCode) {
									case 10:// 成功
										antiAddictionHandler(data);
										break;
									case 11:// 失败
										listenerCallBack(111, resultInfo, null);
										if (mLoginDialog != null && mLoginDialog.isShowing()) {
											mLoginDialog.dismiss();
										}
										break;
									case 12:// 取消
										listenerCallBack(112, resultInfo, null);
										if (mLoginDialog != null && mLoginDialog.isShowing()) {
											mLoginDialog.dismiss();
										}
										break;
								}
							}
						});
					}
				});
			}

			// userdata is the object ltuserLogin gave with code 10 and must hold a "content"
			// object. If "content" is missing, a JSONException is thrown and the login is reported
			// as 111.
			public void antiAddictionHandler(final Object userdata) {
				antiAddictionQuery(new DefaultCallback() {
							@Override
							public void onCallback(int resultCode, String resultInfo, Object data) {
								// Code 1 maps to user_type 1 and code 2 maps to 2. Any other code
								// maps to 3 and calls realNameRegister before success is still
								// reported, so the initial 0 never survives the switch.
								int user_type = 0;	//0-未知,1-成年, 2-未成年,3-未实名
								switch (resultCode) {
									case 1: // 成年
										user_type = 1;
										break;
									case 2: // 未成年
										user_type = 2;
										break;
									default: //未知
										user_type = 3;
										realNameRegister();
										break;
								}

								// 最终登陆成功回调
								try {
									JSONObject result = (JSONObject) userdata;
									JSONObject resultContent = result.getJSONObject("content");
									// With query result 2, content gains "user_type":2. The whole
									// object string is then sent as 110, and listenerCallBack
									// parses it back into a nested object under "data".
									resultContent.put("user_type", user_type);
									listenerCallBack(110, "登录成功", result.toString());
								} catch (JSONException e) {
									Log.e(TAG, "登录失败：" + e.getMessage());
									listenerCallBack(111, "登录失败", null);
								}
								if (mLoginDialog != null && mLoginDialog.isShowing()) {
									mLoginDialog.dismiss();
								}
							}
						}
				);
			}
		});
	}

	/**
	 * 查询防沉迷结果
	 */
    public void antiAddictionQuery(DefaultCallback callback){
		// Unless a subclass overrides this, every login reports code 1, which becomes user_type 1.
		callback.onCallback(1, "成年用户", null);
	}

	/**
	 * 实名认证触发事件
	 */
	public void realNameRegister(){
		// Called only when the anti-addiction query returns a code other than 1 or 2. This default
		// just logs.
		Log.d(TAG, "用户实名认证");
	}

	/**
	 * 渠道登录
	 */
	public abstract void platformLogin(DefaultCallback callback);

	/**
	 * 玩家用户名校验
	 */
	public abstract void ltuserLogin(DefaultCallback callback);

	/**
	 * 支付参数初始化（如果存在测试参数，这个必须首先调用这个）
	 */
	public void setCommon(final String jsonParams) {
		// 构建支付参数
		mPayInfo.putAll(getPayInfo(jsonParams));
		// The parsed values are merged first. The Map overload is then called with the shared map
		// itself, so a subclass override of that overload runs on every setCommon call and sees
		// all stored parameters.
		Log.d(TAG, "NorvofenInfo: " + mPayInfo.toString());

		// 执行SDK设置
		setCommon(getNorvofenInfo());
	}

	/**
	 * 支付参数初始化（如果存在测试参数，这个必须首先调用这个）
	 */
	public void setCommon(final Map<String, String> PayInfo) {
		// 构建支付参数
		mPayInfo.putAll(PayInfo);
		// putAll overwrites keys that are present in the new map and keeps every other stored key.
		Log.d(TAG, "NorvofenInfo: " + mPayInfo.toString());
	}

	/**
	 * 执行支付（json字符串传递）
	 * 
	 * @param jsonParams
	 */
	public final void pay(final String jsonParams) {
		// 构建支付参数
		final Map<String, String> PayInfo = getPayInfo(jsonParams);
		// JSON is parsed on the calling thread, and only the built map is posted to the Map
		// overload. Invalid JSON yields an empty map, so the payment goes ahead with values stored
		// earlier.
		if (!FAApk.isUiThread()) {
			FAApk.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					pay(PayInfo);
				}
			});
			return;
		}

		// 构建支付参数
		mPayInfo.putAll(PayInfo);
		Log.d(TAG, "NorvofenInfo: " + mPayInfo.toString());

		// 是否启用支付二次确认框
		String showpayconfirm = PropertyUtil.getConfig(
				getAppContext(), "norvofen_showpayconfirm", "false");
		// Only the exact "true" shows the confirm dialog. The default "false" goes straight to
		// clickPay.
		if ("true".equals(showpayconfirm)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setCancelable(false);
			builder.setTitle("提示");
			DecimalFormat df = new DecimalFormat("0.00"); // 字符格式化，保留小数点后两位小数
			// MoneyAmount is divided by 100 before display: a stored "600" becomes 6.0 and is
			// shown as 6.00.
			double charge = Double.parseDouble(mPayInfo.get("MoneyAmount")) / 100;
			String msg = "花费" + '￥' + df.format(charge) + "元购买" + '\u201c'
					+ mPayInfo.get("ProductName") + '\u201d' + "？";
			builder.setMessage(msg);
			builder.setPositiveButton("购买",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 执行支付
							clickPay();
						}
					});
			// Cancel only closes the dialog. clickPay never ran, so inPay is unchanged and no
			// result callback is sent.
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 取消
						}
					});
			builder.show();
		} else {
			// 执行支付
			clickPay();
		}
	}

	/**
	 * 执行支付（map传递）
	 * 
	 * @param PayInfo
	 */
	public final void pay(final Map<String, String> PayInfo) {
		// A call from the JSON overload off the main thread arrives here. On the main thread both
		// overloads run the same merge, confirm and clickPay steps.
		if (!FAApk.isUiThread()) {
			FAApk.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					pay(PayInfo);
				}
			});
			return;
		}

		// 构建支付参数
		mPayInfo.putAll(PayInfo);
		Log.d(TAG, "NorvofenInfo: " + mPayInfo.toString());

		// 是否启用支付二次确认框
		String showpayconfirm = PropertyUtil.getConfig(
				getAppContext(), "norvofen_showpayconfirm", "false");
		if ("true".equals(showpayconfirm)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setCancelable(false);
			builder.setTitle("提示");
			DecimalFormat df = new DecimalFormat("0.00"); // 字符格式化，保留小数点后两位小数
			double charge = Double.parseDouble(mPayInfo.get("MoneyAmount")) / 100;
			String msg = "花费" + '￥' + df.format(charge) + "元购买" + '\u201c'
					+ mPayInfo.get("ProductName") + '\u201d' + "？";
			builder.setMessage(msg);
			builder.setPositiveButton("购买",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 执行支付
							clickPay();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 取消
						}
					});
			builder.show();
		} else {
			// 执行支付
			clickPay();
		}
	}

	/**
	 * 点击支付按钮
	 */
	public void clickPay() {
		// While a payment is open, a repeat request only shows a message and sends no callback.
		if (inPay) {
			Tools.showText("计费弹出中......!");
			return;
		}

		// The lock is taken before work is queued, so a quick second click is refused even before
		// the pool task starts.
		lockPay();

		// platformPay is called only from the success branch of createLtOrder, so the order must
		// exist before channel payment starts.
		FJThread.getCachedPool().execute(new Runnable() {
			@Override
			public void run() {

				// 先创建游淘订单
				createLtOrder(new DefaultCallback() {
					@Override
					public void onCallback(int resultCode, String resultInfo, Object data) {
						String resultStr = data == null ? "" : data.toString();
						// Order code 10 moves on to channel pay. Codes 11 and 12 unlock and report
						// 141 and 142.
						switch (resultCode) {
							case 10:// 成功
								successHandler();
								break;
							case 11:// 失败
								unLockPay();
								listenerCallBack(141, resultInfo, resultStr);
								break;
							case 12:// 取消
								unLockPay();
								listenerCallBack(142, resultInfo, resultStr);
								break;
						}
					}

					private void successHandler() {
						// 再调用渠道支付
						platformPay(new DefaultCallback() {
							@Override
							public void onCallback(int resultCode, String resultInfo, Object data) {
								// The unlock comes before the switch, so any channel result frees
								// the next payment. Codes 20 to 23 map to 140 to 143, and any
								// other code maps to 141.
								unLockPay();

								String resultStr = data == null ? "" : data.toString();
								switch (resultCode) {
									case 20:// 成功
										listenerCallBack(140, resultInfo, resultStr);
										break;
									case 21:// 失败
										listenerCallBack(141, resultInfo, resultStr);
										break;
									case 22:// 取消
										listenerCallBack(142, resultInfo, resultStr);
										break;
									case 23:
										listenerCallBack(143, resultInfo, resultStr);
										break;
									default:
										listenerCallBack(141, resultInfo, resultStr);
										break;
								}
							}
						});
					}
				});
			}
		});
	}

	/**
	 * 游淘创建订单
	 * 
	 * @param callback
	 */
	public abstract void createLtOrder(DefaultCallback callback);

	/**
	 * 支付渠道调用
	 * 
	 * @param callback
	 */
	public abstract void platformPay(DefaultCallback callback);

	/**
	 * 切换账号
	 */
	public abstract void switchAccount();

	/**
	 * 渠道切换账号回调
	 */
	public final void platformAccountSwitch(String info) {
		Log.d(TAG, "platformAccountSwitch()");
		// For subclasses to call when the channel switches accounts. The null data becomes {} in
		// listenerCallBack.
		listenerCallBack(120, info, null);
	}

	/**
	 * 用户登出
	 */
	public final void logout() {
		logout(new DefaultCallback() {
			@Override
			public void onCallback(int resultCode, String resultInfo, Object data) {
				// Code 10 gives 150 and code 11 gives 151. Any other code sends nothing.
				switch (resultCode) {
				case 10:// 成功
					listenerCallBack(150, resultInfo, null);
					break;
				case 11:// 失败
					listenerCallBack(151, resultInfo, null);
					break;
				}
			}
		});
	}

	/**
	 * 用户登出
	 */
	public void logout(DefaultCallback callback) {
		// This default reports success at once, so without an override every logout gives 150.
		callback.onCallback(10, "注销成功", null);
	}
	
	/**
	 * 执行官方退出界面
	 */
	public final void quit() {
		quit(new DefaultCallback() {
			@Override
			public void onCallback(int resultCode, String resultInfo, Object data) {
				// Code 30 gives 130, 32 gives 132 and 33 gives 133. Every other code, including
				// 31, gives 131.
				switch (resultCode) {
				case 30:// 成功
					listenerCallBack(130, resultInfo, null);
					break;
				case 32:
					listenerCallBack(132, resultInfo, null);
					break;
				case 33:// 自定义退出，游戏自行处理退出
					listenerCallBack(133, resultInfo, null);
					break;
				default:
					listenerCallBack(131, resultInfo, null);
					break;
				}
			}
		});
	}
	
	/**
	 * 执行官方退出界面
	 */
	public void quit(DefaultCallback callback){
		// This default reports 33, so the game receives 133 and must handle exiting itself.
		callback.onCallback(33, "自定义退出", null);
	}
	
	/**
	 * 设置测试信息
	 */
	public void setTest(String roleId, String roleName, String roleLevel,
			String roleVipLevel) {
	}
	
	/**
	 * 锁住支付
	 */
	public void lockPay(){
		Tools.showText("开始弹出计费......");
		// clickPay's guard reads only inPay, so an override of lockPay or unLockPay must still set
		// the flag.
		inPay = true;
	}

	/**
	 * 解锁支付
	 */
	public void unLockPay(){
		Tools.showText("计费弹出完毕......!");
		inPay = false;
	}

	/**
	 * Protected so subclasses can read it. lockPay sets it true and unLockPay sets it false.
	 */
	protected boolean	inPay		= false;		// 是否在支付过程中

	/**
	 * 显示标题栏
	 */
	public void showToolbar() {
	}
	
	/**
	 * 隐藏标题栏
	 */
	public void hideToolbar() {
	}

	/**
	 * 屏幕旋转改变时在每个页面回调
	 */
	public void onConfigurationChanged(Configuration newConfig) {
	}
	
	/**
	 *  显示Toast（默认长时间显示）
	 * @param message 显示的内容
	 */
	public final void printToast(String message) {
		printToast(message, Toast.LENGTH_LONG);
	}

	/**
	 * 显示Toast
	 * @param toast 显示的内容
	 * @param duration 显示时长
	 */
	public final void printToast(final String toast, final int duration) {
		// Before init or onCreate has set the activity, or with empty text, the call does nothing.
		// This check runs before the thread hop, so nothing gets posted in that case.
		if (mActivity == null || toast == null || "".equals(toast)) {
			return;
		}

		if (!FAApk.isUiThread()) {
			FAApk.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					printToast(toast, duration);
				}
			});
			return;
		}
		
		Toast.makeText(mActivity, toast, duration).show();
	}

	/**
	 * 与原生app对接时，请监听此响应
	 */
	public void listenerCallBack(int code, String msg, String data) {
		String retString = "";
		try {
			// Null or empty data becomes "{}", so every message carries a "data" object.
			if (data == null || data.equals("")) {
				data = "{}";
			}
			JSONObject result = new JSONObject();
			result.put("code", code);
			result.put("info", msg);
			data = data.trim();
			// Only text wrapped in braces is parsed as a nested object. Anything else, or braces
			// that are not valid JSON, is sent as a plain string under "data". For example, code
			// 110 with data {"a":1} yields {"code":110,"info":...,"data":{"a":1}}.
			if (data.startsWith("{") && data.endsWith("}")) {
				try {
					result.put("data", new JSONObject(data));
				} catch (JSONException e) {
					result.put("data", data);
				}
			} else {
				result.put("data", data);
			}
			// If building the object throws, retString keeps its initial "" and that empty string
			// is still delivered.
			retString = result.toString();
		} catch (Exception e) {
		}
		// Which targets receive the string depends on which init overload set its field. If both
		// overloads ran, both targets receive it.
		if (mListener != null) {
			mListener.onCallBack(retString);
		}
		if (unityCallbackName != null) {
			// The Unity object name is fixed. The scene needs an object named SDKLinkUI with a
			// method matching unityCallbackName.
			sendMessageToUnity("SDKLinkUI", unityCallbackName, retString);
		}
	}

	/**
	 * 处理Unity回调
	 * 
	 * @param gameName
	 * @param callbackName
	 * @param message
	 */
	private void sendMessageToUnity(String gameName, String callbackName,
			String message) {
		try {
			// A null or empty name is only logged, and no message is sent.
			if (callbackName != null && !"".equals(callbackName)) {
				Log.i("NorvofenAdapter", "send msg to " + callbackName
						+ " and message is " + message);
				UnityPlayer.UnitySendMessage(gameName, callbackName,
						message);
				Log.i("NorvofenAdapter", "send finish ");
			} else
				Log.i("NorvofenAdapter", "callbackName is null");
		} catch (Exception e) {
			Log.i("NorvofenAdapter", "send error " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 执行拓展接口
	 */
	public final void extension(final String method, final String data) {
		extension(method, data, new DefaultCallback() {
			@Override
			public void onCallback(int resultCode, String resultInfo, Object data) {
				// Codes 10, 11 and 12 map to 160, 161 and 162. data is cast to String, so the
				// subclass must pass a String or null.
				switch (resultCode) {
					case 10:// 成功
						listenerCallBack(160, resultInfo, (String) data);
						break;
					case 11:// 失败
						listenerCallBack(161, resultInfo, (String) data);
						break;
					case 12:
						listenerCallBack(162, resultInfo, (String) data);
						break;
				}
			}
		});
	}

	/**
	 * 拓展接口
	 */
	public void extension(String method, String data, final DefaultCallback callback) {
		// This default only logs and never calls the callback, so without an override extension
		// sends no result.
		Log.i(TAG, "执行拓展接口：" + method + "|" + data);
	}

	// //////////////////////////////////////////////////////////////////////////////////
	// Getter
	// //////////////////////////////////////////////////////////////////////////////////

	/** 获取当前运行环境Activity。 **/
	public Activity getActivity() {
		return mActivity;
	}

	/** 获取App环境Context。 **/
	public Context getAppContext() {
		return mAppContext;
	}

	/** NorvofenUnity.setUrl给的值，未给时取config.txt中key的值。 **/
	protected String getGivenOrConfig(String given, String key) {
		// A null or empty given value falls back to the config key, and to "" if that key is
		// absent too.
		return TextUtils.isEmpty(given) ? PropertyUtil.getConfig(getAppContext(), key, "") : given;
	}

	/** 当前环境是否是全屏显示 **/
	public boolean isFullScreen() {
		return isFullScreen;
	}

	/** 当前环境是否是横屏显示 **/
	public boolean isLandScape() {
		return isLandScape;
	}

	/**
	 * 获取支付参数
	 * 
	 * @return
	 */
	public Map<String, String> getNorvofenInfo() {
		return mPayInfo;
	}

	/**
	 * 获取支付参数的某一个值
	 * 
	 * @return
	 */
	public String getNorvofenInfo(String key) {
		// An absent key returns "" instead of null, so callers can append it without a null check.
		if (mPayInfo.containsKey(key)) {
			return mPayInfo.get(key);
		}
		return "";
	}

	/** 获取渠道标识 **/
	public String getAccessPlatform() {
		return mAccessPlatform;
	}

	/** 获取appid **/
	public String getLtAppId() {
		return mLtAppId;
	}

	/** 获取渠道id **/
	public String getLtChannelId() {
		return mLtChannelId;
	}

	/** 获取JoyId **/
	public String GetJoyId() {
		// Returns "" until LtJoyId has been supplied through setCommon or pay.
		return getNorvofenInfo("LtJoyId");
	}

	/** 获取是否debug状态 **/
	public boolean isDebug() {
		return isDebug;
	}

	// //////////////////////////////////////////////////////////////////////////////////
	// 以下生命周期相关方法，Activity可以监听调用
	// //////////////////////////////////////////////////////////////////////////////////

	public void attachBaseContext(Context newBase) {
	}

	public void onCreate(Activity mActivity) {
		// Replaces only the activity. The application context and the config fields keep the
		// values set by init.
		this.mActivity = mActivity;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onResume(Activity activity) {
	}

	public void onStop() {
	}

	public void onRestart() {
	}

	public void onPause() {
	}

	public void finish() {
	}

	/**
	 * After this the pay map is null, so pay, setCommon and getNorvofenInfo must not be called on
	 * this instance again.
	 */
	public void onDestroy() {
		if (mPayInfo != null) {
			mPayInfo.clear();
			mPayInfo = null;
		}
	}

	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

	}

	public void onNewIntent(Intent intent) {
	}

	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// 返回键监听
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}

		return true;
	}

	public void onBackPressed() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	// //////////////////////////////////////////////////////////////////////////////////
	// 用于二次开发
	// //////////////////////////////////////////////////////////////////////////////////

	/**
	 * 将参数保存在map中
	 * 
	 * @param jsonParams
	 * @return
	 */
	public Map<String, String> getPayInfo(final String jsonParams) {
		// Only the keys listed below are copied, and any other JSON fields are ignored. Invalid
		// JSON makes the constructor throw, so an empty map is returned.
		Map<String, String> payInfo = new HashMap<String, String>();
		try {
			JSONObject jsons = new JSONObject(jsonParams);
			setData(payInfo, jsons, "LtJoyId");
			setData(payInfo, jsons, "LtAppId");
			setData(payInfo, jsons, "LtInstantId");
			setData(payInfo, jsons, "LtInstantAlias");
			setData(payInfo, jsons, "LtReserve");//订单号 不可空
			setData(payInfo, jsons, "AppName");//游戏名
			setData(payInfo, jsons, "RoleId");
			setData(payInfo, jsons, "RoleName");//角色名
			setData(payInfo, jsons, "RoleLevel");
			setData(payInfo, jsons, "RoleFighting");
			setData(payInfo, jsons, "RoleVipLevel");//Vip等级
			setData(payInfo, jsons, "RoleBalance");//余额
			setData(payInfo, jsons, "RolePartyName");//帮派名
			setData(payInfo, jsons, "ProductId");//商品id
			setData(payInfo, jsons, "ProductName");//商品名
			setData(payInfo, jsons, "ProductType");//商品类型
			setData(payInfo, jsons, "ProductIcon");//商品图标
			setData(payInfo, jsons, "ProductDescript");//商品描述
			setData(payInfo, jsons, "MoneyAmount");//商品价格
			setData(payInfo, jsons, "AppExt1");//扩展项
			setData(payInfo, jsons, "AppExt2");//扩展项
			setData(payInfo, jsons, "roleCTime");//创角时间
			setData(payInfo, jsons, "sceneType");//场景值
			setData(payInfo, jsons, "professionId");//职业id
			setData(payInfo, jsons, "profession");//职业名
			setData(payInfo, jsons, "gender");//性别
			setData(payInfo, jsons, "RolePartyId");//帮派id
			setData(payInfo, jsons, "partyId");//帮派id
			setData(payInfo, jsons, "partyName");//帮派名
			setData(payInfo, jsons, "friendlist");//好友列表

		} catch (Exception e) {
			e.printStackTrace();
		}
		return payInfo;
	}

	private void setData(Map<String, String> payInfo, JSONObject jsons,
			String key) {
		if (jsons.has(key)) {
			try {
				// getString turns numbers into text, so 600 is stored as "600". Empty values are
				// skipped, so they never overwrite a value already in mPayInfo.
				String value = jsons.getString(key);
				if (value != null && !"".equals(value)) {
					payInfo.put(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
