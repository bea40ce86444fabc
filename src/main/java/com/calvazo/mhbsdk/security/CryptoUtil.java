/*
 * Keeps keys in the Android KeyStore: an AES-GCM key that decrypts hex strings stored in
 * SdkPreferences, and an RSA key pair for PKCS#1 encryption to Base64 and back. All methods are
 * static but share the keyStore field, which only the constructor loads, so a CryptoUtil must be
 * constructed before any of them is called. The RSA methods turn any failure into an empty string
 * instead of throwing.
 */
package com.calvazo.mhbsdk.security;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class CryptoUtil {

    /**
     * Loaded AndroidKeyStore; it is null until the first constructor call, and each later
     * constructor call replaces it.
     */
    private static KeyStore keyStore;

    public CryptoUtil() throws Exception {
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
    }

    /**
     * Decrypt the value stored under the given preference key with the AES key
     *
     * @param key preference key of the encrypted value
     * @return the plain text, or an empty string on failure
     */
    public static String decryptAes(String key) {
        try {
            // AES decrypt
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // Uses a 128-bit authentication tag and the IV kept in SdkPreferences, which must be
            // the IV the value was encrypted with.
            GCMParameterSpec spec = new GCMParameterSpec(128, SdkPreferences.getInstance().getIv());

            cipher.init(Cipher.DECRYPT_MODE, getOrCreateAesKey(), spec);

            // The stored value is hex text; a wrong key, a wrong IV or a tag mismatch throws, and
            // the method then returns the empty string.
            return new String(cipher.doFinal(hexToBytes(SdkPreferences.getInstance().getString(key))), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Get the AES key from the Android KeyStore, generating it when missing
     *
     * @return AES key
     * @throws Exception
     */
    public static SecretKey getOrCreateAesKey() throws Exception {

        // Looks up the alias first so the same key is used across runs; a newly generated key
        // cannot decrypt values written under an earlier one.
        KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry("MHBSDK_IISIGROUP_COM", null);

        if (secretKeyEntry != null) {
            SecretKey key = secretKeyEntry.getSecretKey();
            if (key != null) {
                return key;
            }
        }

        // Generated inside AndroidKeyStore under the same alias and limited to GCM without
        // padding, matching the decrypt cipher.
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        keyGenerator.init(
                new KeyGenParameterSpec.Builder(
                        "MHBSDK_IISIGROUP_COM",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build());

        return keyGenerator.generateKey();
    }

    /**
     * Reads two hex digits per byte from the start, so "0aff" gives the bytes 0x0a and 0xff; an
     * odd trailing digit is dropped, and strings shorter than two characters give an empty array.
     */
    static byte[] hexToBytes(String s) {
        int len = s.length();
        byte[] data;

        if (len < 2) {
            return new byte[0];
        }

        data = new byte[len / 2];
        for (int i = 0; i + 1 < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }

        return data;
    }


    public static String encryptRsa(final Context context, final String value) {
        try {
            // Creates the RSA pair on first use only; later calls reuse the stored alias, so
            // decryptRsa can read anything encrypted here.
            if (!keyStore.containsAlias("KeyStoreUUID")) {
                KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                kpg.initialize(
                        new KeyGenParameterSpec.Builder(
                                "KeyStoreUUID",
                                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                                .build());

                kpg.generateKeyPair();
            }

            // Bytes use the platform default charset, the same one the new String in decryptRsa
            // uses.
            byte[] data = value.getBytes();
            PublicKey publicKey = keyStore.getCertificate("KeyStoreUUID").getPublicKey();

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            byte[] encryptedData = cipher.doFinal(data);
            return Base64.encodeToString(encryptedData, Base64.DEFAULT);

        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public static String decryptRsa(final String value) {
        try {
            PrivateKey privateKey = (PrivateKey) keyStore.getKey("KeyStoreUUID", null);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            // Expects Base64 text as produced by encryptRsa, decrypted with the private key of the
            // same alias.
            byte[] encyptedData = Base64.decode(value, Base64.DEFAULT);
            byte[] data = cipher.doFinal(encyptedData);

            return new String(data);

        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
}
