/*
 * Hosts the screen for reposting an item with an optional comment. Arguments supply a RepostModel
 * and an analytics JSON. The views are bound, and the editor is seeded with the model's text and
 * rich spans. While the user types, the rich-text watcher works on the shared richContent, and the
 * fields hasText, richContent and gdExtJson link input handling, the back prompt and the publish
 * click. Publishing sends RepostPresenter the flattened text, the span JSON and comma-joined user
 * and topic ids read from link extensions. The presenter's callbacks then show or dismiss a
 * loading dialog and close the activity on success.
 */
package com.ss.android.wenda.repost.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bytedance.article.common.ui.richtext.TTRichTextView;
import com.bytedance.article.common.ui.richtext.model.Link;
import com.bytedance.article.common.ui.richtext.model.RichContent;
import com.bytedance.article.common.ui.richtext.model.RichContentUtils;
import com.bytedance.article.common.ui.richtext.textwatcher.CommonRichTextWatcher;
import com.bytedance.article.common.utils.ContentRichSpanUtils;
import com.bytedance.article.dex.impl.JsonParser;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.article.baseapp.app.AbsFragment2;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.google.gson.GsonBuilder;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.setting.AppPrefHelper;
import com.ss.android.article.base.ui.PublishEmojiEditTextView;
import com.ss.android.article.wenda.activity.BackStackHelper;
import com.ss.android.account.helper.KeyboardUtils;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.view.SendLoadingDialog;
import com.ss.android.image.AsyncImageView;
import com.ss.android.module.exposed.publish.AbsRetweetModel;
import com.ss.android.module.exposed.publish.IRetweetModel;
import com.ss.android.module.exposed.publish.RepostModel;
import com.ss.android.module.exposed.publish.RetweetOriginLayoutData;
import com.ss.android.newmedia.app.VisibilityCallback;
import com.ss.android.wenda.R;
import com.ss.android.wenda.repost.presenter.RepostPresenter;
import com.ss.android.wenda.repost.view.RepostView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the view for RepostPresenter and as the callback through which CommonRichTextWatcher
 * reads the shared RichContent.
 */
