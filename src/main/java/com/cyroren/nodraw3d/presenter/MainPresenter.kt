/*
 * Presents the main screen: on resume it reloads recommendations, models and topics into the
 * shared HomeContent when the last load is stale, and may show a one-time rate prompt. Each load
 * runs on the io scheduler, delivers on the main thread, and calls the view's refreshCallback.
 * Only the models request updates the loading flag and success or failure times that gate the next
 * refresh. It also builds the edit/delete dialog for saved works and answers billing callbacks by
 * marking the app initialized, notifying Unity and posting sales state on RxBus.
 */
package com.cyroren.nodraw3d.presenter

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import com.android.billingclient.api.Purchase
import com.blankj.rxbus.RxBus
import com.ew.sdk.SDKAgent
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.R
import com.cyroren.nodraw3d.bean.HomeContent
import com.cyroren.nodraw3d.bean.mergeTopics
import com.cyroren.nodraw3d.contract.ProxyContract
import com.cyroren.nodraw3d.model.ModelsSource
import com.cyroren.nodraw3d.model.RecommendSource
import com.cyroren.nodraw3d.model.TopicsSource
import com.cyroren.nodraw3d.model.database.UserArchiveModel
import com.cyroren.nodraw3d.model.database.UserService
import com.cyroren.nodraw3d.ui.view.ScreenSizedDialog
import com.cyroren.nodraw3d.ui.view.SquareImageView
import com.cyroren.nodraw3d.unity.UnityBridge
import com.cyroren.nodraw3d.utils.EventTracker
import com.ixtafen.hecate.BillingListener
import com.ixtafen.hecate.SaleManager2
import com.ixtafen.hecate.TaskRunner
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.solvino.common.base.BaseComponent
import me.solvino.common.function.getScreenWidth
import me.solvino.common.function.isLargeScreen

class MainPresenter(private val coreBeans: HomeContent) : BaseComponent<ProxyContract.ProxyCallbacks, Any>(), BillingListener {

    /**
     * Set when loadData starts and cleared only by the models request's success or error, so a
     * refresh cannot start while one is running.
     */
    @Volatile
    private var loading: Boolean = false
    @Volatile
    private var lastSuccessTime = 0L
    @Volatile
    private var lastFailTime = 0L
    /**
     * Copy of the "isRate" preference; stays false until loadRateState is called.
     */
    private var rated: Boolean = false

    fun isRated(): Boolean {
        return rated
    }

    fun loadRateState() {
        rated = App.appInstance.prefs.getBoolean("isRate", false)
    }

    /**
     * The rate flag is stored before the dialog is shown, so the prompt is offered at most once
     * even when SDKAgent.getCheckCtrl() suppresses it.
     */
    override fun onResume() {
        super.onResume()
        refreshIfStale()
        if (!rated && App.appInstance.isPaused) {
            mView.activityView?.let {
                if (it.isFinishOneWork()) {
                    rated = true
                    App.appInstance.prefs.edit().putBoolean("isRate", true).apply()
                    if (!SDKAgent.getCheckCtrl()) {
                        showRateDialog()
                    }
                }
            }
        }
    }

    private fun refreshIfStale() {
        if (loading) return
        val now = System.currentTimeMillis()
        // After a success at time T, reload once now exceeds T + 5,400,000 ms (90 min); with no
        // success yet, retry 180,000 ms (3 min) after the last failure, so a first launch with
        // both times at 0 loads at once.
        if (lastSuccessTime > 0 && lastSuccessTime + 90 * 60 * 1000 < now
                || lastSuccessTime == 0L && lastFailTime + 3 * 60 * 1000 < now) {
            loadData()
        }
    }

