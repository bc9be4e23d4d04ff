/*
 * A CheckBox that widens its left compound padding on API levels below 17 (JELLY_BEAN_MR1), so its
 * text is laid out past the hookicon_repost drawable. On newer levels it behaves like a plain
 * CheckBox.
 */
package com.ss.android.article.base.feature.update.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.ss.android.article.base.R;

public class SSCheckBox extends CheckBox{

    public SSCheckBox(Context context) {
        super(context);
    }

    public SSCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SSCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getCompoundPaddingLeft() {
        // The drawable is loaded again on each call. For example, a base padding of 10 px and an
        // intrinsic width of 30 px return 40. A null drawable returns the base padding unchanged.
        int paddingLeft = super.getCompoundPaddingLeft();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Drawable hookDrawable = getResources().getDrawable(R.drawable.hookicon_repost);
            return hookDrawable != null ? paddingLeft + hookDrawable.getIntrinsicWidth() : paddingLeft;
        }
        return paddingLeft;
    }
}
