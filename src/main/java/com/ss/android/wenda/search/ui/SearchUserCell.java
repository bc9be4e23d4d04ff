/*
 * Adapter item for one user in the invite search results. bind fills the avatar, the name with a
 * server-given highlight range, an optional invite reason and a verified badge, then draws the
 * invite button from invite_status. Tapping an invitable button asks a logged-out user to log in;
 * otherwise it calls the invite API and logs an analytics event. On success it marks the item
 * invited and redraws the button if that view still belongs to this item. Tapping the row opens
 * the user's schema. SearchInvitePresenter supplies qid, api_param and gd_ext_json, the same for
 * every cell in one result.
 */
package com.ss.android.wenda.search.ui;

import android.content.Context;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.article.common.model.auth.ImageUrlUtils;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.Logger;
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
import com.ss.android.common.util.json.JsonUtil;
import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.Invitation.InviteUserCell;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.search.SearchUserInfo;
import com.ss.android.wenda.api.network.ApiError;
import com.ss.android.wenda.api.network.WendaApiCalls;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserCell extends AdapterItem<SearchUserInfo> {


    public SearchUserCell(SearchUserInfo userInfo, String qid, String apiParam, String gdExtJson, Context context) {
        super(userInfo);
        this.qid = qid;
        this.apiParam = apiParam;
        this.gdExtJson = gdExtJson;
        this.context = context;
    }

    private String qid;
    private String apiParam;
    private String gdExtJson;
    private Context context;

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_user_cell_layout, parent, false));
    }


    @Override
    public void bind(BaseViewHolder holder, int positionInAdapter) {
        super.bind(holder, positionInAdapter);
        // Tags the button with this cell, so the asynchronous invite callback can tell whether a
        // reused view still shows this item before redrawing it.
        holder.findView(R.id.invite_btn).setTag(R.id.invite_btn, this);
        if (data != null) {
            bindUser(holder, data);
        }
    }

    private void bindUser(BaseViewHolder holder, SearchUserInfo data) {
        // Without a nested user, none of the steps below run, so no listener, text or image is set
        // for this row.
        if (data.user == null || data.user.user == null) {
            return;
        }

        holder.getRootView().setOnClickListener(userClickListener);

        User user = data.user.user;

        ((AsyncImageView) holder.findView(R.id.avatar)).setUrl(user.avatar_url);
        bindHighlight(holder.getTextView(R.id.user_name), user.uname);
        TextView reasonView = holder.getTextView(R.id.user_invite_reason);
        // The reason view is hidden when the reason is empty, so it takes no space.
        if (TextUtils.isEmpty(data.user.invite_reason)) {
            reasonView.setVisibility(View.GONE);
        } else {
            reasonView.setVisibility(View.VISIBLE);
            reasonView.setText(data.user.invite_reason);
        }
        holder.getTextView(R.id.user_invite_reason).setText(data.user.invite_reason);
        AsyncImageView verifiedIcon = (AsyncImageView) holder.findView(R.id.user_verified_icon);
        // Any positive is_verify shows the badge with its image taken from user_auth_info; zero or
        // less hides it.
        if (user.is_verify > 0) {
            UIUtils.setViewVisibility(verifiedIcon, View.VISIBLE);
            ImageUrlUtils.setAuthInfo(verifiedIcon, user.user_auth_info);
        } else {
            UIUtils.setViewVisibility(verifiedIcon, View.GONE);
        }
        bindInviteButton(holder, data.user);
    }

    private void bindHighlight(TextView name, String fullName) {
        SpannableStringBuilder style = new SpannableStringBuilder(fullName);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(name.getResources().getColor(R.color.c8));
        // The range is applied only when start plus offset does not exceed the name's length. For
        // "abcdef", start 2 and offset 3 color "cde". Start 4 and offset 3 would end at 7, past 6,
        // so the name is shown plain.
        if (data.highlight != null && (data.highlight.start + data.highlight.offset) <= fullName.length()) {
            style.setSpan(colorSpan, data.highlight.start, data.highlight.start + data.highlight.offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        name.setText(style);
    }

    // invite_status: 0 already invited, 1 can be invited, 2 already answered
    private void bindInviteButton(BaseViewHolder holder, InviteUserCell inviteUserCell) {
        View inviteBgView = holder.findView(R.id.invite_btn);
        ImageView inviteIcon = holder.getImageView(R.id.invite_img);
        TextView inviteTv = holder.getTextView(R.id.invite_txt);
        // Holders are reused, so each branch sets listener, background, icon and text together.
        // Only statuses 0, 1 and 2 are handled, and only status 1 attaches the invite listener.
        if (inviteUserCell.invite_status == 0) {
            inviteBgView.setOnClickListener(null);
            inviteBgView.setBackgroundResource(R.drawable.msg_follow_btn_bg);
            inviteIcon.setVisibility(View.GONE);
            inviteTv.setText(R.string.wd_invited_text);
            inviteTv.setTextColor(context.getResources().getColor(R.color.c3));
        } else if (inviteUserCell.invite_status == 1) {
            inviteBgView.setOnClickListener(inviteClickListener);
            inviteBgView.setBackgroundResource(R.drawable.button_all);
            inviteIcon.setVisibility(View.VISIBLE);
            inviteTv.setText(R.string.wd_can_invite_text);
            inviteTv.setTextColor(context.getResources().getColor(R.color.c8));
        } else if (inviteUserCell.invite_status == 2) {
            inviteBgView.setOnClickListener(null);
            inviteBgView.setBackgroundResource(R.drawable.msg_follow_btn_bg);
            inviteIcon.setVisibility(View.GONE);
            inviteTv.setText(R.string.wd_answered_text);
            inviteTv.setTextColor(context.getResources().getColor(R.color.c3));
        }
    }

    @Override
    public int getViewType() {
        return 0;
    }

    private View.OnClickListener inviteClickListener = new ThrottledClickListener() {

        @Override
        public void onThrottledClick(View v) {
            if (data.user == null || data.user.user == null) {
                return;
            }
            // The status is checked again at tap time: a successful invite sets it to 0 while this
            // listener may still be attached to the view.
            if (data.user.invite_status != 1) {
                return;
            }
            // A logged-out user is sent to log in and no invite is sent; the button has to be
            // tapped again afterwards.
            if (!SpipeData.getInstance().isLoggedIn()) {
                SpipeData.getInstance().login(ViewUtils.getActivity(v.getContext()));
                return;
            }
            // The request runs asynchronously. The analytics event below is sent right away,
            // before any result, so it records the tap and not a confirmed invite.
            WendaApiCalls.inviteUser(qid, data.user.user.user_id, apiParam, new Callback<SimpleApiResponse>() {
                @Override
                public void onResponse(Call<SimpleApiResponse> call, SsResponse<SimpleApiResponse> response) {
                    if (response == null || response.body() == null) {
                        return;
                    }
                    // This local data shadows the cell's data field, which is why the status
                    // update goes through SearchUserCell.this.data.
                    SimpleApiResponse data = response.body();
                    // A nonzero err_no shows err_tips. Zero marks the item invited and, while the
                    // tapped button is still bound to this item, redraws it the way
                    // bindInviteButton draws status 0.
                    if (data.err_no != 0) {
                        ToastUtils.showToast(context, data.err_tips);
                    } else {
                        // The model is updated first, so any later bind draws the invited state
                        // even if this view now shows another item.
                        SearchUserCell.this.data.user.invite_status = 0;
                        View inviteBgView = v;
                        // v is the tapped button. If its holder has since been bound to another
                        // item, the tag differs, and only the model changes.
                        if (inviteBgView != null && inviteBgView.getTag(R.id.invite_btn) == SearchUserCell.this) {
                            inviteBgView.setOnClickListener(null);
                            inviteBgView.setBackgroundResource(R.drawable.msg_follow_btn_bg);

                            View inviteIcon = inviteBgView.findViewById(R.id.invite_img);
                            if (inviteIcon != null) {
                                inviteIcon.setVisibility(View.GONE);
                            }
                            TextView inviteTv = (TextView) inviteBgView.findViewById(R.id.invite_txt);
                            if (inviteTv != null) {
                                inviteTv.setText(R.string.wd_invited_text);
                                inviteTv.setTextColor(context.getResources().getColor(R.color.c3));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<SimpleApiResponse> call, Throwable t) {
                    // A toast appears only for an ApiError with nonempty tips; every other failure
                    // is silent.
                    if (t != null && t instanceof ApiError) {
                        ApiError apiError = (ApiError) t;
                        if (!StringUtils.isEmpty(apiError.mErrorTips)) {
                            ToastUtils.showToast(context, apiError.mErrorTips);
                        }
                    }
                }
            });
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("invited_id", data.user.user.user_id);
                jsonObject.put("invite_position", "search_result");
                jsonObject.put("enter_from", "invite_user_list_to_invite_search");
                // This local qid shadows the field. The logged question_id comes from gd_ext_json
                // and is omitted when absent there, rather than taken from the qid used for the
                // request.
                String qid = JsonUtil.parseValueByName(gdExtJson, "question_id");
                if (!TextUtils.isEmpty(qid)) {
                    jsonObject.put("question_id", qid);
                }
            } catch (JSONException e) {
                Logger.e(e.getMessage());
            }
            AppLogNewUtils.onEventV3("wenda_invite_users_invite", jsonObject);
        }
    };

    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // bindUser attaches this listener only after it has checked that the nested user
            // exists.
            AppDownloadUtils.openAdsApp(v.getContext(), data.user.user.user_schema);
        }
    };
}
