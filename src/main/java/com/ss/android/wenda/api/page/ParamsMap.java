/*
 * String map whose put stores an empty string in place of a null value.
 */
package com.ss.android.wenda.api.page;

import java.util.HashMap;

public class ParamsMap extends HashMap<String, String> {

    @Override
    public String put(String key, String value) {
        if (value == null) {
            value = "";
        }
        return super.put(key, value);
    }
}
