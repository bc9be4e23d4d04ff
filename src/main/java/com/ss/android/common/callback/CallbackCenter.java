package com.ss.android.common.callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callbacks registered per TYPE, called in registration order on the notifying thread. A
 * callback is kept (strongly) until removed and is registered at most once per type.
 */
public class CallbackCenter {
    private static final Map<TYPE, List<SSCallback>> sCallbacks = new HashMap<>();

    /**
     * A callback channel; channels are told apart by instance, not by name.
     */
    public static class TYPE {
        private final String mName;

        public TYPE(String name) {
            mName = name;
        }

        @Override
        public String toString() {
            return mName;
        }

        /**
         * Whether params fit this channel; the plain channel takes any params. Channels that expect
         * particular params override it.
         */
        public boolean checkParams(Object... params) {
            return true;
        }

        /**
         * True when there are exactly count params and each is null or an instance of its type.
         */
        protected boolean checkParamsTypeMatch(Object[] params, int count, Class<?>... types) {
            if (params == null || params.length != count || types == null || types.length < count) {
                return false;
            }
            for (int i = 0; i < count; i++) {
                if (params[i] != null && !types[i].isInstance(params[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    public static void addCallback(TYPE type, SSCallback callback) {
        if (type == null || callback == null) {
            return;
        }
        synchronized (sCallbacks) {
            List<SSCallback> list = sCallbacks.get(type);
            if (list == null) {
                list = new ArrayList<>();
                sCallbacks.put(type, list);
            }
            if (!list.contains(callback)) {
                list.add(callback);
            }
        }
    }

    public static void removeCallback(TYPE type, SSCallback callback) {
        if (type == null || callback == null) {
            return;
        }
        synchronized (sCallbacks) {
            List<SSCallback> list = sCallbacks.get(type);
            if (list != null) {
                list.remove(callback);
            }
        }
    }

    /**
     * Calls every callback of the type with the params; a callback added or removed during the
     * notification takes effect from the next one.
     */
    public static void notifyCallback(TYPE type, Object... params) {
        if (type == null) {
            return;
        }
        List<SSCallback> snapshot;
        synchronized (sCallbacks) {
            List<SSCallback> list = sCallbacks.get(type);
            if (list == null || list.isEmpty()) {
                return;
            }
            snapshot = new ArrayList<>(list);
        }
        for (SSCallback callback : snapshot) {
            callback.onCallback(params);
        }
    }
}
