/*
 * Shows a report dialog for a ReportModel and remembers, per model key, which configured
 * ReportItems were selected and a description entered in a follow-up dialog. Buttons in the
 * dialogs only set flags. The dismiss listeners read those flags to decide, after dismissDelay,
 * whether to open the follow-up dialog, reopen the report dialog or call reportCallback, and
 * notifyReportResult resets the per-dismiss flags. Current choices live in selectedItemsByKey and
 * descriptionByKey. getChangeState copies them into the saved maps, getChangeCount and
 * getChangeState compare current with saved, and the take methods read current values and, for
 * true, clear both.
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
import com.ss.android.article.base.feature.report.ReportConfig;
import com.ss.android.article.base.feature.report.dialog.FollowUpReportDialog;
import com.ss.android.article.base.feature.report.dialog.ReportDialog2;
import com.ss.android.article.base.feature.report.listener.ReportItemListener;
import com.ss.android.article.base.feature.report.listener.ReportResultListener;
import com.ss.android.newmedia.activity.social.ReportItem;
import com.ss.android.article.base.feature.report.model.ReportModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportDialogHelper {
    private List<ReportItem> reportItems;
    private ReportCallback reportCallback;
    private ReportResultListener reportListener;
    /**
     * The default is overwritten in the constructor by the report_dialog_dismiss_time integer
     * resource; it is the delay for every posted follow-up, retry and callback.
     */
    private long dismissDelay = 200;
    /**
     * allowCallback and userInteracted hold for one dismissal: notifyReportResult reads them and
     * then resets them to true and false.
     */
    private boolean allowCallback = true;
    private boolean pendingFollowUpDialog = false;
    private boolean pendingReportCallback = false;
    private boolean pendingRetry = false;
    private boolean userInteracted = false;
    private WeakReference<Activity> activityRef;
    private ReportConfig reportConfig;
    /**
     * Current per-key state; the saved maps hold the snapshot taken by the last getChangeState and
     * share its list objects, while saveSelectedItems puts a new list instead of editing the old
     * one, so the snapshot keeps its contents.
     */
    private HashMap<String, List<ReportItem>> selectedItemsByKey;
    private HashMap<String, List<ReportItem>> savedItemsByKey;
    private List<String> followUpKeys;
    private HashMap<String, String> descriptionByKey;
    private HashMap<String, String> savedDescriptionByKey;
    private Handler mainHandler;

    public ReportDialogHelper(Activity activity) {
        // Held weakly; dialogs are only created while the activity is still reachable.
        this.activityRef = new WeakReference<>(activity);
        reportConfig = new ReportConfig();
        selectedItemsByKey = new HashMap<>();
        savedItemsByKey = new HashMap<>();
        followUpKeys = new ArrayList<>();
        descriptionByKey = new HashMap<>();
        savedDescriptionByKey = new HashMap<>();
        this.dismissDelay = activity.getResources().getInteger(R.integer.report_dialog_dismiss_time);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setReportListener(ReportResultListener l) {
        reportListener = l;
    }

    public void showReportDialog(final ReportModel reportModel) {
        if (reportModel == null) {
            return;
        }
        // isSelected is set directly on the returned items, and the dialog receives that same
        // list, so saveSelectedItems later reads whatever selection the dialog left on them.
        reportItems = reportConfig.getReportItems(reportModel.getReportType());
        final List<ReportItem> selectedItems = applySelection(reportModel.getKey());
        if (activityRef != null && activityRef.get() != null) {
            final ReportDialog2 dialog = new ReportDialog2(activityRef.get(), selectedItems,
                    reportModel.getSource(), reportModel.getReportType());
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Order matters: the selection is stored first, then the result is reported,
                    // then the flags set by the buttons decide what is posted.
                    saveSelectedItems(reportModel.getKey(), selectedItems);
                    notifyReportResult(reportModel);
                    if (pendingFollowUpDialog && mainHandler != null) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // followUpKeys is reused: it is cleared and given the key's stored
                                // description, possibly null, as its only element, and that
                                // element is read back as the new description when the follow-up
                                // closes.
                                followUpKeys.clear();
                                followUpKeys.add(getDescription(reportModel.getKey()));
                                if (activityRef != null && activityRef.get() != null) {
                                    FollowUpReportDialog followUpDialog = new FollowUpReportDialog(
                                            activityRef.get(), followUpKeys);
                                    followUpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface followUpInterface) {
                                            if (followUpKeys != null && followUpKeys.size() > 0) {
                                                saveDescription(reportModel.getKey(), followUpKeys.get(0));
                                            }
                                            notifyReportResult(reportModel);
                                            // reopen the report dialog after "reselect"
                                            if (pendingRetry) {
                                                // pendingRetry is cleared right after posting, so
                                                // one reselect reopens the report dialog once,
                                                // showing the selection just saved.
                                                mainHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showReportDialog(reportModel);
                                                    }
                                                }, dismissDelay);
                                                pendingRetry = false;
                                            }
                                        }
                                    });
                                    followUpDialog.setOnReselectClickListener(new View.OnClickListener() { // reselect
                                        @Override
                                        public void onClick(View v) {
                                            allowCallback = false; // so no listener callback
                                            pendingRetry = true;
                                        }
                                    });
                                    followUpDialog.setOnFinishListener(new ReportItemListener<Void>() { // finish
                                        @Override
                                        public void onItemClick(View view, Void data, int index) {
                                            userInteracted = true;
                                        }
                                    });
                                    followUpDialog.show();
                                }
                            }
                        }, dismissDelay);
                        // Cleared right after posting, so a later dismissal of a reopened dialog
                        // opens no follow-up unless dislike is pressed again.
                        pendingFollowUpDialog = false;
                    }
                    if (pendingReportCallback && mainHandler != null) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (reportCallback != null) {
                                    reportCallback.onReport(reportModel);
                                }
                            }
                        }, dismissDelay);
                        pendingReportCallback = false;
                    }
                }
            });

            dialog.setOnDislikeListener(new ReportItemListener<Void>() { // dislike
                @Override
                public void onItemClick(View view, Void data, int index) {
                    // The flags set here are read by the dismiss listener, which then reports
                    // nothing for this close and posts the follow-up dialog.
                    if (dialog != null) {
                        dialog.dismiss();
                        allowCallback = false;  // so no listener callback
                        pendingFollowUpDialog = true;
                    }
                }
            });

            dialog.setOnReportClickListener(new View.OnClickListener() { // report
                @Override
                public void onClick(View v) {
                    // Does not dismiss the dialog itself; reportCallback.onReport runs only after
                    // the dialog closes by some other path.
                    allowCallback = false; // so no listener callback
                    pendingReportCallback = true;
                }
            });

            dialog.setOnFinishListener(new ReportItemListener<Void>() { // finish
                @Override
                public void onItemClick(View view, Void data, int index) {
                    if (dialog != null) {
                        dialog.dismiss();
                        // Marks the close as user-driven, so notifyReportResult reports result
                        // action 1 instead of 2.
                        userInteracted = true;
                    }
                }
            });

            dialog.show();
        }
    }

    private void notifyReportResult(ReportModel model) {
        // Skipped when no listener is set or a button suppressed it; e.g. after dislike, the main
        // dialog's dismissal reports nothing and the follow-up's dismissal reports the result.
        if (reportListener != null && allowCallback) {
            model.setResultAction(userInteracted ? 1 : 2);
            model.setActionType(2);
            reportListener.onReportResult(model);
        }
        // Reset even when nothing was sent, so a suppression covers exactly one dismissal.
        allowCallback = true;
        userInteracted = false;
    }

    private void saveSelectedItems(String key, List<ReportItem> selectedItems) {
        // Stores a new list holding only items with isSelected set; a null or empty input stores
        // an empty list, which hasReportData treats as no data.
        List<ReportItem> selectedItemsTmp = new ArrayList<>();
        if (selectedItems != null && selectedItems.size() > 0) {
            for (ReportItem reportItem : selectedItems) {
                if (reportItem.isSelected) {
                    selectedItemsTmp.add(reportItem);
                }
            }
        }
        selectedItemsByKey.put(key, selectedItemsTmp);
    }

    // Marks the configured items that were selected last time for this key.
    private List<ReportItem> applySelection(String key) {
        // With no configured items the dialog is given null.
        if (reportItems == null || reportItems.isEmpty()) {
            return null;
        }
        List<ReportItem> selectedItems = selectedItemsByKey == null ? null : selectedItemsByKey.get(key);
        if (selectedItems == null || selectedItems.isEmpty()) {
            for (ReportItem reportItem : reportItems) {
                reportItem.isSelected = false;
            }
            return reportItems;
        }

        for (ReportItem reportItem : reportItems) {
            reportItem.isSelected = false;
            for (ReportItem selectedItem : selectedItems) {
                // Items match by equal non-empty content text, so an item with empty content is
                // never preselected; e.g. a saved item with content X selects every configured
                // item whose content is X.
                if (!TextUtils.isEmpty(selectedItem.content)
                        && !TextUtils.isEmpty(reportItem.content)
                        && selectedItem.content.equals(reportItem.content)) {
                    reportItem.isSelected = true;
                    break;
                }
            }
        }
        return reportItems;
    }

    private void saveDescription(String key, String description) {
        // An empty description, or an empty key, stores "" rather than skipping the put, so the
        // key gets an entry either way.
        if (TextUtils.isEmpty(description) || TextUtils.isEmpty(key)) {
            description = "";
        }
        descriptionByKey.put(key, description);
    }

    private String getDescription(String key) {
        return descriptionByKey == null ? null : descriptionByKey.get(key);
    }

    public void setReportCallback(ReportCallback listener) {
        reportCallback = listener;
    }

    public boolean hasReportData(String key) {
        List<ReportItem> items = selectedItemsByKey == null ? null : selectedItemsByKey.get(key);
        String description = descriptionByKey == null ? null : descriptionByKey.get(key);
        return (items != null && !items.isEmpty()) || !TextUtils.isEmpty(description);
    }

    // delta number changed between two selected state
    public int getChangeCount(String key) {
        List<ReportItem> selectedItems = selectedItemsByKey == null ? null : selectedItemsByKey.get(key);
        List<ReportItem> savedItems = savedItemsByKey == null ? null : savedItemsByKey.get(key);
        String description = descriptionByKey == null ? null : descriptionByKey.get(key);
        String savedDescription = savedDescriptionByKey == null ? null : savedDescriptionByKey.get(key);

        int changeNum = 0;
        // Compares sizes only: 2 saved items and 3 current gives 1, and swapping one item for
        // another at the same count gives 0. The description then adds 1 when newly set and
        // subtracts 1 when cleared.
        if (savedItems != null && !savedItems.isEmpty()) { // has saved items
            if (selectedItems != null && !selectedItems.isEmpty()) { // has selected items
                changeNum = selectedItems.size() - savedItems.size();
            } else {
                changeNum = 0 - savedItems.size();
            }
        } else if (selectedItems != null && !selectedItems.isEmpty()) {
            changeNum = selectedItems.size();
        }

        if (!TextUtils.isEmpty(savedDescription)) { // has saved description
            if (TextUtils.isEmpty(description)) { // current null -> cancel
                changeNum--;
            }
        } else if (!TextUtils.isEmpty(description)) {
            changeNum++;
        }
        return changeNum;
    }

    // Compares the current selection with the saved one, then saves the current one.
    public int getChangeState(String key) {
        List<ReportItem> selectedItems = selectedItemsByKey == null ? null : selectedItemsByKey.get(key);
        List<ReportItem> savedItems = savedItemsByKey == null ? null : savedItemsByKey.get(key);
        String description = descriptionByKey == null ? null : descriptionByKey.get(key);
        String savedDescription = savedDescriptionByKey == null ? null : savedDescriptionByKey.get(key);

        // The snapshot is overwritten after the old values are read, so this compares against the
        // previous snapshot, and a second call right after compares the state with itself.
        if (savedItemsByKey != null && selectedItemsByKey != null) {
            savedItemsByKey.put(key, selectedItemsByKey.get(key));
        }
        if (savedDescriptionByKey != null && descriptionByKey != null) {
            savedDescriptionByKey.put(key, descriptionByKey.get(key));
        }

        int listState;
        // Each part gives 6 when saved and current are non-empty and equal, 4 when there was a
        // saved value but it differs or is gone, 2 when only a current value exists, and 5 when
        // neither exists.
        if (savedItems != null && !savedItems.isEmpty()) { // has saved items
            if (selectedItems != null && !selectedItems.isEmpty() && sameItems(savedItems, selectedItems)) {
                listState = 6;
            } else {
                listState = 4;
            }
        } else if (selectedItems != null && !selectedItems.isEmpty()) {
            listState = 2;
        } else {
            listState = 5;
        }

        int descriptionState;
        if (!TextUtils.isEmpty(savedDescription)) { // has saved description
            if (!TextUtils.isEmpty(description) && savedDescription.equals(description)) {
                descriptionState = 6;
            } else {
                descriptionState = 4;
            }
        } else if (!TextUtils.isEmpty(description)) {
            descriptionState = 2;
        } else {
            descriptionState = 5;
        }

        // Any 4 wins; 2 with 2 or 5 gives 2; 5 with 2 gives 2; 5 with 5 gives 5; a list 5 with
        // description 6 gives 6; 6 with 5 or 6 gives 6; the rest, 2 with 6 or 6 with 2, fall to 4.
        // E.g. saved {A}, current {A} and no descriptions gives 6 and 5, so 6.
        if (listState == 4 || descriptionState == 4) return 4;
        if (listState == 2 && (descriptionState == 2 || descriptionState == 5)) return 2;
        if (listState == 5 && descriptionState == 2) return 2;
        if (listState == 5 && descriptionState == 5) return 5;
        if (listState == 5) return 6;
        if (listState == 6 && (descriptionState == 5 || descriptionState == 6)) return 6;
        return 4;
    }

    public List<ReportItem> takeSelectedItems(String key, boolean cancelOrSend) {
        // true removes the key from both the current and saved maps after reading; false only
        // reads.
        List<ReportItem> result = selectedItemsByKey == null ? null : selectedItemsByKey.get(key);
        if (cancelOrSend) { // take by send action
            if (selectedItemsByKey != null) {
                selectedItemsByKey.remove(key);
            }
            if (savedItemsByKey != null) {
                savedItemsByKey.remove(key);
            }
        }
        return result;
    }

    public String takeDescription(String key, boolean cancelOrSend) {
        // Same read-and-optionally-clear rule as takeSelectedItems, applied to the description
        // maps.
        String result = descriptionByKey == null ? null : descriptionByKey.get(key);
        if (cancelOrSend) { // take by send action
            if (descriptionByKey != null) {
                descriptionByKey.remove(key);
            }
            if (savedDescriptionByKey != null) {
                savedDescriptionByKey.remove(key);
            }
        }
        return result;
    }

    // compare two selected lists
    private boolean sameItems(List<ReportItem> items1, List<ReportItem> items2) {
        // Set comparison by content in both directions, ignoring order and repeats, so {A, A} and
        // {A} are equal. Every item's content must be non-null, since equals is called on it.
        if (items1 == null && items2 == null) {
            return true;
        }
        if (items1 == null || items2 == null) {
            return false;
        }
        for (int index2 = 0; index2 < items2.size(); index2++) {
            boolean isContains = false;
            for (int index1 = 0; index1 < items1.size(); index1++) {
                if (items2.get(index2).content.equals(items1.get(index1).content)) {
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                return false;
            }
        }
        for (int index1 = 0; index1 < items1.size(); index1++) {
            boolean isContains = false;
            for (int index2 = 0; index2 < items2.size(); index2++) {
                if (items1.get(index1).content.equals(items2.get(index2).content)) {
                    isContains = true;
                    break;
                }
            }
            if (!isContains) {
                return false;
            }
        }
        return true;
    }
}
