/*
 * Provides one shared object that registers itself as the ActionConfig service when it is first
 * created. It keeps a single setting, the repost input hint, which is refreshed from server
 * settings and saved to and loaded from SharedPreferences. Dislike events and item actions are
 * forwarded to whatever ActionService the ServiceManager returns, and calls are dropped when none
 * is registered. The remaining config callbacks do nothing.
 */
package com.ss.android.action;

import android.content.SharedPreferences;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceRegistry;
import com.ss.android.ActionConfig;
import com.ss.android.model.DislikeEvent;
import com.ss.android.model.SpipeItem;

import java.util.List;

import org.json.JSONObject;

public class ActionDispatcher implements ActionConfig {

    protected String repostInputHint;
    /**
     * Created lazily by getInstance; the constructor's registration runs only when this is first
     * created.
     */
    private static ActionDispatcher sInstance;

    public static ActionDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new ActionDispatcher();
        }
        return sInstance;
    }

    private ActionDispatcher() {
        ServiceRegistry.register(ActionConfig.class, this);
    }

    @Override
    public void onConfigUpdate() {

    }

    @Override
    public void onAccountRefresh() {

    }

    @Override
    public void onSettingsFetched() {

    }

    @Override
    public boolean onServerSettings(JSONObject json) {
        // optString returns "" for a missing key, so a response without the key replaces a stored
        // hint: with "abc" stored, "" differs from "abc", so the field becomes "" and true is
        // returned.
        String hint = json.optString("repost_input_hint");
        boolean change = false;
        if (!StringUtils.equal(hint, repostInputHint)) {
            repostInputHint = hint;
            change = true;
        }
        // True only when the hint actually changed.
        return change;
    }

    @Override
    public void onCollectSettings(boolean externalSource) {}

    @Override
    public void onLocalSettings(JSONObject json) {}

    @Override
    public void onSaveSettings(SharedPreferences.Editor editor) {
        editor.putString("repost_input_hint", repostInputHint);
    }

    @Override
    public void onLoadSettings(SharedPreferences settings) {
        // Stays null until a hint has been saved once.
        repostInputHint = settings.getString("repost_input_hint", null);
    }

    public void addAction(DislikeEvent actionObj) {
        // The service is looked up on every call, so one registered later is picked up, and a
        // missing one turns the call into a no-op.
        ActionService service = ServiceManager.getService(ActionService.class);
        if (service != null) {
            service.addAction(actionObj);
        }
    }

    public void removeAction(DislikeEvent actionObj) {
        ActionService service = ServiceManager.getService(ActionService.class);
        if (service != null) {
            service.removeAction(actionObj);
        }
    }

    public void addActions(List<DislikeEvent> actionObjs) {
        ActionService service = ServiceManager.getService(ActionService.class);
        if (service != null) {
            // A null or empty list is ignored, but that check runs only once a service exists.
            if (actionObjs == null || actionObjs.size() <= 0) {
                return;
            }
            service.addActions(actionObjs);
        }
    }

    public void sendItemAction(int actionType, long groupId, SpipeItem data){
        ActionService service = ServiceManager.getService(ActionService.class);
        if (service != null) {
            service.sendItemAction(actionType, groupId, data);
        }
    }

    public void sendItemActionWithFlag(int actionType, long groupId, SpipeItem data,
            boolean isSaveLiked){
        ActionService service = ServiceManager.getService(ActionService.class);
        if (service != null) {
            service.sendItemActionWithFlag(actionType, groupId, data, isSaveLiked);
        }
    }
}
