// Stand-in for Google Play Billing 3 (com.android.billingclient.api): an unpaid store. Every SKU
// is offered as "inapp", billing flows end USER_CANCELED, and only test-added purchases are owned.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final List<Purchase> OWNED = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesListener;
    private boolean connecting;
    private boolean ready;

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class Builder {
        private boolean pendingPurchasesEnabled;
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(listener);
        }
    }

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        return new Builder();
    }

    /** Test hook: makes the store report {@code purchase} as owned. */
    public static void addOwnedPurchase(Purchase purchase) {
        synchronized (OWNED) {
            OWNED.add(purchase);
        }
    }

    /** Test hook: forgets every owned purchase. */
    public static void clearOwnedPurchases() {
        synchronized (OWNED) {
            OWNED.clear();
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public synchronized boolean isReady() {
        return ready;
    }

    public synchronized void startConnection(final BillingClientStateListener listener) {
        connecting = true;
        post(() -> {
            synchronized (BillingClient.this) {
                if (!connecting && !ready) {
                    return; // endConnection came first
                }
                connecting = false;
                ready = true;
            }
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public synchronized void endConnection() {
        connecting = false;
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        final BillingResult answer;
        if (!isReady()) {
            answer = result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready.");
        } else if (params.type == null || params.type.isEmpty()) {
            answer = result(BillingResponseCode.DEVELOPER_ERROR, "SKU type must be set.");
        } else {
            if ("inapp".equals(params.type)) {
                for (String sku : params.skus) {
                    if (sku != null && !sku.isEmpty()) {
                        details.add(new SkuDetails(sku, params.type));
                    }
                }
            }
            answer = result(BillingResponseCode.OK, "");
        }
        post(() -> listener.onSkuDetailsResponse(answer, details));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!isReady()) {
            return new Purchase.PurchasesResult(BillingResponseCode.SERVICE_DISCONNECTED, null);
        }
        if (skuType == null || skuType.isEmpty()) {
            return new Purchase.PurchasesResult(BillingResponseCode.DEVELOPER_ERROR, null);
        }
        List<Purchase> purchases = new ArrayList<>();
        if ("inapp".equals(skuType)) {
            synchronized (OWNED) {
                purchases.addAll(OWNED);
            }
        }
        return new Purchase.PurchasesResult(BillingResponseCode.OK, purchases);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready.");
        }
        if (params == null || params.skuDetails == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "SkuDetails must be set.");
        }
        // Nothing is ever paid: the flow ends as if the user backed out.
        post(() -> purchasesListener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "Purchase not paid."), null));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        final BillingResult answer;
        Purchase owned = null;
        // An empty token ends as ITEM_NOT_OWNED here; the real Billing 3 client answers
        // DEVELOPER_ERROR.
        if (params.purchaseToken != null && !params.purchaseToken.isEmpty()) {
            synchronized (OWNED) {
                for (Purchase purchase : OWNED) {
                    if (params.purchaseToken.equals(purchase.getPurchaseToken())) {
                        owned = purchase;
                        break;
                    }
                }
            }
        }
        if (!isReady()) {
            answer = result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready.");
        } else if (owned == null) {
            answer = result(BillingResponseCode.ITEM_NOT_OWNED, "No owned purchase has this token.");
        } else {
            // This changes the stored purchase itself; a real Purchase never changes, and only a
            // new query shows it acknowledged.
            owned.markAcknowledged();
            answer = result(BillingResponseCode.OK, "");
        }
        post(() -> listener.onAcknowledgePurchaseResponse(answer));
    }
}
