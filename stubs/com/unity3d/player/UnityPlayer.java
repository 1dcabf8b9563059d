// Stand-in for the Unity engine's UnityPlayer: UnitySendMessage logs the message that would reach
// the game object's method.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
