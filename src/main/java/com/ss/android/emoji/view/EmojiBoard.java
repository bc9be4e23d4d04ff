package com.ss.android.emoji.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ss.android.emoji.a.EmojiPagerAdapter;
import com.ss.android.emoji.listener.OnEmojiItemClickListener;

/**
 * The emoji keyboard: pages of emojis, each with a delete cell, swiped sideways.
 */
public class EmojiBoard extends LinearLayout {
    private final ViewPager mPager;
    private final EmojiPagerAdapter mAdapter;

    public EmojiBoard(Context context) {
        this(context, null);
    }

    public EmojiBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPager = new ViewPager(context);
        mAdapter = new EmojiPagerAdapter(context);
        mPager.setAdapter(mAdapter);
        addView(mPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setOnEmojiItemClickListener(OnEmojiItemClickListener listener) {
        mAdapter.setItemListener(listener);
    }

    /**
     * The board takes the keyboard's height; the pages space their rows to fill it.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null && params.height != height) {
            params.height = height;
            setLayoutParams(params);
        }
        mAdapter.updateLayout(height);
    }
}