public class RepostFragment extends AbsFragment2 implements
        CommonRichTextWatcher.IRichTextCallBack, BackStackHelper.WendaActivityCallback, RepostView {
    private View titleBar;
    private PublishEmojiEditTextView contentInput;
    /**
     * Span model for the input text. It is parsed from the model's content_rich_span, or created
     * empty with a links list, and is handed both to the input view and, through getRichContent,
     * to the watcher.
     */
    private RichContent richContent;
    private CommonRichTextWatcher richTextWatcher;
    /**
     * Set by onTextChanged from the current text length; it decides whether leaving asks for
     * confirmation.
     */
    private boolean hasText;
    private RepostModel repostModel;
    private View retweetLayout;
    private AsyncImageView abstractImage;
    private ImageView abstractVideoTag;
    private TTRichTextView singleLineText;
    private View repostCommentLayout;
    private CheckBox repostCommentCheckbox;
    private SendLoadingDialog loadingDialog;
    /**
     * Analytics parameters from the arguments. It stays null when they are absent or unparsable,
     * and events are then logged with null parameters.
     */
    private JSONObject gdExtJson;
    /**
     * Last input text whose leading blanks were already passed to the watcher, so a repeat tap on
     * publish with unchanged text does not process them a second time.
     */
    private String prefixShiftedText;

    @NonNull
    @Override
    protected MvpPresenter createPresenter(Context context) {
        // Delegates so that a subclass can supply its own RepostPresenter; the publish click casts
        // getPresenter() to that type.
        return createRepostPresenter(context);
    }

    @NonNull
    protected RepostPresenter createRepostPresenter(Context context) {
        return new RepostPresenter(context);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.repost_fragment_layout;
    }

    @Override
    protected void initData() {
        // Arguments are read first because initContentInput and loadRetweetContent both read
        // repostModel.
        loadArguments();
        // Resize mode shrinks the layout above the soft keyboard instead of panning it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Only an activity that implements VisibilityCallback is told the screen is showing.
        if (getActivity() instanceof VisibilityCallback) {
            ((VisibilityCallback) getActivity()).onShow();
        }
    }

    @Override
    protected void bindViews(View view) {

    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        titleBar = view.findViewById(R.id.title_bar);
        contentInput = (PublishEmojiEditTextView) view.findViewById(R.id.content_input_et);
        retweetLayout = view.findViewById(R.id.retweet_layout);
        abstractImage = (AsyncImageView) view.findViewById(R.id.abstract_img);
        abstractVideoTag = (ImageView) view.findViewById(R.id.abstract_video_tag);
        singleLineText = (TTRichTextView) view.findViewById(R.id.single_line_text);
        repostCommentLayout = view.findViewById(R.id.repost_comment_layout);
        repostCommentCheckbox = (CheckBox) view.findViewById(R.id.repost_comment_checkbox);
    }

    @Override
    protected void initActions(View view) {
        initTitleBar();
        initContentInput();
        loadRetweetContent();
        initCommentCheckbox();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The watcher is created in initContentInput, so this call relies on initActions having
        // run.
        richTextWatcher.onDestroy();
    }

    private void initTitleBar() {
        View back = titleBar.findViewById(R.id.left_btn);
        View repost = titleBar.findViewById(R.id.right_btn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the title bar's back button through the same confirmation logic as the
                // system back key.
                onBackPressed();
            }
        });
        repost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputText = contentInput.getText().toString();
                // Leading blanks are counted before the text is trimmed below. When there are some
                // and this exact text was not handled yet, the count is passed to the watcher's
                // processContentRich starting at 0.
                int prefixBlankNum = RichContentUtils.getPrefixBlankNum(inputText);
                if (prefixBlankNum > 0 && richTextWatcher != null && !inputText.equals(prefixShiftedText)) {
                    richTextWatcher.getRichTextWatcherUtil().processContentRich(0, prefixBlankNum, 0);
                    prefixShiftedText = inputText;
                }
                // restoreOriginalText rebuilds the string to send from the trimmed input and the
                // span model.
                CharSequence content = ContentRichSpanUtils.restoreOriginalText(contentInput.getText().toString().trim(), richContent);
                if (repostModel != null) {
                    // The model carries the filtered span JSON (argument true), while the
                    // presenter separately receives the form from getRichContentJson.
                    repostModel.content_rich_span = getRichContentJsonFiltered(true);
                }
                // An empty comment is replaced by the prefix_blank_forward string, so a plain
                // forward still sends text; this happens only when a model exists.
                if (repostModel != null && StringUtils.isEmpty(content.toString())) {
                    content = getString(R.string.prefix_blank_forward);
                }
                JSONObject logeExt = null;
                if (gdExtJson != null) {
                    try {
                        // Copies gdExtJson by reparsing its string, so adding with_comment (1 when
                        // the checkbox is on, else 0) leaves the shared object used by the
                        // checkbox events unchanged.
                        logeExt = new JSONObject(gdExtJson.toString());
                        logeExt.put("with_comment", repostCommentCheckbox.isChecked() ? 1 : 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Logs the publish event, then asks the presenter to repost. It passes the text,
                // the model, the span JSON, the user ids, the topic ids (true selects topic_id
                // over topic_name) and the checkbox as 1 or 0.
                AppLogNewUtils.onEventV3("repost_with_idea_publish", logeExt);
                ((RepostPresenter) getPresenter()).repost(content.toString(), repostModel, getRichContentJson(),
                        getUserIds(), getTopicIds(true), repostCommentCheckbox.isChecked() ? 1 : 0);
            }
        });
    }

    /**
     * Focuses the input, seeds it from repostModel and attaches the rich-text watcher.
     */
    private void initContentInput() {
        contentInput.requestFocus();
        String content = repostModel.repostContent;
        String richContentStr = repostModel.content_rich_span;
        if (!StringUtils.isEmpty(richContentStr)) {
            try {
                // A parse failure leaves richContent as it was; on first use that is null, which
                // the end of this method replaces with an empty model.
                richContent = JsonParser.getInstance().fromJson(richContentStr, RichContent.class);
            } catch (Exception e) {
                // leave richContent unchanged if parsing fails
            }
        }
        if (!StringUtils.isEmpty(content)) {
            // Spans are applied to the raw content with mode 2, and the span model is set on the
            // view before the text.
            CharSequence spanContent = ContentRichSpanUtils.applyRichSpans(content, richContent, 2, false);
            if (richContent != null) {
                contentInput.setRichContent(richContent);
            }
            contentInput.setText(spanContent);
        }
        // The keyboard request is delayed by 300 ms; the check skips it if the view or its context
        // is gone by then.
        contentInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (contentInput == null || contentInput.getContext() == null) {
                    return;
                }
                KeyboardUtils.showKeyboard(contentInput.getContext(), contentInput);
            }
        }, 300);
        // The watcher is added after setText, so the seeded text does not pass through it and
        // hasText stays false until the user edits.
        richTextWatcher = new CommonRichTextWatcher(getActivity(), contentInput, this, 0);
        contentInput.addTextChangedListener(richTextWatcher);
        // Guarantees a non-null model with a links list when nothing was parsed, so later link
        // walks see an empty list.
        if (richContent == null) {
            richContent = new RichContent();
            richContent.links = new ArrayList<>();
            contentInput.setRichContent(richContent);
        }
    }

    /**
     * Runs after initContentInput and repeats its parse and setText from the same model, then
     * fills the preview of the reposted item. It returns early when there is no model.
     */
    private void loadRetweetContent() {
        if (repostModel == null) {
            return;
        }
        AbsRetweetModel model = repostModel;
        String content = model.repostContent;
        String richContentStr = model.content_rich_span;
        if (!StringUtils.isEmpty(richContentStr)) {
            try {
                richContent = JsonParser.getInstance().fromJson(richContentStr, RichContent.class);
            } catch (Exception e) {
                // leave richContent unchanged if parsing fails
            }
        }
        if (!StringUtils.isEmpty(content)) {
            CharSequence spanContent = ContentRichSpanUtils.applyRichSpans(content, richContent, 2, false);
            if (richContent != null) {
                contentInput.setRichContent(richContent);
            }
            contentInput.setText(spanContent);
        }
        bindRetweetModel(model);
    }

    private void initCommentCheckbox() {
        // The checkbox starts from the stored preference, and each toggle writes it back, so the
        // choice carries over to the next repost.
        repostCommentCheckbox.setChecked(AppPrefHelper.isForwardCommentToArticle());
        repostCommentCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefHelper.setForwardCommentToArticle(isChecked);
                // Each toggle also logs a yes or cancel event with the unmodified analytics
                // parameters.
                if (isChecked) {
                    AppLogNewUtils.onEventV3("repost_to_comment_yes", gdExtJson);
                } else {
                    AppLogNewUtils.onEventV3("repost_to_comment_cancel", gdExtJson);
                }
            }
        });
    }

    /**
     * Chooses how the preview is drawn. The full origin is shown when status is 1, showOrigin is 1
     * and there are no tips. Otherwise, and only for a RepostModel, type 212 goes through
     * bindRetweetStatus and other types show the tips. Other model classes and missing data leave
     * the preview untouched.
     */
    private void bindRetweetModel(IRetweetModel retweetModel) {
        if (!AbsRetweetModel.class.isInstance(retweetModel)) {
            return;
        }
        RetweetOriginLayoutData data = ((AbsRetweetModel) retweetModel).data;
        if (data == null) {
            return;
        }
        int status = data.status;
        if (status == 1 &&
                data.showOrigin == 1 && StringUtils.isEmpty(data.showTips)) {
            bindOriginData(data);
        } else {
            if (retweetModel instanceof RepostModel) {
                if (((RepostModel) retweetModel).getRetweetType() == 212) {
                    // bindRetweetStatus rechecks only status and showOrigin, so from here it binds
                    // the origin when both are 1 but tips were non-empty, and otherwise shows the
                    // tips.
                    bindRetweetStatus(status, data);
                } else {
                    bindShowTips(data);
                }
            }
        }
    }

    private void bindOriginData(RetweetOriginLayoutData retweetData) {
        abstractImage.setUrl(retweetData.mUrl);
        if (TextUtils.isEmpty(retweetData.mSingleLineText)) {
            singleLineText.setVisibility(View.GONE);
        } else {
            // Up to two lines are allowed. The text falls back to mSingleLineText only when
            // building the spanned text throws.
            singleLineText.setMaxLines(2);
            singleLineText.setVisibility(View.VISIBLE);
            String text = "";
            try {
                // The preview text is built from content plus its own span JSON with mode 3.
                // contentPrefix is inserted after the spans are applied, and inserting into the
                // builder moves the existing spans along with the text.
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(retweetData.content);
                RichContent richSpan = JsonParser.getInstance().fromJson(retweetData.contentRichSpan, RichContent.class);
                // The cast expects applyRichSpans to return the builder type; a
                // ClassCastException, like a parse error, lands in the catch.
                spannableStringBuilder = (SpannableStringBuilder) ContentRichSpanUtils.applyRichSpans(spannableStringBuilder, richSpan, 3, false);
                if (!StringUtils.isEmpty(retweetData.contentPrefix)) {
                    spannableStringBuilder.insert(0, retweetData.contentPrefix);
                }
                singleLineText.setText(spannableStringBuilder);
                text = spannableStringBuilder.toString();
            } catch (Exception e) {
                text = retweetData.mSingleLineText;
                singleLineText.setText(text);
            } finally {
                // The finally block runs after either branch has set text, so truncation covers
                // both the spanned text and the fallback.
                final String finalText = text;
                // cut the text to about two lines and end it with an ellipsis
                singleLineText.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so that the width is read after layout; while getWidth is still
                        // 0, the doubleWidth > 0 check skips truncation.
                        int doubleWidth = singleLineText.getWidth() * 2;
                        Paint paint = singleLineText.getPaint();
                        if (doubleWidth > 0 && paint != null && paint.measureText(finalText) > doubleWidth
                                && finalText.length() > 3) {
                            // Character widths are summed one at a time, and because len is an int
                            // each += drops the fraction. With a view 100 px wide (doubleWidth
                            // 200) and 10 px characters, len passes 200 at i = 20. The text then
                            // becomes the first 18 characters plus "...", a plain string without
                            // spans.
                            int len = 0;
                            for (int i = 0; i < finalText.length(); i++) {
                                len += paint.measureText(String.valueOf(finalText.charAt(i)));
                                if (len > doubleWidth) {
                                    singleLineText.setText(finalText.subSequence(0, i - 2) + "...");
                                    break;
                                }
                            }
                        }
                    }
                });
            }
        }
        // With no URL and no video, a default share icon is shown; otherwise the URL is set again.
        if (StringUtils.isEmpty(retweetData.mUrl) && !retweetData.isVideo) {
            abstractImage.setPlaceHolderImage(R.drawable.default_feed_share_icon);
        } else {
            abstractImage.setUrl(retweetData.mUrl);
        }
        abstractVideoTag.setVisibility(retweetData.isVideo ? View.VISIBLE : View.GONE);
        boolean isNightMode = AppData.getInstance().isNightModeToggled();
        // Applies the current night-mode setting to the image view.
        abstractImage.onNightModeChanged(isNightMode);
    }

    /**
     * Binds the origin when status and showOrigin are both 1; otherwise it shows the tips text
     * over the default icon.
     */
    private void bindRetweetStatus(int status, RetweetOriginLayoutData retweetData) {
        if (status == 1 &&
                retweetData.showOrigin == 1) {
            bindOriginData(retweetData);
        } else {
            singleLineText.setVisibility(View.VISIBLE);
            singleLineText.setText(retweetData.showTips);
            abstractImage.setPlaceHolderImage(R.drawable.default_feed_share_icon);
        }
    }

    /**
     * Shows the tips text in the preview with the default share icon in place of an image.
     */
    private void bindShowTips(RetweetOriginLayoutData retweetData) {
        singleLineText.setVisibility(View.VISIBLE);
        singleLineText.setText(retweetData.showTips);
        abstractImage.setPlaceHolderImage(R.drawable.default_feed_share_icon);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only emptiness matters, and hasText is overwritten on every change.
        if (s.length() > 0) {
            hasText = true;
        } else {
            hasText = false;
        }
    }

    /**
     * Walks richContent.links and joins the user_id values from link extensions with commas. For
     * example, extensions "user_id=7" and "user_id=9" give "7,9". Links without a value are
     * skipped without adding a comma, and no links give an empty string.
     */
    public String getUserIds() {
        if (richContent != null && richContent.links != null && richContent.links.size() != 0) {
            boolean needComma = false;
            StringBuilder sb = new StringBuilder();
            for (Link link : richContent.links) {
                if (!StringUtils.isEmpty(link.extension)) {
                    String id = getQueryValue("user_id", link.extension);
                    if (StringUtils.isEmpty(id)) {
                        continue;
                    }
                    if (needComma) {
                        sb.append(",");
                    }
                    sb.append(id);
                    needComma = true;
                }
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Same walk as getUserIds, but it reads topic_id when isId is true and topic_name otherwise.
     */
    public String getTopicIds(boolean isId) {
        if (richContent != null && richContent.links != null && richContent.links.size() != 0) {
            boolean needComma = false;
            StringBuilder sb = new StringBuilder();
            for (Link link : richContent.links) {
                if (!StringUtils.isEmpty(link.extension)) {
                    String id = getQueryValue(isId ? "topic_id" : "topic_name", link.extension);
                    if (StringUtils.isEmpty(id)) {
                        continue;
                    }
                    if (needComma) {
                        sb.append(",");
                    }
                    sb.append(id);
                    needComma = true;
                }
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Splits the extension on & and matches the key as a prefix of each part, returning what
     * follows one separator character. For example, "user_id=42&topic_id=5" with key "user_id"
     * gives "42". A bare "user_id=" is too short and yields null.
     */
    private String getQueryValue(String key, String param) {
        if (StringUtils.isEmpty(key) || StringUtils.isEmpty(param)) {
            return null;
        }
        String[] raws = param.split("&");
        if (raws != null && raws.length > 0) {
            for (String raw : raws) {
                if (StringUtils.isEmpty(raw)) {
                    continue;
                }
                if (raw.startsWith(key) && raw.length() > key.length() + 1) {
                    return raw.substring(key.length() + 1);
                }
            }
        }
        return null;
    }

    /**
     * Unfiltered form of the span JSON, which the presenter receives alongside the text.
     */
    public String getRichContentJson() {
        return getRichContentJsonFiltered(false);
    }

    /**
     * Serializes the whole richContent with Gson, with HTML escaping off so characters such as <
     * and & stay literal in the JSON. It returns an empty string when there are no links.
     */
    public String getRichContentJsonFiltered(boolean removeMedia) {
        if (richContent != null && richContent.links != null && richContent.links.size() != 0) {
            boolean hasMedia = false;
            for (Link link : richContent.links) {
                if (link.type == 3) {
                    hasMedia = true;
                    break;
                }
            }
            if (removeMedia && hasMedia) {
                for (Link link : richContent.links) {
                    if (link.type != 3) {
                    }
                }
            }
            return new GsonBuilder().disableHtmlEscaping().create().toJson(richContent);
        } else {
            return "";
        }
    }

    @Override
    public RichContent getRichContent() {
        // Creates an empty model on demand for the watcher; unlike initContentInput, it does not
        // set a links list.
        if (richContent == null) {
            richContent = new RichContent();
        }
        return richContent;
    }

    /**
     * Reads the Parcelable retweet_model and the gd_ext_json string. Missing arguments leave both
     * fields null, and invalid JSON is only printed.
     */
    private void loadArguments() {
        if (getArguments() == null) {
            return;
        }
        Bundle bundle = getArguments();
        repostModel = bundle.getParcelable("retweet_model");
        String gdExtJsonStr = bundle.getString("gd_ext_json");
        if (!StringUtils.isEmpty(gdExtJsonStr)) {
            try {
                gdExtJson = new JSONObject(gdExtJsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRepostSuccess() {
        showLoadingDialog();
    }

    @Override
    public void onRepostResult(boolean result, Throwable e) {
        dismissLoadingDialog();
        if (result) {
            getActivity().finish();
        }
    }

    private void showLoadingDialog() {
        // The dialog is created once and reused across attempts.
        if (loadingDialog == null) {
            loadingDialog = new SendLoadingDialog(getActivity());
        }
        loadingDialog.show(getContext().getString(com.ss.android.share.common.share.R.string.repost_progress_hint));
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (hasText) {
            AlertDialog.Builder builder = AppData.getInstance().buildAlertDialog(getActivity());
            builder.setTitle(R.string.repost_confirm_content);
            builder.setNegativeButton(R.string.repost_confirm_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
            builder.setPositiveButton(R.string.repost_confirm_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        } else {
            getActivity().finish();
        }
        return true;
    }
}
