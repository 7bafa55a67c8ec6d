/*
 * Hosts a Unity player view under a fragment container that switches between home, topic, help,
 * about and game screens, and forwards lifecycle calls to analytics and SDK agents. onCreate
 * builds the player, starts the presenter, lays a Lottie splash over the content, shows the home
 * fragment and starts a 16-second timer that sets unityInitialized. Game navigation reads that
 * flag: when it is set the game fragment opens at once, otherwise a loading dialog polls the flag
 * every 1200 ms and opens the game when it turns true. Purchase results from the lazily built
 * BillingManager update App.appInstance.isInitialized and notify Unity. Back presses on the home
 * screen, or with no top fragment, ask to exit instead of popping.
 */
package com.cyroren.nodraw3d.ui.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.annotation.Keep
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import com.adjust.sdk.Adjust
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.ew.sdk.SDKAgent
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.R
import com.cyroren.nodraw3d.bean.HomeContent
import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.contract.MainContract
import com.cyroren.nodraw3d.presenter.MainPresenter2
import com.cyroren.nodraw3d.ui.fragment.AboutFragment
import com.cyroren.nodraw3d.ui.fragment.GameFragment
import com.cyroren.nodraw3d.ui.fragment.HelpFragment
import com.cyroren.nodraw3d.ui.fragment.HomeFragment
import com.cyroren.nodraw3d.ui.fragment.MoreTopicsFragment
import com.cyroren.nodraw3d.ui.fragment.TopicFragment
import com.cyroren.nodraw3d.unity.UnityBridge
import com.cyroren.nodraw3d.unity.UnityCallback
import com.cyroren.nodraw3d.utils.EventTracker
import com.ixtafen.common.PrivacyPolicyDialog
import com.umeng.analytics.MobclickAgent

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import me.solvino.billing.BillingManager
import me.solvino.billingv3.SubscriptionListener
import me.solvino.common.base.LifeFragmentV4
import me.solvino.common.function.dpToPx

class MainActivity : BasePlayerActivity<MainPresenter2, Any>(), MainContract.MainView {

    /**
     * Assigned in init rather than inline because UnityCallback needs the presenter's
     * compositeDisposable, which exists only after the presenter is constructed; isFinishOneWork
     * and vibrate read it.
     */
    @Keep
    val callBack: UnityCallback

    /**
     * These hooks default to no-ops, so invoking them is harmless until a screen installs a
     * handler; resetOnSubscribe puts proxyOnSubscribe back to a no-op.
     */
    override var proxyOnSubscribe: (() -> Unit)? = {}
    override var rateClickListener: (() -> Unit)? = {}
    override var feedbackClickListener: (() -> Unit)? = {}

    /**
     * Only showHomeFragment uses this lazy alias; the other navigation methods call
     * supportFragmentManager directly, and both refer to the same manager.
     */
    private val mFragMgr by lazy { supportFragmentManager }
    override fun isFinishOneWork(): Boolean = callBack.isWorkFinished
    override val unityPlayer: UnityPlayerEx
        get() = player

    override val coreBean: HomeContent = HomeContent()

    /**
     * Invoked by returnHomeFragment right after the game fragment is popped.
     */
    override var proxyRefresh: () -> Unit = {}
    /**
     * event.resume() is called from onResume.
     */
    override val event = EventTracker.UsageStats()

    /**
     * Built on first access. A purchase update does something only when the code is OK and the
     * purchase is non-null; it then sets isInitialized, shows a toast, tells Unity via
     * notifySubVip and runs proxyOnSubscribe. onSubscribe sets isInitialized to whether the list
     * is non-empty, so an empty list clears it.
     */
    override val checkout: BillingManager by lazy {
        BillingManager(this, PurchasesUpdatedListener { responseCode, purchase ->
            Log.i("Call", "PurchasesUpdatedListener");
            if (responseCode == BillingClient.BillingResponse.OK && purchase != null) {
                App.appInstance.isInitialized = true
                Toast.makeText(this@MainActivity, R.string.purchase_successful, Toast.LENGTH_SHORT).show()
                UnityBridge.notifySubVip()
                proxyOnSubscribe?.invoke()
            }
        }, object : SubscriptionListener {
            override fun onPurchase(purchases: MutableList<Purchase>?) {
                Log.i("Call", "onPurchase");
            }

            override fun onSubscribe(subs: MutableList<Purchase>) {
                Log.i("Call", "onSubscribe");
                App.appInstance.isInitialized = subs.isNotEmpty()
            }
        })
    }

