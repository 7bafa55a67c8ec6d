/*
 * Sends string messages into the Unity object named by UnityConfig.gameObjectName, packing two
 * numbers as "a#b"; starting a game also pauses the app.
 */
package com.cyroren.nodraw3d.unity;

import android.util.Log;

import com.cyroren.nodraw3d.App;
import com.unity3d.player.UnityPlayer;

public final class UnityBridge {

    /**
     * Calls the Unity method "Reward" with payload num#id; grantReward sends 1#5 this way.
     */
    private static void sendReward(int num, int id) {
        UnityPlayer.UnitySendMessage(UnityConfig.gameObjectName, "Reward", num + "#" + id);
        Log.d("UnitySendMessage", "REWARD IS CALL");
    }

    public static void grantReward() {
        sendReward(1, 5);
    }


    public static void notifySubVip() {
        try {
            UnityPlayer.UnitySendMessage(UnityConfig.gameObjectName, "SubVIP", "OK");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startGame(int modelId, final int frameNumber) {
        UnityPlayer.UnitySendMessage(UnityConfig.gameObjectName, "StartGame", modelId + "#" + frameNumber);
        App.getAppInstance().setPaused(true);
    }
}
