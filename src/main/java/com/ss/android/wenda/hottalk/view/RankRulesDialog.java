/*
 * A cancellable dialog that lists the hot ranking rules from the app settings, with one inflated
 * row per rule string and a close button. setContentView sizes the window and fills the content.
 * show registers the dialog with DialogShowHelper and dismiss unregisters it.
 */
package com.ss.android.wenda.hottalk.view;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.auto.DialogShowHelper;
import com.ss.android.article.base.ui.ActivityDialog;
import com.ss.android.ui.utils.ViewInflater;
import com.ss.android.wenda.R;

import java.util.ArrayList;

public class RankRulesDialog extends ActivityDialog {

    private LinearLayout contentView;
    private ImageView closeView;

    public RankRulesDialog(Activity activity) {
        super(activity, R.style.Widget_Dialog);
        // setContentView is overridden, so this call also sizes the window, adds the rules and
        // wires the close button.
        setContentView(R.layout.rank_rules_dialog);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        Window window  = this.getWindow();
        WindowManager.LayoutParams layoutParams  = window.getAttributes();
        // Width is the screen width minus 60dp, which leaves 30dp on each side when centered; for
        // example, a 1080px screen at density 3 gives 1080 - 180 = 900px.
        layoutParams.width = (int)(UIUtils.getScreenWidth(getContext()) - UIUtils.dip2Px(getContext(), 60));
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        // A light 0.3 dim behind the dialog.
        layoutParams.dimAmount = 0.3f;
        window.setAttributes(layoutParams);

        contentView = (LinearLayout) findViewById(R.id.content_view);
        closeView = (ImageView) findViewById(R.id.close_view);
        closeView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.close_alert));

        renderRules();

        closeView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                dismiss();
            }
        });
    }

    private void renderRules() {
        ArrayList<String> hotAnswerRule = AppData.getInstance().getAppSettings().getWdSettingHelper().getHotAnswerRule();

        // Null or empty rules leave the content view exactly as the layout defines it.
        if (CollectionUtils.isEmpty(hotAnswerRule)) {
            return;
        }

        int size = hotAnswerRule.size();

        for (int i = 0; i < size; i++) {
            // One row per rule, added in list order after any children the layout already has.
            View view = ViewInflater.inflate(contentView, R.layout.rank_rules_item);
            TextView rankRulesText = (TextView) view.findViewById(R.id.rank_rules_text);
            rankRulesText.setText(hotAnswerRule.get(i));
            contentView.addView(view);
        }
    }

    @Override
    public void show() {
        super.show();
        // Registration follows super.show() and unregistration follows super.dismiss(), so the
        // helper tracks the dialog only between those two calls.
        DialogShowHelper.getInst().addDialog(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        DialogShowHelper.getInst().removeDialog(this);
    }
}
