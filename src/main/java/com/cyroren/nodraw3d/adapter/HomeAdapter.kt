/*
 * Feeds a grid home screen in which position 0 is a title row, 1 a horizontal topic banner, 2 a
 * horizontal recommend row, and every later position a square material tile read from the beans
 * list offset by three. A tile's bitmap comes from the shared memory cache when present and the
 * bean is not outdated. Otherwise a fetch runs on the io scheduler, its result is drawn only if
 * the holder is still bound to the same bean, and it is then cached. Holders keep a loaded flag
 * that is set only after a bitmap is shown, and clicks reach itemClickListener only once that flag
 * is set. The topic banner's nested scroll state is saved when its holder is recycled and restored
 * on the next bind, and each fetch subscription is added to the shared CompositeDisposable.
 */
package com.cyroren.nodraw3d.adapter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Parcelable
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.R
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.model.cacheKey
import com.cyroren.nodraw3d.model.fetchBitmap
import com.cyroren.nodraw3d.model.isOutdated
import com.cyroren.nodraw3d.ui.activity.MainActivity
import com.cyroren.nodraw3d.ui.view.GridRecyclerView
import com.cyroren.nodraw3d.ui.view.ItemImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.ixtafen.nativead.NativeAdWrapAdapter
import me.solvino.common.function.cache.BitmapCache
import me.solvino.common.function.dpToPx
import me.solvino.common.function.getScreenWidth
import me.solvino.common.function.viewDpToPx

import java.util.concurrent.atomic.AtomicInteger

/**
 * The lists are read by index at bind time, so any change to them must be matched by a notify call
 * from the owner, or positions will point at the wrong beans.
 */
