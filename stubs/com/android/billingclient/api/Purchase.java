// Stand-in for Google Play Billing 3 (com.android.billingclient.api): a purchase read from its
// signed JSON (productId, purchaseToken, purchaseState 1 = purchased / 2 = pending, acknowledged).
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String purchaseToken;
    private final int purchaseState;
    private volatile boolean acknowledged;

    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
        sku = json.optString("productId");
        purchaseToken = json.optString("purchaseToken");
        purchaseState = json.optInt("purchaseState", 0);
        acknowledged = json.optBoolean("acknowledged", false);
    }

    public String getSku() {
        return sku;
    }

    /**
     * Gives the JSON purchaseState as it is, or 0 if it is missing, whereas Play Billing maps a
     * raw 4 to pending and every other value to purchased.
     */
    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /** The signed data: the original JSON. */
    public String a() {
        return originalJson;
    }

    /** The signature over the original JSON. */
    public String d() {
        return signature;
    }

    /**
     * Play Billing's Purchase has no such setter.
     */
    void markAcknowledged() {
        acknowledged = true;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
