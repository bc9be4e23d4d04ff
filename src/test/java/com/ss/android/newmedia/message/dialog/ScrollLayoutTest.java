/*
 * Inflates popup_toast into a ScrollLayout used as an activity's content, then checks the layout's
 * text view shows a set string and the layout holds exactly one child.
 */
package com.ss.android.newmedia.message.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bytedance.hijack.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollLayoutTest {
    @Test
    public void inflatesBuiltLayoutIntoFirstCommitView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollLayout layout = new ScrollLayout(activity);
        // With attachToRoot false the view gets the layout's params but no parent, so the addView
        // that follows adds it exactly once.
        View toast = LayoutInflater.from(activity).inflate(R.layout.popup_toast, layout, false);
        layout.addView(toast);
        activity.setContentView(layout);
        TextView text = (TextView) activity.findViewById(R.id.text);
        text.setText(R.string.ss_error_no_connections);
        assertEquals(activity.getString(R.string.ss_error_no_connections), text.getText().toString());
        assertEquals(1, layout.getChildCount());
    }
}
