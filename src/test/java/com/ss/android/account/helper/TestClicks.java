package com.ss.android.account.helper;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

// A user's tap: only on a view that shows, is enabled and lies on the screen (scrolled to), once what was just
// opened is laid out.
// Throttled clicks are blocked process-wide for a while after a tap; a reset an earlier test left queued never runs.
public final class TestClicks {
    private TestClicks() {
    }

    public static void allow() {
        ThrottledClickListener.enabled = true;
    }

    public static void tap(View view) {
        ShadowLooper.idleMainLooper();
        // scrolled to, as a user scrolls a page down to what lies below its fold
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
        assertTrue("not shown: " + view, view.isShown());
        assertTrue("disabled: " + view, view.isEnabled());
        assertTrue("off the screen: " + view, view.getGlobalVisibleRect(new Rect()));
        allow();
        view.performClick();
    }

    // the first view of the type in the tree, in drawing order
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // the shown text view in the tree that reads the text, as its text or as the hint an empty one shows
    public static TextView withText(View view, String text) {
        if (view instanceof TextView && view.isShown()) {
            TextView textView = (TextView) view;
            CharSequence shown = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (shown != null && text.contentEquals(shown)) {
                return textView;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // whether a shown text view in the tree reads the text
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
