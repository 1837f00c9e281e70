/*
 * Tracks one purchase or restore flow in purchaseMode and turns its outcome into native-bridge
 * callbacks and backend events. startPurchase and restorePurchases set the mode first, check the
 * connection and isReady, and then hand off to the abstract beginPurchase or queryPurchases. The
 * flow ends in grantEntitlement or reportError. Both hide the long-operation indicator, report the
 * matching event and reset the mode to None. Only Purchase and Restore count as in progress, so a
 * RestoreAfterInit flow finishes with an empty event name and sends no backend event.
 */
package com.ralverex.bigfishreplacer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.bigfish.BigFishPlatform;
import com.ralverex.logging.Logger;

public abstract class BasePurchaseController implements BigFishPlatform {
    private final Logger logger = Logger.getLogger(BasePurchaseController.class);
    private final Handler handler = new Handler();
    protected String sku;
    protected PurchaseMode purchaseMode = PurchaseMode.None;

    /**
     * True for Purchase and Restore only; None and RestoreAfterInit count as silent.
     */
    private boolean isPurchaseInProgress() {
        return purchaseMode == PurchaseMode.Purchase
                || purchaseMode == PurchaseMode.Restore;
    }

    protected void showLoading(boolean busy) {
        // Shows the native long-operation indicator only while a Purchase or Restore flow is
        // active; in any other mode it does nothing.
        if (isPurchaseInProgress()) BigFishNativeBridge.showLongOperation(true);
    }

    protected void reportError(String eventName, int errorCode, String description) {
        BigFishNativeBridge.hideLongOperation(true);
        // Example: restorePurchases(true) while offline sets Restore, so the event is sent with
        // the message responseCodeName(0) + " RestorePurchase_CheckForInternetConnection". With
        // restorePurchases(false) the mode is RestoreAfterInit, the name is blanked, and only
        // onPurchaseFailed("") runs.
        eventName = isPurchaseInProgress() ? eventName : "";

        if (purchaseMode != PurchaseMode.None) logger.warning("OnPurchaseFailed");
        if (!eventName.isEmpty()) {
            String message = responseCodeName(errorCode);
            message += " " + description;
            BigFishNativeBridge.getBackend().reportCustomEvent(eventName, message, false);
        }

        BigFishNativeBridge.onPurchaseFailed(eventName);
        // Resetting to None ends the flow, so a later report in the same flow no longer counts as
        // user-visible.
        purchaseMode = PurchaseMode.None;
    }

    protected void grantEntitlement() {
        logger.info("OnPurchaseSucceeded");
        BigFishNativeBridge.hideLongOperation(true);
        String eventName = "";
        // None and RestoreAfterInit leave the name empty, which skips the backend event and passes
        // "" to onPurchaseCompleted.
        if (purchaseMode == PurchaseMode.Purchase) eventName = "EVENT_PURCHASE_COMPLETE";
        else if (purchaseMode == PurchaseMode.Restore) eventName = "EVENT_RESTORE_COMPLETED";

        if (!eventName.isEmpty()) BigFishNativeBridge.getBackend().reportCustomEvent(eventName, "", false);

        BigFishNativeBridge.onPurchaseCompleted(eventName);
        BigFishNativeBridge.setSoundCallback(false);

        purchaseMode = PurchaseMode.None;
    }

    /**
     * Runs only from startPurchase, after the connection and isReady checks pass, with the mode
     * already set to Purchase.
     */
    protected abstract void beginPurchase();

    protected abstract void queryPurchases();

    /**
     * Gives the text that begins the reported error message; reportError calls it only when an
     * event name survives.
     */
    protected abstract String responseCodeName(int errorCode);

    @Override
    public void onCreate(Bundle bundle) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void restorePurchases(boolean userRequested) {
        logger.info("RestorePurchase");
        // A restore the user did not ask for becomes RestoreAfterInit, so its failures and
        // successes report no event.
        purchaseMode = userRequested ? PurchaseMode.Restore : PurchaseMode.RestoreAfterInit;
        if (!BigFishNativeBridge.getBackend().checkInternetConnection(false)) {
            logger.warning("checkForInternetConnection false");
            reportError("EVENT_PURCHASE_ERROR_CONNECTION", 0, "RestorePurchase_CheckForInternetConnection");
            return;
        }

        if (!isReady()) {
            return;
        }

        queryPurchases();
    }

    @Override
    public void startPurchase() {
        logger.info("StartPurchase");

        // The state must be set before any reportError call, or the error event would be dropped.
        purchaseMode = PurchaseMode.Purchase;
        if (!BigFishNativeBridge.getBackend().checkInternetConnection(false)) {
            logger.warning("checkForInternetConnection false");
            reportError("EVENT_PURCHASE_ERROR_CONNECTION", 0, "StartPurchase_CheckForInternetConnection");
            return;
        }

        if (!isReady()) {
            return;
        }

        beginPurchase();
    }

    protected boolean isReady() {
        logger.info("StartPurchaseIsCanStartPurchase");
        // Returns false as written here, so startPurchase and restorePurchases stop before
        // beginPurchase or queryPurchases unless a subclass overrides this.
        return false;
    }

    protected enum PurchaseMode {
        None,
        RestoreAfterInit,
        Purchase,
        Restore,
    }
}
