/*
 * Talks to AdService the way a client process would, by sending Messenger messages to the binder
 * from onBind, and then checks which activity the service starts. A message with what 10 carries
 * an "app_key"; a later message with what 11 and an "open_url" is expected to open that URL in
 * BrowserActivity, but only when it has a replyTo. send idles the main looper after each message,
 * so the service's handler has run before the test inspects the started activities.
 */
package com.ss.android.ad.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.ss.android.newmedia.activity.browser.BrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdServiceTest {
    private static final String URL = "https://shop.example/item/7";
    private Messenger service;

    @Before
    public void setUp() {
        AdService adService = Robolectric.buildService(AdService.class).create().get();
        // onBind's IBinder is wrapped in a Messenger so the test can send Message objects to the
        // service's handler.
        service = new Messenger(adService.onBind(new Intent()));
    }

    private void send(int what, String key, String value, boolean withReplyTo) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        Message msg = Message.obtain(null, what);
        msg.obj = bundle;
        if (withReplyTo) {
            // The reply Messenger runs on the main looper; leaving replyTo null is the case the
            // second test expects the service to drop.
            msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()));
        }
        service.send(msg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedActivity removes and returns the oldest intent the application started, or
        // null if there is none.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void theStartedAdapterOpensASentUrlInTheBrowser() throws Exception {
        send(10, "app_key", "key-1", true);
        send(11, "open_url", URL, true);

        Intent started = nextStarted();
        assertEquals(BrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(URL, started.getDataString());
    }

    @Test
    public void dropsAMessageWithoutReplyTo() throws Exception {
        send(10, "app_key", "key-1", true);
        send(11, "open_url", URL, false);
        assertNull(nextStarted());
    }
}
