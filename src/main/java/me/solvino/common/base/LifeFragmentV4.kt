package me.solvino.common.base

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.support.v4.app.Fragment

/**
 * Keeps, for one activity, the fragments whose views exist: fragments attach when their view is
 * created and detach when it is destroyed, so the last one attached is the one on top.
 * install puts it into the activity's base context, where navigator() finds it from any context
 * of that activity (the activity itself, its views' contexts).
 */
class LifeFragmentV4 private constructor(private val activity: Activity) {
    private val attached = ArrayList<Fragment>()

    val topFragment: Fragment? get() = attached.lastOrNull()

    fun attach(fragment: Fragment) {
        attached.remove(fragment)
        attached.add(fragment)
    }

    fun detach(fragment: Fragment) {
        attached.remove(fragment)
    }

    /** Goes back as the back key does, through the activity's onBackPressed. */
    fun goBack() = activity.onBackPressed()

    companion object {
        /** Returns the context to pass to super.attachBaseContext. */
        @JvmStatic
        fun install(base: Context, activity: Activity): Context = Holder(base, LifeFragmentV4(activity))

        @JvmStatic
        fun getLifeFragment(activity: Activity): LifeFragmentV4 = activity.navigator()
    }
}

private class Holder(base: Context, val life: LifeFragmentV4) : ContextWrapper(base)

/** The LifeFragmentV4 installed for the activity this context belongs to. */
fun Context.navigator(): LifeFragmentV4 {
    var c = this
    while (c !is Holder) c = (c as ContextWrapper).baseContext
    return c.life
}

/** Another name for navigator(). */
object NavigationHelper {
    @JvmStatic
    fun from(context: Context): LifeFragmentV4 = context.navigator()
}

/** Another name for NavigationHelper. */
typealias ActivityHelper = NavigationHelper
