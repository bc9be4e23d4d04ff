/*
 * Holds the request settings for the recommended-invitee list of a question and turns a candidate
 * group from the reply into rows. requestRecommend must be called first, because it stores the
 * question id, api_param, gd_ext_json and the callback. fetchRecommendUsers then sends the
 * request, and the reply goes to that callback. The caller passes the chosen candidate group back
 * to bindTopUser.
 */
package com.ss.android.wenda.invitation.presenter;

import android.content.Context;

import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.bytedance.retrofit2.Callback;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.wenda.api.entity.Invitation.CandidateUserResponse;
import com.ss.android.wenda.api.entity.Invitation.InviteUserCell;
import com.ss.android.wenda.api.entity.Invitation.InviteUserResponse;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.network.WendaApiCalls;
import com.ss.android.wenda.invitation.view.InviteRecommendView;
import com.ss.android.wenda.invitation.view.InviteUserItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the users recommended for a question and hands the first candidate group to the view,
 * with the QQ invite card on top when the group has one.
 */
public class InviteRecommendPresenter extends AbsMvpPresenter<InviteRecommendView> {
    private String qid;
    private String apiParam;
    private String gdExtJson;
    private Callback<SimpleApiResponse<InviteUserResponse>> callback;

    public InviteRecommendPresenter(Context context) {
        super(context);
    }

    /**
     * Keeps what every later request is sent with; the replies go to the callback.
     */
    public void requestRecommend(String qid, String apiParam, String gdExtJson,
                                 Callback<SimpleApiResponse<InviteUserResponse>> callback) {
        this.qid = qid;
        this.apiParam = apiParam;
        this.gdExtJson = gdExtJson;
        this.callback = callback;
    }

    /**
     * Until requestRecommend has stored a callback, this does nothing and sends no request.
     */
    public void fetchRecommendUsers() {
        if (callback == null) {
            return;
        }
        WendaApiCalls.fetchInviteUserList(qid, apiParam, callback);
    }

    public void bindTopUser(CandidateUserResponse candidate) {
        // The group is dropped when there is no view to show it on.
        if (candidate == null || !hasMvpView()) {
            return;
        }
        List<AdapterItem> items = new ArrayList<>();
        if (candidate.candidate_invite_user != null) {
            for (InviteUserCell cell : candidate.candidate_invite_user) {
                if (cell != null && cell.user != null) {
                    // Users without data are skipped. Each row gets the position tag recommend for
                    // its invite event.
                    items.add(new InviteUserItem(cell, qid, apiParam, gdExtJson, "recommend"));
                }
            }
        }
        // The candidate rows are shown even when the list is empty. The QQ top card, when present,
        // also receives the same item list.
        getMvpView().showCandidates(items);
        if (candidate.invite_qq_card != null) {
            getMvpView().showTopCard(candidate.invite_qq_card, items);
        }
    }
}
