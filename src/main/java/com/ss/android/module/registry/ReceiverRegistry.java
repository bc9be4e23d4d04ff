/*
 * Static table that maps a broadcast action to the service entries that should receive it.
 * initReceivers fills it when the class loads, and ReceiverDelegate reads it for each broadcast.
 */
package com.ss.android.module.registry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiverRegistry {

    private static Map<String, List<ServiceEntry>> receiversByAction = new HashMap<>();

    static {
        initReceivers();
    }

    /**
     * Returns null for an action with no entry, so callers must check.
     */
    public static List<ServiceEntry> getReceivers(String action) {
        return receiversByAction.get(action);
    }

    static void initReceivers() {
    }
}
