/*
 * Fills an album list where each row shows a bucket's name, its item count and a preview built
 * from its image path, and at most one row shows a selected flag. onCreateViewHolder looks up the
 * four child views once per row. onBindViewHolder fills them from the item at that position. The
 * flagged row is kept in selectedPosition, and setSelectedPosition changes it and rebinds every
 * row so the old flag disappears.
 */
package com.ss.android.media.image;

import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.common.adapter.BaseListAdapter;
import com.ss.android.common.adapter.ViewHolder;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.image.FrescoUtils;
import com.ss.android.media.R;
import com.ss.android.ui.utils.ViewInflater;

import java.io.File;

public class AlbumAdapter extends BaseListAdapter<AlbumHelper.BucketInfo> {

    /**
     * -1 matches no position, so no row is flagged until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    /**
     * 58 dp is converted to pixels once and used as both width and height when decoding every
     * preview.
     */
    private int thumbnailSize = (int) UIUtils.dip2Px(AbsApplication.getAppContext(), 58.0f);

    @Override
    protected ViewHolder onCreateViewHolder(int viewType, ViewGroup parent) {

        View view = ViewInflater.inflate(parent, R.layout.item_album_listview);
        AlbumViewHolder holder = new AlbumViewHolder(view);
        holder.previewImage = (SimpleDraweeView) view.findViewById(R.id.album_preview);
        holder.nameView = (TextView) view.findViewById(R.id.album_name);
        holder.countView = (TextView) view.findViewById(R.id.image_num);
        holder.selectedFlag = (ImageView) view.findViewById(R.id.selected_flag);
        return holder;
    }

    class AlbumViewHolder extends ViewHolder {
        TextView nameView;
        TextView countView;
        ImageView selectedFlag;
        SimpleDraweeView previewImage;

        private AlbumViewHolder(View itemView) {
            super(itemView);
        }

    }

    @Override
    protected void onBindViewHolder(int position, ViewHolder holder) {
        AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
        AlbumHelper.BucketInfo bucket = getItem(position);
        Resources resources = albumHolder.mItemView.getResources();

        albumHolder.nameView.setText(bucket.getName());
        albumHolder.countView.setText(String.valueOf(bucket.getCount()));
        // Both branches are needed because holders are reused, and a row recycled from the flagged
        // one would otherwise keep its flag visible.
        if (position == selectedPosition) {
            albumHolder.selectedFlag.setVisibility(View.VISIBLE);
        } else {
            albumHolder.selectedFlag.setVisibility(View.GONE);
        }
        String imgPath = bucket.getImgPath();
        FrescoUtils.displayImage(
                albumHolder.previewImage, Uri.fromFile(new File(imgPath)).toString(), thumbnailSize, thumbnailSize);
    }

    public void setSelectedPosition(int position) {
        // Rebinding all rows clears the flag on the previous row as well as showing it on the new
        // one.
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
