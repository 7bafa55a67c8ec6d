/*
 * Opens the all-topics grid from the home "more" button and checks that it lists every loaded
 * topic with its title. It then checks navigation: a grid item opens that topic's page and back
 * returns to the grid, and the toolbar's home arrow removes the grid and shows Home again. The
 * fragment tags "MoreTopicsFragment" and "Home" tell which page is current.
 */
package com.cyroren.nodraw3d;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyroren.nodraw3d.bean.TopicEntity;
import com.cyroren.nodraw3d.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The grid of every topic, from the home "more" button. */
@RunWith(RobolectricTestRunner.class)
public class MoreTopicsTest {

    @Test
    public void moreShowsEveryTopicAndOpensOne() throws Exception {
        MainActivity activity = HomeSteps.start();
        List<TopicEntity> topics = activity.getCoreBean().getTopics();
        // Waits for all five topics before opening the grid so its item count can be compared with
        // the loaded list.
        HomeSteps.waitFor(() -> topics.size() == 5);
        FragmentManager fragments = activity.getSupportFragmentManager();
        activity.findViewById(R.id.more_btn).performClick();
        AppRun.idle(1000);
        RecyclerView grid = activity.findViewById(R.id.more_recycler);
        assertEquals(topics.size(), grid.getAdapter().getItemCount());
        // Positions are visited from last to first. Each rendered title must equal the loaded
        // topic's title at the same index, so the grid keeps load order.
        for (int i = topics.size() - 1; i >= 0; i--) {
            View item = grid.findContainingItemView(HomeSteps.card(grid, i, R.id.mSquareView));
            assertEquals(topics.get(i).getData().getTitle(), ((TextView) item.findViewById(R.id.mTitleTextView)).getText().toString());
        }

        // a click opens that topic; back returns to the grid
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRun.idle(1000);
        // Position 0 is the Garden topic, whose name becomes the collapsing toolbar's title.
        assertEquals("Garden", ((CollapsingToolbarLayout) activity.findViewById(R.id.mTopicCollapsing)).getTitle().toString());
        activity.onBackPressed();
        AppRun.idle(1000);
        // After back, the grid fragment must still exist and be visible, not rebuilt away.
        assertTrue(fragments.findFragmentByTag("MoreTopicsFragment").isVisible());

        // the toolbar's home arrow goes back to the home page
        Toolbar toolbar = activity.findViewById(R.id.more_toolbar);
        // The navigation arrow has no id to find it by, so every ImageButton child of the toolbar
        // is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        AppRun.idle(1000);
        assertNull(fragments.findFragmentByTag("MoreTopicsFragment"));
        // The grid fragment is removed, not hidden, and Home is visible again.
        assertTrue(fragments.findFragmentByTag("Home").isVisible());
    }
}
