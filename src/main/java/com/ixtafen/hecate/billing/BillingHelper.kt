/*
 * Wraps a BillingClient for SKU detail queries and subscription purchases, and connects only when
 * needed. The constructor accepts only BillingClient2's implementation and registers the purchases
 * listener on it, so purchase results reach that listener rather than any return value. Each
 * public call checks isReady first. If the client is not ready, the call runs startConnection and
 * repeats its work in the setup callback, but only when the result code is 0.
 */
package com.ixtafen.hecate.billing

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient2
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener

class BillingHelper(
    private val client: BillingClient,
    private val purchasesListener: BillingClient2.CustomPurchasesUpdatedListener,
    private val queryListener: BillingListener
) {

    private var logEnabled = true

    companion object {
        private val TAG = BillingHelper::class.java.simpleName
    }

    init {
        // Past this check, client is smart-cast to BillingClientImpl2, which is what lets the next
        // line reach purchasesUpdatedListener; any other client type fails construction.
        if (client !is BillingClient2.BillingClientImpl2) {
            throw IllegalArgumentException("The BillingClient must be BillingClient2.BillingClientImpl2.")
        }
        client.purchasesUpdatedListener.addCustomListener(purchasesListener)
    }

    fun querySkuDetails(skuList: List<String>, listener: SkuDetailsResponseListener, skuType: String) {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(skuType)
            .build()

        // When the client is not ready, each call opens its own connection. A result code other
        // than 0 is only logged, so the listener is never called.
        if (client.isReady) {
            client.querySkuDetailsAsync(params, listener)
        } else {
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(resultCode: Int) {
                    log("resultCode: $resultCode")
                    if (resultCode == 0) {
                        client.querySkuDetailsAsync(params, listener)
                    }
                }

                override fun onBillingServiceDisconnected() {

                }
            })
        }
    }

    /**
     * 发起订阅购买流程，客户端未就绪时先建立连接。
     */
    fun purchase(activity: Activity, skuId: String) {
        launchFlow(activity, skuId, BillingClient.SkuType.SUBS)
    }

    /**
     * The callback captures the activity and SKU, so the flow may launch after setup finishes, on
     * whichever activity was passed in.
     */
    private fun launchFlow(activity: Activity, skuId: String, skuType: String) {
        if (client.isReady) {
            client.launchBillingFlow(activity, buildFlowParams(skuId, skuType))
        } else {
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(resultCode: Int) {
                    log("resultCode: $resultCode")
                    if (resultCode == 0) {
                        client.launchBillingFlow(activity, buildFlowParams(skuId, skuType))
                    }
                }

                override fun onBillingServiceDisconnected() {
                }
            })
        }
    }

    private fun buildFlowParams(skuId: String, skuType: String): BillingFlowParams
            = BillingFlowParams.newBuilder().setSku(skuId).setType(skuType).build()

    private fun log(msg: String) {
        if (logEnabled) {
            Log.d(TAG, msg)
        }
    }
}
