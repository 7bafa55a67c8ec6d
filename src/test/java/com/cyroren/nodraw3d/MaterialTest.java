/*
 * Drives material selection through the home and topic screens and checks the result codes, lock
 * tags and archive rows behind it. The UI tests start the app through HomeSteps, click cards, and
 * read the started game as a map id and archive id string such as "1#2". They leave each game
 * before the next click. resolveTypeCodes instead feeds hand-built MaterialBean values to
 * ResolveTypeFunction. The archive rows live in UserService and persist across the steps of one
 * test, so a second pick sees the row the first one made.
 */
package com.cyroren.nodraw3d;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cyroren.nodraw3d.bean.MaterialBean;
import com.cyroren.nodraw3d.bean.TopicEntity;
import com.cyroren.nodraw3d.bean.TopicImage;
import com.cyroren.nodraw3d.model.database.UserService;
import com.cyroren.nodraw3d.ui.activity.MainActivity;
import com.cyroren.nodraw3d.ui.view.ResolveTypeFunction;
import com.ew.sdk.SDKAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Choosing a material, and the codes, lock levels and tags it rests on. */
@RunWith(RobolectricTestRunner.class)
public class MaterialTest {

    @Test
    public void aMaterialLeadsToEachOfItsOutcomes() throws Exception {
        MainActivity activity = HomeSteps.start();
        activity.unityPostCall();
        // a free material: a new game on a new archive row
        HomeSteps.homeCard(activity, 1).performClick();
        // A new game on map 1 gets archive 2, and selectLastArchiveId agrees.
        assertEquals("1#2", HomeSteps.gameStarted(activity));
        assertEquals(2, UserService.INSTANCE.selectLastArchiveId(1));
        HomeSteps.leaveGame(activity);
        // chosen again: the saved work reopens, no new row
        HomeSteps.homeCard(activity, 1).performClick();
        assertEquals("1#2", HomeSteps.gameStarted(activity));
        // Only one row exists after the second pick, so the reopen reused archive 2 rather than
        // adding another.
        assertEquals(1, UserService.INSTANCE.selectAllSync().size());
        HomeSteps.leaveGame(activity);
        // a material to unlock: the ad's reward starts its game without ads
        int unlocks = activity.getEvent().unlockAdCount;
        HomeSteps.homeCard(activity, 7).performClick();
        Dialog unlock = HomeSteps.dialogWith(R.id.watch_ad_btn);
        // The button is polled until it is enabled, because a click on a disabled view does
        // nothing.
        HomeSteps.waitFor(() -> unlock.findViewById(R.id.watch_ad_btn).isEnabled());
        unlock.findViewById(R.id.watch_ad_btn).performClick();
        assertEquals("7#2", HomeSteps.gameStarted(activity));
        // A game started by the reward has "sWad" false, and the only video shown is "main".
        assertFalse(HomeSteps.game(activity).getArguments().getBoolean("sWad"));
        assertEquals(Collections.singletonList("main"), SDKAgent.videosShown);
        assertEquals(unlocks + 1, activity.getEvent().unlockAdCount);
        HomeSteps.leaveGame(activity);
        // a VIP material of a topic: the VIP dialog
        HomeSteps.openTopic(activity, "animals.top");
        // Position 4 of the opened topic is the VIP material, so its click must bring up the
        // dialog holding the vip_week view.
        topicCard(activity, 4).performClick();
        HomeSteps.dialogWith(R.id.vip_week);
    }

    @Test
    public void resolveTypeCodes() {
        NoExit.install();
        // With no stored archive (-1), tag 0 gives 2, tag 1 gives 0, and tags 2 and 3 give 4. Tag
        // 3 with vip true gives 2, the same code as a free material.
        assertEquals(2, code(0, -1, false));
        assertEquals(0, code(1, -1, false));
        assertEquals(4, code(2, -1, false));
        assertEquals(4, code(3, -1, false));
        assertEquals(2, code(3, -1, true));
        // a stored archive reopens whatever the tag, and its time is renewed
        UserService.INSTANCE.checkIfNotExistAdd(1, 2);
        // Archive 3 has no row, so tag 3 still yields 4, while the stored archive 2 with vip
        // yields 1.
        assertEquals(4, code(3, 3, false));
        assertEquals(1, code(3, 2, true));
        // A row added by checkIfNotExistAdd starts with time 0, so a positive time shows the apply
        // call on archive 2 renewed it.
        assertTrue(UserService.INSTANCE.selectSingle(1, 2).getTime() > 0);
    }

