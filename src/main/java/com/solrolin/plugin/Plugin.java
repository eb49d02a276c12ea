/*
 * Base class for plugins that PluginMgr builds by reflection, configures through load and drives
 * with activity lifecycle calls. Every lifecycle hook does nothing here except onCreate, which
 * stores the context. Messages to Unity go through PluginMsg and are delivered only when its
 * dispatchMessage runs.
 */
package com.solrolin.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONObject;

public abstract class Plugin {
    public  int priority;
    protected  Context gameCtx;

    public String  unityObj = null;
    public String  unityCallback = null;

    public  void load(int priority, String json){
        this.priority = priority;
        try {
            // The load text must be a JSON object with unityObj and unityCallback. A missing or
            // malformed one is only printed and keeps whatever fields were read before the
            // failure; e.g. a missing unityCallback leaves sendMessage doing nothing.
            JSONObject jsonObject = new JSONObject(json);
            this.unityObj = jsonObject.getString("unityObj");
            this.unityCallback = jsonObject.getString("unityCallback");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindUnity(String obj, String callback,String param){
        unityObj = obj;
        unityCallback = callback;
    }

    public void sendMessage(String msg){
        if(unityCallback != null && unityObj != null){
            PluginMsg.getInstance().pushMessage(this.unityObj,this.unityCallback,msg);
        }
    }

    public  void onCreate(Context ctx) {
        this.gameCtx = ctx;
    }

    public void onStart(Context ctx){

    }

    public void onRestart(Context ctx){

    }

    public void onNewIntent( Context ctx,  Intent intent) {
    }

    public void onResume(Context ctx) {
    }

    public void onPause(Context ctx) {
    }

    public void onStop(Context ctx) {
    }

    public void onDestroy(Context ctx) {
    }
    public void onActivityResult(Context ctx, int requestCode, int resultCode,
                                 Intent data) {
    }

    public void onConfigurationChanged(Context ctx, Configuration newConfig) {

    }
}
