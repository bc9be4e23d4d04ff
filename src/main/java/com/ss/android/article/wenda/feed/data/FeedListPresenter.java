/*
 * Presents the recommended feed list. A RecommendFeedPage supplies pages of FeedCell, and
 * createItems wraps each cell in a FeedCellItem for the adapter. The other methods then edit the
 * page model in place when follows, unfollows, dividers or dislikes change. The
 * FeedVisibilityListener given at construction is shared by the page model, every item and the
 * analytics extras, where it serves as the category source. Side requests run on their own: the
 * hot bar list is fetched with this presenter as its callback, a follow request refreshes the feed
 * when it succeeds, and dislikes are passed to an ActionHandler.
 */
package com.ss.android.article.wenda.feed.data;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.action.ActionHandler;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.util.JsonBuilder;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.dynamic.FeedCache;
import com.ss.android.article.wenda.feed.dynamic.FeedCellUtils;
import com.ss.android.article.wenda.feed.list.FeedListView;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.article.wenda.feed.view.FeedCellItem;
import com.ss.android.article.wenda.feed.view.FeedItemViewManager;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseListAdapter2;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.article.wenda.utils.WendaUtils;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.model.DislikeEvent;
import com.ss.android.model.ItemIdInfo;
import com.ss.android.newmedia.helper.prefs.AppPreferences;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.common.Tips;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.common.dynamic.Dynamic;
import com.ss.android.wenda.api.entity.feed.FeedCell;
import com.ss.android.wenda.api.entity.feed.FeedDataResponse;
import com.ss.android.wenda.api.entity.feed.FilterWord;
import com.ss.android.wenda.api.entity.feed.FollowUserCell;
import com.ss.android.wenda.api.entity.oldhottalk.HotTalkBrow;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;
import com.ss.android.wenda.api.network.WendaApiCalls;
import com.ss.android.wenda.api.page.PageList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedListPresenter extends ListPresenter<FeedListView, SimpleApiResponse<FeedDataResponse>, FeedCell> implements Callback<SimpleApiResponse<HotTalkBrow>> {

    private final static String TAG = "";
    /**
     * The same listener goes to every FeedCellItem, to the RecommendFeedPage and to the follow
     * analytics, which read getCategoryName from it.
     */
    private FeedVisibilityListener categoryProvider;
    private ActionHandler dislikeSender;

    public FeedListPresenter(Context context, FeedVisibilityListener listener) {
        super(context);
        this.categoryProvider = listener;
        dislikeSender = new ActionHandler(context);
    }

    @Override
    protected List<AdapterItem> createItems(boolean refresh, List<FeedCell> data) {
        List<AdapterItem> items = new ArrayList<>();
        if (CollectionUtils.isEmpty(data)) {
            return items;
        }

        for (FeedCell cell : data) {
            FeedCellItem item = new FeedCellItem(cell, categoryProvider);
            items.add(item);
        }

        return items;
    }

    @Override
    public void onResponse(Call<SimpleApiResponse<HotTalkBrow>> call, SsResponse<SimpleApiResponse<HotTalkBrow>> response) {
        // The hot bar is updated only while a view is attached and the response carries data; any
        // other case leaves the current bar as it is.
        if(hasMvpView() && response != null && response.isSuccessful() && response.body() != null
                && response.body().data != null) {
            HotTalkBrow hotTalkBrow = response.body().data;
            getMvpView().updateHotBarList(hotTalkBrow.hotbar_list);
        }
    }

    @Override
    public void onFailure(Call<SimpleApiResponse<HotTalkBrow>> call, Throwable t) {
        if (!hasMvpView()) return;
    }

    public void loadHotTalkBrow() {
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        // A GET with no query parameters and no body, answered on this presenter's onResponse or
        // onFailure.
        Call<SimpleApiResponse<HotTalkBrow>> call = wendaApi.sendCustomOldHotTalk("GET", "/wendaapp/v1/hottalk/brow/", new HashMap<String, String>(), null);
        call.enqueue(this);
    }

    @Override
    protected PageList<SimpleApiResponse<FeedDataResponse>, FeedCell> createPageModel() {
        return new RecommendFeedPage(categoryProvider);
    }


    public Tips getTips() {
        if(pageModel != null) {
            SimpleApiResponse<FeedDataResponse> response = pageModel.getData();
            if(response != null && response.data != null) {
                return response.data.tips;
            }
        }
        return null;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    /**
     * The cast depends on createPageModel, which always builds a RecommendFeedPage.
     */
    public long getFeedCursor() {
        return ((RecommendFeedPage) pageModel).getMinBehotTime();
    }

    @Override
    public void refreshData() {
        // Runs after the superclass refresh and then filters the items the page model holds. The
        // loop calls copyItems again on each pass, so the size and indices it checks match the
        // removals it has already made.
        super.refreshData();
        // 这里当取消了关注时把目标用户的内容全部屏蔽掉
        ArrayList<String> list = WendaUtils.getUnfollowUserIds();
        for (int i = 0; i < pageModel.copyItems().size(); i++) {
            FeedCell feedCell = pageModel.copyItems().get(i);
            if (feedCell != null
                    && feedCell.cell_type == 271
                    && feedCell.dongtai_cell != null
                    && feedCell.dongtai_cell.dongtai != null
                    && feedCell.dongtai_cell.dongtai.user != null
                    && list.contains(feedCell.dongtai_cell.dongtai.user.user_id)) {
                // A matching cell of type 271 is removed together with the divider right after it,
                // if there is one. For [A, divider, B] with A matching, removeRange(0, 2) leaves
                // [B], and i-- makes the loop test index 0 again so B is not skipped.
                int removeNum = 1;
                if (i < pageModel.copyItems().size() - 1
                        && FeedCellUtils.isDividerViewType(pageModel.copyItems().get(i + 1).displayType))
                    removeNum = 2;
                pageModel.removeRange(i, removeNum);
                i--;
            }
        }

        // A last-read marker left at the head of the list after the refresh is dropped.
        if (!pageModel.copyItems().isEmpty() && pageModel.copyItems().get(0).displayType == FeedItemViewManager.FeedViewType.VIEW_TYPE_LAST_READ
                .getValue()) {
            pageModel.removeItem(0);
        }

        // The preference entry is removed only after the filtering above has used the id list.
        AppPreferences.getInstance().remove("unfollow_user_list");
    }


    /**
     * Copies a follow change into every cell that shows the affected user and returns true if at
     * least one cell was changed. It acts only for event type 1009 with a non-null relation and
     * page model. Cells of type 269 update each matching user in the recommendation list, together
     * with its is_choice. Cells of type 271 update the dynamic's author. All other cells update
     * the answer layer user. Only the last two kinds are written back to FeedCache.
     */
    public boolean updateFollowState(int eventType, int actionType, BaseUserRelation userRelation) {
        boolean updateFeed = false;
        if (userRelation != null && eventType == 1009 && pageModel != null) {
            List<FeedCell> items = pageModel.copyItems();

            if (CollectionUtils.isEmpty(items))
                return updateFeed;

            // For action types 101 and 102 the cached feeds of that user are evicted first, before
            // the cell loop runs.
            if (actionType == 101 || actionType == 102)
                FeedCache.removeUserFeeds(String.valueOf(userRelation.mUserId));

            for (FeedCell cell : items) {
                if (cell == null)
                    continue;
                if (cell.cell_type == 269) {
                    if (cell.follow_reco_user_cell == null)
                        continue;
                    for (FollowUserCell followUserCell : cell.follow_reco_user_cell.user_list) {
                        if (followUserCell == null) {
                            continue;
                        }
                        User user = followUserCell.user;
                        if (user != null && TextUtils.equals(user.user_id, String.valueOf(userRelation.mUserId))) {
                            updateFeed = true;
                            user.is_following = userRelation.isFollowing() ? 1 : 0;
                            followUserCell.is_choice = userRelation.isFollowing() ? 1 : 0;
                        }
                    }
                } else if (cell.cell_type == 271) {
                    if (cell.dongtai_cell == null || cell.dongtai_cell.dongtai == null)
                        continue;
                    User user = cell.dongtai_cell.dongtai.user;
                    if (user == null || !TextUtils.equals(user.user_id, String.valueOf(userRelation.mUserId)))
                        continue;
                    updateFeed = true;
                    user.is_following = userRelation.isFollowing() ? 1 : 0;
                    Dynamic dynamic = cell.dongtai_cell.dongtai;
                    // Follow style 2 is turned into 1 once the author is matched; any other style
                    // is kept.
                    if (dynamic.mFollowStyle == 2) {
                        dynamic.mFollowStyle = 1;
                    }

                    FeedCache.updateCell(cell);
                } else {
                    if (cell.answer_layer_struct == null)
                        continue;
                    User user = cell.answer_layer_struct.user;
                    if (user == null || !TextUtils.equals(user.user_id, String.valueOf(userRelation.mUserId)))
                        continue;
                    updateFeed = true;
                    user.is_following = userRelation.isFollowing() ? 1 : 0;
                    user.mIsShowFollow = 1;
                    FeedCache.updateCell(cell);
                }
            }
        }
        return updateFeed;
    }

    public void reloadFeed() {
        if (pageModel != null) {
            pageModel.onPrepare();
            if (!pageModel.isListEmpty()) {
                pageModel.removeRange(0, pageModel.size());
            }
        }
    }

    /**
     * Sends one follow request for all selected ids, joined with commas. A null or empty set
     * returns without a request or an event. The request and the analytics event join the same
     * array, so both list the ids in one order even though a HashSet has no fixed order.
     * originSelected is passed on to the event unchanged.
     */
    public void followRecommendedUsers(final HashSet<String> selectedUserIds, int originSelected) {
        if (null == selectedUserIds || selectedUserIds.isEmpty()) {
            return;
        }
        String[] items = selectedUserIds.toArray(new String[selectedUserIds.size()]);
        final String follows = TextUtils.join(",", items);
        String from = Integer.valueOf(214).toString();

        WendaApiCalls.followUsers(follows, Integer.valueOf(from), 0, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, SsResponse<String> response) {
                if (response != null && response.isSuccessful()) {
                    String body = response.body();
                    JSONObject jsonObject = null;
                    try {
                        // Success needs both err_no 0 and a follow_status object. A missing err_no
                        // reads as 0 through optInt, so follow_status decides. Success refreshes
                        // the feed, so refreshData can drop content of users that are no longer
                        // followed. An unparsable body, a failed response and a network failure
                        // all show the same failure toast.
                        jsonObject = new JSONObject(body);
                        int err_no = jsonObject.optInt("err_no");
                        JSONObject followStatus = jsonObject.optJSONObject("follow_status");
                        if (err_no == 0 && followStatus != null) {
                            ToastUtils.showToast(getContext(), R.string.user_toast_follow);
                            FeedListPresenter.this.refreshData();
                        } else {
                            ToastUtils.showToast(getContext(), R.string.user_toast_follow_failure);
                        }
                    } catch (JSONException e) {
                        Logger.e(e.getMessage());
                        ToastUtils.showToast(getContext(), R.string.user_toast_follow_failure);
                    }
                } else {
                    ToastUtils.showToast(getContext(), R.string.user_toast_follow_failure);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ToastUtils.showToast(getContext(), R.string.user_toast_follow_failure);
            }
        });

        // The event is sent once the follow call has been made and does not depend on which
        // callback later runs.
        sendFollowFeedEnd(items, originSelected);
    }

    private void sendFollowFeedEnd(String[] items, int originSelected) {
        JSONObject extras = new JSONObject();
        // A JSONException here is ignored, so the event is still sent with the fields that were
        // put before it.
        try {
            extras.put("user_id_list", TextUtils.join(",", items));
            extras.put("follow_type", "from_recommend");
            extras.put("follow_num", items.length);
            extras.put("not_default_follow_num", originSelected);
            extras.put("category_name", categoryProvider.getCategoryName());
        } catch (JSONException e) {
            //do nothing
        }
        FeedCellUtils.sendListEventWithExtras("rt_follow", "follow_feed_end", extras);
    }

    /**
     * 在列表中插入分割线
     *
     * @param position 插入前的item position
     * @param adapter  列表适配器
     */
    public void updateDividers(int position, BaseListAdapter2 adapter) {
        // Adds a divider around the item at position and reports the affected range to the view.
        // Nothing happens without a view. Neighbours outside the list keep the unknown type.
        // prevNum starts at 1 and grows by one for a divider before the item and by one for a
        // divider after it; a divider before also moves insertPos back by one. For example, with
        // 10 items, position 4, a plain item before and a divider after, insertPos is 4 and
        // prevNum is 2. A divider cell then goes to 6, and the state update covers 4 with count 2.
        if (!hasMvpView()) {
            return;
        }
        int prevType = FeedItemViewManager.FeedViewType.VIEW_TYPE_UNKNOWN.getValue();
        int nextNextType = FeedItemViewManager.FeedViewType.VIEW_TYPE_UNKNOWN.getValue();
        int prevPrevType = FeedItemViewManager.FeedViewType.VIEW_TYPE_UNKNOWN.getValue();
        int listSize = adapter.getItemCount();
        int prevNum = 1;
        if (position > 0) {
            prevPrevType = position > 1 ? adapter.getItemViewType(position - 2) :
                    FeedItemViewManager.FeedViewType.VIEW_TYPE_UNKNOWN.getValue();
            prevType = adapter.getItemViewType(position - 1);
        }
        int nextType = FeedItemViewManager.FeedViewType.VIEW_TYPE_UNKNOWN.getValue();
        if (position < listSize - 1) {
            nextType = adapter.getItemViewType(position + 1);
            if (position < listSize - 2) {
                nextNextType = adapter.getItemViewType(position + 2);
            }
        }

        boolean prevLastRead = prevType == FeedItemViewManager.FeedViewType.VIEW_TYPE_LAST_READ.getValue();
        boolean nextLastRead = nextType == FeedItemViewManager.FeedViewType.VIEW_TYPE_LAST_READ.getValue();
        int insertPos;
        // The start moves back one step when the previous item is already a divider, or when the
        // item is the last one and follows a last-read marker.
        if (!FeedCellUtils.isDividerViewType(prevType) && (position != listSize - 1 || !prevLastRead)) {
            insertPos = position;
        } else {
            insertPos = position - 1;
            prevNum++;
        }

        if (FeedCellUtils.isDividerViewType(nextType)
                || position == 0 && nextLastRead) {
            prevNum++;
        }
        // A new divider goes only between two items, never at index 0 or the last index, and never
        // next to a last-read marker. It becomes a card divider when the item two before or two
        // after is a card, and a plain divider otherwise.
        if (!prevLastRead && !nextLastRead && insertPos != 0 && insertPos != listSize - 1) {    //分割线只允许插到中间无最后已看的情况，且只允许插一个分割线
            FeedCell cell = new FeedCell();
            boolean prev = FeedCellUtils.isCardViewType(prevPrevType);
            boolean next = FeedCellUtils.isCardViewType(nextNextType);
            if (prev || next) {
                cell.displayType = FeedItemViewManager.FeedViewType.VIEW_TYPE_DIVIDER_CARD
                        .getValue();
            } else {
                cell.displayType = FeedItemViewManager.FeedViewType.VIEW_TYPE_DIVIDER.getValue();
            }
            getMvpView().updateFeedCell(insertPos + prevNum, cell, false);
        }
        getMvpView().updateItemState(insertPos, prevNum, true);
    }

    public void openAnswerSearch() {
        // Opens the in-app search on the answer tab, with a JSON extra whose enter_from is
        // "answer", and then logs the click.
        UrlBuilder urlBuilder = new UrlBuilder("sslocal://search");
        JsonBuilder extraJsonBuilder = new JsonBuilder();
        extraJsonBuilder.put("enter_from", "answer");
        urlBuilder.addParam("", extraJsonBuilder.getJson().toString());
        urlBuilder.addParam("tab_name", "answer");
        AdsAppActivity.startAdsAppActivity(getContext(), urlBuilder.build(), null);
        AppLogNewUtils.onEventV3("click_answer_search_button", null);
    }

    /**
     * Dislikes a cell. The ids of its selected filter words go both into the dislike payload and
     * into the "reason" of the analytics extras, which also receive group_id. If the JSON step
     * fails, the DislikeEvent is still sent with whatever payload was built. The cell's cell_id
     * fills both ids of the ItemIdInfo, and the current time stamps the event before the
     * ActionHandler handles it.
     */
    public void sendDislikeAction(final FeedCell feedCell, String id, JSONObject extraJsonObj) {

        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray filterWordIds = new JSONArray();
            for (FilterWord filterWord : feedCell.filter_words) {
                // Only words whose isSelected is positive are sent; with none selected the array
                // is sent empty.
                if (filterWord.isSelected > 0) {
                    filterWordIds.put(filterWord.id);
                }
            }
            jsonObject.put("filter_words", filterWordIds);
            extraJsonObj.put("reason", filterWordIds);
            extraJsonObj.put("group_id", id);
            AppLogNewUtils.onEventV3("dislike_confirm_with_reason", extraJsonObj);
        } catch (JSONException e) {
            Logger.e(TAG, "exception in sendDislikeAction : " + e.toString());
        }

        DislikeEvent event = new DislikeEvent("dislike",
                new ItemIdInfo(feedCell.cell_id, feedCell.cell_id, 1), 1,
                System.currentTimeMillis(), jsonObject.toString());


        dislikeSender.handleAction(event);

    }
}
