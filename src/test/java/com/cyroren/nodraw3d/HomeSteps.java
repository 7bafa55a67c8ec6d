package com.cyroren.nodraw3d;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cyroren.nodraw3d.bean.MaterialBean;
import com.cyroren.nodraw3d.bean.TopicEntity;
import com.cyroren.nodraw3d.ui.activity.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.assertTrue;

/** Steps the tests of the started app share. */
public final class HomeSteps {

    /** The app started, its privacy dialog accepted. */
    static MainActivity start() throws Exception {
        return started().get();
    }

    /** The same, as the controller of its activity. */
    public static ActivityController<MainActivity> started() throws Exception {
        ActivityController<MainActivity> app = AppRun.launch();
        ShadowDialog.getLatestDialog().findViewById(com.ixtafen.common.R.id.ewc_pp_accept).performClick();
        AppRun.idle(500);
        return app;
    }

    /** Idles the main looper until the condition holds, at most 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            AppRun.idle(100);
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for a toast of this text. */
    static void awaitToast(MainActivity activity, int text) throws InterruptedException {
        waitFor(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The showing dialog that holds a view with this id. */
    public static Dialog dialogWith(int id) throws InterruptedException {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    static Fragment game(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("Game");
    }

    /** Waits for the game screen and returns the "mapId#archiveId" Unity was last asked to start. */
    static String gameStarted(MainActivity activity) throws InterruptedException {
        waitFor(() -> game(activity) != null && game(activity).getView() != null);
        for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
            if (UnityPlayer.messages.get(i)[1].equals("StartGame")) return UnityPlayer.messages.get(i)[2];
        }
        return null;
    }

    /** Unity's back call: the game closes and the page under it comes back. */
    static void leaveGame(MainActivity activity) throws InterruptedException {
        activity.goBackStart();
        waitFor(() -> game(activity) == null);
        AppRun.idle(500);
        UnityPlayer.messages.clear();
    }

    /** The loaded image of the card in this recycler at this adapter position (clicks wait for it). */
    static View card(RecyclerView list, int position, int imageId) throws InterruptedException {
        return card(() -> list, () -> position, imageId);
    }

    /** The same, for a list that may be yet to show and a position that may yet move. */
    static View card(Supplier<RecyclerView> lists, IntSupplier position, int imageId) throws InterruptedException {
        View[] image = new View[1];
        waitFor(() -> {
            RecyclerView list = lists.get();
            if (list == null) return false;
            list.scrollToPosition(position.getAsInt());
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position.getAsInt());
            image[0] = h == null ? null : h.itemView.findViewById(imageId);
            return image[0] != null && shown((ImageView) image[0]) != null;
        });
        return image[0];
    }

    /** The bitmap an image shows, or null (a BitmapDrawable of no bitmap while it loads). */
    static Bitmap shown(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    /** The home card of a material. */
    static View homeCard(MainActivity activity, int mapId) throws InterruptedException {
        List<MaterialBean> beans = activity.getCoreBean().getLocalMaterials();
        return card(() -> activity.findViewById(R.id.home_recycler_id), () -> {
            for (int i = 0; i < beans.size(); i++) if (beans.get(i).getMapId() == mapId) return i + 3;
            return -1;
        }, R.id.itemHomeImg);
    }

    /** Opens a topic from the home banner row, as a tap on its banner does. */
    static void openTopic(MainActivity activity, String topImg) throws InterruptedException {
        List<TopicEntity> topics = activity.getCoreBean().getTopics();
        ((RecyclerView) activity.findViewById(R.id.home_recycler_id)).scrollToPosition(0);
        IntSupplier position = () -> {
            for (int i = 0; i < topics.size(); i++) if (topics.get(i).getTopicTag().equals(topImg)) return i;
            return -1;
        };
        card(() -> activity.findViewById(R.id.mTopicsRecycler), position, R.id.mSquareView);
        RecyclerView list = activity.findViewById(R.id.mTopicsRecycler);
        list.findViewHolderForAdapterPosition(position.getAsInt()).itemView.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("TopicFragment") != null);
    }
}
