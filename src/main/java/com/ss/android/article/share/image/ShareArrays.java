/*
 * Wraps a set of share items in a fixed-size list backed by the passed array.
 */
package com.ss.android.article.share.image;

import com.ss.android.article.share.action.ShareItem;

import java.util.Arrays;
import java.util.List;

public class ShareArrays
{
    public static List<ShareItem> asList(ShareItem... items)
    {
        return Arrays.asList(items);
    }
}
