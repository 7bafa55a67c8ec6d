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
