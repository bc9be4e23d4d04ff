/*
 * Provides the shared screen for posting a share text to a social platform, with subclasses
 * supplying only the parsing extras and the submit step. initViews runs parseIntent first, because
 * setupTitle and setupInputViews use the platform title and share text it stores, and it closes
 * the screen when parsing fails. The input is capped at 120 characters with a live countdown, and
 * the share button calls the subclass's submit. Post results arrive on handleMsg through a
 * WeakHandler: what 10 means success and what 11 means failure, with arg1 carrying the error code.
 * An authorization round trip under request code 10005 sets a flag that onResume turns into a
 * duplicate-login dialog.
 */
package com.ss.android.article.share.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.account.SpipeData;
import com.ss.android.article.share.R;
import com.ss.android.article.share.entity.BaseShareContent;
import com.ss.android.article.share.entity.ShareItemIdInfo;
import com.ss.android.share.common.share.entry.UtmMedia;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.newmedia.activity.BaseTitleBarActivity;

import org.json.JSONObject;

public abstract class ShareBaseActivity extends BaseTitleBarActivity implements WeakHandler.IHandler {

    protected BaseShareContent shareContent;
    protected String shareText;
    protected String platform;
    /**
     * May be null after parsing here; subclasses can supply a default.
     */
    protected String contentKey;
    protected UtmMedia utmMedia;
    protected String utmSource;
    protected String utmMedium;
    protected String utmCampaign;

    protected EditText shareEditText;
    protected ProgressBar progressBar;
    private TextView limitTextView;
    private int actionTitleRes;

    private View inputLayout;
    private TextView bottomHintView;
    private TextView shareButton;

    protected SpipeData accountManager;

    /**
     * Delivers messages to handleMsg, which returns without action once the view is no longer
     * valid.
     */
    protected WeakHandler handler = new WeakHandler(this);

    protected boolean hasShareMedia;

