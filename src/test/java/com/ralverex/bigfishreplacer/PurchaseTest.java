/*
 * Robolectric tests for the unlock, restore and revoke paths of the game purchase. The default
 * application uses Google billing, and AmazonApp switches to Amazon in-app purchasing. Outcomes
 * are read from NativeGame lines such as onPurchaseFailed(reason) or onPurchaseCompleted(reason),
 * from Analytics events, and from nativeIsPurchased. Owned purchases and receipts sit in static
 * stores that outlive a test, so @After empties them and revokes the purchase. restartLog clears
 * captured logs, so later checks see only what the action under test produced.
 */
package com.ralverex.bigfishreplacer;

import static com.ralverex.GameRunner.idle;
import static com.ralverex.GameRunner.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ralverex.FriendsApplication;
import com.ralverex.GameRunner;
import com.ralverex.MainActivity;
import com.ralverex.ShadowFlurryAgent;
import com.ralverex.bigfish.BigFishManager;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.helpers.ReceiptValidator;

import org.cocos2dx.lib.q;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFlurryAgent.class)
public class PurchaseTest {
    /**
     * Sets the store flag after the base onCreate; the Amazon test checks that this selects
     * AmazonPurchaseController.
     */
    public static class AmazonApp extends FriendsApplication {
        @Override
        public void onCreate() {
            super.onCreate();
            amazonStore = true;
        }
    }

    private MainActivity game;

    @Before
    public void startGame() throws Exception {
        game = GameRunner.startGame().get();
    }

    /**
     * Without this, an owned purchase or a purchased state from one test would carry into the
     * next. idle() runs the revoke before the next test starts.
     */
    @After
    public void forgetPurchases() {
        BillingClient.clearOwnedPurchases();
        PurchasingService.clearOwnedReceipts();
        BigFishNativeBridge.onPurchaseFailed("ACTION_REVOKE_PURCHASE");
        idle();
    }

    private static List<String> nativeCalls() {
        return logs("NativeGame");
    }

    /**
     * Throws if the list is empty, so callers rely on the action having logged at least one line.
     */
    private static String last(List<String> lines) {
        return lines.get(lines.size() - 1);
    }

    private static void restartLog() {
        ShadowLog.clear();
    }

    /**
     * The restore done at game start with nothing owned ends in a failure with an empty reason and
     * sends no analytics event.
     */
    @Test
    public void gameStartRestoresQuietly() {
        assertEquals("onPurchaseFailed()", last(nativeCalls()));
        assertFalse(logs("Analytics").stream().anyMatch(line -> line.startsWith("logEvent")));
    }

    /**
     * restartLog first, so the last NativeGame line can only come from this unlock.
     */
    @Test
    public void unlockEndsUnpaidAndHidesTheOverlay() {
        restartLog();
        BigFishNativeBridge.OnUnlockNowPressed();
        final View overlay = game.findViewById(q.a);
        assertTrue(game.Q().isShowing());

        // Advancing the main looper by 500 ms runs the delayed steps. By then the overlay's parent
        // is GONE and the unlock has reported an unpaid failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, ((View) overlay.getParent()).getVisibility());
        assertEquals("onPurchaseFailed()", last(nativeCalls()));
    }

    @Test
    public void restoreWithNothingOwnedReportsEmptyAndRevokes() {
        // Completing with an empty reason marks the game as purchased, so the restore below has a
        // state to revoke.
        BigFishNativeBridge.onPurchaseCompleted("");
        idle();
        assertTrue(BigFishNativeBridge.nativeIsPurchased());
        restartLog();

        BigFishNativeBridge.OnAlreadyPurchasedPressed();
        idle();
        assertTrue(logs("Analytics").contains("logEvent EVENT_PURCHASE_ERROR_RESTORE_EMPTY {param1=OK QueryPurchases}"));
        // The last two native calls are the empty-restore failure followed by the revoke, in that
        // order.
        assertEquals(List.of("onPurchaseFailed(EVENT_PURCHASE_ERROR_RESTORE_EMPTY)",
                "onPurchaseFailed(ACTION_REVOKE_PURCHASE)"), nativeCalls().subList(nativeCalls().size() - 2, nativeCalls().size()));
        assertFalse(BigFishNativeBridge.nativeIsPurchased());
    }

