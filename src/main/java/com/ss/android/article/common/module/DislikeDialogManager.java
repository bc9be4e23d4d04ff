/*
 * Keeps one lazily created manager that shows dislike dialogs. Before showing a new dialog it
 * dismisses the one it showed last, and it tracks that dialog only through a weak reference.
 * Screen events from each dialog go through whatever callback setIScreenEventCallback last stored.
 * adjustDialogPosition computes a position beside an anchor view and hands it to a
 * PlaybackController. onDestroy drops the instance and its state.
 */
package com.ss.android.article.common.module;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.article.common.callback.ScreenEventCallback;
import com.bytedance.article.common.pinterface.playback.PlaybackController;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.frameworks.core.event.EventParams;
import com.ss.android.article.base.feature.app.constant.ArticleDimens;
import com.ss.android.article.base.ui.DislikeDialog;
import com.ss.android.wenda.api.entity.feed.FilterWord;

import java.lang.ref.WeakReference;
import java.util.List;

public class DislikeDialogManager {

    private ScreenEventCallback mIScreenEventCallBack;

    public void setIScreenEventCallback(ScreenEventCallback callBack) {
        mIScreenEventCallBack = callBack;
    }

    public static DislikeDialogManager sDislikeDialogManager;
    /**
     * Weak, so the manager does not keep a dismissed dialog and its Activity alive; get() may
     * return null.
     */
    WeakReference<DislikeDialog> lastDialogRef;


    private DislikeDialogManager() {
    }

    public static DislikeDialogManager getInstance() {
        if (sDislikeDialogManager == null) {
            sDislikeDialogManager = new DislikeDialogManager();
        }
        return sDislikeDialogManager;
    }

    public void showDislikeDialog(Activity activity,
                                  View anchorView,
                                  List<FilterWord> filterWords,
                                  String dataId,
                                  long itemId, boolean showUgcReport, PlaybackController.PlaybackResultCallback playbackResultCallback,
                                  PlaybackController.PlaybackEndListener playbackEndListener,
                                  String logPb) {
        // Shows nothing if any of these four arguments is null; filterWords, dataId and logPb are
        // not checked here.
        if (anchorView == null
                || activity == null
                || playbackResultCallback == null
                || playbackEndListener == null) {
            return;
        }

        if (lastDialogRef != null && lastDialogRef.get() != null) {
            DislikeDialog lastDialog = lastDialogRef.get();
            lastDialog.dismiss();
        }

        DislikeDialog dislikeDialog = new DislikeDialog(activity,
                filterWords,
                dataId,
                itemId,
                logPb);

        // Reads the manager field at each event instead of capturing it, so a callback set later
        // still applies and a null one drops the event.
        dislikeDialog.setEventCallback(new ScreenEventCallback() {
            @Override
            public void screenEventCallBack(EventParams eventParams) {
                if (mIScreenEventCallBack != null) {
                    mIScreenEventCallBack.screenEventCallBack(eventParams);
                }
            }
        });
        dislikeDialog.setCallback(playbackResultCallback);
        dislikeDialog.setConfirmCallback(playbackEndListener);
        lastDialogRef = new WeakReference<>(dislikeDialog);
        dislikeDialog.show();
    }

    /**
     * Returns early on any null argument. Otherwise it places the window below the anchor when the
     * space under it exceeds the needed height, and above it if not. It then pauses the controller
     * and sets its window at x 0.
     */
    public void adjustDialogPosition(Context context,
                                     PlaybackController playbackController,
                                     View anchorView) {
        if (playbackController == null || anchorView == null || context == null) {
            return;
        }

        playbackController.setCallback(null);
        final int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int screenWidth = UIUtils.getScreenWidth(context);
        int screenHeight = UIUtils.getScreenHeight(context);
        final int statusBarHeight = UIUtils.getStatusBarHeight(context);
        final int imgMarginEnd = ArticleDimens.feedItemHorizontalMargin;
        // Example: screen 1080, anchor x 900, margin 30 and shift 10 give 1080 - 900 - 30 + 10 =
        // 160.
        final int dislikeX = screenWidth - location[0] - imgMarginEnd +
                ArticleDimens.dislikeDialogArrowShift;
        // Example: screen 1920, anchor top 1500, height 100 and icon space 20 leave 300.
        final int bottomSpace = screenHeight - location[1] - anchorView.getHeight() - ArticleDimens.dislikeDialogPopIconSpace;
        int dialogHeight = playbackController.getProgress();
        boolean isPlaying = playbackController.isPlaying();
        if (isPlaying) {
            // Integer division, so 200 becomes 250.
            dialogHeight += dialogHeight / 4;

        }
        // place the dialog below the anchor when there is room, otherwise above it
        final int dislikeY;
        if (bottomSpace > dialogHeight) {
            playbackController.setMuted(true);
            // Example: top 1500, status bar 60, height 100, padding 0 and icon space 20 give 1560.
            dislikeY = location[1] - statusBarHeight + anchorView.getHeight()
                    - anchorView.getPaddingBottom() + ArticleDimens.dislikeDialogPopIconSpace;
            playbackController.seekTo(dislikeX);
        } else {
            playbackController.setMuted(false);
            // Example: top 1500, height 250, status bar 60, padding 0 and icon space 20 give 1170.
            dislikeY = location[1] - dialogHeight - statusBarHeight + anchorView.getPaddingTop() - ArticleDimens.dislikeDialogPopIconSpace;
            playbackController.setSpeed(dislikeX);
        }

        playbackController.pause();
        playbackController.setWindow(0, dislikeY);
    }

    /**
     * Nulls the static instance too, so getInstance then builds a new manager while old references
     * keep a cleared one.
     */
    public void onDestroy() {
        sDislikeDialogManager = null;
        lastDialogRef = null;
        mIScreenEventCallBack = null;

    }

    public void onResume() {

    }

    public DislikeDialog getLastDislikeDialog() {
        if (lastDialogRef != null) {
            return lastDialogRef.get();
        }
        return null;
    }
}
