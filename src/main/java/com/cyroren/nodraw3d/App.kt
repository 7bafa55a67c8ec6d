/*
 * Application subclass that runs the app's startup work and throttles ads. On startup it restores
 * two saved flags from a private preferences file and writes the internal files path into marker
 * files. It then starts a background memory check and runs a debugger and signature check that can
 * end the process. After that it starts the database, attribution, analytics and reward-ad SDKs.
 * An RxJava error handler logs or reports some undeliverable errors and rethrows the rest. The ad
 * throttle is shouldShowAd, which reads and updates lastAdTime; a first launch or low memory
 * resets that field to -1 to delay the first ad.
 */
package com.cyroren.nodraw3d

import android.content.Context
import android.content.SharedPreferences
import android.os.Process
import android.support.multidex.MultiDex
import android.util.Log
import android.widget.Toast
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.ew.sdk.BaseApplication
import com.cyroren.nodraw3d.ads.RewardAdListener
import com.cyroren.nodraw3d.utils.EventTracker
import com.cyroren.nodraw3d.utils.KeyedLock
import com.cyroren.nodraw3d.utils.MemInfo
import com.cyroren.nodraw3d.utils.SdkBootstrap
import com.cyroren.nodraw3d.utils.security.HashUtils
import com.cyroren.nodraw3d.utils.security.CodedMessages
import com.cyroren.nodraw3d.utils.security.SignatureVerifier
import com.raizlabs.android.dbflow.config.FlowManager
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import io.reactivex.Single
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException

class App : BaseApplication(), Runnable {

    private val rewardManager: RewardAdListener = RewardAdListener()
    /**
     * Time of the last ad in milliseconds, or -1, meaning the next shouldShowAd call only arms the
     * timer; written by both the background memory check and shouldShowAd.
     */
    private var lastAdTime: Long = 0
    /**
     * Becomes -1 once exitWithToast runs, and that value is then passed to System.exit.
     */
    private var exitCode = 0
    private var gdprAccepted: Boolean = false
    private var initialized = false
    private var lowMemory = false
    var isPaused = false

    private val helper: KeyedLock = KeyedLock()

    val prefs: SharedPreferences
        get() = this.getSharedPreferences("n3d_app", Context.MODE_PRIVATE)

    /**
     * The setter saves the value under "GDPRv1" as well as updating the field, while the getter
     * reads only the field.
     */
    var isGdprAccepted: Boolean
        set(gdprAccepted) {
            this.gdprAccepted = gdprAccepted
            prefs.edit().putBoolean("GDPRv1", gdprAccepted).apply()
        }
        get() = gdprAccepted

