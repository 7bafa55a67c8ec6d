package com.cyroren.nodraw3d;

import android.content.DialogInterface;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.cyroren.nodraw3d.bean.MaterialBean;
import com.cyroren.nodraw3d.model.database.UserArchiveModel;
import com.cyroren.nodraw3d.model.database.UserService;
import com.cyroren.nodraw3d.ui.activity.MainActivity;
import com.cyroren.nodraw3d.utils.PathManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My works, and the archive rules of UserService under it. */
@RunWith(RobolectricTestRunner.class)
public class MyWorksTest {

    @Test
    public void myWorksListOpenAndDelete() throws Exception {
        MainActivity activity = HomeSteps.start();
        activity.unityPostCall();
        // no saved work: the blank placeholder
        activity.findViewById(R.id.navigation_work).performClick();
        HomeSteps.waitFor(() -> works(activity) != null && works(activity).getChildCount() == 2);
        ImageView blank = (ImageView) works(activity).getChildAt(1);
        assertEquals(R.drawable.img_mywork_blank, shadowOf(blank.getDrawable()).getCreatedFromResId());
        // two works played, the later one first
        activity.findViewById(R.id.navigation_home).performClick();
        for (int mapId : new int[]{1, 2}) {
            HomeSteps.homeCard(activity, mapId).performClick();
            HomeSteps.gameStarted(activity);
            // the game saves the work's preview, mapId + 2 pixels wide here
            try (FileOutputStream out = new FileOutputStream(PathManager.getPreviewPath(mapId, 2))) {
                Bitmap.createBitmap(mapId + 2, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            HomeSteps.leaveGame(activity);
        }
        activity.findViewById(R.id.navigation_work).performClick();
        HomeSteps.waitFor(() -> works(activity) != null && works(activity).getAdapter() != null
                && works(activity).getAdapter().getItemCount() == 3);
        // a work opens in the game from its edit dialog, by the edit button or the preview
        workCard(activity, 1).performClick();
        HomeSteps.dialogWith(R.id.dlg_edit_btn).findViewById(R.id.dlg_edit_btn).performClick();
        assertEquals("2#2", HomeSteps.gameStarted(activity));
        HomeSteps.leaveGame(activity);
        workCard(activity, 2).performClick();
        HomeSteps.dialogWith(R.id.dlg_preview_image).findViewById(R.id.dlg_preview_image).performClick();
        assertEquals("1#2", HomeSteps.gameStarted(activity));
        HomeSteps.leaveGame(activity);
        // delete asks, then the row, its files and its card go
        File archive = touch(PathManager.getUserModelPath(2, 2));
        File capture = touch(PathManager.getCapturePath(2, 2));
        workCard(activity, 2).performClick();
        HomeSteps.dialogWith(R.id.dlg_del_btn).findViewById(R.id.dlg_del_btn).performClick();
        AppRun.idle(500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(500);
        assertNull(UserService.INSTANCE.selectSingle(2, 2));
        assertFalse(archive.exists() || capture.exists());
        assertEquals(2, works(activity).getAdapter().getItemCount());
        assertEquals(1, UserService.INSTANCE.selectAllSync().get(0).getMapId());
    }

    @Test
    public void archiveIdsAndDeletes() throws Exception {
        AppRun.serveContent();
        UserService service = UserService.INSTANCE;
        MaterialBean bean = new MaterialBean(5, 0, 0, -1, 0L, null);
        assertEquals(0, service.selectLastArchiveId(5));
        service.newGame(bean);
        assertEquals(2, bean.getArchive());
        // rows added once, with time 0: the latest stays archive 2
        assertTrue(service.checkIfNotExistAdd(5, 7));
        assertTrue(service.checkIfNotExistAdd(5, 7));
        assertTrue(service.checkIfNotExistAdd(5, 1));
        assertEquals(3, service.selectAllSync().size());
        assertEquals(2, service.selectLastArchiveId(5));
        // a new game takes the next id above the largest and drops a stale archive file of it
        File stale = touch(PathManager.getUserModelPath(5, 8));
        service.newGame(bean);
        assertEquals(8, bean.getArchive());
        assertEquals(8, service.selectLastArchiveId(5));
        assertFalse(stale.exists());
        // by ids: the files go with the row; a missing row counts as deleted
        File preview = touch(PathManager.getPreviewPath(5, 8));
        assertTrue(service.delete(5, 8));
        assertFalse(preview.exists());
        assertNull(service.selectSingle(5, 8));
        assertTrue(service.delete(5, 8));
        // by model: a row not stored is refused
        UserArchiveModel seven = service.selectSingle(5, 7);
        assertTrue(service.delete(seven));
        assertFalse(service.delete(seven));
        List<UserArchiveModel> left = service.selectAllSync();
        assertEquals(2, left.size());
        assertEquals(2, left.get(0).getArchiveId());
        // a row read twice is one row to a hash set
        assertEquals(1, new HashSet<>(Arrays.asList(service.selectSingle(5, 1), service.selectSingle(5, 1))).size());
    }

    private static RecyclerView works(MainActivity activity) {
        return activity.findViewById(R.id.work_recycler_id);
    }

    /** The card at this position, once it shows the preview of the work stored there. */
    private static View workCard(MainActivity activity, int position) throws InterruptedException {
        int width = UserService.INSTANCE.selectAllSync().get(position - 1).getMapId() + 2;
        View[] card = new View[1];
        HomeSteps.waitFor(() -> {
            RecyclerView.ViewHolder holder = works(activity).findViewHolderForAdapterPosition(position);
            card[0] = holder == null ? null : holder.itemView.findViewById(R.id.itemHomeImg);
            Bitmap shown = card[0] == null ? null : HomeSteps.shown((ImageView) card[0]);
            return shown != null && shown.getWidth() == width;
        });
        return card[0];
    }

    private static File touch(String path) throws Exception {
        File file = new File(path);
        assertTrue(file.createNewFile());
        return file;
    }
}
