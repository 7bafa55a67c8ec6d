package com.cyroren.nodraw3d.bean

import com.cyroren.nodraw3d.local.ConstantLocal
import com.cyroren.nodraw3d.local.TopicsLocal

class HomeContent {
    val recommendMaterials: List<MaterialBean>
    val localMaterials: List<MaterialBean>
    val topics: List<TopicEntity>
    /**
     * All three lists are fetched once, at construction, in this order.
     */
    init {
        localMaterials = ConstantLocal.getLocal()
        topics = TopicsLocal.get()
        recommendMaterials = ConstantLocal.getRecommend()
    }

}
