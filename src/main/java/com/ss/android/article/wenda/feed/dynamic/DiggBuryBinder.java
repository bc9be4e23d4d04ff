/*
 * Binds a dynamic item's digg and bury buttons, which exclude each other: digging clears a bury
 * and burying clears a digg, in the model and on screen before any request. bind remembers the
 * item in boundDynamic and installs two throttled listeners; toggleDigg and toggleBury update the
 * counts, send their request and report the action. A failed digg request is rolled back by
 * revertDigg, which also restores the bury flag it cleared, while a failed bury request leaves the
 * local change in place. Success in either case posts a DiggBuryEvent carrying the model's current
 * counts and flags.
 */
package com.ss.android.article.wenda.feed.dynamic;

import android.support.annotation.NonNull;
import android.view.View;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.article.common.bus.event.DiggBuryEvent;
import com.ss.android.article.wenda.digg.DiggBuryLayout;
import com.ss.android.article.wenda.feed.list.FeedVisibilityListener;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.common.CommitDiggData;
import com.ss.android.wenda.api.entity.common.dynamic.Dynamic;
import com.ss.android.wenda.api.network.WendaApiCalls;

/**
 * Binds the digg and bury buttons of a dynamic item.
 */
public class DiggBuryBinder {
    private DiggBuryLayout layout;
    private String category;
    private FeedVisibilityListener source;
    /**
     * Last item passed to bind; revertDigg redraws only when the failed item is this same object.
     */
    private Dynamic boundDynamic;

    public DiggBuryBinder(DiggBuryLayout layout, @NonNull FeedVisibilityListener source) {
        this.layout = layout;
        this.source = source;
        this.category = source.getFeedKey();
    }

