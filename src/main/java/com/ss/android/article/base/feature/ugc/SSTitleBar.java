/*
 * A custom title bar that finds its child views after XML inflation and gives the host setters for
 * the left and right buttons, the title, two share icons, a favor button, message badges, a user
 * profile section, a question-count label and a subject link. Clicks on the left and right
 * buttons, the message tips and the share icons go through one throttled listener, which routes
 * each click by view id to the TitleBarActionListener or ShareClickListener the host has set. The
 * optional sections sit in ViewStubs, or are built in code, and are created on first use, so
 * setters that touch them either check for null or create the view first. Most other setters use
 * views found in onFinishInflate, so they must run after inflation.
 */
package com.ss.android.article.base.feature.ugc;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.article.common.utils.ViewUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.ui.TagView;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.wenda.api.entity.common.User;

import java.lang.ref.WeakReference;

public class SSTitleBar extends RelativeLayout {

    public LinearLayout searchLayout;
    public View dividerLine;
    public TextView leftBtn;
    public TextView titleView;
    /**
     * Receives left and right button clicks; while it is null those clicks are ignored.
     */
    private TitleBarActionListener titleBarActionListener;
    public TextView rightBtn;
    /**
     * The shared handler for the left button, right button, message tips and share icons. A tap on
     * either message tip counts as a left-button click. A share click passes on the view's tag
     * only when that tag is a ShareType.Share, so an icon with no tag from setFirstShareImageTag
     * or setSecondShareImageTag reports nothing.
     */
    private View.OnClickListener clickListener = new ThrottledClickListener() {

        @Override
        public void onThrottledClick(View view) {
            int id = view.getId();
            if (id == R.id.left_btn || id == R.id.msg_num_tip || id == R.id.msg_dot_tip) {
                if (titleBarActionListener != null) {
                    titleBarActionListener.onTitleBarLeftBtnClick();
                }
            } else if (id == R.id.right_btn) {
                if (titleBarActionListener != null) {
                    titleBarActionListener.onTitleBarRightBtnClick();
                }
            } else if (id == R.id.share_icon_first) {
                if (shareListener != null && view.getTag() instanceof ShareType.Share) {
                    shareListener.onFirstShareClick((ShareType.Share)view.getTag());
                }
            } else if (id == R.id.share_icon_second) {
                if (shareListener != null && view.getTag() instanceof ShareType.Share) {
                    shareListener.onSecondShareClick((ShareType.Share)view.getTag());
                }
            }
        }
    };
    private ImageView firstShareIcon;
    private ImageView secondShareIcon;
    private ImageView favorBtn;
    private TagView msgNumTip;
    private View msgDotTip;
    private ShareClickListener shareListener;

    /**
     * Stays null until bindUser inflates profileStub; once set, it marks the stub as inflated so
     * later calls do not inflate it again.
     */
    private View profileView;
    private ViewStub profileStub;
    private TextView userNameTv;
    private TextView followTv;
    private ProgressBar profileLoadingBar;

    private ViewStub subjectStub;
    /**
     * Set on the first setSubject call; it also marks subjectStub as inflated.
     */
    private View subjectView;
    private TextView subjectTitleTv;
    /**
     * Kept after inflation: once a ViewStub has inflated, calling setVisibility on it again
     * applies to the inflated view instead of inflating a second copy, and showMsgTip relies on
     * this when it is called more than once.
     */
    private ViewStub titleBadgeStub;

    private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    public SSTitleBar(Context context) {
        super(context);
    }

