/*
 * Keeps one dynamic item's digg button in step with its model. bind draws the current state and
 * installs a throttled click handler, and each click flips the model and the view at once, before
 * the request is sent. The request's callback posts a DiggBuryEvent on the message bus when the
 * server accepts, or calls revertDigg to undo the local flip otherwise. The layout's tag under
 * tag_bind_id records which item it shows, so a late callback only redraws when the layout still
 * shows that item.
 */
package com.ss.android.article.wenda.feed.dynamic;

import android.support.annotation.NonNull;
import android.view.View;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.article.common.bus.event.DiggBuryEvent;
import com.ss.android.article.wenda.digg.NewDiggLayout;
import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.common.CommitDiggData;
import com.ss.android.wenda.api.entity.common.dynamic.Dynamic;
import com.ss.android.wenda.api.network.WendaApiCalls;

/**
 * Binds the digg button of a dynamic item.
 */
public class DiggBinder {
    /**
     * Layout this binder draws into; bind does nothing while it is null.
     */
    private NewDiggLayout layout;
    /**
     * Feed key read once from the source at construction; reportDiggEvent uses it to choose the
     * report values.
     */
    private String category;
    private FeedVisibilityListener source;

    public DiggBinder(NewDiggLayout layout, @NonNull FeedVisibilityListener source) {
        this.layout = layout;
        this.source = source;
        this.category = source.getFeedKey();
    }

    /**
     * Each call replaces the previous click listener, so a recycled layout acts on the item bound
     * most recently.
     */
    public void bind(final Dynamic dynamic) {
        if (layout == null || dynamic == null) {
            return;
        }
        renderDiggState(dynamic);
        layout.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                toggleDigg(dynamic);
            }
        });
    }

    /**
     * removes the click listener
     */
    public void unbind() {
        layout.setOnClickListener(null);
    }

    /**
     * The shown count is the sum of user and anonymous diggs, e.g. 3 user plus 2 anonymous shows
     * 5; the tag written here is what revertDigg compares against later.
     */
    protected void renderDiggState(Dynamic dynamic) {
        int diggCount = dynamic.user_digg_count + dynamic.anonymous_digg_count;
        layout.setDiggStatus(dynamic.is_digg > 0);
        layout.setDiggCount(diggCount);
        layout.setTag(R.id.tag_bind_id, dynamic.dongtai_id);
    }
    
    private void toggleDigg(final Dynamic dynamic) {
        // Flips 0 to 1 or 1 to 0; the new value decides both the count change and the request
        // sent.
        dynamic.is_digg = 1 - dynamic.is_digg;
        final boolean digged = dynamic.is_digg > 0;
        // Login state is captured once and handed to revertDigg, so a rollback adjusts the same
        // counter even if the login changes before the response arrives.
        final boolean loggedIn = SpipeData.getInstance().isLoggedIn();
        if (loggedIn) {
            dynamic.user_digg_count += (digged ? 1 : -1);
        } else {
            dynamic.anonymous_digg_count += (digged ? 1 : -1);
        }
        int diggCount = dynamic.user_digg_count + dynamic.anonymous_digg_count;
        this.layout.setDiggCount(diggCount);
        this.layout.animateDigg(digged);
        // Sends 1 when the item became digged and 2 when the digg was taken back.
        WendaApiCalls.diggCommit(String.valueOf(dynamic.dongtai_id), 1, null, digged ? 1 : 2, new Callback<SimpleApiResponse<CommitDiggData>>() {
            @Override
            public void onResponse(Call<SimpleApiResponse<CommitDiggData>> simpleApiResponseCall, SsResponse<SimpleApiResponse<CommitDiggData>> response) {
                if (response == null || response.body() == null) {
                    revertDigg(dynamic, digged, loggedIn);
                    return;
                }
                // A body that is not API-ok is rolled back just like a network failure.
                if (response.body().isApiOk() && dynamic != null) {
                    // Carries the model's counts and flags after the change; the second argument
                    // is 4 when the source has impressions enabled, else 0.
                    DiggBuryEvent event = new DiggBuryEvent(0, source.isImpressionEnabled() ? 4 : 0, dynamic.dongtai_id, dynamic.user_digg_count, dynamic.anonymous_digg_count, dynamic.is_digg > 0, dynamic.is_buryed > 0);
                    BusProvider.post(event);
                } else {
                    revertDigg(dynamic, digged, loggedIn);
                }
            }

            @Override
            public void onFailure(Call<SimpleApiResponse<CommitDiggData>> apiResponseCall, Throwable throwable) {
                revertDigg(dynamic, digged, loggedIn);
            }
        });
        // Runs right after the request is queued, so it reports the new local state, not the
        // server's answer.
        reportDiggEvent(dynamic);
    }

    private void revertDigg(Dynamic dynamic, boolean digged, boolean loggedIn) {
        // Skips the rollback if the user has clicked again since: a digg sets is_digg to 1, a
        // second click sets it to 0, then the first request fails; 0 differs from 1, so nothing is
        // undone.
        if (dynamic.is_digg != (digged ? 1 : 0)) {
            return;
        }
        dynamic.is_digg = 1 - dynamic.is_digg;
        if (loggedIn) {
            // Subtracting the step added in toggleDigg cancels it: a digg added 1, so 1 is taken
            // off; an undo added -1, so 1 is put back.
            dynamic.user_digg_count -= (digged ? 1 : -1);
        } else {
            dynamic.anonymous_digg_count -= (digged ? 1 : -1);
        }
        // Both sides are compared as strings because the tag is an Object; a layout rebound to
        // another item is left as it is.
        if (layout != null && String.valueOf(dynamic.dongtai_id).equals(String.valueOf(layout.getTag(R.id.tag_bind_id)))) {
            renderDiggState(dynamic);
        }
    }

    /**
     * report digg
     */
    private void reportDiggEvent(Dynamic dynamic) {
        // Without base no report is sent.
        if (dynamic.base == null) {
            return;
        }
        boolean isDigg = dynamic.is_digg > 0;
        String groupId = null;
        if (dynamic.base.question != null) {
            groupId = dynamic.base.question.qid;
        }
        String itemId = null;
        if (dynamic.base.answer != null) {
            itemId = dynamic.base.answer.ansid;
        }

        String userId = null;
        if (dynamic.user != null) {
            userId = dynamic.user.user_id;
        }
        // In the profile_dynamic category the position is profile and the item's user id is sent;
        // any other category sends follow_feed and an empty user id.
        FeedCellUtils.sendWendaAction(isDigg, category, groupId, itemId, dynamic.dongtai_id, "list", "profile_dynamic".equals(category) ? "profile" : "follow_feed", "profile_dynamic".equals(category) ? userId : "");
    }
}
