/*
 * A home grid list view that shows a HomeAdapter's items, with the first three positions laid out
 * as full-width rows. When App.appInstance.isInitialized is false, the adapter is wrapped in a
 * NativeAdWrapAdapter. A click passes that same flag through ResolveTypeFunction on an IO thread,
 * then calls selectJmpListener on the main thread with the result and the cached bitmap. The
 * adapter shares dateStamp and disposables with this view: dateStamp is refreshed on every attach,
 * and disposables is cleared on detach. Saved state nests this view's state and the adapter's
 * state in one Bundle.
 */
package com.cyroren.nodraw3d.ui.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.GridLayoutManager
import android.widget.Toast
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.R
import com.cyroren.nodraw3d.adapter.HomeAdapter
import com.cyroren.nodraw3d.bean.ByteHolder
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.model.cacheKey
import com.ixtafen.nativead.NativeAdWrapAdapter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import me.solvino.common.function.cache.BitmapCache
import java.util.Calendar
import java.util.concurrent.atomic.AtomicInteger

@SuppressLint("ViewConstructor")
class HomeRecyclerView(mContext: Context,
                       mCache: BitmapCache,
                       mBeans: List<MaterialBean>,
                       mRecommend: List<MaterialBean>,
                       mTopics: List<TopicEntity>) : GridRecyclerView(mContext, null) {
    /**
     * Holds the adapter's subscriptions and the click subscriptions, so that a single clear on
     * detach stops all of them.
     */
    private val disposables = CompositeDisposable()

    /**
     * Only loadNativeAd writes this field; it stays false while the plain adapter is installed.
     */
    private var adLoaded = false
    val isAdLoaded get() = adLoaded

    // 时间更新戳
    private val dateStamp = AtomicInteger(getTime())

    /**
     * The default listener ignores clicks, so the click path never needs a null check.
     */
    var selectJmpListener: (MaterialBean, ByteHolder, Bitmap?) -> Unit = NoOpJumpListener
    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException during
     * construction.
     */
    val curAdapter = HomeAdapter(mBeans, mRecommend, mTopics, dateStamp, mCache, disposables, mContext as Activity)

    init {
        mgr.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Positions 0, 1 and 2 each take all grid columns; every later position takes one
            // column.
            override fun getSpanSize(position: Int): Int = if (position <= 2) grid else 1
        }

        /**
         * Initialize Adapter
         */
        adapter = if (App.appInstance.isInitialized)
            // With the flag set, the plain adapter is used and no ad slots are inserted.
            curAdapter
        else {// 装备 Native Adaptor
            val builder = NativeAdWrapAdapter.Builder(mContext as Activity, curAdapter, R.layout.item_ad_layout)
                    .setInterval(0x5)
            // Below API 18 the wrapper is given the adapter's item layout params for the current
            // grid explicitly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                builder.setItemLayoutParams(curAdapter.createItemLayoutParams(grid))

            builder.build().apply {
                setAdEnabled(true)
            }
        }
        // ResolveTypeFunction reads and writes the database, so it runs on the io scheduler and
        // only the jump is delivered on the main thread.
        curAdapter.itemClickListener = { bean, _ ->
            val disposable = Observable.just(App.appInstance.isInitialized)
                    .map(ResolveTypeFunction(bean))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The bitmap is null when the cache holds nothing under the bean's key.
                        selectJmpListener(bean, it, mCache[bean.cacheKey()])
                    }, {
                        // Any error from the lookup or the save shows a short toast instead of
                        // jumping.
                        Toast.makeText(context, "启动失败", Toast.LENGTH_SHORT).show()
                        it.printStackTrace()
                    })
            disposables.add(disposable)
        }
        setPadding(0, 0, 0, 0)
    }

    /**
     * This acts only while the ad wrapper is installed and no load has succeeded yet; a false
     * result from loadAd leaves the door open for another call.
     */
    fun loadNativeAd(){
        val wrapper = adapter
        if (!App.appInstance.isInitialized && wrapper is NativeAdWrapAdapter && !adLoaded){
            adLoaded = wrapper.loadAd()
        }
    }

    /**
     * Calendar months are zero-based, hence the +1; for example year Y, month index 2 and day 5
     * give Y*10000 + 305.
     */
    private fun getTime(): Int {
        return with(Calendar.getInstance()) {
            get(Calendar.YEAR) * 10000 + (get(Calendar.MONTH) + 1) * 100 + get(Calendar.DAY_OF_MONTH)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The stamp is refreshed on each attach because the adapter reads the same AtomicInteger.
        dateStamp.set(getTime())
    }

    /**
     * The parent state and the adapter state are stored under separate keys, so each can be
     * restored on its own.
     */
    override fun onSaveInstanceState(): Parcelable {
        return Bundle().apply {
            putParcelable("PARENT_HOME_RV", super.onSaveInstanceState())
            putParcelable("CHILD_TOPIC_RV", curAdapter.savedState)
        }
    }

    override fun onRestoreInstanceState(parcelable: Parcelable?) {
        // Only the Bundle built by onSaveInstanceState is unpacked; any other state goes straight
        // to super.
        if (parcelable != null && parcelable is Bundle) {
            curAdapter.savedState = parcelable.getParcelable("CHILD_TOPIC_RV")
            super.onRestoreInstanceState(parcelable.getParcelable("PARENT_HOME_RV"))
        } else {
            super.onRestoreInstanceState(parcelable)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear() disposes the current subscriptions but keeps the composite usable, so clicks
        // after a re-attach can still be added.
        disposables.clear()
    }

}
