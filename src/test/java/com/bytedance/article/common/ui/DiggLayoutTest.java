/*
 * Checks DiggLayout's liked state: toggleDigg and toggle each flip it. With reclick disabled, a
 * second toggleDigg does not undo the first.
 */
package com.bytedance.article.common.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiggLayoutTest {
    @Test
    public void toggleFlipsDiggStateUnlessReclickIsOff() {
        DiggLayout layout = new DiggLayout(RuntimeEnvironment.getApplication());

        layout.toggleDigg();
        assertTrue(layout.isDigg());
        layout.toggle();
        assertFalse(layout.isDigg());

        // With reclick off, the first toggleDigg sets the state and the second one leaves it set.
        layout.enableReclick(false);
        layout.toggleDigg();
        layout.toggleDigg();
        assertTrue(layout.isDigg());
    }
}
