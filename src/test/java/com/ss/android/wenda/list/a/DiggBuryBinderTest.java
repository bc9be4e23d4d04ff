package com.ss.android.wenda.list.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.article.wenda.ArticleApplication;
import com.ss.android.article.wenda.digg.DiggBuryLayout;
import com.ss.android.wenda.list.AnswerListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ArticleApplication.class)
public class DiggBuryBinderTest {
    private StandInServer server;
    private ActivityController<AnswerListActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("wenda.server", server.url());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        System.clearProperty("wenda.server");
        server.stop();
    }

    @Test
    public void diggingAnAnswerCountsItHereAndOnTheServerAndASecondTapTakesItBack() throws Exception {
        Store.Question moon = null;
        for (Store.Question question : server.store.questions.values()) {
            if (question.title.startsWith("How far away is the Moon")) {
                moon = question;
            }
        }
        Store.Answer answer = server.store.answers.get(moon.answerIds.get(0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerListActivity.class);
        intent.putExtra("qid", moon.id);
        controller = Robolectric.buildActivity(AnswerListActivity.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        waitFor(() -> find(root) != null);
        DiggBuryLayout diggBury = find(root);
        TextView digg = (TextView) diggBury.getChildAt(0);

        tap(digg);
        waitFor(() -> answer.diggUserIds.size() == 1);
        assertEquals(1, answer.diggUserIds.size());
        assertTrue(digg.isSelected());
        assertTrue(digg.getText().toString().contains("1"));

        tap(digg);
        waitFor(() -> answer.diggUserIds.isEmpty());
        assertTrue(answer.diggUserIds.isEmpty());
        assertFalse(digg.isSelected());
    }

    // a tap on any throttled view blocks the next one for half a second
    private static void tap(View view) throws Exception {
        Field enabled = Class.forName("com.ss.android.account.helper.ThrottledClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
        view.performClick();
    }

    private static DiggBuryLayout find(View view) {
        if (view instanceof DiggBuryLayout) {
            return (DiggBuryLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DiggBuryLayout found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