    var isInitialized: Boolean
        set(init) {
            this.prefs.edit().putBoolean("LXr8", init).apply()
            this.initialized = init
        }
        get() = initialized

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Set first so that appInstance works for anything called further down.
        inst = this
        writeUnityPaths()
        val prefs = this.prefs
        // Assigning through the setters writes the loaded values straight back to prefs.
        isInitialized = prefs.getBoolean("LXr8", false)
        isGdprAccepted = prefs.getBoolean("GDPRv1", false)
        checkLowMemory()
        FlowManager.init(this)
        if (HashUtils.isDebuggerAttached()) exitWithToast()
        // Skipped when the debugger check has already called exitWithToast, because that sets
        // exitCode to -1, so only one exit thread is started.
        if (exitCode != -1&& !SignatureVerifier.isSignatureValid()) {
            exitWithToast()
        }
        initAdjust()
        // Any error not matched below is rethrown, including every error that is not an
        // UndeliverableException.
        RxJavaPlugins.setErrorHandler { e ->
            if (e is UndeliverableException) {
                val throwable = e.cause
                // Ignore some expected exceptions from underlying libraries/platform.
                if (throwable is SocketException || throwable is InterruptedIOException || throwable is InterruptedException
                    || throwable is UnknownHostException || throwable is SSLException || throwable is SSLHandshakeException
                ) {
                    throwable?.printStackTrace()
                    return@setErrorHandler
                }

                // These are still swallowed after printing, but are also counted through
                // EventTracker and reported to Umeng.
                if(throwable is NullPointerException
                    ||throwable is IOException
                    ||throwable is OutOfMemoryError
                ){
                    throwable?.printStackTrace()
                    EventTracker.trackEvent("RX_EXCEPTION")
                    MobclickAgent.reportError(this, throwable)

                }else
                    throw e
            } else
                throw e
        }

        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null)
        SdkBootstrap.refreshLanguage(this)
    }

    /**
     * All three callback methods go to the same rewardManager.setCallback, and clearRewardCallback
     * passes null.
     */
    fun addRewardCallback(callback: () -> Unit) {
        rewardManager.setCallback(RewardCallbackAdapter(callback))
    }

    fun registerCallback(callback: RewardAdListener.RewardCallback) {
        rewardManager.setCallback(callback)
    }

    fun clearRewardCallback() {
        rewardManager.setCallback(null)
    }

    private fun initAdjust() {
        rewardManager.initSdk(false)

        val config = AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION)
        Adjust.onCreate(config)
    }

    private fun checkLowMemory() {
        // First launch: mark the ad timer for a delayed start
        if (prefs.getInt("GVer", -1) == -1) {
            prefs.edit().putInt("GVer", 1).apply()
            lastAdTime = -1
        }

        // Runs on an IO thread, so lowMemory and lastAdTime may change after onCreate returns;
        // exceptions are swallowed and the Single always emits true.
        Single.fromCallable {
            try {
                val memSize = MemInfo.readTotalMemoryKb()

                // KB < MB * 600
                if (memSize <= 600 * 1024 && memSize != -1) {
                    lastAdTime = -1
                    lowMemory = true
                }
            } catch (e: Exception) {
            }

            true
        }.subscribeOn(Schedulers.io()).subscribe()
    }

    /**
     * With INTERVAL at 30000, a lastAdTime of -1 becomes now - 27000 and the call returns false,
     * so the first true comes about 3 s later; after that, true is returned at most once per 30 s,
     * and each true resets the timer to now.
     */
    fun shouldShowAd(): Boolean {
        if (lastAdTime == -1L) {
            lastAdTime = System.currentTimeMillis() - INTERVAL + 3000L

            return false
        }

        val now = System.currentTimeMillis()
        // The comparison is strict, so a call exactly 30000 ms after the last ad still returns
        // false.
        return if (lastAdTime + INTERVAL < now) {
            lastAdTime = now
            true
        } else false
    }

    fun getHelper(): KeyedLock {
        return helper
    }

    private fun writeUnityPaths() {
        try {
            // Each file is rewritten only if it is missing or shorter than 8 bytes, and both
            // receive the internal filesDir path; any failure is only logged.
            var file = File(filesDir, "_EW_UNITY_URI_")
            if (!file.exists() || file.length() < 8)
                file.writeText(filesDir.absolutePath)

            file = File(getExternalFilesDir(null), "_EW_UNITY_URI_")
            if (!file.exists() || file.length() < 8)
                file.writeText(filesDir.absolutePath)
        } catch (e: Exception) {
            Log.e("WritePath", "Write Unity Path error")
        }

    }

    /**
     * Shows the message, then a thread running run() waits 3 s before exiting, which gives the
     * toast time to appear while onCreate carries on.
     */
    private fun exitWithToast() {
        exitCode = -1
        Toast.makeText(this, CodedMessages.getMessage(), Toast.LENGTH_SHORT).show()
        Thread(this).start()
    }

    override fun run() {
        Thread.sleep(3000)
        killProcess()
    }

    private fun killProcess() {
        // Reached only through run(), so exitCode is -1 here; killProcess follows as a further
        // step after System.exit.
        System.exit(exitCode)
        Process.killProcess(Process.myPid())
    }

    val isLowMemory: Boolean
        get() = lowMemory

    companion object {

        /**
         * Assigned in onCreate; reading appInstance before then throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var inst: App

        @JvmStatic
        val appInstance: App
            get() = inst

        private const val INTERVAL: Long = 30000
    }

}