class HomeAdapter(
        mBeans: List<MaterialBean>,
        mRecommend: List<MaterialBean>,
        mTopics: List<TopicEntity>,
        curTime: AtomicInteger, memCache: BitmapCache,
        mDisposable: CompositeDisposable,
        mAct: Activity
) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val beans: List<MaterialBean> = mBeans
    private val recommends: List<MaterialBean> = mRecommend
    private val topics: List<TopicEntity> = mTopics
    private val currentTime: AtomicInteger = curTime
    private val memCache: BitmapCache = memCache
    private val disposables: CompositeDisposable = mDisposable
    private val activity: Activity = mAct
    /**
     * Spacing is 16dp in pixels. It is used by the tile width math, by the grid decoration and by
     * the recommend row decoration.
     */
    private val spacing: Int = activity.dpToPx(16f)
    /**
     * Points at the topic banner's nested layout manager only while that holder is bound. It is
     * null after recycling, so savedState then falls back to its stored field.
     */
    private var layoutManager: RecyclerView.LayoutManager? = null

    /**
     * The no-op default means clicks before assignment do nothing. itemClickListener is read at
     * click time, but topicClickListener is copied into the topic adapter when a TopicsHolder is
     * created, so reassigning it later does not reach an existing banner.
     */
    var itemClickListener: (MaterialBean, ImageView) -> Unit = { _, _ -> }
    var topicClickListener: (TopicEntity) -> Unit = {}

    /**
     * The getter prefers a live snapshot from the bound banner's manager and returns the stored
     * value only when no banner is bound.
     */
    var savedState: Parcelable? = null
        get() {
            if (layoutManager != null) {
                return layoutManager!!.onSaveInstanceState()
            }
            return field
        }

    /**
     * The cast holds because createHolder returns only BaseHolder subclasses.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindHolder(holder as BaseHolder, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createHolder(parent, viewType)

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) = saveRecycledState(holder as BaseHolder)

    override fun onAttachedToRecyclerView(rv: RecyclerView) {
        super.onAttachedToRecyclerView(rv)
        // The cast throws if the adapter is attached to anything other than a GridRecyclerView,
        // whose grid value is used as the span count.
        rv.addItemDecoration(GridSpacingDecoration((rv as GridRecyclerView).grid, spacing))
    }

    fun createHolder(parent: ViewGroup, viewType: Int): BaseHolder = when (viewType) {
        0 -> { // Topic Banner
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_topics_recycler, parent, false)
            // The banner takes the parent's full inner width, so it spans the whole grid row.
            val spanWidth = parent.width - parent.paddingLeft - parent.paddingRight
            TopicsHolder(v, spanWidth)
        } // END
        1 -> { // ITEM
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_home_view_holer, parent, false)
            MaterialHolder(v).also { holder ->
                val lp = v.layoutParams as RecyclerView.LayoutParams
                // Worked example: parent width 1080, spacing 48 (16dp at 3x) and grid 2 give (1080
                // - 48) / 2 - 48 = 468. The height then matches to make a square tile.
                lp.width = (parent.width - spacing) / (parent as GridRecyclerView).grid - spacing
                lp.height = lp.width
                v.layoutParams = lp
            }
        } // END
        2 -> { // Recommend
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_recommend_recycler, parent, false)
            RecommendRowHolder(v)
        } // END
        3 -> { // HOME TITLE
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_title_compatible, parent, false)
            // The more button is wired only when the host is MainActivity. Under any other host it
            // does nothing.
            if (activity is MainActivity) {
                v.findViewById<AppCompatButton>(R.id.more_btn).setOnClickListener { activity.gotoMoreTopics() }
            }
            TitleHolder(v)
        } // END
        else -> // unknown view type
            throw UnsupportedOperationException("ViewType is Unknown!")
    }

    fun bindHolder(holder: BaseHolder, position: Int) = when (holder) {
        is MaterialHolder -> { // Holder
            // Positions 0 to 2 are fixed rows, so position 3 maps to beans[0].
            val data = beans[position - 3]
            // This is computed before bind() resets the flag. It is true only when this holder
            // already shows a BitmapDrawable for the same bean, which lets loadHomeBitmap skip
            // resetting the image.
            val loaded = holder.isBoundTo(data) && !holder.hasNoBitmap()
            holder.bind(data)
            val bitmap = memCache[data.cacheKey()]

            // The tag is hidden only past position 6 and when the date is more than 5 below
            // currentTime. With currentTime 100, a date of 94 at position 7 hides the tag, while
            // 95 shows it. The first four beans always show it.
            if (position > 6 && data.date < currentTime.get() - 5) {
                holder.newTag.visibility = View.GONE
            } else {
                holder.newTag.setImageResource(R.drawable.tag_new)
                holder.newTag.visibility = View.VISIBLE
            }

            updateTagIcon(data, holder)
            loadHomeBitmap(bitmap, holder, data, loaded)
        } // END
        is TopicsHolder -> {
            // savedState is read while layoutManager still refers to the previous banner or is
            // null. This holder's manager then becomes the live source.
            holder.recyclerView.layoutManager!!.onRestoreInstanceState(savedState)
            layoutManager = holder.recyclerView.layoutManager
            // Refreshes the banner so the current topics list is shown.
            holder.topicAdapter.notifyDataSetChanged()
        }
        is RecommendRowHolder -> {
            // The whole recommend row is refreshed on every bind of this row.
            holder.recyclerView.adapter!!.notifyDataSetChanged()
        }
        else -> {
        }
    }

    /**
     * Only topic banners keep state. The snapshot is stored and the live reference cleared, so
     * later savedState reads return the snapshot.
     */
    fun saveRecycledState(holder: BaseHolder) {
        super.onViewRecycled(holder)
        when (holder) {
            is TopicsHolder -> {
                savedState = holder.recyclerView.layoutManager!!.onSaveInstanceState()
                layoutManager = null
            }
            else -> {
            }
        }
    }

    open inner class BaseHolder(v: View) : RecyclerView.ViewHolder(v)

    inner class TitleHolder(v: View) : BaseHolder(v) {
        init {
            val title = v.findViewById<TextView>(R.id.item_title)
            title.setText(R.string.home)
        }
    }

    inner class TopicsHolder(v: View, width: Int) : BaseHolder(v) {
        val recyclerView: RecyclerView = v.findViewById(R.id.mTopicsRecycler)
        val topicAdapter = TopicBannerAdapter2(width, memCache, disposables)

        init {
            val lp = recyclerView.layoutParams
            lp.width = width
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            recyclerView.layoutParams = lp
            // Sets an 11dp gap between banner items.
            recyclerView.addItemDecoration(TopicBannerAdapter2.TopicSpacingDecoration(recyclerView.viewDpToPx(11f)))
            recyclerView.layoutManager = LinearLayoutManager(v.context, LinearLayoutManager.HORIZONTAL, false)

            // The topics list and the click listener are handed over once, when the holder is
            // created.
            topicAdapter.mTopics = topics
            topicAdapter.onTopicClick = topicClickListener
            // When App is initialized, the topic adapter is used directly. Otherwise the ad wrapper wraps it
            // with the item_topic_banner_ad layout and the topic adapter's item layout params.
            recyclerView.adapter = if (App.appInstance.isInitialized) topicAdapter
            else NativeAdWrapAdapter.Builder(activity, topicAdapter, R.layout.item_topic_banner_ad)
                    .setItemLayoutParams(topicAdapter.itemLayoutParams).build()
        }
    }

    inner class RecommendRowHolder(v: View) : BaseHolder(v) {
        val recyclerView: RecyclerView = v.findViewById(R.id.reRecycler)

        init {
            recyclerView.layoutManager = LinearLayoutManager(v.context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.adapter = RecommendAdapter()
        }
    }

    /**
     * This inner adapter shares recommends, memCache, spacing and itemClickListener with the outer
     * adapter.
     */
    inner class RecommendAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            super.onAttachedToRecyclerView(recyclerView)
            recyclerView.addItemDecoration(RecommendSpacingDecoration(spacing))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindRecommendHolder(holder as RecommendItemHolder, position)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = createRecommendHolder(parent, viewType)

        fun createRecommendHolder(parent: ViewGroup, viewType: Int): RecommendItemHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_recommend_view_holer, parent, false)
            return RecommendItemHolder(v)
        }

        fun bindRecommendHolder(holder: RecommendItemHolder, position: Int) {
            val data = recommends[position]
            // Unlike a home tile, this check ignores the current drawable and only compares the
            // previously bound bean.
            val loaded = holder.isBoundTo(data)
            holder.bind(data)
            val bitmap = memCache[data.cacheKey()]
            loadRecommendBitmap(bitmap, holder, data, loaded)
        }

        override fun getItemCount(): Int = recommends.size

        inner class RecommendItemHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

            val image: ImageView = v.findViewById<ItemImageView>(R.id.itemMainImage)
            private var material: MaterialBean? = null
            /**
             * This flag gates clicks. bind() clears it, and markLoaded() sets it once a bitmap is
             * on screen.
             */
            private var loaded = false

            override fun onClick(view: View?) {
                if (loaded && material != null) itemClickListener.invoke(material!!, image)
            }

            init {
                image.setOnClickListener(this)
            }

            fun markLoaded() {
                loaded = true
            }

            fun bind(bean: MaterialBean) {
                loaded = false
                material = bean
            }

            /**
             * Uses MaterialBean's equals, so an equal but distinct bean counts as bound.
             */
            fun isBoundTo(bean: MaterialBean) = (bean == material)
        }

        inner class RecommendSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                // Outer edges get the full spacing and inner edges half. With spacing 48 that
                // gives 48 at each end and 24 + 24 = 48 between neighbours.
                if (position == 0) {
                    outRect.left = (spacing * 1.0f).toInt()
                }else {
                    outRect.left = (spacing * 0.5f).toInt()
                }
                val count = parent.adapter!!.itemCount
                if (position == count - 1) {
                    outRect.right = (spacing * 1.0f).toInt()
                }else {
                    outRect.right = (spacing * 0.5f).toInt()
                }
            }
        }
    }

    inner class MaterialHolder(v: View) : BaseHolder(v), View.OnClickListener {

        override fun onClick(view: View?) {
            if (loaded && material != null) itemClickListener.invoke(material!!, image)
        }

        val image: ImageView = v.findViewById<ItemImageView>(R.id.itemHomeImg)
        val newTag: ImageView = v.findViewById<AppCompatImageView>(R.id.itemNewTag)
        val vipTag: ImageView = v.findViewById<AppCompatImageView>(R.id.itemVipTag)

        private var material: MaterialBean? = null
        private var loaded = false

        init {
            image.setOnClickListener(this)
        }

        fun markLoaded() {
            loaded = true
        }

        fun bind(bean: MaterialBean) {
            loaded = false
            material = bean
        }

        fun isBoundTo(bean: MaterialBean) = (bean == material)

        /**
         * Also true for any non-bitmap drawable, such as a placeholder, so such a tile is treated
         * as not yet loaded.
         */
        fun hasNoBitmap(): Boolean = image.drawable == null || image.drawable !is BitmapDrawable
    }

    override fun getItemCount(): Int {
        // Adds three for the title, banner and recommend rows.
        return beans.size + 3
    }

    /**
     * Uses the same formula as the tile sizing in createHolder, but with the screen width instead
     * of the parent width.
     */
    fun createItemLayoutParams(spanCount: Int): RecyclerView.LayoutParams =
            ((activity.getScreenWidth() - spacing) / spanCount - spacing).let {
                RecyclerView.LayoutParams(it, it)
            }

    /**
     * Maps fixed positions to the view types handled in createHolder: 3 for the title, 0 for the
     * banner and 2 for the recommend row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 3  // title
            1 -> 0  // banner top
            2 -> 2  // Recommend
            else -> 1 // single
        }
    }

    private fun updateTagIcon(
            bean: MaterialBean,
            holder: MaterialHolder
    ) {
        // An initialized app or an archived bean hides the tag. INVISIBLE keeps the tag's space in
        // the layout.
        if (App.appInstance.isInitialized || bean.archive > 0) {
            holder.vipTag.visibility = View.INVISIBLE
            return
        }
        //权限，0-免费，1-VIP，2-心愿，3-激励视频
        when (bean.tag) {
            // Tags 1 and 2 share the heart icon, 3 gets the unlock icon, and 0 or any unlisted
            // value removes the tag with GONE.
            1, 2 -> {
                holder.vipTag.setImageResource(R.drawable.tag_vip_heart)
                holder.vipTag.visibility = View.VISIBLE
            }
            3 -> {
                holder.vipTag.setImageResource(R.drawable.tag_unlock)
                holder.vipTag.visibility = View.VISIBLE
            }
            else -> {
                holder.vipTag.visibility = View.GONE
            }
        }
    }

    private fun loadHomeBitmap(bitmap: Bitmap?, holder: MaterialHolder, bean: MaterialBean, loaded: Boolean) {
        // A cache hit is used only while the bean is not outdated. Otherwise the bitmap is fetched
        // again.
        if (bitmap != null && !bean.isOutdated()) {
            // Skips redrawing when this holder already shows this bean's bitmap.
            if (!loaded) {
                holder.image.setImageBitmap(bitmap)
            }
            holder.markLoaded()
        } else {
            // Clears any previous bean's picture from a recycled holder while the fetch runs.
            holder.image.setImageBitmap(null)
            disposables.add(bean.fetchBitmap(App.appInstance.getHelper())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe({
                        // The holder may have been rebound to another bean during the fetch. In
                        // that case the result is not drawn, but it is still cached.
                        if (holder.isBoundTo(bean)) {
                            holder.image.setImageBitmap(it)
                            // An archived bean's tag is hidden again once its bitmap arrives.
                            if (bean.archive > 0) {
                                holder.vipTag.visibility = View.INVISIBLE
                            }
                            holder.markLoaded()
                        }
                        // The put happens whether or not the holder was still bound, so the next
                        // bind of this bean hits the cache.
                        memCache.put(bean.cacheKey(), it)
                    }, HomeBitmapErrorLogger))
        }
    }

    /**
     * Follows the same cache-or-fetch path as loadHomeBitmap, without any tag handling.
     */
    private fun loadRecommendBitmap(bitmap: Bitmap?, holder: RecommendAdapter.RecommendItemHolder, bean: MaterialBean, loaded: Boolean) {
        if (bitmap != null && !bean.isOutdated()) {
            if (!loaded) {
                holder.image.setImageBitmap(bitmap)
            }
            holder.markLoaded()
        } else {
            holder.image.setImageBitmap(null)
            disposables.add(bean.fetchBitmap(App.appInstance.getHelper())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe({
                        if (holder.isBoundTo(bean)) {
                            holder.image.setImageBitmap(it)
                            holder.markLoaded()
                        }
                        memCache.put(bean.cacheKey(), it)
                    }, RecommendBitmapErrorLogger))
        }
    }

    class GridSpacingDecoration(private val spanCount: Int,
                                private val spacing: Int) : RecyclerView.ItemDecoration() {
        private val scale = 1.0f

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Subtracting one means child positions 0 to 2 (title, banner and recommend row) give
            // 1 or less and get no offsets. Child 3 becomes 2.
            val adapterPosition = parent.getChildAdapterPosition(view) - 1
            if (adapterPosition <= 1) {
                return
            }
            // With spanCount 2, child 3 gives column 0 and gets the full left spacing, and child 4
            // gives column 1 and gets the full right spacing. The inner side of each gets half.
            val column = adapterPosition % spanCount
            // shr 1 halves the spacing, so 48 becomes 24. These defaults hold unless the column
            // case below overrides one side.
            outRect.left = spacing shr 1
            outRect.right = spacing shr 1
            when (column) {
                0 -> {
                    if (spanCount == 2) {
                        outRect.left = (spacing * scale).toInt()
                    } else {
                        // For grids other than two columns, column 0 gets 1.5 times the half
                        // spacing on the left: 24 * 1.5 = 36 for spacing 48.
                        outRect.left = ((spacing shr 1) * 1.5f).toInt()
                    }
                }
                1 -> outRect.right = (spacing * scale).toInt()
                else -> outRect.left = (spacing * scale).toInt()
            }
            // Every tile gets one full spacing below it, which forms the vertical gap between
            // rows.
            outRect.bottom = spacing
        }

    }

    /**
     * Logs a fixed message and prints the stack trace when one is given. The Throwable parameter
     * is nullable, hence the safe call.
     */
    private object RecommendBitmapErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable?) {
            Log.e("Bitmap Error", "Load Bitmap Error..")
            e?.printStackTrace()
        }
    }

    /**
     * Does the same as the recommend logger, but serves the home tile fetches.
     */
    private object HomeBitmapErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable?) {
            Log.e("Bitmap Error", "Load Bitmap Error..")
            e?.printStackTrace()
        }
    }
}
