/*
 * Builds and drives an input dialog anchored to the bottom of the screen, for editing a user name
 * (mode 0) or a profile description (other modes). The constructor picks the layout and length
 * limits, wires the cancel and confirm buttons and attaches a text watcher. Callers set the count
 * format, content, title and confirm listener, then call show. On each edit the watcher enables
 * confirm at the minimum length, updates the remaining-count tip and trims input past maxLength,
 * all measured by countChars. release drops the dialog, so later show calls do nothing.
 */
package com.ss.android.wenda.mine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.wenda.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

/**
 * @Description 输入用户信息创建dialog
 */

public class InputUserInfoDialog {

    /**
     * Held weakly; trackEvent and the keyboard request in show skip their work once the context is
     * gone.
     */
    private WeakReference<Context> contextRef;
    private Dialog dialog;
    private EditText editText;
    private TextView confirmView;
    private TextView numberTipsView;
    private TextView bottomTipsView;
    private TextView cancelView;
    private View.OnClickListener confirmListener;
    /**
     * Format with one numeric argument for the remaining-count tip. It must be set before any edit
     * or before setContent with empty text, because both pass it to String.format.
     */
    private String countFormat;
    private int mode = 0;
    /**
     * The constructor overwrites these defaults. setMaxLength can raise the cap, but the watcher
     * pulls it back to 10 or 30 once the text fits under that limit.
     */
    private int maxLength = 10;
    private int minLength = 2;
    private int dialogType = 2;
    private TextView titleView;

