/*
 * Bottom-anchored dialog for writing a comment or a reply. It validates the text, routes
 * signed-out users to login and hands the finished text to a CommentPostListener. The
 * constructor's setContentView wires the window, views and account listener. show() sets the hint
 * and restores a draft, and dismiss() reports a cancel and saves a draft unless a post happened.
 * Drafts live in two static strings shared by every instance: one for comment types 1 and 2, keyed
 * by itemId, and one for type 3, keyed by commentId. A login that completes while a submit is
 * pending resubmits through onAccountRefresh.
 */
package com.ss.android.wenda.detail;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringHelper;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.account.AccountManager;
import com.ss.android.account.listener.AccountRefreshListener;
import com.ss.android.account.utils.KeyboardUtils;
import com.ss.android.article.base.app.login.LoginBundleFactory;
import com.ss.android.article.base.ui.BaseDialog;
import com.ss.android.article.base.ui.ImeFrameLayout;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.newmedia.util.log.AppLogger;
import com.ss.android.wenda.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CommentDialog extends BaseDialog implements AccountRefreshListener, ImeFrameLayout.ImeEventListener {

    protected AccountManager accountManager;
    private Activity activity;
    private EditText contentEdit;
    private TextView publishButton;
    private CheckBox recommendCheck;
    private ImeFrameLayout imeLayout;
    private CommentPostListener listener;
    private int commentType;
    private String itemId;
    private String commentId;
    private String quoteId;
    private String replyUserName;

    /**
     * These are static, so a draft outlives the dialog and is seen by the next instance. Each slot
     * holds one draft at a time, and saving for another target replaces it.
     */
    private static String draftReply;
    private static String draftComment;

    /**
     * pendingLogin marks a submit interrupted by login; posted tells dismiss whether the text was
     * sent.
     */
    private boolean pendingLogin = false;
    private boolean posted = false;

    /**
     * type picks the target and the draft slot: 1 and 2 use itemId, and 3 uses commentId. Other
     * values still post but never touch drafts or set a hint.
     */
    public CommentDialog(Activity activity, @CommentType int type, String itemId, CommentPostListener listener) {
        super(activity, R.style.comment_dialog);
        this.activity = activity;
        this.commentType = type;
        this.itemId = itemId;
        this.listener = listener;
        // Runs the override below, which builds all views before any other method can use the
        // fields.
        setContentView(R.layout.comment_dialog);
    }

    public interface CommentPostListener {
        void onCommentPost(@CommentType int commentType, String commentId, String content, String quoteId, String newCommentId, int recommend);

        void onCommentPostCancel(@CommentType int commentType, String commentId);
    }

    @Override
    public void onImeShown() {

    }

    @Override
    public void onImeHidden() {

    }

    @Override
    public void onImeDismissed() {
        // Losing the IME closes the dialog through dismiss, which saves a draft unless the text
        // was already posted.
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onAccountRefresh(boolean login, int type) {
        // Only a successful login after the publish button started one resubmits. submitComment
        // clears pendingLogin first, so a later refresh does not post again.
        if (login && pendingLogin) {
            submitComment(publishButton);
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // The window is full width and wraps its height, is pinned to the bottom and does not dim
        // what lies behind it.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setDimAmount(0.0f);
        getWindow().setWindowAnimations(R.style.report_dialog_animation);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        accountManager = AccountManager.getInstance();
        // Registers this dialog as an account listener each time setContentView runs.
        accountManager.addListener(this);

        imeLayout = (ImeFrameLayout) findViewById(R.id.ime_layout);
        imeLayout.setOnImeEventListener(this);

        contentEdit = (EditText) findViewById(R.id.ss_share_text);
        // Caps the editor at three and a half lines plus padding. With a 40 px line and 10 px top
        // and bottom padding, that is 140 + 20 = 160 px.
        contentEdit.setMaxHeight((int) (contentEdit.getLineHeight() * 3.5) +
                contentEdit.getPaddingTop() + contentEdit.getPaddingBottom());
        publishButton = (TextView) findViewById(R.id.publish_btn);
        recommendCheck = (CheckBox) findViewById(R.id.chk_recommend_to_fans);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated on every edit, including text set by restoreDraft or cleared on
                // dismiss.
                updateSubmitState();
            }
        });
        // Starts disabled because the field starts empty.
        publishButton.setEnabled(false);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order. With no network, a toast shows and nothing else happens. A
                // signed-out user is sent to login with pendingLogin set and the keyboard hidden.
                // Only after both checks pass is the comment submitted.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.showToast(context, R.string.network_error_text);
                    return;
                }
                if (!accountManager.isLogin()) {
                    pendingLogin = true;
                    Bundle extra = LoginBundleFactory.makeExtras("title_default", "comment");
                    accountManager.gotoLogin(activity, extra);
                    KeyboardUtils.hideSoftInput(getContext(), imeLayout.getWindowToken());
                    return;
                }
                submitComment(v);
            }
        });
        recommendCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Logs each toggle of the recommend-to-fans box as 1 or 0; the box's state itself
                // is read at submit time.
                AppLogger.getInstance().record("comment_create_dynamic", isChecked ? 1 : 0);
            }
        });
    }

    /**
     * Set reply target info
     */
    public void setReplyTarget(String quoteId, String commentId, String replyUserName) {
        // Switches the dialog to type 3, so the hint names replyUserName and drafts key on
        // commentId. Call it before show() for the hint to apply.
        this.quoteId = quoteId;
        this.commentId = commentId;
        this.replyUserName = replyUserName;
        this.commentType = 3;
    }

    public void setCommentType(int commentType){
        // Changing the type also changes which draft slot show and dismiss use, so set it before
        // show().
        this.commentType = commentType;
    }

    private void submitComment(View view) {
        // Stays 0 unless the recommend box is checked.
        int recommend = 0;
        // Cleared before any check, so an empty or too-long text also ends the pending login.
        pendingLogin = false;
        // Whitespace-only text posts nothing and leaves the dialog open.
        if (contentEdit.getText().toString().trim().length() == 0){
            return;
        }
        // Length is counted on the trimmed text. At 401 characters, the too-long toast shows and
        // the dialog and text stay; 400 characters are accepted.
        if (contentEdit.getText().toString().trim().length() > 400) {
            ToastUtils.showToast(view.getContext(), view.getContext().getString(R.string.detail_comment_too_long));
        } else {
            // The arguments go in the order commentType, itemId, trimmed text, quoteId, commentId
            // and recommend flag.
            listener.onCommentPost(commentType, itemId, contentEdit.getText().toString().trim(), quoteId, commentId, recommendCheck.isChecked() ? 1
                    : recommend);
            contentEdit.setText("");
            // Set before dismiss, so dismiss skips both the cancel callback and the draft save.
            posted = true;
            if (isShowing()) {
                dismiss();
            }
            // Runs even when the dialog was not showing, and drops any earlier draft in this
            // type's slot.
            clearDraft();
        }
    }

    private void updateSubmitState() {
        // The text is trimmed, so spaces alone keep the button disabled.
        boolean enable = contentEdit.getText().toString().trim().length() > 0;
        publishButton.setEnabled(enable);
    }

    @Override
    public void dismiss() {
        // Only an unposted dismissal reports a cancel and keeps the text as a draft.
        if (!posted) {
            listener.onCommentPostCancel(commentType, commentId);
            saveDraft();
        }
        // Cleared only after saveDraft has read the text.
        if (contentEdit != null) {
            contentEdit.setText("");
        }
        KeyboardUtils.hideSoftInput(getContext(), imeLayout.getWindowToken());
        super.dismiss();
    }

    @Override
    public void show() {
        // Reset so that a dismissal without a new post counts as a cancel.
        posted = false;
        KeyboardUtils.showSoftInput(getContext());
        super.show();
        if (contentEdit != null) {
            // Types 1 and 2 get the generic reply hint. Type 3 names the user only when
            // replyUserName is non-empty; otherwise the layout's own hint stays.
            if (commentType == 1 || commentType == 2) {
                contentEdit.setHint(R.string.reply_post_hint);
            } else if (commentType == 3 && !TextUtils.isEmpty(replyUserName)) {
                contentEdit.setHint(getContext().getString(R.string.replay_comment_text, replyUserName));
            }
        }
        // Runs after super.show and the hint. Restoring text fires the watcher, which enables
        // publish.
        restoreDraft();
    }

    // Drafts are stored per target as "<digest of id>---<text>"
    private void saveDraft() {
        if (contentEdit != null) {
            String draft = contentEdit.getText().toString();
            // Empty text clears this type's slot instead of storing a bare key.
            if (StringUtils.isEmpty(draft)) {
                clearDraft();
                return;
            }
            // Example: with itemId set and text "hi", draftReply becomes the digest of itemId,
            // then "---", then "hi". A type without a usable id saves nothing.
            if ((commentType == 1 || commentType == 2) && !TextUtils.isEmpty(itemId)) {
                String key = StringHelper.digest(itemId) + "---";
                draftReply = key + draft;
            } else if (commentType == 3 && !TextUtils.isEmpty(commentId)) {
                String key = StringHelper.digest(commentId) + "---";
                draftComment = key + draft;
            }
        }
    }

    private void restoreDraft() {
        if (contentEdit != null) {
            String draftKey = null;
            if ((commentType == 1 || commentType == 2) && !TextUtils.isEmpty(itemId)) {
                draftKey = StringHelper.digest(itemId) + "---";
                // Only a draft whose prefix matches the current target is restored. A draft for
                // another target stays in its slot untouched.
                if (draftReply != null && draftReply.startsWith(draftKey)) {
                    draftKey = draftReply.substring(draftKey.length());
                } else {
                    draftKey = null;
                }
            } else if (commentType == 3 && !TextUtils.isEmpty(commentId)) {
                draftKey = StringHelper.digest(commentId) + "---";
                if (draftComment != null && draftComment.startsWith(draftKey)) {
                    draftKey = draftComment.substring(draftKey.length());
                } else {
                    draftKey = null;
                }
            }
            // draftKey now holds the draft text, or null when nothing matched.
            if(!StringUtils.isEmpty(draftKey)){
                contentEdit.setText(draftKey);
            }
        }
    }

    private void clearDraft(){
        // Clears the slot for the current type whichever target its draft belongs to.
        if (commentType == 1 || commentType == 2) {
            draftReply = null;
        } else if (commentType == 3) {
            draftComment = null;
        }
    }

    /**
     * A source-only marker with no listed values, so the compiler checks nothing; the code itself
     * uses 1, 2 and 3.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CommentType {

    }
}
