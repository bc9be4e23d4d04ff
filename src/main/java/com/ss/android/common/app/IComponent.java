package com.ss.android.common.app;

/**
 * A screen (activity or fragment) that reports its own state.
 */
public interface IComponent {
    /** Between onResume and onPause. */
    boolean isActive();

    /** Its views exist and may be touched. */
    boolean isViewValid();

    boolean isDestroyed();
}
