/*
 * Null-safe emptiness checks for collections: null counts as empty, so isNotEmpty is false for
 * null.
 */
package com.bytedance.article.common.util

public fun <T> Collection<T>?.isEmpty(): Boolean {
    return this == null || this.isEmpty()
}

fun <T> Collection<T>?.isNotEmpty(): Boolean = !isEmpty()
