/*
 * Maps the fetched list to an empty one when its first entry is dated after today. Otherwise it
 * passes the list through unchanged, including an empty list.
 */
package com.cyroren.nodraw3d.model

import com.cyroren.nodraw3d.bean.MaterialBean
import io.reactivex.functions.Function
import java.util.ArrayList

internal object RecommendFilter : Function<List<MaterialBean>, List<MaterialBean>> {

    override fun apply(it: List<MaterialBean>): List<MaterialBean> {
        if (it.size > 0 && it[0].date > RecommendSource.today()) {
            // the newest recommendation is dated after today, show none
            return ArrayList()
        }
        return it
    }

}
