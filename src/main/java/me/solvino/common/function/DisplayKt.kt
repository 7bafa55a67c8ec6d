@file:JvmName("DisplayKt")

package me.solvino.common.function

import android.content.Context
import android.content.res.Configuration
import android.view.View
import me.solvino.common.base.BaseComponent

@Suppress("NOTHING_TO_INLINE")
inline fun Context.dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

@Suppress("NOTHING_TO_INLINE")
inline fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels

@Suppress("NOTHING_TO_INLINE")
inline fun Context.isLargeScreen(): Boolean {
    // Infix and binds tighter than >=, so the size bits are masked before the comparison.
    return resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >=
            Configuration.SCREENLAYOUT_SIZE_LARGE
}

// Smallest screen width of at least 720dp
@Suppress("NOTHING_TO_INLINE")
inline fun Context.isTablet(): Boolean {
    // 720 is in dp, so this does not depend on orientation or pixel density.
    return resources.configuration.smallestScreenWidthDp >= 720
}

@Suppress("NOTHING_TO_INLINE")
inline fun View.viewDpToPx(dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

@Suppress("NOTHING_TO_INLINE")
inline fun View.isViewLargeScreen(): Boolean {
    return resources.configuration.screenLayout and
            Configuration.SCREENLAYOUT_SIZE_MASK >=
            Configuration.SCREENLAYOUT_SIZE_LARGE
}

@Suppress("NOTHING_TO_INLINE")
inline fun BaseComponent<*, *>.getBaseScreenWidth(): Int = mContext.resources.displayMetrics.widthPixels

@get:JvmName("baseScreenWidth")
val BaseComponent<*, *>.baseScreenWidth: Int get() = getBaseScreenWidth()

/**
 * Slides the view one screen width rightwards over duration ms: mode 1 brings it in from the left
 * into place, any other mode (3) takes it from its place out to the right. end runs when it ends.
 */
fun View.animateIn(mode: Int, duration: Int, end: Runnable?) = slide(mode, duration, end, 1f)

/** As animateIn, leftwards: mode 1 comes in from the right, mode 3 leaves to the left. */
fun View.animateOut(mode: Int, duration: Int, end: Runnable?) = slide(mode, duration, end, -1f)

private fun View.slide(mode: Int, duration: Int, end: Runnable?, direction: Float) {
    val distance = resources.displayMetrics.widthPixels * direction
    translationX = if (mode == 1) -distance else 0f
    animate().translationX(if (mode == 1) 0f else distance).setDuration(duration.toLong()).withEndAction(end)
}
