/*
 * Creates the plugins listed in the plugin_config.json asset and passes every activity lifecycle
 * call on to them. loadPlugin must run first: only it creates the registry map, which the
 * lifecycle methods and getPlugin read directly. Plugins are registered in ascending priority, and
 * because the registry keeps insertion order, each lifecycle call reaches them lowest priority
 * first.
 */
package com.solrolin.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginMgr {
    public  static  final String TAG = "PluginMgr";
    private static final String PLUGIN_CONFIG  = "plugin_config.json";

    /**
     * Keyed by plugin class name; its iteration order is the sorted load order.
     */
    private LinkedHashMap<String,Plugin> pluginRegs;
    private static PluginMgr  instance;

    /**
     * One plugin_list entry: the class name, the sort priority and the text passed to Plugin.load.
     */
    private class PluginJson{
        String key;
        int priority;
        String loadJson;
    }
    public static PluginMgr getInstance(){
        if(instance == null){
            instance = new PluginMgr();
        }
        return instance;
    }

    /**
     * Returns null, with an error log, for a key that was not loaded, so callers must check the
     * result before using it.
     */
    public Plugin getPlugin(String key){
        if (!pluginRegs.containsKey(key)) {
            Log.e(TAG, "Plugin " + key + " not load!");
            return  null;
        }
        return pluginRegs.get(key);
    }

    /**
     * Each call replaces the registry with fresh instances, so plugins from an earlier load stop
     * receiving lifecycle calls.
     */
    public void loadPlugin(Context context){
        pluginRegs = new LinkedHashMap<>();
        AssetManager assets = context.getAssets();
        try {
            // Expected shape: {"plugin_list":[{"key":"<class name>","priority":1,"load":"<json
            // text>"}]}; a missing plugin_list yields no plugins.
            InputStream inputStream =  assets.open(PLUGIN_CONFIG);
            if(inputStream!=null) {
                // The whole asset is read into one buffer sized by available() and decoded as
                // UTF-8.
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                new DataInputStream(inputStream).readFully(buffer);
                inputStream.close();
                String json = new String(buffer, "UTF-8");
                JSONObject jsonObject = new JSONObject(json);
                ArrayList<PluginJson> jsonArrayList = new ArrayList<PluginJson>();
                JSONArray pluginArray = jsonObject.optJSONArray("plugin_list");
                if(pluginArray != null) {
                    for (int i = 0; i < pluginArray.length(); i++) {
                        JSONObject object = pluginArray.getJSONObject(i);
                        PluginJson pluginJson = new PluginJson();
                        // Any entry missing key, priority or load throws JSONException, which
                        // abandons the whole file and leaves the registry empty.
                        pluginJson.key = object.getString("key");
                        pluginJson.priority = object.getInt("priority");
                        pluginJson.loadJson = object.getString("load");
                        jsonArrayList.add(pluginJson);
                    }
                }

                // 按 priority 升序排列
                Collections.sort(jsonArrayList, new Comparator<PluginJson>() {
                    @Override
                    public int compare(PluginJson o1, PluginJson o2) {
                        // Collections.sort is stable, so equal priorities keep their file order;
                        // e.g. priorities 5, 1, 3 load as 1, 3, 5.
                        return Integer.compare(o1.priority, o2.priority);
                    }
                });

                for (int j = 0; j < jsonArrayList.size(); j++) {
                    // key must be the fully qualified name of a Plugin subclass with a public
                    // no-argument constructor. A failure here ends the loop, keeping the plugins
                    // already registered and skipping the rest.
                    Plugin plugin = (Plugin) Class.forName(jsonArrayList.get(j).key).newInstance();
                    plugin.load(jsonArrayList.get(j).priority, jsonArrayList.get(j).loadJson);
                    // A repeated key replaces the earlier instance but keeps its original position
                    // in the iteration order.
                    pluginRegs.put(jsonArrayList.get(j).key, plugin);
                }

            }
        } catch (IOException e) {
            // Every failure is only printed, and the app carries on with whatever was registered.
            e.printStackTrace();
        }catch (JSONException e){
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onCreate(Context ctx) {
        for (Map.Entry<String, Plugin> entry : pluginRegs.entrySet()) {
            entry.getValue().onCreate(ctx);
        }

    }

    public void onStart(Context ctx){
        for (Map.Entry<String, Plugin> entry : pluginRegs.entrySet()) {
            entry.getValue().onStart(ctx);
        }
    }

    public void onRestart(Context ctx){
        for (Map.Entry<String, Plugin> entry : pluginRegs.entrySet()) {
            entry.getValue().onRestart(ctx);
        }
    }

    public void onNewIntent(Context ctx, Intent intent) {
        for (Map.Entry<String, Plugin> entry : pluginRegs.entrySet()) {
            entry.getValue().onNewIntent(ctx,intent);
        }
    }

    public void onResume(Context ctx) {
        for (Map.Entry<String, Plugin> entry : pluginRegs.entrySet()) {
            entry.getValue().onResume(ctx);
        }
    }

    public void onPause(Context ctx) {
        for (Map.Entry<String, Plugin> entry : pluginRegs.entrySet()) {
            entry.getValue().onPause(ctx);
        }
    }

    public void onStop(Context ctx) {
        for (Map.Entry<String, Plugin> entry : pluginRegs.entrySet()) {
            entry.getValue().onStop(ctx);
        }
    }

    public void onDestroy(Context ctx) {
        for (Map.Entry<String, Plugin> entry : pluginRegs.entrySet()) {
            entry.getValue().onDestroy(ctx);
        }
    }

    public void onActivityResult(Context ctx, int requestCode, int resultCode,
                                 Intent data) {
        for (Map.Entry<String, Plugin> entry : pluginRegs.entrySet()) {
            entry.getValue().onActivityResult(ctx, requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Context ctx, Configuration newConfig) {
        for (Map.Entry<String, Plugin> entry : pluginRegs.entrySet()) {
            entry.getValue().onConfigurationChanged(ctx,newConfig);
        }
    }
}
