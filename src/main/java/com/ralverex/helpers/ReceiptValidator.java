package com.ralverex.helpers;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks purchase signatures: a base64 X.509 RSA public key, and a SHA1withRSA signature over the
 * UTF-8 bytes of the signed data.
 */
public class ReceiptValidator
{
    private static PublicKey decodePublicKey(String encodedPublicKey) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));

        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide RSA, so this case is rethrown unchecked rather than
            // reported as a failed check.
            throw new RuntimeException(e);

        } catch (InvalidKeySpecException e) {
            // A malformed key becomes IOException, which verifyPurchase turns into false.
            String msg = "Invalid key specification: " + e.getMessage();
            Log.w("IABUtil/Security", msg);
            throw new IOException(msg);
        }
    }

    /**
     * Verifies that the purchase data was signed with the purchase signature
     * using the given public key.
     * @param purchase the purchase to verify
     * @param base64PublicKey the base64-encoded public key to use for verifying
     */
    public static boolean verifyPurchase(Purchase purchase, String base64PublicKey) {
        try {
            // Only IOException is mapped to false here; other exceptions propagate to the caller.
            return verify(base64PublicKey, purchase.a(), purchase.d());
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // Android's Base64.decode throws IllegalArgumentException on malformed input; that
            // counts as not verified.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.w("IABUtil/Security", "Base64 decoding failed.");
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // The bytes must match exactly what was signed, so the data is encoded as UTF-8 with
            // no trimming or reformatting.
            sig.update(signedData.getBytes(Charset.forName("UTF-8")));
            if (!sig.verify(signatureBytes)) {
                Log.w("IABUtil/Security", "Signature verification failed...");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            Log.w("IABUtil/Security", "Invalid key specification.");
        } catch (SignatureException e) {
            Log.w("IABUtil/Security", "Signature exception.");
        }
        // Key and signature exceptions are logged and fall through to false.
        return false;
    }

    /**
     * Verifies that the signature from the server matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     * @param base64PublicKey the base64-encoded public key to use for verifying.
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature the signature for the data, signed with the private key
     */
    public static boolean  verify(String base64PublicKey, String signedData, String signature) throws IOException
    {
        // Null or empty input fails before the key is decoded, so missing data never throws.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) ||
                TextUtils.isEmpty(signature)) {
            Log.w("IABUtil/Security", "Purchase verification failed: missing data.");
            return false;
        }

        PublicKey key = decodePublicKey(base64PublicKey);
        return verifySignature(key, signedData, signature);
    }
}
