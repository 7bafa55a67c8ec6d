/*
 * Shows a four-page help walkthrough: a ViewPager, backed by a FragmentPagerAdapter on the child
 * fragment manager, creates one ChildFragment per page, and four dot views track the selected
 * page. Each ChildFragment reads its page index from its arguments in onCreate. In onCreateView it
 * uses that index to load a looping help video and two lines of text. The video starts in onStart
 * and pauses in onPause, and its player is released in onDestroy. A later onStart reloads the
 * resource if the player has been released. The back button uses the shared GoBackListener.
 */
package com.cyroren.nodraw3d.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cyroren.nodraw3d.R
import com.cyroren.nodraw3d.ui.view.HelpVideoView
import me.solvino.common.base.BaseComponent

class HelpFragment : BaseFragment<BaseComponent<*, *>>() {

    private lateinit var mMain: View
    /**
     * A map from view id to found view, created on first use. onDestroyView clears it so that a
     * recreated view never gets views from the old hierarchy.
     */
    private var viewCache: HashMap<Int, View?>? = null

    fun findCachedView(child: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().apply { viewCache = this }
        // Returns the cached view if there is one; otherwise it searches the current root view and
        // caches a hit. A miss or a null root is not cached, so the search runs again on the next
        // call.
        return cache[child] ?: view?.findViewById<View>(child)?.apply { cache[child] = this }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    inner class HelpPagerAdapter : FragmentPagerAdapter(childFragmentManager) {
        override fun getItem(position: Int): Fragment = createChildFragment(position)
        fun createChildFragment(position: Int): ChildFragment {
            return ChildFragment.newInstance(position)
        }

        /**
         * Keep this at 4: updateDots handles four dots, and ChildFragment has video and text only
         * for indexes 0 to 3.
         */
        override fun getCount(): Int = 4
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        mMain = inflater.inflate(R.layout.fragment_help, container, false)
        mMain.apply {
            val viewPager = findViewById<ViewPager>(R.id.view_pager)
            viewPager.adapter = HelpPagerAdapter()
            // Sets the dots for the initial page, because the listener below reports only later
            // page selections.
            updateDots(0)
            findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    updateDots(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }
            })
            findViewById<AppCompatImageView>(R.id.go_back).setOnClickListener(GoBackListener.instance)
        }
        return mMain
    }

    /**
     * Enables only the dot for the given index and disables the rest; for example, position 2
     * enables dot_3. An index outside 0..3 disables all four. It reads mMain, so it must run after
     * onCreateView.
     */
    fun updateDots(position: Int) {
        mMain.findViewById<View>(R.id.dot_1).isEnabled = (position == 0)
        mMain.findViewById<View>(R.id.dot_2).isEnabled = (position == 1)
        mMain.findViewById<View>(R.id.dot_3).isEnabled = (position == 2)
        mMain.findViewById<View>(R.id.dot_4).isEnabled = (position == 3)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        fun newInstance(): HelpFragment = HelpFragment()
    }

    class ChildFragment : Fragment() {

        companion object {
            fun newInstance(position: Int): ChildFragment {
                return ChildFragment().apply {
                    arguments = Bundle().apply {
                        // This key must match the one onCreate uses to read the index back.
                        putInt("_position_", position)
                    }
                }
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            mMainView = inflater.inflate(R.layout.fragment_child_help, container, false)
            mVideoView = mMainView.findViewById(R.id.help_video_view)
            // Any index other than 1 to 3, including the default 0, plays help_0.
            val id = when (position) {
                1 -> R.raw.help_1
                2 -> R.raw.help_2
                3 -> R.raw.help_3
                else -> R.raw.help_0
            }
            mVideoView.setVideoResource(id)
            // If there is no player yet, looping is left unset.
            mVideoView.mediaPlayer?.isLooping = true
            setTexts()
            return mMainView
        }

        private fun setTexts() {
            // An index outside 0..3 leaves the text from the layout unchanged.
            when (position) {
                0 -> {
                    mMainView.findViewById<TextView>(R.id.help_tint).setText(R.string.zoom_in_out)
                    mMainView.findViewById<TextView>(R.id.help_sub_tint).setText(R.string.pinch_to_zoom)
                }
                1 -> {
                    mMainView.findViewById<TextView>(R.id.help_tint).setText(R.string.move_rotate)
                    mMainView.findViewById<TextView>(R.id.help_sub_tint).setText(R.string.use_two_fingers)
                }
                2 -> {
                    mMainView.findViewById<TextView>(R.id.help_tint).setText(R.string.coloring)
                    mMainView.findViewById<TextView>(R.id.help_sub_tint).setText(R.string.tap_help)
                }
                3 -> {
                    mMainView.findViewById<TextView>(R.id.help_tint).setText(R.string.consecutive_coloring)
                    mMainView.findViewById<TextView>(R.id.help_sub_tint).setText(R.string.long_press_and_slide)
                }
            }
        }

        /**
         * Page index, set from the arguments in onCreate, which runs before onCreateView reads it.
         */
        private var position: Int = 0
        private lateinit var mVideoView: HelpVideoView
        private lateinit var mMainView: View

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            arguments?.let { position = it.getInt("_position_") }
        }

        override fun onStart() {
            super.onStart()
            // A released player cannot play again, so the video resource is loaded afresh before
            // play.
            if (mVideoView.isReleased()) {
                val id = when (position) {
                    1 -> R.raw.help_1
                    2 -> R.raw.help_2
                    3 -> R.raw.help_3
                    else -> R.raw.help_0
                }
                mVideoView.setVideoResource(id)
            }
            mVideoView.play()
        }

        override fun onPause() {
            super.onPause()
            // Pauses only a player that is playing and keeps it, so the next onStart can play it
            // again.
            if (mVideoView.isPlaying()) {
                mVideoView.mediaPlayer?.pause()
            }
        }

        override fun onDestroy() {
            // Releases the player when the fragment itself is destroyed, not when only its view is
            // destroyed.
            mVideoView.mediaPlayer?.release()
            super.onDestroy()
        }

        private var viewCache: HashMap<Int, View?>? = null

        fun clearViewCache() {
            viewCache?.clear()
        }

        override fun onDestroyView() {
            super.onDestroyView()
            clearViewCache()
        }
    }
}
