/*
 * A click callback that passes each clicked topic to the main view's gotoTopicsFragment.
 */
package com.cyroren.nodraw3d.ui.fragment

import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.contract.MainContract

class TopicSelectionHandler(private val mainView: MainContract.MainView) : (TopicEntity) -> Unit {
    override fun invoke(topic: TopicEntity) {
        mainView.gotoTopicsFragment(topic)
    }
}
