/*
 * Edit box that draws bracketed emoji codes as pictures after every text change, and inserts and
 * deletes emojis for a keyboard. Each afterTextChanged pass asks EmojiTextUtils for a
 * span-carrying copy of the text and copies its EmojiSpans onto the live Editable, so typed,
 * pasted and inserted codes all render. insertEmoji replaces the selection with the model's code.
 * deleteEmoji removes the selection, or a whole known code ending at the cursor, or one character.
 */
package com.ss.android.emoji.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.ss.android.emoji.EmojiRepository;
import com.ss.android.emoji.d.EmojiTextUtils;
import com.ss.android.emoji.model.EmojiModel;

/**
 * An edit box that shows emoji codes ("[smile]") as their pictures. Inserting puts the code at the
 * cursor; deleting removes a whole emoji code before the cursor, or one character.
 */
public class EmojiEditText extends AppCompatEditText {

    public EmojiEditText(Context context) {
        super(context);
        init();
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showEmojis(s);
            }
        });
    }

    /**
     * Span offsets are read from the returned copy and applied to the Editable unchanged, so they
     * are only right while the copy holds the same characters. A null copy leaves the text without
     * pictures.
     */
    private void showEmojis(Editable editable) {
        SpannableString withEmojis = EmojiTextUtils.replaceEmojiSpans(getContext(), editable, getTextSize(), false);
        if (withEmojis == null) {
            return;
        }
        for (EmojiSpan span : withEmojis.getSpans(0, withEmojis.length(), EmojiSpan.class)) {
            editable.setSpan(span, withEmojis.getSpanStart(span), withEmojis.getSpanEnd(span),
                    withEmojis.getSpanFlags(span));
        }
    }

    public void insertEmoji(EmojiModel model) {
        if (model == null || model.isInvalid()) {
            return;
        }
        Editable editable = getText();
        if (editable == null) {
            return;
        }
        // Selection ends can come in either order and are -1 when there is no cursor, so they are
        // ordered and clamped to 0. Example: selection 7..3 replaces 3..7, and no cursor inserts
        // at the start.
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        editable.replace(start, end, model.getValue());
    }

    public void deleteEmoji() {
        Editable editable = getText();
        if (editable == null) {
            return;
        }
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start != end) {
            editable.delete(Math.min(start, end), Math.max(start, end));
            return;
        }
        // A cursor at the start has nothing before it to delete.
        if (start <= 0) {
            return;
        }
        int from = start - 1;
        // Example: for "hi[smile]" with the cursor at 9, the char before is ']' and the last '['
        // at or before index 8 is at 2. If the repository knows "[smile]", 2..9 is deleted. An
        // unknown code such as "[x]" loses only its ']'.
        if (editable.charAt(start - 1) == ']') {
            int open = editable.toString().lastIndexOf('[', start - 1);
            if (open >= 0 && EmojiRepository.getInstance(getContext())
                    .getDrawableId(editable.subSequence(open, start).toString()) > 0) {
                from = open;
            }
        }
        editable.delete(from, start);
    }
}
