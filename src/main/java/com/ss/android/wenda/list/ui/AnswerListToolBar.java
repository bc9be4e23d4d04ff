/*
 * Draws the answer list's bottom bar: an answer button, an optional large share button, and tool
 * icons placed in tagLayout. bindData first binds the answer button, then chooses a layout mode
 * from the items and two persisted preference values. Mode 2 shows the share button and two icons.
 * Modes 0 and 1 spread up to three icons left, center and right. Choosing the mode also updates
 * the stored counters, so each bind moves the large-share display toward its limit. Every click
 * goes to the listener set through setOnItemClick.
 */
package com.ss.android.wenda.list.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.helper.prefs.AppPreferences;
import com.ss.android.ui.util.ViewInflater;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.answerlist.AnswerListToolBarModule;
import com.ss.android.wenda.api.entity.common.Question;

import java.util.List;

public class AnswerListToolBar extends LinearLayout {

    private TextView answerButton;
    private TextView shareButton;
    private RelativeLayout tagLayout;
    /**
     * Called from the click handlers without a null check, so it must be set before the user can
     * tap.
     */
    private OnToolBarActionListener itemListener;

    public AnswerListToolBar(Context context) {
        super(context);
        initViews();
    }

    public AnswerListToolBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setOnItemClick(OnToolBarActionListener listener) {
        itemListener = listener;
    }

    private void initViews() {
        inflate(getContext(), R.layout.answer_list_tool_bar, this);
        answerButton = (TextView) findViewById(R.id.answer_btn);
        shareButton = (TextView) findViewById(R.id.cash_share_btn);
        tagLayout = (RelativeLayout) findViewById(R.id.tag_layout);
    }

