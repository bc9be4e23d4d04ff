/*
 * Tracks one touch gesture over a TextView's text, so that a ClickableLinkSpan shows its pressed
 * color and selection while touched and is clicked only if the finger lifts on it. The span under
 * a down event is remembered and is dropped if a move leaves it. On the final event the base
 * LinkMovementMethod handles the click. One shared instance holds the remembered span, so that
 * state belongs to whichever gesture started last.
 */
package com.ss.android.article.base.richtext;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMovementMethod extends LinkMovementMethod {

    /**
     * Created lazily on first request and shared by every caller.
     */
    private static LinkTouchMovementMethod instance;
    private ClickableLinkSpan currentSpan;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new LinkTouchMovementMethod();
        }

        return instance;
    }

    /**
     * Always reports the event as handled, so touches outside links are consumed as well.
     */
    @Override
    public boolean onTouchEvent(TextView textView, Spannable text, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            currentSpan = findClickableSpan(textView, text, event);
            if (currentSpan != null) {
                currentSpan.setPressed(true);
                Selection.setSelection(text, text.getSpanStart(currentSpan), text.getSpanEnd(currentSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            ClickableLinkSpan activeSpan = findClickableSpan(textView, text, event);
            // Once cleared, moving back onto the span does not arm it again; only a new down event
            // does.
            if (currentSpan != null && activeSpan != currentSpan) {
                currentSpan.setPressed(false);
                currentSpan = null;
                Selection.removeSelection(text);
            }
        } else {
            // Up, cancel and any other action end up here; the base class gets the event only if
            // the finger stayed on the span, and on ACTION_UP it calls the span's onClick.
            if (currentSpan != null) {
                currentSpan.setPressed(false);
                super.onTouchEvent(textView, text, event);
            }
            currentSpan = null;
            Selection.removeSelection(text);
        }
        return true;
    }

    public static ClickableLinkSpan findClickableSpan(TextView textView, Spannable spannable, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Converts view coordinates to layout coordinates, e.g. a touch at x=120 with 20px of left
        // padding and scrollX 30 maps to 130 in the layout.
        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();

        x += textView.getScrollX();
        y += textView.getScrollY();

        Layout layout = textView.getLayout();
        if (layout == null)
            return null;

        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line,x);
        int lineStart = layout.getLineStart(line);
        int lineEnd = layout.getLineEnd(line);

        // An offset equal to the line end is rejected, so a position at the very end of a line
        // finds no span.
        if (off >= lineStart && off < lineEnd) {
            ClickableLinkSpan[] link = spannable.getSpans(off, off, ClickableLinkSpan.class);
            // When spans overlap, the first one getSpans returns wins.
            return link.length > 0 ? link[0] : null;
        }
        return null;
    }
}
