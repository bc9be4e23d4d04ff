/*
 * Builds and drives a floating list of clarity choices above a bound text button in the video
 * player. initView inflates the panel into a root view, bindClarityText makes the button toggle
 * it, and setClarities fills it with one tagged item per non-null Clarity, marking the item whose
 * key matches the current key. The selected state of the item views is the only record of the
 * current choice. getSelectedItem reads that state back, and selectClarity rewrites it, reports
 * the change, asks the player host to switch when needed, relabels the button and hides the panel.
 * initView, bindClarityText and setClarities must run before showing or selecting, since those
 * paths rely on the fields they set.
 */
package com.ss.android.video.newvideo.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.article.common.model.video.Clarity;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.base.app.AppData;
import com.ss.android.video.R;
import com.ss.android.video.newvideo.NewVideoCallback;
import com.ss.android.video.newvideo.VideoPlayReporter;

/**
 * 清晰度选择浮层
 * <p>
 * 需要初始化，绑定Button；默认加载在Layout
 */

public class VideoClarityPanel {

    private Context context;
    private ViewGroup wrapper;
    private TextView clarityText;
    private ViewGroup clarityArea;
    /**
     * Receives click, show and select reports; setPlayerHost replaces it with the host's media
     * controller.
     */
    private VideoPlayReporter listener;
    /**
     * Counts the non-null clarities added by the last setClarities call and is passed with every
     * report; reset sets it back to zero.
     */
    private int clarityIndex = 0;
    private NewVideoCallback playerHost;

    /**
     * A null context or a root that is not a ViewGroup returns early and leaves every field unset.
     */
    public void initView(Context context, View rootView) {
        if (context == null || !(rootView instanceof ViewGroup)) {
            return;
        }
        this.context = context;
        // Because a root is passed, the layout is attached to rootView and the returned view is
        // that root, so both lookups search the whole root.
        View clarityLayout = LayoutInflater.from(this.context).inflate(R.layout.video_clarity_wrapper_area, (ViewGroup) rootView);
        wrapper = (ViewGroup) clarityLayout.findViewById(R.id.video_clarity_wrapper_area);
        clarityArea = (ViewGroup) clarityLayout.findViewById(R.id.video_clarity_area);
    }

    public void setListener2(VideoPlayReporter listener) {
        this.listener = listener;
    }

