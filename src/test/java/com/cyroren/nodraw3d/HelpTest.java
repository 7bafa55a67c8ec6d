/*
 * Checks the help screen, a four-page ViewPager opened from settings with one looping video per
 * page. Each swipe must show that page's title, subtitle, enabled dot and video. Going back must
 * return home and release the first page's player. A second test pauses and stops the activity and
 * takes the video's texture away. It then checks that a released player is replaced by a new one
 * playing the same video when the screen resumes or the texture comes back.
 */
package com.cyroren.nodraw3d;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cyroren.nodraw3d.ui.activity.MainActivity;
import com.cyroren.nodraw3d.ui.fragment.HelpFragment;
import com.cyroren.nodraw3d.ui.fragment.HomeFragment;
import com.cyroren.nodraw3d.ui.view.HelpVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static com.cyroren.nodraw3d.SettingsTest.click;
import static com.cyroren.nodraw3d.SettingsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help screen, opened from the settings page. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * The four arrays are indexed by page position, so the entry at index i belongs to page i.
     */
    private static final int[] VIDEOS = {R.raw.help_0, R.raw.help_1, R.raw.help_2, R.raw.help_3};
    private static final int[] DOTS = {R.id.dot_1, R.id.dot_2, R.id.dot_3, R.id.dot_4};
    private static final int[] TITLES = {R.string.zoom_in_out, R.string.move_rotate, R.string.coloring, R.string.consecutive_coloring};
    private static final int[] SUBTITLES = {R.string.pinch_to_zoom, R.string.use_two_fingers, R.string.tap_help, R.string.long_press_and_slide};

    /** MediaPlayer.create(context, raw id) reads android.resource://package/id here. */
    @Before
    public void registerVideos() {
        // ShadowMediaPlayer needs media info registered for every data source it opens. Each help
        // video is given a 5000 ms duration and no preparation delay, so players are ready at
        // once.
        for (int id : VIDEOS) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + RuntimeEnvironment.getApplication().getPackageName() + "/" + id), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
    }

    private static HelpFragment openHelp(MainActivity activity) {
        click(activity, R.id.page_help);
        return (HelpFragment) top(activity);
    }

    /**
     * Finds a page by the position stored in its arguments rather than by its order in the
     * fragment manager; if no page matches, the test fails.
     */
    private static Fragment page(HelpFragment help, int position) {
        for (Fragment f : help.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("_position_") == position) return f;
        }
        throw new AssertionError("no page " + position);
    }

    private static MediaPlayer player(Fragment page) {
        // The player belongs to the page's HelpVideoView, so a new player on the same view shows
        // up through the same call.
        return ((HelpVideoView) page.getView().findViewById(R.id.help_video_view)).getMediaPlayer();
    }

    @Test
    public void pagesFollowSwipesAndBackReturns() throws Exception {
        MainActivity activity = SettingsTest.openSettings().get();
        HelpFragment help = openHelp(activity);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // The first page's player is kept so the test can check after leaving the screen that it
        // was released.
        MediaPlayer first = player(page(help, 0));
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            // Idling lets the pager settle and the selected page start its video before the
            // checks.
            AppRun.idle(500);
            Fragment page = page(help, i);
            assertEquals(activity.getString(TITLES[i]), ((TextView) page.getView().findViewById(R.id.help_tint)).getText().toString());
            assertEquals(activity.getString(SUBTITLES[i]), ((TextView) page.getView().findViewById(R.id.help_sub_tint)).getText().toString());
            // Only the dot of the current page is enabled.
            for (int d = 0; d < 4; d++) assertEquals(d == i, activity.findViewById(DOTS[d]).isEnabled());
            MediaPlayer player = player(page);
            // The shadow records the raw resource each player was created from.
            assertEquals(VIDEOS[i], shadowOf(player).getSourceResId());
            assertTrue(player.isPlaying());
            assertTrue(player.isLooping());
        }

        click(activity, R.id.go_back);
        assertTrue(top(activity) instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.page_help).isShown());
        // Leaving help released the first page's player, putting it in its END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void videoPausesAndComesBackAfterRelease() throws Exception {
        ActivityController<MainActivity> controller = SettingsTest.openSettings();
        HelpFragment help = openHelp(controller.get());
        Fragment page = page(help, 0);
        MediaPlayer player = player(page);
        // As on a device, a released player throws when asked whether it plays.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        controller.pause();
        // Pausing the activity pauses the video.
        assertFalse(player.isPlaying());
        controller.resume();
        // The activity is paused and stopped without resuming, which is the state in which the
        // texture goes away.
        controller.pause().stop();
        // Leaving the screen takes the texture away, which releases the player.
        HelpVideoView video = page.getView().findViewById(R.id.help_video_view);
        video.onSurfaceTextureDestroyed(new SurfaceTexture(false));
        // Losing the texture released the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // On resume the view must build a new player for page 0's video and start it.
        controller.start().resume();
        MediaPlayer again = video.getMediaPlayer();
        assertNotSame(player, again);
        assertEquals(R.raw.help_0, shadowOf(again).getSourceResId());
        assertTrue(again.isPlaying());
        // the texture goes and comes back while the page shows: a new player plays on it
        shadowOf(again).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        video.onSurfaceTextureDestroyed(new SurfaceTexture(false));
        // A texture that comes back while the page shows gets a new playing player instead of the
        // released one.
        video.onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 900);
        assertNotSame(again, video.getMediaPlayer());
        assertTrue(video.getMediaPlayer().isPlaying());
    }
}
