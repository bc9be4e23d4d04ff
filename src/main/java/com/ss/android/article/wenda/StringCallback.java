/*
 * Callback that receives one string value from its caller.
 */
package com.ss.android.article.wenda;

public interface StringCallback {
    void accept(String value);
}
