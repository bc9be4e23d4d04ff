package com.bytedance.article.common.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.report.model.ReportModel;
import com.ss.android.wenda.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void reportingAnAnswerSendsTheReasonAndThanksTheUser() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogHelper helper = new DialogHelper(activity);
        ReportModel report = new ReportModel();
        report.setReportType(5);
        report.setReportId(1005);
        helper.setShowResultToast(true);
        helper.showDialog(report);

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) ((LinearLayout) dialog.findViewById(R.id.report_reason_list)).getChildAt(0)).setChecked(true);
        TestClicks.tap(dialog.findViewById(R.id.report_finish));

        String thanks = activity.getString(R.string.report_dialog_done_tips);
        for (int i = 0; i < 100 && !thanks.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(thanks, ShadowToast.getTextOfLatestToast());
        // the server keeps the report of the answer
        assertEquals(1, server.store.reports.size());
        assertEquals("1005", server.store.reports.get(0).targetId);
    }
}
