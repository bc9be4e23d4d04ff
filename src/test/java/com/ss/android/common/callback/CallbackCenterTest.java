/*
 * Checks that CallbackCenter passes a notification's arguments to every callback registered under
 * the same TYPE, skips callbacks registered under another TYPE, and stops calling a callback once
 * it is removed. Each Recorder keeps the argument arrays it receives, so the assertions can count
 * calls and compare the arguments.
 */
package com.ss.android.common.callback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallbackCenterTest {

    /**
     * Returns null on every call; the test only reads the arrays it stored.
     */
    private static class Recorder implements SSCallback {
        final List<Object[]> calls = new ArrayList<>();

        @Override
        public Object onCallback(Object... params) {
            calls.add(params);
            return null;
        }
    }

    @Test
    public void notifyReachesCallbacksOfItsTypeUntilRemoved() {
        CallbackCenter.TYPE type = new CallbackCenter.TYPE("test_type");
        CallbackCenter.TYPE otherType = new CallbackCenter.TYPE("test_other_type");
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        Recorder other = new Recorder();
        CallbackCenter.addCallback(type, first);
        CallbackCenter.addCallback(type, second);
        CallbackCenter.addCallback(otherType, other);

        CallbackCenter.notifyCallback(type, true, 7L);

        assertEquals(1, first.calls.size());
        assertArrayEquals(new Object[]{true, 7L}, first.calls.get(0));
        assertEquals(1, second.calls.size());
        assertEquals(0, other.calls.size());

        // With first removed, the second notify reaches only second, so first stays at one call
        // and second goes to two.
        CallbackCenter.removeCallback(type, first);
        CallbackCenter.notifyCallback(type, false);

        assertEquals(1, first.calls.size());
        assertEquals(2, second.calls.size());
        // Registrations are made through static calls, so they are dropped here rather than left
        // in place for later tests in the same run.
        CallbackCenter.removeCallback(type, second);
        CallbackCenter.removeCallback(otherType, other);
    }
}
