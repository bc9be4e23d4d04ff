/*
 * RecyclerView holder that caches child-view lookups by id and keeps the ViewHolderFactory last
 * bound to it. setItem is called from AdapterItem.bind, and unbind, which the adapter calls when
 * the view is recycled, passes the holder back to that item's recycle and then forgets the item.
 */
package com.ss.android.article.wenda.cell;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.image.AsyncImageView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private ViewHolderFactory item;
    private SparseArray<View> views = new SparseArray<>();
    private View rootView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }

    public void setItem(ViewHolderFactory item) {
        this.item = item;
    }

    public void unbind() {
        if (item != null) {
            item.recycle(this);
        }
        item = null;
    }

    public View getRootView() {
        return rootView;
    }

    public Context getContext() {
        return rootView.getContext();
    }

    public View getView(int viewId) {
        return findView(viewId);
    }

    public TextView getTextView(int viewId) {
        return (TextView) findView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return (ImageView) findView(viewId);
    }

    public AsyncImageView getAsyncImageView(int viewId) {
        return (AsyncImageView) findView(viewId);
    }

    /**
     * Goes straight to findViewById and bypasses the cache, unlike the other getters.
     */
    public ViewStub getViewStub(int viewId) {
        return (ViewStub) rootView.findViewById(viewId);
    }

    /**
     * Looks each id up on the root view once and caches the result so later calls skip
     * findViewById; a missing id caches null and is looked up again. The cast is unchecked, so a
     * wrong type fails where the caller assigns it.
     */
    public <V extends View> V findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }
}