    @Test
    public void noConnectionFailsAUserStartedPurchase() {
        final ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the user-started unlock fail with a connection error, which
        // reaches both the game and analytics.
        shadowOf(cm).setActiveNetworkInfo(null);
        restartLog();
        BigFishNativeBridge.OnUnlockNowPressed();
        idle();
        assertEquals("onPurchaseFailed(EVENT_PURCHASE_ERROR_CONNECTION)", last(nativeCalls()));
        assertTrue(last(logs("Analytics")).startsWith("logEvent EVENT_PURCHASE_ERROR_CONNECTION"));
    }

    @Test
    public void ownedPurchaseIsRefusedWithoutTheBillingKey() throws Exception {
        final String sku = game.getPackageName() + ".ceunlock";
        // A purchase record for this package's unlock product, with a signature string that cannot
        // be verified without the billing key. The restore therefore reports a validation failure
        // and the game stays unpurchased.
        BillingClient.addOwnedPurchase(new Purchase(
                "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t1\",\"purchaseState\":1}", "c2lnbmF0dXJl"));
        restartLog();
        BigFishNativeBridge.OnAlreadyPurchasedPressed();
        idle();
        assertEquals("onPurchaseFailed(EVENT_PURCHASE_ERROR_VALIDATION)", last(nativeCalls()));
        assertFalse(BigFishNativeBridge.nativeIsPurchased());
    }

    @Config(application = AmazonApp.class)
    @Test
    public void amazonUnlockAndRestoreFollowTheReceipts() {
        // AmazonApp's flag must have picked the Amazon controller, or the receipt steps below
        // would not apply.
        assertTrue(BigFishManager.getInstance().getPlatform() instanceof AmazonPurchaseController);
        final String sku = game.getPackageName() + ".ceunlock";
        restartLog();
        BigFishNativeBridge.OnUnlockNowPressed();
        idle();
        assertEquals("onPurchaseFailed()", last(nativeCalls()));

        BigFishNativeBridge.OnAlreadyPurchasedPressed();
        idle();
        assertEquals("onPurchaseFailed(EVENT_PURCHASE_ERROR_RESTORE_EMPTY)", last(nativeCalls()));

        // A receipt with false as its last argument is fulfilled and restores the purchase.
        PurchasingService.addOwnedReceipt(new Receipt("r1", sku, ProductType.ENTITLED, new Date(), false));
        BigFishNativeBridge.OnAlreadyPurchasedPressed();
        idle();
        assertEquals(FulfillmentResult.FULFILLED, PurchasingService.getFulfillmentResult("r1"));
        assertEquals("onPurchaseCompleted(EVENT_RESTORE_COMPLETED)", last(nativeCalls()));
        assertTrue(BigFishNativeBridge.nativeIsPurchased());

        // The owned receipts are replaced with one built with true as its last argument. Restoring
        // it revokes the purchase instead.
        PurchasingService.clearOwnedReceipts();
        PurchasingService.addOwnedReceipt(new Receipt("r2", sku, ProductType.ENTITLED, new Date(), true));
        BigFishNativeBridge.OnAlreadyPurchasedPressed();
        idle();
        assertEquals("onPurchaseFailed(ACTION_REVOKE_PURCHASE)", last(nativeCalls()));
        assertFalse(BigFishNativeBridge.nativeIsPurchased());
    }

    /**
     * A fresh key pair is made on each run. verify accepts only the untouched data signed by the
     * matching private key. It refuses appended data, a signature from another key, a signature
     * that is not Base64, empty data and an empty key.
     */
    @Test
    public void receiptValidatorAcceptsOnlyDataSignedWithTheKey() throws Exception {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        final KeyPair keys = generator.generateKeyPair();
        final KeyPair otherKeys = generator.generateKeyPair();
        final String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        final String data = "{\"productId\":\"x\"}";

        assertTrue(ReceiptValidator.verify(publicKey, data, sign(keys, data)));
        assertFalse(ReceiptValidator.verify(publicKey, data + " ", sign(keys, data)));
        assertFalse(ReceiptValidator.verify(publicKey, data, sign(otherKeys, data)));
        assertFalse(ReceiptValidator.verify(publicKey, data, "%%not base64%%"));
        assertFalse(ReceiptValidator.verify(publicKey, "", sign(keys, data)));
        assertFalse(ReceiptValidator.verify("", data, sign(keys, data)));
    }

    /**
     * Signs with SHA1withRSA over the UTF-8 bytes and encodes the result as Base64 without line
     * wraps. The first verify assertion shows that this format is accepted.
     */
    private static String sign(KeyPair keys, String data) throws Exception {
        final Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }
}
