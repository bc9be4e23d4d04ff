/*
 * Shows a placeholder row for signed-out users; tapping it starts login from the activity that
 * hosts the tapped view. It carries no data, so the base item is given null.
 */
package com.ss.android.wenda.message.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.article.common.utils.ViewUtils;
import com.ss.android.account.SpipeData;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseViewHolder;
import com.ss.android.wenda.R;

public class NoLoginCellItem extends AdapterItem {

    public NoLoginCellItem() {
        super(null);
    }

    @Override
    public int getViewType() {
        return MsgViewTypes.TYPE_NO_LOGIN;
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the parent's layout params are not applied to the
        // row's root view.
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                .msg_notification_nologin_cell_layout, null));
    }

    @Override
    public void bind(BaseViewHolder holder, int position) {
        super.bind(holder, position);
        holder.getRootView().setOnClickListener(loginClickListener);
    }

    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The activity is looked up from the tapped view, so login opens from the screen that
            // shows the list.
            SpipeData.getInstance().login(ViewUtils.getActivity(v));
        }
    };
}
