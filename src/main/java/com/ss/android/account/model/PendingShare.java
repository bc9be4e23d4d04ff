/*
 * Records one share of an item to a list of platforms: identity fields fixed in the constructor
 * plus public counters, status, error details, retry count and flags that other code updates as
 * the share goes on. Each count starts at -1 until a value is assigned.
 */
package com.ss.android.account.model;

import com.ss.android.model.SpipeItem;

import java.util.List;

/**
 * 用来帮助记录正在或者已经进行的分享
 *
 */
public class PendingShare {
    public final String key;

    /** 分享的内容 */
    public final SpipeItem item;

    /** 分享目标平台列表 */
    public final List<AccountPlatform> platforms;

    public final long itemId;

    public int shareCount = -1;

    public int commentCount = -1;

    public int diggCount = -1;

    public int repostCount = -1;

    public int favoriteCount = -1;

    public int status;

    public int errorCode;
    public String errorMessage;
    public String errorText;

    public boolean sent;
    public boolean done;

    public int retryCount;

    public int position;

    public long timestamp;

    public PendingShare(String key, long itemId, SpipeItem item,
                        List<AccountPlatform> platforms) {
        this.key = key;
        this.itemId = itemId;
        this.item = item;
        this.platforms = platforms;
    }

}
