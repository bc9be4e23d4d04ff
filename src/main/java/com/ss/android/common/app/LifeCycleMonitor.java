package com.ss.android.common.app;

/**
 * Told of its host screen's life-cycle.
 */
public interface LifeCycleMonitor {
    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /**
     * Does nothing; override the calls of interest.
     */
    class Stub implements LifeCycleMonitor {
        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy() {
        }
    }
}
