/*
 * Bottom bar of the detail screen with write-comment, like and forward controls. The child views
 * are found in onFinishInflate, and bind later attaches the click handlers to one Dynamic. A like
 * click changes the Dynamic's flag and counters right away, animates the button, calls the
 * listener and sends the request. A failed request puts back the old flag and counters. All
 * listener calls are null-checked, so the toolbar also works without one.
 */
package com.ss.android.wenda.dynamicdetail.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.common.bus.event.JsActionEvent;
import com.ss.android.article.wenda.digg.NewDiggLayout;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.common.CommitDiggData;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.common.dynamic.Dynamic;
import com.ss.android.wenda.api.network.WendaApiCalls;
import com.ss.android.wenda.dynamicdetail.DynamicDetailLogger;

public class DynamicDetailToolBar extends LinearLayout {

    private TextView writeCommentView;
    private NewDiggLayout diggView;
    private ImageView forwardView;
    /**
     * Receives the toolbar's user actions; it can be null or replaced at any time, since each call
     * reads the current value.
     */
    private ToolBarActionListener callback;

    public DynamicDetailToolBar(Context context) {
        super(context);
    }

    public DynamicDetailToolBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicDetailToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // bind and setShareIconVisibility use these children, so they only work after inflation.
        writeCommentView = (TextView) findViewById(R.id.write_comment_tv);
        diggView = (NewDiggLayout) findViewById(R.id.digg_view);
        forwardView = (ImageView) findViewById(R.id.forward_view);
    }

    public void setCallback(ToolBarActionListener callback) {
        this.callback = callback;
    }

    /**
     * A null Dynamic returns early and leaves the toolbar's visibility unchanged. Otherwise the
     * toolbar is shown, the like button takes its state from is_digg > 0, and the handlers keep a
     * reference to this Dynamic object and change it later.
     */
    public void bind(final Dynamic dynamic, final String groupId, final String source) {
        if (dynamic == null) {
            return;
        }
        UIUtils.setViewVisibility(this, VISIBLE);

        forwardView.setImageResource(R.drawable.share_svg_24dp);
        diggView.setDiggStatus(dynamic.is_digg > 0);
        writeCommentView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (callback != null) {
                    callback.onWriteCommentClick();
                }
            }
        });
        diggView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Saves the state before the click so onFailure can put it back exactly.
                final int prevDigg = dynamic.is_digg;
                final int prevUserCount = dynamic.user_digg_count;
                final int prevAnonymousCount = dynamic.anonymous_digg_count;
                // Flips between 0 and 1: 0 becomes 1 (like) and 1 becomes 0 (unlike).
                dynamic.is_digg = 1 - dynamic.is_digg;
                final boolean isDigg = (dynamic.is_digg > 0);
                // Counts update locally before the request. Login state picks which counter moves,
                // and onFailure restores the previous values.
                if (SpipeData.getInstance().isLoggedIn()) {
                    // A logged-in like goes from 5 to 6 here; an unlike goes back to 5.
                    dynamic.user_digg_count += isDigg ? 1 : -1;
                } else {
                    dynamic.anonymous_digg_count += isDigg ? 1: -1;
                }
                int user_count = dynamic.user_digg_count;
                int anonymous_count = dynamic.anonymous_digg_count;
                diggView.animateDigg(isDigg);

                if (callback != null) {
                    callback.onDiggClick();
                }
                // The action code is 1 for a like and 2 for an unlike, following isDigg.
                WendaApiCalls.diggCommit(String.valueOf(dynamic.dongtai_id), 1, groupId, isDigg ? 1 : 2, new Callback<SimpleApiResponse<CommitDiggData>>() {
                    @Override
                    public void onResponse(Call<SimpleApiResponse<CommitDiggData>> call, SsResponse<SimpleApiResponse<CommitDiggData>> response) {
                        // The listener gets onDiggSuccess only when the body includes a user. The
                        // bus event below is posted for any response, even one with no body.
                        if (response != null && response.body() != null
                                && response.body().data != null
                                && response.body().data.user != null) {
                            if (callback != null) {
                                callback.onDiggSuccess(response.body().data.user);
                            }
                        }
                        BusProvider.post(new JsActionEvent("timeline_digg", dynamic.dongtai_id, 1));
                    }

                    @Override
                    public void onFailure(Call<SimpleApiResponse<CommitDiggData>> call, Throwable t) {
                        // Restores all three saved values and the button state. The listener is
                        // not called on failure.
                        dynamic.is_digg = prevDigg;
                        dynamic.user_digg_count = prevUserCount;
                        dynamic.anonymous_digg_count = prevAnonymousCount;
                        diggView.setDiggStatus(prevDigg > 0);
                    }
                });
                // Logs the click right after the request is started, whatever its result.
                DynamicDetailLogger.logBottomBanner(isDigg, source);
            }
        });
        forwardView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (callback != null) {
                    callback.onForwardClick();
                }
            }
        });
    }

    public void setShareIconVisibility(boolean visible) {
        // A hidden icon uses GONE, so it takes no space in the bar.
        UIUtils.setViewVisibility(forwardView, visible ? VISIBLE : GONE);
    }

    /**
     * Implemented by the screen hosting the toolbar; onDiggClick fires before the request, and
     * onDiggSuccess fires only for a response that carries a user.
     */
    public interface ToolBarActionListener {

        void onDiggClick();

        void onDiggSuccess(User user);

        void onWriteCommentClick();

        void onForwardClick();
    }

}
