/*
 * Builds a billing client whose purchase updates reach a PurchasesUpdatedListener2 wrapped around
 * the caller's listener. build hands that wrapper to BillingClientImpl. BillingClientImpl2 keeps a
 * reference to it, so code holding the client can reach the wrapper and add custom listeners after
 * building.
 */
package com.android.billingclient.api;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A billing client whose purchase updates go first to custom listeners, in the order they were
 * added; the first one that handles an update keeps it from the rest and from the main listener.
 */
public final class BillingClient2 {

    private BillingClient2() {
    }

    public interface CustomPurchasesUpdatedListener {
        /**
         * @return true when this listener has handled the update
         */
        boolean onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public static Builder2 newBuilder2(Context context) {
        return new Builder2(context);
    }

    public static final class Builder2 {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder2(Context context) {
            this.context = context;
        }

        /**
         * The listener may stay null; the wrapper then skips the main step.
         */
        public Builder2 setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each build makes its own wrapper, so custom listeners added to one client never reach
         * another.
         */
        public BillingClient build() {
            return new BillingClientImpl2(context, new PurchasesUpdatedListener2(listener));
        }
    }

    public static final class BillingClientImpl2 extends BillingClientImpl {
        private final PurchasesUpdatedListener2 purchasesUpdatedListener;

        private BillingClientImpl2(Context context, PurchasesUpdatedListener2 listener) {
            super(context, listener);
            purchasesUpdatedListener = listener;
        }

        /**
         * build is typed as BillingClient, so callers cast to BillingClientImpl2 to reach this.
         */
        public PurchasesUpdatedListener2 getPurchasesUpdatedListener() {
            return purchasesUpdatedListener;
        }
    }

    public static final class PurchasesUpdatedListener2 implements PurchasesUpdatedListener {
        private final PurchasesUpdatedListener mainListener;
        /**
         * Copy-on-write lets a listener be added during a delivery; that delivery runs over the
         * older snapshot.
         */
        private final List<CustomPurchasesUpdatedListener> customListeners = new CopyOnWriteArrayList<>();

        private PurchasesUpdatedListener2(PurchasesUpdatedListener mainListener) {
            this.mainListener = mainListener;
        }

        /**
         * No duplicate check and no removal: a listener added twice is asked twice while it
         * declines.
         */
        public void addCustomListener(CustomPurchasesUpdatedListener listener) {
            customListeners.add(listener);
        }

        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
            for (CustomPurchasesUpdatedListener listener : customListeners) {
                // With A then B added, A returning false and B true, B takes the update and the
                // main listener never sees it.
                if (listener.onPurchasesUpdated(responseCode, purchases)) return;
            }
            if (mainListener != null) mainListener.onPurchasesUpdated(responseCode, purchases);
        }
    }
}
