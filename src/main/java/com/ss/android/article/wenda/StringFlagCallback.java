/*
 * Callback that receives a string value together with a boolean flag.
 */
package com.ss.android.article.wenda;

public interface StringFlagCallback {
    void acceptWithFlag(String value, boolean flag);
}
