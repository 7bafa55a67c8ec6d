/*
 * Turns a tap on a material into one of several outcomes chosen by a numeric type code: reopening
 * a saved game, creating a new game record and opening it, showing the VIP screen, or showing an
 * unlock dialog that offers VIP or a rewarded video. New games are written through
 * UserService.newGame on an IO thread, and navigation then happens on the main thread. While the
 * unlock dialog is open it polls for a ready video every two seconds, and the reward callback
 * registered on App starts the game. A launch counter on the view's event object makes the first
 * launch open with ads turned off.
 */
package com.cyroren.nodraw3d.ui.action

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.ew.sdk.SDKAgent
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.R
import com.cyroren.nodraw3d.bean.ByteHolder
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.contract.MainContract
import com.cyroren.nodraw3d.model.database.UserService
import com.cyroren.nodraw3d.ui.view.ScreenSizedDialog
import com.cyroren.nodraw3d.ui.view.SquareImageView
import com.cyroren.nodraw3d.utils.EventTracker
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

@SuppressLint("InflateParams")
class MaterialActions(private val context: Context, private val gameListener: MainContract.MainView?) {
    /**
     * The holder's byte is converted to Int and matched against 1 to 4; any other value does
     * nothing. For example, value 4 with getCheckCtrl() false shows the unlock dialog with the
     * cached preview, while value 1 opens the bean's archive with no database write.
     */
    val unlockAction: (MaterialBean, ByteHolder, Bitmap?) -> Unit = { materialBean: MaterialBean, type: ByteHolder, previewCache: Bitmap? ->
        when (type.value.toInt()) {
            1 -> {
                gameListener?.gotoGameView(materialBean.mapId, materialBean.archive)
            }
            2 ->{
                startGame(materialBean)
            }
            3 ->{
                gameListener?.gotoVipDialog?.invoke()
            }
            4 ->{
                if(SDKAgent.getCheckCtrl()) {
                    startGame(materialBean)
                }else{
                    showUnlockDialog(materialBean, previewCache)
                }
            }
            else ->{

            }
        }
    }

    /**
     * The dialog owns its own polling subscription, which lives only as long as the dialog is
     * shown.
     */
    private fun showUnlockDialog(materialBean: MaterialBean, previewCache: Bitmap?) {
        val dialog = ScreenSizedDialog(context)
        val unlockView = LayoutInflater.from(context).inflate(R.layout.dlg_unlock, null, false)
        dialog.setDialogContent(unlockView)
        unlockView.findViewById<FrameLayout>(R.id.goto_vip_page).setOnClickListener {
            dialog.dismiss()
            gameListener?.gotoVipDialog?.invoke()
        }

        // The reward callback is registered before the video is requested, and it passes false so
        // the unlocked game opens without ads.
        unlockView.findViewById<FrameLayout>(R.id.watch_ad_btn).setOnClickListener {
            dialog.dismiss()
            App.appInstance.addRewardCallback {
                startGame(materialBean, false)
            }
            SDKAgent.showVideo("main")
            EventTracker.trackEvent("UNLOCK_AD")
            gameListener?.event?.let {
                it.unlockAdCount +=1
            }
        }
        // The watch button starts disabled with a wait label, and the polling below re-enables it
        // once a video exists.
        unlockView.findViewById<FrameLayout>(R.id.watch_ad_btn).isEnabled = false
        unlockView.findViewById<AppCompatButton>(R.id.watch_ad_text).setText(R.string.please_wait)
        unlockView.findViewById<AppCompatImageView>(R.id.dlg_cancel).setOnClickListener {
            dialog.dismiss()
        }
        // Poll every two seconds until a rewarded video is available
        Observable.interval(0, 2, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe(object : Observer<Long>{
                private lateinit var disposable: Disposable
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                    // Disposing on dismiss stops the interval, so closing the dialog also stops
                    // the polling.
                    dialog.setOnDismissListener {
                        d.dispose()
                    }
                }

                override fun onNext(t: Long) {
                    checkVideoReady(t)
                }

                // Ticks do nothing until a video is available. The first positive check stops
                // polling and turns the button back into a watch-ad button.
                fun checkVideoReady(t: Long) {
                    if(SDKAgent.hasVideo("main")){
                        disposable.dispose()
                        unlockView.findViewById<FrameLayout>(R.id.watch_ad_btn).isEnabled = true
                        unlockView.findViewById<AppCompatButton>(R.id.watch_ad_text).setText(R.string.watch_ad)
                    }
                }

                override fun onError(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onComplete() {
                }

            })

        dialog.show()
        unlockView.findViewById<SquareImageView>(R.id.unlock_preview).setImageBitmap(previewCache)
    }

    /**
     * The new game record is created off the main thread, and navigation waits for that write. If
     * gameListener is null the record is still created, but no view opens and the counter does not
     * change.
     */
    private fun startGame(materialBean: MaterialBean, enableAd :Boolean = true) : Disposable{
        return Observable.fromCallable { UserService.newGame(materialBean) }.subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe {
            gameListener?.let {
                // Example: with launchCount 0, ads are off whatever enableAd says; the count then
                // becomes 1, so later games follow enableAd.
                if(it.event.launchCount < 1){
                    it.gotoGameView(materialBean.mapId, materialBean.archive, false)
                }else{
                    it.gotoGameView(materialBean.mapId, materialBean.archive, enableAd)
                }
                EventTracker.trackEvent("NEW_GAME")
                it.event.launchCount += 1
            }
        }
    }
}
