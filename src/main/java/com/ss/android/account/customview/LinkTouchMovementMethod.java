/*
 * Gives TouchableSpan links a pressed look inside a TextView. A down touch on a span marks it
 * pressed and selects its text, sliding off cancels the press, and the closing event clicks only a
 * span that is still pressed. The pressedSpan field carries this state across the events of one
 * gesture.
 */
package com.ss.android.account.customview;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMovementMethod extends LinkMovementMethod {
    private TouchableSpan pressedSpan;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable spannable, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedSpan = findSpan(widget, spannable, event);
            if (pressedSpan != null) {
                pressedSpan.setPressed(true);
                Selection.setSelection(spannable, spannable.getSpanStart(pressedSpan),
                    spannable.getSpanEnd(pressedSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            TouchableSpan touchedSpan = findSpan(widget, spannable, event);
            if (pressedSpan != null && touchedSpan != pressedSpan) {
                pressedSpan.setPressed(false);
                pressedSpan = null;
                Selection.removeSelection(spannable);
            }
        } else {
            // Any action other than down or move ends the gesture; super runs only while a span is
            // still pressed, so a finger that slid off a link does not click it.
            if (pressedSpan != null) {
                pressedSpan.setPressed(false);
                super.onTouchEvent(widget, spannable, event);
            }
            pressedSpan = null;
            Selection.removeSelection(spannable);
        }
        // Returning true consumes every event, including touches that hit no span.
        return true;
    }

    public static TouchableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Maps the touch into layout coordinates; for example, x 120 with 20 left padding and
        // scrollX 0 becomes 100.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();
        x += widget.getScrollX();
        y += widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }

        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        TouchableSpan touchedSpan = null;

        int lineStart = layout.getLineStart(line);
        int lineEnd = layout.getLineEnd(line);
        if (off >= lineStart && off < lineEnd) {
            TouchableSpan[] link = buffer.getSpans(off, off, TouchableSpan.class);
            if (link.length > 0) {
                touchedSpan = link[0];
            }
        }
        return touchedSpan;
    }
}
