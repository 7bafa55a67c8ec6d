/*
 * Lays out a user's saved works in a grid. Adapter position 0 is a title row, followed either by
 * one square cell per UserArchiveModel or, when the list is empty, by a single full-height
 * placeholder image. onAttachedToRecyclerView has to run before cells are created, because it
 * derives the padding that sizes them and installs GridSpacingDecoration. Binding a cell records
 * its model and then shows a preview from the shared BitmapCache, or loads one in the background;
 * the result is cached and drawn only if the cell still holds the same model. A tap on a loaded
 * cell goes to previewLoader together with a callback that removes that work from the list.
 */
package com.cyroren.nodraw3d.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cyroren.nodraw3d.R
import com.cyroren.nodraw3d.model.loadArchiveBitmap
import com.cyroren.nodraw3d.model.database.UserArchiveModel
import com.cyroren.nodraw3d.model.database.checkPreviewOutOfDate
import com.cyroren.nodraw3d.model.database.cacheTag
import com.cyroren.nodraw3d.ui.view.GridRecyclerView
import com.cyroren.nodraw3d.ui.view.ItemImageView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import me.solvino.common.function.cache.BitmapCache
import me.solvino.common.function.viewDpToPx

/**
 * Receives the tapped model, its image view and a callback that deletes that entry from the
 * adapter's list.
 */
typealias PreviewLoader = (UserArchiveModel, ImageView, () -> Unit) -> Unit

