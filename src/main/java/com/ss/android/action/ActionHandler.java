/*
 * Sends one dislike event in the background and processes the result. handleAction hands the event
 * to ActionDispatcher, then, if the network is up, starts an ActionSendThread with this object's
 * handler. The thread replies with message 1005 or 1006 carrying the event list, and handleMsg
 * routes it to the list or single-event path. Failures are ignored on both paths.
 */
package com.ss.android.action;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.model.DislikeEvent;

import java.util.Iterator;
import java.util.List;

public class ActionHandler implements WeakHandler.IHandler {

    /**
     * Passed to every ActionSendThread; the messages those threads send come back to handleMsg.
     */
    protected final Handler handler = new WeakHandler(this);
    protected final Context context;

    public ActionHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void handleMsg(Message msg) {
        boolean success;
        // 1005: send succeeded, 1006: send failed
        switch (msg.what) {
            case 1005:
                success = true;
                break;
            case 1006:
                success = false;
                break;
            default:
                return;
        }

        // ActionSendThread always sends a List, so that is the usual branch; the single-event
        // branch covers messages carrying one DislikeEvent.
        List<DislikeEvent> list = msg.obj instanceof List ? (List<DislikeEvent>)msg.obj : null;
        if (list != null) {
            handleActionList(success, list);
        } else {
            DislikeEvent actionObj = msg.obj instanceof DislikeEvent ? (DislikeEvent)msg.obj : null;
            if(actionObj != null && actionObj.isValid())
                handleSingleAction(success, actionObj);
        }
    }

    public void handleAction(DislikeEvent actionObj) {
        if(actionObj == null || !actionObj.isValid())
            return;
        // The event is handed to the dispatcher before the network check, so it is recorded even
        // when nothing is sent.
        ActionDispatcher.getInstance().addAction(actionObj);
        if (context == null || !NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        ActionSendThread thread = new ActionSendThread(context, handler, actionObj);
        thread.start();
    }

    private void handleSingleAction(boolean success, DislikeEvent actionObj) {
        if(!success)
            return;
        if(actionObj == null || !actionObj.isValid())
            return;
        // After a successful send the event is removed through the dispatcher.
        ActionDispatcher.getInstance().removeAction(actionObj);
    }

    private void handleActionList(boolean success, List<DislikeEvent> events) {
        if(!success)
            return;
        if (events == null || events.size() == 0) {
            return;
        }
        // Null or invalid entries are removed from the list in place before it is passed to the
        // dispatcher.
        Iterator<DislikeEvent> it = events.iterator();
        while (it.hasNext()) {
            DislikeEvent actionObj = it.next();
            if (actionObj == null || !actionObj.isValid()) {
                it.remove();
            }
        }
        ActionDispatcher.getInstance().addActions(events);
    }
}
