package com.ss.android.wenda.message.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.ui.TagView;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseViewHolder;
import com.ss.android.article.wenda.cell.PositionCallback;
import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.transfer.AppDownloadUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.badges.BadgeInfo;
import com.ss.android.wenda.api.entity.message.AggregateCell;
import com.ss.android.wenda.message.MessageLogger;

/**
 * One aggregated message entry (avatar, title, optional text and an unread badge). A tap opens its
 * open_url and clears the badge.
 */
public class AggregateCellItem extends AdapterItem<AggregateCell> {

    private BadgeInfo badgeInfo;
    private int position;
    private PositionCallback listener;

    public AggregateCellItem(AggregateCell data, PositionCallback listener) {
        super(data);
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        return MsgViewTypes.TYPE_AGGREGATE;
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.msg_aggregate_cell_layout,
                parent, false));
    }

    @Override
    public void bind(BaseViewHolder holder, int position) {
        super.bind(holder, position);
        // Kept so the click handler can tell the listener which row to refresh after the badge is
        // cleared.
        this.position = position;
        holder.getAdapterPosition();
        bindCell(holder, data);
    }

    private void bindCell(BaseViewHolder holder, AggregateCell cell) {
        holder.getRootView().setOnClickListener(cellClickListener);
        ((AsyncImageView) holder.findView(R.id.avatar)).setUrl(cell.image_url);

        holder.getTextView(R.id.title).setText(cell.title);
        TextView descView = holder.getTextView(R.id.text);
        if (StringUtils.isEmpty(cell.text)) {
            UIUtils.setViewVisibility(descView, View.GONE);
        } else {
            UIUtils.setViewVisibility(descView, View.VISIBLE);
            descView.setText(cell.text);
        }
        bindBadge(holder);
    }

    private void bindBadge(BaseViewHolder holder) {
        // The badge is looked up by count_type on every bind instead of being stored in the cell,
        // so a cleared badge is gone on the next bind. The field copy is what the click handler
        // reads.
        BadgeInfo badgeInfo = AppData.getInstance().getQuestionHelper().getBadgeInfo(data.count_type);
        this.badgeInfo = badgeInfo;
        TagView numberTip = ((TagView) holder.findView(R.id.msg_num_tip));
        View dotTip = holder.getView(R.id.msg_dot_tip);
        if (badgeInfo == null) {
            UIUtils.setViewVisibility(numberTip, View.GONE);
            UIUtils.setViewVisibility(dotTip, View.GONE);
        } else {
            Logger.d("AggregateCellView", badgeInfo.toString());
            // 1: show a dot, 2: show the count, anything else: hide both
            switch (badgeInfo.show_type) {
                case 1:
                    UIUtils.setViewVisibility(numberTip, View.GONE);
                    UIUtils.setViewVisibility(dotTip, View.VISIBLE);
                    break;
                case 2:
                    UIUtils.setViewVisibility(numberTip, View.VISIBLE);
                    UIUtils.setViewVisibility(dotTip, View.GONE);
                    numberTip.setNumber(badgeInfo.count);
                    break;
                default:
                    UIUtils.setViewVisibility(numberTip, View.GONE);
                    UIUtils.setViewVisibility(dotTip, View.GONE);
                    break;
            }
        }
    }

    private View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (data == null || StringUtils.isEmpty(data.open_url)) {
                return;
            }
            // A show_type of 0 counts as "no badge". That is the value the click handler sets
            // after clearing.
            boolean hasBadge = badgeInfo != null && badgeInfo.show_type != 0;

            // 上报消息点击
            if (data.open_url.contains("user_followed_list")) {
                // Matching is by substring in this order, so a URL containing several keys is
                // logged under the first one. A URL matching none is still opened but not logged.
                MessageLogger.logMessageClickFollowers(hasBadge, null);
            } else if (data.open_url.contains("user_get_digg_list")) {
                MessageLogger.logMessageClickDiggs(hasBadge, null);
            } else if (data.open_url.contains("msg_invited_list")) {
                // With no badge the unread count is reported as 0.
                int unreadInviteNum = badgeInfo == null ? 0 : badgeInfo.count;
                MessageLogger.logMessageClickInvite(unreadInviteNum, null);
            } else if (data.open_url.contains("notification_list")) {
                int unreadNotificationNum = badgeInfo == null ? 0 : badgeInfo.count;
                MessageLogger.logMessageClickNotif(unreadNotificationNum, null);
            }

            // The URL is opened before the badge is cleared, so the logging above still sees the
            // unread state.
            AppDownloadUtils.openAdsApp(v.getContext(), data.open_url);
            if (badgeInfo != null) {
                // Clears the stored badge, then sets the local copy to 0 so a second tap before
                // the next bind reports hasBadge false. onPosition lets the list rebind this row.
                AppData.getInstance().getQuestionHelper().consumeBadge(badgeInfo.count_type);
                badgeInfo.show_type = 0;
                if (listener != null) {
                    listener.onPosition(position);
                }
            }
        }
    };
}
