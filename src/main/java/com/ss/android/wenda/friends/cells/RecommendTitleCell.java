/*
 * Holds the heading string and writes it into the title text view on bind, under view type 1.
 */
package com.ss.android.wenda.friends.cells;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.cell.BaseViewHolder;
import com.ss.android.wenda.R;

/**
 * 推荐关注列表的标题
 */
public class RecommendTitleCell extends AdapterItem<String> {

    public RecommendTitleCell(String data) {
        super(data);
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public BaseViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recommend_title_cell_layout,viewGroup,false));
    }

    @Override
    public void bind(BaseViewHolder viewHolder, int position) {
        super.bind(viewHolder, position);

        // Null or empty data leaves the text view as it is; the string is fixed when the
        // presenter's getTitleCell first creates this cell.
        if (!TextUtils.isEmpty(data)) {
            viewHolder.getTextView(R.id.recommend_title_tv).setText(data);
        }
    }
}
