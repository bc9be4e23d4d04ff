package com.ss.android.common.app;

/**
 * Keeps objects (listeners, callbacks) strongly referenced for as long as the screen lives.
 */
public interface IStrongRefContainer {
    <T> T putToStrongRefContainer(T entity);

    <T> void removeFromStrongRefContainer(T entity);
}
