/*
 * Turns a clicked MaterialBean into a ByteHolder code. If a user record exists for the bean's
 * mapId and archive, the code is 0x1, and the record's time is stamped and saved. Otherwise a true
 * input gives 0x2. A false input maps the bean's tag: 0x0 gives 0x2, 0x2 or 0x3 give 0x4, and
 * anything else gives 0x0.
 */
package com.cyroren.nodraw3d.ui.view

import com.cyroren.nodraw3d.bean.ByteHolder
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.model.database.UserArchiveModel
import com.cyroren.nodraw3d.model.database.UserService
import com.raizlabs.android.dbflow.config.FlowManager
import io.reactivex.functions.Function

internal class ResolveTypeFunction(private val bean: MaterialBean) : Function<Boolean, ByteHolder> {

    override fun apply(vip: Boolean): ByteHolder {
        val select = ByteHolder()
        // The database lookup happens here, which is why callers run this function off the main
        // thread.
        val userModel = UserService.selectSingle(bean.mapId, bean.archive)
        if (userModel != null) {// 如果存在用户数据
            select.value = 0x1
            userModel.time = System.currentTimeMillis()
            val database = FlowManager.getWritableDatabaseForTable(UserArchiveModel::class.java)
            // The save goes through the writable database so that the updated time persists.
            FlowManager.getModelAdapter(UserArchiveModel::class.java).save(userModel, database)
        } else {
            if (vip) {
                select.value = 0x2
            } else {
                select.value = when (bean.tag) {
                    0x0 -> 0x2
                    0x2, 0x3 -> 0x4
                    else -> 0x0
                }
            }
        }
        return select
    }

}
