/*
 * Queues Unity messages from any thread and delivers them in one batch when dispatchMessage is
 * called. pushMessage and the dispatch both lock the queue, so pushes made during a dispatch wait
 * until it has sent and cleared everything. The single instance is created lazily by the holder
 * class on the first getInstance call.
 */
package com.solrolin.plugin;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class PluginMsg {
    private class  UnityMessage{
        public String unityObj;
        public String unityCallback;
        public String param;
        public UnityMessage(String unityObj,String unityCallback,String param){
            this.unityObj = unityObj;
            this.unityCallback = unityCallback;
            this.param = param;
        }

        public boolean isVaild(){
            return unityObj!=null && unityCallback!=null;
        }

        public String toString(){
            return "obj:"+unityObj+" callback:"+unityCallback+" param:"+param;
        }
    }

    private Queue<UnityMessage> msgQueue = new LinkedList<UnityMessage>();
    public  void  pushMessage(String obj,String callback,String ... params){
        if(params == null || params.length  == 0){
            synchronized(msgQueue) {
                UnityMessage msg = new UnityMessage(obj, callback, "");
                msgQueue.offer(msg);
            }
            return;
        }

        // Params are joined with '|' and one trailing bar is dropped; e.g. ("x","") gives "x|",
        // and a single null param gives "null".
        StringBuilder  builder = new StringBuilder();
        for (String param : params) {
            builder.append(param);
            builder.append('|');
        }
        if(builder.length()>0 && builder.charAt(builder.length()-1)=='|') {
            builder.deleteCharAt(builder.length() - 1);
        }
        synchronized(msgQueue) {
            UnityMessage msg = new UnityMessage(obj, callback, builder.toString());
            msgQueue.offer(msg);
        }
    }

    private void dispatchMessageInternal() {
        synchronized(msgQueue) {
            Iterator<UnityMessage> iterator = msgQueue.iterator();
            while (iterator.hasNext()) {
                UnityMessage message = iterator.next();
                // Invalid messages are skipped, and the clear below drops them along with the
                // rest, so nothing is retried.
                if (!message.isVaild()) {
                    continue;
                }
                Log.d("PluginMsg", message.toString());
                // Sent while the lock is held, so a slow send delays every thread that is pushing.
                UnityPlayer.UnitySendMessage(message.unityObj, message.unityCallback, message.param);
            }
            msgQueue.clear();
        }
    }

    public static  PluginMsg getInstance(){
        return MessageQueueInstance.sInstance;
    }

    public static  void  dispatchMessage(){
        getInstance().dispatchMessageInternal();
    }

    private PluginMsg() {}

    private static class MessageQueueInstance {
        private static final PluginMsg sInstance = new PluginMsg();
    }
}
