// Stand-in for Google Play Billing 3 (com.android.billingclient.api): one product offered for
// sale; the project only passes it on to BillingFlowParams.
package com.android.billingclient.api;

/**
 * The library builds SkuDetails from its JSON; this stub keeps only the sku and type.
 */
public final class SkuDetails {
    final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
