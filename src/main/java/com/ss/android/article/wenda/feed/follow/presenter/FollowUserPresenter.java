/*
 * Loads the follow-recommendation page through FollowLayerPage, turns each cell into an adapter
 * item, sends the batch follow request and keeps cell follow state in step with follow changes.
 * The impression manager is created in onCreate, resumed and paused with the screen, and its data
 * is packed and saved in onDestroy. followUsers shows a blocking progress dialog, sends the
 * selected ids as one comma-joined string, and reports an analytics event right after issuing the
 * request without waiting for the result. Results reach the fragment over the message bus:
 * EmptyBusEvent(1) after a successful follow, and one UserCheckEvent for each cell matched in
 * updateFollowState.
 */
package com.ss.android.article.wenda.feed.follow.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.article.common.impression.ImpressionCallback;
import com.bytedance.article.common.ui.SSProgressDialog;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.action.impression.ImpressionHelper;
import com.ss.android.article.base.feature.app.impression.TTImpressionManager;
import com.ss.android.article.common.bus.event.EmptyBusEvent;
import com.ss.android.article.common.bus.event.UserCheckEvent;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.feed.binder.DividerCardBinder;
import com.ss.android.article.wenda.feed.binder.FollowAddFriendBinder;
import com.ss.android.article.wenda.feed.binder.FollowUserBinder;
import com.ss.android.article.wenda.feed.data.FollowLayerPage;
import com.ss.android.article.wenda.feed.dynamic.FeedCellUtils;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.list.presenter.ListMvpView;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.feed.FollowResponse;
import com.ss.android.wenda.api.entity.feed.FollowUserCell;
import com.ss.android.wenda.api.network.WendaApiCalls;
import com.ss.android.wenda.api.page.PageList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowUserPresenter extends ListPresenter<ListMvpView, SimpleApiResponse<FollowResponse>, FollowUserCell> {
    /**
     * Null until onCreate runs initImpressions, hence the null checks in the lifecycle methods.
     */
    private TTImpressionManager impressionManager;
    private ImpressionCallback impressionProvider;

    public FollowUserPresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Bundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        initImpressions();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (impressionManager != null) {
            impressionManager.resumeImpressions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (impressionManager != null) {
            impressionManager.pauseImpressions();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (impressionManager != null) {
            ImpressionHelper.getInstance()
                    .saveImpressionData(impressionManager.packAndClearImpressions());
        }
    }

    @Override
    protected List<AdapterItem> createItems(boolean fromCache, List<FollowUserCell> data) {
        List<AdapterItem> list = new ArrayList<>();
        // Null or empty data gives an empty list, not null.
        if (CollectionUtils.isEmpty(data)) {
            return list;
        }
        final int len = data.size();
        for (int i = 0; i < len; i++) {
            FollowUserCell cell = data.get(i);
            // An add-friend cell is wrapped in dividers except at the list edges. Example: 5 cells
            // with the card at i=2 give user, user, divider, card, divider, user, user; at i=0 it
            // is card then divider, and at i=4 it is divider then card.
            if (cell.add_friend_card != null) {
                if (i != 0) list.add(new DividerCardBinder(null));
                list.add(new FollowAddFriendBinder(cell.add_friend_card));
                if (i != (len - 1)) list.add(new DividerCardBinder(null));
            } else {
                // Every user binder shares the one impression manager and callback, so items built
                // before onCreate would get nulls.
                list.add(new FollowUserBinder(cell, impressionManager, impressionProvider));
            }
        }
        return list;
    }

    @Override
    protected PageList<SimpleApiResponse<FollowResponse>, FollowUserCell> createPageModel() {
        return new FollowLayerPage();
    }

    public void followUsers(HashSet<String> userIds, int initialCount) {
        // A null or empty set returns before any dialog or request is made.
        if (userIds == null || userIds.isEmpty()) return;
        final SSProgressDialog dialog = new SSProgressDialog();
        // Not cancelable; only the two callbacks below dismiss it.
        dialog.setCancelable(false);
        dialog.show(getContext());
        // Taken from a HashSet, so the order of ids in the joined string is not fixed.
        final String[] ss = userIds.toArray(new String[userIds.size()]);
        WendaApiCalls.followUsers(TextUtils.join(",", ss),
                Integer.valueOf("213").intValue(), 0, new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, SsResponse<String> ssResponse) {
                        // A non-successful response or a JSON parse error shows the failure toast
                        // and dismisses the dialog. Success requires err_no 0 and a follow_status
                        // object, and it then posts EmptyBusEvent(1).
                        if (ssResponse != null && ssResponse.isSuccessful()) {
                            String response = ssResponse.body();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int errno = jsonObject.optInt("err_no");
                                JSONObject dataObject = jsonObject.optJSONObject("follow_status");
                                // optInt gives 0 when err_no is missing, so only follow_status
                                // decides in that case.
                                if (errno != 0 || dataObject == null) {
                                    ToastUtils.showToast(getContext(), R.string.user_toast_follow_failure);
                                } else {
                                    ToastUtils.showToast(getContext(), R.string.user_toast_follow);
                                    BusProvider.post(new EmptyBusEvent(1));
                                }
                            } catch (JSONException e) {
                                ToastUtils.showToast(getContext(), R.string.user_toast_follow_failure);
                            }
                        } else {
                            ToastUtils.showToast(getContext(), R.string.user_toast_follow_failure);
                        }
                        // Reached on every onResponse path, including parse failure, so the dialog
                        // never stays up after a response.
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable throwable) {
                        ToastUtils.showToast(getContext(), R.string.user_toast_follow_failure);
                        dialog.dismiss();
                    }
                });
        // Sent as soon as the request is enqueued, whether or not it later succeeds.
        reportFollowEvent(ss, initialCount);
    }

    public FollowResponse getFollowResponse() {
        // Null when the page model has no response yet; the fragment treats that as nothing
        // loaded.
        return pageModel.getData() == null ? null : pageModel.getData().data;
    }

    public boolean updateFollowState(int action, int forumId, BaseUserRelation baseRelation) {
        // Any other action, or a null relation, returns false without touching the cells.
        if (baseRelation == null || action != 1009) return false;
        boolean dataChanged = false;
        if (pageModel != null) {
            // Changes are made to the cell objects returned by copyItems, and the list is not
            // rebuilt here.
            List<FollowUserCell> items = pageModel.copyItems();
            if (CollectionUtils.isEmpty(items)) return false;
            for (FollowUserCell item: items) {
                if (item == null) continue;
                User user = item.user;
                // user_id is compared as text, so an mUserId of 42 matches user_id "42".
                if (user != null && TextUtils.equals(user.user_id, String.valueOf(baseRelation.mUserId))) {
                    user.is_following = baseRelation.isFollowing() ? 1 : 0;
                    item.is_choice = baseRelation.isFollowing() ? 1 : 0;
                    // notify list
                    BusProvider.post(new UserCheckEvent(user.user_id, baseRelation.isFollowing()));
                    dataChanged = true;
                }
            }
        }
        return dataChanged;
    }

    private void reportFollowEvent(String[] ssArr, int notDefaultFollowNum) {
        JSONObject extraObj = new JSONObject();
        try {
            extraObj.put("user_id_list", TextUtils.join(",", ssArr));
            extraObj.put("follow_type", "from_recommend");
            // follow_num is the count of ids sent, while not_default_follow_num is the value the
            // fragment computed.
            extraObj.put("follow_num", ssArr.length);
            extraObj.put("not_default_follow_num", notDefaultFollowNum);
            extraObj.put("category_name", "answer_follow");
        } catch (JSONException e) {
            // ignore
        }
        FeedCellUtils.sendListEventWithExtras("rt_follow", "follow_cold_start", extraObj);
    }

    private void initImpressions() {
        impressionManager = new TTImpressionManager();
        // The impression type and key are fixed for all user binders, and no extras are attached.
        impressionProvider = new ImpressionCallback() {
            @Override
            public int getImpressionType() {
                return 19;
            }

            @Override
            public String getImpressionKey() {
                return "u11_recommend_user";
            }

            @Override
            public JSONObject getImpressionExtras() {
                return null;
            }
        };
    }
}
