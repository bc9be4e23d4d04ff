/*
 * Hashes a url into a 32-character lowercase hex string that is the same for equal urls; null
 * gives null.
 */
package com.ralvotix.proxyserver.c;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The cache key of a source url: the hex MD5 of its UTF-8 bytes.
 */
public class UrlMd5 {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String md5(String url) {
        if (url == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(ProxyUtils.CHARSET));
            char[] chars = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The high nibble comes first, so a byte 0x3f becomes "3f". The mask drops the
                // sign bits that shifting a negative byte carries in.
                chars[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                chars[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(chars);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
