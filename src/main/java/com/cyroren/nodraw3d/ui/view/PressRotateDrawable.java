/*
 * Wraps a background drawable and rotates it about the centre of the view it is attached to. A
 * pressed state starts a 200 ms animator from 0 to 120 degrees. Each frame stores the angle and
 * calls invalidateSelf, so draw rotates the canvas by that amount, and the last frame leaves the
 * angle at 120.
 */
package com.cyroren.nodraw3d.ui.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;

class PressRotateDrawable extends StateListDrawable implements ValueAnimator.AnimatorUpdateListener, Animatable {

    private ValueAnimator animator = ValueAnimator.ofFloat(0, 120);
    private float angle = 0F;
    private View attachedView;

    PressRotateDrawable(Drawable background, View attachedView) {
        animator.setDuration(200).addUpdateListener(this);
        // An empty state set matches every state, so the wrapped background shows whatever the
        // view's state.
        addState(new int[]{}, background);
        this.attachedView = attachedView;
    }

    @Override
    public Callback getCallback() {
        return super.getCallback();
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void stop() {
        animator.end();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }


    @Override
    public boolean isStateful() {
        // Reporting stateful makes the view forward its state changes, which is how onStateChange
        // learns of presses.
        return true;
    }


    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Shifting right by one halves the size, so a 100 by 60 view pivots at (50, 30).
        canvas.rotate(angle, attachedView.getWidth() >> 1, attachedView.getHeight() >> 1);
        super.draw(canvas);
        canvas.restore();
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        super.onStateChange(stateSet);
        for (int state : stateSet) {
            if (state == android.R.attr.state_pressed) {
                // A press that arrives while the animator runs does not restart it.
                if (!animator.isRunning()) {
                    animator.start();
                }
            }
        }
        return false;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        angle = (float) animation.getAnimatedValue();
        Log.d("angle,angle", "angle:" + angle);
        invalidateSelf();
    }

}
