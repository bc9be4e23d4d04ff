package com.bytedance.article.common.util

/**
 * False for null as well as for a zero-length sequence.
 */
public fun CharSequence?.isNotEmpty(): Boolean {
    return this != null && this.length != 0
}
