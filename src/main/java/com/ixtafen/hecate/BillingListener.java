/*
 * Callback contract for Play Billing results: product details, updated purchases and query
 * results, plus readiness and release hooks.
 */
package com.ixtafen.hecate;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Google Play中的订阅及支付消息结果响应接口
 */
public interface BillingListener {
    void onProductDetails(SaleManager2 sales);
    void onPurchasesUpdated(List<Purchase> purchases);
    boolean onQueryResult(TaskRunner taskRunner);
    boolean isReady();
    void release();
}
