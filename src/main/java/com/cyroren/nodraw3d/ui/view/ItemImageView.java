package com.cyroren.nodraw3d.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ItemImageView extends AppCompatImageView {

    @SuppressWarnings("unused")
    public ItemImageView(Context context) {
        super(context);
        initBackground();
    }

    @SuppressWarnings("unused")
    public ItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    @SuppressWarnings("unused")
    public ItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }

    private void initBackground() {
        Drawable drawable = getBackground();
        // A view with no background keeps none, and nothing is wrapped. A background from the
        // layout was already wrapped by setBackground while the base constructor ran.
        if (drawable == null || drawable instanceof PressRotateDrawable) return;
        setBackground(new PressRotateDrawable(drawable, this));
    }

    @Override
    public void setBackground(Drawable background) {
        // Every non-null background is wrapped so it rotates on press. Null clears the background
        // without wrapping.
        if (background != null)
            super.setBackground(new PressRotateDrawable(background, this));
        else
            super.setBackground(null);
    }
}
