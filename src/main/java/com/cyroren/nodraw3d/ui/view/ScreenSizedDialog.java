/*
 * Dialog whose width is a fraction of the screen width: 0.8 by default, 0.56 on large-screen
 * tablets and 0.6 on other large screens. For example, a 1080 px wide phone gets 864 px, with the
 * height wrapping its content. setDialogSize also makes the window background transparent and sets
 * its animation, and it is skipped when no window exists.
 */
package com.cyroren.nodraw3d.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cyroren.nodraw3d.R;

import me.solvino.common.function.DisplayKt;

/**
 * 屏幕大小自适应 "限定大小" 的 Dialog
 */
public class ScreenSizedDialog extends Dialog {

    public ScreenSizedDialog(Context context) {
        super(context, R.style.ThemeOverlay_AppCompat_Dialog);
    }

    public ScreenSizedDialog setDialogContent(View contentView) {
        setContentView(contentView);
        int width = DisplayKt.getScreenWidth(getContext());
        float ratio = 0.8F;
        if (DisplayKt.isLargeScreen(getContext())) {
            ratio = DisplayKt.isTablet(getContext()) ? 0.56F : 0.6F;
        }
        return setDialogSize((int) (width * ratio), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public ScreenSizedDialog setDialogSize(int width, int height) {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setWindowAnimations(R.style.NormalDlgAnim);
            window.setLayout(width, height);
        }
        return this;
    }
}
