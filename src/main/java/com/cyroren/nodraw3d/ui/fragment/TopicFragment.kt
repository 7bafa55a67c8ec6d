/*
 * Shows a single topic, the TopicEntity passed through newInstance's arguments, as a collapsing
 * header, a theme color, a preview image and a card list, all filled in by a TopicPresenter
 * through the DrawView callbacks. onAttach creates the presenter and requires the host to be a
 * MainContract.MainView; onCreate, which runs after it, reads the entity and starts the presenter.
 * onCreateView inflates the layout into mainLayout and only then asks the presenter to load the
 * topic, because every UI setter looks its views up in mainLayout. On teardown the fragment turns
 * the activity's proxyRefresh into a no-op and tells the presenter to stop.
 */
package com.cyroren.nodraw3d.ui.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyroren.nodraw3d.R
import com.cyroren.nodraw3d.adapter.MaterialCardAdapter
import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.contract.DrawContract
import com.cyroren.nodraw3d.contract.MainContract
import com.cyroren.nodraw3d.presenter.TopicPresenter
import com.cyroren.nodraw3d.ui.view.TopicRecyclerView
import me.solvino.common.base.ActivityHelper

class TopicFragment : BaseFragment<TopicPresenter>(), DrawContract.DrawView {

    /**
     * Root of the inflated fragment_topic layout; it is lateinit, so the UI setters and
     * topicRecycler only work after onCreateView has assigned it.
     */
    private lateinit var mainLayout: ViewGroup

    private var entity: TopicEntity? = null

    /**
     * 在 OnCreate 初始化数据
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays null when the fragment was built without the "ENTITY" argument that newInstance
        // stores, and topic then returns null.
        entity = arguments?.getParcelable("ENTITY")
        presenter.onStart()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        mainLayout = inflater.inflate(R.layout.fragment_topic, container, false) as ViewGroup
        // Runs after mainLayout is assigned, so presenter callbacks such as setNameAndDesc find
        // the views.
        presenter.loadTopic()
        mainLayout.findViewById<AppCompatImageView>(R.id.mTopicGoBack).setOnClickListener(GoBackListener)
        return mainLayout
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter = TopicPresenter(context, this)
        // Any other context fails at once with a RuntimeException.
        if (context is MainContract.MainView) {
            activityView = context
        } else throw RuntimeException(context.toString() + " must implement MainContract.View")
    }

    // UI

    override fun setNameAndDesc(title: String, subTitle: String?) {
        mainLayout.findViewById<TextView>(R.id.mTopicSubTitle).text = subTitle
        mainLayout.findViewById<CollapsingToolbarLayout>(R.id.mTopicCollapsing).title = title
        // The collapsed and expanded titles are both white, whatever the theme color.
        mainLayout.findViewById<CollapsingToolbarLayout>(R.id.mTopicCollapsing).setCollapsedTitleTextColor(Color.WHITE)
        mainLayout.findViewById<CollapsingToolbarLayout>(R.id.mTopicCollapsing).setExpandedTitleColor(Color.WHITE)
    }

    override fun setThemeColor(color: Int) {
        // One color fills the root, the collapsing toolbar and its content scrim, so the header
        // keeps that color while it collapses.
        mainLayout.setBackgroundColor(color)
        mainLayout.findViewById<CollapsingToolbarLayout>(R.id.mTopicCollapsing).setBackgroundColor(color)
        mainLayout.findViewById<CollapsingToolbarLayout>(R.id.mTopicCollapsing).setContentScrimColor(color)
    }

    override fun setPreviewBitmap(bmp: Bitmap?) {
        // Goes through the fragment's view rather than mainLayout, so it needs that view to exist
        // (view!!).
        view!!.findViewById<AppCompatImageView>(R.id.mTopicTopImg).setImageBitmap(bmp)
    }

    override fun setMaterialAdapter(adapter: MaterialCardAdapter?) {
        // A null adapter empties the list.
        topicRecycler.adapter = adapter
    }

    override fun onDetach() {
        super.onDetach()
        presenter.onDestroy()
        activityView = null
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Once the view is gone, refreshes that the activity triggers through this hook do
        // nothing.
        activityView?.proxyRefresh = {}
    }

    /**
     * Looked up on each access rather than cached, so mainLayout must already be assigned.
     */
    val topicRecycler: TopicRecyclerView
        get() = mainLayout.findViewById<TopicRecyclerView>(R.id.mTopicRecycler)

    /**
     * Set in onAttach and cleared in onDetach, and null outside that span.
     */
    override var activityView: MainContract.MainView? = null

    override val topic: TopicEntity?
        get() = entity

    /**
     * A stateless singleton that goes back through ActivityHelper using the clicked view's
     * context.
     */
    private object GoBackListener : View.OnClickListener {
        override fun onClick(v: View) {
            ActivityHelper.from(v.context).goBack()
        }
    }

    companion object Factory {
        /**
         * Stores the entity under "ENTITY", the key that onCreate reads back.
         */
        fun newInstance(entity: TopicEntity): TopicFragment {
            val fragment = TopicFragment()
            val args = Bundle()
            args.putParcelable("ENTITY", entity)
            fragment.arguments = args
            return fragment
        }
    }
}
