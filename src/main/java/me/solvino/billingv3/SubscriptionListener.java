package me.solvino.billingv3;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Receives purchase and subscription query results. Java, so that implementers may take the lists
 * as MutableList while BillingManager passes read-only ones.
 */
public interface SubscriptionListener {
    void onPurchase(List<Purchase> purchases);

    void onSubscribe(List<Purchase> subs);
}