    /**
     * When layout or dynamic is null the call returns early and boundDynamic keeps its old value.
     */
    public void bind(final Dynamic dynamic) {
        if (layout == null || dynamic == null) {
            return;
        }
        boundDynamic = dynamic;
        renderDiggState(dynamic);
        layout.setDiggClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                toggleDigg(dynamic);
            }
        });
        layout.setBuryClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                toggleBury(dynamic);
            }
        });
    }
    
    private void renderDiggState(Dynamic dynamic) {
        int diggCount = dynamic.user_digg_count + dynamic.anonymous_digg_count;
        layout.setDiggStatus(dynamic.is_digg > 0);
        layout.setDiggCount(diggCount);
        // The count label is hidden when the total is zero, e.g. 0 user and 0 anonymous diggs.
        layout.setDiggCountVisibility(diggCount > 0);
        layout.setBuryStatus(dynamic.is_buryed > 0);
    }
    
    /**
     * Updates the model and view first, then sends the request. A failed request takes the
     * toggle back.
     */
    private void toggleDigg(final Dynamic dynamic) {
        dynamic.is_digg = 1 - dynamic.is_digg;
        final boolean digged = dynamic.is_digg > 0;
        // Captured once so revertDigg adjusts the same counter this click changed.
        final boolean loggedIn = SpipeData.getInstance().isLoggedIn();
        if (loggedIn) {
            dynamic.user_digg_count += (digged ? 1 : -1);
        } else {
            dynamic.anonymous_digg_count += (digged ? 1 : -1);
        }
        int diggCount = dynamic.user_digg_count + dynamic.anonymous_digg_count;
        this.layout.setDiggCount(diggCount);
        this.layout.setDiggCountVisibility(diggCount > 0);
        this.layout.animateDigg(digged);
        // The bury flag before this click is saved for revertDigg; the model and view then drop
        // the bury whether the click digged or took a digg back.
        final int buryed = dynamic.is_buryed;
        dynamic.is_buryed = 0;
        this.layout.setBuryStatus(false);
        // Sends 1 for a new digg and 2 for taking one back.
        WendaApiCalls.diggCommit(String.valueOf(dynamic.dongtai_id), 1, null, digged ? 1 : 2, new Callback<SimpleApiResponse<CommitDiggData>>() {
            @Override
            public void onResponse(Call<SimpleApiResponse<CommitDiggData>> simpleApiResponseCall, SsResponse<SimpleApiResponse<CommitDiggData>> response) {
                if (response == null || response.body() == null) {
                    revertDigg(dynamic, digged, loggedIn, buryed);
                    return;
                }
                // A body that is not API-ok is rolled back like a network failure.
                if (response.body().isApiOk() && dynamic != null) {
                    // The second argument is 4 when the source has impressions enabled, else 0.
                    DiggBuryEvent event = new DiggBuryEvent(0, source.isImpressionEnabled() ? 4 : 0, dynamic.dongtai_id, dynamic.user_digg_count, dynamic.anonymous_digg_count, dynamic.is_digg > 0, dynamic.is_buryed > 0);
                    BusProvider.post(event);
                } else {
                    revertDigg(dynamic, digged, loggedIn, buryed);
                }
            }

            @Override
            public void onFailure(Call<SimpleApiResponse<CommitDiggData>> apiResponseCall, Throwable throwable) {
                revertDigg(dynamic, digged, loggedIn, buryed);
            }
        });
        // Reports the new local state right after the request is queued.
        reportDiggEvent(dynamic);
    }

    private void revertDigg(Dynamic dynamic, boolean digged, boolean loggedIn, int buryed) {
        // Returns unchanged when is_digg no longer equals the value this click set, because a
        // later click now owns the state; otherwise flips back, cancels the count step and
        // restores the saved bury flag, e.g. a bury of 1 cleared by the digg comes back as 1.
        if (dynamic.is_digg != (digged ? 1 : 0)) {
            return;
        }
        dynamic.is_digg = 1 - dynamic.is_digg;
        if (loggedIn) {
            dynamic.user_digg_count -= (digged ? 1 : -1);
        } else {
            dynamic.anonymous_digg_count -= (digged ? 1 : -1);
        }
        dynamic.is_buryed = buryed;
        // Identity check, so a layout rebound to another item is not redrawn with this one's
        // state.
        if (layout != null && boundDynamic == dynamic) {
            renderDiggState(dynamic);
        }
    }

    /**
     * toggle bury state
     */
    private void toggleBury(final Dynamic dynamic) {
        // Flips 0 to 1 or 1 to 0.
        dynamic.is_buryed = 1 - dynamic.is_buryed;
        boolean buried = dynamic.is_buryed > 0;
        this.layout.setBury(buried);

        // A digged item loses its digg when buried, taking one off whichever counter matches the
        // current login state; nothing is saved for a rollback here.
        if (dynamic.is_digg > 0) {
            dynamic.is_digg = 0;
            if (SpipeData.getInstance().isLoggedIn()) {
                --dynamic.user_digg_count;
            } else {
                --dynamic.anonymous_digg_count;
            }
            int diggCount = dynamic.user_digg_count + dynamic.anonymous_digg_count;
            this.layout.setDiggCount(diggCount);
            this.layout.setDiggCountVisibility(diggCount > 0);
            this.layout.setDiggStatus(false);
        }

        // buried true sends a bury, false takes it back.
        WendaApiCalls.buryDongtai(String.valueOf(dynamic.dongtai_id), buried, 1, null, new Callback<SimpleApiResponse>() {
            @Override
            public void onResponse(Call<SimpleApiResponse> simpleApiResponseCall, SsResponse<SimpleApiResponse> response) {
                // A null response, a non-ok body and a failure all leave the local toggle in
                // place; only an ok body posts the event.
                if (response == null || response.body() == null) {
                    return;
                }
                if (response.body().isApiOk()) {
                    DiggBuryEvent event = new DiggBuryEvent(0, source.isImpressionEnabled() ? 4 : 0, dynamic.dongtai_id, dynamic.user_digg_count, dynamic.anonymous_digg_count, dynamic.is_digg > 0, dynamic.is_buryed > 0);
                    BusProvider.post(event);
                }
            }

            @Override
            public void onFailure(Call<SimpleApiResponse> apiResponseCall, Throwable throwable) {
                //ignore
            }
        });
        // Reads is_buryed after the flip, so it reports the new state.
        reportBuryEvent(dynamic);
    }

    /**
     * report digg
     */
    private void reportDiggEvent(Dynamic dynamic) {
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
        // In profile_dynamic the position is profile and the user id is sent; otherwise
        // follow_feed with an empty user id.
        FeedCellUtils.sendWendaAction(isDigg, category, groupId, itemId, dynamic.dongtai_id, "list", "profile_dynamic".equals(category) ? "profile" : "follow_feed", "profile_dynamic".equals(category) ? userId : "");
    }

    /**
     * report bury event.
     */
    private void reportBuryEvent(Dynamic dynamic) {
        if (dynamic.base == null) {
            return;
        }
        boolean isBury = dynamic.is_buryed > 0;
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
        // Same values as reportDiggEvent, but sent through sendWendaActionAlt with the bury flag.
        FeedCellUtils.sendWendaActionAlt(isBury, category, groupId, itemId, dynamic.dongtai_id, "list", "profile_dynamic".equals(category) ? "profile" : "follow_feed", "profile_dynamic".equals(category) ? userId : "");
    }
}
