/*
 * Renders one invite-entry row. bind sends root clicks to the listener given at construction,
 * draws the entry's drawable resource as a circular bitmap, sets the title and hides the secondary
 * text. bindBadge then picks a dot, a number or a more icon from the shared badge info stored
 * under the entry's badge type. The presenter that builds these cells also clears badges, and
 * after that a rebind shows the more icon.
 */
package com.ss.android.wenda.friends.cells;

import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.ui.TagView;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseViewHolder;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.badges.BadgeInfo;
import com.ss.android.wenda.friends.FriendEntry;

/**
 * 邀请好友入口的分类单元格
 */
public class FriendCategoryCell extends AdapterItem<FriendEntry> {

    /**
     * Receives the clicked cell's entry; the presenter implements it and dispatches on the entry's
     * badge type.
     */
    public interface OnCategoryClickListener {
        void onCategoryClick(FriendEntry friendEntry);
    }

    private OnCategoryClickListener listener;

    public FriendCategoryCell(FriendEntry data, OnCategoryClickListener listener) {
        super(data);
        this.listener = listener;
    }

    @Override
    public int getViewType() {
        // View type 0 keeps this layout apart from the title cell (1) and the user cell (2) in the
        // same list.
        return 0;
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.friend_category_cell_layout, viewGroup, false));
    }

    @Override
    public void bind(BaseViewHolder viewHolder, int position) {
        super.bind(viewHolder, position);
        int adapterPosition = viewHolder.getAdapterPosition();
        bindCategory(viewHolder, data);
    }

    private void bindCategory(BaseViewHolder viewHolder,FriendEntry entry) {
        viewHolder.getRootView().setOnClickListener(clickListener);
        // entry.order is passed as a drawable resource id, and the decoded bitmap is wrapped so
        // that setCircular can clip it to a circle.
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(
                viewHolder.itemView.getResources(),
                BitmapFactory.decodeResource(viewHolder.itemView.getResources(), entry.order));
        drawable.setCircular(true);
        drawable.setAntiAlias(true);
        viewHolder.getImageView(R.id.avatar).setImageDrawable(drawable);
        viewHolder.getTextView(R.id.title).setText(entry.rank);
        viewHolder.getTextView(R.id.text);
        UIUtils.setViewVisibility(viewHolder.getTextView(R.id.text), View.GONE);

        bindBadge(viewHolder);
    }

    /**
     * Built once per cell, it reads data at click time and does nothing if either the entry or the
     * listener is null.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (data != null && listener != null) {
                listener.onCategoryClick(data);
            }
        }
    };

    private void bindBadge(BaseViewHolder holder) {
        // Entries without a badge return here before any badge view is looked up or changed.
        if (!data.hasBadge) {
            return ;
        }
        BadgeInfo badgeInfo = AppData.getInstance().getCommentHelper().getBadgeInfo(data.badgeType);
        TagView numView = (TagView) holder.findView(R.id.msg_num_tip);
        View dotView = holder.getView(R.id.msg_dot_tip);
        View moreIcon = holder.getView(R.id.more_icon);
        // With no stored badge info, only the number and the dot are hidden; the more icon keeps
        // its current visibility.
        if (badgeInfo == null) {
            UIUtils.setViewVisibility(numView, View.GONE);
            UIUtils.setViewVisibility(dotView, View.GONE);
        } else {
            switch (badgeInfo.show_type) {
                case 1:
                    UIUtils.setViewVisibility(numView, View.GONE);
                    UIUtils.setViewVisibility(dotView, View.VISIBLE);
                    UIUtils.setViewVisibility(moreIcon, View.GONE);
                    break;
                case 2:
                    UIUtils.setViewVisibility(numView, View.VISIBLE);
                    UIUtils.setViewVisibility(dotView, View.GONE);
                    UIUtils.setViewVisibility(moreIcon, View.GONE);
                    numView.setNumber(badgeInfo.count);
                    break;
                // Covers show_type 0, which the presenter's clearBadge writes, so a cleared badge
                // shows only the more icon.
                default:
                    UIUtils.setViewVisibility(numView, View.GONE);
                    UIUtils.setViewVisibility(dotView, View.GONE);
                    UIUtils.setViewVisibility(moreIcon, View.VISIBLE);
                    break;
            }
        }
    }

}
