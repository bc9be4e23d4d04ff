/*
 * Reply to a dongtai comment request that adds an error tip and a Detail of collected ids to the
 * base fields. Success is judged by errNo == 0, and parseJson overwrites the base's errno with
 * "err_no", which defaults to 0 when absent.
 */
package com.ss.android.action.comment.base.dongtai;

import android.util.Pair;

import com.ss.android.action.comment.base.CommentResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DongtaiCommentResponse extends CommentResponse {

    private Detail detail = null;
    private long groupId;
    private long dongtaiId;
    private long replyDongtaiId;
    private String errTips;
    private int actionType;

    public DongtaiCommentResponse(int actionType) {
        this.actionType = actionType;
    }

    public Detail getDetail() {
        return detail;
    }

    public void setDetail(Detail detail) {
        this.detail = detail;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setDongtaiId(long dongtaiId) {
        this.dongtaiId = dongtaiId;
    }

    public void setReplyDongtaiId(long replyDongtaiId) {
        this.replyDongtaiId = replyDongtaiId;
    }

    public String getErrTips() {
        return errTips;
    }

    @Override
    public boolean isSuccess() {
        return errNo == 0;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        super.parseJson(jsonObject);
        // Detail is created once and reused, so repeated parses append to the same lists.
        if (null == detail) {
            detail = new Detail();
        }
        try {

            errNo = jsonObject.optInt("err_no");
            errTips = jsonObject.optString("err_tips");

            detail.name = jsonObject.optString("name");
            long tmpdongtaiId = jsonObject.optLong("dongtai_id", 0);
            if (tmpdongtaiId > 0) {
                detail.dongtaiIds.add(tmpdongtaiId);
            }

            long dongtaiCommentId = jsonObject.optLong("dongtai_comment_id", 0);
            long replyDongtaiId = jsonObject.optLong("reply_dongtai_id", 0);

            // A pair is recorded only when both ids are positive, with replyDongtaiId as first and
            // dongtaiCommentId as second.
            if (replyDongtaiId > 0 && dongtaiCommentId > 0) {
                detail.replyPairs.add(new Pair(replyDongtaiId, dongtaiCommentId));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Holds the name and ids read from replies; ids are added only when positive.
     */
    public static class Detail {
        public String name;
        public List<Long> commentIds = new ArrayList<Long>();
        public List<Long> dongtaiIds = new ArrayList<Long>();
        public List<Pair<Long, Long>> replyPairs = new ArrayList<Pair<Long, Long>>();
        public int status;
    }
}
