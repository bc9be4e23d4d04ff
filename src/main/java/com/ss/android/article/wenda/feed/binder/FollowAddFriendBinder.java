/*
 * Binds a FollowAddFriendCard into the sync contacts feed item. It inflates that layout and, on
 * each bind, passes the card to the item view together with cell type 269L and the
 * "follow_cold_start" source. It reports view type 1.
 */
package com.ss.android.article.wenda.feed.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.article.wenda.feed.R;
import com.ss.android.article.wenda.feed.view.SyncContractFeedItem;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseViewHolder;
import com.ss.android.wenda.api.entity.feed.FollowAddFriendCard;

public class FollowAddFriendBinder extends AdapterItem<FollowAddFriendCard> {

    public FollowAddFriendBinder(FollowAddFriendCard data) {
        super(data);
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sync_contacts_item, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void bind(BaseViewHolder holder, int position) {
        super.bind(holder, position);
        // The card is handed over only when the inflated root really is a SyncContractFeedItem, so
        // a different root layout just shows the bare view instead of failing on a cast.
        if (holder != null && holder.itemView instanceof SyncContractFeedItem) {
            ((SyncContractFeedItem) holder.itemView).bindCard(null, data, position, 269L, "follow_cold_start");
        }
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
