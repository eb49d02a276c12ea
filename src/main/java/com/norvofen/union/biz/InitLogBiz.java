/*
 * Sends one initialization statistics report per app version and per log type, built from config
 * values, the device model, total RAM and, when permitted, the device id. getInstance shares one
 * object whose preferences file holds the current version code and a sent flag per type.
 * addInitLog asks isSendLog whether the type is still due, then posts the form on a cached thread
 * pool.
 */
package com.norvofen.union.biz;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fxlib.util.FJHttp;
import com.fxlib.util.FJThread;
import com.norvofen.union.util.PropertyUtil;
import com.norvofen.union.util.SystemUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 游戏初始化，统计bi接口
 * 
 */
public class InitLogBiz {
	
	/**
	 * Static, so the context from the most recently constructed instance is the one every instance
	 * uses.
	 */
	public static Context mContext;
	public SharedPreferences spf = null;
	
	/**
	 * Created on the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static InitLogBiz object = null;
	
	public InitLogBiz(Context mContext){
		this.mContext = mContext;
		spf = mContext.getSharedPreferences("init_log_file", Context.MODE_PRIVATE);
	}
	
	/**
	 * InitLogBiz初始化
	 * 
	 * @param context 上下文
	 * @return
	 */
	public static InitLogBiz getInstance(final Context context) {
		if (object == null) {
			object = new InitLogBiz(context);
		}
		return object;
	}
	
	/**
	 * 发送初始化日志，每个版本每种类型只成功发送一次
	 * @param type 日志类型
	 */
	public void addInitLog(final String type){
		try{
		    	
			PackageInfo packInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			final int versionCode = packInfo.versionCode;
			
			// False when this type was already sent for this version or the check threw, so
			// nothing is queued.
			if(isSendLog(versionCode, type)){
			    	final Runnable sendLog = new Runnable(){
					public void run() {
					    
						TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
						String gameid = PropertyUtil.getConfig(mContext, "lt_appid", "");
						String channel = PropertyUtil.getConfig(mContext, "lt_channelid", "");
						
						Map<String, String> params = new HashMap<String, String>();
						params.put("app_id", gameid);
						params.put("channel_id", channel);
						params.put("versionCode", versionCode+"");
						
						
						// The device id is added only when the phone-state permission is granted;
						// otherwise the key is absent.
						if(SystemUtil.checkPermission(mContext, Manifest.permission.READ_PHONE_STATE)){
						    params.put("imei", telephonyManager.getDeviceId()+"");
						}
						params.put("type", type);
						params.put("mobile", Build.MODEL);
						params.put("ram", getTotalMemory()+"");
						
						try {
						    
							String json = FJHttp.request("https://stats.example:8100/game/addInitLog", params, "post");
							Log.i("InitLogBiz", ">> addInitLog() ---> " + json);
							
							// Only a non-empty response sets the flag, so an empty one lets the
							// next call retry; versionCode 12 and type "3" give key "12_3".
							if(!"".equals(json)){
							    
							    Editor editor = spf.edit();
							    editor.putBoolean(versionCode+"_"+type, true);
							    editor.commit();
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				FJThread.getCachedPool().execute(sendLog);
			}
			
		}catch(Exception e){
		    	e.printStackTrace();
		}
	}
	
	
	/**
	 * A stored version that differs from the current one (the default 0 on first run) wipes every
	 * flag, saves the new version and returns true; otherwise returns true only if this type's
	 * flag is unset.
	 */
	private boolean isSendLog(final int versionCode, final String type){
	    
	    try{
		    int getCode = spf.getInt("init_log_version_key", 0);
		    
		    if(getCode != versionCode){
			// 版本变化时清空已发送记录
			Editor editor = spf.edit();
			editor.clear();
			editor.commit();
			
			editor.putInt("init_log_version_key", versionCode);
			editor.commit();
			
			return true;
			
		    }else{
			boolean isSend = spf.getBoolean(getCode+"_"+type, false);
			return !isSend;
		    }
			
	    }catch(Exception e){
		e.printStackTrace();
	    }
	    
	    return false;
	}
	
	/**
	 * Reads the first meminfo line, e.g. "MemTotal: 3884212 kB", whose second field 3884212
	 * divided by 1024 gives 3793 MB; returns 0 after an IOException.
	 */
	public long getTotalMemory() {
		String line;
		String[] fields;
		long totalMemory = 0;
		
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);// 系统内存信息文件
			line = reader.readLine();// 读取meminfo第一行，系统总内存大小
			
			fields = line.split("\\s+");
			
			totalMemory = Integer.parseInt(fields[1]);// 获得系统总内存，单位是KB
			reader.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return totalMemory/1024;// KB转换为MB
	}

}