    public void bindData(List<AnswerListToolBarModule> items, Question question, String answer_text) {
        // The answer button is bound before the early return, so it gets its text and click
        // handler even when there are no tool items or no question.
        bindAnswerButton(question, answer_text);

        if (CollectionUtils.isEmpty(items) || question == null)
            return;

        // Calling this has side effects: it can raise the stored large-share counter or set the
        // small-income flag.
        int mode = computeToolBarMode(items);

        tagLayout.removeAllViews();

        if (mode == 2) {
            // 1. 显示大的分享按钮
            shareButton.setVisibility(View.VISIBLE);
            if (UIUtils.getDpi(getContext()) <= 320) {
                shareButton.getPaint().setFakeBoldText(false);
            }
            shareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the large share button resets the display counter to 0, so the large
                    // share layout is shown again for another full run of binds.
                    setLargeShareCount(0);
                    itemListener.onShareClick();
                }
            });
            // 2. 修改回答按钮背景色
            answerButton.setBackgroundColor(getResources().getColor(R.color.answer_get_money_bg));
            // 3. 显示两个icon
            for (int i = 0; i < items.size(); i++) {
                AnswerListToolBarModule item = items.get(i);
                final View itemView = ViewInflater.inflate(getContext(), R.layout.answer_list_tool_bar_item);
                // IDs start at 1 so that, at position i, RIGHT_OF i points to the view at position
                // i-1; in this branch the second icon sits right of the view with id 1.
                itemView.setId(i + 1);
                bindItem(question, item, itemView, i, items);

                RelativeLayout.LayoutParams params = null;
                // Only positions 0 and 1 get layout params here; further items are inflated and
                // bound but not added.
                if (i == 0) {
                    params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    params.leftMargin = (int) UIUtils.dip2Px(getContext(), 12);
                } else if (i == 1) {
                    params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.RIGHT_OF, i);
                }

                if (params != null)
                    tagLayout.addView(itemView, params);
            }
        } else if (mode == 0 || mode == 1) {
            // 显示三个按钮
            for (int i = 0; i < items.size(); i++) {
                AnswerListToolBarModule item = items.get(i);
                final View itemView = ViewInflater.inflate(getContext(), R.layout.answer_list_tool_bar_item);
                itemView.setId(i + 1);
                bindItem(question, item, itemView, i, items);

                RelativeLayout.LayoutParams params = null;

                // Only the first three items are placed (left, centered, right); any item at index
                // 3 or later is bound but not added.
                if (i == 0) {
                    params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    params.leftMargin = (int) UIUtils.dip2Px(getContext(), 24);
                } else if (i == 1) {
                    params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                } else if (i == 2) {
                    params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    params.rightMargin = (int) UIUtils.dip2Px(getContext(), 24);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }

                if (params != null)
                    tagLayout.addView(itemView, params);

                // Touch areas are enlarged only in this three-icon layout, not in mode 2.
                ViewUtils.extendTouchArea(itemView, 20, false);
            }
        }
    }

    private void bindAnswerButton(Question question, String answer_text) {

        if (!TextUtils.isEmpty(answer_text)) {
            answerButton.setText(answer_text);
        }

        answerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onAnswerClick();
            }
        });

        // A question with can_answer equal to 0 puts the button in its selected state.
        if (question != null && question.can_answer == 0)
            answerButton.setSelected(true);

        // On screens at 320 dpi or lower the fake bold text is turned off, as it is for the share
        // button.
        if (UIUtils.getDpi(getContext()) <= 320) {
            answerButton.getPaint().setFakeBoldText(false);
        }
    }

    /**
     * Large share is possible only if some item has icon_type 3 with non-empty unselect_text and a
     * valid unselect_icon_url; otherwise the mode is 0. Once the small-income flag is set, the
     * mode is always 1. Otherwise it compares the counter with the settings threshold. Example
     * with a threshold of 3 and the counter at 0: binds one to three return 2 and raise the
     * counter to 3. The fourth bind returns 1 and sets the flag permanently. With a threshold of 0
     * the first bind already returns 1.
     */
    private int computeToolBarMode(final List<AnswerListToolBarModule> items) {
        boolean needToShareALargeIncome = false;
        int mode;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).icon_type == 3) {
                if (!TextUtils.isEmpty(items.get(i).unselect_text)
                        && URLUtil.isValidUrl(items.get(i).unselect_icon_url)) {
                    needToShareALargeIncome = true;
                }
            }
        }

        if (!needToShareALargeIncome) {
            mode = 0;
        } else if (getSmallIncomeShown() > 0) { // 已经显示过小额收益icon
            mode = 1;
        } else { // 没有显示过小额收益icon
            int count = AppData.getInstance().getAppSettings().getWdSettingHelper().getShowLargeIncomeShareCount();
            if (getLargeShareCount() >= count) { // 升级条件满足
                mode = 1;
                markSmallIncomeShown();
            } else { // 升级条件不满足
                mode = 2;
                setLargeShareCount(getLargeShareCount() + 1);
            }
        }

        return mode;
    }

    private int getLargeShareCount() {
        return AppPreferences.getInstance().getInt("large_income_share_count", 0);
    }

    private void setLargeShareCount(int count) {
        AppPreferences.getInstance().putInt("large_income_share_count", count);
    }

    private int getSmallIncomeShown() {
        return AppPreferences.getInstance().getInt("is_show_small_income_share", 0);
    }

    private void markSmallIncomeShown() {
        AppPreferences.getInstance().putInt("is_show_small_income_share", 1);
    }

    /**
     * icon_type 2 switches image, color and text on question.is_follow; icon_type 3 always uses
     * the unselected assets with the c8 color; all other types use the unselected assets with c3.
     * The click passes the item and its view back through the listener.
     */
    private void bindItem(Question question, AnswerListToolBarModule item, final View itemView, final int index, final List<AnswerListToolBarModule> items) {
        TextView tvIcon = (TextView) itemView.findViewById(R.id.icon_tv);
        AsyncImageView imgIcon = (AsyncImageView) itemView.findViewById(R.id.icon_img);
        if (item.icon_type == 2) {
            imgIcon.setUrl(question.is_follow > 0 ? item.select_icon_url : item.unselect_icon_url);
            tvIcon.setTextColor(getResources().getColorStateList(question.is_follow > 0 ? R.color.c8_selector : R.color.c3_selector));
            tvIcon.setText(question.is_follow > 0 ? item.select_text : item.unselect_text);
        } else if (item.icon_type == 3) {
            tvIcon.setTextColor(getResources().getColorStateList(R.color.c8_selector));
            imgIcon.setUrl(item.unselect_icon_url);
            tvIcon.setText(item.unselect_text);
        } else {
            imgIcon.setUrl(item.unselect_icon_url);
            tvIcon.setTextColor(getResources().getColorStateList(R.color.c3_selector));
            tvIcon.setText(item.unselect_text);
        }
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onItemClick(items.get(index), itemView);
            }
        });
    }

    public interface OnToolBarActionListener {
        void onShareClick();

        void onAnswerClick();

        void onItemClick(AnswerListToolBarModule item, View btn);
    }
}
