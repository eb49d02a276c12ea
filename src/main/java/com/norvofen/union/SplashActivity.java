/*
 * Launch screen that may run a memory check, shows a configured logo for a configured time, then
 * starts the game through an implicit intent limited to this package. onCreate picks the path:
 * with "mobile_memory" set to "true" the memory check runs first, and if it reports low memory no
 * logo is shown and the warning dialog takes over. startLogo reads image, background colour and
 * show time from config and either posts show and end callbacks to the main looper or calls
 * endLogo at once. The static isShowExitPage flag, set by the memory check, stops endLogo from
 * launching the game.
 */
package com.norvofen.union;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.norvofen.union.util.PropertyUtil;

public class SplashActivity extends Activity {
	public static final String TAG = ClassLoader.class.getName();

	/**
	 * Set only by NorvofenUnity.sendBasicParams and never reset here; the warning dialog it
	 * accompanies ends the process.
	 */
	public static boolean isShowExitPage = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An intent flagged FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task is being
		// surfaced, so this instance finishes without showing a logo or launching the game again.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {

			finish();

			return;
		}
		// Must run before any content is added, which happens later in showLogo.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = this.getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		String mobileMemory = PropertyUtil.getConfig(SplashActivity.this, "mobile_memory", "false").trim();


		// Only the exact trimmed value "true" enables the memory check; any other value goes
		// straight to the logo.
		if ("true".equals(mobileMemory)) {
			// 开启内存检测时，内存不足则弹出提示，不展示Logo
			if (!NorvofenUnity.sendBasicParams(SplashActivity.this)) {
				startLogo(SplashActivity.this, logoCallback);
			}

		} else {
			startLogo(SplashActivity.this, logoCallback);
			
		}

	}

	@Override
	public void onResume() {
		Log.i("NorvofenAdapter", "SplashActivity onResume");
		super.onResume();
	}

	private LogoCallBack logoCallback = new LogoCallBack() {

		@Override
		public void showLogo(int logoImg, int logoBgcolor) {
			// 在此显示Logo封面
			ImageView iv = new ImageView(SplashActivity.this);
			iv.setImageResource(logoImg);
			iv.setClickable(true);
			iv.setScaleType(ScaleType.CENTER_INSIDE);

			RelativeLayout rl = new RelativeLayout(SplashActivity.this);
			rl.setBackgroundColor(logoBgcolor);

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

			rl.addView(iv, rlp);

			LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// addContentView is used because no content view was set earlier in onCreate.
			addContentView(rl, params);

		}

		@Override
		public void endLogo() {
			// 关闭Logo封面，开始实际game activity
			if(!isShowExitPage){
				Intent intent = new Intent();
				intent.setAction("joymeng.intent.action.SPLASH");
				intent.setPackage(getPackageName());
				startActivity(intent);
				finish();
			}
			
		}

	};

	public void startLogo(Activity activity, final LogoCallBack callback) {
		String logoImg = PropertyUtil.getConfig(activity,
				"platform_logo_img", "");
		String logoBgcolor = PropertyUtil.getConfig(
				activity, "platform_logo_bgcolor", "#ffffffff");
		String logoShowtime = PropertyUtil.getConfig(
				activity, "platform_logo_showtime", "3000");
		// An empty value or a colour without a leading '#' skips the logo and falls through to
		// endLogo.
		if (!"".equals(logoImg) && !"".equals(logoBgcolor) && !"".equals(logoShowtime) && logoBgcolor.startsWith("#")) {
			try {
				Log.i(TAG, "Enter");
				// Drops one trailing image extension, so "logo.png" becomes the drawable name
				// "logo".
				String name = logoImg.replaceFirst("(\\.png|\\.jpg|\\.bmp|\\.gif)$", "");
				Log.i(TAG, "name = " + name);
				final int logoImgId = activity.getResources().getIdentifier(
						name, "drawable", activity.getPackageName());
				Log.i(TAG, "logoImg = " + logoImgId);
				String bgcolor = logoBgcolor.substring(1); // 去除'#'符号
				Log.i(TAG, "bgcolor = " + bgcolor);
				// Parsed as long so eight-digit ARGB values above 0x7fffffff fit, then narrowed to
				// an int colour: "ffffffff" becomes -1, opaque white.
				final int tmpLogoBgcolor = (int) Long.parseLong(bgcolor, 16); // 转ARGB颜色
				Log.i(TAG, "logoBgcolor = " + tmpLogoBgcolor);
				int tmpLogoShowtime = Integer.parseInt(logoShowtime);
				
				Log.i(TAG, "logoShowtime = " + tmpLogoShowtime);
				
				// getIdentifier returns 0 for an unknown name; that, a non-positive show time, or
				// a parse exception all fall through to endLogo.
				if(logoImgId > 0 && tmpLogoShowtime > 0) {
					// Both callbacks run on the main looper: the logo appears on the next loop
					// pass and endLogo runs after the show time in milliseconds.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// 展示Logo封面
							Log.d(TAG, "展示Logo封面");
							callback.showLogo(logoImgId, tmpLogoBgcolor);
						}
					}, 0);
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// 关闭Logo封面
							Log.d(TAG, "关闭Logo封面");
							callback.endLogo();
						}
					}, tmpLogoShowtime);
					
					return;	// 触发Logo
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
				e.printStackTrace();
			}
		}
		
		// 无需触发Logo，直接启动Activity
		Log.d(TAG, "无需展示Logo");
		callback.endLogo();
	}

}
