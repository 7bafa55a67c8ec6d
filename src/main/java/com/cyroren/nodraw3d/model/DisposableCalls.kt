/*
 * Lets an RxJava subscription cancel its OkHttp calls. dispose cancels each uncancelled call and
 * clears the list. isDisposed is true when no call is left uncancelled, so it is also true when
 * the list is empty.
 */
package com.cyroren.nodraw3d.model

import io.reactivex.disposables.Disposable
import okhttp3.Call

class DisposableCalls : Disposable {

    val calls: MutableList<Call> = ArrayList()

    override fun isDisposed(): Boolean {
        for (call in calls) {
            if (call != null && !call.isCanceled) {
                return false
            }
        }
        return true
    }

    override fun dispose() {
        for (call in calls) {
            if (call != null && !call.isCanceled) {
                call.cancel()
            }
        }
        calls.clear()
    }

}
