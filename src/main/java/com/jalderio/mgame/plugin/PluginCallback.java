/*
 * Every message the Java side sends to the game goes through send. It logs the message and calls
 * UnityPlayer.UnitySendMessage on the single game object GAME_OBJECT with a method name and one
 * string argument. Numbers become decimal text, and events with no data send an empty string,
 * because UnitySendMessage only carries one string.
 */
package com.jalderio.mgame.plugin;

import com.jalderio.mgame.util.Logger;
import com.unity3d.player.UnityPlayer;

/**
 * Sends results to the game: the one place naming the game object and its methods.
 */
public class PluginCallback {
    public static final String TAG = "PluginCallback";
    /**
     * The object on the game side must have exactly this name for any message here to arrive.
     */
    public static final String GAME_OBJECT = "SDKManager";

    public static void Sendunity3dHwLoginData(String data) {
        send("OnHwLoginData", data);
    }

    public static void Sendunity3dCancelLogin() {
        send("OnCancelLogin", "");
    }

    public static void Sendunity3dHwChangeAccount(String data) {
        send("OnHwChangeAccount", data);
    }

    /** Battery level in percent. */
    public static void Sendunity3dBattery(int level) {
        send("OnBattery", String.valueOf(level));
    }

    /** The active network's type ("wifi", "mobile" ...) or "none". */
    public static void Sendunity3dNetState(String state) {
        send("OnNetState", state);
    }

    /** Signal level 0 (none) to 4 (great). */
    public static void Sendunity3dSignal(int level) {
        send("OnSignal", String.valueOf(level));
    }

    private static void send(String method, String text) {
        Logger.d("to game " + method + ": " + text);
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, text);
    }
}