    public SSTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Resolves the child views once the XML children exist, and binds only the left button, right
     * button and both share icons to clickListener. The stubs are looked up but not inflated. The
     * message tips get their listener in showMsgTip, and the follow and favor buttons get the
     * host's listeners through their own setters.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftBtn = (TextView) findViewById(R.id.left_btn);
        searchLayout = (LinearLayout) findViewById(R.id.search_layout);
        titleView = (TextView) findViewById(R.id.title_tv);
        rightBtn = (TextView) findViewById(R.id.right_btn);
        dividerLine = findViewById(R.id.divide_line);
        firstShareIcon = (ImageView) findViewById(R.id.share_icon_first);
        secondShareIcon = (ImageView) findViewById(R.id.share_icon_second);
        favorBtn = (ImageView) findViewById(R.id.favor_btn);
        titleBadgeStub = (ViewStub)findViewById(R.id.title_badge_view);
        profileStub = (ViewStub) findViewById(R.id.profile_stub);
        profileLoadingBar = (ProgressBar) findViewById(R.id.profile_loading_bar);
        subjectStub = (ViewStub) findViewById(R.id.subject_view);
        leftBtn.setOnClickListener(clickListener);
        rightBtn.setOnClickListener(clickListener);
        firstShareIcon.setOnClickListener(clickListener);
        secondShareIcon.setOnClickListener(clickListener);

    }

    public void setTitleBarActionClickListener(TitleBarActionListener titleBarActionListener) {
        this.titleBarActionListener = titleBarActionListener;

    }

    /**
     * Clears the text so only the drawable shows and forces the button visible; an iconId of 0
     * removes the left drawable.
     */
    public void setLeftIcon(int iconId) {
        leftBtn.setText("");
        leftBtn.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        UIUtils.setViewVisibility(leftBtn, VISIBLE);
    }

    /**
     * 清除左按钮左侧的drawable
     */
    public void clearLeftDrawable() {
        leftBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    public void setLeftText(String text) {
        leftBtn.setText(text);
    }

    public void setLeftText(int textId) {
        leftBtn.setText(textId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int tiltleId) {
        titleView.setText(tiltleId);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through the context's
     * Resources.
     */
    public void setTitleColor(int id){
        titleView.setTextColor(getContext().getResources().getColor(id));
    }

    public void setLeftViewVisibility(int visibility) {
        UIUtils.setViewVisibility(leftBtn, visibility);
    }

    public void setDividerVisibility(int visibility) {
        UIUtils.setViewVisibility(dividerLine, visibility);
    }

    /**
     * @param resId 传入的String的资源文件id
     */
    public void setRightTitle(int resId) {
        // Ids of 0 or below are ignored and the current text stays; the button's visibility is not
        // changed here.
        if (resId > 0) {
            rightBtn.setText(resId);
        }
    }

    /**
     * Same as setLeftIcon, for the right button: the text is cleared and the button is made
     * visible.
     */
    public void setRightIcon(int iconId) {
        rightBtn.setText("");
        rightBtn.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        UIUtils.setViewVisibility(rightBtn, VISIBLE);
    }

    public void setRightViewVisibility(int visibility) {
        UIUtils.setViewVisibility(rightBtn, visibility);
    }

    public void setTitleBarShareClickListener(ShareClickListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Works only after bindUser has inflated the profile section. Before that followTv is null and
     * the listener is dropped, not kept for later.
     */
    public void setTitleBarFollowClickListener(OnClickListener followListener) {
        if (followTv != null) {
            followTv.setOnClickListener(followListener);
        }
    }

    /**
     * The favor button may be missing from the inflated layout, which is why it is checked for
     * null.
     */
    public void setTitleBarFavorClickListener(OnClickListener follListener) {
        if (favorBtn != null) {
            favorBtn.setOnClickListener(follListener);
        }
    }

    /**
    * 设置第一个分享icon的图标
    * @param resId image资源id
    */
    public void setFirstShareImage(int resId) {
        // A resId of 0 or below leaves both the image and its visibility as they were; a valid one
        // also makes the icon visible.
        if (resId > 0) {
            firstShareIcon.setImageResource(resId);
            setFirstShareImageVisibility(VISIBLE);
        }
    }

    /**
    * 设置第二个分享icon的图标
    * @param resId image资源id
    */
    public void setSecondShareImage(int resId) {
        if (resId > 0) {
            secondShareIcon.setImageResource(resId);
            setSecondShareImageVisibility(VISIBLE);
        }
    }

    public void setFirstShareImageVisibility(int visibility) {
        UIUtils.setViewVisibility(firstShareIcon, visibility);
    }

    public void setSecondShareImageVisibility(int visibility) {
        UIUtils.setViewVisibility(secondShareIcon, visibility);
    }

    public void setFavorBtnVisibility(int visibility) {
        UIUtils.setViewVisibility(favorBtn, visibility);
    }

    public void setFavorBtnSelected(boolean selected) {
        if (favorBtn != null) {
            favorBtn.setSelected(selected);
        }
    }

    /**
     * 设置分享icon的tag类型
     * @param tag {@link ShareType.Share}类型的tag
     */
    public void setFirstShareImageTag(ShareType.Share tag) {
        // clickListener reads this tag back when the icon is tapped; a null tag means no share
        // callback runs.
        firstShareIcon.setTag(tag);
    }

    /**
     * 设置分享icon的tag类型
     * @param tag {@link ShareType.Share}类型的tag
     */
    public void setSecondShareImageTag(ShareType.Share tag) {
        secondShareIcon.setTag(tag);
    }

    /**
     * 显示消息提示
     * @param tipNum 提示的标记数值
     * @param style 1代表点提示，2代表数字提示
     */
    public void showMsgTip(int tipNum, int style) {
        // The first call inflates the badge stub; later calls show the inflated layout again and
        // look up the tip views by id each time.
        if (titleBadgeStub != null) {
            titleBadgeStub.setVisibility(View.VISIBLE);
            msgNumTip = (TagView) findViewById(R.id.msg_num_tip);
            msgDotTip = findViewById(R.id.msg_dot_tip);
        }

        // If the tip views cannot be found, for example because there is no badge stub, the call
        // does nothing.
        if (msgNumTip == null || msgDotTip == null) {
            return;
        }
        // Style 2 shows the number badge and style 1 the dot; any other style leaves both views
        // and their listeners unchanged. Only the visible tip keeps clickListener, which routes
        // its tap to the left-button callback, and its touch area is extended by 15 through
        // ViewUtils.
        if (style == 2) {
            msgNumTip.setTagType(-1);
            msgNumTip.setNumber(tipNum);
            UIUtils.setViewVisibility(msgNumTip, VISIBLE);
            UIUtils.setViewVisibility(msgDotTip, GONE);
            msgNumTip.setOnClickListener(clickListener);
            msgDotTip.setOnClickListener(null);
            ViewUtils.extendTouchArea(msgNumTip, 15, true);
        } else if (style == 1) {
            UIUtils.setViewVisibility(msgNumTip, GONE);
            UIUtils.setViewVisibility(msgDotTip, VISIBLE);
            msgNumTip.setOnClickListener(null);
            msgDotTip.setOnClickListener(clickListener);
            ViewUtils.extendTouchArea(msgDotTip, 15, true);
        }
    }

    /**
     * 隐藏提示消息
     */
    public void hideMsgTip() {
        // Does nothing until showMsgTip has found the tip views. Otherwise it removes both
        // listeners as well as hiding the tips, so a hidden tip cannot trigger the left-button
        // callback.
        if (msgNumTip == null || msgDotTip == null) {
            return;
        }
        msgNumTip.setOnClickListener(null);
        msgDotTip.setOnClickListener(null);
        UIUtils.setViewVisibility(msgNumTip, GONE);
        UIUtils.setViewVisibility(msgDotTip, GONE);
    }

    /**
     * 绑定用户,若已经绑定则更新数据
     * @param user 返回的用户数据
     */
    public void bindUser(@NonNull User user) {
        // Inflates the profile stub only on the first call; later calls just update the name, so
        // the bar can be bound to a different user again and again.
        if (profileStub != null && profileView == null) {
            profileView = profileStub.inflate();
            userNameTv = (TextView) findViewById(R.id.user_name_tv);
            followTv = (TextView) findViewById(R.id.follow_tv);
        }
        if (userNameTv != null) {
            userNameTv.setText(user.uname);
        }
    }

    /**
     * 更新用户follow状态
     * @param follow 是否已关注该用户
     * @param isSelf 是否是自己
     */
    public void updateFollowState(boolean follow, boolean isSelf) {
        // Has no effect until bindUser has inflated the profile section. isSelf wins over follow:
        // for the user's own profile the button is hidden whatever the follow state is.
        if (followTv == null) {
            return;
        }

        if (isSelf) {
            setFollowButtonVisible(false);
        } else if (follow) {
            setFollowButtonVisible(true);
            followTv.setTextColor(ContextCompat.getColor(getContext(),R.color.c3));
            followTv.setText(R.string.label_entry_followed);
            followTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            followTv.setGravity(Gravity.CENTER);
            followTv.setCompoundDrawablePadding(0);
            followTv.setBackgroundResource(R.drawable.msg_follow_btn_bg);
        } else {
            // Unfollowed state: adds the follow icon with 4dp padding and a stroke background.
            // Each property is set in both branches, so switching back and forth leaves no stale
            // styling.
            setFollowButtonVisible(true);
            followTv.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.text_c8));
            followTv.setText(R.string.label_entry_follow);
            followTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.followicon_all, 0, 0, 0);
            followTv.setCompoundDrawablePadding((int)UIUtils.dip2Px(getContext(), 4));
            followTv.setBackgroundResource(R.drawable.follow_stroke_bg);
        }
    }

    /**
     * 设置关注按钮的可见性
     * @param visibile 关注按钮是否可见
     */
    public void setFollowButtonVisible(boolean visibile) {
        // Gives the name label an 80dp left margin while the follow button shows, and removes the
        // margin when it is hidden. It casts the label's params to RelativeLayout.LayoutParams and
        // expects bindUser to have found both views.
        if (visibile) {
            followTv.setVisibility(View.VISIBLE);
            LayoutParams params = (LayoutParams) userNameTv.getLayoutParams();
            params.leftMargin = (int) UIUtils.dip2Px(getContext(), 80);
            userNameTv.setLayoutParams(params);
        } else {
            followTv.setVisibility(View.GONE);
            LayoutParams params = (LayoutParams) userNameTv.getLayoutParams();
            params.leftMargin = 0;
            userNameTv.setLayoutParams(params);
        }
    }

    public void setProfileVisibility(int visibility) {
        UIUtils.setViewVisibility(profileView, visibility);
    }

    public void setProgressBarVisibility(int visibility) {
        UIUtils.setViewVisibility(profileLoadingBar, visibility);
    }

    /**
     * 设置Textview文本的visibility属性
     * @param position 你所需要设置的位置,参照本类的getTextViewByPosition(int)
     */
    public void setTextViewVisibility(int position, int visibility) {
        // Positions follow getTextViewByPosition; an unknown position gives null, and that null is
        // handed to UIUtils.
        TextView targetTextView = getTextViewByPosition(position);
        UIUtils.setViewVisibility(targetTextView, visibility);
    }

    /**
     * 根据提供的位置获取相应的TextView
     * @param position 1为右按钮,2为标题,4为左按钮,其余返回null
     */
    public TextView getTextViewByPosition(int position) {
        TextView targetTextView = null;
        // The positions are 1, 2 and 4, not 1 to 3. For example, position 3 falls through to the
        // default case and returns null.
        switch (position) {
        case 2:
            targetTextView = titleView;
            break;
        case 4:
            targetTextView = leftBtn;
            break;
        case 1:
            targetTextView = rightBtn;
            break;

        default:
            break;
        }
        return targetTextView;
    }

    /**
     * 清除popup引用并移除挂起的回调
     */
    public void releaseCallbacks() {
        // Clears the weak popup reference, and removes pendingRunnable from callbackView's queue
        // only when both are set. Each field is checked on its own, so a partial setup is handled.
        if (popupRef != null) {
            popupRef.clear();
        }
        if (callbackView != null && pendingRunnable != null) {
            callbackView.removeCallbacks(pendingRunnable);
        }
    }

    public interface TitleBarActionListener {
        public void onTitleBarLeftBtnClick();
        public void onTitleBarRightBtnClick();
    }

    public interface ShareClickListener{
        public void onFirstShareClick(ShareType.Share share);
        public void onSecondShareClick(ShareType.Share share);
    }

    /**
     * Together with pendingRunnable, this names a posted runnable that releaseCallbacks cancels.
     */
    private View callbackView;
    private WeakReference<PopupWindow> popupRef; //popup引用
    private Runnable pendingRunnable;

    private TextView questionNumTv;
    private QuestionNumClickListener questionNumListener;

    /**
     * Builds the question label on first use and adds it to the bar, centered, with 54dp margins
     * on both sides and a single line that ends in an ellipsis. It starts INVISIBLE, so it takes
     * space but is not seen until showQuestionNum runs. Every question method calls this first, so
     * callers need no set order.
     */
    private void ensureQuestionNumView() {
        if (questionNumTv == null) {
            questionNumTv = new TextView(getContext());
            // init layout
            questionNumTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            questionNumTv.setEllipsize(TextUtils.TruncateAt.END);
            questionNumTv.setGravity(Gravity.CENTER);
            questionNumTv.setId(R.id.question_num_layout);
            questionNumTv.setTextColor(getContext().getResources().getColorStateList(R.color.c1_selector));
            questionNumTv.setVisibility(View.INVISIBLE);
            // The right-side arrow switches to its pressed variant while touched. The empty state
            // array is the fallback and must be added after the pressed state, because
            // StateListDrawable uses the first entry that matches.
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(new int[] {android.R.attr.state_pressed}, ContextCompat.getDrawable(getContext(),
                    R.drawable.arrow_triangle_right_svg_pressed));
            drawable.addState(new int[] {}, ContextCompat.getDrawable(getContext(),
                    R.drawable.arrow_triangle_right_svg));
            questionNumTv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            questionNumTv.setCompoundDrawablePadding((int)UIUtils.dip2Px(getContext(), 2));
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.leftMargin = (int)UIUtils.dip2Px(getContext(), 54);
            params.rightMargin = params.leftMargin;
            questionNumTv.setMaxLines(1);
            questionNumTv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (questionNumListener != null) {
                        questionNumListener.onQuestionNumClick();
                    }
                }
            });
            addView(questionNumTv, params);
        }
    }

    public void setQuestionNumClickListener(QuestionNumClickListener listener) {
        this.questionNumListener = listener;
    }

    public void setQuestionNum(int answerCount) {
        ensureQuestionNumView();
        // Formats the answer count with UIUtils.getDisplayCount into the wenda_all_answer_num
        // string. Both this and setQuestionTitle write to the same label, so whichever runs last
        // wins.
        questionNumTv.setText(String.format(getContext().getResources().getString(R.string.wenda_all_answer_num), UIUtils.getDisplayCount(answerCount)));
    }

    public void setQuestionTitle(String title) {
        ensureQuestionNumView();
        questionNumTv.setText(title);
    }

    public void showQuestionNum() {
        ensureQuestionNumView();
        questionNumTv.setVisibility(View.VISIBLE);
    }

    public void hideQuestionNum() {
        ensureQuestionNumView();
        // Uses INVISIBLE rather than GONE, and creates the view if needed, so hiding before any
        // show still adds the label to the layout.
        questionNumTv.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns null until one of the question methods has created the label.
     */
    public TextView getQuestionNumTv() { return questionNumTv; }

    public static interface QuestionNumClickListener {
        public void onQuestionNumClick();
    }

    /**
     * Inflates the subject stub only once. The subject view stays hidden here until
     * setSubjectViewVisibility(true) is called, while the title's text and visibility are set
     * through setTxtAndAdjustVisible.
     */
    public void setSubject(String subjectTitle, String subjectSchema, Handler.Callback callback) {
        if (subjectView == null && subjectStub != null) {
            subjectView = subjectStub.inflate();
            subjectTitleTv = (TextView)subjectView.findViewById(R.id.subject_title_view);
        }

        UIUtils.setViewVisibility(subjectView, View.GONE);
        UIUtils.setTxtAndAdjustVisible(subjectTitleTv, subjectTitle);
        // Each call replaces the click listener. A click opens subjectSchema through
        // AdsAppActivity, then calls callback.handleMessage with a null message, so the callback
        // gets no Message to read.
        subjectTitleTv.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View view) {
                AdsAppActivity.startAdsAppActivity(getContext(), subjectSchema, null);
                if (callback != null) {
                    callback.handleMessage(null);
                }
            }
        });
    }

    public void setSubjectViewVisibility(boolean visibilityToVisible) {
        UIUtils.setViewVisibility(subjectView, visibilityToVisible ? View.VISIBLE : View.GONE);
    }

}
