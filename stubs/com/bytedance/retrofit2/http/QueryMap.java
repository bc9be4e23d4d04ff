// Stand-in for the maker's retrofit fork: the parameter (a map) adds query parameters.
package com.bytedance.retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface QueryMap {
    /**
     * True: names and values are url-encoded here; false: they are taken as already encoded.
     */
    boolean encode() default false;
}
