// Stand-in for the maker's retrofit fork: a request with a verb given by name.
package com.bytedance.retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface HTTP {
    /**
     * The verb; a "{NAME}" part is replaced by the @Method("NAME") parameter.
     */
    String method();
}
