package com.ss.android.wenda.tiwen.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ss.android.image.AsyncImageView;
import com.ss.android.image.Image;
import com.ss.android.wenda.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChoosePicAdapter extends BaseAdapter {
    private static final int MAX_IMAGE_COUNT = 3;

    private final List<Image> mImages = new ArrayList<>();
    private OnItemClickListener mItemClickListener;

    public void setList(List<Image> images) {
        mImages.clear();
        if (images != null) {
            mImages.addAll(images);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mImages.clear();
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public boolean isImagePosition(int position) {
        return position >= 0 && position < mImages.size();
    }

    @Override
    public int getCount() {
        return mImages.size() < MAX_IMAGE_COUNT ? mImages.size() + 1 : mImages.size();
    }

    @Override
    public Object getItem(int position) {
        return isImagePosition(position) ? mImages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isImagePosition(position) ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (!isImagePosition(position)) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tiwen_add_pic_item, parent, false);
            }
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tiwen_choose_pic_item, parent, false);
        }
        Image image = mImages.get(position);
        AsyncImageView imageView = (AsyncImageView) convertView.findViewById(R.id.selected_image);
        if (image.isLocal()) {
            String local = image.local_uri;
            imageView.setImageURI(local.contains("://") ? Uri.parse(local) : Uri.fromFile(new File(local)));
        } else if (!TextUtils.isEmpty(image.url)) {
            imageView.setUrl(image.url);
        } else {
            imageView.setImage(image);
        }
        final ImageView deleteView = (ImageView) convertView.findViewById(R.id.delete_pic_btn);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position, v.getId());
                }
            }
        });
        return convertView;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, int id);
    }
}
