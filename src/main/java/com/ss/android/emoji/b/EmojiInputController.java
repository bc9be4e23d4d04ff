/*
 * Connects an EmojiEditText to emoji boards. A board cell click inserts an emoji into the text,
 * the delete cell deletes one, and a text watcher logs an event whenever an edit leaves fewer
 * recognized emojis than before. The source name given at construction is stored in a static field
 * that EmojiItemAdapter also reads for its selection events, so the most recently created
 * controller sets it for all. Bind methods return this for chaining and can be called in any
 * order, since the shared listener checks for a text field at click time.
 */
package com.ss.android.emoji.b;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.bytedance.common.utility.UIUtils;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.emoji.d.EmojiTextUtils;
import com.ss.android.emoji.listener.OnEmojiItemClickListener;
import com.ss.android.emoji.model.EmojiModel;
import com.ss.android.emoji.view.EmojiBoard;
import com.ss.android.emoji.view.EmojiCommonBoard;
import com.ss.android.emoji.view.EmojiEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class EmojiInputController {

    /**
     * Overwritten by every constructor call.
     */
    public static String sourceName;

    private Context context;
    private EmojiEditText editText;
    private EmojiBoard emojiBoard;
    private EmojiCommonBoard commonBoard;

    private String lastText;

    private static final int spacingPx = (int)UIUtils.dip2Px(AbsApplication.getInst(), 2);

    /**
     * One listener shared by both boards; clicks that arrive before bindEditText are dropped.
     */
    private OnEmojiItemClickListener itemListener = new OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(EmojiModel model) {
            if (editText != null) {
                editText.insertEmoji(model);
            }
        }

        @Override
        public void onEmojiDeleteItemClick() {
            if (editText != null) {
                editText.deleteEmoji();
            }
        }
    };

    private EmojiInputController(Context context, String sourceNameFromUser) {
        sourceName = sourceNameFromUser;
        this.context = context;
    }

    public static EmojiInputController create(Context context) {
        return new EmojiInputController(context, "comment");
    }

    /**
     * Each call adds another watcher, so binding the same field twice logs each deletion twice.
     */
    public EmojiInputController bindEditText(EmojiEditText editText) {
        this.editText = editText;
        if (this.editText != null) {
            this.editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Snapshot of the text before the edit, compared with the result once the edit
                    // completes.
                    lastText = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A Boolean true tag skips exactly one edit and is reset, so a caller can set
                    // it to keep one change out of the log.
                    if(editText.getTag() instanceof Boolean && (boolean)editText.getTag()) {
                        editText.setTag(false);
                        return;
                    }
                    // Only bracket codes the repository knows are counted. Going from "[a][b]"
                    // with both recognized to "[a]" drops the count from 2 to 1 and sends an
                    // event.
                    int count = !TextUtils.isEmpty(lastText) ? EmojiTextUtils.countEmojis(context, lastText) : 0;
                    if (EmojiTextUtils.countEmojis(context, s.toString()) < count) {
                        JSONObject jsonObject = new JSONObject();
                        // If the put fails, the error is printed and the event is still sent,
                        // without the source.
                        try {
                            jsonObject.put("source", sourceName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AppLogNewUtils.onEventV3("emoticon_delete", jsonObject);
                    }
                }
            });
        }
        return this;
    }

    public EmojiInputController bindEmojiBoard(EmojiBoard emojiBoard) {
        this.emojiBoard = emojiBoard;
        if (this.emojiBoard != null) {
            this.emojiBoard.setOnEmojiItemClickListener(itemListener);
        }
        return this;
    }

    public EmojiInputController bindCommonBoard(EmojiCommonBoard emojiCommonBoard) {
        this.commonBoard = emojiCommonBoard;
        if (this.commonBoard != null) {
            this.commonBoard.setOnEmojiItemClickListener(itemListener);
        }
        return this;
    }
}
