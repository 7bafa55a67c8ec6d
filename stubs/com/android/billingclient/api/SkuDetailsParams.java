// Stand-in for Play Billing 1.x's SkuDetailsParams: the SKUs and type a details query asks for.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    /**
     * These are package fields that BillingClientImpl reads directly, whereas Play Billing's class
     * gives them out through getSkusList and getSkuType.
     */
    final List<String> skus;
    final String skuType;

    private SkuDetailsParams(List<String> skus, String skuType) {
        this.skus = skus;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skus;
        private String skuType;

        public Builder setSkusList(List<String> skus) {
            this.skus = skus;
            return this;
        }

        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skus, skuType);
        }
    }
}
