package com.bytedance.article.common.ui.richtext.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a list field of RichContent whose elements are turned into spans by parserType, an
 * ISpandealer with a no-argument constructor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SpanAnnotation {
    Class<?> parserType();
}
