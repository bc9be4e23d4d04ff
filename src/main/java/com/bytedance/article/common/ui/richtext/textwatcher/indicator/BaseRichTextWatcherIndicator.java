package com.bytedance.article.common.ui.richtext.textwatcher.indicator;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.EditText;

import com.bytedance.article.common.ui.richtext.textwatcher.IRichContentHolder;

/**
 * Shared state for the @ and # watchers. Subclasses set mIndexWhenAtOrTopicIconClicked before
 * opening a selection page and read it back when the result arrives.
 */
public abstract class BaseRichTextWatcherIndicator {
    protected IRichContentHolder mHolder;
    /**
     * selection of editText after topic and at icon is clicked
     */
    protected int mIndexWhenAtOrTopicIconClicked;
    protected EditText mEditText;
    protected Context mContext;

    public BaseRichTextWatcherIndicator(@NonNull Context context,
                                        @NonNull EditText editText,
                                        @NonNull IRichContentHolder holder) {
        mContext = context;
        mEditText = editText;
        mHolder = holder;
    }

    /**
     * 当用户输入@或者#号触发.
     *
     * @param s     input string
     * @param start where the text be added
     */
    public abstract void onInputRichSymbol(CharSequence s, int start, int before, int count);
}
