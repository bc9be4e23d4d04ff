/*
 * Decrypts DES-encrypted Base64 text. The input bytes are Base64-decoded and a DES key is built
 * from the key string's bytes. The result is then decrypted and returned as a UTF-8 string;
 * decrypt applies the key from getDefaultKey.
 */
package com.ss.android.article.share.crypto;

import android.util.Base64;

import java.security.Key;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCrypto {
    public static String decrypt(byte[] bySrc) throws Exception {
        return decryptWithKey(bySrc, getDefaultKey());
    }

    public static String decryptWithKey(byte[] bySrc, String key) throws Exception {
        byte[] byteMi = Base64.decode(bySrc, Base64.DEFAULT);
        SecureRandom sr = new SecureRandom();
        // DESKeySpec uses the first 8 bytes and throws InvalidKeyException for fewer; getBytes()
        // uses the platform default charset.
        Key secretKey = createDesKey(key.getBytes());
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, sr);
        // A wrong key or corrupted input makes doFinal throw, and the exception propagates to the
        // caller.
        byte[] byteMing = cipher.doFinal(byteMi);
        return new String(byteMing, "UTF-8");
    }

    private static Key createDesKey(byte[] key) throws Exception {
        DESKeySpec desKeySpec = new DESKeySpec(key);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        Key secretKey = keyFactory.generateSecret(desKeySpec);
        return secretKey;
    }

    public static String getDefaultKey() {
        return "YOUR_DES_KEY";
    }
}
