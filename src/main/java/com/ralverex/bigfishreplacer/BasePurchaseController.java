package com.ralverex.bigfishreplacer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.bigfish.BigFishPlatform;
import com.ralverex.logging.Logger;

public abstract class BasePurchaseController implements BigFishPlatform {
    private final Logger logger = Logger.getLogger(BasePurchaseController.class);
    /**
     * Bound to the looper of the thread that builds the controller.
     */
    private final Handler handler = new Handler();
    protected String productId;
    protected PurchaseMode purchaseState = PurchaseMode.None;

    /**
     * RestoreAfterInit does not count, so failures and successes in that mode report no analytics
     * event name.
     */
    private boolean isPurchaseInProgress() {
        return purchaseState == PurchaseMode.Purchase
                || purchaseState == PurchaseMode.Restore;
    }

    protected void notifyBridgeBusy(boolean busy) {
        if (isPurchaseInProgress()) BigFishNativeBridge.showLongOperation(true);
    }

    /**
     * The bridge gets an empty event name unless a user-started purchase or restore is running.
     * The state is reset to None last, because isPurchaseInProgress depends on it above.
     */
    protected void failPurchase(String eventName, int errorCode, String description) {
        BigFishNativeBridge.showLongOperationUi(false);
        eventName = isPurchaseInProgress() ? eventName : "";

        if (purchaseState != PurchaseMode.None) logger.warning("OnPurchaseFailed");
        if (!eventName.isEmpty()) {
            String message = errorMessage(errorCode);
            message += " " + description;
            BigFishNativeBridge.getBackend().reportCustomEvent(eventName, message, false);
        }

        BigFishNativeBridge.onPurchaseFailed(eventName);
        purchaseState = PurchaseMode.None;
    }

    /**
     * Purchase and Restore map to completion events; any other state reports an empty name.
     */
    protected void succeedPurchase() {
        logger.info("OnPurchaseSucceeded");
        BigFishNativeBridge.showLongOperationUi(false);
        String eventName = "";
        if (purchaseState == PurchaseMode.Purchase) eventName = "EVENT_PURCHASE_COMPLETE";
        else if (purchaseState == PurchaseMode.Restore) eventName = "EVENT_RESTORE_COMPLETED";

        if (!eventName.isEmpty()) BigFishNativeBridge.getBackend().reportCustomEvent(eventName, "", false);

        BigFishNativeBridge.onPurchaseCompleted(eventName);
        BigFishNativeBridge.setSoundCallback(false);

        purchaseState = PurchaseMode.None;
    }

    protected abstract void startPurchaseFlow();

    protected abstract void restorePurchases();

    protected abstract String errorMessage(int errorCode);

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
    public void setLongOperationVisible(boolean restorePurchases) {
        logger.info("RestorePurchase");
        purchaseState = restorePurchases ? PurchaseMode.Restore : PurchaseMode.RestoreAfterInit;
        if (!BigFishNativeBridge.getBackend().checkInternetConnection(false)) {
            logger.warning("checkForInternetConnection false");
            failPurchase("EVENT_PURCHASE_ERROR_CONNECTION", 0, "RestorePurchase_CheckForInternetConnection");
            return;
        }

        if (!canStartPurchase()) {
            return;
        }

        restorePurchases();
    }

    @Override
    public void hideLongOperation() {
        logger.info("StartPurchase");

        // The state must be set before any failPurchase call, or the error event would be dropped.
        purchaseState = PurchaseMode.Purchase;
        if (!BigFishNativeBridge.getBackend().checkInternetConnection(false)) {
            logger.warning("checkForInternetConnection false");
            failPurchase("EVENT_PURCHASE_ERROR_CONNECTION", 0, "StartPurchase_CheckForInternetConnection");
            return;
        }

        if (!canStartPurchase()) {
            return;
        }

        startPurchaseFlow();
    }

    /**
     * Returns false by default, so neither flow starts unless a subclass overrides this.
     */
    protected boolean canStartPurchase() {
        logger.info("StartPurchaseIsCanStartPurchase");
        return false;
    }

    protected enum PurchaseMode {
        None,
        RestoreAfterInit,
        Purchase,
        Restore,
    }
}
