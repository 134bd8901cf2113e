/*
 * Encrypts an HttpRequest in place before it is sent and returns the same object. The caller's
 * session key skey is RSA-encrypted with the embedded public key and appended to the query string
 * as the skey parameter. The body is encoded by PayloadCodec, zero-filled to a whole number of AES
 * blocks, encrypted with AES/CBC under skey and then Base64-encoded.
 */
package com.ak.torch.base.util;

import android.util.Base64;

import com.ak.base.codec.PayloadCodec;
import com.ak.base.crypto.RsaUtil;
import com.ak.base.net.HttpRequest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.SneakyThrows;

public final class SignedEncryptUtil {
    @SneakyThrows
    public static HttpRequest encryptPayload(HttpRequest request, byte[] skey) {
        String pk = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDJql9RDKI6l3SjN" +
                "oaUE+kSSk3coPtctLovJXjzBehFicHbJgLqiT25HTl7HLJE6ZjcEOxlcDLhrGIuJwjRAGkJr++yc6Xc1VQxuJDKq1T6mr9ptUq2HnegffXLZLYi" +
                "/mh1/1f+KR5deNVkMnji5apqs/PmWYav09HEkVPZCpmpqwIDAQAB";
        String aesKey = "7876348472611109";

        String qs = request.getQuery();
        qs += "&skey=";

        byte[] encryptedKey = RsaUtil.
                encrypt(RsaUtil.getPublicKey(pk), skey);
        // URL_SAFE with NO_WRAP keeps the value free of line breaks, '+' and '/', so it can sit in
        // a query string.
        qs += Base64.encodeToString(encryptedKey, Base64.NO_WRAP | Base64.URL_SAFE);
        request.setQuery(qs);

        byte[] srcPayload = PayloadCodec.encode(request.getBody());
        byte[] rawKey = skey;
        byte[] encryptedPayload = null;
        // The bytes of aesKey are used as the CBC IV, which must be exactly one block long.
        byte[] iv = aesKey.getBytes();

        // AES needs a non-empty key; SecretKeySpec would also reject a null or empty one.
        if (rawKey == null || rawKey.length == 0) {
            throw new NullPointerException("encrypt key is null!");
        }

        // must not padding when encrypting
        Cipher mCipher = Cipher.getInstance("AES/CBC/NoPadding");
        int blockSize = mCipher.getBlockSize();

        // Rounds up to a multiple of the block size, 16 for AES: a 20-byte payload gives 20 + 16 -
        // 4 = 32, while a 32-byte payload stays 32; the added bytes stay zero from the new array.
        int padSize = 0;
        if (srcPayload.length % blockSize != 0) {
            padSize = srcPayload.length + blockSize - (srcPayload.length % blockSize);
        } else {
            padSize = srcPayload.length;
        }
        byte[] padptBytes = new byte[padSize];
        System.arraycopy(srcPayload, 0, padptBytes, 0, srcPayload.length);

        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        mCipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
        encryptedPayload = mCipher.doFinal(padptBytes);
        // Plain Base64 with NO_WRAP, without URL_SAFE, unlike the query value.
        encryptedPayload = Base64.encode(encryptedPayload, Base64.NO_WRAP);
        request.setBody(encryptedPayload);

        return request;
    }
}
