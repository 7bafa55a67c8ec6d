/*
 * Builds the same kind of start continuation as the parameterless version, but for a suspend block
 * with a receiver R, which the first resume passes ahead of the continuation. No interception is
 * applied, and completion's context decides the base class.
 */
package kotlin.coroutines.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

@Suppress("UNCHECKED_CAST")
internal fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>,
): Continuation<Unit> {
    val context = completion.context
    // The first resume runs the block with the receiver, the second hands its result back.
    return if (context === EmptyCoroutineContext) {
        object : RestrictedContinuationImpl(completion as Continuation<Any?>) {
            /**
             * Counts resumes: 0 before start, 1 while the block runs, 2 after completion.
             */
            private var label = 0

            override fun invokeSuspend(result: Result<Any?>): Any? =
                when (label) {
                    0 -> {
                        label = 1
                        // A failed start is rethrown before the block runs. The block is then
                        // called as a two-argument function, receiver first, with this object as
                        // its continuation.
                        result.getOrThrow()
                        (this@createCoroutineUnintercepted as (R, Continuation<T>) -> Any?).invoke(receiver, this as Continuation<T>)
                    }
                    1 -> {
                        label = 2
                        // A failure passed to this second resume is rethrown so that completion
                        // receives it; a third resume reaches the error branch.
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
                        (this@createCoroutineUnintercepted as (R, Continuation<T>) -> Any?).invoke(receiver, this as Continuation<T>)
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
