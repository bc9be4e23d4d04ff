/*
 * Binds one page of emoji cells into recycled item views. Each cell shows the model's local
 * drawable or nothing. A click either inserts the emoji through the listener and logs a selection
 * event or, for the delete cell, asks the listener to delete. The listener is read from the field
 * at click time, so it can be set after views are bound.
 */
package com.ss.android.emoji.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.emoji.R;
import com.ss.android.emoji.b.EmojiInputController;
import com.ss.android.emoji.listener.OnEmojiItemClickListener;
import com.ss.android.emoji.model.EmojiModel;

import java.util.List;

public class EmojiItemAdapter extends ArrayAdapter<EmojiModel> {

    /**
     * Null until setItemListener is called; while it is null, clicks do nothing.
     */
    private OnEmojiItemClickListener itemListener;

    public EmojiItemAdapter(@NonNull Context context, int resource, @NonNull List<EmojiModel> objects) {
        super(context, resource, objects);
    }

    /**
     * Reuses convertView when one is given, taking its holder from the view tag set on first
     * inflation, so a recycled view must have come from this adapter.
     */
    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        EmojiItemHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.emoji_item, null);
            holder = new EmojiItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (EmojiItemHolder) convertView.getTag();
        }
        // getItem may yield null. A null model and a non-positive drawable id both clear the
        // image, so a recycled view does not keep showing the previous emoji.
        final EmojiModel model = getItem(position);
        if (model != null) {
            final int resId = model.getLocalDrawableId();
           if (resId > 0) {
                Drawable drawable = getContext().getResources().getDrawable(resId);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
                holder.iconView.setImageResource(resId);
            } else {
                holder.iconView.setImageDrawable(null);
            }
        } else {
            holder.iconView.setImageDrawable(null);
        }
        // A fresh click listener is set on every bind so it captures this position's model rather
        // than the one the recycled view showed before.
        holder.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is checked when the click happens, not when the view was
                // bound.
                if (itemListener != null && model !=null && !model.isInvalid()) {
                    // The delete cell is recognized by its value matching the delete-button string
                    // resource, not by its position.
                    if (!model.getValue().equals(getContext().getString(R.string.emoji_delete_btn))) {
                        itemListener.onEmojiItemClick(model);
                        Bundle bundle = new Bundle();
                        // The log carries the emoji code and the shared source name last set by an
                        // EmojiInputController.
                        bundle.putInt("emoticon_id", model.getCode());
                        bundle.putString("source", EmojiInputController.sourceName);
                        AppLogNewUtils.onEventV3Bundle("emoticon_select", bundle);
                    } else {
                        itemListener.onEmojiDeleteItemClick();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Package-private; EmojiPagerAdapter sets it on each page it builds.
     */
    void setItemListener(OnEmojiItemClickListener listener) {
        this.itemListener = listener;
    }

    private static class EmojiItemHolder {
        View itemView;
        View layoutView;
        ImageView iconView;

        public EmojiItemHolder(View itemView) {
            this.itemView = itemView;
            this.layoutView = itemView.findViewById(R.id.layout_emoji_item);
            this.iconView  = (ImageView) itemView.findViewById(R.id.iv_emoji_item);
        }
    }
}
