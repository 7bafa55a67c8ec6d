/*
 * Reads and changes UserArchiveModel rows through DBFlow and keeps the archive, preview and
 * capture files on disk matched to those rows. Every query runs synchronously on the calling
 * thread. Deleting removes the files only after the row is gone. newGame picks the next archive id
 * for a map, writes it back into the bean and saves a new row for it.
 */
package com.cyroren.nodraw3d.model.database

import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.utils.archiveFilePath
import com.cyroren.nodraw3d.utils.captureFilePath
import com.cyroren.nodraw3d.utils.previewFilePath
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.kotlinextensions.and
import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.sql.language.SQLite
import java.io.File

object UserService {
    /**
     * Takes the row with the latest time for the map and returns MaterialBean.ARCHIVE_NOT_EXIST
     * when the map has no rows.
     */
    fun selectLastArchiveId(mapId: Int): Int {
        val model = (SQLite.select()
            .from(UserArchiveModel::class)
            .where(UserArchiveModel_Table.mapId.eq(mapId))
            .orderBy(UserArchiveModel_Table.time.desc())
            .querySingle()
                as UserArchiveModel?)
        return model?.archiveId ?: MaterialBean.ARCHIVE_NOT_EXIST
    }

    fun isExist(mapId: Int, archiveId: Int) =
        selectSingle(mapId, archiveId) != null

    fun isExist(id: Int) = (SQLite.select()
        .from(UserArchiveModel::class)
        .where(UserArchiveModel_Table.id.eq(id)).querySingle() != null)

    /**
     * Returns the first row matching both ids, or null when none match.
     */
    fun selectSingle(mapId: Int, archiveId: Int) = (
            SQLite.select()
                .from(UserArchiveModel::class)
                .where(
                    UserArchiveModel_Table.mapId.eq(mapId)
                            and UserArchiveModel_Table.archiveId.eq(archiveId)
                )
                .querySingle() as UserArchiveModel?
            )

    fun selectAllSync(): MutableList<UserArchiveModel> {
        return (SQLite.select()
            .from(UserArchiveModel::class)
            .orderBy(UserArchiveModel_Table.time.desc())
            .queryList())
    }

    /**
     * A missing row counts as success and leaves the files alone. Results of the file deletions
     * are ignored, so the return value reflects only the database delete.
     */
    fun delete(mapId: Int, archiveId: Int): Boolean {
        //No such Data
        val model = selectSingle(mapId, archiveId) ?: return true
        val writeDB = FlowManager.getWritableDatabaseForTable(UserArchiveModel::class.java)
        val ret = FlowManager.getModelAdapter(UserArchiveModel::class.java).delete(model, writeDB)

        if (ret) {
            //Delete Local Archive Files
            File(mapId.archiveFilePath(archiveId)).delete()
            File(mapId.previewFilePath(archiveId)).delete()
            File(mapId.captureFilePath(archiveId)).delete()
        }
        return ret
    }

    /**
     * Unlike the overload above, this returns false when no row has this primary key; it does not
     * look up the row by map and archive ids.
     */
    fun delete(model: UserArchiveModel): Boolean {
        if (!isExist(model.id)) {
            return false
        }
        val mapId = model.mapId
        val archiveId = model.archiveId
        val writeDB = FlowManager.getWritableDatabaseForTable(UserArchiveModel::class.java)
        val ret = FlowManager.getModelAdapter(UserArchiveModel::class.java).delete(model, writeDB)
        if (ret) {
            //Delete Local Archive Files
            File(mapId.archiveFilePath(archiveId)).delete()
            File(mapId.previewFilePath(archiveId)).delete()
            File(mapId.captureFilePath(archiveId)).delete()
        }
        return ret
    }

    /**
     * Returns true when the row already exists. Otherwise it saves a row with time and
     * lastModified at 0, so it sorts last by time and checkPreviewOutOfDate treats its preview as
     * stale.
     */
    fun checkIfNotExistAdd(mapId: Int, archiveId: Int): Boolean {
        if (isExist(mapId, archiveId)) {
            return true
        } else {
            val model = UserArchiveModel()
            model.mapId = mapId
            model.archiveId = archiveId
            val writeDB = FlowManager.getWritableDatabaseForTable(UserArchiveModel::class.java)
            return FlowManager.getModelAdapter(UserArchiveModel::class.java).save(model, writeDB)
        }
    }

    /**
     * Returns the largest archiveId stored for the map, or 1 when the map has no rows. For
     * example, stored archives 1, 4 and 2 give 4; the ordering by time does not change the
     * maximum.
     */
    private fun checkArchiveAndBuildArchiveId(mapId: Int): Int {
        val result =
            (SQLite.select()
                .from(UserArchiveModel::class)
                .where(UserArchiveModel_Table.mapId.eq(mapId))
                .orderBy(UserArchiveModel_Table.time.desc())
                .queryList())

        if (result.size < 1) return 1

        var archiveId = 0
        for (model in result) {
            archiveId = archiveId.coerceAtLeast(model.archiveId)
        }
        return archiveId
    }

    /**
     * Sets bean.archive as a side effect, so with stored archives 1, 4 and 2 the bean ends up with
     * archive 5. Only the archive file at the new path is removed before saving; the preview and
     * capture files are kept. The result of the save is ignored.
     */
    fun newGame(bean: MaterialBean) {
        val model = UserArchiveModel()
        val id = checkArchiveAndBuildArchiveId(bean.mapId)
        bean.archive = id + 1
        model.archiveId = bean.archive
        model.mapId = bean.mapId
        model.time = System.currentTimeMillis()
        // Remove Local Archive
        File(model.mapId.archiveFilePath(model.archiveId)).delete()

        val writeDB = FlowManager.getWritableDatabaseForTable(UserArchiveModel::class.java)
        FlowManager.getModelAdapter(UserArchiveModel::class.java).save(model, writeDB)
    }
}
