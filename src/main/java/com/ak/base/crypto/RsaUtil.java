/*
 * Builds an RSA public key from Base64 text and encrypts bytes with it, the key from getPublicKey
 * feeding encrypt.
 */
package com.ak.base.crypto;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public final class RsaUtil {

    /**
     * Reads a Base64 X.509 (SubjectPublicKeyInfo) RSA public key.
     */
    public static PublicKey getPublicKey(String base64Key) throws GeneralSecurityException {
        byte[] encoded = Base64.decode(base64Key, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    public static byte[] encrypt(PublicKey key, byte[] data) throws GeneralSecurityException {
        // PKCS#1 v1.5 padding limits the data to the modulus size less 11 bytes, e.g. 245 bytes
        // for a 2048-bit key; longer data makes doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
