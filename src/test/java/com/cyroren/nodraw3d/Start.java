/*
 * Launches the app under Robolectric with native graphics and accepts the privacy dialog if it is
 * showing. It prints the latest toast, the dialog text and the home page counts, then renders the
 * whole window into target/start.png. The run fails only when the home list holds no materials.
 */
package com.cyroren.nodraw3d;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyroren.nodraw3d.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/**
 * The app's start here: `mvn -B test -Dtest=Start` runs App and MainActivity under Robolectric,
 * prints what is on screen and writes the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        MainActivity activity = AppRun.launch().get();
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // The dialog's body and accept button ids come from the common library's resources,
            // not this app's R. Clicking accept before the idle lets whatever follows the dialog
            // run within that second.
            TextView body = dialog.findViewById(com.ixtafen.common.R.id.ewc_pp_body);
            System.out.println("Dialog: " + body.getText());
            dialog.findViewById(com.ixtafen.common.R.id.ewc_pp_accept).performClick();
        }
        AppRun.idle(1000);
        View root = activity.getWindow().getDecorView();
        RecyclerView home = root.findViewById(R.id.home_recycler_id);
        RecyclerView topics = root.findViewById(R.id.mTopicsRecycler);
        RecyclerView recommend = root.findViewById(R.id.reRecycler);
        // The home adapter holds three rows besides the materials, so 15 items report 12
        // materials.
        int materials = home.getAdapter().getItemCount() - 3;
        System.out.println("Home page: " + materials + " materials, "
                + topics.getAdapter().getItemCount() + " topics, "
                + recommend.getAdapter().getItemCount() + " recommendations");
        // The bitmap takes the decor view's laid-out size. Under NATIVE graphics mode, draw paints
        // real pixels into it, so the PNG shows the screen rather than a blank image.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // Creates target/ so the stream can open on a clean checkout.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
        assertTrue(materials > 0);
    }
}
