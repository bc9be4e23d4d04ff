/*
 * Shows a single dislike button in a focusable popup at a screen position the caller works out
 * from getPopupWidth and getPopupHeight. The view is measured once in the constructor, so those
 * sizes are known before the popup is first shown. mDisliked tells the dismiss listener how the
 * popup closed: show clears it, a button click sets it, and onDismiss calls the cancel callback
 * only while it is still false.
 */
package com.bytedance.article.common.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ss.android.article.base.R;

/**
 * A small popup next to a feed card with one "not interested" button, for cards without dislike
 * reasons. Clicking the button goes to the dislike listener; closing the popup any other way
 * (outside touch, back) goes to the cancel callback.
 */
public class DislikePopupWindow {
    private final PopupWindow mPopupWindow;
    private final TextView mDislikeView;
    private View.OnClickListener mDislikeClickListener;
    private Handler.Callback mCancelCallback;
    /**
     * Reset by each show and set by the button click; it makes a dismiss after a click skip the
     * cancel callback.
     */
    private boolean mDisliked;

    public DislikePopupWindow(Activity activity) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                activity.getResources().getDisplayMetrics());
        mDislikeView = new TextView(activity);
        mDislikeView.setText(R.string.dislike_dlg_btn_ok);
        mDislikeView.setGravity(Gravity.CENTER);
        // 12dp of padding top and bottom and twice that on the left and right.
        mDislikeView.setPadding(padding * 2, padding, padding * 2, padding);
        mDislikeView.setBackgroundColor(Color.WHITE);
        mDislikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does not close the popup by itself; when the listener then calls
                // dismissPopup, this flag keeps the cancel callback from firing.
                mDisliked = true;
                if (mDislikeClickListener != null) {
                    mDislikeClickListener.onClick(v);
                }
            }
        });
        // An unspecified measure gives the content's natural size, which getPopupWidth and
        // getPopupHeight report before the popup is ever laid out.
        mDislikeView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Focusable, so the back key closes it too, and that close reaches the dismiss listener as
        // a cancel.
        mPopupWindow = new PopupWindow(mDislikeView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setOutsideTouchable(true);
        // Outside touches reach the popup only with both outside-touchable and a background
        // drawable; the transparent drawable adds no visible frame.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!mDisliked && mCancelCallback != null) {
                    // The callback always receives a null message, so it must not read from it.
                    mCancelCallback.handleMessage(null);
                }
            }
        });
    }

    public void setOnDislikeClickListener(View.OnClickListener listener) {
        mDislikeClickListener = listener;
    }

    public void setCancelCallback(Handler.Callback callback) {
        mCancelCallback = callback;
    }

    public int getPopupWidth() {
        return mDislikeView.getMeasuredWidth();
    }

    public int getPopupHeight() {
        return mDislikeView.getMeasuredHeight();
    }

    /**
     * x and y are screen coordinates of the popup's top left corner.
     */
    public void show(View anchorView, int gravity, int x, int y) {
        mDisliked = false;
        // A gravity of 0 becomes LEFT | TOP, which measures x and y from the screen's top left
        // corner.
        mPopupWindow.showAtLocation(anchorView, gravity == 0 ? Gravity.LEFT | Gravity.TOP : gravity, x, y);
    }

    public void dismissPopup() {
        mPopupWindow.dismiss();
    }
}
