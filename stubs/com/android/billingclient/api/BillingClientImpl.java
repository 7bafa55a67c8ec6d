// Stand-in for Play Billing 1.x's client, without a store: it connects at once and nothing is paid
// for. A launched flow is recorded and ends with USER_CANCELED. SKU details and purchases exist
// only when a test adds them (addSkuDetails, completePurchase). Listeners are called on the
// caller's thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClientImpl extends BillingClient {
    /** The params of every flow launched while connected, in order. */
    public static final List<BillingFlowParams> launchedFlows = new CopyOnWriteArrayList<>();
    /** The SKU details the store knows; details queries answer from these. */
    public static final List<SkuDetails> skuDetails = new CopyOnWriteArrayList<>();
    /** Owned purchases and their SKU type; queryPurchases answers from these. */
    public static final Map<Purchase, String> ownedPurchases = Collections.synchronizedMap(new LinkedHashMap<Purchase, String>());
    private static final List<BillingClientImpl> connected = new CopyOnWriteArrayList<>();

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    BillingClientImpl(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static void addSkuDetails(SkuDetails details) {
        skuDetails.add(details);
    }

    /** Makes the purchase owned and reports it, with OK, to every connected client's listener. */
    public static void completePurchase(Purchase purchase, String skuType) {
        ownedPurchases.put(purchase, skuType);
        for (BillingClientImpl client : connected) {
            client.listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        if (!connected.contains(this)) connected.add(this);
        listener.onBillingSetupFinished(BillingResponse.OK);
    }

    @Override
    public void endConnection() {
        ready = false;
        connected.remove(this);
    }

    @Override
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            listener.onPurchasesUpdated(BillingResponse.SERVICE_DISCONNECTED, null);
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        launchedFlows.add(params);
        listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        return BillingResponse.OK;
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        List<Purchase> purchases = new ArrayList<>();
        synchronized (ownedPurchases) {
            for (Map.Entry<Purchase, String> entry : ownedPurchases.entrySet()) {
                if (entry.getValue().equals(skuType)) purchases.add(entry.getKey());
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!ready) {
            listener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null);
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : skuDetails) {
            if (details.type.equals(params.skuType) && params.skus.contains(details.getSku())) found.add(details);
        }
        listener.onSkuDetailsResponse(BillingResponse.OK, found);
    }
}
