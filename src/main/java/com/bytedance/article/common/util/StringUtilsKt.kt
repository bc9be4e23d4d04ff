package com.bytedance.article.common.util

/**
 * False for null as well as for a zero-length sequence.
 */
public fun CharSequence?.isNotEmpty(): Boolean {
    return this != null && this.length != 0
}

/**
 * True only for a non-null sequence with at least one character.
 */
public fun CharSequence?.isNotNullOrEmpty(): Boolean {
    return this != null && this.length != 0
}
