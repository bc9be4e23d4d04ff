/*
 * Adapter item that wraps one User from a digg list and shows it in a view inflated from
 * dynamic_digg_item. bind and recycle forward to DynamicDiggItemView only when the holder's root
 * view is that type, and pass along the page's listener. getUserId exposes the wrapped user's id
 * to code outside the view.
 */
package com.ss.android.wenda.dynamicdetail.adapter;

import android.view.ViewGroup;

import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseViewHolder;
import com.ss.android.ui.util.ViewInflater;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.dynamicdetail.DynamicDetailListener;
import com.ss.android.wenda.dynamicdetail.view.item.DynamicDiggItemView;

public class DiggItemModel extends AdapterItem<User> {

    /**
     * Passed to the view on each bind, together with the user.
     */
    private DynamicDetailListener listener;

    public DiggItemModel(User data, DynamicDetailListener listener) {
        super(data);
        this.listener = listener;
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int position) {
        return new BaseViewHolder(ViewInflater.inflate(parent, R.layout.dynamic_digg_item));
    }

    @Override
    public void bind(BaseViewHolder viewHolder, int position) {
        super.bind(viewHolder, position);
        // Skips the view-specific bind for a null holder or a holder whose root is another view.
        if (viewHolder != null && viewHolder.itemView instanceof DynamicDiggItemView) {
            ((DynamicDiggItemView) viewHolder.itemView).bind(data, listener);
        }
    }

    @Override
    public void recycle(BaseViewHolder viewHolder) {
        super.recycle(viewHolder);
        if (viewHolder != null && viewHolder.itemView instanceof DynamicDiggItemView) {
            ((DynamicDiggItemView) viewHolder.itemView).recycle();
        }
    }

    /**
     * Returns "" when no User is wrapped. Otherwise it returns user_id as stored, which this
     * method does not check for null.
     */
    public String getUserId(){
        if(data == null){
            return "";
        }
        return data.user_id;
    }

    /**
     * Returns 0 whatever user is wrapped.
     */
    @Override
    public int getViewType() {
        return 0;
    }
}