    override var gotoVipDialog: () -> Unit = {}

    init {

        // The presenter must be created before UnityCallback, which takes its compositeDisposable;
        // swapping these two lines would read an unset presenter.
        presenter = MainPresenter2()
        callBack = UnityCallback(this, presenter.compositeDisposable, this)
    }

    /**
     * Adds the player to mUnityFrame, so it must run after setContentView; called earlier,
     * findViewById finds no frame.
     */
    override fun initPlayer() {
        super.initPlayer()
        findViewById<ViewGroup>(R.id.mUnityFrame).addView(player)
    }

    override fun attachBaseContext(base: Context) {
        // The activity runs on the context returned by LifeFragmentV4.install; onBackPressed and
        // the splash later ask LifeFragmentV4.getLifeFragment(this) for the top fragment.
        super.attachBaseContext(LifeFragmentV4.install(base, this))

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window is switched to a translucent format before the layout is set. The home
        // fragment is committed synchronously, while the splash overlay is only posted here and
        // built later.
        window.setFormat(PixelFormat.TRANSLUCENT)
        setContentView(R.layout.content_main)
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))
        initPlayer()
        SDKAgent.onCreate(this)

        initViews()
        setSplashPageAnim()
        showHomeFragment()

        waitUnityInitLite()
    }


    /**
     * The presenter gets its view and context before start(), so start can already call back into
     * this activity.
     */
    override fun initViews() {
        presenter.apply {
            view = this@MainActivity
            context = this@MainActivity
            start()
        }
    }



    /**
     * Inside a game this pops back to home; anywhere else it closes the activity.
     */
    override fun goBackStart() {
        if (isGame)
            returnHomeFragment()
        else
            finish()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
        SDKAgent.onPause(this)
        // onPageEnd here pairs with onPageStart in onResume, both keyed by TAG.
        MobclickAgent.onPageEnd(TAG)
        MobclickAgent.onPause(this)
        Adjust.onPause()
    }

    override fun onResume() {
        super.onResume()
        SDKAgent.onResume(this)
        MobclickAgent.onPageStart(TAG)
        MobclickAgent.onResume(this)
        event.resume()

        Adjust.onResume();
    }

    override fun onDestroy() {
        // SDKAgent is told before super.onDestroy; the presenter's unDispose runs last.
        SDKAgent.onDestroy(this)
        super.onDestroy()
        presenter.unDispose()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun gotoGameView(mapId: Int, archiveId: Int, coloring: Boolean) {
        // Reads the flag set by waitUnityInitLite or unityPostCall; while it is false the request
        // is parked in the polling dialog instead of being dropped.
        if (unityInitialized.get())
            showGameFragment(mapId, archiveId, coloring)
        else {
            // Show dialog loading...
            showWaitDlg(mapId, archiveId, coloring)
        }

    }

    private fun showGameFragment(mapId: Int, archiveId: Int, coloring: Boolean) {
        // isGame is what goBackStart checks to decide between returning home and finishing.
        isGame = true
        closeTouchMs(100)
        // commitAllowingStateLoss keeps this from throwing if it runs after the state is saved,
        // which can happen when the polling dialog fires late.
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.in_ltr, R.anim.out_rtl, R.anim.slide_in, R.anim.slide_out)
                .replace(R.id.content_main, GameFragment.newInstance(mapId, archiveId, coloring), "Game")
                .addToBackStack(null)
                .commitAllowingStateLoss()
    }

    override fun resetOnSubscribe() {
        proxyOnSubscribe = {}
    }

    /**
     * Wrapped in runOnUiThread so it can be called from any thread; onBackPressed pops the game
     * fragment because the top is not HomeFragment, then proxyRefresh updates the home screen.
     */
    fun returnHomeFragment() {
        isGame = false
        runOnUiThread {
            onBackPressed()
            proxyRefresh()
        }
    }

    override fun onBackPressed() {
        val top = LifeFragmentV4.getLifeFragment(this).topFragment
        // The home transaction is on the back stack, so the default behaviour would pop it and
        // leave an empty container; this branch shows the exit dialog instead.
        if (top == null || top is HomeFragment) exitApp()
        else super.onBackPressed()
    }

    /**
     * Like the other screen changes, this goes on the back stack so Back returns to the previous
     * fragment.
     */
    override fun gotoTopicsFragment(entity: TopicEntity) {
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.in_ltr, R.anim.out_rtl, R.anim.slide_in, R.anim.slide_out)
                .replace(R.id.content_main, TopicFragment.newInstance(entity), "TopicFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss()
    }

    fun gotoMoreTopics() {
        supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.in_ltr, R.anim.out_rtl, R.anim.slide_in, R.anim.slide_out)
                .replace(R.id.content_main, MoreTopicsFragment.newInstance(), "MoreTopicsFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss()
    }

    /**
     * Unlike the topic screens, help and about use no custom animations.
     */
    override fun gotoHelpFragment() {
        supportFragmentManager
                .beginTransaction().setTransition(FragmentTransaction.TRANSIT_UNSET)
                .replace(R.id.content_main, HelpFragment.newInstance(), "HelpFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss()
    }

    override fun gotoAboutFragment() {
        supportFragmentManager
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_UNSET)
                .replace(R.id.content_main, AboutFragment.create(), "AboutFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss()
    }

    private fun exitApp() {
        // Confirming finishes the activity and ends the process; Cancel only dismisses the dialog.
        AlertDialog.Builder(this)
                .setTitle(R.string.ew_exit_app)
                .setMessage(R.string.ew_exit_tip_text)
                .setPositiveButton(R.string.ew_exit) { dialog, _ ->
                    dialog.dismiss()
                    finish()
                    System.exit(0)
                    android.os.Process.killProcess(android.os.Process.myPid())
                }
                .setNegativeButton(R.string.cancel) { dialog, which ->
                    dialog.dismiss()
                }
                .show()
    }

    /**
     * Set to true on the main thread by unityPostCall; nothing here sets it back to false, so once
     * set, later game requests skip the dialog.
     */
    private val unityInitialized = AtomicBoolean(false)

    /**
     * Uses commit() rather than commitAllowingStateLoss; it runs from onCreate, before any state
     * could have been saved.
     */
    private fun showHomeFragment() {
        val fragment = HomeFragment.newInstance(false)
        mFragMgr.beginTransaction()
                .replace(R.id.content_main, fragment, "Home")
                .addToBackStack("Home")
                .commit()
    }

    fun umLog(uid: String) {
        // uid is passed as the event id.
        MobclickAgent.onEvent(this, uid)
    }

    /**
     * Marks the Unity player as initialized.
     */
    fun unityPostCall() {
        // set(true) is idempotent, so when the 16-second timer fires after an earlier call,
        // nothing changes.
        unityInitialized.set(true)
    }

    companion object {
        /**
         * Page name for the MobclickAgent start and end calls.
         */
        private val TAG = MainActivity::class.java.simpleName
    }


    /**
     * Marks the Unity player as initialized once 16 seconds have passed.
     */
    private fun waitUnityInitLite() {
        // The timer ticks on the io scheduler and its result is handled on the main thread; it is
        // held in the presenter's compositeDisposable. An error is only printed, and the flag then
        // stays false.
        presenter.compositeDisposable.add(
                Observable.timer(16, TimeUnit.SECONDS, Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            unityPostCall()
                        }, { it.printStackTrace() })
        )
    }

    private fun setSplashPageAnim() {
        window?.apply {
            // Posted to decorView so it runs after layout, when decorView.height is known for
            // centring.
            decorView.post {
                val content = decorView.findViewById<ViewGroup>(android.R.id.content)
                val splashFrame = FrameLayout(this@MainActivity)
                val lottieView = LottieAnimationView(this@MainActivity)
                // The composition is parsed synchronously; if that yields null, setAnimation loads
                // the same raw resource instead.
                val composition = LottieCompositionFactory.fromRawResSync(this@MainActivity, R.raw.splash_anim).value
                composition?.run {
                    lottieView.setComposition(this)
                } ?: run {
                    lottieView.setAnimation(R.raw.splash_anim)
                }
                lottieView.repeatCount = 0
                val params = FrameLayout.LayoutParams(720, 500)
                params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                // Centres the 500 px tall view vertically, for example a height of 1920 gives
                // (1920 - 500) shr 1 = 710.
                params.topMargin = (decorView.height - 500) shr 1
                // A clickable full-screen frame consumes touches, so the screens beneath cannot be
                // tapped while the splash is shown.
                splashFrame.isClickable = true
                splashFrame.addView(lottieView, params)
                content.addView(splashFrame, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                splashFrame.bringToFront()
                lottieView.playAnimation()
                // Alpha goes 1 to 0.4 to 0 over 650 ms after a 3500 ms delay, so the overlay is
                // removed about 4150 ms after start.
                ObjectAnimator.ofPropertyValuesHolder(splashFrame,
                        PropertyValuesHolder.ofFloat("alpha", 1f, 0.4f, 0f))
                        .setDuration(650L)
                        .also {
                            it.startDelay = 3500L
                            it.addListener(object : Animator.AnimatorListener {
                                override fun onAnimationRepeat(animation: Animator?) {
                                }

                                override fun onAnimationEnd(animation: Animator?) {
                                    content.removeView(splashFrame)
                                    // The privacy dialog appears only after the splash is gone,
                                    // and only if consent has not been recorded and the activity
                                    // is not finishing.
                                    if (!App.appInstance.isGdprAccepted && !this@MainActivity.isFinishing)
                                        this@MainActivity.runOnUiThread {
                                            try {
                                                // isFinishing is checked again because the activity
                                                // may start finishing before this runnable runs; any
                                                // exception from showing the dialog is only printed.
                                                if (!this@MainActivity.isFinishing)
                                                    PrivacyPolicyDialog.showPolicy(this@MainActivity, object : PrivacyPolicyDialog.PolicyListener() {
                                                        override fun onAccept() {
                                                            super.onAccept()
                                                            // Acceptance is stored both in App and in SDKAgent;
                                                            // the shown code does nothing on other outcomes.
                                                            App.appInstance.isGdprAccepted = true
                                                            SDKAgent.setPolicyResult(true)
                                                        }
                                                    })
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                }

                                override fun onAnimationCancel(animation: Animator?) {
                                }

                                override fun onAnimationStart(animation: Animator?) {
                                    // Also reveals the home fragment's root, but only if
                                    // HomeFragment is the top fragment.
                                    splashFrame.setBackgroundColor(Color.WHITE)
                                    (LifeFragmentV4.getLifeFragment(this@MainActivity).topFragment as? HomeFragment)?.showRoot()
                                }
                            })
                        }.start()
            }
        }
    }

    /**
     * Shows a 120 dp loading image in a transparent dialog while polling unityInitialized.
     */
    private fun showWaitDlg(mapId: Int, archiveId: Int, coloring: Boolean) {
        val context = this
        val dialog = Dialog(context, R.style.ThemeOverlay_AppCompat_Dialog)
        val frame = ImageView(context)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        frame.setImageResource(R.drawable.loading)
        dialog.window?.setWindowAnimations(R.style.NormalDlgAnim)
        dialog.setContentView(frame, ViewGroup.LayoutParams(context.dpToPx(120f),
                context.dpToPx(120f)))
        // The interval emits first at 0 ms and then every 1200 ms, so an already set flag is
        // caught at once.
        Observable.interval(0, 1200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                        // Any dismissal, including cancelling with Back, disposes the interval so
                        // polling stops with the dialog.
                        dialog.setOnDismissListener { d.dispose() }
                    }

                    lateinit var disposable: Disposable

                    override fun onNext(t: Any) {
                        // Emitted values arrive as Any and are cast to Number before being handed
                        // to the Long overload.
                        onNext((t as Number).toLong())
                    }

                    fun onNext(i: Long) {
                        if (unityInitialized.get()) {
                            // dismiss already disposes through the listener, so the later dispose
                            // call has no further effect.
                            dialog.dismiss()
                            showGameFragment(mapId, archiveId, coloring)
                            disposable.dispose()
                        }
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        // On error the dialog closes and no game is opened.
                        dialog.dismiss()
                    }

                    override fun onComplete() {
                    }

                })
        // Touches outside the dialog do not close it, but the Back key can still cancel it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        // Runs after show; the loading drawable must be an AnimationDrawable, or the cast throws.
        frame.drawable?.let { (it as AnimationDrawable).start() }
    }

    override fun vibrate(milliseconds: Int) {
        // The base vibration runs only when the Unity callback reports vibration as enabled.
        if (callBack.isVibrationEnabled) super.vibrate(milliseconds)
    }
}
