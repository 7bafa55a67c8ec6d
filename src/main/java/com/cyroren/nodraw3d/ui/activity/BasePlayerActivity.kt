/*
 * Hosts a Unity player view and passes the activity's lifecycle, memory, configuration and focus
 * callbacks on to it. When isGame is set, key and touch events go to the player instead of normal
 * view handling. Subclasses must assign player (through initPlayer) and presenter before any
 * callback that uses them, since both are lateinit. It also offers vibration gated by
 * isOpenVibrator, and a timed touch lock that uses the shared handler to turn input back on.
 */
package com.cyroren.nodraw3d.ui.activity

import android.annotation.SuppressLint
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Vibrator
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.WindowManager

import com.unity3d.player.UnityPlayer

import me.solvino.common.base.BaseModel
import me.solvino.common.base.BasePresenter

@SuppressLint("Registered")
abstract class BasePlayerActivity<P : BasePresenter<*, *>, M : BaseModel> : AppCompatActivity() {

    open lateinit var model: M
    /**
     * Reading this before initPlayer has assigned it throws UninitializedPropertyAccessException,
     * which onStart, onResume or onDestroy would hit.
     */
    open lateinit var player: UnityPlayerEx
    open lateinit var presenter: P

    open var isGame = false
    open var isOpenVibrator = true
    private var touchEnabled = true
    val handler = Handler()

    /**
     * Lazy, so the lookup runs at first use, after the base context is attached; an eager
     * initializer would run during construction, before getSystemService can work.
     */
    private val mVib: Vibrator by lazy {
        getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    open fun goBackStart() {}

    protected abstract fun initViews()

    /**
     * Tries the application context first and rebuilds the player with the activity itself if that
     * throws BadTokenException; either way currentActivity then points at this activity.
     */
    protected open fun initPlayer() {
        try {
            player = UnityPlayerEx(applicationContext)
        } catch (e: WindowManager.BadTokenException) {
            // Fall back to the activity context
            player = UnityPlayerEx(this)
            e.printStackTrace()
        }
        UnityPlayer.currentActivity = this
    }

    open fun vibrate(time: Int) {
        if (!isOpenVibrator)
            return
        val vibrator = mVib
        if (vibrator.hasVibrator())
            vibrator.vibrate(time.toLong())
    }

    open fun cancelVibrate() {
        if (!isOpenVibrator)
            return
        mVib.cancel()
    }

    /**
     * Only UnsatisfiedLinkError and NullPointerException from quit are caught, so
     * presenter.destroy and the superclass call still run after those.
     */
    override fun onDestroy() {
        try {
            player.quit()
        } catch (e: UnsatisfiedLinkError) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        presenter.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        try {
            player.pause()
        } catch (e: UnsatisfiedLinkError) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        player.resume()
    }

    override fun onStart() {
        super.onStart()
        player.onStart()
        player.start()
    }

    override fun onStop() {
        super.onStop()
        player.stop()
        player.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        player.lowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)

        // Only the running-critical level reaches the player; every other trim level goes to the
        // superclass alone.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            player.lowMemory()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        player.configurationChanged(newConfig)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        player.windowFocusChanged(hasFocus)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only ACTION_MULTIPLE events are diverted here; single presses take normal dispatch and
        // reach onKeyDown/onKeyUp, which forward them when isGame.
        return if (event.action == KeyEvent.ACTION_MULTIPLE && isGame)
            player.injectEvent(event)
        else
            super.dispatchKeyEvent(event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return if (isGame)
            player.injectEvent(event)
        else
            super.onKeyUp(keyCode, event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (isGame)
            player.injectEvent(event)
        else
            super.onKeyDown(keyCode, event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (isGame)
            player.injectEvent(event)
        else
            super.onTouchEvent(event)
    }

    // Touches are swallowed while disabled by closeTouchMs
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return if (!touchEnabled) {
            true
        } else {
            super.dispatchTouchEvent(ev)
        }
    }

    /**
     * Each call posts its own re-enable, so the earliest timer wins: closeTouchMs(500) then, 100
     * ms later, closeTouchMs(1000) turns touch back on at 500 ms.
     */
    fun closeTouchMs(time: Long) {
        touchEnabled = false
        handler.postDelayed({
            touchEnabled = true
        }, time)
    }

    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        return player.injectEvent(event)
    }
}
