/*
 * Shows a centered dialog with two editable fields, a link and its display text, each with a clear
 * button, plus close and confirm buttons. The constructor inflates the layout, binds views,
 * attaches watchers and then fills the fields from the original values, so the watchers set up the
 * cached linkText and text and the button states. On confirm, the current values are compared with
 * the originals and the listener is told which ones changed. onConfirm does not dismiss the
 * dialog; callers read the edited values through getLinkText and getText.
 */
package com.ss.android.wenda.editor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.answer.editor.R;
import com.ss.android.article.base.ui.ActivityDialog;
import com.ss.android.wenda.editor.util.EditorKeyboardUtils;
import com.ss.android.wenda.editor.util.ThrottledClickListener;

public class LinkEditDialog extends ActivityDialog {

    /**
     * Bound to the main looper, so the delayed keyboard request runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Values given to the constructor; onConfirm compares the edited values against them.
     */
    private String originalLink = "";
    private String originalText = "";
    /**
     * Copies of the current field contents, kept up to date by the text watchers in bindListeners.
     */
    private String linkText = "";
    private String text = "";

    private boolean linkChanged;
    private boolean textChanged;

    private Context context;
    private ImageView closeButton;
    private ImageView linkClearButton;
    private EditText linkEdit;
    private ImageView textClearButton;
    private EditText textEdit;
    private TextView confirmButton;

    private OnLinkConfirmListener listener;

    /**
     * originalLink and originalText must be non-null, because their lengths are read to place the
     * cursor. setContentView must come before bindViews, which looks views up in that layout, and
     * bindViews must come before bindListeners, which uses those views.
     */
    public LinkEditDialog(Activity context, OnLinkConfirmListener listener, String originalLink, String originalText) {
        super(context, R.style.report_dialog);
        this.context = context;
        this.listener = listener;
        this.originalLink = originalLink;
        this.originalText = originalText;
        setContentView(R.layout.editor_outlink_dialog);
        bindViews();
        bindListeners();
        applyWindowLayout();
    }

    interface OnLinkConfirmListener {
        void onConfirmed(boolean isLinkUpdated, boolean isTextUpdated);
    }

    /**
     * Trimmed only here; the stored linkText and the comparison in onConfirm use the untrimmed
     * value, so " a " against an original "a" counts as changed while this still returns "a".
     */
    public String getLinkText() {
        return linkText.trim();
    }

    public String getText() {
        return text;
    }

    /**
     * Setting the field also fires its watcher, which writes the same value back into text and
     * updates the clear button.
     */
    public void setText(String text) {
        this.text = text;
        textEdit.setText(this.text);
    }

    public void setLinkText(String text) {
        this.linkText = text;
        linkEdit.setText(linkText);
    }


    private ThrottledClickListener clickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // Dispatches on the id of the clicked view. A clear button empties its field, and the
            // watcher then hides that clear button and, for the link field, disables confirm.
            int i = v.getId();
            if (i == R.id.close_btn) {
                dismiss();

            } else if (i == R.id.link_close) {
                linkEdit.setText("");

            } else if (i == R.id.confirm) {
                onConfirm();

            } else if (i == R.id.text_close) {
                textEdit.setText("");

            }
        }
    };

    /**
     * Sizes the window to its content, centers it, turns off the window animation and dims the
     * content behind it by 0.3.
     */
    private void applyWindowLayout() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();

        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.alpha = 1.0f;
        layoutParams.windowAnimations = 0;
        layoutParams.dimAmount = 0.3f;
        dialogWindow.setAttributes(layoutParams);
    }

    private void bindViews() {
        closeButton = (ImageView) findViewById(R.id.close_btn);
        linkClearButton = (ImageView) findViewById(R.id.link_close);
        linkEdit = (EditText) findViewById(R.id.link_edittext);
        textClearButton = (ImageView) findViewById(R.id.text_close);
        textEdit = (EditText) findViewById(R.id.text_edittext);
        confirmButton = (TextView) findViewById(R.id.confirm);
    }

    private void bindListeners() {
        linkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty link disables confirm, so the button cannot be pressed with an empty
                // link. The clear button shows only while the field has focus and is non-empty.
                linkText = s.toString();
                if (TextUtils.isEmpty(linkText)) {
                    linkClearButton.setVisibility(View.GONE);
                    confirmButton.setEnabled(false);
                } else {
                    linkClearButton.setVisibility(linkEdit.hasFocus() ? View.VISIBLE : View.GONE);
                    confirmButton.setEnabled(true);
                }
            }

        });

        linkEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus can change without any edit, so the watcher's visibility rule is applied
                // again here.
                linkClearButton.setVisibility(hasFocus && !TextUtils.isEmpty(linkText) ? View.VISIBLE : View.GONE);
            }
        });


        textEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                text = s.toString();
                if (TextUtils.isEmpty(text)) {
                    textClearButton.setVisibility(View.GONE);
                } else {
                    textClearButton.setVisibility(textEdit.hasFocus() ? View.VISIBLE : View.GONE);
                }
            }

        });

        textEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                textClearButton.setVisibility(hasFocus && !TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
            }
        });


        closeButton.setImageResource(R.drawable.ic_close_alert);
        linkClearButton.setImageResource(R.drawable.editor_cancel);
        textClearButton.setImageResource(R.drawable.editor_cancel);
        linkClearButton.setOnClickListener(clickListener);
        textClearButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);

        // Runs after the watchers are attached, so filling the fields sets linkText, text, the
        // enabled state of confirm and the clear buttons.
        linkEdit.setText(originalLink);
        textEdit.setText(originalText);
        linkEdit.setSelection(originalLink.length());
        textEdit.setSelection(originalText.length());

        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Waits 100 ms after the dialog is shown before asking for the keyboard on the
                // link field.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EditorKeyboardUtils.showKeyboard(context, linkEdit);
                    }
                }, 100);
            }
        });
    }


    private void onConfirm() {
        // Each flag is true when the current value differs from its original as judged by
        // StringUtils.equal.
        if (StringUtils.equal(originalLink, linkText)) {
            linkChanged = false;
        } else {
            linkChanged = true;
        }

        if (StringUtils.equal(originalText, text)) {
            textChanged = false;
        } else {
            textChanged = true;
        }

        if (listener != null) {
            listener.onConfirmed(linkChanged, textChanged);
        }
    }
}
