/*
 * Pages through the people the user follows, ten at a time, and shows each one as an invite row
 * for the question given in the arguments. onCreate reads the question id, api_param and
 * gd_ext_json before the base class starts. Each page request sends them, and each row keeps them
 * for its invite call and its event. After each load, the reply's add-friend card is kept, and it
 * is shown when the reply's flag asks for it.
 */
package com.ss.android.wenda.invitation.presenter;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.retrofit2.Call;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.wenda.api.entity.Invitation.AddFriendCard;
import com.ss.android.wenda.api.entity.Invitation.InviteUserCell;
import com.ss.android.wenda.api.entity.Invitation.MyFollowDataResponse;
import com.ss.android.wenda.api.entity.SimpleListResponse;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.api.paging.PagedList;
import com.ss.android.wenda.invitation.view.InviteFriendView;
import com.ss.android.wenda.invitation.view.InviteUserItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The people the user follows, paged by offset, each with an invite button; the reply may carry
 * a card that leads to adding friends.
 */
public class InviteFriendPresenter extends ListPresenter<InviteFriendView, SimpleListResponse<MyFollowDataResponse, InviteUserCell>, InviteUserCell> {
    /**
     * These three come from the arguments in onCreate and stay null when no arguments were given.
     */
    private String qid;
    private String apiParam;
    private String gdExtJson;
    /**
     * Replaced by each reply that carries data. A reply without data keeps the card from before,
     * so getAddFriendCard returns the last card received.
     */
    private AddFriendCard addFriendCard;

    public InviteFriendPresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        // The fields are filled before super.onCreate, so they are already set for anything the
        // base class runs from there, including createCall.
        if (arguments != null) {
            qid = arguments.getString("qid");
            apiParam = arguments.getString("api_param");
            gdExtJson = arguments.getString("gd_ext_json");
        }
        super.onCreate(arguments, savedInstanceState);
    }

    public AddFriendCard getAddFriendCard() {
        return addFriendCard;
    }

    @Override
    protected PageList<SimpleListResponse<MyFollowDataResponse, InviteUserCell>, InviteUserCell> createPageModel() {
        return new PagedList<SimpleListResponse<MyFollowDataResponse, InviteUserCell>, InviteUserCell>() {
            @Override
            protected Call<SimpleListResponse<MyFollowDataResponse, InviteUserCell>> createCall() {
                Map<String, String> params = new HashMap<>();
                params.put("qid", qid);
                params.put("count", String.valueOf(10));
                // The offset comes from the last reply held unless there is none, its data is
                // null, or it is stale, in which case it is 0.
                params.put("offset", String.valueOf(getData() != null && getData().data != null && !isDataStale()
                        ? getData().data.offset : 0L));
                // api_param is left out of the request when it is null, while qid is put in
                // whatever its value.
                if (apiParam != null) {
                    params.put("api_param", apiParam);
                }
                return ApiServiceFactory.createService("", WendaApi.class)
                        .sendCustomMyFollowData("GET", "/wendaapp/v1/invite/myfollow/", params, null);
            }
        };
    }

    @Override
    public void onLoadFinished(boolean hasHeader, boolean isPlaceholder) {
        // The card is stored before super.onLoadFinished runs, so anything it triggers sees the
        // new card through getAddFriendCard.
        SimpleListResponse<MyFollowDataResponse, InviteUserCell> response = pageModel.getData();
        if (response != null && response.data != null) {
            addFriendCard = response.data.add_friend_card;
        }
        super.onLoadFinished(hasHeader, isPlaceholder);
        // The card is handed to the view only when the reply's is_show_add_friend_card is positive
        // and a card came with it.
        if (response != null && response.data != null && response.data.is_show_add_friend_card > 0
                && addFriendCard != null && hasMvpView()) {
            getMvpView().showAddFriendCard(addFriendCard);
        }
    }

    @Override
    protected List<AdapterItem> createItems(boolean hasHeader, List<InviteUserCell> data) {
        List<AdapterItem> items = new ArrayList<>();
        for (InviteUserCell cell : data) {
            if (cell != null && cell.user != null) {
                // Rows made here carry the position tag friends in their invite event.
                items.add(new InviteUserItem(cell, qid, apiParam, gdExtJson, "friends"));
            }
        }
        return items;
    }
}
