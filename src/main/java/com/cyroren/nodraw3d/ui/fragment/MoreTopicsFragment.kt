/*
 * Shows the list of topics under its own toolbar. The host activity must implement
 * MainContract.MainView: onAttach stores it, onCreateView passes its topic list to a
 * TopicBannerAdapter and sends clicks through TopicSelectionHandler, and onDetach drops it. The
 * toolbar becomes the activity's support action bar with a black back arrow, and the home item
 * navigates back. onDestroyView unsets the action bar. The adapter's subscriptions go into a
 * CompositeDisposable that is disposed in onDestroy.
 */
package com.cyroren.nodraw3d.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.cyroren.nodraw3d.R
import com.cyroren.nodraw3d.adapter.TopicBannerAdapter
import com.cyroren.nodraw3d.contract.MainContract
import me.solvino.common.base.BaseComponent
import me.solvino.common.base.NavigationHelper

class MoreTopicsFragment : BaseFragment<BaseComponent<*, *>>() {

    companion object {
        fun newInstance(): MoreTopicsFragment {
            return MoreTopicsFragment()
        }
    }

    init {
        // This setting applies to the whole process and is set again each time an instance is
        // created. It lets vector drawables load from resources through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    private lateinit var mMainLayout: ViewGroup
    private var contractView: MainContract.MainView? = null
    /**
     * Lives across view recreation and is disposed only in onDestroy; after that, RxJava disposes
     * anything added to it at once.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time when the host cannot supply the topic list and navigation.
        if (context is MainContract.MainView)
            contractView = context
        else
            throw RuntimeException("$context must implement MainContract.View")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment does not receive onOptionsItemSelected for the toolbar's
        // home button.
        setHasOptionsMenu(true)
    }

    @SuppressLint("PrivateResource")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        mMainLayout = inflater.inflate(R.layout.fragment_more_topics, container, false) as ViewGroup
        activity?.let {
            if (it is AppCompatActivity) {
                it.setSupportActionBar(mMainLayout.findViewById(R.id.more_toolbar))
                it.title = getString(R.string.theme)
                it.supportActionBar?.run {
                    setDisplayHomeAsUpEnabled(true)
                    setDisplayShowHomeEnabled(true)
                    // AppCompat's back-arrow drawable, tinted black with SRC_ATOP before it is set
                    // as the up indicator.
                    val drawable = ContextCompat.getDrawable(it, R.drawable.abc_ic_ab_back_material)
                    drawable?.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP)
                    setHomeAsUpIndicator(drawable)
                }
            }
        }
        val recycler: RecyclerView = mMainLayout.findViewById(R.id.more_recycler)
        // If no host view is attached, the list gets no adapter and shows nothing.
        contractView?.let {
            val topicBannerAdapter = TopicBannerAdapter(disposables, it.coreBean.topics)
            recycler.adapter = topicBannerAdapter
            topicBannerAdapter.onItemClick = TopicSelectionHandler(it)
        }
        return mMainLayout
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            context?.let { NavigationHelper.from(it).goBack() }
            // Consumes the home click so nothing else handles it.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity?.let {
            if (it is AppCompatActivity)
                // Detaches the toolbar in this fragment's destroyed view so the activity stops
                // using it as its action bar.
                it.setSupportActionBar(null)
        }
        clearViewCache()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    override fun onDetach() {
        // Drops the host reference so the fragment does not hold it after detach.
        contractView = null
        super.onDetach()
    }

    private var viewCache: HashMap<Int, View?>? = null
    fun findCachedView(child: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().apply { viewCache = this }
        return cache[child] ?: view?.findViewById<View>(child)?.apply { cache[child] = this }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

}
