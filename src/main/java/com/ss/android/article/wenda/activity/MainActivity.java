/*
 * Each new instance of this main screen finishes every earlier instance still reachable through a
 * static set of weak references, then registers itself; onDestroy unregisters it.
 */
package com.ss.android.article.wenda.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ss.android.wenda.main.activity.MainActivity2;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class MainActivity extends MainActivity2 {
    /**
     * Weak references let finished activities be collected even if onDestroy never runs; entries
     * whose referent is gone are skipped.
     */
    private static Set<WeakReference<MainActivity>> instances = new HashSet<>();
    /**
     * One reference object per instance. WeakReference compares by identity, so the object added
     * in onCreate is the one that can be removed in onDestroy.
     */
    private WeakReference<MainActivity> selfRef = new WeakReference<>(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Errors in the cleanup are swallowed so the superclass onCreate still runs.
        try {
            for(WeakReference<MainActivity> instance: instances) {
                if(instance != null) {
                    Activity oldActivity = instance.get();
                    if(oldActivity != null && oldActivity != this) {
                        oldActivity.finish();
                    }
                }
            }
            instances.clear();
            instances.add(selfRef);
        } catch (Throwable t) {
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            instances.remove(selfRef);
        } catch (Throwable t) {
        }
    }
}
