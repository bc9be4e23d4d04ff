// Stand-in for the maker's router library: marks an activity that routes open.
package com.bytedance.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The values are route urls such as "//question_feed"; SmartRouter maps each of them to the
 * annotated activity when the activity is declared in the manifest.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RouteUri {
    String[] value() default {};
}
