// Stand-in for Unity's player (the engine is not here): UnitySendMessage, which hands a message to
// a game object's method, is logged and kept in sentMessages so a run can read what Unity got.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** "object.method(message)" for each message, oldest first. */
    public static final List<String> sentMessages = new ArrayList<String>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        Log.i("Unity", "UnitySendMessage " + line);
        synchronized (sentMessages) {
            sentMessages.add(line);
        }
    }
}
