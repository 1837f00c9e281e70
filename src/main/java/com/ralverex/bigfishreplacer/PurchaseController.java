/*
 * Connects the game's single unlock product to the Google Play Billing library. onCreate builds
 * the client with this class as its purchase listener, sets purchaseMode to RestoreAfterInit and
 * starts connecting. A successful setup queries the SKU details, and their arrival uses
 * purchaseMode to restore owned purchases or launch the purchase flow. Purchases from queries and
 * from onPurchasesUpdated all go through handlePurchase, which checks SKU, state and signature
 * before acknowledging or granting. The connection ends on pause and is reopened through isReady.
 */
package com.ralverex.bigfishreplacer;

import android.app.Application;
import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.helpers.ReceiptValidator;
import com.ralverex.logging.Logger;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PurchaseController extends BasePurchaseController implements BillingClientStateListener, PurchasesUpdatedListener {
    private final Logger log = Logger.getLogger(PurchaseController.class);
    private BillingClient billingClient;
    private SkuDetails skuDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Application app = FriendsApplication.getApplication();
        sku = app.getPackageName() + ".ceunlock";
        billingClient = BillingClient.newBuilder(app)
                .enablePendingPurchases().setListener(this).build();
        purchaseMode = PurchaseMode.RestoreAfterInit;
        startBillingConnection();
    }

    @Override
    protected void queryPurchases() {
        // Synchronous query of owned one-time products; handled becomes true for any listed
        // purchase, even one that handlePurchase rejects.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
        boolean handled = false;
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesResult.getPurchasesList() != null) {
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                handled = true;
                handlePurchase(purchase);
            }
        }
        // Nothing owned: report it and take back an unlock granted earlier
        if (!handled) {
            reportError("EVENT_PURCHASE_ERROR_RESTORE_EMPTY", 0, "QueryPurchases");
            if (BigFishNativeBridge.nativeIsPurchased()) {
                BigFishNativeBridge.onPurchaseFailed("ACTION_REVOKE_PURCHASE");
            }
        }
    }

    /**
     * Checks run in order and the first failure reports and stops. The order is: wrong SKU, then
     * any state other than 1 (state 2 is also logged as pending), then a failed signature check
     * against the configured billing key.
     */
    private void handlePurchase(Purchase purchase) {
        if (!purchase.getSku().equals(sku)) {
            reportError("$Wrong purchase", 0, "HandlePurchase");
            return;
        }
        if (purchase.getPurchaseState() != 1) {
            if (purchase.getPurchaseState() == 2) {
                log.warn("HandlePurchase PENDING");
            }
            reportError("Purchase is pending", 0, "");
            return;
        }
        if (!ReceiptValidator.verifyPurchase(purchase, FriendsApplication.getConfig().getBillingKey())) {
            reportError("EVENT_PURCHASE_ERROR_VALIDATION", 0, "");
            return;
        }
        // An unacknowledged purchase is granted only in the acknowledgement callback, after the
        // store accepts it; an already acknowledged one is granted at once.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams params =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(params, billingResult -> acknowledgePurchase(billingResult));
        } else {
            grantEntitlement();
        }
    }

    /**
     * Moves readiness one step per call. A disconnected client starts connecting, and a connected
     * one without SKU details queries them. Only with both in place does it return true, and the
     * base result is ignored.
     */
    @Override
    protected boolean isReady() {
        super.isReady();
        if (!billingClient.isReady()) {
            startBillingConnection();
        } else if (skuDetails == null) {
            querySkuDetails();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Skips a second connection attempt while already connected; setup completes in
     * onBillingSetupFinished.
     */
    private void startBillingConnection() {
        if (billingClient.isReady()) {
            return;
        }
        showLoading(true);
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingServiceDisconnected() {
        log.info("onBillingServiceDisconnected");
        reportError("EVENT_PURCHASE_ERROR_CONNECTION", 0, "onBillingServiceDisconnected");
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Billing unavailable on the device counts as not allowed, and every other non-OK code as
        // a connection error, each with its code passed along.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            log.info("OnBillingInitializeSucceeded");
            querySkuDetails();
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            log.warn("OnBillingInitializeFailed: " + billingResult.getDebugMessage());
            reportError("EVENT_PURCHASE_ERROR_NOT_ALLOWED", billingResult.getResponseCode(), "");
        } else {
            log.warn("OnBillingInitializeFailed: " + billingResult.getDebugMessage());
            reportError("EVENT_PURCHASE_ERROR_CONNECTION", billingResult.getResponseCode(), "");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers a pause before onCreate built the client. After endConnection the
        // client reports not ready, so isReady reconnects.
        if (billingClient == null) {
            return;
        }
        billingClient.endConnection();
    }

    @Override
    protected void beginPurchase() {
        showLoading(true);
        // The purchase outcome arrives later in onPurchasesUpdated, so only a failure to launch
        // the flow is reported here.
        final Cocos2dxActivity activity = Cocos2dxActivity.N();
        // Relies on skuDetails stored by onSkuDetailsResponse, which calls this method right after
        // storing it.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        int responseCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
        boolean isSuccess = responseCode == BillingClient.BillingResponseCode.OK;
        if (!isSuccess) {
            log.warn("beginPurchase failed");
            reportError("EVENT_PURCHASE_ERROR_CONNECTION", responseCode, "");
        }
    }

    /**
     * Requests details for the one in-app SKU; the reply goes to onSkuDetailsResponse.
     */
    private void querySkuDetails() {
        showLoading(true);
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(),
                (billingResult, list) -> onSkuDetailsResponse(billingResult, list));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (billingClient == null) {
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK or ITEM_ALREADY_OWNED with a list sends every purchase to handlePurchase.
        // ITEM_ALREADY_OWNED with a null list falls to the later branch, which switches to restore
        // and queries owned purchases.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED &&
                purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.USER_CANCELED) {
            reportError("", billingResult.getResponseCode(), "");

        } else if (billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            reportError("EVENT_PURCHASE_ERROR_CONNECTION", billingResult.getResponseCode(), "");
        } else if (billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            purchaseMode = PurchaseMode.Restore;
            queryPurchases();
        } else {
            reportError("", billingResult.getResponseCode(), "");
        }
    }

    /**
     * Grants only once the store confirms the acknowledgement; any other code is reported with
     * that code and grants nothing.
     */
    private void acknowledgePurchase(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            grantEntitlement();
        } else {
            reportError("$Error while acknowledging purchase"
                    , billingResult.getResponseCode(), "");
        }
    }

    /**
     * Success needs an OK code and at least one entry, and the first entry is taken as the one
     * requested SKU. An OK code with an empty list means the product is missing from the store;
     * any other code counts as a connection error.
     */
    private void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
        boolean success = (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && !skuDetailsList.isEmpty();
        if (success) {
            skuDetails = (SkuDetails) skuDetailsList.get(0);
            // RestoreAfterInit, set in onCreate, restores with false on the first load. Purchase
            // starts the flow, and Restore restores with true.
            if (purchaseMode == PurchaseMode.RestoreAfterInit) {
                restorePurchases(false);
            } else if (purchaseMode == PurchaseMode.Purchase) {
                beginPurchase();
            } else if (purchaseMode == PurchaseMode.Restore) {
                restorePurchases(true);
            }
        } else {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList.isEmpty()) {
                reportError("EVENT_PURCHASE_ERROR_PRODUCT_NOT_FOUND", billingResult.getResponseCode(), "");
            } else {
                reportError("EVENT_PURCHASE_ERROR_CONNECTION", billingResult.getResponseCode(), "");
            }
        }
    }

    @Override
    protected String responseCodeName(int responseCode) {
        // Maps each library response code to its constant's name; unknown codes give an empty
        // string.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "SERVICE_TIMEOUT";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "FEATURE_NOT_SUPPORTED";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "SERVICE_DISCONNECTED";
            case BillingClient.BillingResponseCode.OK:
                return "OK";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "USER_CANCELED";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "SERVICE_UNAVAILABLE";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "BILLING_UNAVAILABLE";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "ITEM_UNAVAILABLE";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "DEVELOPER_ERROR";
            case BillingClient.BillingResponseCode.ERROR:
                return "ERROR";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "ITEM_ALREADY_OWNED";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "ITEM_NOT_OWNED";
            default:
                return "";
        }
    }
}
