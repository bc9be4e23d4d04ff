/*
 * Tests ReportDialogHelper without a server: results reach a listener that appends to a list, and
 * choices are read back by report key. One test ticks a reason and taps Done, then reads the
 * chosen items and the change state. The other goes through the description follow-up dialog and
 * reads back the typed text. Each test gets a fresh activity, helper and ReportModel from setUp.
 */
package com.bytedance.article.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ss.android.account.helper.TestClicks;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.report.listener.ReportResultListener;
import com.ss.android.article.base.feature.report.model.ReportModel;
import com.ss.android.newmedia.activity.social.ReportItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportDialogHelperTest {
    private Activity activity;
    private ReportDialogHelper helper;
    /**
     * Collects every model the helper reports, so the tests can count how many results were
     * reported and when.
     */
    private final List<ReportModel> results = new ArrayList<>();
    private ReportModel model;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new ReportDialogHelper(activity);
        helper.setReportListener(new ReportResultListener() {
            @Override
            public void onReportResult(ReportModel m) {
                results.add(m);
            }
        });
        model = new ReportModel();
        model.setReportType(5);
        model.setReportId(123);
    }

    private void idle() {
        // Advances the main looper by 500 ms of virtual time, enough for the dialog dismissal and
        // listener callback that a tap posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void chosenReasonIsKeptAndReportedAsFinished() {
        helper.showReportDialog(model);
        Dialog dialog = ShadowDialog.getLatestDialog();
        LinearLayout reasons = (LinearLayout) dialog.findViewById(R.id.report_reason_list);
        ((CheckBox) reasons.getChildAt(0)).setChecked(true);
        TestClicks.tap(dialog.findViewById(R.id.report_finish));
        idle();

        assertEquals(1, results.size());
        // These numbers are what the helper sets on a finished report from the main dialog: finish
        // action 1 and dialog type 2.
        assertEquals(1, results.get(0).getFinishAction());
        assertEquals(2, results.get(0).getDialogType());
        // The first reason row in the dialog maps to item type 1.
        List<ReportItem> chosen = helper.takeSelectedItems(model.getKey(), false);
        assertEquals(1, chosen.size());
        assertEquals(1, chosen.get(0).type);
        // first look: a new choice (2); the same choice looked at again is unchanged (6)
        assertEquals(2, helper.getChangeState(model.getKey()));
        assertEquals(6, helper.getChangeState(model.getKey()));
        assertTrue(helper.hasReportData(model.getKey()));
    }

    @Test
    public void describingTheProblemOpensFollowUpAndKeepsTheText() {
        helper.showReportDialog(model);
        Dialog reportDialog = ShadowDialog.getLatestDialog();
        // Tapping describe dismisses the report dialog in favour of a follow-up dialog, and the
        // listener must not fire yet.
        TestClicks.tap(reportDialog.findViewById(R.id.report_describe));
        idle();
        // leaving for the description is not a result yet
        assertEquals(0, results.size());

        Dialog followUp = ShadowDialog.getLatestDialog();
        assertNotSame(reportDialog, followUp);
        ((EditText) followUp.findViewById(R.id.follow_up_input)).setText("copied from elsewhere");
        TestClicks.tap(followUp.findViewById(R.id.follow_up_finish));
        idle();

        assertEquals(1, results.size());
        assertEquals(1, results.get(0).getFinishAction());
        // The text typed in the follow-up dialog is stored under the model's key.
        assertEquals("copied from elsewhere", helper.takeDescription(model.getKey(), true));
        // taking it for sending drops it
        assertEquals(null, helper.takeDescription(model.getKey(), false));
    }
}
