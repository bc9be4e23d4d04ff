/*
 * A title bar with back, more and answer-count views, all three sharing one click listener built
 * with a reference to this bar. The count view's text is set from a format string and it runs
 * shrink or expand animations that are kept in its tag. showTips opens a popup bubble near the
 * more button, schedules its dismissal after ten seconds and holds the window only by weak
 * reference; hideTips dismisses it and drops the pending dismissal. animateChildrenIn slides
 * visible children in once while a pending flag is set.
 */
package com.ss.android.wenda.answer.detail2.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.ss.android.account.utils.AnimatorHelper;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.wenda.R;

import java.lang.ref.WeakReference;

public class DetailTitleBar extends RelativeLayout {

    private Context context;
    private TextView backButton;
    private TextView topMoreTitle;
    TextView questionNumView;
    /**
     * content view of the tips popup
     */
    View tipsView;
    /**
     * Weak, so this bar does not keep the popup alive; hideTips clears it after dismissing.
     */
    WeakReference<PopupWindow> tipsPopupRef;

    private int statusBarHeight = 0;
    /**
     * Only checked and reset by animateChildrenIn, which acts once each time the flag is true.
     */
    private boolean pendingEntryAnimation = false;
    private static final Interpolator interpolator = new DecelerateInterpolator();

    public interface QuestionNumClickListener{
        void onQuestionNumClicked();
    };

    QuestionNumClickListener questionNumClickListener;
    ChildViewClickCallback childViewClickCallback;
    /**
     * Built at field initialization with this bar; showTips posts it on the tips view, and
     * hideTips removes it.
     */
    Runnable dismissTipsRunnable = new DismissTipsRunnable(this);

    public DetailTitleBar(Context context) {
        this(context, null);
    }

    public DetailTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.new_detail_title_bar, this);
        context = this.getContext();
        backButton = (TextView) findViewById(R.id.back);
        // accountListener is declared further down but, like every field initializer, runs before
        // initView(), so it is not null here.
        backButton.setOnClickListener(accountListener);

        topMoreTitle = (TextView) findViewById(R.id.top_more_title);
        topMoreTitle.setOnClickListener(accountListener);

        questionNumView = (TextView) findViewById(R.id.question_num_layout);
        questionNumView.setOnClickListener(accountListener);

        statusBarHeight = UIUtils.getStatusBarHeight(getContext());
    }

    public void setQuestionNumClickListener(QuestionNumClickListener questionNumClickListener){
        this.questionNumClickListener = questionNumClickListener;
    }

    public void setOnChildViewClickCallback(ChildViewClickCallback channel) {
        childViewClickCallback = channel;
    }

    public void setMoreBtnVisibility(boolean visible) {
        // INVISIBLE keeps the button's space, so the other views do not shift.
        UIUtils.setViewVisibility(topMoreTitle, visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setQuestionNum(int ansNum){
        // The count is inserted into the localized format string, e.g. 12 into that pattern.
        questionNumView.setText(String.format(getResources().getString(R.string.wenda_all_answer_num), ansNum));
    }


    public void showQuestionNumAnimation(){
        // Any previous animation on the view is cancelled first; the tag set at the end keeps the
        // newest set on the view.
        AnimatorHelper.cancelAnimator(questionNumView);
        AnimatorSet mec = new AnimatorSet();
        Animator shrinkAnimator = AnimatorHelper.createShrinkAnimator(questionNumView);
        mec.addListener(new ShowQuestionNumListener(this));
        mec.playTogether(shrinkAnimator);
        mec.setDuration(360L);
        mec.setInterpolator(interpolator);
        mec.start();
        questionNumView.setTag(mec);
    }

    public void hideQuestionNumAnimation() {
        AnimatorHelper.cancelAnimator(questionNumView);
        AnimatorSet mec = new AnimatorSet();
        Animator expandAnimator = AnimatorHelper.createExpandAnimator(questionNumView);
        mec.addListener(new HideQuestionNumListener(this));
        mec.playTogether(expandAnimator);
        mec.setDuration(360L);
        mec.setInterpolator(interpolator);
        mec.start();
        questionNumView.setTag(mec);
    }

    public void showTips() {
        Context ctx = topMoreTitle.getContext();
        // Inflated with a null root, so the popup's size comes from the WRAP_CONTENT values below.
        tipsView = LayoutInflater.from(ctx).inflate(R.layout.new_detail_title_bar_tips, null);
        PopupWindow window = new PopupWindow(tipsView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Color 0 is fully transparent, so only the tips layout itself is drawn.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(false);
        View view = topMoreTitle;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Anchors at the center of the more button, pushed 2dp lower; e.g. a button at (900, 50)
        // sized 120x96 at density 3 gives x = 960 and y = 98 + 6 = 104, which becomes the popup's
        // top-left corner under NO_GRAVITY.
        int xPos = location[0] + view.getWidth() / 2;
        int yPos = location[1] + view.getHeight() / 2;
        yPos = yPos + (int)UIUtils.dip2Px(ctx, 2.0f);
        window.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos);
        // Dismissal is scheduled 10000 ms later on the tips view's own message queue.
        tipsView.postDelayed(dismissTipsRunnable, 10000);
        tipsView.setOnClickListener(new TipsClickListener(this));
        tipsPopupRef = new WeakReference<PopupWindow>(window);
    }

    /**
     * Can be called when no tips were ever shown: both the reference and the view are checked for
     * null.
     */
    public void hideTips() {
        if (tipsPopupRef != null) {
            PopupWindow window = tipsPopupRef.get();
            if (window != null && window.isShowing()) {
                window.dismiss();
            }
            tipsPopupRef.clear();
        }
        if (null != tipsView) {
            tipsView.removeCallbacks(dismissTipsRunnable);
        }
    }

    public void animateChildrenIn() {
        if (pendingEntryAnimation) {
            // The bound stops one short, so the last child is never animated; only visible
            // children start 15dp to the left and slide to 0 over 200 ms.
            for (int i = 0; i < getChildCount() - 1; i++) {
                if (getChildAt(i).getVisibility() == View.VISIBLE) {
                    getChildAt(i).setTranslationX(-UIUtils.dip2Px(context, 15.f));
                    getChildAt(i).animate()
                            .translationX(0f)
                            .setDuration(200L)
                            .setInterpolator(new DecelerateInterpolator())
                            .start();
                }
            }
            pendingEntryAnimation = false;
        }
    }

    /**
     * One instance handles back, more and answer-count clicks.
     */
    private ThrottledClickListener accountListener = new TitleBarClickListener(this);

    public interface ChildViewClickCallback {
        void onBackClicked();
        void onMoreClicked();
    }

}