    /**
     * Set from the authorization result and cleared on every onResume, so the duplicate-login
     * check runs at most once per return.
     */
    private boolean repeatBindError = false;

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Counts down from 120, for example 45 typed characters show 75, and the value never
            // goes below 0.
            int num = 120 - s.toString().length();
            if (num < 0) {
                num = 0;
            }
            limitTextView.setText(String.valueOf(num));
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.repost_activity;
    }

    @Override
    protected int getLightBgColor() {
        return R.color.comment_dlg_bg;
    }

    @Override
    protected int getNightBgColor() {
        return R.color.comment_dlg_bg;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The title and input setup depend on fields filled here, so a failed parse must finish
        // and return before any view is touched.
        if (!parseIntent()) {
            finish();
            return;
        }
        setupTitle();
        setupInputViews();
    }

    /**
     * Returns false for a null intent or an unsupported platform. A missing share content is
     * allowed and gives empty text and no media.
     */
    protected boolean parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        accountManager = SpipeData.getInstance();
        shareContent = (BaseShareContent) intent.getSerializableExtra("share_content");
        hasShareMedia = shareContent != null && shareContent.getMedia() != null;
        shareText = shareContent != null ? shareContent.getText() : "";

        platform = intent.getStringExtra("platform");
        contentKey = intent.getStringExtra("content_key");
        utmMedia = (UtmMedia)intent.getSerializableExtra("utm");
        if (utmMedia != null) {
            // The three UTM values are read from the map only when a UTM object was passed.
            utmSource = utmMedia.getMap().get("utm_source");
            utmMedium = utmMedia.getMap().get("utm_medium");
            utmCampaign = utmMedia.getMap().get("utm_campaign");
        }

        // Only these five platform names are accepted; any other value, null included, makes
        // parsing fail and closes the screen.
        if ("sina_weibo".equals(platform)) {
            actionTitleRes = R.string.action_weibo_share;
        } else if ("qzone_sns".equals(platform)) {
            actionTitleRes = R.string.action_qzone_share;
        } else if ("qq_weibo".equals(platform)) {
            actionTitleRes = R.string.action_tecent_share;
        } else if ("renren_sns".equals(platform)) {
            actionTitleRes = R.string.action_renren_share;
        } else if ("kaixin_sns".equals(platform)) {
            actionTitleRes = R.string.action_kaixin_share;
        } else {
            return false;
        }
        return true;
    }

    private void setupTitle() {
        shareButton = (TextView) findViewById(R.id.ss_share_btn);
        String title = getString(actionTitleRes);
        // The platform action title fills the placeholder of the generic repost title.
        titleView.setText(String.format(getString(R.string.repost_activity_title), title));
    }

    private void setupInputViews() {
        inputLayout = findViewById(R.id.input_layout);
        bottomHintView = (TextView) findViewById(R.id.comment_bottom_hint);
        shareEditText = (EditText) findViewById(R.id.ss_share_text);
        limitTextView = (TextView) findViewById(R.id.ss_limit_text);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        shareEditText.addTextChangedListener(textWatcher);
        // The 120-character filter matches the counter's starting value set just below.
        shareEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(120)
        });
        // The counter starts at the maximum; prefilling text below fires the watcher and updates
        // it.
        limitTextView.setText(String.valueOf(120));
        shareEditText.requestFocus();

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submit();
            }
        });


        if (hasShareMedia) {
            bottomHintView.setText(R.string.repost_activity_add_url_and_image);
        }

        if (!StringUtils.isEmpty(shareText)) {
            shareEditText.setText(shareText);
            // Puts the cursor after the prefilled text so typing appends to it.
            shareEditText.setSelection(shareEditText.getText().toString().length());
        }
    }

    protected abstract void submit();

    @Override
    protected void applyNightMode() {
        super.applyNightMode();
        // Clears all compound drawables from the back button.
        backBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        int hintTextColor;
        Resources res = getResources();

        if (isNightMode) {
            hintTextColor = res.getColor(R.color.comment_dlg_bottom_hint);
            UIUtils.setViewBackgroundWithPadding(inputLayout, R.drawable.ss_textfield_bg);
            shareEditText.setTextColor(res.getColor(R.color.comment_dlg_text));
            shareEditText.setHintTextColor(res.getColor(R.color.comment_dlg_text_hint));
        } else {
            hintTextColor = res.getColor(R.color.comment_dlg_bottom_hint);
            UIUtils.setViewBackgroundWithPadding(inputLayout, R.drawable.ss_textfield_bg);
            shareEditText.setTextColor(res.getColor(R.color.comment_dlg_text));
            shareEditText.setHintTextColor(res.getColor(R.color.comment_dlg_text_hint));
        }

        bottomHintView.setTextColor(hintTextColor);
        limitTextView.setTextColor(hintTextColor);
    }

    @Override
    public void handleMsg(Message msg) {
        // Results that arrive after the screen has gone are dropped.
        if (!isViewValid()) {
            return;
        }
        switch (msg.what) {
            case 10:
                progressBar.setVisibility(View.GONE);
                ToastUtils.showToast(this, R.string.ss_post_ok, R.drawable.doneicon_popup_textpage);
                this.finish();
                break;
            case 11:
                progressBar.setVisibility(View.GONE);

                // Code 105 clears the session, then still reports and shows the failure toast.
                // Code 108 refreshes the session and shows the expiry dialog only when the string
                // payload names this platform; otherwise it is reported. Code 101 always takes the
                // expiry path and returns without reporting.
                if (msg.arg1 == 105) {
                    if (accountManager != null) {
                        accountManager.clearSession();
                    }
                } else if (msg.arg1 == 108) {
                    if (msg.obj instanceof String) {
                        String json = (String) msg.obj;
                        if (!StringUtils.isEmpty(json) && json.contains(platform)) {
                            accountManager.refreshSession(this);
                            accountManager.showExpiredDialog(platform, this);
                            return;
                        }
                    }
                } else if (msg.arg1 == 101) {
                    if (accountManager != null) {
                        accountManager.refreshSession(this);
                        accountManager.showExpiredDialog(platform, this);
                    }
                    return;
                } else if (msg.arg1 == 105) {
                    if (accountManager != null) {
                        accountManager.clearSession();
                    }
                }
                // Each failure that is not handled above is logged with its code, then a failure
                // toast is shown.
                reportError(msg.arg1);
                ToastUtils.showToast(this, R.string.ss_post_fail, R.drawable.close_popup_textpage);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After authorization was cancelled with a repeat-bind error, the dialog appears only if
        // the platform is still unavailable.
        if (repeatBindError && !accountManager.isPlatformAvailable(platform)) {
            SpipeData.showDuplicateLoginDialog(this, true);
        }
        repeatBindError = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10005) {
            // Result code 0 is Activity.RESULT_CANCELED; only then, and only with data, is the
            // flag read.
            if (resultCode == 0 && data != null) {
                repeatBindError = data.getBooleanExtra("repeat_bind_error", false);
            }
        } else {
            // Other request codes go to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Subclass hook called right before a post starts; it does nothing here.
     */
    public void onPlatformSelected(String platform) {

    }

    /**
     * A null class defaults to RepostActivity. No "content_key" extra is set here, so that screen
     * falls back to "text".
     */
    public static void start(Context context, Class cls, BaseShareContent shareContent, ShareItemIdInfo itemInfo,
                             String platForm, UtmMedia utm) {
        if (cls == null) {
            cls = RepostActivity.class;
        }
        Intent intent = new Intent(context, cls);
        intent.putExtra("share_content", shareContent);
        if (itemInfo != null) {
            intent.putExtra("item_info", itemInfo);
        }
        intent.putExtra("utm", utm);
        intent.putExtra("platform", platForm);
        context.startActivity(intent);
    }

    /**
     * For example, "renren_sns" maps to "renren", while "qzone_sns", "kaixin_sns" and unknown
     * names give null.
     */
    public static String mapPlatformToSource(String platfromName) {
        String source = null;
        if ("sina_weibo".equals(platfromName)) {
            source = "sinaweibo";
        } else if ("qq_weibo".equals(platfromName)) {
            source = "txweibo";
        } else if ("renren_sns".equals(platfromName)) {
            source = "renren";
        }
        return source;
    }

    /**
     * Any error while building or sending the monitor event is swallowed, so reporting cannot
     * disturb the failure path.
     */
    private void reportError(int errorCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("from", platform);
            jsonObject.put("error_code", errorCode);
            MonitorToutiao.monitorLogSend("share_error", jsonObject);
        } catch (Throwable ignore) {

        }
    }
}
