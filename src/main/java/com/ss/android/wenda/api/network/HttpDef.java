/*
 * Holds three annotation types with no members and source retention, so they exist only in source
 * and are dropped by the compiler.
 */
package com.ss.android.wenda.api.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class HttpDef {
    @Retention(RetentionPolicy.SOURCE)
    public @interface DiggType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface DiggDidType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface BurySource {}
}
