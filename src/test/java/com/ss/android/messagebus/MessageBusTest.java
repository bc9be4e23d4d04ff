package com.ss.android.messagebus;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MessageBusTest {

    static class PostedEvent {
    }

    static class Receiver {
        PostedEvent uiEvent;
        boolean uiOnMainThread;
        Thread postThread;

        @Subscriber(mode = ThreadMode.UI)
        private void onUiEvent(PostedEvent event) {
            uiEvent = event;
            uiOnMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Subscriber
        public void onPostEvent(PostedEvent event) {
            postThread = Thread.currentThread();
        }
    }

    @Test
    public void eventFromBackgroundThreadReachesUiSubscriberOnMainThread() throws Exception {
        final Receiver receiver = new Receiver();
        BusProvider.register(receiver);
        final PostedEvent event = new PostedEvent();
        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                BusProvider.post(event);
            }
        });
        poster.start();
        poster.join();

        assertSame(poster, receiver.postThread);
        assertNull(receiver.uiEvent);

        ShadowLooper.idleMainLooper();

        assertSame(event, receiver.uiEvent);
        assertTrue(receiver.uiOnMainThread);
        BusProvider.unregister(receiver);
    }

    @Test
    public void unregisteredObjectGetsNothing() {
        Receiver receiver = new Receiver();
        BusProvider.register(receiver);
        BusProvider.unregister(receiver);

        BusProvider.post(new PostedEvent());
        ShadowLooper.idleMainLooper();

        assertNull(receiver.uiEvent);
        assertNull(receiver.postThread);
    }
}
