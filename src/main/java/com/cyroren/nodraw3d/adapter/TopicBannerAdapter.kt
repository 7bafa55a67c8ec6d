/*
 * Lists topics in a two-column vertical grid, where each cell is half the RecyclerView's inner
 * width and shows the topic's title and colours. Images come from entity.load() and are cached in
 * this adapter's BitmapCache, keyed by getTopicTag(). On a cache miss, the load subscription is
 * added to the caller's CompositeDisposable. Each holder records which entity it shows and whether
 * that entity's image has arrived, and it passes clicks to onItemClick only after that.
 */
package com.cyroren.nodraw3d.adapter

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyroren.nodraw3d.R
import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.ui.view.StripeTextView
import com.cyroren.nodraw3d.ui.view.TopicImageView
import io.reactivex.disposables.CompositeDisposable
import me.solvino.common.function.cache.BitmapCache

class TopicBannerAdapter(
        private val mDisposable: CompositeDisposable,
        private val mTopics: List<TopicEntity>)
    : RecyclerView.Adapter<TopicBannerAdapter.TopicViewHolder>() {

    private val cache = BitmapCache()

    override fun onAttachedToRecyclerView(rv: RecyclerView) {
        super.onAttachedToRecyclerView(rv)
        // Replaces any layout manager the RecyclerView already had; the span of 2 matches the
        // half-width cells set in TopicViewHolder.
        val layoutManager = GridLayoutManager(rv.context, 2,
                GridLayoutManager.VERTICAL, false)
        rv.layoutManager = layoutManager
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_topic_banner, parent, false)
        // The parent is passed so the holder can take its width from the parent's width, which is
        // read once when the holder is created.
        return TopicViewHolder(parent, view)
    }

    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        val entity = mTopics[position]
        holder.bind(entity)
        val bitmap = cache[entity.getTopicTag()]
        if (null == bitmap || bitmap.isRecycled) {
            // No scheduler is applied here, so the thread the callback runs on depends on load().
            val disposable = entity.load().subscribe({
                // The holder may have been rebound to another topic while loading
                if (holder.entity === entity) {
                    holder.image.setImageBitmap(it)
                    holder.markImageLoaded()
                }
                // The bitmap is cached even if the holder was rebound, so a later bind of this
                // topic hits the cache.
                cache.put(entity.getTopicTag(), it)
            }, Throwable::printStackTrace)
            mDisposable.add(disposable)
        } else {
            holder.image.setImageBitmap(bitmap)
            holder.markImageLoaded()
        }
    }

    override fun getItemCount(): Int = mTopics.size

    /**
     * Does nothing by default; the owner assigns it to handle taps on cells whose image has
     * loaded.
     */
    var onItemClick: (TopicEntity) -> Unit = {}

    inner class TopicViewHolder(parent: ViewGroup, item: View) : RecyclerView.ViewHolder(item), View.OnClickListener {

        private var _entity: TopicEntity? = null
        val entity: TopicEntity?
            get() = _entity
        val image = item.findViewById<TopicImageView>(R.id.mSquareView)
        private val title = item.findViewById<StripeTextView>(R.id.mTitleTextView)
        private var bound = false

        init {
            val lp = item.layoutParams as RecyclerView.LayoutParams
            // shr 1 halves the inner width: for example, 1000px minus 40px of padding gives 480px
            // per cell.
            lp.width = ((parent.width - parent.paddingLeft - parent.paddingRight) shr 1)
            item.layoutParams = lp
            item.setOnClickListener(this)
        }

        @SuppressLint("RestrictedApi")
        fun bind(bean: TopicEntity) {
            _entity = bean
            // Clicks stay blocked until markImageLoaded() runs for this entity.
            bound = false
            title.text = bean.data.title
            image.bgColor = parseColorOrDefault(bean.data.color)
            title.stripeColor = parseColorOrDefault(bean.data.subColor)
        }

        fun markImageLoaded() {
            bound = true
        }

        override fun onClick(v: View) {
            val current = _entity
            if (bound && null != current) onItemClick(current)
        }

        private fun parseColorOrDefault(colorText: String): Int {
            // A colour string that Color.parseColor rejects falls back to white instead of failing
            // the bind.
            return try { Color.parseColor(colorText) } catch (e: Exception) { Color.WHITE }
        }
    }
}
