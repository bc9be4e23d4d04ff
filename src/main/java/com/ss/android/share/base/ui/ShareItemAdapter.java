/*
 * Adapter for one row of share icons. The constructor copies the given items into its own list,
 * and each item view is inflated with this adapter as its click listener. bindItem fills in the
 * icon and label and tags the view with its holder. onClick reads that tag back, looks up the item
 * by position and forwards it to the listener. refreshNightMode updates the label of item 14 and
 * rebinds the whole row when the theme changes.
 */
package com.ss.android.share.base.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.UiUtils;
import com.ss.android.image.ImageLoader;
import com.ss.android.share.common.share.R;
import com.ss.android.share.common.share.entry.SharePanelItem;
import com.ss.android.share.common.share.entry.ShareItemClickListener;
import com.ss.android.theme.ThemeConfig;

import java.util.ArrayList;
import java.util.List;

public class ShareItemAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * The adapter's own list, but the SharePanelItem objects inside it belong to the caller.
     */
    private List<SharePanelItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private ShareItemClickListener itemClickListener;
    /**
     * Must be set before views are created, because only createItemView reads it.
     */
    private boolean useRepostLayout;
    private ImageLoader imageLoader;
    /**
     * Chooses between the pgc and the user follow strings for item 39; the value 2 selects the pgc
     * ones.
     */
    private int sourceType;
    private boolean nightModeCached;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public ShareItemAdapter(Context context, List<SharePanelItem> items,
            ShareItemClickListener itemClickListener, ImageLoader imageLoader) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        this.itemClickListener = itemClickListener;
        this.imageLoader = imageLoader;
    }

    public void setSourceType(int type) {
        this.sourceType = type;
    }

    public void setUseRepostLayout(boolean useRepostLayout) {
        this.useRepostLayout = useRepostLayout;
    }

    /**
     * The second parameter is the view type, not a position. The click listener is attached only
     * if one was given to the constructor.
     */
    public ItemViewHolder createItemView(ViewGroup parent, int position) {
        View item = inflater.inflate(
                this.useRepostLayout ? R.layout.detail_more_item_with_repost : R.layout.detail_more_item,
                parent,
                false);

        if (this.itemClickListener != null) {
            item.setOnClickListener(this);
        }

        return new ItemViewHolder(item);
    }

    public void bindItem(ItemViewHolder holder, int position) {
        SharePanelItem item = getItem(position);
        if (item == null) {
            return;
        }

        // Read at bind time, so a rebind after a theme switch picks up the new colour filter or
        // alpha.
        boolean nightMode = ThemeConfig.isNightModeToggled();

        // An iconRes of 0 leaves whatever drawable the reused view already shows.
        if (item.iconRes != 0) {
            holder.icon.setImageDrawable(holder.icon.getContext().getResources().getDrawable(item.iconRes));
        }
        // A positive textRes is used first; otherwise the label falls back to item.url.
        if (item.textRes > 0)
            holder.text.setText(item.textRes);
        else
            holder.text.setText(item.url);

        // Text colour, selection and alpha are reset on each bind, because holder views are reused
        // across positions.
        holder.text.setTextColor(context.getResources().getColorStateList(R.color.zi1));
        holder.itemView.setSelected(item.selected);
        if (item.iconRes == R.drawable.delete_allshare_pressed) {
            holder.text.setTextColor(context.getResources().getColorStateList(R.color.ssxinzi1_press));
        }
        // onClick and the dialog's spacing decoration both read this holder tag to find the item's
        // position.
        holder.itemView.setTag(holder);

        holder.icon.setAlpha(1f);

        // Ids 12, 39 and 40 load their icon from item.text, which buildItems fills with the icon
        // URL. Without an imageLoader they fall through to the last branch.
        if (item.itemId == 12 && imageLoader != null) {
            imageLoader.loadImage(holder.icon, item.text);
            holder.icon.setColorFilter(nightMode ? UiUtils.getNightColorFilter() : null);
        } else if (item.itemId == 39 && imageLoader != null) {
            imageLoader.loadImage(holder.icon, item.text);
            holder.icon.setColorFilter(nightMode ? UiUtils.getNightColorFilter() : null);
            // extra is either a Boolean or a nested SharePanelItem whose own extra is that Boolean.
            // True picks the unfollow text. sourceType 2 picks the pgc strings.
            if (item.extra instanceof Boolean) {
                if ((boolean) item.extra) {
                    holder.text.setText(sourceType == 2 ? R.string.action_unfollow_pgc : R.string.unsubscribe_user);
                } else {
                    holder.text.setText(sourceType == 2 ? R.string.action_follow_pgc : R.string.subscribe_user);
                }
            }
            if (item.extra instanceof SharePanelItem && ((SharePanelItem) item.extra).extra instanceof Boolean) {
                if ((boolean) ((SharePanelItem) item.extra).extra) {
                    holder.text.setText(sourceType == 2 ? R.string.action_unfollow_pgc : R.string.unsubscribe_user);
                } else {
                    holder.text.setText(sourceType == 2 ? R.string.action_follow_pgc : R.string.subscribe_user);
                }
            }
        } else if (item.itemId == 40 && imageLoader != null) {
            imageLoader.loadImage(holder.icon, item.text);
            // Item 40 is dimmed to 30% alpha at night instead of using the colour filter.
            holder.icon.setAlpha(nightMode ? 0.3f : 1f);
            holder.icon.setColorFilter(null);
        } else {
            // Clears any colour filter left from an item previously bound to this holder.
            holder.icon.setColorFilter(null);
        }
    }

    /**
     * An out-of-range position, such as -1 when the holder has no position, returns null, so
     * callers skip the item.
     */
    private SharePanelItem getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (itemClickListener != null && tag instanceof ItemViewHolder) {
            ItemViewHolder holder = (ItemViewHolder) tag;
            SharePanelItem item = getItem(holder.getPosition());
            if (item == null)
                return;

            // The dialog argument is null. BaseShareActionDialog.onItemClick ignores it and passes
            // itself on.
            itemClickListener.onItemClick(item, view, null);
        }
    }

    /**
     * nightModeCached starts false, so the first call in day mode changes nothing. Item 14's label
     * is changed on the shared SharePanelItem objects themselves.
     */
    public void refreshNightMode() {
        boolean nightMode = ThemeConfig.isNightModeToggled();
        if (nightMode == nightModeCached)
            return;

        nightModeCached = nightMode;

        for (SharePanelItem item : items) {
            if (item.itemId == 14) {
                item.textRes = nightMode ? R.string.action_day_mode : R.string.action_night_mode;
            }
        }

        // Rebinds every item so that bindItem reads the new labels and the current theme for the
        // icon filters.
        notifyDataSetChanged();
    }

    /**
     * Views are looked up once per holder, so both ids must exist in each item layout.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public ImageView icon;

        public ItemViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon);
            text = (TextView) view.findViewById(R.id.text);
        }
    }
}