class UserWorkAdapter(private val mBeans: MutableList<UserArchiveModel>,
                      private val memCache: BitmapCache,
                      private val mDisposable: CompositeDisposable) : RecyclerView.Adapter<UserWorkAdapter.BaseWorkViewHolder>() {
    /**
     * Defaults to a no-op, so taps do nothing until a loader is assigned.
     */
    var previewLoader: PreviewLoader = { _, _, _ -> }

    init {
        // Any exception from enabling stable ids is swallowed, so construction still completes.
        try {
            setHasStableIds(true)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Holds 8 dp in pixels, set on attach. It stays 0 for cells created before that.
     */
    private var padding = 0
    private var context: Context? = null
    private var recyclerView: RecyclerView? = null

    /**
     * Title and placeholder rows carry no data, so only work cells are bound.
     */
    override fun onBindViewHolder(holder: BaseWorkViewHolder, position: Int) {
        when (holder) {
            is WorkItemViewHolder -> {
                // position 0 is the title row
                val index = position - 1
                val model = mBeans[index]
                // Checked before bind, because bind replaces the stored model that this comparison
                // reads.
                val rebind = holder.needsRebind(model)
                holder.bind(model, index)
                // The rebind flag lets a cache hit skip resetting a bitmap the cell already shows.
                loadPreview(memCache.get(model.cacheTag), holder, model, rebind)
            }
            is TitleViewHolder -> Unit
            is PlaceholderViewHolder -> Unit
            else -> {
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseWorkViewHolder {
        when (viewType) {
        // ITEM
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_work_view_holer, parent, false)
                val holder = WorkItemViewHolder(view)
                val params = view.layoutParams as RecyclerView.LayoutParams
                // Cells are square. A 1080 px parent with 22 px side padding and a grid of 3 gives
                // (1080 - 44) / 3 - 44 = 301 px, and the 22 px margins on both sides fill each 345
                // px column. The cast requires the parent to be a GridRecyclerView.
                params.height = (parent.width - parent.paddingLeft - parent.paddingRight) /
                        (parent as GridRecyclerView).grid - padding * 2
                params.width = params.height
                params.setMargins(padding, padding, padding, padding)
                view.layoutParams = params
                return holder
            }
            1 -> {
                // PLACEHOLDER
                val view = ImageView(parent.context)
                // Fills the list below the action bar. A 1800 px tall parent with a 154 px action
                // bar and 22 px padding gives a placeholder 1624 px high.
                val topOffset = getActionBarSize(parent.context) + padding
                val width = parent.width - parent.paddingLeft - parent.paddingRight
                val height = parent.height - topOffset
                view.layoutParams = RecyclerView.LayoutParams(width, height)
                return PlaceholderViewHolder(view)
            }
            2 -> {
                // TITLE

                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_title_work, parent, false)
                return TitleViewHolder(view)
            }
            else -> {
                val view = View(parent.context)
                return BaseWorkViewHolder(view)
            }
        }
    }

    override fun onAttachedToRecyclerView(rv: RecyclerView) {
        super.onAttachedToRecyclerView(rv)
        // The same pixel value pads the list sides, sets every cell margin and becomes the
        // decoration's bottom spacing.
        padding = rv.viewDpToPx(8f)
        // The cast fails for any list that is not a GridRecyclerView.
        rv.addItemDecoration(GridSpacingDecoration((rv as GridRecyclerView).grid, padding))
        context = rv.context
        rv.setPadding(padding, 0, padding, 0)
        recyclerView = rv
    }

    private fun loadPreview(bitmap: Bitmap?, holder: WorkItemViewHolder, model: UserArchiveModel, rebind: Boolean) {
        // Loads again on a cache miss, or when checkPreviewOutOfDate reports the cached preview as
        // stale.
        if (bitmap == null || model.checkPreviewOutOfDate()) {
            val disposable = loadArchiveBitmap(model).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread(), true)
                    .subscribe({
                        // Compares by equality, so a holder rebound to another model ignores this
                        // late result.
                        if (holder.isSameModel(model)) {
                            holder.imageView.setImageBitmap(it)
                            holder.markLoaded()
                        }
                        memCache.put(model.cacheTag, it)
                    }, { e: Throwable ->
                        Log.d("Ad Load Error", e.message)
                        e.printStackTrace()
                    })
            mDisposable.add(disposable)
        } else {
            if (rebind) {
                holder.imageView.setImageBitmap(bitmap)
            }
            holder.markLoaded()
        }
    }

    /**
     * Adds one for the title row, and counts the placeholder as one row when the list is empty: 0
     * works give 2, and 5 works give 6.
     */
    override fun getItemCount(): Int = (if (mBeans.size <= 0) 1 else mBeans.size) + 1
    override fun getItemViewType(position: Int): Int {
        // Type 2 is the title, 1 the placeholder and 0 a work cell, matching the branches of
        // onCreateViewHolder.
        return if (position == 0) 2 else if (mBeans.size == 0) 1 else 0
    }

    open inner class BaseWorkViewHolder(v: View) : RecyclerView.ViewHolder(v)
    inner class WorkItemViewHolder(v: View) : BaseWorkViewHolder(v), View.OnClickListener {
        val imageView: ImageView = v.findViewById<ItemImageView>(R.id.itemHomeImg)
        private var clickable = false
        private var model: UserArchiveModel? = null
        private var position = -1
        private var lastClickTime = 0L

        init {
            imageView.setOnClickListener(this)
        }

        fun markLoaded() {
            clickable = true
        }

        fun bind(bean: UserArchiveModel, position: Int) {
            // Disables taps until markLoaded runs for this model's preview.
            clickable = false
            model = bean
            // Stores the list index, not the adapter position, so the entry can be removed
            // directly from mBeans.
            this.position = position
        }

        fun isSameModel(bean: UserArchiveModel): Boolean {
            return bean == model
        }

        fun needsRebind(bean: UserArchiveModel): Boolean {
            // Returns true when the model changed, or when the image view holds nothing or a
            // non-bitmap drawable, meaning the cached bitmap must be set again.
            return bean != model || imageView.drawable == null || imageView.drawable !is BitmapDrawable
        }

        override fun onClick(v: View) {
            if (clickable && null != model) {
                val currentTime = System.currentTimeMillis()
                // Taps less than 300 ms after the last accepted one are dropped.
                if (currentTime - lastClickTime < 300)
                    return

                lastClickTime = currentTime
                previewLoader.invoke(model!!, imageView) {
                    // The index is checked against the current size and reset to -1 after removal,
                    // so a second call of the callback removes nothing more.
                    if (position in 0 until mBeans.size) {
                        mBeans.removeAt(position)
                        notifyDataSetChanged()
                        position = -1
                    }
                }
            }
        }
    }

    inner class TitleViewHolder(v: View) : BaseWorkViewHolder(v) {
        init {
            val title = v.findViewById<TextView>(R.id.item_title)
            title.setText(R.string.work)
        }
    }

    inner class PlaceholderViewHolder(v: ImageView) : BaseWorkViewHolder(v) {
        init {
            v.setImageResource(R.drawable.img_mywork_blank)
            v.scaleType = ImageView.ScaleType.CENTER
        }
    }

    /**
     * Resolves the theme's action bar height attribute and converts it to whole pixels for the
     * current display.
     */
    private fun getActionBarSize(context: Context): Int {
        val tv = TypedValue()
        context.theme.resolveAttribute(R.attr.actionBarSize, tv, true)
        return TypedValue.complexToDimensionPixelSize(tv.data, context.resources.displayMetrics)
    }

    /**
     * Ids equal positions, so they identify slots rather than particular works.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    class GridSpacingDecoration(private val columnCount: Int, private val bottomSpacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // index and count exclude the title row.
            val index = parent.getChildAdapterPosition(view) - 1
            if (index < 0) {
                return // title row
            }
            val count = parent.adapter!!.itemCount - 1
            // Cells in the first row return here, as do cells with more than a full row of items
            // from their index onward.
            if (index < columnCount || count > columnCount + index) {
                return
            }

            // only the items of the last row get the bottom spacing
            val lastRowSize = count % columnCount
            if ((if (lastRowSize == 0) columnCount else lastRowSize) + index < count) {
                return
            }

            outRect.bottom = bottomSpacing
        }
    }
}
