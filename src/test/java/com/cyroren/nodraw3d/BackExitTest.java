package com.cyroren.nodraw3d;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroren.nodraw3d.bean.MaterialBean;
import com.cyroren.nodraw3d.ui.activity.MainActivity;
import com.cyroren.nodraw3d.ui.fragment.AboutFragment;
import com.cyroren.nodraw3d.ui.fragment.GameFragment;
import com.cyroren.nodraw3d.ui.fragment.HelpFragment;
import com.cyroren.nodraw3d.ui.fragment.HomeFragment;
import com.cyroren.nodraw3d.ui.fragment.MoreTopicsFragment;
import com.cyroren.nodraw3d.ui.fragment.TopicFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import static com.cyroren.nodraw3d.SettingsTest.click;
import static com.cyroren.nodraw3d.SettingsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 21: back from every screen returns; back on home asks to exit. */
@RunWith(RobolectricTestRunner.class)
public class BackExitTest {

    private static AlertDialog back(MainActivity activity) {
        activity.onBackPressed();
        AppRun.idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void backOnHomeAsksToExit() throws Exception {
        MainActivity activity = SettingsTest.home().get();
        AlertDialog ask = back(activity);
        assertEquals(activity.getString(R.string.ew_exit_app), ((TextView) ask.findViewById(R.id.alertTitle)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle(100);
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(top(activity) instanceof HomeFragment);

        ask = back(activity);
        try {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.idle(100);
        } catch (SecurityException exitKeptByNoExit) {
        }
        assertFalse(ask.isShowing());
        assertTrue(activity.isFinishing());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            AppRun.idle(100);
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The card at this position of a list once its image has loaded (cards ignore taps before). */
    private static View loadedCard(MainActivity activity, int listId, int position, int imageId) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        waitFor(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder != null && ((ImageView) holder.itemView.findViewById(imageId)).getDrawable() instanceof BitmapDrawable;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void backReturnsHome(MainActivity activity, Class<? extends Fragment> screen) {
        assertTrue(screen.isInstance(top(activity)));
        assertNull(back(activity));
        assertTrue(top(activity) instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.mHomeNavigation).isShown());
    }

    @Test
    public void backFromEachScreenReturnsHome() throws Exception {
        MainActivity activity = SettingsTest.home().get();

        click(activity, R.id.more_btn);
        backReturnsHome(activity, MoreTopicsFragment.class);

        loadedCard(activity, R.id.mTopicsRecycler, 0, R.id.mSquareView).performClick();
        waitFor(() -> top(activity) instanceof TopicFragment);
        backReturnsHome(activity, TopicFragment.class);

        activity.unityPostCall();
        List<MaterialBean> materials = activity.getCoreBean().getLocalMaterials();
        int free = 0;
        while (materials.get(free).getTag() != 0) free++;
        loadedCard(activity, R.id.home_recycler_id, free + 3, R.id.itemHomeImg).findViewById(R.id.itemHomeImg).performClick();
        waitFor(() -> top(activity) instanceof GameFragment);
        backReturnsHome(activity, GameFragment.class);

        activity.findViewById(R.id.navigation_setting).performClick();
        AppRun.idle(1000);
        click(activity, R.id.page_about);
        backReturnsHome(activity, AboutFragment.class);
        click(activity, R.id.page_help);
        backReturnsHome(activity, HelpFragment.class);
        assertTrue(activity.findViewById(R.id.page_help).isShown());
    }
}
