package com.ss.android.article.share.crypto;

import java.io.Serializable;

/**
 * One app that WeChat shares can go out under: its package, its key and its priority (higher first).
 */
public class WxShareKey implements Serializable {
    public String pkg;
    public String key;
    public int priority;
}
