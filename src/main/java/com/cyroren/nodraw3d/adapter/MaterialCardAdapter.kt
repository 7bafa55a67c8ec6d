/*
 * Shows one topic's materials as a grid of square cards. The init block converts the topic off the
 * main thread and then fills the list on the main thread. Each bind stores the bean in its holder,
 * then loadImage shows either a cached bitmap or a numbered placeholder while it fetches the
 * bitmap on the io scheduler. Fetched bitmaps go into this adapter's own BitmapCache, keyed by
 * cacheKey(). The holder's bound flag ignores clicks until an image is shown, and every
 * subscription goes into the caller's CompositeDisposable, so clearing it cancels pending work.
 */
package com.cyroren.nodraw3d.adapter

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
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
import com.cyroren.nodraw3d.ui.view.TopicRecyclerView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import me.solvino.common.function.cache.BitmapCache
import me.solvino.common.function.dpToPx

class MaterialCardAdapter(
        entity: TopicEntity,
        private val mDisposable: CompositeDisposable,
        private val onClick: (MaterialBean, view: ImageView, bitmap: Bitmap?) -> Unit
) : RecyclerView.Adapter<MaterialCardAdapter.MaterialViewHolder>() {

    /**
     * Filled only by the init subscription, on the main thread, which is where the adapter reads
     * it.
     */
    private val materials = ArrayList<MaterialBean>()
    @ColorInt
    private var backgroundColor: Int = -0xb3a587
    private val cache = BitmapCache()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaterialViewHolder {
        val view = LayoutInflater.from(parent.context)
                // Create a new view
                .inflate(R.layout.item_card_topic, parent, false)
        // Each cell gets an equal share of the inner width, and the 4dp margin on each side is
        // taken off that share. For example, 1080px across a grid of 3 gives 360, and with marginX
        // = 12px (shl 1 doubles it) the card is 336 x 336. The cast fails with ClassCastException
        // if the parent is not a TopicRecyclerView.
        val paddingWidth = parent.width - parent.paddingLeft - parent.paddingRight
        val itemWidth = paddingWidth / (parent as TopicRecyclerView).grid
        val lp = view.layoutParams as RecyclerView.LayoutParams
        val marginX = parent.context.dpToPx(4f)
        lp.width = itemWidth - (marginX shl 1)
        lp.height = lp.width
        lp.setMargins(marginX, marginX, marginX, marginX)
        return MaterialViewHolder(view)
    }

    override fun onBindViewHolder(holder: MaterialViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val bean = materials[position]
        holder.bind(bean)
        holder.card.tag = bean.mapId
        // The cache may return null here, which sends loadImage down its fetch path.
        loadImage(cache[bean.cacheKey()], holder, bean, position)
    }

    override fun getItemCount() = materials.size

    fun refresh() = notifyDataSetChanged()

    private fun loadImage(bitmap: Bitmap?, holder: MaterialViewHolder, bean: MaterialBean, position: Int) {
        // An outdated bean is fetched again even when its bitmap is still cached and not recycled.
        if (bitmap == null || bitmap.isRecycled || bean.isOutdated()) {
            // Resets the recycled view to the placeholder state, with the 1-based position as its
            // number, so the previous bean's image and tag are not left showing.
            holder.image.background = null
            holder.image.setImageResource(R.drawable.img_item_topic_card)
            holder.vipTag.visibility = View.GONE
            holder.num.visibility = View.VISIBLE
            holder.num.text = (position + 1).toString()
            // observeOn with delayError = true delivers an error only after any values that
            // arrived before it.
            val disposable = bean.fetchBitmap(App.appInstance.getHelper())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe({
                        // The holder may have been rebound to another bean while the fetch ran; if
                        // so, only the cache is updated. The check compares with equals().
                        if (holder.isSameMaterial(bean)) {
                            holder.image.setImageBitmap(it)
                            holder.num.visibility = View.GONE
                            holder.image.background = ContextCompat.getDrawable(holder.image.context, R.drawable.img_picbg)
                            holder.markBound()
                            updateVipTag(holder, bean)
                        }
                        // The bitmap is cached even when the holder has moved on, so the next bind
                        // of this bean takes the cached branch.
                        cache.put(bean.cacheKey(), it)
                    }, {
                        Log.d("Ad Load Error", it.message.toString())
                        it.printStackTrace()
                    })
            mDisposable.add(disposable)
        } else {
            // Same final state as a successful fetch, but reached without a network or disk round
            // trip.
            holder.image.setImageBitmap(bitmap)
            holder.num.visibility = View.GONE
            holder.image.background = ContextCompat.getDrawable(holder.image.context, R.drawable.img_picbg)
            holder.markBound()
            updateVipTag(holder, bean)
        }
    }

    /**
     * An archive above zero or an initialized App always hides the tag. Tags 1 and 2 show the VIP
     * tag, 3 the unlock tag, and any other tag hides it.
     */
    private fun updateVipTag(holder: MaterialViewHolder, bean: MaterialBean) {
        if (bean.archive > 0) {
            holder.vipTag.visibility = View.GONE
            return
        }
        if (App.appInstance.isInitialized) {
            holder.vipTag.visibility = View.GONE
            return
        }
        when (bean.tag) {
            1, 2 -> {
                holder.vipTag.setImageResource(R.drawable.tag_vip_white)
                holder.vipTag.visibility = View.VISIBLE
            }
            3 -> {
                holder.vipTag.setImageResource(R.drawable.tag_unlock_white)
                holder.vipTag.visibility = View.VISIBLE
            }
            else -> holder.vipTag.visibility = View.GONE
        }
    }

    inner class MaterialViewHolder(item: View) : RecyclerView.ViewHolder(item) {

        /**
         * The bean this holder shows; bound turns true only once that bean's image is on screen,
         * and bind() resets it to false.
         */
        private var material: MaterialBean? = null
        private var bound = false
        val card: CardView = item as CardView
        val image = item.findViewById<ImageView>(R.id.mItemTopicImage)
        val num = item.findViewById<TextView>(R.id.mItemTopicNum)
        val vipTag = item.findViewById<ImageView>(R.id.itemVipTag)

        init {
            image.setOnClickListener(object  : View.OnClickListener {
                override fun onClick(v: View) {
                    val current = material
                    // Clicks before the image is shown are dropped. The bitmap passed on is looked
                    // up again in the cache and can be null if it is no longer there.
                    if (bound && current != null) this@MaterialCardAdapter.onClick(current, image,
                            cache[current.cacheKey()])
                }
            })
        }

        /**
         * Must run before loadImage, because the fetch callback compares against this stored bean.
         */
        fun bind(bean: MaterialBean) {
            bound = false
            material = bean
        }

        fun isSameMaterial(bean: MaterialBean) = bean == material

        fun markBound() {
            bound = true
        }
    }

    init {
        // convert() runs on the io scheduler. The list is filled on the main thread, where the
        // adapter reads it, and the adapter is then told of it.
        mDisposable.add(Observable.fromCallable {
            val converted = entity.convert()
            try {
                // If subColor cannot be parsed, the exception is swallowed and backgroundColor
                // keeps its initial value.
                backgroundColor = Color.parseColor (entity.data.subColor)
            } catch (e: Exception) { }
            converted
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(object : Consumer<List<MaterialBean>> {
                    override fun accept(it: List<MaterialBean>) {
                        // The init block runs once per adapter, so this append fills the list only
                        // once.
                        materials.addAll(it)
                        notifyDataSetChanged()
                    }
                }, Consumer<Throwable> { it.printStackTrace() }))
    }
}
