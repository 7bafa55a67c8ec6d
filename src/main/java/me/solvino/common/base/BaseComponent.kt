package me.solvino.common.base

import android.content.Context
import io.reactivex.disposables.CompositeDisposable

/**
 * Presenter base: holds the view and context the owner assigns, and one CompositeDisposable whose
 * subscriptions stop and destroy cancel. The on* hooks do nothing unless overridden.
 */
abstract class BaseComponent<V : Any, M> : BasePresenter<V, M> {
    lateinit var view: V
    lateinit var mContext: Context
    val compositeDisposable = CompositeDisposable()

    val mView: V get() = view
    val disposable: CompositeDisposable get() = compositeDisposable
    val disposables: CompositeDisposable get() = compositeDisposable

    /** Same as mContext; a null assignment (a detached fragment's context) is ignored. */
    var context: Context?
        get() = mContext
        set(value) {
            if (value != null) mContext = value
        }

    open fun start() {}

    /** Cancels the running subscriptions; the container stays usable. */
    open fun stop() = unDispose()

    override fun destroy() = onDestroy()

    /** Clearing twice is harmless, so owners may call this more than once. */
    fun unDispose() = compositeDisposable.clear()

    open fun onStart() {}
    open fun onResume() {}
    open fun onPause() {}
    open fun onStop() {}
    open fun onDestroy() = unDispose()
}
