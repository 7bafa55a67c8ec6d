/*
 * Unity player view that gives itself a fixed resource id and records whether it sits between
 * onStop and onStart. While stopped, an UnsatisfiedLinkError raised by touch handling is caught
 * and the touch is reported as unhandled.
 */
package com.cyroren.nodraw3d.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.cyroren.nodraw3d.R;
import com.unity3d.player.UnityPlayer;

public class UnityPlayerEx extends UnityPlayer {

    private boolean stopped = false;

    public UnityPlayerEx(Context context) throws WindowManager.BadTokenException {
        super(context);
        setId(R.id.unity_id);
    }

    /**
     * The empty body means kill does nothing when called on this view.
     */
    @Override
    protected void kill() {
    }

    public final void onStart() {
        stopped = false;
    }

    public final void onStop() {
        stopped = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (stopped) {
            // the native side may already be gone after stop
            try {
                // Only this stopped path catches the error; while running, a link error still
                // propagates.
                return super.onTouchEvent(event);
            } catch (UnsatisfiedLinkError e) {
                return false;
            }
        } else {
            return super.onTouchEvent(event);
        }
    }

}
