/*
 * Holds one repost entry, with its author, content, schema and timestamps, as a Java-serializable
 * object.
 */
package com.ss.android.wenda.api.entity.repost;

import com.ss.android.image.Image;
import com.ss.android.wenda.api.entity.common.ActionData;
import com.ss.android.wenda.api.entity.ugc.user.TTUser;

import java.io.Serializable;
import java.util.List;

public class Repost implements Serializable {
    public ActionData action;
    public List<Image> author_badge;
    public String content;
    public String content_rich_span;
    public String detail_schema;
    public long id;
    public int repost_id_type;
    public boolean is_author;
    public long create_time;
    public TTUser user;

    //是否是被置顶的评论
    public transient boolean isStick = false;

    /**
     * Both flags are transient, so Java serialization skips them and a deserialized Repost sees
     * each as false.
     */
    public transient boolean isAddManully = false;
}
