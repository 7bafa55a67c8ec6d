package com.cyroren.nodraw3d.model

import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.utils.NetworkUtils
import rxstorage.Api
import java.io.File
import java.util.concurrent.Callable

/**
 * Same cache policy as ModelsFetcher, but an error status or a missing response body yields null
 * instead of throwing.
 */
internal object TopicsFetcher : Callable<List<TopicEntity>?> {

    override fun call(): List<TopicEntity>? {
        return loadTopics()
    }

    private fun loadTopics(): List<TopicEntity>? {
        val topicFile = File(TopicsSource.topicsFilePath())
        if (topicFile.exists() && topicFile.length() > 32) {
            val lm = topicFile.lastModified()
            val currentTimeMillis = System.currentTimeMillis()
            if (lm + 8 * 60 * 60 * 1000 > currentTimeMillis && lm <= currentTimeMillis) { // 缓存修改时间8小时内 && modifyTime < now
                return TopicsSource.readTopics(topicFile)
            }
        }
        val context = App.appInstance.applicationContext
        if (NetworkUtils.isNetworkAvailable(context)) {
            val response = Api.topicsList().execute()
            val body = response.body()
            if (body != null && response.isSuccessful) {
                val stream = body.byteStream()
                // Rewriting the file resets its timestamp, restarting the eight-hour window.
                TopicsSource.saveStream(stream, topicFile)
                return TopicsSource.readTopics(topicFile)
            }
        } else {
            // Offline, a stale or short file is still read. Only a missing file fails.
            if (!topicFile.exists()) {
                throw RuntimeException("Connection to server failure! Download Models List error")
            }
            return TopicsSource.readTopics(topicFile)
        }
        // Reached only when online and the response had an error status or no body.
        return null
    }
}
