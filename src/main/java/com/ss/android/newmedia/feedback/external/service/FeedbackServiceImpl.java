/*
 * Implements the feedback service with two operations. checkNewFeedback starts a FeedbackCheckTask
 * and waits on a main-looper WeakHandler for a message whose what is 10 and which carries
 * FeedbackLoadParams; isFeedbackActivity tests an activity's type. If any loaded item has
 * newReplyFlag 1, FeedbackManager is told there is new feedback and the callback receives true;
 * otherwise the callback receives false. The private constructor only calls
 * FeedbackManager.getInstance().
 */
package com.ss.android.newmedia.feedback.external.service;

import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.common.businessinterface.feedback.IFeedbackService;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.feedback.FeedbackActivity;
import com.ss.android.newmedia.feedback.FeedbackManager;
import com.ss.android.newmedia.feedback.FeedbackLoadParams;

public class FeedbackServiceImpl implements IFeedbackService {
    @Override
    public void checkNewFeedback(String feedbackAppKey, OnCheckNewFeedbackCallback callback) {
        // An empty app key reports false right away, but the method does not return here, so the
        // task below still runs.
        if (TextUtils.isEmpty(feedbackAppKey) && callback != null) {
            callback.onCallback(false);
        }

        FeedbackActivity.FeedbackCheckTask feedbackCheckTask = new FeedbackActivity.FeedbackCheckTask(NewMediaApplication.getInst(), feedbackAppKey, new WeakHandler(
                Looper.getMainLooper(), new WeakHandler.IHandler() {
            @Override
            public void handleMsg(Message msg) {
                // Other what values are ignored, as are a null result, a result that is not
                // FeedbackLoadParams, and an empty item list; in those cases the callback is not
                // called.
                if (msg.what == 10) {
                    if (!(msg.obj instanceof FeedbackLoadParams)) {
                        return;
                    }
                    FeedbackLoadParams obj = (FeedbackLoadParams) msg.obj;
                    if (obj.items == null || obj.items.size() <= 0) {
                        return;
                    }
                    int count = obj.items.size();
                    boolean hasNewReply = false;
                    // Stops at the first item with newReplyFlag 1; with flags 0, 1, 0 the loop
                    // stops at index 1.
                    for (int i = 0; i < count; ++i) {
                        if (obj.items.get(i).newReplyFlag == 1) {
                            hasNewReply = true;
                            break;
                        }
                    }
                    // The manager flag is only set to true here and is never cleared by this
                    // method.
                    if (hasNewReply) {
                        FeedbackManager.getInstance().setHasNewFeedback(true);
                    }
                    if (callback != null) {
                        callback.onCallback(hasNewReply);
                    }
                }
            }
        }));
        feedbackCheckTask.execute();
    }

    @Override
    public boolean isFeedbackActivity(Activity activity) {
        if (activity == null)
            return false;
        return activity instanceof FeedbackActivity;
    }

    private FeedbackServiceImpl() {
        FeedbackManager.getInstance();
    }
}
