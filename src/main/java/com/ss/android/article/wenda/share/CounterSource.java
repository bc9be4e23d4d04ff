package com.ss.android.article.wenda.share;

/**
 * Source of a single integer count, read through getCount2.
 */
public interface CounterSource {
    int getCount2();
}
