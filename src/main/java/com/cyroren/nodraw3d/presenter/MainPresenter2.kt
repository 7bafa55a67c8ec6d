/*
 * Presenter for the main screen: it wires the feedback, rate and VIP actions onto the view and
 * runs a subscription dialog through view.checkout. start binds the listeners, refreshes
 * subscriptions and pauses view.event; onPause saves the event counts, and onDestroy clears the
 * reward callback and disposes checkout. showVipDialog builds the dialog, makes each button launch
 * its subscription id, closes the dialog when a purchase already exists, and fills in prices
 * through SkuDetailsHandler. updatePremiumState is the single place here that writes
 * App.appInstance.isInitialized, which TopicPresenter reads to pick the unlock level.
 */
package com.cyroren.nodraw3d.presenter

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.R
import com.cyroren.nodraw3d.data.SubscriptionConfig
import com.cyroren.nodraw3d.contract.MainContract.MainView
import com.cyroren.nodraw3d.handler.MainHandlerHolder
import com.cyroren.nodraw3d.ui.view.ScreenSizedDialog
import com.cyroren.nodraw3d.utils.EventTracker
import com.cyroren.nodraw3d.utils.toSpanned
import com.cyroren.nodraw3d.utils.mail.MailSender
import me.solvino.common.base.BaseComponent
import me.solvino.common.function.baseScreenWidth
import me.solvino.common.function.isLargeScreen

class MainPresenter2() : BaseComponent<MainView, Any>() {

    override fun start() {
        bindViewListeners()
        view.checkout.refreshSubscriptions()
        view.event.pause()
    }

    private fun bindViewListeners() {
        // The mail subject carries the package name, the OS release and the device model.
        view.feedbackClickListener = {
            MailSender.sendEmail(
                    mContext,
                    "support@app.example",
                    "Feedback(${mContext.packageName},OS:${android.os.Build.VERSION.RELEASE},${android.os.Build.MODEL})",
                    "")
        }
        view.rateClickListener = {
            try {
                // The flag is written before startActivity, so it stays true even when no store
                // app can open the link.
                App.appInstance.prefs.edit().putBoolean("isRate", true).apply()
                val uri = Uri.parse("market://details?id=" + App.appInstance.packageName)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // If nothing handles the market URI, startActivity throws
                // ActivityNotFoundException, which the catch below logs, and the rate event is not
                // tracked.
                mContext.startActivity(intent)

                EventTracker.trackEvent("ACTIVE_RATE")
            } catch (e: Exception) {
                Log.e("MainPresenterImpl", "用户没有安装应用市场")
            }
        }

        view.gotoVipDialog = {
            showVipDialog()
        }
    }

    override fun onDestroy() {
        App.appInstance.clearRewardCallback()
        super.onDestroy()
        // Checkout is disposed only after super.onDestroy has run.
        view.checkout.dispose()
    }

    /**
     * A non-empty purchase list sets isInitialized to true and returns true; an empty list sets it
     * to false and returns false, so the flag always follows the latest query.
     */
    private fun updatePremiumState(results: List<Purchase>): Boolean {
        if (results.isNotEmpty()) {
            App.appInstance.isInitialized = true
        } else {
            App.appInstance.isInitialized = false
            return false
        }
        return true
    }

    override fun onPause() {
        view.event.accumulateAndSave()
    }

