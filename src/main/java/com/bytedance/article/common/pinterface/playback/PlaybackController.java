/*
 * Playback control contract covering pause, seek, speed, mute, window sizes, progress and
 * playing-state queries. Nested callback types deliver a result as a plain Object and signal the
 * end of playback.
 */
package com.bytedance.article.common.pinterface.playback;

public interface PlaybackController {

	void pause();

	void setCallback(PlaybackResultCallback callback);

	void setSpeed(int speed);

	void setWindow(int primarySize, int secondarySize);

	void seekTo(int start);

	int getProgress();

	interface PlaybackResultCallback {

		void onResult(Object result);
	}

	interface PlaybackEndListener {

		void onEnded();
	}

	void setMuted(boolean isMute);

	boolean isPlaying();
}
