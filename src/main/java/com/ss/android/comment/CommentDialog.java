/*
 * Bottom-anchored input dialog for posting a comment or a reply with rich text, emoji, @-mentions
 * and at most one image. The publish button checks the network and the login state; if the user is
 * logged out, it sets pendingPost and starts login, and onAccountRefresh submits later.
 * submitComment packs the trimmed text, the shared RichContent, the forward flag and the image URI
 * into CommentParams for OnCommentPostListener, marks the dialog as posted and then dismisses it.
 * Dismissing without posting reports a cancel and saves a draft to RichContentCache under the
 * comment type and an item id, and show() reloads that draft. Bus events for mentions and image
 * picks are received only while the window is attached.
 */
package com.ss.android.comment;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.article.baseapp.app.slideback.ActivityStack;
import com.bytedance.article.common.ui.richtext.model.RichContent;
import com.bytedance.article.common.ui.richtext.model.RichContentUtils;
import com.bytedance.article.common.ui.richtext.textwatcher.CommonRichTextWatcher;
import com.bytedance.article.common.ui.richtext.textwatcher.indicator.AtUserEvent;
import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.common.utility.io.FileUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.KeyboardUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.account.request.AccountRefreshListener;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.account.DialogBundles;
import com.ss.android.article.base.ui.ImeRelativeLayout;
import com.ss.android.article.base.ui.PublishEmojiEditTextView;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.article.common.ThumbPreviewActivity;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.util.MiscUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.emoji.b.EmojiInputController;
import com.ss.android.emoji.view.EmojiBoard;
import com.ss.android.emoji.view.EmojiCommonBoard;
import com.ss.android.image.Image;
import com.ss.android.media.MediaChooserResultEvent;
import com.ss.android.media.image.MediaNavigator;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.module.depend.ActivityResultListener;
import com.ss.android.module.service.ServiceLocator;
import com.ss.android.newmedia.helper.prefs.AppPreferences;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDialog extends CommentInputDialog implements DialogInterface.OnShowListener,
                                                                 CommonRichTextWatcher.IRichTextCallBack,
                                                                 AccountRefreshListener {

    @interface SourceType {
    }

    public @interface CommentType {
    }

    /**
     * Source kinds: comment detail (3) stores the constructor id as commentId, the others store it
     * as sourceId, and post detail (1) hides the layout_recommend view.
     */
    private static final int SOURCE_POST_DETAIL = 1;
    private static final int SOURCE_COMMENT_DETAIL = 3;
    private static final int SOURCE_POST_DETAIL_ACTIVITY = 2;

    /**
     * commentType selects the hint in show(), which id field keys the draft, and the
     * RichContentCache key; setReplyTarget switches it to COMMENT_TYPE_REPLY.
     */
    private static final int COMMENT_TYPE_COMMENT = 1;
    private static final int COMMENT_TYPE_REPLY = 2;

    protected SpipeData accountManager;

    /**
     * Square decode size in pixels for the image thumbnail: 50dp converted in the constructor, for
     * example 150 px at a density of 3.
     */
    private final int imageSize;
    /**
     * Character cap, applied to live edits in afterTextChanged and to restored drafts in
     * restoreText.
     */
    private int maxLength = 2000;

    private Activity activity;

    private ImeRelativeLayout rootView;
    private View inputLayout;
    private PublishEmojiEditTextView editText;
    private CommonRichTextWatcher textWatcher;
    private TextView publishButton;

    private CheckBox isRichTextMode;
    private View loadDraftText;

    private ImageView atButton;
    private ImageView imageIcon;
    private ImageView emojiButton;

    private OnCommentPostListener listener;

    private ImageView imeButton;
    private View emojiImeLayout;
    private EmojiCommonBoard commonEmojiBoard;
    private EmojiBoard emojiBoard;
    private FrameLayout selectedImageContainer;
    private ImageView deleteImageButton;
    private ImageView imageDivider;
    /**
     * Thumbnail of the selected image. Its tag holds the URI string of the image currently loaded,
     * or "" after clearing, and is compared before any reload.
     */
    private NightModeAsyncImageView restoreDraft;

    private boolean shouldSaveDraft = true;
    /**
     * posted is reset by show() and set by submitComment; dismiss reports a cancel and saves a
     * draft only while it is false. pendingPost marks a publish click that was sent to login
     * instead.
     */
    private boolean posted = false;
    private boolean pendingPost = false;

    private int sourceType;
    private int commentType;

    private String replyId;
    private String groupId;
    private String replyUserName;

    /**
     * Applied once in initViews and then dropped.
     */
    private String initialText = null;

    /**
     * Kept so that initViews can apply a value given to setImageHidden before the views exist.
     */
    private boolean imageHidden = true;

    private String sourceId;
    /**
     * The constructor sets only one of sourceId and commentId, depending on the source type; the
     * other stays null.
     */
    private String commentId;
    /**
     * Local file path of the chosen image, null when there is none; this field alone decides
     * whether an image is sent and whether an image counts as content.
     */
    private String selectedImagePath;
    /**
     * RichContent shared with the edit text. getRichContent creates it lazily, loadDraftContent
     * replaces it, and it is sent with the comment and stored with drafts.
     */
    private RichContent openImagePicker;
    /**
     * Text whose leading blanks were already passed to processContentRich, so a repeated submit of
     * the same text skips that step.
     */
    private String prefixShiftedText;

    public CommentDialog(Activity activity, @SourceType int source, @CommentType int commentType, String sourceId,
                         OnCommentPostListener listener) {
        super(activity, R.style.comment_dialog);
        this.activity = activity;
        this.commentType = commentType;
        this.sourceType = source;
        // With source 3 the id becomes commentId; with 1 or 2 it becomes sourceId.
        if (source == SOURCE_COMMENT_DETAIL) {
            this.commentId = sourceId;
        } else {
            this.sourceId = sourceId;
        }
        this.listener = listener;
        this.imageSize = (int) UIUtils.dip2Px(activity, 50);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountManager = SpipeData.getInstance();
        // Needed for the deferred post: onAccountRefresh is how a login started by the publish
        // button leads to submitComment.
        accountManager.addAccountRefreshListener(this);

        // Full-width window, only as tall as its content, pinned to the bottom without dimming the
        // screen behind it.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setDimAmount(0f);
        getWindow().setWindowAnimations(R.style.report_dialog_animation);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The @Subscriber methods below receive bus events only between attach and detach.
        BusProvider.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.unregister(this);
    }

    @Override
    public View getPanelView() {
        return rootView;
    }


    @Override
    public EditText getEditText() {
        return editText;
    }

    @Override
    public View getEmotionButton() {
        return imeButton;
    }

    @Override
    public View getEmojiBoard() {
        return emojiBoard;
    }

    @Override
    public View getKeyboardButton() {
        return emojiButton;
    }

    @Override
    public View getBottomBar() {
        return null;
    }

    @Override
    public View getTopBar() {
        return emojiImeLayout;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.comment_dialog;
    }

    @Override
    protected void initViews() {
        rootView = (ImeRelativeLayout) this.findViewById(R.id.root_view);
        rootView.setImeStatusChangedListener(new ImeStatusListener());
        rootView.setBackgroundColor(getContext().getResources().getColor(R.color.c6));
        inputLayout = this.findViewById(R.id.input_layout);

        editText = (PublishEmojiEditTextView) findViewById(R.id.ss_share_text);
        // Caps growth at three and a half lines plus vertical padding; for example a 40 px line
        // height with 10 px padding top and bottom gives 140 + 20 = 160 px.
        editText.setMaxHeight((int) (editText.getLineHeight() * 3.5) + editText.getPaddingTop() + editText
                .getPaddingBottom());

        if (isRichTextMode()) {
            textWatcher = new CommonRichTextWatcher(getContext(), editText, this, 1);
        } else {
            textWatcher = new CommonRichTextWatcher(getContext(), editText, this, -1);
        }
        editText.addTextChangedListener(textWatcher);

        publishButton = (TextView) findViewById(R.id.publish_btn);
        // Stays disabled until updateSendButtonState finds text or an image.
        publishButton.setEnabled(false);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.showToast(getContext(), R.string.network_error_text);
                    return;
                }

                // A logged-out user is sent to login instead; pendingPost lets onAccountRefresh
                // post the same text once a refresh succeeds.
                if (!accountManager.isLoggedIn()) {
                    pendingPost = true;
                    Bundle args = DialogBundles.create("title_default", "comment");
                    accountManager.login(activity, args);
                    KeyboardUtils.hideKeyboardFromToken(getContext(), rootView.getWindowToken());
                    return;
                }

                submitComment();
            }
        });

        loadDraftText = findViewById(R.id.layout_recommend);
        isRichTextMode = (CheckBox) findViewById(R.id.chk_recommend_to_fans);
        // The checkbox state is persisted as 1 or 0 under comment_create_dynamic. initViews and
        // show() read it back with a default of 1 (checked), and submitComment sends it as the
        // flag in CommentParams.
        isRichTextMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppLogNewUtils.onEventV3(isChecked ? "comment_to_repost_yes" : "comment_to_repost_cancel", buildLogParams());
                AppPreferences.getInstance().putInt("comment_create_dynamic", isChecked ? 1 : 0);
            }
        });

        setForwardOption(R.string.forward_to_dynamic_text, AppPreferences.getInstance().getInt("comment_create_dynamic", 1) > 0);

        emojiImeLayout = findViewById(R.id.send_post_emoji_ime_layout);
        emojiButton = (ImageView) findViewById(R.id.send_post_emoji_icon);
        imeButton = (ImageView) findViewById(R.id.ime_button);
        atButton = (ImageView) findViewById(R.id.send_post_at_icon);

        imageIcon = (ImageView) findViewById(R.id.send_post_image_icon);

        selectedImageContainer = (FrameLayout) findViewById(R.id.comment_selected_image_container);
        deleteImageButton = (ImageView) findViewById(R.id.delete_selected_image);
        restoreDraft = (NightModeAsyncImageView) findViewById(R.id.comment_selected_image);
        // Tapping the thumbnail previews the file, typed 2 for a GIF and 0 otherwise. With no
        // image selected, new File(null) throws a NullPointerException, and the catch absorbs it.
        restoreDraft.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                try {
                    File file = new File(selectedImagePath);
                    int type = FileUtils.isGif(file) ? 2 : 0;
                    Image image = new Image(Uri.fromFile(file).toString(), type);
                    ThumbPreviewActivity.startActivity(getContext(), image);
                } catch (Throwable ignored) {
                }
            }
        });
        deleteImageButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // The send button is re-evaluated because removing the image can leave the dialog
                // with no content.
                clearSelectedImage();
                updateSendButtonState();
            }
        });

        imageDivider = (ImageView) findViewById(R.id.selected_image_divider);

        // Enlarges the hit areas of the small icons without changing their drawn size.
        ViewUtils.extendTouchArea(emojiButton, 10, true);
        ViewUtils.extendTouchArea(atButton, 10, true);
        ViewUtils.extendTouchArea(imeButton, 10, true);

        atButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                AppLogNewUtils.onEventV3("at_button_click", buildLogParams());
                insertMention(1);
            }
        });
        imageIcon.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                openImagePicker();
            }
        });

        // Re-applies state that may have been set before the views existed.
        setImageHidden(imageHidden);
        restoreText(initialText);
        initialText = null;

        commonEmojiBoard = (EmojiCommonBoard) findViewById(R.id.board_emoji_common);
        emojiBoard = (EmojiBoard) findViewById(R.id.board_emoji);

        // Only the full emoji board is bound to the edit text; the common board is passed as null,
        // and its children only get enlarged touch areas below.
        EmojiInputController.create(getContext())
                            .bindEditText(editText)
                            .bindEmojiBoard(emojiBoard)
                            .bindCommonBoard(null);

        int childCount = commonEmojiBoard.getChildCount();
        View child;
        for (int i = 0; i < childCount; i++) {
            child = commonEmojiBoard.getChildAt(i);
            ViewUtils.extendTouchArea(child, 10, true);
        }

        updateSendButtonState();

        // The layout_recommend view is hidden for the post detail source (1) and shown for every
        // other source.
        if (sourceType == SOURCE_POST_DETAIL) {
            loadDraftText.setVisibility(View.GONE);
        } else {
            loadDraftText.setVisibility(View.VISIBLE);
        }

        this.setOnShowListener(this);
    }

    /**
     * Lazily creates the shared RichContent and, when the edit text exists, attaches it there, so
     * the result is never null.
     */
    @Override
    public RichContent getRichContent() {
        if (openImagePicker == null) {
            openImagePicker = new RichContent();
            if (editText != null) {
                editText.setRichContent(openImagePicker);
            }
        }
        return openImagePicker;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSendButtonState();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Text beyond maxLength is deleted in place; for example, a paste that brings the length
        // to 2010 removes the characters at indices 2000 to 2009.
        int length = editable.length();
        if (length > maxLength) {
            editable.delete(maxLength, length);
        } else {
            updateSendButtonState();
        }
    }

    @Override
    public void onAccountRefresh(boolean success, int flag) {
        if (success && pendingPost) {
            submitComment();
        }
    }

    /**
     * Must be called before show() for the reply hint (userName) and the draft key (replyId) to
     * use these values.
     */
    public void setReplyTarget(String groupId, String replyId, String userName) {
        this.groupId = groupId;
        this.replyId = replyId;
        this.replyUserName = userName;
        commentType = COMMENT_TYPE_REPLY;
    }

    /**
     * Changes only the type; the reply fields keep their earlier values.
     */
    public void setState(@CommentType int state) {
        this.commentType = state;
    }

    /**
     * Order: blank-prefix handling, content and network checks, building the params, then the
     * listener call, local reset, dismiss and draft clearing.
     */
    private void submitComment() {
        pendingPost = false;
        String inputText = editText.getText().toString();
        int blankNum = RichContentUtils.getPrefixBlankNum(inputText);
        // The content is sent trimmed below, so leading blanks are first passed to the rich-text
        // util as a range starting at 0, once for the same text.
        if (blankNum > 0 && textWatcher != null && !inputText.equals(prefixShiftedText)) {
            textWatcher.getRichTextWatcherUtil().processContentRich(0, blankNum, 0);
            prefixShiftedText = inputText;
        }

        // Blank-only text with no image is rejected and the box is cleared; for example, "   "
        // alone is refused, while "   " plus an image still posts with empty trimmed text.
        if (TextUtils.isEmpty(editText.getText().toString().trim()) && TextUtils.isEmpty(selectedImagePath)) {
            editText.setText("");
            ToastUtils.showToast(getContext(), R.string.ss_error_empty_content, R.drawable.close_popup_textpage);
            return;
        }
        // Checked again here because onAccountRefresh reaches this method without going through
        // the click handler's check.
        if (!com.ss.android.common.util.NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(getContext(), R.string.ss_comment_error_no_network, R.drawable.close_popup_textpage);
            return;
        }
        ArrayList<String> images = new ArrayList<>();
        // With no image, selectedImagePath is null, new File(null) throws, and the list is sent
        // empty; otherwise it holds one file URI.
        try {
            images.add(Uri.fromFile(new File(selectedImagePath)).toString());
        } catch (Throwable ignored){
        }

        // sourceId and commentId come from the constructor, so at most one of them is non-null
        // here.
        CommentParams params = new CommentParams(commentType);
        params.setReplyToId(sourceId);
        params.setItemId(commentId);
        params.setUserName(editText.getText().toString().trim());
        params.setReplyToName(groupId);
        params.setGroupId(replyId);
        params.setContent(openImagePicker);
        params.setFlag(isRichTextMode.isChecked() ? 1 : 0);
        params.setImageUrls(images);

        listener.onCommentPost(sourceType, commentType, params);
        clearSelectedImage();
        editText.setText("");
        prefixShiftedText = null;
        // posted is set before dismiss() so that dismiss skips the cancel callback and the draft
        // save; the draft for this type is cleared afterwards.
        posted = true;
        if (isShowing()) {
            dismiss();
        }
        clearDraft();
    }

    /**
     * Derives the draft key the same way as saveDraft: post detail sources (1, 2) use sourceId for
     * comments and replyId for replies, comment detail (3) uses commentId or replyId, and each id
     * is parsed with 0 as the fallback argument. The two methods must stay in step, or a draft is
     * stored under one id and looked up under another. A non-empty cached text also brings back
     * its RichContent; otherwise a new empty RichContent replaces the current one.
     */
    private String loadDraftContent() {
        long itemId = 0;
        if (sourceType == SOURCE_POST_DETAIL_ACTIVITY || sourceType == SOURCE_POST_DETAIL) {

            String id = commentType == COMMENT_TYPE_COMMENT ? sourceId : replyId;
            itemId = MiscUtils.parseLong(id, 0);
        } else if (sourceType == SOURCE_COMMENT_DETAIL) {
            String id = commentType == COMMENT_TYPE_COMMENT ? commentId : replyId;
            itemId = MiscUtils.parseLong(id, 0);
        }
        String text = RichContentCache.loadText(commentType, itemId);
        if (!TextUtils.isEmpty(text)) {
            openImagePicker = RichContentCache.loadContent(commentType, itemId);
        } else {
            openImagePicker = new RichContent();
        }
        return text;
    }

    /**
     * Null becomes empty, and text over maxLength is cut to its first 2000 characters. The
     * RichContent is handed to the view before setText, and the cursor is moved to the end.
     */
    private void restoreText(String text) {
        if (text == null) {
            text = "";
        }

        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }

        if (openImagePicker != null) {
            editText.setRichContent(openImagePicker);
        }

        editText.setText(text);
        editText.setSelection(text.length());
        updateSendButtonState();
    }

    private void openImagePicker() {
        MediaNavigator.openChooserFromActivityDefault(activity, 1, "comment", null, 0, null);
    }

    /**
     * Passes control to whichever ActivityResultListener service is registered, with the top
     * activity, the count and the current cursor position.
     */
    private void insertMention(int count) {
        ActivityResultListener listener = ServiceLocator.getServiceOrProxy(ActivityResultListener
                .class);
        if (listener != null) {
            listener.onActivityResult(ActivityStack.getTopActivity(), count, editText.getSelectionStart());
        }
    }

    /**
     * Resets the tag to "" so that choosing the same file again reloads it instead of matching the
     * old tag. The edit text margins drop back to 0 dp from the 5 dp used while an image is shown.
     */
    private void clearSelectedImage() {
        selectedImagePath = null;
        restoreDraft.setTag("");
        selectedImageContainer.setVisibility(View.GONE);
        imageDivider.setVisibility(View.GONE);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
        layoutParams.topMargin = (int) UIUtils.dip2Px(getContext(), 0);
        layoutParams.bottomMargin = (int) UIUtils.dip2Px(getContext(), 0);

    }

    private void updateSendButtonState() {
        // Non-whitespace text or a selected image enables publishing.
        boolean isEditTextBlank = editText.getText().toString().trim().length() <= 0;
        // For example, "   " with no image disables the button, and any image enables it even with
        // empty text.
        boolean isValid = !isEditTextBlank || !TextUtils.isEmpty(selectedImagePath);
        publishButton.setEnabled(isValid);
    }

    /**
     * saveDraft reads the edit text, so it must run before the text is cleared below. The
     * back-press path in ImeStatusListener also ends here, so it saves a draft unless a post just
     * happened.
     */
    @Override
    public void dismiss() {
        if (!posted) {
            listener.onCommentPostCancel(commentType, replyId);
            saveDraft();
        }
        if (editText != null) {
            editText.setText("");
        }
        KeyboardUtils.hideKeyboardFromToken(getContext(), rootView.getWindowToken());
        super.dismiss();
    }

    @Override
    public void show() {
        // Reset first so that a later dismiss without posting reports a cancel and saves the
        // draft.
        posted = false;
        KeyboardUtils.toggleKeyboard(getContext());
        super.show();

        // editText stays null until initViews has run, hence the check.
        if (editText != null) {
            if (commentType == COMMENT_TYPE_COMMENT) {
                editText.setHint(R.string.reply_post_hint);
            } else if (commentType == COMMENT_TYPE_REPLY && !TextUtils.isEmpty(replyUserName)) {
                editText.setHint(getContext().getString(R.string.replay_comment_text, replyUserName));
            }
        }
        // The draft is reloaded on every show, after the hint is set, and the forward checkbox is
        // re-synced with the stored preference.
        restoreDraft();
        setForwardOption(R.string.forward_to_dynamic_text, AppPreferences.getInstance().getInt("comment_create_dynamic", 1) > 0);
    }

    public void setImageHidden(boolean hidden) {
        imageHidden = hidden;
        UIUtils.setViewVisibility(imageIcon, hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns without effect before initViews has created the checkbox; otherwise it sets the
     * label and state, and makes the checkbox visible with an extended touch area.
     */
    public void setForwardOption(@StringRes int textId, boolean checked) {
        if (isRichTextMode == null) {
            return;
        }
        isRichTextMode.setText(textId);
        isRichTextMode.setChecked(checked);
        ViewUtils.extendTouchArea(isRichTextMode, 20, true);
        UIUtils.setViewVisibility(isRichTextMode, View.VISIBLE);
    }

    /**
     * Empty text clears the draft instead of storing it. The stored RichContent is the shared one
     * from getRichContent or loadDraftContent, saved together with the raw, untrimmed text.
     */
    private void saveDraft() {
        if (editText == null) {
            return;
        }
        String text = editText.getText().toString();
        if (StringUtils.isEmpty(text)) {
            clearDraft();
            return;
        }

        long itemId = 0;
        if (sourceType == SOURCE_POST_DETAIL_ACTIVITY || sourceType == SOURCE_POST_DETAIL) {

            String id = commentType == COMMENT_TYPE_COMMENT ? sourceId : replyId;
            itemId = MiscUtils.parseLong(id, 0);
        } else if (sourceType == SOURCE_COMMENT_DETAIL) {
            String id = commentType == COMMENT_TYPE_COMMENT ? commentId : replyId;
            itemId = MiscUtils.parseLong(id, 0);
        }

        RichContentCache.store(commentType, itemId, text, openImagePicker);
    }

    /**
     * An empty cached draft leaves the edit text as it is.
     */
    private void restoreDraft() {
        if (editText == null) {
            return;
        }
        String text = loadDraftContent();
        if (StringUtils.isEmpty(text)) {
            return;
        }
        restoreText(text);
    }

    /**
     * Keyed only by commentType, not by the item id used when storing.
     */
    private void clearDraft() {
        RichContentCache.clear(commentType);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (textWatcher != null) {
            textWatcher.onCreate();
        }
    }

    @Override
    public void onStop() {
        // textWatcher.onDestroy mirrors the onCreate call in onStart, so the watcher follows the
        // dialog's start and stop.
        super.onStop();
        if (activity != null && activity.isFinishing()) {
            shouldSaveDraft = false;
        }
        if (textWatcher != null) {
            textWatcher.onDestroy();
        }
    }

    @Subscriber
    public void onSelectUserFromAtPage(AtUserEvent atUserEvent) {
        // After a user is picked on the mention page, the soft keyboard is raised again; the
        // event's contents are not used here.
        showSoftInput();
    }

    @Subscriber
    public void onSelectImageResultAction(MediaChooserResultEvent event) {

        ArrayList<String> images = event.getImagePaths();
        if (!CollectionUtils.isEmpty(images)) {
            String image = images.get(0);
            selectedImagePath = image;
            Uri uri = Uri.fromFile(new File(image));
            if (!StringUtils.equal(uri.toString(), (String) restoreDraft.getTag())) {
                selectedImageContainer.setVisibility(View.VISIBLE);
                imageDivider.setVisibility(View.VISIBLE);
                imageDivider.setBackgroundColor(getContext().getResources().getColor(R.color.divider));


                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) editText.getLayoutParams();
                layoutParams.topMargin = (int) UIUtils.dip2Px(getContext(), 5);
                layoutParams.bottomMargin = (int) UIUtils.dip2Px(getContext(), 5);

                ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri)
                                                                 .setAutoRotateEnabled(true)
                                                                 .setResizeOptions(new ResizeOptions(imageSize, imageSize));
                AbstractDraweeController controller =
                        Fresco.newDraweeControllerBuilder().setImageRequest(builder.build())
                                .setOldController(restoreDraft.getController()).setAutoPlayAnimations(true)
                                .build();
                restoreDraft.setController(controller);
                restoreDraft.setTag(uri.toString());
                restoreDraft.onNightModeChanged(AppData.getInstance().isNightModeToggled());
            }
            updateSendButtonState();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    protected JSONObject buildLogParams() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("position", sourceType == SOURCE_COMMENT_DETAIL ? "comment_detail" : "detail");
        } catch (JSONException ignored) {
        }

        return jsonObject;
    }

    private boolean isRichTextMode() {
        return true;
    }

    /**
     * onCommentPost fires once for each accepted submit, with the assembled CommentParams.
     * onCommentPostCancel fires from dismiss when nothing was posted, with the current type and
     * replyId.
     */
    public interface OnCommentPostListener {
        void onCommentPost(int sourceType, int commentType, CommentParams params);

        void onCommentPostCancel(@CommentType int commentType, String replyId);
    }

    /**
     * A back press reported by the root layout closes the dialog through the dismiss override, so
     * the usual cancel report and draft save apply.
     */
    private class ImeStatusListener extends ImeRelativeLayout.ImeStatusListener.EmptyImeStatusListener {
        @Override
        public void onBackPressed() {
            if (isShowing()) {
                dismiss();
            }
        }
    }
}