    @SuppressLint("InflateParams")
    private fun showVipDialog() {
        val dlg = ScreenSizedDialog(mContext)
        val dlgView = LayoutInflater.from(mContext).inflate(R.layout.dlg_vip, null)
        dlg.setContentView(dlgView)

        // The dialog width is a share of baseScreenWidth: 85% on normal screens and 54% on large
        // ones. For example, 1080 gives 918 or 583 px, and the height wraps its content.
        if (!App.appInstance.isLargeScreen()) {
            dlg.setDialogSize((baseScreenWidth * 0.85f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            dlg.setDialogSize((baseScreenWidth * 0.54f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        val vipCloseImg = dlgView.findViewById<AppCompatImageView>(R.id.vip_close)

        vipCloseImg.setOnClickListener(VipCloseListener(dlg))


        val vipWeek = dlgView.findViewById<AppCompatButton>(R.id.vip_week)
        vipWeek.setText(R.string.free_trial)

        val vipMonth = dlgView.findViewById<AppCompatButton>(R.id.vip_month)
        vipMonth.setText(R.string.month_sub)

        val vipYear = dlgView.findViewById<AppCompatButton>(R.id.vip_year)

        vipYear.setText(R.string.year_sub)

        dlg.show()

        // This hook is replaced each time the dialog opens, so a finished subscription closes the
        // current dialog; the dismiss listener below resets it.
        view.proxyOnSubscribe = {
            dlg.dismiss()
        }

        // An existing purchase closes the dialog right away with a success toast. Unlike the
        // recovery button, an empty result shows nothing.
        view.checkout.querySubscriptions {
            if (updatePremiumState(it)) {
                Toast.makeText(mContext, R.string.recovery_sub_success, Toast.LENGTH_SHORT).show()
                dlg.dismiss()
            }
        }

        // The id strings passed here must match the ones SkuDetailsHandler switches on. The cast
        // needs the view to be an Activity, or it throws ClassCastException.
        vipWeek.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@MainPresenter2.view.checkout.launchSubscription(this@MainPresenter2.view as Activity, "weekly_subscription")
                EventTracker.trackEvent("CLICK_WEEK")
                this@MainPresenter2.view.event.weekClickCount++
            }
        })
        vipMonth.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@MainPresenter2.view.checkout.launchSubscription(this@MainPresenter2.view as Activity, "monthly_subscription")
                EventTracker.trackEvent("CLICK_MONTH")
                this@MainPresenter2.view.event.monthClickCount++
            }
        })
        vipYear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@MainPresenter2.view.checkout.launchSubscription(this@MainPresenter2.view as Activity, "yearly_subscription")
                EventTracker.trackEvent("CLICK_YEAR")
                this@MainPresenter2.view.event.yearClickCount++
            }
        })

        // The handler carries the dialog and buttons, so prices land on this dialog only while it
        // is showing.
        this@MainPresenter2.view.checkout.querySkuDetails(SubscriptionConfig.SUBSCRIPTION_IDS.asList(),
                SkuDetailsHandler(dlg, vipWeek, vipMonth, vipYear), BillingClient.SkuType.SUBS)

        val recoveryBtn = dlgView.findViewById<AppCompatTextView>(R.id.vip_recovery)
        recoveryBtn.setOnClickListener(VipRecoveryListener(dlg))
        // Dismissing by any path, whether the close icon, a subscription, a restore or back,
        // clears the subscribe hook.
        dlg.setOnDismissListener(object: DialogInterface.OnDismissListener {
            override fun onDismiss(dialogInterface: DialogInterface?) {
                this@MainPresenter2.view.resetOnSubscribe()
            }
        })
    }

    /**
     * This listener is a static nested class because it needs nothing from the presenter.
     */
    private class VipCloseListener(private val dialog: ScreenSizedDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    /**
     * This listener is inner because it uses view and mContext. An empty purchase list keeps the
     * dialog open and shows the not-found toast.
     */
    private inner class VipRecoveryListener(private val dialog: ScreenSizedDialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            view.checkout.querySubscriptions {
                if (updatePremiumState(it)) {
                    Toast.makeText(mContext, R.string.recovery_sub_success, Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                } else {
                    Toast.makeText(mContext, R.string.recovery_sub_not_exist, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * The dialog field doubles as a liveness guard: each final outcome sets it to null, and any
     * later response then falls into the else branch and changes nothing. retry allows one
     * re-query after a disconnect.
     */
    inner class SkuDetailsHandler constructor(
            private var dialog: Dialog?,
            private val weekButton: Button,
            private val monthButton: Button,
            private val yearButton: Button, private var retry: Boolean = true
    ) : SkuDetailsResponseListener {
        @SuppressLint("SetTextI18n", "SwitchIntDef")
        override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: MutableList<SkuDetails>?) {
            if (dialog != null && dialog!!.isShowing) {
                when (responseCode) {
                    BillingClient.BillingResponse.SERVICE_DISCONNECTED -> {
                        // Query once more after the billing service reconnects.
                        if (retry) {
                            // Clearing retry before re-querying means a second disconnect ends the
                            // handler instead of looping.
                            retry = false
                            view.checkout.querySkuDetailsWhenReady(SubscriptionConfig.SUBSCRIPTION_IDS.asList(),
                                    this, BillingClient.SkuType.SUBS)
                        } else {
                            dialog = null
                        }
                    }
                    BillingClient.BillingResponse.OK -> {
                        // A null list ends handling silently, and the labels keep their default
                        // strings.
                        skuDetailsList ?: return
                        // The billing callback may arrive off the main thread, and button text
                        // must be set on it, so the same update is posted to the main handler in
                        // that case.
                        if (Looper.myLooper() != Looper.getMainLooper()) {
                            MainHandlerHolder.mainHandler.post {
                                for (skuDetails in skuDetailsList) {
                                    when (skuDetails.sku) {
                                        "weekly_subscription" -> weekButton.text = toSpanned(mContext.getString(R.string.free_trial) + "<br/><small>" +
                                                mContext.getString(R.string.sub_week_pre) + skuDetails.price + mContext.getString(R.string.sub_week_post) +
                                                "</small>")
                                        "monthly_subscription" -> monthButton.text = mContext.getString(R.string.month_sub_for) + skuDetails.price
                                        "yearly_subscription" -> yearButton.text = mContext.getString(R.string.year_sub_for) + skuDetails.price
                                    }
                                }
                            }
                        } else {
                            for (skuDetails in skuDetailsList) {
                                when (skuDetails.sku) {
                                    "weekly_subscription" -> weekButton.text = toSpanned(mContext.getString(R.string.free_trial) + "<br/><small>" +
                                            mContext.getString(R.string.sub_week_pre) + skuDetails.price + mContext.getString(R.string.sub_week_post) +
                                            "</small>")
                                    "monthly_subscription" -> monthButton.text = mContext.getString(R.string.month_sub_for) + skuDetails.price
                                    "yearly_subscription" -> yearButton.text = mContext.getString(R.string.year_sub_for) + skuDetails.price
                                }
                            }
                        }
                    }
                    else -> dialog = null
                }
            } else {
                dialog = null
            }
        }
    }
}
