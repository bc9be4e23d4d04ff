package com.ss.android.ad.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.ss.android.dex.party.e.a;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdServiceTest {
    private Messenger service;

    @Before
    public void setUp() {
        a.calls.clear();
        AdService adService = Robolectric.buildService(AdService.class).create().get();
        service = new Messenger(adService.onBind(new Intent()));
    }

    private Message startMessage() {
        Bundle bundle = new Bundle();
        bundle.putString("app_key", "key-1");
        bundle.putString("key_secret", "secret");
        Message msg = Message.obtain(null, 10);
        msg.obj = bundle;
        return msg;
    }

    @Test
    public void startsTheAdapterForAMessageWithAReplyTarget() throws Exception {
        Message msg = startMessage();
        msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()));
        service.send(msg);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, a.calls.size());
        assertEquals("init key-1", a.calls.get(0));
    }

    @Test
    public void dropsAMessageWithoutReplyTo() throws Exception {
        service.send(startMessage());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.calls.isEmpty());
    }
}
