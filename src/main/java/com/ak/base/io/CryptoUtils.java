package com.ak.base.io;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The log cache's own reversible cipher: AES/CBC with a random IV, which leads the output.
 * Only this SDK reads what it writes, so the key is its own.
 */
public final class CryptoUtils {
    private static final byte[] KEY = "ak.torch.logcach".getBytes();

    public static byte[] encrypt(byte[] data) {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] body = run(Cipher.ENCRYPT_MODE, iv, data, 0, data.length);
        byte[] out = Arrays.copyOf(iv, iv.length + body.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return out;
    }

    public static byte[] decrypt(byte[] data) {
        return run(Cipher.DECRYPT_MODE, Arrays.copyOf(data, 16), data, 16, data.length - 16);
    }

    private static byte[] run(int mode, byte[] iv, byte[] data, int offset, int length) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data, offset, length);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
