/*
 * Shows a repost card (text input, thumbnail with optional video tag, two-line summary of the
 * original post) and passes taps to a RepostClickListener. The constructors inflate the layout and
 * wire listeners in initViews. Callers then set the listener and call bind. bind either shows a
 * tips message or hands the data to bindOrigin. bindOrigin builds rich text sized to the screen,
 * then trims it by measured width in a posted runnable that reads the plainText field.
 */
package com.ss.android.share.base.ui;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bytedance.article.common.ui.richtext.TTRichTextView;
import com.bytedance.article.common.ui.richtext.model.RichContent;
import com.bytedance.article.common.ui.richtext.model.RichContentOptions;
import com.bytedance.article.common.ui.richtext.model.RichContentUtils;
import com.bytedance.article.common.ui.richtext.textwatcher.TTRichTextViewConfig;
import com.bytedance.article.common.utils.ContentRichSpanUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.ui.NightModeTextView;
import com.ss.android.article.base.ui.PublishEmojiEditTextView;
import com.ss.android.article.base.util.TextViewUtils;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.module.exposed.publish.RepostModel;
import com.ss.android.module.exposed.publish.RetweetOriginLayoutData;
import com.ss.android.share.common.share.R;

public class RepostLayout extends LinearLayout {

    private Context context;
    /**
     * Routes throttled clicks by view id: the right button goes to onRightClick and the whole card
     * to onRepostClick. Clicks made while no listener is set are dropped.
     */
    private ThrottledClickListener buttonClickListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            if (listener != null) {
                if (v.getId() == R.id.right_btn) {
                    listener.onRightClick();
                } else if (v.getId() == R.id.repost_root) {
                    listener.onRepostClick();
                }
            }

        }
    };

    private RepostClickListener listener;
    private ViewGroup repostRoot;
    private NightModeTextView leftButton;
    private NightModeTextView rightButton;
    private ImageView videoTag;
    private TTRichTextView singleLineText;
    private NightModeAsyncImageView abstractImage;
    private PublishEmojiEditTextView contentInput;
    private ViewGroup retweetLayout;


    public RepostLayout(Context context) {
        this(context, null);
    }

    public RepostLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RepostLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Fills every view field from the inflated share_repost_layout, so it has to run before bind
     * touches any of them.
     */
    private void initViews() {
        inflate(context, R.layout.share_repost_layout, this);
        repostRoot = (ViewGroup) findViewById(R.id.repost_root);
        leftButton = (NightModeTextView) findViewById(R.id.left_btn);
        rightButton = (NightModeTextView) findViewById(R.id.right_btn);
        videoTag = (ImageView) findViewById(R.id.abstract_video_tag);
        singleLineText = (TTRichTextView) findViewById(R.id.single_line_text);
        abstractImage = (NightModeAsyncImageView) findViewById(R.id.abstract_img);
        contentInput = (PublishEmojiEditTextView) findViewById(R.id.content_input_et);
        retweetLayout = (ViewGroup) findViewById(R.id.retweet_layout);
        // Long-press and selection are turned off so a touch on the input behaves like a tap on
        // the card.
        contentInput.setLongClickable(false);
        contentInput.setTextIsSelectable(false);
        contentInput.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event != null && event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                    listener.onRepostClick();
                }
                // Returning false leaves the event unconsumed, so the input still gets it after
                // the repost callback fires on finger-up.
                return false;
            }
        });
        rightButton.setOnClickListener(buttonClickListener);
        repostRoot.setOnClickListener(buttonClickListener);

    }

    public void setClickListener(RepostClickListener listener) {
        this.listener = listener;
    }


    public void bind(RepostModel model) {
        // A null model or null data leaves all views unchanged.
        if (model == null || model.data == null) {
            return;
        }
        // A zero status or zero showOrigin skips bindOrigin. The summary shows showTips, the
        // thumbnail gets the default share icon, and plainText keeps its previous value.
        if (model.data.status == 0 || model.data.showOrigin == 0) {
            //hide and show tips
            singleLineText.setVisibility(VISIBLE);
            singleLineText.setText(model.data.showTips);
            abstractImage.setPlaceHolderImage(R.drawable.default_feed_share_icon);
            return;
        }
        bindOrigin(model.data);
    }


    private void bindOrigin(RetweetOriginLayoutData data) {
        abstractImage.setUrl(data.mUrl);
        // A non-empty placeholder from app settings replaces the input's text. An empty one leaves
        // the input as it is.
        String repostPlaceHolder = AppData.getInstance().getAppSettings().getRepostPlaceHolder();
        if (!StringUtils.isEmpty(repostPlaceHolder)) {
            contentInput.setText(repostPlaceHolder);
        }
        // Only the emptiness of mSingleLineText is checked here. The rich text below is built from
        // content, and mSingleLineText is used only as the fallback on error.
        if (TextUtils.isEmpty(data.mSingleLineText)) {
            singleLineText.setVisibility(GONE);
        } else {
            singleLineText.setMaxLines(2);
            singleLineText.setVisibility(VISIBLE);
            try {
                SpannableStringBuilder builder = new SpannableStringBuilder(data.content);
                RichContent richContent = RichContentUtils.parseFromJsonStr(data.contentRichSpan);
                ContentRichSpanUtils.retainImageLinks(richContent);
                // Inserting the prefix at index 0 moves every character right by its length, so
                // span ranges must move by the same amount. For example, a link over 0..5 behind a
                // 3-character prefix becomes 3..8.
                if (!StringUtils.isEmpty(data.contentPrefix)) {
                    // add prefix
                    builder.insert(0, data.contentPrefix);
                    // offset prefix in rich span
                    RichContentUtils.adjustRichContentByOffset(richContent, data.contentPrefix.length());
                }

                // The screen width minus 136dp: on a 1080px screen at density 3 this is 1080 - 408
                // = 672px. The same width is used for the StaticLayout and the config.
                int expectWidth = (int) (UIUtils.getScreenWidth(getContext()) - UIUtils.dip2Px
                        (getContext(), 136));
                StaticLayout staticLayout = TextViewUtils.createStaticLayout(builder,
                        singleLineText, expectWidth);

                RichContentOptions options = new RichContentOptions();
                options.normalColor = R.color.ssxinzi1;
                options.pressColor = R.color.ssxinzi1;
                TTRichTextViewConfig config = new TTRichTextViewConfig().setProcessRichContent(true)
                        .setStaticLayout(staticLayout)
                        .setExpectedWidth(expectWidth)
                        .setJustEllipsize(true)
                        .setRichContentOptions(options)
                        .setLineCount(staticLayout.getLineCount())
                        .setExternalLinkType(3);

                singleLineText.setText(builder, richContent, config);
                // The field is read when the posted runnable runs, not when it is posted.
                plainText = builder.toString();
            } catch (Exception e) {
                // Any failure while parsing or laying out the rich text falls back to the raw
                // mSingleLineText without spans.
                plainText = data.mSingleLineText;
                singleLineText.setText(plainText);
            } finally {
                // cut the text by hand once it is wider than two lines
                singleLineText.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posting delays this until after layout, and a width of 0 skips trimming.
                        // Two view widths stand in for two lines.
                        int maxWidth = singleLineText.getWidth() * 2;
                        Paint paint = singleLineText.getPaint();
                        if (maxWidth > 0 && paint != null && paint.measureText(plainText) > maxWidth && plainText.length() > 3) {
                            int add = 0;
                            for (int i = 0; i < plainText.length(); i++) {
                                // Character widths are summed one at a time, with each sum
                                // truncated to int. At the first index i where the sum passes
                                // maxWidth, the first i-2 characters plus "..." are kept. For
                                // example, with maxWidth 600 and 20px characters, the sum passes
                                // 600 at i=30, leaving 28 characters. Setting a plain string here
                                // drops any spans.
                                add = (int) (add + paint.measureText(String.valueOf(plainText.charAt(i))));
                                if (add > maxWidth) {
                                    singleLineText.setText(plainText.subSequence(0, i - 2) + "...");
                                    break;
                                }
                            }
                        }
                    }
                });
            }
        }

        // A video item still goes through setUrl even when its URL is empty.
        if (StringUtils.isEmpty(data.mUrl) && !data.isVideo) {
            abstractImage.setPlaceHolderImage(R.drawable.default_feed_share_icon);
        } else {
            abstractImage.setUrl(data.mUrl);
        }

        videoTag.setVisibility(data.isVideo ? View.VISIBLE : View.GONE);

        boolean isNightMode = AppData.getInstance().isNightModeToggled();
        abstractImage.onNightModeChanged(isNightMode);
    }

    /**
     * Last summary text bound. It stays empty until bindOrigin reaches the text branch.
     */
    String plainText = "";


    public interface RepostClickListener {
        void onRightClick();

        void onRepostClick();
    }
}
