// Stand-in for the Unity engine's UnityPlayer (the engine is not here): each message the Java side sends
// to a Unity object is printed on one line of standard output, so a run or a test can read it.
package com.unity3d.player;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
