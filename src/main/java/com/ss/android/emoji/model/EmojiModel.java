package com.ss.android.emoji.model;

import android.content.Context;

import com.ss.android.emoji.R;

/**
 * One emoji of the board: its code (id), its text value as typed ("[smile]") and its local
 * drawable. A model made with no arguments is a blank cell.
 */
public class EmojiModel {
    private int code;
    private String value = "";
    private int localDrawableId;

    public EmojiModel() {
    }

    public EmojiModel(int code, String value, int localDrawableId) {
        this.code = code;
        this.value = value;
        this.localDrawableId = localDrawableId;
    }

    /**
     * The delete cell: recognised by its value, the delete button's text.
     */
    public static EmojiModel createDeleteEmojiModel(Context context) {
        return new EmojiModel(0, context.getString(R.string.emoji_delete_btn), R.drawable.emoji_delete);
    }

    public int getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public int getLocalDrawableId() {
        return localDrawableId;
    }

    /**
     * A blank cell has neither value nor drawable.
     */
    public boolean isInvalid() {
        return localDrawableId <= 0 || value == null || value.length() == 0;
    }
}
