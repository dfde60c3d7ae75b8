// Stand-in for Unity's player: keeps and prints what the game receives, and the focus and configuration it is given.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    /** Every message the game received, as "gameObject.method(text)". */
    public static final List<String> messages = new CopyOnWriteArrayList<String>();

    boolean hasFocus;
    Configuration configuration;

    public UnityPlayer(Context context) {
        configuration = new Configuration(context.getResources().getConfiguration());
    }

    /**
     * No game gets the message here, unlike Unity, where it calls that method on the named
     * GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String text) {
        String message = gameObject + "." + method + "(" + text + ")";
        messages.add(message);
        System.out.println("[unity] " + message);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        this.hasFocus = hasFocus;
    }

    public void configurationChanged(Configuration newConfig) {
        configuration = new Configuration(newConfig);
    }
}
