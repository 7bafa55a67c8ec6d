/*
 * Shows the user's saved archive models in a grid, reloading them from UserService each time the
 * view is attached. The query runs on the io scheduler, and its result replaces the shared list on
 * the main thread before the adapter is refreshed. Saved instance state carries the list in a
 * Bundle, so a restored view can show it before the query returns. Taps reported by the adapter's
 * previewLoader are forwarded to selectJmpListener.
 */
package com.cyroren.nodraw3d.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.GridLayoutManager
import com.cyroren.nodraw3d.adapter.UserWorkAdapter
import com.cyroren.nodraw3d.model.database.UserArchiveModel
import com.cyroren.nodraw3d.model.database.UserService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import me.solvino.common.function.cache.BitmapCache
import java.util.Calendar
import java.util.concurrent.atomic.AtomicInteger

/**
 * There is no XML-inflatable constructor, so this view must be built in code with a
 * BitmapCache.
 */
@SuppressLint("ViewConstructor")
class WorkRecyclerView(mContext: Context, mCache: BitmapCache)
    : GridRecyclerView(mContext, null) {

    /**
     * This is also handed to the adapter. clear() on detach disposes what was added but keeps the
     * container usable for the next attach.
     */
    private val disposables = CompositeDisposable()

    @Volatile
    private var dataLoaded: Boolean = false

    /**
     * Holds the current date as an integer from time. It is set at construction and again on each
     * attach.
     */
    private val lastTime = AtomicInteger(time)

    /**
     * The adapter holds this same instance, so contents are replaced in place and must be followed
     * by a notify or the adapter's first assignment.
     */
    private val archives = mutableListOf<UserArchiveModel>()

    private val archiveAdapter: UserWorkAdapter

    /**
     * Receives the tapped model plus the adapter's callback. By default it does nothing.
     */
    var selectJmpListener : (UserArchiveModel, () -> Unit) -> Unit = { _, _ -> }

    init {
        archiveAdapter = UserWorkAdapter(archives, mCache, disposables)
        archiveAdapter.previewLoader = { bean, _, call ->
            selectJmpListener.invoke(bean, call)
        }
        mgr.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The item at position 0 spans grid columns, and every other item takes one.
                return if (position < 1) grid else 1
            }
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // An error thrown by the query is only printed, and the list keeps its previous contents.
        val disposable = Observable.fromCallable<List<UserArchiveModel>> {
            UserService.selectAllSync()
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Swapped on the main thread, after any restored list, so the stored order wins.
                    replaceArchives(it)
                    setAdapterOnce()
                    archiveAdapter.notifyDataSetChanged()
                }, Throwable::printStackTrace)
        disposables.add(disposable)
        lastTime.set(time)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Only a Bundle produced by onSaveInstanceState is unpacked. An empty saved list leaves
        // the view untouched, and the parent gets back its own state from "super".
        if (state != null && state is Bundle) {
            state.getParcelableArrayList<UserArchiveModel>("bean")?.let {
                if (it.size > 0) {
                    replaceArchives(it)
                    setAdapterOnce()
                }
            }
            super.onRestoreInstanceState(state.getParcelable("super"))
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    private fun replaceArchives(beans: List<UserArchiveModel>) {
        synchronized(this) {
            archives.clear()
            archives.addAll(beans)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        bundle.putParcelable("super", super.onSaveInstanceState())
        // mutableListOf yields an ArrayList on the JVM, so the list is stored under "bean".
        if (archives is ArrayList<*>)
            bundle.putParcelableArrayList("bean", archives as ArrayList<UserArchiveModel>)
        return bundle
    }

    private val time: Int
        get() {
            val calendar = Calendar.getInstance()
            // The month from Calendar is zero-based, hence the + 1. For example, month index 2 and
            // day 5 give a value ending in 0305.
            return calendar.get(Calendar.YEAR) * 10000 +
                    (1 + calendar.get(Calendar.MONTH)) * 100 +
                    calendar.get(Calendar.DATE)
        }

    /**
     * Both restore and load call this, but only the first call installs the adapter.
     */
    private fun setAdapterOnce() {
        if (dataLoaded) return
        this@WorkRecyclerView.adapter = archiveAdapter
        dataLoaded = true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pending loads stop delivering here, and reattaching starts a fresh query.
        disposables.clear()
    }
}
