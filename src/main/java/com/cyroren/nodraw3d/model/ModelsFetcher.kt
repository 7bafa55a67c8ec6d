/*
 * Loads the models list for ModelsSource. It reuses the cached JSON file when the file is over 32
 * bytes and was modified within the last 8 hours and not in the future. Otherwise, with the
 * network available, it downloads the list through ModelsSource.saveStream and parses the fresh
 * file. Offline, it parses whatever cache exists, even a stale one, and throws only when no file
 * exists. Parsing goes through ModelsSource.readModels, which drops the leading entries dated
 * after today.
 */
package com.cyroren.nodraw3d.model

import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.utils.NetworkUtils
import rxstorage.Api
import java.io.File
import java.util.concurrent.Callable

internal object ModelsFetcher : Callable<List<MaterialBean>> {

    override fun call(): List<MaterialBean> {
        return loadModels()
    }

    private fun loadModels(): List<MaterialBean> {
        val modelsFile = File(ModelsSource.modelsFilePath())
        if (modelsFile.exists() && modelsFile.length() > 32) {
            val lm = modelsFile.lastModified()
            val currentTimeMillis = System.currentTimeMillis()
            if (lm + 8 * 60 * 60 * 1000 > currentTimeMillis && lm <= currentTimeMillis) { // 缓存修改时间8小时内 && modifyTime < now
                return ModelsSource.readModels(modelsFile)
            }
        }
        val context = App.appInstance.applicationContext
        if (NetworkUtils.isNetworkAvailable(context)) {
            // A failed request, an error status or a null body throws out of call, so the
            // Observable errors and the cache stays as it was.
            val response = Api.modelsList().execute()
            val responseBody = if (response.isSuccessful) response.body() else null
            val stream = responseBody!!.byteStream()
            ModelsSource.saveStream(stream, modelsFile)
            return ModelsSource.readModels(modelsFile)
        } else {
            if (!modelsFile.exists()) {
                throw RuntimeException("Connection to server failure! Download Models List error")
            }
            return ModelsSource.readModels(modelsFile)
        }
    }

}
