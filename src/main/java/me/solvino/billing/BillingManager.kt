/*
 * Drives a Play Billing client, built through BillingClient2.newBuilder2 with the purchase
 * listener, to query SKU details and owned subscriptions and to launch subscription purchases.
 * Every operation except querySkuDetails first checks isReady and, if the client is not connected,
 * starts a connection and repeats the same work only when setup reports OK. Purchase queries run
 * as RxJava observables on the io scheduler, and their results are delivered on the main thread.
 * Each of these subscriptions is held in one CompositeDisposable. Call dispose last, because it
 * ends the connection and cancels every pending query.
 */
package me.solvino.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient2
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import me.solvino.billingv3.SubscriptionListener as QueryListener

/**
 * purchasesListener receives purchase updates from the client, including results of launched
 * flows, while queryListener receives only the lists from refreshSubscriptions.
 */
class BillingManager(context: Context,
                     private val purchasesListener: PurchasesUpdatedListener,
                     private val queryListener: QueryListener) {
    companion object {
        private val TAG = BillingManager::class.java.simpleName
    }

    private var loggingEnabled = true // 默认开启；
    private val billingClient: BillingClient
    /**
     * Every query subscription is added here so that dispose cancels them together; once it is
     * disposed, RxJava disposes any later addition immediately.
     */
    private val disposables = CompositeDisposable()

    fun getQueryListener(): QueryListener {
        return queryListener
    }

    fun getBillingClient(): BillingClient {
        return billingClient
    }

    init {
        // Creating the client does not connect it; the first operation that finds it not ready
        // starts the connection.
        billingClient = BillingClient2.newBuilder2(context).setListener(purchasesListener).build()
    }

    /**
     * Sends the query without checking isReady, so it should be used only after setup has
     * succeeded, or else querySkuDetailsWhenReady should be used.
     */
    fun querySkuDetails(skuList: List<String>, listener: SkuDetailsResponseListener, skuType: String) {
        val params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList).setType(skuType)
                .build()
        getBillingClient().querySkuDetailsAsync(params, listener)
    }

    /**
     * When setup reports any code other than OK, the query is never sent and the listener is never
     * called; only the log line records it.
     */
    fun querySkuDetailsWhenReady(skuList: List<String>, listener: SkuDetailsResponseListener, skuType: String) {
        if (getBillingClient().isReady) {
            val params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList).setType(skuType)
                    .build()
            getBillingClient().querySkuDetailsAsync(params, listener)
        } else { // not ready...
            getBillingClient().startConnection(object : BillingClientStateListener {
                // Disconnection is ignored here; the next call that finds the client not ready
                // opens a new connection.
                override fun onBillingServiceDisconnected() {
                }

                override fun onBillingSetupFinished(resultCode: Int) {
                    log("resultCode: $resultCode")
                    if (resultCode == BillingClient.BillingResponse.OK) {
                        val params = SkuDetailsParams.newBuilder()
                                .setSkusList(skuList).setType(skuType)
                                .build()
                        getBillingClient().querySkuDetailsAsync(params, listener)
                    }
                }
            })
        }
    }

    /**
     * Passes owned subscriptions to queryListener.onSubscribe; a null result or a non-OK response
     * completes without emitting, so the listener then hears nothing.
     */
    fun refreshSubscriptions() {
        if (getBillingClient().isReady) {
            // subscribeOn keeps the blocking queryPurchases call off the main thread, and
            // observeOn moves the callback back onto it.
            disposables.add(Observable.create<List<Purchase>> { emitter ->
                val result = getBillingClient().queryPurchases(BillingClient.SkuType.SUBS) ?: return@create emitter.onComplete()

                log("Subscriptions list size:  ${result.purchasesList?.size ?: "Null"}")

                if (result.responseCode == BillingClient.BillingResponse.OK) {
                    // In RxJava 2, passing a null purchasesList to onNext becomes an error, which
                    // reaches only printStackTrace.
                    emitter.onNext(result.purchasesList)
                } else {
                    emitter.onComplete()
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ purchases ->
                        queryListener.onSubscribe(purchases)
                    }, Throwable::printStackTrace)
            )
        } else {
            // Repeats the same query only after setup finishes with OK; each reconnecting call
            // adds its own subscription to disposables.
            getBillingClient().startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(resultCode: Int) {
                    log("resultCode: $resultCode")
                    if (resultCode == BillingClient.BillingResponse.OK) {
                        disposables.add(Observable.create<List<Purchase>> { emitter ->
                            val result = getBillingClient().queryPurchases(BillingClient.SkuType.SUBS) ?: return@create emitter.onComplete()
                            log("Subscriptions list size:  ${result.purchasesList?.size ?: "Null"}")

                            if (result.responseCode == BillingClient.BillingResponse.OK) {
                                emitter.onNext(result.purchasesList)
                            } else {
                                emitter.onComplete()
                            }
                        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ purchases ->
                                    queryListener.onSubscribe(purchases)
                                }, Throwable::printStackTrace)
                        )
                    }
                }

                override fun onBillingServiceDisconnected() {
                }
            })
        }
    }

    /**
     * Works like refreshSubscriptions, but the purchases go to the caller's callback, which runs
     * on the main thread.
     */
    fun querySubscriptions(callbackOnSuccess: (List<Purchase>) -> Unit) {
        if (getBillingClient().isReady) {
            disposables.add(Observable.create<List<Purchase>> { emitter ->
                val result = getBillingClient().queryPurchases(BillingClient.SkuType.SUBS)

                log("Subscriptions list size:  ${result?.purchasesList?.size ?: "Null"}")

                if (result.responseCode == BillingClient.BillingResponse.OK) {
                    emitter.onNext(result.purchasesList)
                } else {
                    emitter.onComplete()
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ purchases ->
                        callbackOnSuccess(purchases)
                    }, Throwable::printStackTrace)
            )
        } else { // not ready...
            // A non-OK setup result means the callback is never invoked.
            getBillingClient().startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(resultCode: Int) {
                    log("resultCode: $resultCode")
                    if (resultCode == BillingClient.BillingResponse.OK) {
                        disposables.add(Observable.create<List<Purchase>> { emitter ->
                            val result = getBillingClient().queryPurchases(BillingClient.SkuType.SUBS)
                            log("Subscriptions list size:  ${result?.purchasesList?.size ?: "Null"}")

                            if (result.responseCode == BillingClient.BillingResponse.OK) {
                                emitter.onNext(result.purchasesList)
                            } else {
                                emitter.onComplete()
                            }
                        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe({ purchases ->
                                    callbackOnSuccess(purchases)
                                }, Throwable::printStackTrace)
                        )
                    }
                }

                override fun onBillingServiceDisconnected() {
                }
            })
        }
    }

    /**
     * The purchase outcome arrives through the purchasesListener given at construction, not as a
     * return value of this call.
     */
    fun launchSubscription(activity: Activity, skuId: String) {
        launchFlow(activity, skuId, BillingClient.SkuType.SUBS)
    }

    /**
     * Ends the connection only if it is ready, then cancels all pending queries.
     */
    fun dispose() {
        if (billingClient.isReady) billingClient.endConnection()
        disposables.dispose()
    }

    /**
     * Launches at once when connected; otherwise it launches only after a successful setup, and
     * the given activity is held until then.
     */
    private fun launchFlow(activity: Activity, skuId: String, skuType: String) {
        if (getBillingClient().isReady) {
            getBillingClient().launchBillingFlow(activity, createFlowParams(skuId, skuType))
        } else { // not ready...
            getBillingClient().startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(resultCode: Int) {
                    log("resultCode: $resultCode")
                    if (resultCode == BillingClient.BillingResponse.OK) {
                        getBillingClient().launchBillingFlow(activity, createFlowParams(skuId, skuType))
                    }
                }

                override fun onBillingServiceDisconnected() {
                }
            })
        }
    }

    private fun createFlowParams(sku: String, type: String): BillingFlowParams =
            BillingFlowParams.newBuilder().setSku(sku).setType(type).build()

    /**
     * Writes at debug level under TAG when loggingEnabled is true.
     */
    private fun log(message: String) {
        if (loggingEnabled) {
            Log.d(TAG, message)
        }
    }
}
