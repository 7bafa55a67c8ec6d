/*
 * Feeds a horizontal RecyclerView of topic cards, each sized to a fixed share of the row width,
 * and spaces them with TopicSpacingDecoration. Binding a holder first writes the title and
 * colours. It then fills the image from the shared BitmapCache, or on a miss subscribes to the
 * topic's load observable and registers that subscription in the shared CompositeDisposable. Each
 * holder remembers its topic and a loaded flag, so clicks reach onTopicClick only once an image is
 * shown, and a late load result is drawn only if the holder still holds the same topic instance.
 * mTopics must be assigned before the adapter is first asked for its count.
 */
package com.cyroren.nodraw3d.adapter

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.R
import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.ui.view.StripeTextView
import com.cyroren.nodraw3d.ui.view.TopicImageView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import me.solvino.common.function.cache.BitmapCache
import me.solvino.common.function.isLargeScreen

typealias OnTopicClick = (TopicEntity) -> Unit

/**
 * Horizontal topic banner. Each item is rowWidth * widthRatio pixels wide. For example,
 * 1080 * 0.5 gives 540 px.
 */
class TopicBannerAdapter2(private val rowWidth: Int,
                          private val mMemCache: BitmapCache,
                          private val mDisposable: CompositeDisposable)
    : RecyclerView.Adapter<TopicBannerAdapter2.TopicViewHolder>() {
    /**
     * Has no initial value, so reading it, as getItemCount does, throws until a list is assigned.
     */
    lateinit var mTopics: List<TopicEntity>
    var onTopicClick: OnTopicClick = {}
    /**
     * Fixed once per adapter. On a large screen a 2000 px row gives 2000 * 0.35 = 700 px items.
     */
    private val widthRatio = if (App.appInstance.isLargeScreen()) 0.35f else 0.5f
    /**
     * Builds new params on each read, with the same width that the holders set in their init.
     */
    val itemLayoutParams
        get() = RecyclerView.LayoutParams((rowWidth * widthRatio).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun getItemCount(): Int = mTopics.size
    override fun onBindViewHolder(holder: TopicViewHolder, position: Int) {
        val topic = mTopics[position]
        holder.bind(topic)
        // The cache key is the topic tag, and a recycled bitmap is treated like a miss and loaded
        // again.
        val bitmap = mMemCache.get(topic.getTopicTag())
        if (bitmap == null || bitmap.isRecycled) {
            val loadObservable = topic.load()
            val onLoaded = Consumer<Bitmap> {
                // the holder may have been rebound to another topic meanwhile
                if (holder.topic === topic) {
                    holder.imageView.setImageBitmap(it)
                    holder.markLoaded()
                }
                // Caches every result, even when the card now shows another topic, so a later bind
                // of this topic hits the cache.
                mMemCache.put(topic.getTopicTag(), it)
            }
            val onError = ActionConsumer<Throwable> {
                it.printStackTrace()
            }
            // Adding the subscription to the shared container lets its owner dispose all pending
            // loads together.
            mDisposable.add(loadObservable.subscribe(onLoaded, onError))
        } else {
            holder.imageView.setImageBitmap(bitmap)
            holder.markLoaded()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_topic_banner, parent, false)
        return TopicViewHolder(view)
    }

    inner class TopicViewHolder(item: View) : RecyclerView.ViewHolder(item), View.OnClickListener {
        val imageView: TopicImageView = item.findViewById(R.id.mSquareView)
        private val titleView: StripeTextView = item.findViewById(R.id.mTitleTextView)
        private var loaded = false
        var topic: TopicEntity? = null
            private set

        init {
            // The cast holds because inflating with the RecyclerView as parent yields
            // RecyclerView.LayoutParams. The width set here then overrides the layout's own.
            val params = item.layoutParams as RecyclerView.LayoutParams
            params.width = (rowWidth * widthRatio).toInt()
            item.layoutParams = params
            item.setOnClickListener(this)
        }

        @SuppressLint("RestrictedApi")
        fun bind(bean: TopicEntity) {
            topic = bean
            // Clicks are ignored again until this topic's image has been set.
            loaded = false
            titleView.text = bean.data.title
            imageView.bgColor = parseColor(bean.data.color)
            titleView.stripeColor = parseColor(bean.data.subColor)
        }

        fun markLoaded() {
            loaded = true
        }

        override fun onClick(view: View?) {
            // Copied to a local so that the null check covers the value passed on.
            val current = topic
            if (loaded && null != current) {
                onTopicClick.invoke(current)
            }
        }

        /**
         * Falls back to white for any string that Color.parseColor rejects as malformed.
         */
        private fun parseColor(s: String): Int {
            return try {
                Color.parseColor(s)
            } catch (e: Exception) {
                Color.WHITE
            }
        }
    }

    class TopicSpacingDecoration(private val edgeMargin: Int) : RecyclerView.ItemDecoration() {
        /**
         * With edgeMargin 20 this is 9, so two neighbours sit 18 px apart while the outer edges
         * get 20.
         */
        private val innerMargin: Int = edgeMargin / 2 - 1

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val pos = parent.getChildAdapterPosition(view)
            when (pos) {
                0 -> {
                    outRect.left = edgeMargin
                    outRect.right = innerMargin
                }
                parent.adapter!!.itemCount - 1 -> {
                    outRect.right = edgeMargin
                    outRect.left = innerMargin
                }
                else -> {
                    outRect.right = innerMargin
                    outRect.left = innerMargin
                }
            }
        }
    }
}