    public void bindClarityText(TextView clarityText) {
        if (clarityText == null) return;
        this.clarityText = clarityText;
        this.clarityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // A visible panel fades out; with zero or one item nothing is shown; otherwise the
                // click is reported before the panel opens.
                if (wrapper.getVisibility() == View.VISIBLE) {
                    // currentPanel is shown; should be hidden
                    hidePanel(true);
                } else if (clarityArea.getChildCount() <= 1) {
                    // 只有一种清晰度时不展示浮层
                } else {
                    // otherwise, should be shown
                    // 点击清晰度
                    if (listener != null) {
                        listener.reportClarityClick(clarityIndex);
                    }
                    showPanel();
                }
            }
        });
    }

    /**
     * Sizes and places the wrapper in RelativeLayout coordinates so its horizontal centre sits
     * over the button and its bottom edge meets the button's top.
     */
    private void showPanel() {
        if (clarityArea == null || clarityArea.getChildCount() < 2 || wrapper == null) {
            return;
        }

        int tvLeft = clarityText.getLeft();
        int tvTop = clarityText.getTop();
        View tvContent = (View) clarityText.getParent();
        int parentLeft = tvContent.getLeft();
        int parentTop = tvContent.getTop();

        // Button centre is its left plus its parent's left plus half its width, shifted by half
        // the padding difference. For example, left 10, parent left 300, width 60, padding left 8
        // and right 4 gives 10 + 300 + 30 + 2 = 342.
        int tvCenterX = tvLeft + parentLeft + (clarityText.getWidth() / 2) + ((clarityText.getPaddingLeft() - clarityText.getPaddingRight()) / 2);

        // Each child counts as the font-size dimension plus twice the item padding, and the
        // wrapper padding is added on top and bottom. With 3 children, font 14, item padding 10
        // and wrapper padding 6, this gives 3 * (14 + 20) + 12 = 114.
        int panelHeight = clarityArea.getChildCount() * (context.getResources().getDimensionPixelOffset(R.dimen.video_clarity_item_fontsize) + context.getResources().getDimensionPixelOffset(R.dimen.video_clarity_item_paddingTopOrBottom) * 2) + context.getResources().getDimensionPixelOffset(R.dimen.video_clarity_wrapper_padding) * 2;
        int panelLeft = tvCenterX - context.getResources().getDimensionPixelOffset(R.dimen.video_clarity_wrapper_width) / 2;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.video_clarity_wrapper_width), panelHeight);
        // A top margin of button top plus parent top minus panel height puts the panel just above
        // the button, and the margin goes negative when the button sits near the top.
        lp.setMargins(panelLeft, tvTop + parentTop - panelHeight, 0, 0);
        wrapper.setLayoutParams(lp);
        wrapper.setVisibility(View.VISIBLE);

        // Alpha starts at 0 so a panel shown again after a fade-out begins transparent. Clearing
        // the listener keeps an earlier hide listener from setting the wrapper GONE when this fade
        // ends.
        wrapper.setAlpha(0);
        wrapper.animate().alpha(0.9f).setDuration(200).setListener(null);
    }

    public void hidePanel(boolean needAnim) {
        // A missing or already GONE wrapper makes this a no-op, so repeated hides are harmless.
        if (wrapper == null || wrapper.getVisibility() == View.GONE)
            return;

        if (needAnim) {
            wrapper.animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    wrapper.setVisibility(View.GONE);
                }
            });
        } else {
            wrapper.setVisibility(View.GONE);
        }
    }

    // 更新清晰度按钮显示
    public void updateVisibility(View button) {
        // Shows the button only while the multi-resolution setting is on and reports a show event
        // each time; otherwise the button is hidden.
        if (button == null) {
            return;
        }
        if (AppData.getInstance().getAbSettings().isVideoMultiResolutionEnabled()) {
            // show button
            if (listener != null) {
                listener.reportClarityShow(clarityIndex);
            }
            UIUtils.setViewVisibility(button, View.VISIBLE);
        } else {
            // hide button
            UIUtils.setViewVisibility(button, View.GONE);
        }
    }

    public void hide() {
        hidePanel(false);
    }

    private View createItem(Clarity clarity, ViewGroup container) {
        // The item is inflated unattached and added at the end, so the child count seen here
        // covers only earlier items and only the first item gets zero margins.
        TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.video_clarity_item, container, false);
        if (container.getChildCount() <= 0) {
            // first item has no margins
            UIUtils.updateLayoutMargin(item, 0, 0, 0, 0);
        }
        item.setSelected(false);
        item.setText(localizeClarity(clarity.key)); // use presentation for displaying
        // The text shows the localized key, while the tag keeps the whole Clarity so clicks and
        // getSelectedItem can recover its key and label.
        item.setTag(clarity);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getTag() instanceof Clarity) {
                    Clarity clarity = (Clarity) view.getTag();
                    if (clarity != null) {
                        // Stores the key as the preferred clarity, then selects with actively
                        // false. Passing the item view as anchor still lets selectClarity switch
                        // playback and hide the panel.
                        AppData.getInstance().setVideoClarity(clarity.key);
                        selectClarity(clarity, view, false);
                    }
                }
            }
        });
        container.addView(item);
        return item;
    }

    /**
     * Maps each of the three develop clarity strings to its display string and returns any other
     * value, including null, unchanged.
     */
    private String localizeClarity(String presentation) {
        // 将 *_develop 清晰度名称转换为对应的显示名称
        if (TextUtils.equals(presentation, context.getResources().getString(R.string.video_clarity_high_develop))) {
            return context.getResources().getString(R.string.video_clarity_high);
        } else if (TextUtils.equals(presentation, context.getResources().getString(R.string.video_clarity_medium_develop))) {
            return context.getResources().getString(R.string.video_clarity_medium);
        } else if (TextUtils.equals(presentation, context.getResources().getString(R.string.video_clarity_low_develop))) {
            return context.getResources().getString(R.string.video_clarity_low);
        }

        return presentation;
    }

    public void selectClarity(Clarity clarity, View anchorView, boolean actively) {
        if (clarity == null) return;

        // The previous choice is read from the item views; with no selected item nothing is
        // reported, marked or switched.
        Clarity prevClarity = getSelectedItem();
        if (prevClarity == null) { // nothing is selected, do nothing
            return;
        }

        // The report needs both labels non-empty, and its last flag is true when no anchor view
        // was given.
        if (null != listener && !TextUtils.isEmpty(prevClarity.label) && !TextUtils.isEmpty(clarity.label)) {
            // use label for reporting, in upper case
            listener.reportClaritySelect(actively, prevClarity.label.toUpperCase(),
                    clarity.label.toUpperCase(), clarityIndex, anchorView == null);
        }

        // Remember clarity preference only when changed actively
        if (actively) {
            AppData.getInstance().setVideoClarity(clarity.key);
        }

        // Marks every item whose key equals the new key as selected and clears the rest; children
        // without a Clarity tag keep their state.
        for (int i = 0; i < clarityArea.getChildCount(); i++) {
            View child = clarityArea.getChildAt(i);
            if (child.getTag() instanceof Clarity) {
                child.setSelected(TextUtils.equals(((Clarity) child.getTag()).key, clarity.key));
            }
        }

        // Playback switches only when the key really changed and the call was active or came from
        // an item click. A passive call with no anchor only updates the marks and the label.
        if ((actively || anchorView != null) && !TextUtils.equals(prevClarity.key, clarity.key) && playerHost != null) {
            // switch clarity only when changed actively or from an item click
            playerHost.handleClarityChange();
        }
        updateLabel(clarity.key);
        if (actively || anchorView != null) {
            // hide panel only when changed actively or from an item click
            hidePanel(true);
        }
    }

    public void setPlayerHost(NewVideoCallback playerHost) {
        this.playerHost = playerHost;
        if (this.playerHost != null) {
            setListener2(this.playerHost.getMediaController());
        }
    }

    /**
     * With more than one item the label uses one text color and otherwise another, so a button
     * with nothing to choose looks different.
     */
    private void updateLabel(String clarityKey) {
        clarityText.setText(localizeClarity(clarityKey));
        // 设置按钮文字颜色
        clarityText.setTextColor(context.getResources().getColor(clarityArea.getChildCount() > 1 ? R.color.ssxinzi12 : R.color.ssxinzi11));
    }

    public void setClarities(String currentKey, Clarity... clarities) {
        // An empty current key leaves the existing items, index and label untouched.
        if (TextUtils.isEmpty(currentKey)) {
            return;
        }
        if (clarityArea.getChildCount() > 0) {
            clarityArea.removeAllViews();
        }
        clarityIndex = 0;
        for (Clarity clarity : clarities) {
            if (clarity != null) {
                View item = createItem(clarity, clarityArea);
                item.setSelected(TextUtils.equals(currentKey, clarity.key));
                clarityIndex++;
            }
        }
        updateLabel(currentKey);
    }

    public void reset() {
        clarityArea.removeAllViews();
        clarityIndex = 0;
        // Labels the button with the low develop string, which localizeClarity turns into the low
        // display string.
        updateLabel(context.getResources().getString(R.string.video_clarity_low_develop));
    }

    /**
     * Returns the tag of the first selected child holding a Clarity, or null when none is
     * selected.
     */
    public Clarity getSelectedItem() {
        Clarity selectedClarity = null;
        for(int i = 0; i < clarityArea.getChildCount(); i++) {
            View child = clarityArea.getChildAt(i);
            if (child.isSelected() && child.getTag() instanceof Clarity) {
                selectedClarity = (Clarity) child.getTag();
                break;
            }
        }
        return selectedClarity;
    }
}
