/*
 * Loads the follow-layer user list in one GET request and replaces the list's contents with the
 * users in the response. It can also insert one extra cell that carries the add-friend card at the
 * position the server gives. checkHasNextPage always returns false, so the list never asks for a
 * second page.
 */
package com.ss.android.article.wenda.feed.data;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.retrofit2.Call;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.feed.FollowResponse;
import com.ss.android.wenda.api.entity.feed.FollowUserCell;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;
import com.ss.android.wenda.api.page.PageList;

import java.util.List;

public class FollowLayerPage extends PageList<SimpleApiResponse<FollowResponse>, FollowUserCell> {

    @Override
    protected Call<SimpleApiResponse<FollowResponse>> createCall() {
        WendaApi api = ApiServiceFactory.createService("", WendaApi.class);
        return api.sendCustomFollow("GET", "/wendaapp/v1/follow/layer/",
                null, null);
    }


    @Override
    protected void mergeData(SimpleApiResponse<FollowResponse> response, List<FollowUserCell> feedCellList) {
        if (response == null || feedCellList == null || response.data == null
                || CollectionUtils.isEmpty(response.data.users)) {
            return;
        }
        // The list is cleared only after the guard above passes, so a null response or an empty
        // user list leaves the current list unchanged.
        feedCellList.clear();
        feedCellList.addAll(response.data.users);
        int pos = response.data.add_insert_position;
        // The upper bound includes size, so the card can also be appended. With 3 users, position
        // 3 puts the card last, position 4 is skipped, and any negative position means no card is
        // added.
        if (pos >= 0 && pos <= feedCellList.size()) {
            FollowUserCell cell = new FollowUserCell();
            cell.add_friend_card = response.data.add_friend_card;
            feedCellList.add(response.data.add_insert_position, cell);
        }
    }

    @Override
    protected boolean checkHasNextPage(SimpleApiResponse<FollowResponse> response) {
        return false;
    }
}
