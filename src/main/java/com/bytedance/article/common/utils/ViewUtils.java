/*
 * Static view helpers: count labels that switch to the 万 unit from ten thousand, mixed
 * number-and-text styling for a TextView, walking a Context chain to its Activity, and enlarging
 * or clearing a child's touch area through its parent's or grandparent's TouchDelegate. The
 * touch-area helpers check the hierarchy at call time but apply the delegate in a posted Runnable.
 * The hit rect is therefore measured when that task runs, not at the call.
 */
package com.bytedance.article.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

import com.bytedance.article.common.ui.CustomTypefaceSpan;
import com.bytedance.article.common.ui.TrailingTextSpan;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.wenda.utils.FontUtils;
import com.ss.android.article.wenda.widget2.TouchAreaDelegate;
import com.ss.android.image.AsyncImageView;

import io.reactivex.annotations.NonNull;

public final class ViewUtils {


    /**
     * Changes the alpha of the view's background drawable; views without a background are left
     * unchanged.
     */
    public static void setBackgroundAlpha(View view, int alpha) {
        if (view == null) {
            return;
        }

        Drawable background = view.getBackground();
        if (background != null) {
            background.setAlpha(alpha);
        }
    }


    /**
     * Values of 10000 and up are shown in units of 万 with one decimal, and a trailing .0 is
     * dropped: 15300 becomes 1.5万, while 20000 formats as 2.0 and becomes 2万. Smaller values,
     * including negatives, are printed as they are.
     */
    public static String getDisplayCount(long count) {
        if (count >= 10000) {
            String formatted = String.format("%.1f", ((double) count) / 10000);
            if ('0' == formatted.charAt(formatted.length() - 1)) {
                return formatted.substring(0, formatted.length() - 2) + "万";
            }
            return formatted + "万";
        }
        return String.valueOf(count);
    }

    public static String getDisplayCount(int count) {
        return getDisplayCount((long) count);
    }

    /**
     * Zero and negative counts show a text label instead of a number; the two methods below follow
     * the same rule with their own labels.
     */
    public static String getDiggText(int diggCount) {
        return diggCount > 0 ? getDisplayCount(diggCount) : "赞";
    }

    public static String getNewDiggText(int diggCount) {
        return diggCount > 0 ? getDisplayCount(diggCount) : "赞同";
    }

    public static String getCommentText(int commentCount) {
        return commentCount > 0 ? getDisplayCount(commentCount) : "评论";
    }

