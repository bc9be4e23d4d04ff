/*
 * Splits the full emoji list from EmojiRepository into ViewPager pages of twenty cells plus a
 * trailing delete cell, each page a GridView backed by its own EmojiItemAdapter. Destroyed page
 * views go to a pool, and instantiateItem reuses them. updateLayout derives grid spacing from
 * resource dimensions and a measured size. It then forces every live page to be rebuilt by making
 * getItemPosition report POSITION_NONE once per page.
 */
package com.ss.android.emoji.a;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ss.android.emoji.EmojiRepository;
import com.ss.android.emoji.R;
import com.ss.android.emoji.listener.OnEmojiItemClickListener;
import com.ss.android.emoji.model.EmojiModel;

import java.util.ArrayList;
import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<EmojiModel> emojis;
    /**
     * Pool of page holders detached by destroyItem, reused front first.
     */
    private List<PageHolder> pageAdapters = new ArrayList<>();
    private OnEmojiItemClickListener itemListener;

    private int itemSpacing = 0;
    private int paddingTop = 0;
    private int paddingBottom = 0;
    private int containerWidth = 0;
    /**
     * Number of pages still to be reported as POSITION_NONE after updateLayout.
     */
    private int pendingInvalidations = 0;

    public EmojiPagerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        emojis = EmojiRepository.getInstance(context).getEmojis();
    }

    /**
     * Ceiling of size over twenty: 45 emojis give 2 full pages plus 1 for the remaining 5, so 3.
     */
    @Override
    public int getCount() {
        if (emojis == null || emojis.size() == 0) {
            return 0;
        }
        int count = emojis.size() / 20;
        if (emojis.size() % 20 != 0) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemPosition(Object object) {
        // Each query consumes one pending invalidation, so after updateLayout the first getCount
        // answers are POSITION_NONE, in whatever order the pager asks.
        if (pendingInvalidations > 0) {
            pendingInvalidations--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        if (object instanceof PageHolder) {
            return view.equals(((PageHolder) object).rootView);
        } else {
            return false;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageHolder holder;
        if (pageAdapters != null && pageAdapters.size() > 0) {
            holder = pageAdapters.get(0);
            pageAdapters.remove(0);
        } else {
            View rootView = inflater.inflate(R.layout.emoji_page, container, false);
            holder = new PageHolder(rootView);
        }
        List<EmojiModel> list = new ArrayList<>();
        // The last page takes the remainder and every other page takes exactly twenty. With 45
        // emojis, page 2 holds indices 40 to 44.
        int nextIndex = position + 1;
        if (nextIndex == getCount()) {
            for (int i = position * 20; i < emojis.size(); i++) {
                list.add(emojis.get(i));
            }
        } else {
            for (int i = position * 20; i < nextIndex * 20; i++) {
                list.add(emojis.get(i));
            }
        }
        // Padding to twenty blank models keeps the delete cell in the same grid slot on every
        // page. Page 2 above gets 15 blanks, making 21 cells once the delete cell is added.
        if (list.size() < 20) {
            for (int i = list.size(); i < 20; i++) {
                list.add(new EmojiModel());
            }
        }
        list.add(EmojiModel.createDeleteEmojiModel(context));
        holder.adapter = new EmojiItemAdapter(context, position, list);
        holder.gridView.setAdapter(holder.adapter);
        // Recycled holders get a new adapter plus the current listener and spacing, so changes
        // made before this call reach rebuilt pages.
        holder.adapter.setItemListener(itemListener);
        holder.gridView.setVerticalSpacing(itemSpacing);
        holder.gridView.setPadding(0 , itemSpacing + paddingTop, 0, paddingBottom);
        container.addView(holder.rootView, ViewGroup.LayoutParams.MATCH_PARENT, null);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof PageHolder) {
            PageHolder holder = (PageHolder) object;
            // Clearing the adapter lets the old page's list be dropped while the holder waits in
            // the pool.
            holder.emojis = null;
            holder.adapter = null;
            container.removeView(holder.rootView);
            pageAdapters.add(holder);
        }
    }

    public void setItemListener(OnEmojiItemClickListener listener) {
        this.itemListener = listener;
    }


    /**
     * Spacing is what remains after three rows of items, four times the summed top and bottom
     * paddings, the indicator and the bottom tab, split four ways. For 600 with item 100, paddings
     * 10 and 10, indicator 20 and tab 40: (600 - 300 - 80 - 20 - 40) / 4 = 40.
     */
    public void updateLayout(int containerWidth) {
        int itemSize = context.getResources().getDimensionPixelOffset(R.dimen.emoji_size);
        paddingTop = context.getResources().getDimensionPixelOffset(R.dimen.emoji_margin_top);
        paddingBottom = context.getResources().getDimensionPixelOffset(R.dimen.emoji_margin_bottom);
        int indicatorHeight = context.getResources().getDimensionPixelOffset(R.dimen.emoji_board_indicator_height);
        int bottomTabHeight = context.getResources().getDimensionPixelOffset(R.dimen.emoji_board_bottom_tab_height);
        itemSpacing = (containerWidth - itemSize * 3 - (paddingTop + paddingBottom) * 4 - indicatorHeight - bottomTabHeight) / 4;
        // Every current page must be rebuilt so the new spacing and padding reach its grid.
        pendingInvalidations = getCount();
        if (containerWidth != this.containerWidth) {
            notifyDataSetChanged();
            this.containerWidth = containerWidth;
        }
    }

    /**
     * Holds a page's root view and grid so the pair moves through the pool together.
     */
    private static class PageHolder {
        View rootView;
        GridView gridView;
        List<EmojiModel> emojis;
        EmojiItemAdapter adapter;

        public PageHolder(View rootView) {
            this.rootView = rootView;
            this.gridView = (GridView) rootView.findViewById(R.id.gv_emoji);
        }
    }
}
