/*
 * A list cell for one Repost: createViewHolder inflates the forward layout, and bind fills the
 * user, like state, rich text, time and row tap from data. Each tap target stores its destination
 * in the R.id.schema tag. One shared itemClickListener opens any non-empty string tag, so the
 * avatar, name and row all use it. The row and the ellipsis tap both open the repost's detail page
 * built by buildSchema. Likes change only local state in this class.
 */
package com.ss.android.wenda.dynamicdetail.view.item;

import android.net.Uri;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.article.common.model.auth.ImageUrlUtils;
import com.bytedance.article.common.ui.DiggLayout;
import com.bytedance.article.common.ui.richtext.TTRichTextView;
import com.bytedance.article.common.ui.richtext.model.RichContent;
import com.bytedance.article.common.ui.richtext.textwatcher.TTRichTextViewConfig;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.article.dex.impl.JsonParser;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.util.TextViewUtils;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseViewHolder;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.app.RelativeTimeFormatter;
import com.ss.android.ui.utils.ViewInflater;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.repost.Repost;
import com.ss.android.wenda.api.entity.ugc.user.TTUser;
import com.ss.android.wenda.dynamicdetail.DynamicDetailListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicForwardAdapter extends AdapterItem<Repost> {

    private DynamicDetailListener callback;
    
    public DynamicForwardAdapter(Repost data, DynamicDetailListener callback) {
        super(data);
        this.callback = callback;
    }

    /**
     * The cell has a single view type, 0.
     */
    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(ViewInflater.inflate(parent, R.layout.dynamic_forward_item_view));
    }

    @Override
    public void bind(final BaseViewHolder holder, int position) {
        super.bind(holder, position);
        // With no data, nothing is bound after the base class's bind.
        if (data == null) {
            return;
        }
        bindUser(data.user, holder);
        bindDigg(holder);
        bindContent(holder);
        bindTime(holder);
        bindClick(holder);
    }

    private void bindUser(TTUser ttUser, final BaseViewHolder holder) {
        // A missing user or info leaves the user views as they were.
        if(ttUser == null || ttUser.getInfo() == null){
            return;
        }
        AsyncImageView avatarView = holder.getAsyncImageView(R.id.user_avatar);
        avatarView.setUrl(ttUser.getInfo().getAvatarUrl());
        avatarView.setTag(R.id.schema, ttUser.getInfo().getSchema());
        avatarView.setOnClickListener(itemClickListener);

        TextView userNameView = holder.getTextView(R.id.user_name);
        userNameView.setText(ttUser.getInfo().getName());
        userNameView.setTag(R.id.schema, ttUser.getInfo().getSchema());
        userNameView.setOnClickListener(itemClickListener);

        AsyncImageView verifiedView = holder.getAsyncImageView(R.id.user_verified_icon);
        // Only exactly 0 hides the badge. Any other value shows it.
        if (ttUser.getInfo().isVerified() == 0) {
            UIUtils.setViewVisibility(verifiedView, View.GONE);
        } else {
            UIUtils.setViewVisibility(verifiedView, View.VISIBLE);
            ImageUrlUtils.bindAuthIcon(verifiedView, ttUser.getInfo().getUserAuthInfo());
        }
    }

    private void bindDigg(final BaseViewHolder holder) {
        // Without an action object, the like view is neither filled nor given a listener.
        if (data.action == null) {
            return;
        }
        DiggLayout diggLayout = (DiggLayout) holder.getView(R.id.digg_layout);

        diggLayout.setTextColorRes(R.color.c8, R.color.c3);
        diggLayout.setDrawableRes(R.drawable.like_svg_20dp, R.drawable.like_selected_svg_20dp);
        diggLayout.setSelected(data.action.user_digg > 0);
        if (data.action.digg_count > 0) {
            diggLayout.setText(ViewUtils.getDiggText(data.action.digg_count));
        } else {
            diggLayout.setText(R.string.dynamic_digg);
        }
        diggLayout.setOnClickListener(createDiggListener(holder));
    }

    private void bindContent(final BaseViewHolder holder) {
        final TTRichTextView contentView = (TTRichTextView) holder.getView(R.id.rich_text_view);

        // If content_rich_span is missing or fails to parse, an empty RichContent is used, so
        // setText always gets a non-null object.
        RichContent richContent = null;
        try {
            richContent = JsonParser.getInstance().fromJson(data.content_rich_span, RichContent.class);
        } catch (Exception e) {
            //ignore
        }
        if (richContent == null) {
            richContent = new RichContent();
        }

        //text width: screen width minus 64dp
        int expectedWidth = (int) (UIUtils.getScreenWidth(holder.getContext()) - UIUtils.dip2Px(holder.getContext(), 64));
        // The text is measured up front at the expected width, so its line count can go into the
        // config. For example, a 1080px screen at density 3 gives 1080 − 192 = 888px.
        StaticLayout staticLayout = TextViewUtils.createStaticLayout(data.content, contentView, expectedWidth);

        //fold to 6 line
        contentView.setMaxLines(6);
        contentView.setLineSpacing(0, 1.1f);

        // Tapping the ellipsis opens the same detail page as tapping the row.
        contentView.setOnEllipsisTextClickListener(new TTRichTextView.OnEllipsisTextClickListener() {
            @Override
            public void onEllipsisClick() {
                AdsAppActivity.startAdsAppActivity(holder.getContext(), buildSchema(), null);
            }
        });

        TTRichTextViewConfig config = new TTRichTextViewConfig()
                .setProcessRichContent(true)
                .setStaticLayout(staticLayout)
                .setLineCount(staticLayout.getLineCount())
                .setExpectedWidth(expectedWidth);
        contentView.setText(data.content, richContent, config);
    }

    private void bindTime(BaseViewHolder holder) {
        RelativeTimeFormatter formatter = RelativeTimeFormatter.getInstance(holder.getContext());
        TextView timeView = holder.getTextView(R.id.forward_time_view);
        // create_time is in seconds and the formatter takes milliseconds. The 1000L forces long
        // arithmetic, so a value like 1,600,000,000 does not overflow as an int product would.
        timeView.setText(formatter.formatTime(data.create_time * 1000L));
    }

    private void bindClick(BaseViewHolder holder) {
        holder.itemView.setTag(R.id.schema, buildSchema());
        holder.itemView.setOnClickListener(itemClickListener);
    }

    private String buildSchema() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("sslocal");
        uriBuilder.authority("dongtai_detail_new");
        uriBuilder.appendQueryParameter("dongtai_id", String.valueOf(data.id));
        JSONObject object;
        if (callback != null && !TextUtils.isEmpty(callback.getCommentId())) {
            try {
                object = new JSONObject(callback.getCommentId());
            } catch (JSONException e) {
                object = new JSONObject();
            }
        } else {
            object = new JSONObject();
        }
        if (data.isAddManully) {
            try {
                object.put("gid_type", data.repost_id_type);
            } catch (JSONException e) {
            }
        }
        uriBuilder.appendQueryParameter("api_param", object.toString());
        return uriBuilder.toString();
    }

    @Override
    public void recycle(BaseViewHolder holder) {
        super.recycle(holder);
        ViewUtils.recycleImage(holder.getAsyncImageView(R.id.user_avatar));
        ViewUtils.recycleImage(holder.getAsyncImageView(R.id.user_verified_icon));
    }

    /**
     * A one-way like. If the post is already liked, the tap shows a toast. Otherwise it sets
     * user_digg to 1, raises the count (0 becomes 1) and updates the layout found through the
     * holder at tap time. No request is sent here.
     */
    private View.OnClickListener createDiggListener(final BaseViewHolder holder) {
        return new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (data.action == null) {
                    return;
                }
                if (data.action.user_digg > 0) {
                    ToastUtils.showToast(v.getContext(), R.string.ss_hint_digg);
                    return;
                }

                data.action.user_digg = 1;
                data.action.digg_count++;

                DiggLayout diggLayout = (DiggLayout) holder.getView(R.id.digg_layout);
                diggLayout.setText(ViewUtils.getDiggText(data.action.digg_count));
                diggLayout.toggleDigg();
            }
        };
    }

    /**
     * Field initializers run at construction, so this listener exists before any bind uses it. It
     * opens the view's schema tag from the view's activity, and ignores tags that are non-string
     * or empty.
     */
    private View.OnClickListener itemClickListener = new ThrottledClickListener(){
        @Override
        public void onThrottledClick(View v) {
            Object tag = v.getTag(R.id.schema);
            if(tag instanceof String){
                String schema = (String)tag;
                if(!TextUtils.isEmpty(schema)){
                    AdsAppActivity.startAdsAppActivity(ViewUtils.getActivity(v), schema, null);
                }
            }
        }
    };
}
