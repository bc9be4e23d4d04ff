package com.ss.android.wenda;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.bytedance.article.baseapp.app.slideback.ActivityStack;
import com.ss.android.article.base.app.setting.AppPrefHelper;
import com.ss.android.article.wenda.activity.SplashActivity;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.MediaAppData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import standin.StandInServer;
import standin.Store;

// The stand-in server a test's requests go to: the app reads its address from the wenda.server property.
public final class TestServer {
    private TestServer() {
    }

    public static StandInServer start() throws IOException {
        StandInServer server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
        return server;
    }

    public static void stop(StandInServer server) {
        System.clearProperty("wenda.server");
        server.stop();
    }

    // the app started from the launcher, in a new process, by a user who accepted the terms before: it waits for the
    // server settings the start fetches (the app data outlives a test, so its fetch times start over here)
    public static void launchApp() throws Exception {
        Field fetched = MediaAppData.class.getDeclaredField("lastSettingsFetchTime");
        Field tried = MediaAppData.class.getDeclaredField("lastTrackFetchTime");
        fetched.setAccessible(true);
        tried.setAccessible(true);
        fetched.set(BaseAppData.inst(), 0L);
        tried.set(BaseAppData.inst(), 0L);
        AppPrefHelper.setHasAllowPermission(true);
        BaseAppData.setAgreementAccepted(RuntimeEnvironment.getApplication(), true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Robolectric.buildActivity(SplashActivity.class, launch).create().start().resume();
        TestWait.until(() -> (long) fetched.get(BaseAppData.inst()) > 0);
    }

    // the seeded question whose title starts so (the last such, as the store lists them)
    public static Store.Question question(StandInServer server, String titleStart) {
        Store.Question found = null;
        for (Store.Question question : server.store.questions.values()) {
            if (question.title.startsWith(titleStart)) {
                found = question;
            }
        }
        return found;
    }

    // a seeded answer to the question whose title starts so (the last such)
    public static Store.Answer answerTo(StandInServer server, String titleStart) {
        Store.Answer found = null;
        for (Store.Answer candidate : server.store.answers.values()) {
            if (server.store.questions.get(candidate.questionId).title.startsWith(titleStart)) {
                found = candidate;
            }
        }
        return found;
    }

    // the activity stack is process-wide and tracks one application; a test that needs it gives it its own
    public static void resetActivityStack() throws Exception {
        Field initialized = ActivityStack.class.getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        Field stack = ActivityStack.class.getDeclaredField("sStack");
        stack.setAccessible(true);
        ((List<?>) stack.get(null)).clear();
        ActivityStack.init(RuntimeEnvironment.getApplication());
    }
}
