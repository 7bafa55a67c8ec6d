/*
 * Turns a parameterless suspend block into a start continuation without applying interception.
 * Resuming it with Unit runs the block with this continuation as the block's own, and the block's
 * result, whether immediate or later, reaches completion. The label field orders the two resumes.
 */
package kotlin.coroutines.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

@Suppress("UNCHECKED_CAST")
internal fun <T> (suspend () -> T).createCoroutineUnintercepted(
    completion: Continuation<T>,
): Continuation<Unit> {
    val context = completion.context
    // The first resume runs the block, the second hands its result back.
    return if (context === EmptyCoroutineContext) {
        // With an EmptyCoroutineContext the restricted base class is used; any other context goes
        // to ContinuationImpl together with completion's context, so the block runs in that
        // context.
        object : RestrictedContinuationImpl(completion as Continuation<Any?>) {
            private var label = 0

            override fun invokeSuspend(result: Result<Any?>): Any? =
                when (label) {
                    0 -> {
                        label = 1
                        // A failed first resume throws here, before the block starts. The cast
                        // call then passes this object as the block's continuation and returns the
                        // block's value or the suspension marker.
                        result.getOrThrow()
                        (this@createCoroutineUnintercepted as (Continuation<T>) -> Any?).invoke(this as Continuation<T>)
                    }
                    1 -> {
                        label = 2
                        result.getOrThrow()
                    }
                    else -> error("This coroutine had already completed")
                }
        }
    } else {
        object : ContinuationImpl(completion as Continuation<Any?>, context) {
            private var label = 0

            override fun invokeSuspend(result: Result<Any?>): Any? =
                when (label) {
                    0 -> {
                        label = 1
                        result.getOrThrow()
                        (this@createCoroutineUnintercepted as (Continuation<T>) -> Any?).invoke(this as Continuation<T>)
                    }
                    1 -> {
                        label = 2
                        result.getOrThrow()
                    }
                    else -> error("This coroutine had already completed")
                }
        }
    }
}
