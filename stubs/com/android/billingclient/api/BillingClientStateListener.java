// Stand-in for Google Play Billing 3 (com.android.billingclient.api): told when the connection
// started by BillingClient.startConnection is set up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