    private fun loadData() {
        loading = true
        // An empty result leaves the current recommendations in place; errors are only printed and
        // do not affect loading or the timestamps.
        val recommend = RecommendSource.loadRecommend()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ recommendList ->
                    if (recommendList.size > 0) {
                        coreBeans.recommendMaterials.clear()
                        coreBeans.recommendMaterials.addAll(recommendList)
                        mView.refreshCallback.invoke()
                    }
                }, { it.printStackTrace() })

        val model = ModelsSource.loadModels()
                .map {
                    ModelsSource.mergeNewModels(coreBeans.localMaterials, it)
                    true
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mView.refreshCallback.invoke()
                    loading = false
                    lastSuccessTime = System.currentTimeMillis()
                }, {
                    it.printStackTrace()
                    // Clearing the success time switches refreshIfStale to the 3-minute retry rule
                    // even after an earlier success.
                    lastSuccessTime = 0L
                    lastFailTime = System.currentTimeMillis()
                    loading = false
                })
        val topics = TopicsSource.loadTopics()
                .map { coreBeans.topics.mergeTopics(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    mView.refreshCallback.invoke()
                }, { it.printStackTrace() })

        // All three subscriptions go into the component's composite so they can be disposed with
        // it.
        compositeDisposable.add(model)
        compositeDisposable.add(topics)
        compositeDisposable.add(recommend)
    }

    @SuppressLint("InflateParams")
    fun showEditDialog(model: UserArchiveModel, bitmap: Bitmap?, callDel: () -> Unit) {
        val dialog = ScreenSizedDialog(mContext)
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.dlg_edit_lite, null)
        dialog.setDialogContent(inflate)
        inflate.findViewById<AppCompatImageView>(R.id.dlg_del_btn).setOnClickListener {
            dialog.dismiss()
            AlertDialog.Builder(mContext)
                    .setTitle(R.string.del_work)
                    .setMessage(R.string.del_work_msg)
                    .setPositiveButton(R.string.delete) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        if (UserService.delete(model)) {
                            callDel()
                        }
                    }
                    .setNegativeButton(R.string.cancel) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    }
                    .show()
        }
        inflate.findViewById<AppCompatImageView>(R.id.dlg_close_btn).setOnClickListener { dialog.dismiss() }
        inflate.findViewById<AppCompatButton>(R.id.dlg_edit_btn).setOnClickListener {
            dialog.dismiss()
            mView.activityView?.gotoGameView(model.mapId, model.archiveId)
        }
        inflate.findViewById<SquareImageView>(R.id.dlg_preview_image).setOnClickListener {
            dialog.dismiss()
            mView.activityView?.gotoGameView(model.mapId, model.archiveId)
        }
        dialog.show()
        // The preview bitmap is set after the dialog is shown and may be null.
        inflate.findViewById<SquareImageView>(R.id.dlg_preview_image).setImageBitmap(bitmap)
    }

    override fun onDestroy() {
        // The reward callback is cleared before the base component's own teardown.
        App.appInstance.clearRewardCallback()
        super.onDestroy()
    }

    override fun isReady(): Boolean = App.appInstance.isInitialized

    /**
     * The purchase list is not inspected; any update marks the app initialized, which isReady then
     * reports as true.
     */
    override fun onPurchasesUpdated(purchases: MutableList<Purchase>) {
        App.appInstance.isInitialized = true
        Toast.makeText(mContext, R.string.purchase_successful, Toast.LENGTH_SHORT).show()
        UnityBridge.notifySubVip()
        mView.activityView?.proxyOnSubscribe?.invoke()
    }

    override fun onProductDetails(saleManager: SaleManager2?) {
        // true on "SALES-AGENT" signals product details arrived; release posts false on the same
        // tag.
        RxBus.getDefault().post(true, "SALES-AGENT")
    }

    override fun release() {
        RxBus.getDefault().post(false, "SALES-AGENT")
    }

    /**
     * Reports true when at least one user archive is stored, and false if the query throws.
     */
    override fun onQueryResult(taskRunner: TaskRunner): Boolean {
        return try {
            UserService.selectAllSync().size >= 1
        } catch (ex: Exception) {
            false
        }
    }

    @SuppressLint("InflateParams")
    private fun showRateDialog() {
        val dialog = ScreenSizedDialog(mContext)
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.dlg_star, null)
        dialog.setContentView(contentView)
        contentView.findViewById<AppCompatButton>(R.id.dlg_rate).setOnClickListener {
            // Tracking runs only after startActivity succeeds; if no market app handles the URI,
            // the exception is logged and the dialog still closes.
            try {
                //跳转到应用市场
                //指定应用市场
                val uri = Uri.parse("market://details?id=" + App.appInstance.packageName)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                mContext.startActivity(intent)
                //记录用户点击了打分
                EventTracker.trackEvent("ACTIVE_RATE")
            } catch (e: Exception) {
                Log.e("MainPresenterImpl", "用户没有安装应用市场")
            }
            dialog.dismiss()
        }
        contentView.findViewById<AppCompatButton>(R.id.dlg_cancel).setOnClickListener {
            dialog.dismiss()
        }
        // 设置宽度为屏宽的0.42（大屏）或0.64
        val screenWidth = mContext.getScreenWidth()
        // For example, a 1080-pixel screen that is not large gives (1080 × 0.64).toInt() = 691.
        val dialogWidth = (screenWidth * if (mContext.isLargeScreen()) 0.42f else 0.64f).toInt()
        dialog.setDialogSize(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT).show()
        try {
            val imgParam = contentView.findViewById<AppCompatImageView>(R.id.top_img).layoutParams
            // The header image is widened to dialogWidth + 1 after showing; any failure is only
            // printed.
            imgParam.width = dialogWidth + 1
            contentView.findViewById<AppCompatImageView>(R.id.top_img).layoutParams = imgParam
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