    /**
     * The leading run of digits and dots is drawn at numberSize in the FontUtils typeface. Any
     * remainder gets textSize, the default typeface and a TrailingTextSpan. Text that does not
     * start with a digit or dot is drawn entirely at textSize in fake-bold default type. Example:
     * "12.5万" has a numeric prefix of length 4, so only "万" gets the spans. text must not be null.
     */
    public static void setTextWithDINStyle(@NonNull TextView textView, String text, int numberSize, int textSize) {
        // Reset first because a reused TextView may still carry fake bold from an earlier
        // pure-text call.
        textView.getPaint().setFakeBoldText(false);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, numberSize);
        textView.setTypeface(FontUtils.getTypeface(textView.getContext()));
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        int numberLength = 0;
        while (numberLength < text.length()) {
            if ((sb.charAt(numberLength) >= '0' && sb.charAt(numberLength) <= '9')
                    || sb.charAt(numberLength) == '.') {
                ++numberLength;
            } else {
                break;
            }
        }
        if (numberLength == 0) {
            // 纯文字
            textView.getPaint().setFakeBoldText(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTypeface(Typeface.DEFAULT);
        } else {
            // 数字+文字
            if (numberLength < sb.length()) {
                AbsoluteSizeSpan normalSizeSpan = new AbsoluteSizeSpan(textSize);
                CustomTypefaceSpan normalTypefaceSpan = new CustomTypefaceSpan(Typeface.DEFAULT);
                TrailingTextSpan trailingTextSpan = new TrailingTextSpan();
                sb.setSpan(normalSizeSpan, numberLength, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(normalTypefaceSpan, numberLength, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(trailingTextSpan, numberLength, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(sb);
    }

    /**
     * Unwraps ContextWrapper layers until it finds an Activity. Returns null for a null view, for
     * a null base context, or for a chain that ends in a context that is not a wrapper; that last
     * case is logged.
     */
    public static Activity getActivity(View v) {
        Context context = null;
        if (null != v) {
            context = v.getContext();
        }
        while (null != context) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                Logger.w("ViewUtils", "find non-ContextWrapper in view: " + context);
                break;
            }
        }
        return null;
    }

    /**
     * Same unwrapping as the View overload, starting from the given context.
     */
    public static Activity getActivity(Context context) {
        while (null != context) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                Logger.w("ViewUtils", "find non-ContextWrapper in view: " + context);
                break;
            }
        }
        return null;
    }

    /**
     * 手动扩展 view 区域的点击范围。 内部取 getParent, 所以必须是已经加入了view tree 树，否则将无效
     */
    public static void extendTouchArea(final View childItemView, final boolean useGranPa, final int top,
                                       final int bottom, final int left, final int right) {
        // Returns silently when the view has no View parent, or no View grandparent when useGranPa
        // is set.
        if (childItemView == null || !View.class.isInstance(childItemView.getParent())) {
            return;
        }

        if (useGranPa && !View.class.isInstance(childItemView.getParent().getParent())) {
            return;
        }

        final View granParentView = useGranPa ? (View) childItemView.getParent().getParent() : null;
        final View parentView = (View) childItemView.getParent();

        (useGranPa ? granParentView : parentView).post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                // getHitRect gives the bounds in the parent's coordinates. With useGranPa they are
                // shifted by the parent's offset so that they land in the grandparent's
                // coordinates, where that delegate is installed.
                childItemView.getHitRect(bounds);

                if (useGranPa) {
                    bounds.top += parentView.getTop();// useGrandpa的情况下才要计算parent偏移
                    bounds.left += parentView.getLeft();
                    bounds.bottom += parentView.getTop();
                    bounds.right += parentView.getLeft();
                }

                // Negative extensions are clamped to zero, so this can only enlarge the area.
                bounds.left -= Math.max(0, left);
                bounds.top -= Math.max(0, top);
                bounds.right += Math.max(0, right);
                bounds.bottom += Math.max(0, bottom);

                // A view holds a single TouchDelegate, so this replaces any delegate already set
                // on that parent or grandparent.
                TouchAreaDelegate touchDelegate = new TouchAreaDelegate(bounds, childItemView);
                if (useGranPa) {
                    granParentView.setTouchDelegate(touchDelegate);
                } else {
                    parentView.setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * 方便的将View的上下左右扩展 extendSize 个大小
     */
    public static void extendTouchArea(final View v, int extendSize, boolean useGranPa) {
        // extendSize is in dp and is converted to pixels using the view's Activity; zero is a
        // no-op.
        if (extendSize == 0) {
            return;
        }
        int iExtendSize = (int) UIUtils.dip2Px(getActivity(v), extendSize);
        extendTouchArea(v, useGranPa, iExtendSize, iExtendSize, iExtendSize, iExtendSize);
    }

    public static void resetViewTouchArea(View view) {
        resetViewTouchArea(view, false);
    }

    /**
     * 手动清空 view 区域的点击范围
     */
    public static void resetViewTouchArea(final View childItemView, final boolean useGranPa) {
        if (childItemView == null || !View.class.isInstance(childItemView.getParent())) {
            return;
        }

        if (useGranPa && !View.class.isInstance(childItemView.getParent().getParent())) {
            return;
        }

        final View granParentView = useGranPa ? (View) childItemView.getParent().getParent() : null;
        final View parentView = (View) childItemView.getParent();

        // Unlike extendTouchArea, this always posts to the parent, even when the delegate is
        // placed on the grandparent.
        parentView.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                bounds.setEmpty();
                // Empty bounds match no touches, so this delegate overrides an earlier extension.
                TouchDelegate touchDelegate = new TouchDelegate(bounds, childItemView);
                if (useGranPa) {
                    granParentView.setTouchDelegate(touchDelegate);
                } else {
                    parentView.setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * From Lollipop on, this uses the theme-aware overload with a null theme, and before that the
     * single-argument call; null Resources give null.
     */
    public static Drawable getDrawable(Resources res, @DrawableRes int resId) {
        if (res == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return res.getDrawable(resId, null);
        }
        return res.getDrawable(resId);
    }

    /**
     * Resets the image view's drawee hierarchy, clearing what it shows; null is ignored.
     */
    public static void recycleImage(AsyncImageView imageView) {
        if (imageView != null) {
            imageView.getHierarchy().reset();
        }
    }
}
