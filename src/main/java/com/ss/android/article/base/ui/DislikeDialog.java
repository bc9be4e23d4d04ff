/*
 * Shows a pop-up grid of up to six filter words, anchored near the top right with an arrow above
 * or below the panel, and logs events for opening and cancelling it. It implements
 * PlaybackController, whose methods act here as dialog commands: setMuted picks the arrow, seekTo
 * and setSpeed move the arrows, setWindow positions and shows the dialog, pause refreshes the
 * button and sizes the panel, isPlaying and getProgress report the measured content, and cancel
 * closes it. Selected words are kept in a static map keyed by word id, which every dialog shares
 * while the filter key stays the same. Showing scales the panel in around the visible arrow, and
 * closing scales it out with a fade.
 */
package com.ss.android.article.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.article.common.callback.ScreenEventCallback;
import com.bytedance.article.common.pinterface.playback.PlaybackController;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.frameworks.core.event.EventParams;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.auto.DialogShowHelper;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.wenda.api.entity.feed.FilterWord;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DislikeDialog extends ActivityDialog implements PlaybackController {
    private   Context               context;
    private   String                filterKey;
    private   List<FilterWord>      filterWords;
    private   PlaybackResultCallback focusListener;
    private   PlaybackEndListener confirmCallback;
    private   Resources             resources;
    private   DislikeRelativeLayout contentLayout;
    private   LinearLayout          mainLayout;
    private   TextView              okButton, titleView;
    private   GridView              itemGrid;
    private   long                  groupId;
    private   String                categoryName;
    /**
     * Copy of filterWords handed to the adapter; populateList clears and refills it, so the
     * caller's list is never changed.
     */
    private   List<FilterWord>      displayedWords = new ArrayList<FilterWord>();
    /**
     * Set by dismissWithAnimation and not cleared anywhere here, so each dialog runs its closing
     * animation at most once.
     */
    private   boolean               dismissing     = false;
    private   ImageView             topArrow;
    private   ImageView             bottomArrow;

    /**
     * Static, so selections carry over from one dialog to the next; populateList clears the map
     * only when the filter key differs from lastFilterKey.
     */
    private static WeakHashMap<String, Object> selectedWords = new WeakHashMap<String, Object>();

    /**
     * Key of the last list that was populated; populateList never stores an empty key here.
     */
    private static String lastFilterKey = "";

    /**
     * Binds filter words to grid cells and shows at most the first six. Each cell's text view
     * carries its FilterWord as a tag for the click listener, and starts selected if its id is in
     * the static map.
     */
    public static class FilterWordAdapter extends BaseAdapter {
        LayoutInflater      inflater;
        List<FilterWord>    words;
        boolean             nightMode;
        Resources           resources;
        View.OnClickListener clickListener;

        public FilterWordAdapter(Context context, List<FilterWord> words, View.OnClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            nightMode = AppData.getInstance().isNightModeToggled();
            resources = context.getResources();
            this.clickListener = clickListener;
            // Limits the grid to six cells: with nine words, only positions 0 to 5 are shown.
            if (words.size() > 6) {
                this.words = words.subList(0, 6);
            } else {
                this.words = words;
            }
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            FilterWord word = words.get(pos);
            ViewGroup parentLayout = (ViewGroup) inflater.inflate(R.layout.dislike_item_textview, parent, false);
            TextView tv = (TextView)parentLayout.getChildAt(0);
            tv.setText(word.name);
            tv.setSelected(isWordSelected(word.id));
            tv.setClickable(true);
            tv.setOnClickListener(clickListener);
            // toggleSelection reads this tag and ignores any view that doesn't carry a FilterWord.
            tv.setTag(word);
            tv.setTextColor(resources.getColorStateList(R.color.dislike_item_text_selector));
            UIUtils.setViewBackgroundWithPadding(tv, resources.getDrawable(R.drawable.dislike_item_selector));
            return parentLayout;
        }

        private boolean isWordSelected(String id) {
            // A word without an id can never show as selected, which matches toggleSelection
            // storing only non-empty ids.
            if (TextUtils.isEmpty(id) || selectedWords == null) {
                return false;
            }
            return selectedWords.containsKey(id);
        }

        @Override
        public int getCount() {
            return words.size();
        }

        @Override
        public Object getItem(int position) {
            return words.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; BaseAdapter's default hasStableIds is false.
            return 0;
        }
    }

    /**
     * Inflates and binds the views, pins the window to the top right at full width with a 0.3 dim,
     * fills the grid, and logs which menu variant was opened. It does not show itself; setWindow
     * does that.
     */
    public DislikeDialog(Activity ctx, List<FilterWord> filterWords, String key, long id, String category) {
        super(ctx, R.style.dislike_dialog_style);
        this.context = ctx;
        this.filterWords = filterWords;
        filterKey = key;
        groupId = id;
        categoryName = category;
        resources = ctx.getResources();
        contentLayout = (DislikeRelativeLayout) ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.dislike_dialog_layout, null);
        bindViews();
        okButton.setOnClickListener(okClickListener);
        setContentView(contentLayout);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        mWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.alpha = 1.0f;
        // Window animations are turned off because animateVisibility runs its own scale and fade.
        lp.windowAnimations = 0;
        lp.dimAmount = 0.3f;
        mWindow.setAttributes(lp);
        // Runs after bindViews so that itemGrid, titleView and okButton are already set.
        populateList();
        // An outside touch reported by the content layout uses the animated close rather than an
        // instant dismiss.
        contentLayout.setCallback(new DislikeRelativeLayout.DislikeCallback() {
            @Override
            public void onTouchOutside() {
                dismissWithAnimation();
            }
        });

        // A null or empty list still opens the dialog, and is logged as the no-reason variant.
        if (filterWords != null && !filterWords.isEmpty()) {
            logDislikeEvent("dislike_menu_with_reason");
        } else {
            logDislikeEvent("dislike_menu_no_reason");
        }

        if(eventCallback != null) {
            eventCallback.screenEventCallBack(EventParams.create("click_dislike").addParams(new String[]{"show_reason", String.valueOf(true)}));
        }
    }

    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the dialog first and then notifies the confirm listener; any throwable from
            // either step is logged and not passed on.
            try {
                int vId = v.getId();
                if(vId == R.id.title_ok_btn) {
                    dismissWithAnimation();
                    if (confirmCallback != null) {
                        confirmCallback.onEnded();
                    }
                }
            } catch (Throwable e) {
                Logger.e("DislikeDialog", "error occurs in DislikeDialog.clickedListener, " + e.toString());
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Updates the static map before counting it, so the button text matches the new
            // selection.
            toggleSelection(view);
            refreshButtons(selectedWords.size());
        }
    };

    /**
     * Flips the view's selected state and copies it into the FilterWord and the static map. For
     * example, an unselected word with id "12" becomes selected, gets isSelected 1 and is added to
     * the map; a second tap removes it.
     */
    private void toggleSelection(View v) {
        if (v == null) {
            return;
        }

        Object tag = v.getTag();
        if (!(tag instanceof FilterWord)) {
            return;
        }

        FilterWord word = (FilterWord) tag;
        boolean selected = v.isSelected();

        v.setSelected(!selected);
        word.isSelected = selected ? 0 : 1;

        // A word with an empty id changes only on screen, and refreshButtons does not count it.
        if (!StringUtils.isEmpty(word.id)) {
            if (selected) {
                selectedWords.remove(word.id);
            } else {
                selectedWords.put(word.id, tag);
            }
        }
    }

    /**
     * With one or more selections the button shows the ok text, and with none the delete text; the
     * title is set to the same string in both cases.
     */
    private void refreshButtons(int count) {
        if (resources == null || titleView == null || okButton == null) {
            return;
        }

        String okBtnText;
        if (count > 0) {
            okBtnText = resources.getString(R.string.dislike_dlg_btn_ok);
        } else {
            okBtnText = context.getResources().getString(R.string.dislike_dlg_btn_delete);
        }

        titleView.setText(R.string.dislike_dlg_title_no_selected_items);
        okButton.setText(okBtnText);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Called on every focus change, whether focus is gained or lost; the listener receives
        // this dialog.
        if (this.focusListener != null) {
            this.focusListener.onResult(this);
        }
    }

    @Override
    public void setCallback(PlaybackResultCallback callback) {
        this.focusListener = callback;
    }

    public void setConfirmCallback(PlaybackEndListener confirmCallback) {
        this.confirmCallback = confirmCallback;
    }

    @Override
    public void setMuted(boolean b) {
        // true shows the top arrow and hides the bottom one, and false does the reverse;
        // animateVisibility checks which arrow is visible to choose its pivot and padding.
        UIUtils.setViewVisibility(topArrow, b ? View.VISIBLE : View.GONE);
        UIUtils.setViewVisibility(bottomArrow, !b ? View.VISIBLE : View.GONE);
        contentLayout.invalidate();
    }

    private void bindViews() {
        if (contentLayout == null) {
            return;
        }
        topArrow = (ImageView) contentLayout.findViewById(R.id.top_arrow);
        mainLayout = (LinearLayout) contentLayout.findViewById(R.id.main_layout);
        titleView = (TextView) contentLayout.findViewById(R.id.dislike_dialog_title);
        itemGrid = (GridView) contentLayout.findViewById(R.id.dislike_item_gridview);
        okButton = (TextView) contentLayout.findViewById(R.id.title_ok_btn);
        bottomArrow = (ImageView) contentLayout.findViewById(R.id.bottom_arrow);
        contentLayout.setTargetView(mainLayout);
    }

    /**
     * Reports the click_dislike event as soon as a non-null callback is set.
     */
    public void setEventCallback(ScreenEventCallback eventCallback) {
        this.eventCallback = eventCallback;
        if (eventCallback != null) {
            eventCallback.screenEventCallBack(EventParams.create("click_dislike").addParams(new String[]{"show_reason", String.valueOf(true)}));
        }
    }

    private ScreenEventCallback eventCallback;

    @Override
    public void seekTo(int margin) {
        // Sets the top arrow's right margin in pixels; animateVisibility uses it to place the
        // scale pivot. setSpeed does the same for the bottom arrow.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topArrow.getLayoutParams();
        lp.rightMargin = margin;
        topArrow.setLayoutParams(lp);
    }

    @Override
    public void setSpeed(int margin) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bottomArrow.getLayoutParams();
        lp.rightMargin = margin;
        bottomArrow.setLayoutParams(lp);
    }

    @Override
    public int getProgress() {
        // Returns 0 until the content has been measured.
        return contentLayout.getMeasuredHeight();
    }

    @Override
    public void setWindow(int x, int y) {
        // x and y are offsets from the top-right gravity. The scale-in runs only when the content
        // already has a nonzero measured size; otherwise the dialog appears without it.
        Window mWindow = getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        mWindow.setGravity(Gravity.TOP | Gravity.RIGHT);
        lp.x = x;
        lp.y = y;
        mWindow.setAttributes(lp);
        show();
        animateVisibility(true, null);
    }

    @Override
    public void dismiss() {
        // Every dismiss, animated or not, removes the dialog from DialogShowHelper, matching the
        // registration in show().
        super.dismiss();
        DialogShowHelper.getInst().removeDialog(this);
    }

    @Override
    public void show() {
        super.show();
        DialogShowHelper.getInst().addDialog(this);
    }

    @Override
    public boolean isPlaying() {
        // Serves as the check for whether an animation can run, because the scale pivot needs a
        // nonzero laid-out size.
        return contentLayout.getMeasuredWidth() > 0 && contentLayout.getMeasuredHeight() > 0;
    }

    /**
     * 
     * @param show 展示动画时应传入true
     * @param listener 缩放动画的监听器
     * @return 是否启动了动画
     */
    private boolean animateVisibility(boolean show, Animation.AnimationListener listener) {
        int measuredWidth = contentLayout.getMeasuredWidth();
        int measuredHeight = contentLayout.getMeasuredHeight();

        if (!isPlaying()) {
            return false;
        }

        // When neither arrow is visible with margin params, the pivot stays at the top-left (0,0)
        // and no padding is added.
        float pivotX = 0;
        float pivotY = 0;
        int paddingTop = 0;
        int paddingBottom = 0;

        if (topArrow.getVisibility() == View.VISIBLE && topArrow.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            int rightMargin = ((ViewGroup.MarginLayoutParams) topArrow.getLayoutParams()).rightMargin;
            int width = topArrow.getWidth();
            // The pivot sits a third of the arrow's width in from the arrow's right margin, as a
            // fraction of the content width. For example, width 600, margin 40 and arrow width 30
            // give 1 - 50/600 ≈ 0.92.
            pivotX = 1.0f - (float) (rightMargin + width / 3) / measuredWidth;
            // Top arrow: the scale grows from the top (pivotY 0), and a quarter of the height goes
            // to bottom padding.
            paddingBottom = measuredHeight / 4;
        } else if (bottomArrow.getVisibility() == View.VISIBLE && bottomArrow.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            int rightMargin = ((ViewGroup.MarginLayoutParams) bottomArrow.getLayoutParams()).rightMargin;
            int width = bottomArrow.getWidth();
            pivotX = 1.0f - (float) (rightMargin + width / 3) / measuredWidth;
            paddingTop = measuredHeight / 4;
            // Bottom arrow: the scale grows from the bottom, and a quarter of the height goes to
            // top padding instead.
            pivotY = 1;
        }

        // Clamped to 0..1, because a margin wider than the content would push the pivot below 0.
        if (pivotX < 0) {
            pivotX = 0;
        } else if (pivotX > 1) {
            pivotX = 1.0f;
        }

        // false lets each child keep its own interpolator: overshoot for the scale and decelerate
        // for the fade.
        AnimationSet set = new AnimationSet(false);
        ScaleAnimation anim = new ScaleAnimation(show ? 0 : 1.0f, show ? 1.0f : 0, //scale x
            show ? 0 : 1.0f, show ? 1.0f : 0,//scale y
            Animation.RELATIVE_TO_SELF, pivotX,
            Animation.RELATIVE_TO_SELF, pivotY);

        anim.setInterpolator(new OvershootInterpolator(1.5f));

        // The listener is attached to the scale animation, so its end callback fires after the 300
        // ms scale.
        anim.setAnimationListener(listener);
        anim.setDuration(300);

        if (!show) {
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0);
            alpha.setInterpolator(new DecelerateInterpolator(3.0f));
            alpha.setDuration(300);
            set.addAnimation(alpha);
        }

        set.addAnimation(anim);

        // Clears any running animation before the new one starts.
        contentLayout.clearAnimation();
        contentLayout.startAnimation(set);

        if (show) {
            // Padding changes only when showing; a hide animation keeps the padding that the show
            // set.
            contentLayout.setPadding(contentLayout.getPaddingLeft(), paddingTop, contentLayout.getPaddingRight(), paddingBottom);
        }

        return true;
    }

    private void dismissWithAnimation() {
        // Returns at once if the dialog is already hidden, the activity is finishing, or a close
        // is already under way.
        if (!isShowing() || !isActivityAlive() || dismissing) {
            return;
        }

        dismissing = true;

        if (!animateVisibility(false, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Checked again because the dialog or the activity may have gone away during the
                // animation.
                if (isShowing() && isActivityAlive()) {
                    dismiss();
                }
            }
        })) {

            // When no animation could start because the content has no measured size, the dialog
            // is dismissed at once.
            if (isShowing()) {
                dismiss();
            }
        }
    }

    @Override
    public void cancel() {
        // Dialog calls cancel() for the back key and for outside touches while cancelable, so
        // those also close with the animation and are logged as cancel_dislike.
        dismissWithAnimation();

        logDislikeEvent("cancel_dislike");
    }

    @Override
    public void pause() {
        // Refreshes the button text first, then sizes the panel.
        refreshButtons(selectedWords.size());

        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
        int maxWidth = resources.getDimensionPixelSize(R.dimen.dislike_dialog_max_width);
        // The fixed maximum width is used, aligned right, when it fits inside both outer paddings;
        // otherwise the panel fills the width. For example, screen 1080, padding 30 and max 900
        // give 1080 > 960, so the panel is 900 px wide at the right.
        if (UIUtils.getScreenWidth(context) > resources.getDimensionPixelSize(R.dimen.list_item_horizontal_outside_padding) * 2 + maxWidth) {
            ll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ll.width = maxWidth;
        } else {
            ll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ll.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ll.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        mainLayout.setLayoutParams(ll);
    }

    private void populateList() {
        // Needs a context, a word list, the grid and a non-empty key; otherwise the grid gets no
        // adapter.
        if (context == null || filterWords == null || itemGrid == null || 
                StringUtils.isEmpty(filterKey)) {
            return;
        }

        // A new key drops the old selections; the same key keeps them, and their cells show as
        // selected again.
        if (!filterKey.equals(lastFilterKey)) {
            selectedWords.clear();
            lastFilterKey = filterKey;
        }

        if (displayedWords != null) {
            displayedWords.clear();
        } else {
            displayedWords = new ArrayList<FilterWord>(filterWords.size());
        }

        pause();
        displayedWords.addAll(filterWords);
        // activity is the same Activity that was passed in as ctx; the adapter keeps only the
        // first six words.
        FilterWordAdapter adapter = new FilterWordAdapter(activity, displayedWords, itemClickListener);
        itemGrid.setAdapter(adapter);
    }

    private void logDislikeEvent(String label) {
        // Logs nothing when the group id is 0 or negative.
        if (groupId <= 0) {
            return;
        }

        JSONObject obj = new JSONObject();
        try {
            // group_id is added only together with a non-empty category; otherwise an empty object
            // is logged.
            if (!StringUtils.isEmpty(categoryName)) {
                obj.putOpt("category_name", categoryName);
                obj.putOpt("group_id", groupId);
            }
        } catch (JSONException e) {
            Logger.e("DislikeDialog", e.getMessage());
        }

        AppLogNewUtils.onEventV3(label, obj);
    }
}
