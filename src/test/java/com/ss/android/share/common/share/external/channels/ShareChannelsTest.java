/*
 * Robolectric tests of two share channels, each run against a bare Activity. CopyLinkShare.share
 * must return true, put the content's target URL on the system clipboard and toast clip_sucess.
 * ShareBuilder with the wx action must return false from send and toast toast_weixin_not_install,
 * since the emulated device has no such app installed.
 */
package com.ss.android.share.common.share.external.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.ss.android.article.share.R;
import com.ss.android.article.share.channel.ShareBuilder;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.common.businessinterface.share.ShareContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareChannelsTest {

    @Test
    public void copyLinkPutsTheUrlOnTheClipboard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareContent content = new ShareContent();
        content.mTitle = "How far away is the Moon?";
        // Only the title and URL are set, and the clipboard check expects the URL, not the title,
        // to be what is copied.
        content.mTargetUrl = "https://m.example/answer/1004";

        assertTrue(new CopyLinkShare(activity).share(content));

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // getPrimaryClip returns null when nothing was copied, so a failed copy shows here as a
        // NullPointerException rather than an assertion message.
        assertEquals("https://m.example/answer/1004", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // ShadowToast records the toasts shown during the test; the latest one must equal the
        // string resolved through the same activity.
        assertEquals(activity.getString(R.string.clip_sucess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatShareReportsTheAppIsNotInstalled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        boolean sent = new ShareBuilder(activity)
                .withAction(ShareAction.wx)
                .withTitle("How far away is the Moon?")
                .withTargetUrl("https://m.example/answer/1004")
                .send();

        assertFalse(sent);
        assertEquals(activity.getString(R.string.toast_weixin_not_install), ShadowToast.getTextOfLatestToast());
    }
}
