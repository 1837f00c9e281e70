// Stand-in for the Amazon Appstore IAP SDK (com.amazon.device.iap): an unpaid store. Every SKU is
// offered as ENTITLED, purchases fail, and only test-added receipts are owned.
package com.amazon.device.iap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {
    public static final boolean IS_SANDBOX_MODE = false;

    private static final String PREFS = "amazon_iap_stand_in";
    private static final String KEY_USER_ID = "user_id";
    private static final List<Receipt> OWNED = new ArrayList<>();
    private static final Map<String, FulfillmentResult> FULFILLMENTS = new HashMap<>();
    private static Context context;
    private static PurchasingListener listener;
    private static int deliveredReceipts;

    private PurchasingService() {
    }

    public static synchronized void registerListener(Context context, PurchasingListener listener) {
        PurchasingService.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        PurchasingService.listener = listener;
    }

    /** Test hook: makes the store report {@code receipt} as owned. */
    public static synchronized void addOwnedReceipt(Receipt receipt) {
        OWNED.add(receipt);
    }

    /** Test hook: forgets every owned receipt and every recorded fulfillment. */
    public static synchronized void clearOwnedReceipts() {
        OWNED.clear();
        FULFILLMENTS.clear();
        deliveredReceipts = 0;
    }

    /** Test hook: the last result given to notifyFulfillment for this receipt, or null. */
    public static synchronized FulfillmentResult getFulfillmentResult(String receiptId) {
        return FULFILLMENTS.get(receiptId);
    }

    /**
     * Request methods return nothing here, unlike the SDK, where each returns a RequestId that its
     * response carries.
     */
    public static void getUserData() {
        final PurchasingListener target = registeredListener();
        final UserDataResponse response =
                new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, userData());
        post(() -> target.onUserDataResponse(response));
    }

    public static void getProductData(Set<String> skus) {
        final PurchasingListener target = registeredListener();
        Set<String> unavailable = new HashSet<>();
        Map<String, Product> products = new HashMap<>();
        if (skus != null) {
            for (String sku : skus) {
                if (sku == null || sku.trim().isEmpty()) {
                    unavailable.add(sku);
                } else {
                    products.put(sku, new Product(sku, ProductType.ENTITLED));
                }
            }
        }
        final ProductDataResponse response = new ProductDataResponse(skus == null
                ? ProductDataResponse.RequestStatus.FAILED : ProductDataResponse.RequestStatus.SUCCESSFUL,
                unavailable, products);
        post(() -> target.onProductDataResponse(response));
    }

    public static void getPurchaseUpdates(boolean reset) {
        final PurchasingListener target = registeredListener();
        List<Receipt> receipts;
        synchronized (PurchasingService.class) {
            // reset asks for every receipt; otherwise only those added since the last answer
            receipts = new ArrayList<>(OWNED.subList(reset ? 0 : deliveredReceipts, OWNED.size()));
            deliveredReceipts = OWNED.size();
        }
        // hasMore is always false here; the SDK may split receipts across several responses.
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, userData(), receipts, false);
        post(() -> target.onPurchaseUpdatesResponse(response));
    }

    public static void purchase(String sku) {
        final PurchasingListener target = registeredListener();
        PurchaseResponse.RequestStatus status;
        if (sku == null || sku.trim().isEmpty()) {
            status = PurchaseResponse.RequestStatus.INVALID_SKU;
        } else {
            status = PurchaseResponse.RequestStatus.FAILED; // nothing is ever paid
            synchronized (PurchasingService.class) {
                for (Receipt receipt : OWNED) {
                    if (!receipt.isCanceled() && sku.equals(receipt.getSku())) {
                        status = PurchaseResponse.RequestStatus.ALREADY_PURCHASED;
                        break;
                    }
                }
            }
        }
        final PurchaseResponse response = new PurchaseResponse(status, userData(), null);
        post(() -> target.onPurchaseResponse(response));
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (receiptId == null || result == null) {
            throw new IllegalArgumentException("receiptId and result are required");
        }
        FULFILLMENTS.put(receiptId, result);
    }

    private static synchronized PurchasingListener registeredListener() {
        if (listener == null) {
            throw new IllegalStateException("registerListener must be called first");
        }
        return listener;
    }

    /** The user id is generated once and kept in the app's SharedPreferences. */
    private static synchronized UserData userData() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userId = prefs.getString(KEY_USER_ID, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_USER_ID, userId).commit();
        }
        return new UserData(userId, Locale.getDefault().getCountry());
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
