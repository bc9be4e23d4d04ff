package com.bytedance.article.common.monitor;

/**
 * Marks the application object whose start-up stages the monitor times.
 */
public interface IBootLogger {
}
