/*
 * Exposes the cached models list as an Observable backed by ModelsFetcher, and holds the parsing,
 * merging and path helpers.
 */
package com.cyroren.nodraw3d.model

import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.utils.PathManager
import com.google.gson.Gson
import io.reactivex.Observable
import me.solvino.common.function.IOUtils
import java.io.File
import java.io.FileReader

object ModelsSource : CacheSource {

    fun loadModels() : Observable<List<MaterialBean>> {
        return Observable.fromCallable<List<MaterialBean>>(ModelsFetcher)
    }

    /**
     * Inserts new models, in order, in front of the old head. It stops at one with the head's
     * mapId or an older date. With a head dated 5 and new dates 7, 6, 4, it inserts 7 and 6. An
     * empty oldList throws at oldList[0].
     */
    fun mergeNewModels(oldList: MutableList<MaterialBean>, newList: List<MaterialBean>) {
        if (newList.size == 0) {
            return
        }
        val head = oldList[0]
        var i = 0
        while (i < oldList.size && i < newList.size) {
            val e = newList[i]
            if (head.mapId == e.mapId || head.date > e.date) {
                break
            }
            oldList.add(i, e)
            i++
        }
    }

    /**
     * Expects entries newest first. It skips the leading ones dated after today and returns a
     * subList view of the rest, so a later future-dated entry stays.
     */
    private fun filterOld(models: List<MaterialBean>) : List<MaterialBean> {
        val today = today()
        var index = 0
        while (index < models.size) {
            if (models[index].date <= today) {
                break
            }
            index++
        }
        return models.subList(index, models.size)
    }

    internal fun readModels(file : File) : List<MaterialBean> {
        val reader = FileReader(file)
        try {
            return filterOld(Gson().fromJson(reader, ModelsTypeToken().type))
        } finally {
            IOUtils.close(reader)
        }
    }

    internal fun modelsFilePath(): String {
        return PathManager.getCacheDir() + "/models_v1.json"
    }


}
