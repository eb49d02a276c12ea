/*
 * Bridges the host Activity to the Norvofen SDK singleton. Each lifecycle override passes its
 * event to the matching Norvofen call. Game-facing calls are mostly static forwards. pay and
 * setCommon take JSON object text, which Str2Map flattens into a String map first. onCreate must
 * run first, because it initialises Norvofen with the Activity and registers the listener that
 * carries SDK callbacks back.
 */
package com.solrolin.plugin.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.solrolin.plugin.Plugin;
import com.norvofen.union.Norvofen;
import com.norvofen.union.NorvofenListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards Activity lifecycle events and game calls to Norvofen, and relays every Norvofen callback
 * string unchanged through sendMessage.
 */
public class NorvofenPlugin extends Plugin {
    /**
     * Creates one shared instance on first call; later calls return the same object.
     */
    public static NorvofenPlugin getInstance() {
        if (instance==null) {
            instance = new NorvofenPlugin();
        }
        return instance;
    }

    private static NorvofenPlugin instance;

    @Override
    public void onCreate(Context ctx) {
        super.onCreate(ctx);
        // ctx is cast to Activity, so this plugin needs an Activity context. SDK callbacks can
        // reach the listener only after this init.
        Norvofen.getInstance().init((Activity) ctx, listener, true, false);
    }

    @Override
    public void onStart(Context ctx) {
        Norvofen.getInstance().start();
    }

    @Override
    public void onRestart(Context ctx) {
        Norvofen.getInstance().restart();
    }

    @Override
    public void onNewIntent(Context ctx,Intent intent){
        Norvofen.getInstance().newIntent(intent);
    }

    @Override
    public void onResume(Context ctx) {
        // resume takes the Activity again, unlike the other lifecycle forwards here.
        Norvofen.getInstance().resume((Activity) ctx);
    }

    @Override
    public void onPause(Context ctx) {
        Norvofen.getInstance().pause();
    }

    @Override
    public void onStop(Context ctx) {
        Norvofen.getInstance().stop();
    }

    @Override
    public void onDestroy(Context ctx) {
        Norvofen.getInstance().destroy();
    }

    @Override
    public void onActivityResult(Context ctx,int requestCode, int resultCode, Intent data) {
        Norvofen.getInstance().activityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Context ctx, Configuration newConfig) {
        Norvofen.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * The anonymous listener holds NorvofenPlugin.this, so callbacks go out through the instance
     * whose onCreate registered it, which need not be the one getInstance returns.
     */
    NorvofenListener listener = new NorvofenListener() {
        @Override
        public void onCallBack(String s) {
            Log.d(TAG,"onCallBack -> " + s);
            NorvofenPlugin.this.sendMessage(s);
        }
    };

    private static final String TAG = "NorvofenPlugin";

    /**
     * Instance counterpart of the static showToolbar; both call the same SDK method, as hideFloat
     * does for hideToolbar.
     */
    public void showFloat(){
        Log.d(TAG,">> showFloat()");
        Norvofen.getInstance().showToolbar();
    }

    public void hideFloat(){
        Log.d(TAG,">> hideFloat()");
        Norvofen.getInstance().hideToolbar();
    }

    /**
     * The static calls go to Norvofen.getInstance() directly and need no instance of this plugin.
     */
    public static void login() {
        Log.d(TAG,">> login");
        Norvofen.getInstance().login();
    }
    /**
     * map is JSON object text; keys whose values are empty strings are dropped before the SDK sees
     * them.
     */
    public static void setCommon(String map){
        Log.d(TAG,">> setCommon()");
        Norvofen.getInstance().setCommon(Str2Map(map));
    }

    public static void switchAccount(){
        Log.d(TAG,">> switchAccount()");
        Norvofen.getInstance().switchAccount();
    }

    public static void logout(){
        Log.d(TAG,">> logout()");
        Norvofen.getInstance().logout();
    }

    public static void quit(){
        Norvofen.getInstance().quit();
    }

    /**
     * Payment parameters come as JSON object text and go through the same Str2Map conversion as
     * setCommon.
     */
    public static void pay(String map){
        Log.d(TAG,">> pay()");
        Norvofen.getInstance().pay(Str2Map(map));
    }
    public static void showToolbar(){
        Log.d(TAG,">> showToolbar()");
        Norvofen.getInstance().showToolbar();
    }
    public static void hideToolbar(){
        Log.d(TAG,">> hideToolbar()");
        Norvofen.getInstance().hideToolbar();
    }

    /**
     * Returns whatever Norvofen gives for key, with def handed on as the fallback.
     */
    public static String getConfig(Context ctx,String key,String def){
        Log.d(TAG,">> getConfig()");
        return Norvofen.getInstance().getConfig(ctx,key,def);
    }

    public static void extension(String key,String value){
        Log.d(TAG,">> extension()");
        Norvofen.getInstance().extension(key,value);
    }

    /**
     * Copies each top-level key with its getString value and skips empty strings. For example,
     * {"a":"1","b":"","c":2} gives {a=1, c=2}, since getString turns the number into "2". Text
     * that does not parse as a JSON object is caught and yields an empty map.
     */
    public static Map<String,String> Str2Map(String s){
        Map<String,String> map=new HashMap<String,String>();
        try {
            JSONObject object=new JSONObject(s);
            Iterator<String> iterator=object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value;
                try {
                    value = object.getString(key);
                    if(value==null||"".equals(value)) continue;
                    Log.d(TAG, ">> Str2Map(): key = " + key + ", value = " + value);
                    map.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
