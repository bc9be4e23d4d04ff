/*
 * Mutable event pairing a success flag with a message, defaulting to false and null.
 */
package com.ss.android.account.bus.event;

/**
 * 成功或失败的状态事件
 */
public class StatusEvent {

    public boolean success;
    public String message;
}
