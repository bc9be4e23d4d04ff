package com.ss.android.article.base.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.bytedance.article.common.ui.richtext.model.Link;
import com.bytedance.article.common.ui.richtext.model.RichContent;
import com.ss.android.emoji.view.EmojiEditText;

/**
 * The publish box: an emoji edit text holding the links (@user, #topic) of its text. A change
 * made by setText is flagged so a rich text watcher can skip it, and a cursor put inside a link
 * is moved to the link's end, so a link is never split.
 */
public class PublishEmojiEditTextView extends EmojiEditText {
    private RichContent mRichContent;
    private boolean mIsTextChangeBySetText;

    public PublishEmojiEditTextView(Context context) {
        super(context);
    }

    public PublishEmojiEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishEmojiEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRichContent(RichContent richContent) {
        mRichContent = richContent;
    }

    public boolean getIsTextChangeBySetText() {
        return mIsTextChangeBySetText;
    }

    public void setIsTextChangeBySetText(boolean changeBySetText) {
        mIsTextChangeBySetText = changeBySetText;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        mIsTextChangeBySetText = true;
        super.setText(text, type);
        mIsTextChangeBySetText = false;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (mRichContent == null || mRichContent.links == null || selStart != selEnd) {
            return;
        }
        for (Link link : mRichContent.links) {
            int start = link.getShowedStart();
            int end = start + link.getShowedLength();
            if (selStart > start && selStart < end && end <= length()) {
                setSelection(end);
                return;
            }
        }
    }
}
