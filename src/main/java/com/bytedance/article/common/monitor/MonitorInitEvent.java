package com.bytedance.article.common.monitor;

/**
 * Posted on the message bus when the monitor has started; a status above 0 means it is ready.
 */
public class MonitorInitEvent {
    public final int status;

    public MonitorInitEvent(int status) {
        this.status = status;
    }
}
