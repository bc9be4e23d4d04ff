package com.ss.android.article.wenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.SingleAppData;
import com.ss.android.newmedia.ItemFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class ArticleApplicationTest {

    @Test
    public void onCreateSetsUpTheAppInTheMainProcess() {
        ArticleApplication app = (ArticleApplication) RuntimeEnvironment.getApplication();

        assertNotNull(ServiceManager.getService(ItemFactory.class));
        assertTrue(AppData.getInstance3() instanceof SingleAppData);
        boolean killReceiver = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            killReceiver |= wrapper.getIntentFilter().hasAction("com.ss.android.newmedia.killApplication");
        }
        assertTrue(killReceiver);
    }

    @Test
    public void handleOpenUrlDropsAUrlWithoutSchemeAndRewritesSslocal() {
        ArticleApplication app = (ArticleApplication) RuntimeEnvironment.getApplication();

        app.handleOpenUrl("answer_detail?ansid=1");
        assertNull(shadowOf(app).getNextStartedActivity());

        app.handleOpenUrl("sslocal://answer_detail?ansid=1");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("snssdk1165", intent.getData().getScheme());
        assertTrue(intent.getBooleanExtra("is_from_self", false));
    }
}
