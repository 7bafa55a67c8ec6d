// Stand-in for Unity's UnityPlayer: a FrameLayout that takes the host's lifecycle calls and keeps
// the messages sent to the game, so a run can read them. It renders nothing.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Every UnitySendMessage call, in order, as {object, method, arg}. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String obj, String method, String arg) {
        Log.i("UnityPlayer", obj + "." + method + "(" + arg + ")");
        messages.add(new String[]{obj, method, arg});
    }

    public void start() {
    }

    public void stop() {
    }

    public void pause() {
    }

    public void resume() {
    }

    /** Like Unity's quit, ends with kill(). */
    public void quit() {
        kill();
    }

    /** Unity ends the process here; the stand-in does not. */
    protected void kill() {
    }

    public void lowMemory() {
    }

    public void configurationChanged(Configuration config) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /** No game runs to take the event, so none is consumed. */
    public boolean injectEvent(InputEvent event) {
        return false;
    }
}