    private static int code(int tag, int archive, boolean vip) {
        // Builds a material on map 1 with the given tag and archive, leaving the other fields zero
        // or null; the result's value field is the code.
        return new ResolveTypeFunction(new MaterialBean(1, tag, 0, archive, 0L, null)).apply(vip).value;
    }

    @Test
    public void topicLockLevelsAndTags() throws Exception {
        MainActivity activity = HomeSteps.start();
        activity.unityPostCall();
        // Four images on maps 60, 61, 62 and 64 carry tags 0, 1, 3 and 2, so positions 0 to 3
        // exercise each tag.
        TopicEntity topic = new TopicEntity(20160101, true);
        topic.getData().setTopImg("animals.top");
        topic.getData().setImages(Arrays.asList(new TopicImage(60, 0), new TopicImage(61, 1),
                new TopicImage(62, 3), new TopicImage(64, 2)));
        activity.gotoTopicsFragment(topic);
        // tag 1: nothing happens
        Dialog privacy = ShadowDialog.getLatestDialog();
        topicCard(activity, 1).performClick();
        AppRun.idle(1000);
        assertTrue(ShadowDialog.getLatestDialog() == privacy && HomeSteps.game(activity) == null);
        // tag 3: the unlock dialog
        topicCard(activity, 2).performClick();
        // Cancelling dismisses the unlock dialog so the next card click reaches the list.
        HomeSteps.dialogWith(R.id.watch_ad_btn).findViewById(R.id.dlg_cancel).performClick();
        // tag 0: a new game; once saved, the work reopens
        topicCard(activity, 0).performClick();
        assertEquals("60#2", HomeSteps.gameStarted(activity));
        HomeSteps.leaveGame(activity);
        topicCard(activity, 0).performClick();
        assertEquals("60#2", HomeSteps.gameStarted(activity));
        assertEquals(1, UserService.INSTANCE.selectAllSync().size());
        // a premium user starts VIP materials, which show no tag
        App.getAppInstance().setInitialized(true);
        HomeSteps.leaveGame(activity);
        assertEquals(View.GONE, topicTag(activity, 3).getVisibility());
        topicCard(activity, 3).performClick();
        assertEquals("64#2", HomeSteps.gameStarted(activity));
    }

    @Test
    public void homeTags() throws Exception {
        MainActivity activity = HomeSteps.start();
        // once the page is shown again: a saved work hides its tag, a premium user sees none
        UserService.INSTANCE.checkIfNotExistAdd(7, 2);
        showHomeAgain(activity);
        assertEquals(View.INVISIBLE, homeTag(activity, 7).getVisibility());
        App.getAppInstance().setInitialized(true);
        showHomeAgain(activity);
        // Map 26 is checked only after initialized is set, and its tag must then be hidden.
        assertEquals(View.INVISIBLE, homeTag(activity, 26).getVisibility());
    }

    /**
     * Switching to the works tab and back, idling after each click, makes the home page show again
     * and rebind its cards.
     */
    private static void showHomeAgain(MainActivity activity) {
        activity.findViewById(R.id.navigation_work).performClick();
        AppRun.idle(1000);
        activity.findViewById(R.id.navigation_home).performClick();
        AppRun.idle(1000);
    }

    private static View topicCard(MainActivity activity, int position) throws InterruptedException {
        return HomeSteps.card(() -> activity.findViewById(R.id.mTopicRecycler), () -> position, R.id.mItemTopicImage);
    }

    private static ImageView topicTag(MainActivity activity, int position) throws InterruptedException {
        View card = topicCard(activity, position);
        return tagOf(activity.findViewById(R.id.mTopicRecycler), card);
    }

    private static ImageView homeTag(MainActivity activity, int mapId) throws InterruptedException {
        View card = HomeSteps.homeCard(activity, mapId);
        return tagOf(activity.findViewById(R.id.home_recycler_id), card);
    }

    /**
     * The tag is a sibling of the card image, found by climbing from the image to its containing
     * row.
     */
    private static ImageView tagOf(RecyclerView list, View image) {
        return list.findContainingItemView(image).findViewById(R.id.itemVipTag);
    }
}
