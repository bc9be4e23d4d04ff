/*
 * The view InviteRecommendPresenter fills: first the candidate rows, then optionally the QQ top
 * card together with those rows.
 */
package com.ss.android.wenda.invitation.view;

import com.bytedance.frameworks.base.mvp.MvpView;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.wenda.api.entity.Invitation.InviteQQCard;

import java.util.List;

public interface InviteRecommendView extends MvpView {
    void showCandidates(List<AdapterItem> items);

    void showTopCard(InviteQQCard card, List<AdapterItem> items);
}
