/*
 * FrameLayout whose setBackgroundColor and setBackground ignore every call, so its background
 * cannot be set through them. Because the View constructor applies a layout's background through
 * setBackground, a background declared in XML is dropped as well.
 */
package com.cyroren.nodraw3d.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TopicFrameLayout extends FrameLayout {

    @SuppressWarnings("unused")
    public TopicFrameLayout(Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public TopicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public TopicFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundColor(int color) {
    }

    @Override
    public void setBackground(Drawable background) {
    }
}
