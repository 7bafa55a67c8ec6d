/*
 * Registers the fragment with the context's navigator when its view is created and unregisters it
 * when the view is destroyed, so registration follows the view lifecycle; subclasses must call
 * super.onCreateView.
 */
package com.cyroren.nodraw3d.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import me.solvino.common.base.BasePresenter
import me.solvino.common.base.navigator

open class BaseFragment<P : BasePresenter<*, *>> : Fragment() {

    lateinit var presenter: P

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        context?.navigator()?.attach(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        context?.navigator()?.detach(this)
        super.onDestroyView()
    }
}
