/*
 * Serves recommendations as an Observable that runs RecommendFetcher and then RecommendFilter. As
 * a CacheSource it saves downloads through a temp file. readModels parses the cache with Gson and
 * keeps future-dated entries, leaving them to the filter.
 */
package com.cyroren.nodraw3d.model

import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.utils.PathManager
import com.google.gson.Gson
import io.reactivex.Observable
import me.solvino.common.function.IOUtils
import java.io.File
import java.io.FileReader

object RecommendSource : CacheSource {

    private fun loadBeans() : Observable<List<MaterialBean>> {
        return Observable.fromCallable(RecommendFetcher)
    }

    fun loadRecommend() : Observable<List<MaterialBean>> {
        return loadBeans().map(RecommendFilter)
    }

    internal fun readModels(file : File) : List<MaterialBean> {
        val reader = FileReader(file)
        try {
            return Gson().fromJson(reader, RecommendTypeToken().type)
        } finally {
            IOUtils.close(reader)
        }
    }

    internal fun recommendFilePath(): String {
        return PathManager.getCacheDir() + "/recommend_v1.json"
    }

}
