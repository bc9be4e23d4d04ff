package com.ss.android.common.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's screens that record themselves, oldest first, each under a key that survives
 * recreation of its activity.
 */
public class ActivityStackManager {
    private static final List<StackRecorder> sRecorders = new ArrayList<>();
    private static int sSerial;

    public interface StackRecorder {
        String getRecorderKey();
    }

    public static synchronized String buildKey(Activity activity) {
        sSerial++;
        return activity.getClass().getName() + "@" + System.identityHashCode(activity) + "#" + sSerial;
    }

    /**
     * A recorder whose key is already listed replaces the old entry, which moves to the top.
     */
    public static synchronized void addRecorder(StackRecorder recorder) {
        if (recorder == null) {
            return;
        }
        removeRecorder(recorder);
        sRecorders.add(recorder);
    }

    public static synchronized void removeRecorder(StackRecorder recorder) {
        if (recorder == null) {
            return;
        }
        String key = recorder.getRecorderKey();
        Iterator<StackRecorder> iterator = sRecorders.iterator();
        while (iterator.hasNext()) {
            StackRecorder r = iterator.next();
            if (r == recorder || (key != null && key.equals(r.getRecorderKey()))) {
                iterator.remove();
            }
        }
    }
}
