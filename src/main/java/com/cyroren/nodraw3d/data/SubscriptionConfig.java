/*
 * Shared mutable static state for subscriptions: three product IDs, the current SKU and a retry
 * counter.
 */
package com.cyroren.nodraw3d.data;

/**
 * 订阅配置
 */

public class SubscriptionConfig {
    public static final String[] SUBSCRIPTION_IDS = {
            "weekly_subscription",
            "monthly_subscription",
            "yearly_subscription"
    };

    public static String currentSku = "";

    public static int retryCount = 0;
}
