/*
 * Holds per-item interaction counters and the viewing user's digg, bury and repin flags as plain
 * public fields, using Java serialization. Equality and hashing look only at the digg, forward,
 * comment and read counters and the two delete flags, so two instances that differ in category,
 * type or bury counts still compare equal.
 */
package com.ss.android.wenda.api.entity.common;

import java.io.Serializable;

public class ActionData implements Serializable {
    public int bury_count;
    public String category_name;
    public int comment_count;
    public boolean delete;
    public int digg_count;
    public int forward_count;
    public boolean origin_delete;
    public long origin_gid;
    public int play_count;
    public int read_count;
    public String show_tip;
    public int type;

    public int user_bury;
    public int user_digg;
    public int user_repin;

    public ActionData() {}

    /**
     * Only the category and type are set; every counter and flag keeps its zero or false default.
     */
    public ActionData(String category, int type) {
        category_name = category;
        this.type = type;
    }

    /**
     * Any argument that is not an ActionData falls back to Object.equals, which is identity, so it
     * never matches here.
     */
    public boolean equals(Object o) {
        if (o instanceof ActionData)
            return this.user_digg == ((ActionData) o).user_digg &&
                    this.forward_count == ((ActionData) o).forward_count &&
                    this.comment_count == ((ActionData) o).comment_count &&
                    this.read_count == ((ActionData) o).read_count &&
                    this.digg_count == ((ActionData) o).digg_count &&
                    this.delete == ((ActionData) o).delete &&
                    this.origin_delete == ((ActionData) o).origin_delete &&
                    this.user_digg == ((ActionData) o).user_digg;

        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Combines the fields that equals compares with the usual multiply-by-31 chaining,
        // counting booleans as 1 or 0, so equal instances hash alike; for example, all zeros and
        // false give 0.
        int result = user_digg;
        result = 31 * result + forward_count;
        result = 31 * result + comment_count;
        result = 31 * result + read_count;
        result = 31 * result + digg_count;
        result = 31 * result + (delete ? 1 : 0);
        result = 31 * result + (origin_delete ? 1 : 0);
        return result;
    }
}