    /**
     * Source-only marker for the mode argument; the code treats 0 as the name editor and 1 as the
     * description editor.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MODIFY_TYPE {

    }

    public InputUserInfoDialog(Context context, @MODIFY_TYPE int mode, int dialogType) {
        this.dialogType = dialogType;
        this.mode = mode;
        contextRef = new WeakReference<>(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams")
        View dialogView;
        // Name mode allows 2 to 10 counted units. Description mode allows up to 30, with a minimum
        // of 10 when dialogType is 0 and 1 otherwise.
        if (mode == 0) {
            dialogView = inflater.inflate(R.layout.dialog_input_user_rename, null);
            maxLength = 10;
            minLength = 2;
        } else {
            dialogView = inflater.inflate(R.layout.dialog_input_user_info, null);
            if (dialogType == 0) {
                maxLength = 30;
                minLength = 10;
            } else {
                maxLength = 30;
                minLength = 1;
            }
        }
        titleView = (TextView) dialogView.findViewById(R.id.dialog_title);
        editText = (EditText) dialogView.findViewById(R.id.edit_user_info);
        confirmView = (TextView) dialogView.findViewById(R.id.confirm_user_info);
        numberTipsView = (TextView) dialogView.findViewById(R.id.number_tips);
        bottomTipsView = (TextView) dialogView.findViewById(R.id.txt_bottom_tips);
        // Confirm starts disabled; only the watcher enables it, once the counted length reaches
        // minLength.
        confirmView.setEnabled(false);
        cancelView = (TextView) dialogView.findViewById(R.id.cancel_user_info);
        if (mode == 0) {
            bottomTipsView.setVisibility(View.VISIBLE);
        } else {
            // The bottom tip shows for name editing and for description editing with dialogType 0,
            // the case with the minimum of 10.
            bottomTipsView.setVisibility(dialogType != 0 ? View.GONE : View.VISIBLE);
        }
        dialog = new Dialog(context, R.style.edit_user_info_dialog);
        dialog.setContentView(dialogView);
        // The window fills the width at the bottom of the screen and asks for the keyboard to be
        // shown.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                trackEvent("cancel");
            }
        });
        // Confirm does not dismiss the dialog; closing it is left to the registered listener. The
        // event is tracked even when no listener is set.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (confirmListener != null) {
                    confirmListener.onClick(view);
                }
                trackEvent("confirm");
            }
        });
        editText.setHint(mode == 0 ? R.string.profile_default_username : R.string.profile_default_desc);
        editText.addTextChangedListener(textWatcher);
    }


    /**
     * Only modes 0 and 1 map to an event label; other modes record nothing.
     */
    public void trackEvent(String action) {
        if (contextRef != null && contextRef.get() != null) {
            if (mode == 0) {
                MobClickCombiner.onEvent(contextRef.get(), "account_setting_username", action);
            } else if (mode == 1) {
                MobClickCombiner.onEvent(contextRef.get(), "account_setting_signature", action);
            }
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Gravity is set again. The show listener asks the input method to show the keyboard for the
     * edit box once the window is up. Any exception from showing is swallowed.
     */
    public void show() {
        if (dialog == null)
            return;
        try {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (contextRef != null && contextRef.get() != null) {
                        InputMethodManager imm = (InputMethodManager) contextRef.get().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, 0);
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {

        }
    }

    public void setContent(String content) {
        if (editText != null) {
            if (!StringUtils.isEmpty(content)) {
                editText.setText(content);
                // Moves the cursor to the end. setText has already run the watcher, which updated
                // the tip and the confirm state.
                int sel = editText.getText() == null || editText.getText().toString() == null ? 0 : editText.getText().toString().length();
                editText.setSelection(sel);
            } else if (numberTipsView != null) {
                if (mode == 0) {
                    numberTipsView.setText(String.format(countFormat, 10));
                } else if (mode == 1) {
                    numberTipsView.setText(String.format(countFormat, 30));
                }
            }
        }
    }

    public String getContent() {
        if (editText != null) {
            return editText.getText().toString();
        }
        return null;
    }

    public void setConfirmListener(View.OnClickListener mConfirmListener) {
        this.confirmListener = mConfirmListener;
    }

    public void setCountFormat(String countFormat) {
        this.countFormat = countFormat;
    }

    public void setTitle(String title) {
        if (titleView != null){
            if (title != null){
                titleView.setText(title);
            }
        }
    }

    /**
     * After release the dialog reference is null, so show returns at once and dismiss does
     * nothing.
     */
    public void release() {
        dismiss();
        dialog = null;
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        private int editSEnd;
        private int edieTEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editSEnd = editText.getSelectionStart();
            edieTEnd = editText.getSelectionEnd();
            // Length is in countChars units, not characters.
            long len = countChars(s.toString());
            confirmView.setEnabled(len >= minLength);
            // A cap raised above 10 (names) or 30 (descriptions) drops back once the text fits
            // within it, and the tip never goes below 0. Example for names: 7 units shows 3, and
            // 12 units shows 0.
            if (mode == 0) {
                if (maxLength > 10 && len <= 10) maxLength = 10;
                long leave = 10 - len;
                numberTipsView.setText(String.format(countFormat, leave < 0 ? 0 : leave));
            } else if (mode == 1) {
                if (maxLength > 30 && len <= 30) maxLength = 30;
                long leave = 30 - len;
                numberTipsView.setText(String.format(countFormat, leave < 0 ? 0 : leave));
            }
            // The excess count is deleted from just before the selection start through the
            // selection end, and the text is set back, which re-enters this watcher. The cursor
            // moves back by the excess, clamped to the new length. Example: maxLength 10, 12
            // units, cursor at 15 deletes positions 13 to 15 and leaves the cursor at 13.
            if (len - maxLength > 0) {
                int selection = editSEnd;
                int change = (int) (len - maxLength);
                s.delete(editSEnd - change, edieTEnd);
                editText.setText(s);
                editText.setSelection(Math.min(selection - change, s.length()));
            }

        }


    };

    /**
     * 统计一个字符串的长度(中文算1个字符,英文算1/2个字符)
     */
    private long countChars(CharSequence s) {
        // Before counting, line breaks are dropped, the ends trimmed and runs of spaces collapsed
        // to one. A character with code 0 or 127 and above counts 1, any other counts one half,
        // and the sum is rounded. Example: "ab" gives 1.0, so 1; "abc" gives 1.5, so 2.
        CharSequence text = s.toString().replaceAll("\n", "").trim().replaceAll(" +", " ");
        double len = 0;
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c <= 0 || c >= 127) {
                len++;
            } else {
                len += 0.5;
            }
        }
        return Math.round(len);
    }
}
