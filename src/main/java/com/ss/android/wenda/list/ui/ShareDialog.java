/*
 * Centered dialog with a close button and four share icons. Each icon shares the given ShareInfo
 * to a fixed platform through IShareService, with event parameters built on top of the ext JSON.
 * Any click, including a share, dismisses the dialog. The constructor sets the content view, finds
 * the views, binds listeners and sizes the window, in that order.
 */
package com.ss.android.wenda.list.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.article.common.utils.StringParseUtils;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.ui.ActivityDialog;
import com.ss.android.article.common.utils.StaticsEventUtils;
import com.ss.android.common.businessinterface.share.IShareService;
import com.ss.android.common.businessinterface.share.ShareContent;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.api.entity.common.ShareInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialog extends ActivityDialog {

    private ImageView closeButton;
    private ImageView shareIcon1;
    private ImageView shareIcon2;
    private ImageView shareIcon3;
    private ImageView shareIcon4;

    private Question question;
    private String extJson;
    private ShareInfo shareInfo;

    public ShareDialog(Activity activity, Question question, String extJson, ShareInfo shareInfo) {
        super(activity, R.style.report_dialog);
        this.question = question;
        this.extJson = extJson;
        this.shareInfo = shareInfo;

        // The layout must be set before initViews looks up its child views.
        setContentView(R.layout.redbag_share_dialog_layout);
        initViews();
        bindListeners();
        setupWindow();
    }

    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.close_btn);
        shareIcon1 = (ImageView) findViewById(R.id.share_icon1);
        shareIcon2 = (ImageView) findViewById(R.id.share_icon2);
        shareIcon3 = (ImageView) findViewById(R.id.share_icon3);
        shareIcon4 = (ImageView) findViewById(R.id.share_icon4);
    }

    private void bindListeners() {
        ThrottledClickListener listener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                int id = v.getId();
                // Close needs no branch of its own; the dismiss after this chain handles it.
                if (id == R.id.close_btn) {
                    // the close button only dismisses the dialog
                } else if (id == R.id.share_icon1) {
                    // Icons 1 to 4 map to WX_TIMELINE, WX, QQ and QZONE, in that order.
                    share(ShareType.Share.WX_TIMELINE);
                } else if (id == R.id.share_icon2) {
                    share(ShareType.Share.WX);
                } else if (id == R.id.share_icon3) {
                    share(ShareType.Share.QQ);
                } else if (id == R.id.share_icon4) {
                    share(ShareType.Share.QZONE);
                }
                // Reached for every click, so the dialog closes right after a share is started.
                dismiss();
            }
        };
        closeButton.setImageResource(R.drawable.close_alert);
        closeButton.setOnClickListener(listener);
        shareIcon1.setOnClickListener(listener);
        shareIcon2.setOnClickListener(listener);
        shareIcon3.setOnClickListener(listener);
        shareIcon4.setOnClickListener(listener);
        // Enlarges the small close button's touch target by 20 around it.
        ViewUtils.extendTouchArea(closeButton, 20, false);
    }

    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window wraps its content and is centered with no window animation, dimming whatever
        // is behind it by 0.3.
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        lp.alpha = 1.0f;
        lp.windowAnimations = 0;
        lp.dimAmount = 0.3f;
        window.setAttributes(lp);
    }

    private void share(ShareType.Share share) {
        // Without share info nothing is shared, but the click still dismisses the dialog.
        if (shareInfo == null) {
            return;
        }
        ShareContent sc = new ShareContent();
        sc.mTitle = shareInfo.title;
        sc.mText = shareInfo.content;
        sc.mTargetUrl = shareInfo.share_url;
        sc.mImageUrl = shareInfo.image_url;

        // The parsed ext JSON gets fixed "position" and "source" values plus the question id as
        // "group_id"; put replaces any keys of the same name already present.
        JSONObject extParams = StringParseUtils.parseJsonObject(extJson);
        try {
            extParams.put("position", "list");
            extParams.put("source", "share_money");
            extParams.put("group_id", question.qid);
        } catch (JSONException e) {
            // If a put fails, the share goes ahead with whatever parameters were already added.
            e.printStackTrace();
        }
        // The chained assignment stores one Event both on the share content and in a local for
        // filling in.
        ShareContent.Event event = sc.mEvent = new ShareContent.Event();
        event.extJon = extParams;
        event.mEventName = "rt_share_to_platform";

        IShareService shareService = ServiceManager.getService(IShareService.class);
        // If no share service is registered, nothing is shared and no click event is logged.
        if (shareService != null) {
            shareService.share(activity, share, sc);
            // The click is logged with the same event object and platform that were passed to the
            // share call.
            StaticsEventUtils.onClickEvent(getContext(), sc.mEvent, share);
        }
    }
}
