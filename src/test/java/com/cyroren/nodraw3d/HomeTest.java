/*
 * Checks the home page with no active network, so only the built-in lists show. It checks the
 * three leading rows (title, topics and recommendations) and then one card per material. For
 * sample materials it compares each card's bitmap with the preview asset and checks the new and
 * VIP tag views. Native graphics mode is used so that bitmaps hold real pixels and can be compared
 * with sameAs. A last check covers how a card image wraps a given background for the pressed
 * state.
 */
package com.cyroren.nodraw3d;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroren.nodraw3d.ui.activity.MainActivity;
import com.cyroren.nodraw3d.ui.view.ItemImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page, here offline, so with the built-in lists only. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    @Test
    public void homeShowsItsRowsThenOneCardPerMaterial() throws Exception {
        Context app = App.getAppInstance();
        // A null active network makes the app see itself as offline, so it uses only the built-in
        // material and topic lists.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity activity = HomeSteps.start();
        RecyclerView home = activity.findViewById(R.id.home_recycler_id);
        // The 59 built-in materials follow the three rows at positions 0 to 2, so the adapter
        // holds 62 items.
        assertEquals(59 + 3, home.getAdapter().getItemCount());
        // Scrolling to the top and idling makes the three row holders exist for row().
        home.scrollToPosition(0);
        AppRun.idle(500);
        assertEquals(app.getString(R.string.home), ((TextView) row(home, 0).findViewById(R.id.item_title)).getText().toString());
        RecyclerView topics = row(home, 1).findViewById(R.id.mTopicsRecycler);
        assertEquals(4, topics.getAdapter().getItemCount());
        RecyclerView recommend = row(home, 2).findViewById(R.id.reRecycler);
        assertEquals(6, recommend.getAdapter().getItemCount());

        // material 1 (free, among the first four: "new"), 7 (unlock by ad) and the last one, 59 (VIP)
        card(home, 1, true, View.GONE, 0);
        card(home, 7, false, View.VISIBLE, R.drawable.tag_unlock);
        card(home, 59, false, View.VISIBLE, R.drawable.tag_vip_heart);

        // a card image given a background wraps it once, to turn it on press
        ItemImageView image = new ItemImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "@drawable/img_picbg").build());
        // In its default, unpressed state the wrapper shows the GradientDrawable it was given.
        assertTrue(((StateListDrawable) image.getBackground()).getCurrent() instanceof GradientDrawable);
    }

    private static View row(RecyclerView list, int position) {
        // Works only for positions whose holder is laid out; otherwise
        // findViewHolderForAdapterPosition returns null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void card(RecyclerView home, int id, boolean isNew, int tagVisibility, int tag) throws Exception {
        // This position assumes materials 1 to 59 are listed in id order after the three rows;
        // material 1 is at 3 and material 59 at 61.
        ImageView image = (ImageView) HomeSteps.card(home, id + 2, R.id.itemHomeImg);
        try (InputStream asset = image.getContext().getAssets().open("preview/" + id)) {
            // sameAs compares size, config and pixels, so the card must show exactly the bundled
            // preview/<id> image.
            assertTrue(AppRun.shownBitmap(image).sameAs(BitmapFactory.decodeStream(asset)));
        }
        View item = home.findContainingItemView(image);
        assertEquals(isNew ? View.VISIBLE : View.GONE, item.findViewById(R.id.itemNewTag).getVisibility());
        ImageView vip = item.findViewById(R.id.itemVipTag);
        assertEquals(tagVisibility, vip.getVisibility());
        // A tag of 0 means no tag drawable is expected, as for the hidden tag of material 1, so
        // only its visibility is checked.
        if (tag != 0) {
            assertEquals(ContextCompat.getDrawable(home.getContext(), tag).getConstantState(), vip.getDrawable().getConstantState());
        }
    }
}
