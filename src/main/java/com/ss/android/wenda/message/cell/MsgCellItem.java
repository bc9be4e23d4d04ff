/*
 * Renders one notification row: sender, headline, relative time, ellipsized body text and an
 * optional group card, and wires up taps on the cell, the card and the user. bindView sets the
 * read or unread backgrounds, then runs bindText and bindGroup in that order, so bindGroup can
 * hide what bindText showed. bindText reuses a cached StaticLayout while the text view's layout
 * key is unchanged. A NotificationCell with cellType 1 shows the card as a wide subject image with
 * a title, and its cell tap is logged as an activity click. Tapping the cell or the card opens a
 * URL and marks the item read through PositionCallback; recycle releases all four image views.
 */
package com.ss.android.wenda.message.cell;

import android.content.Context;
import android.content.res.Resources;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.article.common.impression.ImpressionView;
import com.bytedance.article.common.model.user.ImageUrlUtils;
import com.bytedance.article.common.ui.TextLayoutKey;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.base.util.TextViewUtils;
import com.ss.android.article.wenda.feed.dynamic.FeedCellUtils;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseViewHolder;
import com.ss.android.article.wenda.cell.PositionCallback;
import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.app.RelativeTimeFormatter;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.message.BaseMsgCell;
import com.ss.android.wenda.api.entity.message.NotificationCell;
import com.ss.android.wenda.message.ImpressionHost;
import com.ss.android.wenda.message.MessageLogger;
import com.ss.android.wenda.widget.AnswerContentEllipsizeTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgCellItem extends AdapterItem<BaseMsgCell> {

    /**
     * Pairs the layout key with its line count; textLayout holds the StaticLayout built for that
     * same key, and bindText always replaces the two together.
     */
    private Pair<TextLayoutKey, Integer> textCache;
    private StaticLayout textLayout;
    private int position;
    /**
     * Zero, the default, and any value below it mean three lines.
     */
    private int maxLines;
    /**
     * Must be non-null, because bindView calls it without a check.
     */
    private ImpressionHost impressionHost;
    private PositionCallback listener;

    public MsgCellItem(BaseMsgCell data, PositionCallback listener, ImpressionHost impressionHost) {
        super(data);
        this.listener = listener;
        this.impressionHost = impressionHost;
    }

    @Override
    public int getViewType() {
        return MsgViewTypes.TYPE_MSG;
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_cell_layout, parent, false));
    }

    @Override
    public void bind(BaseViewHolder holder, int position) {
        super.bind(holder, position);
        this.position = position;
        bindView(holder);
    }

    private void bindView(final BaseViewHolder holder) {
        // User Info
        Resources res = holder.getContext().getResources();
        // The root and the group card both switch backgrounds with the read state.
        if (data.has_read > 0) {
            holder.getRootView().setBackgroundDrawable(res.getDrawable(R.drawable.cell_item_bg));
            holder.getView(R.id.group_layout)
                    .setBackgroundDrawable(res.getDrawable(R.drawable.msg_cell_group_read_bg));
        } else {
            holder.getRootView().setBackgroundDrawable(res.getDrawable(R.drawable.msg_cell_unread_bg));
            holder.getView(R.id.group_layout)
                    .setBackgroundDrawable(res.getDrawable(R.drawable.msg_cell_group_unread_bg));
        }
        // Only rows with a user get clickable avatar and name views.
        if (data.user != null) {
            AsyncImageView userAvatar = (AsyncImageView) holder.findView(R.id.avatar);
            userAvatar.setUrl(data.user.avatar_url);
            holder.getTextView(R.id.user_name).setText(data.user.uname);
            userAvatar.setOnClickListener(userClickListener);
            holder.getTextView(R.id.user_name).setOnClickListener(userClickListener);

            AsyncImageView authIcon = (AsyncImageView) holder.findView(R.id.user_verified_icon);
            if (data.user.is_verify > 0 && !StringUtils.isEmpty(data.user.user_auth_info)) {
                UIUtils.setViewVisibility(authIcon, View.VISIBLE);
                ImageUrlUtils.setAuthIcon(authIcon, data.user.user_auth_info);
            } else {
                UIUtils.setViewVisibility(authIcon, View.GONE);
            }
        } else {
            // When there is no user, everything a reused view may hold from an earlier row is
            // cleared: image, name, listeners, clickability and badge.
            ViewUtils.recycleImage(holder.getAsyncImageView(R.id.avatar));
            holder.getTextView(R.id.user_name).setText("");
            holder.findView(R.id.avatar).setOnClickListener(null);
            holder.getTextView(R.id.user_name).setOnClickListener(null);
            holder.findView(R.id.avatar).setClickable(false);
            holder.getTextView(R.id.user_name).setClickable(false);
            UIUtils.setViewVisibility(holder.findView(R.id.user_verified_icon), View.GONE);
        }
        TextView headLineText = holder.getTextView(R.id.headline_text);
        if (StringUtils.isEmpty(data.headline_text)) {
            UIUtils.setViewVisibility(headLineText, View.GONE);
        } else {
            UIUtils.setViewVisibility(headLineText, View.VISIBLE);
            headLineText.setText(data.headline_text);
        }

        TextView messageTime = holder.getTextView(R.id.message_time);
        Context context = messageTime.getContext();
        RelativeTimeFormatter timeFormatter = RelativeTimeFormatter.getInstance(context);
        // show_time is in seconds; multiplying by 1000L makes it a long before scaling. For
        // example, 1,700,000,000 s becomes 1.7e12 ms, which is beyond the int range.
        messageTime.setText(timeFormatter.formatTime(data.show_time * 1000L));
        bindText(holder);
        View groupContainer = holder.getView(R.id.group_layout);
        if (data.group_cell != null) {
            UIUtils.setViewVisibility(groupContainer, View.VISIBLE);
            ((AsyncImageView) holder.findView(R.id.group_image)).setUrl(data.group_cell.image_url);
            holder.getTextView(R.id.group_text).setText(data.group_cell.text);
            groupContainer.setOnClickListener(groupClickListener);
            // may turn the group click off again, so it runs after the listener is set
            bindGroup(holder);
        } else {
            UIUtils.setViewVisibility(groupContainer, View.GONE);
            // With no card, the container is hidden and its click is turned off.
            groupContainer.setClickable(false);
        }
        View rootView = holder.getRootView();
        rootView.setOnClickListener(cellClickListener);
        // Impressions are bound only when the host has both a manager and a group and the message
        // has an id; the root view must be an ImpressionView for the cast.
        if (impressionHost.getImpressionManager() != null && impressionHost.getImpressionGroup() != null &&
                !TextUtils.isEmpty(data.msg_id)) {
            impressionHost.getImpressionManager().bindImpression(
                    impressionHost.getImpressionGroup(), data, (ImpressionView) holder.getRootView());
        }
    }

    /**
     * Hides the text view when there is no text. Otherwise it measures against the screen width
     * minus both horizontal margins; for example, 1080 − 2 × 30 gives 1020 px.
     */
    private void bindText(BaseViewHolder holder) {
        AnswerContentEllipsizeTextView textView = (AnswerContentEllipsizeTextView) holder.findView(R.id
                .message_text);
        if (StringUtils.isEmpty(data.text)) {
            UIUtils.setViewVisibility(textView, View.GONE);
            return;
        }
        UIUtils.setViewVisibility(textView, View.VISIBLE);
        // The size is set before the key is built, so the key reflects 16sp.
        textView.setTextSize(16);
        final int width = UIUtils.getScreenWidth(holder.getContext()) - holder.getContext().getResources()
                .getDimensionPixelOffset(R.dimen.feed_horizontal_margin) * 2;
        // reuse the measured layout while text size and width are unchanged
        Pair<TextLayoutKey, Integer> cached = textCache;
        StaticLayout cachedLayout;
        int lineCount;
        TextLayoutKey textLayoutKey = TextLayoutKey.from(textView, width);
        // A layout is built on the first bind and again only when the key changes, such as a new
        // width; otherwise the stored line count and layout are reused.
        if (cached != null && cached.first.equals(textLayoutKey)) {
            lineCount = cached.second;
            cachedLayout = textLayout;
        } else {
            cachedLayout = TextViewUtils.createStaticLayout(data.text, textView, width);
            lineCount = cachedLayout.getLineCount();
            textCache = new Pair<>(textLayoutKey, lineCount);
            textLayout = cachedLayout;
        }

        // The visible limit comes from setMaxLines when it is positive; the suffix string and
        // color go to the view along with the measured layout.
        textView.setMaxLines(maxLines > 0 ? maxLines : 3);
        textView.setDefaultLines(3);
        textView.setSuffixColor(holder.getContext().getResources().getColor(R.color.ssxinzi5));
        String suffix = holder.getContext().getString(R.string.message_suffix_text);
        textView.setEllipsizeText(data.text, cachedLayout, lineCount, suffix);
    }

    private void bindGroup(BaseViewHolder holder) {
        // For cellType 1, the small group image and the body text are hidden. The wide subject
        // image shows only when a URL exists, and the card's own click is disabled.
        if (data instanceof NotificationCell && ((NotificationCell) data).cellType == 1) {
            UIUtils.setViewVisibility(holder.getAsyncImageView(R.id.group_image), View.GONE);
            UIUtils.setViewVisibility(holder.findView(R.id.message_text), View.GONE);
            AsyncImageView subjectImage = holder.getAsyncImageView(R.id.subject_image);
            subjectImage.setAspectRatio(2.342F);
            if (!TextUtils.isEmpty(data.group_cell.image_url)) {
                subjectImage.setUrl(data.group_cell.image_url);
                UIUtils.setViewVisibility(subjectImage, View.VISIBLE);
            } else {
                UIUtils.setViewVisibility(subjectImage, View.GONE);
            }
            UIUtils.setTxtAndAdjustVisible(holder.getTextView(R.id.group_title), data.group_cell.title);
            holder.getView(R.id.group_layout).setClickable(false);
        } else {
            // Restores the default card look that a reused view may have lost on a cellType 1 row;
            // the body text's visibility is set again by bindText on every bind.
            UIUtils.setViewVisibility(holder.getAsyncImageView(R.id.subject_image), View.GONE);
            UIUtils.setViewVisibility(holder.getTextView(R.id.group_title), View.GONE);
            UIUtils.setViewVisibility(holder.getAsyncImageView(R.id.group_image), View.VISIBLE);
        }
    }

    private View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the target, marks the row read, then logs: an activity click with cellId for
            // cellType 1, and otherwise a notice click carrying msg_id and msg_type.
            AppDownloadUtils.openAdsApp(v.getContext(), data.open_url);
            markRead();
            if (data instanceof NotificationCell && ((NotificationCell) data).cellType == 1) {
                FeedCellUtils.sendActivityClick("notice", ((NotificationCell) data).cellId);
            } else {
                JSONObject params = new JSONObject();
                try {
                    params.put("notice_id", data.msg_id);
                    params.put("notice_type_id", data.msg_type);
                } catch (JSONException e) {
                }
                // A JSONException is ignored, so the params may be partly filled when logged.
                MessageLogger.logNoticeClick(params);
            }
        }
    };
    private View.OnClickListener groupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Attached only when group_cell is non-null, so its fields are present here.
            AppDownloadUtils.openAdsApp(v.getContext(), data.group_cell.open_url);
            markRead();
        }
    };
    private View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Attached only when user is non-null, and detached otherwise; unlike the other taps
            // it does not mark the row read.
            AppDownloadUtils.openAdsApp(v.getContext(), data.user.user_schema);
        }
    };

    /**
     * Only the first change from unread to read notifies the listener, passing the position from
     * the last bind.
     */
    private void markRead() {
        if (data.has_read > 0) {
            return;
        }
        data.has_read = 1;
        if (listener != null) {
            listener.onPosition(position);
        }
    }

    /**
     * Takes effect on the next bindText; values of 0 or below fall back to three lines.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    @Override
    public void recycle(BaseViewHolder holder) {
        // Releases the images in all four image views, including ones hidden for this row.
        super.recycle(holder);
        ViewUtils.recycleImage(holder.getAsyncImageView(R.id.subject_image));
        ViewUtils.recycleImage(holder.getAsyncImageView(R.id.avatar));
        ViewUtils.recycleImage(holder.getAsyncImageView(R.id.user_verified_icon));
        ViewUtils.recycleImage(holder.getAsyncImageView(R.id.group_image));
    }
}
