/*
 * Logs string event, label and extra triples, and has an enabled-state query.
 */
package com.bytedance.article.common.pinterface.playback;

public interface PlaybackReporter {

	void logEvent(String event, String label, String extra);

	boolean isEnabled();
}
