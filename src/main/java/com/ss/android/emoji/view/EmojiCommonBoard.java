/*
 * Builds one horizontal row of up to seven equally weighted emoji icons and passes a tapped icon's
 * model to whichever listener is set when it is tapped. The row first takes emojis whose codes
 * appear in the comma-separated list from EmojiPrefs, in the stored order. It then fills the
 * remaining places from the repository's full list, skipping ones already taken. Because the
 * listener is read at tap time, it can be set after construction.
 */
package com.ss.android.emoji.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.android.emoji.EmojiRepository;
import com.ss.android.emoji.d.EmojiPrefs;
import com.ss.android.emoji.listener.OnEmojiItemClickListener;
import com.ss.android.emoji.model.EmojiModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the most used emojis (the stored common list, else the first ones), tapped to insert.
 */
public class EmojiCommonBoard extends LinearLayout {
    private static final int COUNT = 7;
    private OnEmojiItemClickListener mListener;

    public EmojiCommonBoard(Context context) {
        this(context, null);
    }

    public EmojiCommonBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        for (final EmojiModel model : commonEmojis(context)) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(model.getLocalDrawableId());
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onEmojiItemClick(model);
                    }
                }
            });
            addView(icon, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /**
     * Example: stored ids "5, 3" and emojis coded 1 to 9 give 5, 3, then 1, 2, 4, 6, 7. Stored ids
     * that match no code are skipped. The size check sits inside the inner loop, so stored ids
     * beyond the seventh match add nothing.
     */
    private static List<EmojiModel> commonEmojis(Context context) {
        List<EmojiModel> all = EmojiRepository.getInstance(context).getEmojis();
        List<EmojiModel> common = new ArrayList<>();
        String ids = EmojiPrefs.getCommonEmojis();
        if (!TextUtils.isEmpty(ids)) {
            for (String id : ids.split(",")) {
                for (EmojiModel model : all) {
                    // trim lets ids written with spaces after the commas still match a code.
                    if (common.size() < COUNT && id.trim().equals(String.valueOf(model.getCode()))) {
                        common.add(model);
                    }
                }
            }
        }
        for (EmojiModel model : all) {
            if (common.size() >= COUNT) {
                break;
            }
            // EmojiModel has no equals, so contains compares by identity. That works here because
            // both loops take the same instances from the one repository list.
            if (!common.contains(model)) {
                common.add(model);
            }
        }
        return common;
    }

    public void setOnEmojiItemClickListener(OnEmojiItemClickListener listener) {
        mListener = listener;
    }
}
