/*
 * Serializable status record whose status starts as DELETED (1) and whose view type is always
 * VIEW_TYPE_ORIGIN.
 */
package com.ss.android.module.exposed.publish.origincontent;

import java.io.Serializable;

public class OriginStatus implements OriginViewType, Serializable {
    public static final int DELETED = 1;

    public int status = DELETED;

    public int originViewType() {
        return VIEW_TYPE_ORIGIN;
    }
}
