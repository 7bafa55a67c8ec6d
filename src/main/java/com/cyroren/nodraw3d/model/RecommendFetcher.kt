/*
 * Loads the recommendation list. It reuses the cached file when the file is over 32 bytes and was
 * modified less than 8 hours ago. There is no check for a future timestamp, so such a file is also
 * reused. Online, a successful response is saved through RecommendSource.saveStream and reparsed,
 * while an error status or missing body yields an empty list. Offline, any existing cache is
 * parsed and a missing one throws. RecommendSource wraps this in an Observable and filters the
 * result.
 */
package com.cyroren.nodraw3d.model

import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.utils.NetworkUtils
import rxstorage.Api
import java.io.File
import java.util.ArrayList
import java.util.concurrent.Callable

internal object RecommendFetcher : Callable<List<MaterialBean>> {

    override fun call(): List<MaterialBean> {
        return loadRecommend()
    }

    private fun loadRecommend() : List<MaterialBean> {
        val recommendFile = File(RecommendSource.recommendFilePath())
        if (recommendFile.exists() && recommendFile.length() > 32) {
            val lm = recommendFile.lastModified()
            val currentTimeMillis = System.currentTimeMillis()
            if (lm + 8 * 60 * 60 * 1000 > currentTimeMillis) { // 缓存修改时间8小时内
                return RecommendSource.readModels(recommendFile)
            }
        }
        val context = App.appInstance.applicationContext
        if (NetworkUtils.isNetworkAvailable(context)) {
            val response = Api.recommendList().execute()
            val body = response.body()
            if (body != null && response.isSuccessful) {
                val stream = body.byteStream() ?: return ArrayList<MaterialBean>()
                RecommendSource.saveStream(stream, recommendFile)
                return RecommendSource.readModels(recommendFile)
            }
        } else {
            if (!recommendFile.exists()) {
                throw RuntimeException("Connection to server failure! Download Models List error")
            }
            return RecommendSource.readModels(recommendFile)
        }
        // Reached only when online and the response had an error status or no body. An empty list
        // is returned and the old cache file is left untouched.
        return ArrayList<MaterialBean>()
    }

}
