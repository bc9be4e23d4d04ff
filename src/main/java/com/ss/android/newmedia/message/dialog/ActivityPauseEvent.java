package com.ss.android.newmedia.message.dialog;

/**
 * Posted on the message bus when the foreground activity pauses.
 */
public class ActivityPauseEvent {
}
