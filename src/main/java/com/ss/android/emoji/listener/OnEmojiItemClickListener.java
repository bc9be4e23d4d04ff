/*
 * Receives taps from an emoji keyboard: a chosen emoji, or the delete cell.
 */
package com.ss.android.emoji.listener;

import com.ss.android.emoji.model.EmojiModel;

public interface OnEmojiItemClickListener {

    void onEmojiItemClick(EmojiModel model);

    void onEmojiDeleteItemClick();
}
