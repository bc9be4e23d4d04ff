// Stand-in for the maker's bridge SDK: marks a module method callable as a bridge; it takes (IBridgeContext, JSONObject params).
package com.bytedance.sdk.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface BridgeMethod {
    String value();

    String sync() default "ASYNC";

    String[] params() default {};
}
