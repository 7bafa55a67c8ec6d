/*
 * Exposes topics as an Observable backed by TopicsFetcher, and parses the cached topics file with
 * a Gson that has TopicDeserializer registered for TopicEntity. Parsed topics pass through
 * filterOld, which skips the leading entries dated after today and returns a subList view of the
 * rest. If today() returns 100 and the dates are 102, 101, 100, 103, it keeps 100 and 103.
 */
package com.cyroren.nodraw3d.model

import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.bean.json.TopicDeserializer
import com.cyroren.nodraw3d.utils.PathManager
import com.google.gson.GsonBuilder
import io.reactivex.Observable
import me.solvino.common.function.IOUtils
import java.io.File
import java.io.FileReader

object TopicsSource : CacheSource {

    fun loadTopics(): Observable<List<TopicEntity>?> {
        return Observable.fromCallable<List<TopicEntity>?>(TopicsFetcher)
    }

    internal fun topicsFilePath(): String {
        return PathManager.getCacheDir() + "/topics_v1.json"
    }

    private fun filterOld(models: List<TopicEntity>): List<TopicEntity> {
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

    internal fun readTopics(file: File): List<TopicEntity> {
        val reader = FileReader(file)
        try {
            val gson = GsonBuilder()
                    .registerTypeAdapter(TopicEntity::class.java, TopicDeserializer())
                    .create()
            return filterOld(gson.fromJson(reader, TopicsTypeToken().type))
        } finally {
            IOUtils.close(reader)
        }
    }
}
