/*
 * Opens the animals topic from its home banner and checks the page it shows. The checks cover the
 * collapsing title, the subtitle, the background colour and the cover image, whose pixels are
 * compared with the bundled preview asset. They also cover six material cards, whose tag icon
 * marks each as free, unlocked by ad or VIP. A back press then removes the topic fragment and
 * leaves Home visible.
 */
package com.cyroren.nodraw3d;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroren.nodraw3d.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A topic opened from its home banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopicTest {

    @Test
    public void aBannerOpensItsTopicAndBackReturnsHome() throws Exception {
        MainActivity activity = HomeSteps.start();
        HomeSteps.openTopic(activity, "animals.top");
        Fragment topic = activity.getSupportFragmentManager().findFragmentByTag("TopicFragment");
        View page = topic.getView();
        assertEquals("Animals", ((CollapsingToolbarLayout) page.findViewById(R.id.mTopicCollapsing)).getTitle().toString());
        assertEquals("Super cute 3D animals!", ((TextView) page.findViewById(R.id.mTopicSubTitle)).getText().toString());
        assertEquals(Color.parseColor("#2A811C"), ((ColorDrawable) page.getBackground()).getColor());
        ImageView cover = page.findViewById(R.id.mTopicTopImg);
        assertAsset(cover, "animals.top");

        // its six materials, 60 to 65: free, free, unlock by ad, unlock by ad, VIP, VIP
        RecyclerView cards = page.findViewById(R.id.mTopicRecycler);
        // Cards 0, 2 and 5 stand for the three kinds: free with no tag, unlocked by ad, and VIP.
        assertEquals(6, cards.getAdapter().getItemCount());
        assertCard(cards, 0, 0);
        assertCard(cards, 2, R.drawable.tag_unlock_white);
        assertCard(cards, 5, R.drawable.tag_vip_white);

        activity.onBackPressed();
        // One second of idling lets the back transition finish before the fragment is looked up.
        AppRun.idle(1000);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TopicFragment"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Home").isVisible());
    }

    /**
     * The card at a position must show the asset preview/(60 + position), so position 2 expects
     * preview/62. A tag of 0 means the VIP tag must be GONE. Any other tag means it must be
     * VISIBLE and show that drawable. Constant states are compared because each getDrawable call
     * returns a new instance that shares the resource's state.
     */
    private static void assertCard(RecyclerView cards, int position, int tag) throws Exception {
        ImageView image = (ImageView) HomeSteps.card(cards, position, R.id.mItemTopicImage);
        assertAsset(image, String.valueOf(60 + position));
        ImageView vip = cards.findContainingItemView(image).findViewById(R.id.itemVipTag);
        assertEquals(tag == 0 ? View.GONE : View.VISIBLE, vip.getVisibility());
        if (tag != 0) {
            assertEquals(ContextCompat.getDrawable(image.getContext(), tag).getConstantState(), vip.getDrawable().getConstantState());
        }
    }

    /**
     * Decodes the bundled preview asset and compares it pixel by pixel with what the image view
     * shows. The pixels are only real under the class's NATIVE graphics mode.
     */
    private static void assertAsset(ImageView image, String name) throws Exception {
        try (InputStream asset = image.getContext().getAssets().open("preview/" + name)) {
            assertTrue(AppRun.shownBitmap(image).sameAs(BitmapFactory.decodeStream(asset)));
        }
    }
}
