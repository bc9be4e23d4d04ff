/*
 * Drives a two-step report flow: a report dialog managed by ReportDialogHelper, and a filter-word
 * dialog opened from that dialog's callback. Selections are kept per key in two maps, the current
 * one and the one before it, and the query methods compare the two to describe what changed. Three
 * flags carry state from the filter dialog's buttons to its dismiss listener. That listener saves
 * the selection, may notify the ReportListener, and after a submit reopens the report dialog after
 * a short delay. The take methods read stored data and can optionally drop it.
 */
package com.bytedance.article.common.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.report.ReportCallback;
import com.ss.android.article.base.feature.report.dialog.ReportDialog;
import com.ss.android.article.base.feature.report.event.ReportEvent;
import com.ss.android.article.base.feature.report.listener.ReportItemListener;
import com.ss.android.article.base.feature.report.listener.ReportListener;
import com.ss.android.newmedia.activity.social.ReportItem;
import com.ss.android.article.base.feature.report.model.ReportModel;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.wenda.api.entity.feed.FilterWord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportHelper {
    private Handler mainHandler;
    private ReportDialogHelper dialogManager;
    private List<FilterWord> filterWords;
    /**
     * This is the delay before the report dialog reopens after a submit. The 200 ms default is
     * overwritten from a resource in the constructor.
     */
    private long dismissDelay;
    /**
     * Per key, the filter words that were selected when the dialog last closed; lastSelectedWords
     * holds the value this one replaced.
     */
    private HashMap<String, List<FilterWord>> selectedWords;
    private HashMap<String, List<FilterWord>> lastSelectedWords;
    /**
     * A submit clears canReport, so the dismiss handler skips onReportSubmit. submitted triggers
     * the reopen, and cancelled selects close type 1. submitReport resets canReport and cancelled,
     * and the reopen path resets submitted.
     */
    private boolean canReport;
    private boolean submitted;
    private boolean cancelled;
    private WeakReference<Activity> activityRef;
    private ReportListener reportListener;

    public ReportHelper(final Activity activity) {
        this.dismissDelay = 200L;
        this.canReport = true;
        this.submitted = false;
        this.cancelled = false;
        this.activityRef = new WeakReference<Activity>(activity);
        this.dialogManager = new ReportDialogHelper(activity);
        this.selectedWords = new HashMap<String, List<FilterWord>>();
        this.lastSelectedWords = new HashMap<String, List<FilterWord>>();
        this.dismissDelay = activity.getResources().getInteger(R.integer.report_dialog_dismiss_time);
        this.mainHandler = new Handler(Looper.getMainLooper());
        // The report dialog's callback routes into showFilterDialog, so the report dialog opened
        // by bindReportModel leads to the filter dialog.
        this.dialogManager.setReportCallback(new ReportCallback() {
            @Override
            public void onReport(final ReportModel reportModel) {
                ReportHelper.this.showFilterDialog(reportModel);
            }
        });
    }

    public void setReportListener(final ReportListener reportListener) {
        this.reportListener = reportListener;
    }

    public void bindReportModel(final ReportModel reportModel) {
        if (reportModel == null) {
            return;
        }
        // Nothing is shown once the Activity is gone. The dialog helper is recreated if it is
        // missing.
        if (this.activityRef == null || this.activityRef.get() == null) {
            return;
        }
        if (this.dialogManager == null) {
            this.dialogManager = new ReportDialogHelper(this.activityRef.get());
        }
        this.dialogManager.showReportDialog(reportModel);
        this.dialogManager.setReportListener(this.reportListener);
    }

    public void showFilterDialog(final ReportModel reportModel) {
        if (reportModel == null) {
            return;
        }
        if (reportModel.getGroupId() <= 0L) {
            return;
        }
        this.filterWords = reportModel.getFilterWords();
        // markSelected mutates the shared filterWords list so that words saved for this key start
        // out selected. The same list object is read back in saveSelection when the dialog closes.
        final List<FilterWord> markSelected = this.markSelected(reportModel.getKey());
        if (this.activityRef == null || this.activityRef.get() == null) {
            return;
        }
        final ReportDialog reportDialog = new ReportDialog(this.activityRef.get(), markSelected, reportModel.getDialogData());
        // On every close, by button or otherwise, the selection is saved and submitReport runs.
        // Only a submit-button close schedules the report dialog to reopen after dismissDelay.
        // submitted is then cleared so the next close does not reopen it.
        reportDialog.setOnDismissListener((final DialogInterface dialogInterface) -> {
            this.saveSelection(reportModel.getKey(), markSelected);
            this.submitReport(reportModel);
            if (this.submitted && this.mainHandler != null) {
                this.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ReportHelper.this.dialogManager != null) {
                            ReportHelper.this.dialogManager.showReportDialog(reportModel);
                            ReportHelper.this.dialogManager.setReportListener(ReportHelper.this.reportListener);
                        }
                    }
                }, this.dismissDelay);
                this.submitted = false;
            }
        });
        reportDialog.setSubmitListener(new ReportItemListener<Void>() {
            @Override
            public void onClick(final View view, final Void data, final int index) {
                if (reportDialog != null) {
                    // The flags set here are read by the dismiss listener: canReport false makes
                    // submitReport skip onReportSubmit, and submitted true schedules the reopen. A
                    // ReportEvent with the group and item ids is posted on the bus.
                    reportDialog.dismiss();
                    ReportHelper.this.canReport = false;
                    ReportHelper.this.submitted = true;
                    BusProvider.post(new ReportEvent(reportModel.getGroupId(), reportModel.getItemId()));
                }
            }
        });
        reportDialog.setCancelListener(new ReportItemListener<Void>() {
            @Override
            public void onClick(final View view, final Void data, final int index) {
                if (reportDialog != null) {
                    // A cancel-button close still reaches submitReport, and cancelled makes the
                    // close type 1 instead of 2.
                    reportDialog.dismiss();
                    ReportHelper.this.cancelled = true;
                }
            }
        });
        reportDialog.show();
    }

    /**
     * The listener is notified only when no submit click happened since the last close. Either
     * way, canReport and cancelled are reset for the next dialog.
     */
    private void submitReport(final ReportModel reportModel) {
        if (this.reportListener != null && this.canReport) {
            reportModel.setCloseType(this.cancelled ? 1 : 2);
            reportModel.setReportType(1);
            this.reportListener.onReportSubmit(reportModel);
        }
        this.canReport = true;
        this.cancelled = false;
    }

    /**
     * Keeps only words whose isSelected is above 0, and shifts the old current list into
     * lastSelectedWords. Example: saving [a] and then nothing for key k leaves last=[a] and
     * current as an empty list, not null.
     */
    private void saveSelection(final String key, final List<FilterWord> list) {
        final List<FilterWord> value = new ArrayList<FilterWord>();
        if (list != null && list.size() > 0) {
            for (final FilterWord filterWord : list) {
                if (filterWord.isSelected > 0) {
                    value.add(filterWord);
                }
            }
        }
        this.lastSelectedWords.put(key, this.selectedWords.get(key));
        this.selectedWords.put(key, value);
    }

    /**
     * Returns null when the model has no filter words. Otherwise every word is cleared first, then
     * marked 1 if its name equals a saved word's name for the key. Saved words with empty names
     * never match.
     */
    private List<FilterWord> markSelected(final String key) {
        if (this.filterWords == null || this.filterWords.isEmpty()) {
            return null;
        }
        List<FilterWord> saved = null;
        if (this.selectedWords != null) {
            saved = this.selectedWords.get(key);
        }
        if (saved == null || saved.isEmpty()) {
            for (final FilterWord filterWord : this.filterWords) {
                filterWord.isSelected = 0;
            }
            return this.filterWords;
        }
        for (final FilterWord filterWord : this.filterWords) {
            filterWord.isSelected = 0;
            for (final FilterWord savedWord : saved) {
                if (!TextUtils.isEmpty(savedWord.name)) {
                    if (TextUtils.isEmpty(filterWord.name)) {
                        continue;
                    }
                    if (!savedWord.name.equals(filterWord.name)) {
                        continue;
                    }
                    filterWord.isSelected = 1;
                    break;
                }
            }
        }
        return this.filterWords;
    }

    public boolean hasSelection(final String key) {
        List<FilterWord> list;
        if (this.selectedWords == null) {
            list = null;
        } else {
            list = this.selectedWords.get(key);
        }
        return list != null && !list.isEmpty();
    }

    public boolean hasPendingSelection(final String key) {
        return this.dialogManager != null && this.dialogManager.hasReportData(key);
    }

    /**
     * Returns the current size minus the previous size, with a missing or empty list counting as
     * 0. Example: last 2 words and current 3 gives 1; last 2 and current empty gives -2.
     */
    public int getSelectionDelta(final String key) {
        List<FilterWord> last;
        if (this.lastSelectedWords == null) {
            last = null;
        } else {
            last = this.lastSelectedWords.get(key);
        }
        List<FilterWord> current;
        if (this.selectedWords == null) {
            current = null;
        } else {
            current = this.selectedWords.get(key);
        }
        if (last == null || last.isEmpty()) {
            if (current == null || current.isEmpty()) {
                return 0;
            }
            return current.size();
        }
        else {
            if (current == null || current.isEmpty()) {
                return 0 - last.size();
            }
            return current.size() - last.size();
        }
    }

    public int getSelectedCount(final String key) {
        if (this.dialogManager != null) {
            return this.dialogManager.getChangeCount(key);
        }
        return 0;
    }

    /**
     * First classifies the local change: 5 when both selections are empty, 1 when only the current
     * one has words, 6 when both hold the same ids, and 4 when the words were cleared or differ.
     * If a dialog helper exists, this is merged with the helper's change state. A 4 on either side
     * wins, the listed pairs map as coded (e.g. local 1 with helper 2 gives 3), and every other
     * pair gives 6.
     */
    public int getSelectionState(final String key) {
        List<FilterWord> last;
        if (this.lastSelectedWords == null) {
            last = null;
        } else {
            last = this.lastSelectedWords.get(key);
        }
        List<FilterWord> current;
        if (this.selectedWords == null) {
            current = null;
        } else {
            current = this.selectedWords.get(key);
        }
        int localState;
        if ((last == null || last.isEmpty()) && (current == null || current.isEmpty())) {
            localState = 5;
        }
        else if ((last == null || last.isEmpty()) && current != null && !current.isEmpty()) {
            localState = 1;
        }
        else if (last != null && !last.isEmpty() && (current == null || current.isEmpty())) {
            localState = 4;
        }
        else if (this.isSameSelection(last, current)) {
            localState = 6;
        }
        else {
            localState = 4;
        }
        if (this.dialogManager != null) {
            final int changeState = this.dialogManager.getChangeState(key);
            if (localState == 4 || changeState == 4) {
                return 4;
            }
            if (localState == 5 && changeState == 5) {
                return 5;
            }
            if (localState == 5 && changeState == 2) {
                return 2;
            }
            if (localState == 1 && changeState == 5) {
                return 1;
            }
            if (localState == 1 && changeState == 2) {
                return 3;
            }
            if (localState == 6 && changeState == 2) {
                return 4;
            }
            if (localState == 1 && changeState == 6) {
                return 4;
            }
            return 6;
        }
        else {
            return localState;
        }
    }

    /**
     * Compares by id in both directions, so order and duplicates do not matter: [a, a] and [a]
     * count as equal. Two nulls are equal; one null is not.
     */
    private boolean isSameSelection(final List<FilterWord> selection, final List<FilterWord> other) {
        if (selection == null && other == null) {
            return true;
        }
        if (selection == null || other == null) {
            return false;
        }
        for (int i = 0; i < other.size(); ++i) {
            boolean found = false;
            for (int j = 0; j < selection.size(); ++j) {
                if (other.get(i).id.equals(selection.get(j).id)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        for (int k = 0; k < selection.size(); ++k) {
            boolean found = false;
            for (int l = 0; l < other.size(); ++l) {
                if (selection.get(k).id.equals(other.get(l).id)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    public List<FilterWord> takeSelectedWords(final String key, final boolean cancelOrSend) {
        List<FilterWord> list;
        if (this.selectedWords == null) {
            list = null;
        } else {
            list = this.selectedWords.get(key);
        }
        // When cancelOrSend is true, both the current and previous selections for the key are
        // removed. The returned list is still the one that was stored.
        if (cancelOrSend) {
            if (this.lastSelectedWords != null) {
                this.lastSelectedWords.remove(key);
            }
            if (this.selectedWords != null) {
                this.selectedWords.remove(key);
            }
        }
        return list;
    }

    /**
     * Both this method and getReportItems delegate to the dialog helper, passing cancelOrSend
     * through, and return null when there is no helper.
     */
    public String getSelectionSummary(final String key, final boolean cancelOrSend) {
        if (this.dialogManager != null) {
            return this.dialogManager.takeDescription(key, cancelOrSend);
        }
        return null;
    }

    public List<ReportItem> getReportItems(final String key, final boolean cancelOrSend) {
        if (this.dialogManager != null) {
            return this.dialogManager.takeSelectedItems(key, cancelOrSend);
        }
        return null;
    }
}
