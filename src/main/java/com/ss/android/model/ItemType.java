package com.ss.android.model;

/**
 * Kinds of items the app keeps state for.
 */
public enum ItemType {
    ARTICLE
}
