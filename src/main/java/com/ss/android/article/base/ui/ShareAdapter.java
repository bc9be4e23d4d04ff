/*
 * The sheet creates one adapter per row and copies the row's entries into the adapter's own list.
 * Each row view is inflated from one layout and uses the adapter as its click listener.
 * onBindViewHolder tags each view with its holder, and onClick uses that holder's position to hand
 * the entry to the sheet's onItemClick. Labels are chosen for each entry when it is bound.
 */
package com.ss.android.article.base.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.common.share.entry.ShareEntry;
import com.ss.android.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the share/action sheet: each entry's icon and label (its text resource, or textStr
 * when there is none), shown selected when active; a tap goes to the sheet.
 */
public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ViewHolder> implements View.OnClickListener {
    private final Activity activity;
    private final List<ShareEntry> items = new ArrayList<>();
    private final BaseActionDialog2 dialog;
    private int spreadType;

    public ShareAdapter(Activity activity, List<ShareEntry> items, BaseActionDialog2 dialog,
                        BaseActionDialog2.ItemListener itemListener) {
        this.activity = activity;
        if (items != null) {
            // Copied into the adapter's own list, so later changes to the caller's list do not
            // reach the row.
            this.items.addAll(items);
        }
        this.dialog = dialog;
    }

    /**
     * 2 labels the follow entry (39) as following the author's account rather than subscribing.
     */
    public void setSpreadType(int spreadType) {
        this.spreadType = spreadType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.detail_more_item, parent, false);
        // One listener serves every row; the holder set as the tag in onBindViewHolder tells which
        // entry was tapped.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShareEntry entry = items.get(position);
        holder.itemView.setTag(holder);
        if (entry.iconId != 0) {
            holder.icon.setImageResource(entry.iconId);
        } else {
            // Cleared when the entry has no icon, so a recycled view does not keep the previous
            // icon.
            holder.icon.setImageDrawable(null);
        }
        // Entry 14 switches the theme, so its label names the mode it would switch to: in night
        // mode it shows the day-mode text.
        if (entry.itemId == 14) {
            holder.text.setText(ThemeManager.isNightMode() ? R.string.action_day_mode : R.string.action_night_mode);
        } else if (entry.itemId == 39 && entry.customEntry instanceof Boolean) {
            boolean following = (Boolean) entry.customEntry;
            if (spreadType == 2) {
                holder.text.setText(following ? R.string.action_unfollow_pgc : R.string.action_follow_pgc);
            } else {
                holder.text.setText(following ? R.string.unsubscribe_user : R.string.subscribe_user);
            }
        } else if (entry.textId > 0) {
            holder.text.setText(entry.textId);
        } else {
            holder.text.setText(entry.textStr);
        }
        // The entry's status drives the selected state, which shows an active entry as selected.
        holder.itemView.setSelected(entry.status);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (!(tag instanceof ViewHolder)) {
            return;
        }
        // The position is checked because getAdapterPosition returns NO_POSITION (-1) while an
        // item is being removed or before layout.
        int position = ((ViewHolder) tag).getAdapterPosition();
        if (position < 0 || position >= items.size()) {
            return;
        }
        // The sheet itself is passed as the dialog argument.
        dialog.onItemClick(items.get(position), view, dialog);
    }

    /**
     * Binds the row again, so the night-mode entry names the other theme.
     */
    public void refreshTheme() {
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            text = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
