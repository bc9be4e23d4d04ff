package com.bytedance.common.utility.collection;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeakHandlerTest {
    @Test
    public void deliversSentMessageToItsHandler() {
        final List<Integer> received = new ArrayList<>();
        WeakHandler.IHandler target = new WeakHandler.IHandler() {
            @Override
            public void handleMsg(Message msg) {
                received.add(msg.what);
            }
        };
        WeakHandler handler = new WeakHandler(Looper.getMainLooper(), target);

        handler.sendMessage(handler.obtainMessage(100));
        ShadowLooper.idleMainLooper();

        assertEquals(1, received.size());
        assertEquals(100, (int) received.get(0));
    }
}
