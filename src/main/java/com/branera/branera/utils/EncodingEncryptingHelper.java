/*
 * Static helpers that produce Base64 text and Cipher objects. encodeClientRequest wraps four
 * registration fields in a JSON object under "client_registration". It encrypts that JSON with an
 * RSA public key, which getPublicKey builds from a Base64 X.509 key, and returns the ciphertext as
 * one-line Base64. The two video methods build AES ciphers from the same Base64 key string, one
 * for encrypting and one for decrypting, so data written with one can be read with the other only
 * while those strings match.
 */
package com.branera.branera.utils;

import android.util.Base64;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EncodingEncryptingHelper {
    private static final String TAG = EncodingEncryptingHelper.class.getSimpleName();

    /**
     * Encodes the string's UTF-8 bytes with NO_WRAP, so the result has no line breaks; for
     * example, "hi" becomes "aGk=".
     */
    public static String encodeBase64String(String stringToEncode) {
        byte[] data = null;

        try {
            data = stringToEncode.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        String encodedString = Base64.encodeToString(data, Base64.NO_WRAP);

        return encodedString;
    }

    /**
     * Builds the client registration request and encrypts it with RSA/None/PKCS1Padding.
     */
    public static String encodeClientRequest(
            String token, String clientId, String clientName, String clientSecret) {

        JsonObject registration = new JsonObject();
        // String.valueOf on a null argument yields the text "null", so a missing field is sent as
        // that string rather than dropped.
        registration.addProperty("client_id", String.valueOf(clientId));
        registration.addProperty("client_secret", String.valueOf(clientSecret));
        registration.addProperty("registration_token", String.valueOf(token));
        registration.addProperty("client_name", String.valueOf(clientName));
        JsonObject request = new JsonObject();
        request.add("client_registration", registration);
        // For example,
        // {"client_registration":{"client_id":...,"client_secret":...,"registration_token":...,"client_name":...}},
        // with fields in insertion order.
        String requestInit = request.toString();

        // If encryption fails the byte array is empty, and the returned string is empty too.
        String encryptedEncodedRequest = Base64.encodeToString(encryptPublicKeyOpenSSL(requestInit), Base64.NO_WRAP);

        return encryptedEncodedRequest;
    }

    private static byte[] encryptPublicKeyOpenSSL(String requestInit) {
        JsonParser jsonParser = new JsonParser();
        // The JSON text is parsed and printed again before encryption, so the encrypted bytes are
        // in the form Gson prints.
        JsonObject obj = jsonParser.parse(requestInit).getAsJsonObject();

        PublicKey publicKey = getPublicKey();

        byte[] cipherData = new byte[0];

        try {

            // PKCS#1 v1.5 padding uses 11 bytes of the single RSA block, so the JSON bytes must be
            // shorter than the key's modulus size minus 11.
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // getBytes() without a charset uses the platform default encoding.
            cipherData = cipher.doFinal(obj.toString().getBytes());

        } catch (NoSuchAlgorithmException | IllegalBlockSizeException | NoSuchPaddingException | BadPaddingException | InvalidKeyException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        return cipherData;
    }

    private static PublicKey getPublicKey() {
        KeyFactory keyFactory;
        PublicKey publicKey = null;

        try {
            keyFactory = KeyFactory.getInstance("RSA");

            // Base64 DER-encoded X.509 SubjectPublicKeyInfo, the form X509EncodedKeySpec expects,
            // without PEM header lines.
            String publicKeyPEM =
                    "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMIICCgKCAgEAzJJ3YrkMqFo8e7DHZ+0qjgPLIYcyUePV" +
                            "o56hFYnF+814F/BHwmvOTqDhTLNyi9fysVKeukG7PdT585MTCCkRi/huJUwW5DUaTY6saTPp8qYN" +
                            "vTMeO1tG0j0FU8CaWkpUWwiyE+VxwNSAefDYWctoXAK0hQxbIakIRxa8DN59qbADDxnQq0uf/5BE" +
                            "5j1tj/UcZMpfgvDlsc324J8BjMJdlP9XotlsnXSpVwky0vewGKANw256YdYcZ5cQPObrSBufRaTP" +
                            "gl0np0qIjLGAbgjXUGefsJsz9uF93PvBYOvh43nEQx0zcIoaB4KreLe6o4PHhlHzIcZkl4DLXt8z" +
                            "bkMf/PS7vzrXllzrmHXVxCMN6qmnNdXK9g+joq3yLzBRD8KyhkLRJ9MFpo4KPNB3UgogWso8+goG" +
                            "jLqxjiiZREd9VvLP5Gg6Px+42EaSY5hpV9+FLSxs5D2u+/6Zn1Pgncp4b5l2MMDLX71gh7OvMdOH" +
                            "nAOZ8XQxg2Z+4sErkzOnS45jxrcP/uEnAf3xogcFk/l1Dt2ZKWJ4eCsbSAL0EDSr/p9afQUkW6C0" +
                            "0CSKEyMigInBaMvZ8+LzoTfzx4UbS9xkm7aOC3DUgqP2J7BqAex0z7iNhUq31AODi4lew1KnjzIh" +
                            "ACfaX9eu6Tq6aOKIWKQa/XZ2nnjFP+31k1UXQhgVkmMCAwEAAQ==";

            X509EncodedKeySpec encodedPubKeySpec =
                    new X509EncodedKeySpec(Base64.decode(publicKeyPEM, Base64.NO_WRAP));

            publicKey = keyFactory.generatePublic(encodedPubKeySpec);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        // Null when the key cannot be built.
        return publicKey;
    }

    /**
     * Returns a new Cipher ready for ENCRYPT_MODE, or null if setup failed. A Cipher keeps state,
     * and each call creates a fresh one.
     */
    public static Cipher getCipherToEncryptVideo() {
        String sprivatekeyBase64 = "YOUR_BASE64_VIDEO_AES_KEY";

        byte[] encodedKey = Base64.decode(sprivatekeyBase64, Base64.DEFAULT);

        SecretKeySpec sks = new SecretKeySpec(encodedKey, "AES");

        Cipher cipher = null;

        try {
            // Plain "AES" leaves mode and padding to the provider's default, so decryption must
            // use the same transformation string, as getCipherToDecryptVideo does.
            cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, sks);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        return cipher;
    }

    /**
     * Mirrors getCipherToEncryptVideo in DECRYPT_MODE; both must be built from the same key string
     * for encrypted video to be readable.
     */
    public static Cipher getCipherToDecryptVideo() {
        String sprivatekeyBase64 = "YOUR_BASE64_VIDEO_AES_KEY";

        byte[] encodedKey = Base64.decode(sprivatekeyBase64, Base64.DEFAULT);

        SecretKeySpec sks = new SecretKeySpec(encodedKey, "AES");

        Cipher cipher = null;

        try {
            cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, sks);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        return cipher;
    }
}
