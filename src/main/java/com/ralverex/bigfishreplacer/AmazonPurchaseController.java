/*
 * Connects the game's single unlock product to Amazon's in-app purchasing service, whose answers
 * arrive on the PurchasingListener callbacks. onCreate derives the SKU and registers the listener.
 * onResume asks for user data, product data and purchase updates, each until its answer has been
 * recorded. When product data arrives, purchaseMode picks restore or purchase. Receipts from
 * purchases or update queries pass through dispatchReceipt to fulfillment or revocation.
 */
package com.ralverex.bigfishreplacer;

import android.app.Application;
import android.os.Bundle;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.ralverex.FriendsApplication;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.helpers.ListQuery;
import com.ralverex.logging.Logger;

import java.util.HashSet;
import java.util.Set;

public class AmazonPurchaseController extends BasePurchaseController implements PurchasingListener {
    private final Logger log = Logger.getLogger(AmazonPurchaseController.class);
    private String userId;
    private String marketplace;
    private Product product;
    private boolean purchaseUpdatesDone;
    private boolean productDataReceived;

    /**
     * A receipt for another SKU is reported to the service as UNAVAILABLE. A matching one is
     * marked FULFILLED first, and the entitlement is then granted only if the native side does not
     * already count it as purchased. Errors are logged, not rethrown.
     */
    private void fulfillPurchase(Receipt receipt, UserData userData) {
        String s;
        if (!receipt.getSku().equals(sku)) {
            log.warn("The SKU [" + receipt.getSku() + "] in the receipt is not valid");
            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.UNAVAILABLE);
            return;
        }
        try {
            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
            if (!BigFishNativeBridge.nativeIsPurchased()) {
                grantEntitlement();
            }
        } catch (Throwable e) {
            s = "Failed to grant entitlement purchase, with error " + e.getMessage();
            log.error(s);
        }
    }

    /**
     * Canceled receipts revoke the unlock and all others are fulfilled; any throwable is swallowed
     * so it cannot escape the listener callback.
     */
    private void handleReceipt(Receipt receipt, UserData userData) {
        try {
            if (receipt.isCanceled()) {
                revokeReceipt(receipt, userData.getUserId());
            } else {
                fulfillPurchase(receipt, userData);
            }
        } catch (Throwable ignored) {

        }
    }

    private void dispatchReceipt(Receipt receipt, UserData userData) {
        // Only entitlements are sold; other product types are ignored
        switch (receipt.getProductType()) {
            case ENTITLED:
                handleReceipt(receipt, userData);
                break;
            default:
                break;
        }
    }

    /**
     * Reports an empty restore with str as context, and asks the native side to revoke only while
     * it counts the item as purchased.
     */
    private void revokePurchase(String str) {
        reportError("EVENT_PURCHASE_ERROR_RESTORE_EMPTY", 0, str);
        if (BigFishNativeBridge.nativeIsPurchased()) {
            BigFishNativeBridge.onPurchaseFailed("ACTION_REVOKE_PURCHASE");
        }
    }

    private void revokeReceipt(Receipt receipt, String userId) {
        String receiptId = receipt.getReceiptId();
        revokePurchase("RevokeEntitlement");
    }

    private void requestProductData() {
        showLoading(true);
        Set<String> productSkus = new HashSet<>();
        productSkus.add(sku);
        PurchasingService.getProductData(productSkus);
    }

    private boolean isSkuReceipt(Receipt receipt) {
        return receipt.getSku().equals(sku);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application application = FriendsApplication.getApplication();
        // For a package named com.example.game the SKU becomes com.example.game.ceunlock.
        sku = application.getPackageName() + ".ceunlock";
        PurchasingService.registerListener(application, this);
        log.info("IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each request repeats on every resume until its callback records an answer.
        if (userId == null) {
            PurchasingService.getUserData();
        }
        if (!productDataReceived) {
            requestProductData();
        }
        if (!purchaseUpdatesDone) {
            queryPurchases();
        }
    }

    @Override
    public void onProductDataResponse(final ProductDataResponse productDataResponse) {
        // Set before the status check, so even a failed response stops onResume from asking again;
        // isReady re-requests while product is still null.
        productDataReceived = true;
        ProductDataResponse.RequestStatus requestStatus = productDataResponse.getRequestStatus();
        if (requestStatus == ProductDataResponse.RequestStatus.SUCCESSFUL) {
            for (String sku : productDataResponse.getUnavailableSkus()) {
                log.warn("Unavailable SKU:" + sku);
            }
            // Looked up by the controller's sku field, not the loop variable of the same name
            // above.
            product = productDataResponse.getProductData().get(sku);
            if (product == null) {
                reportError("EVENT_PURCHASE_ERROR_PRODUCT_NOT_FOUND", 0, "");
                return;
            }
            // A restore after init passes false, an explicit restore passes true, and any other
            // mode stops here.
            if (purchaseMode == PurchaseMode.RestoreAfterInit) {
                restorePurchases(false);
            } else if (purchaseMode == PurchaseMode.Purchase) {
                beginPurchase();
            } else if (purchaseMode == PurchaseMode.Restore) {
                restorePurchases(true);
            }
        } else {
            log.warn("onProductDataResponse: " + requestStatus.toString());
            reportError("EVENT_PURCHASE_ERROR_CONNECTION", 0, "");
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        PurchaseResponse.RequestStatus requestStatus = purchaseResponse.getRequestStatus();
        if (requestStatus == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            dispatchReceipt(purchaseResponse.getReceipt(), purchaseResponse.getUserData());
        } else if (requestStatus == PurchaseResponse.RequestStatus.FAILED) {
            reportError("", 0, "");
        } else if (requestStatus == PurchaseResponse.RequestStatus.ALREADY_PURCHASED) {
            purchaseMode = PurchaseMode.Restore;
            queryPurchases();
        } else {
            log.warn("onPurchaseResponse: " + purchaseResponse.toString());
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
        PurchaseUpdatesResponse.RequestStatus requestStatus = purchaseUpdatesResponse.getRequestStatus();
        if (requestStatus == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            // Keeps receipts for this SKU, sorted by purchase date with an ascending comparator,
            // and takes the first or null.
            Receipt receipt = ListQuery.of(purchaseUpdatesResponse.getReceipts())
                    .where(receipt1 -> isSkuReceipt(receipt1))
                    .orderBy((receipt1, receipt2) -> receipt1.getPurchaseDate().compareTo(receipt2.getPurchaseDate()))
                    .firstOrNull();
            // false continues from the previous page instead of restarting; the flag is set only
            // on the final page.
            if (purchaseUpdatesResponse.hasMore()) {
                PurchasingService.getPurchaseUpdates(false);
            } else {
                purchaseUpdatesDone = true;
            }
            // Each page is judged alone, so a page with no matching receipt revokes even if an
            // earlier page had one.
            if (receipt == null) {
                revokePurchase("onPurchaseUpdatesResponse");
            } else {
                dispatchReceipt(receipt, purchaseUpdatesResponse.getUserData());
            }
        } else {
            purchaseUpdatesDone = true;
            log.warn("onPurchaseUpdatesResponse: " + requestStatus.toString());
            reportError("EVENT_PURCHASE_ERROR_CONNECTION", 0, "");
        }
    }

    @Override
    public void onUserDataResponse(UserDataResponse userDataResponse) {
        // Cleared first so a failed response leaves userId null and the next onResume asks again.
        userId = null;
        marketplace = null;
        UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();
        if (status == UserDataResponse.RequestStatus.SUCCESSFUL) {
            userId = userDataResponse.getUserData().getUserId();
            marketplace = userDataResponse.getUserData().getMarketplace();
        } else {
            log.warn("onUserDataResponse: " + status.toString());
        }
    }

    @Override
    protected void queryPurchases() {
        // true requests the full purchase history; results come back in onPurchaseUpdatesResponse.
        PurchasingService.getPurchaseUpdates(true);
    }

    @Override
    protected boolean isReady() {
        if (product == null) {
            requestProductData();
            return false;
        }
        return true;
    }

    @Override
    protected void beginPurchase() {
        showLoading(true);
        PurchasingService.purchase(sku);
    }

    @Override
    protected String responseCodeName(int i) {
        return "";
    }
}
