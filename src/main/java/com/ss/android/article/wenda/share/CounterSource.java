package com.ss.android.article.wenda.share;

/**
 * Source of a single integer count, read through getCount.
 */
public interface CounterSource {
    int getCount();
}
