/*
 * One list row for a user who can be invited to answer a question. The row shows the avatar, name,
 * reason and verified badge, and a button whose look follows invite_status. Tapping the row opens
 * the user's schema link. Tapping an active button sends the invite and logs an event. A
 * successful reply marks the user invited and redraws the button if the same row still shows this
 * item. The question id, api_param, gd_ext_json and position tag come from the presenter that made
 * the row.
 */
package com.ss.android.wenda.invitation.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.article.common.model.auth.ImageUrlUtils;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseViewHolder;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.Invitation.InviteUserCell;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.network.ApiError;
import com.ss.android.wenda.api.network.WendaApiCalls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user who can be invited to answer the question: avatar, name, reason and the invite
 * button. invite_status: 0 already invited, 1 can be invited, 2 already answered.
 */
public class InviteUserItem extends AdapterItem<InviteUserCell> {
    private final String qid;
    private final String apiParam;
    private final String gdExtJson;
    /**
     * Sent as invite_position in the invite event, so it tells which list the invite came from.
     */
    private final String invitePosition;

    public InviteUserItem(InviteUserCell cell, String qid, String apiParam, String gdExtJson, String invitePosition) {
        super(cell);
        this.qid = qid;
        this.apiParam = apiParam;
        this.gdExtJson = gdExtJson;
        this.invitePosition = invitePosition;
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_user_cell_layout, parent, false));
    }

    @Override
    public void bind(BaseViewHolder holder, int positionInAdapter) {
        super.bind(holder, positionInAdapter);
        // A cell without a user leaves the holder with whatever it showed before.
        if (data == null || data.user == null) {
            return;
        }
        final User user = data.user;
        ((AsyncImageView) holder.findView(R.id.avatar)).setUrl(user.avatar_url);
        holder.getTextView(R.id.user_name).setText(user.uname);
        TextView reasonView = holder.getTextView(R.id.user_invite_reason);
        reasonView.setText(data.invite_reason);
        // The reason line is hidden when it is empty, so the row does not keep a blank line.
        reasonView.setVisibility(TextUtils.isEmpty(data.invite_reason) ? View.GONE : View.VISIBLE);
        AsyncImageView verifiedIcon = (AsyncImageView) holder.findView(R.id.user_verified_icon);
        // The badge shows only when is_verify is positive, and its image comes from
        // user_auth_info.
        if (user.is_verify > 0) {
            UIUtils.setViewVisibility(verifiedIcon, View.VISIBLE);
            ImageUrlUtils.setAuthInfo(verifiedIcon, user.user_auth_info);
        } else {
            UIUtils.setViewVisibility(verifiedIcon, View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row opens the user's schema link, separately from the
                // invite button.
                AppDownloadUtils.openAdsApp(v.getContext(), user.user_schema);
            }
        });
        bindInviteButton(holder.findView(R.id.invite_btn));
    }

    /**
     * The button is tagged with the item it shows. The reply handler checks this tag before
     * redrawing, because a recycled view may by then belong to another item.
     */
    private void bindInviteButton(View inviteButton) {
        ImageView inviteIcon = (ImageView) inviteButton.findViewById(R.id.invite_img);
        TextView inviteText = (TextView) inviteButton.findViewById(R.id.invite_txt);
        inviteButton.setTag(R.id.invite_btn, this);
        // Only status 1 gets the click listener. For the other states the listener is set to null,
        // so those buttons do not respond, and the text reads answered for 2 and invited
        // otherwise.
        if (data.invite_status == 1) {
            inviteButton.setOnClickListener(inviteClickListener);
            inviteButton.setBackgroundResource(R.drawable.button_all);
            inviteIcon.setVisibility(View.VISIBLE);
            inviteText.setText(R.string.wd_can_invite_text);
            inviteText.setTextColor(inviteButton.getResources().getColor(R.color.c8));
        } else {
            inviteButton.setOnClickListener(null);
            inviteButton.setBackgroundResource(R.drawable.msg_follow_btn_bg);
            inviteIcon.setVisibility(View.GONE);
            inviteText.setText(data.invite_status == 2 ? R.string.wd_answered_text : R.string.wd_invited_text);
            inviteText.setTextColor(inviteButton.getResources().getColor(R.color.c3));
        }
    }

    @Override
    public int getViewType() {
        // Every invite row uses view type 0.
        return 0;
    }

    /**
     * A logged-out viewer is sent to log in first; a sent invite turns the button into "invited".
     */
    private final View.OnClickListener inviteClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(final View v) {
            // The status is checked again on click, because a tap can land before the button has
            // been redrawn.
            if (data.user == null || data.invite_status != 1) {
                return;
            }
            // A logged-out viewer is sent to log in, and no invite is sent. They must tap again
            // after logging in.
            if (!SpipeData.getInstance().isLoggedIn()) {
                SpipeData.getInstance().login(ViewUtils.getActivity(v.getContext()));
                return;
            }
            WendaApiCalls.inviteUser(qid, data.user.user_id, apiParam, new Callback<SimpleApiResponse>() {
                @Override
                public void onResponse(Call<SimpleApiResponse> call, SsResponse<SimpleApiResponse> response) {
                    if (response == null || response.body() == null) {
                        return;
                    }
                    if (response.body().err_no != 0) {
                        ToastUtils.showToast(v.getContext(), response.body().err_tips);
                        return;
                    }
                    // Status 0 means already invited. Setting it here keeps the state if the row
                    // is bound again later.
                    data.invite_status = 0;
                    // The button is redrawn only if this view still shows this item, so a view
                    // recycled meanwhile is left alone.
                    if (v.getTag(R.id.invite_btn) == InviteUserItem.this) {
                        bindInviteButton(v);
                    }
                }

                @Override
                public void onFailure(Call<SimpleApiResponse> call, Throwable t) {
                    // Other failures, or errors without a tip, fail with no message.
                    if (t instanceof ApiError && !StringUtils.isEmpty(((ApiError) t).mErrorTips)) {
                        ToastUtils.showToast(v.getContext(), ((ApiError) t).mErrorTips);
                    }
                }
            });
            // The analytics event goes out on each click that sends the invite, without waiting
            // for the reply.
            JSONObject params = new JSONObject();
            try {
                params.put("invited_id", data.user.user_id);
                params.put("invite_position", invitePosition);
                params.put("question_id", qid);
                params.put("gd_ext_json", gdExtJson);
            } catch (JSONException e) {
                // the event goes out with what was put
            }
            AppLogNewUtils.onEventV3("wenda_invite_users_invite", params);
        }
    };
}
