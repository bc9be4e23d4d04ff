// Stand-in for the maker's page-data encryption library, whose cipher is native code that is not
// rebuilt: both calls answer with no value and result code 1 (not available).
package com.ss.android.tfcc;

public class Tfcc {

    /**
     * Encrypts content with token; results[0] is 0 on success.
     */
    public static String a(String token, String content, int[] results) {
        if (results != null && results.length > 0) {
            results[0] = 1;
        }
        return null;
    }

    /**
     * Decrypts content with token; results[0] is 0 on success.
     */
    public static String b(String token, String content, int[] results) {
        if (results != null && results.length > 0) {
            results[0] = 1;
        }
        return null;
    }
}
