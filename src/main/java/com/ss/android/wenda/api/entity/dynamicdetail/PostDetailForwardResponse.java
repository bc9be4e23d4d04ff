/*
 * Serializable holder for a page of reposts, with pinned reposts kept in a separate list, plus
 * paging fields and an error code with tips.
 */
package com.ss.android.wenda.api.entity.dynamicdetail;

import com.ss.android.wenda.api.entity.repost.Repost;

import java.io.Serializable;
import java.util.List;

public class PostDetailForwardResponse implements Serializable {
    public List<Repost> stick_reposts;
    public int total_number;
    public int err_no;
    public boolean has_more;
    public String err_tips;
    public List<Repost> reposts;
    public int offset;
}
