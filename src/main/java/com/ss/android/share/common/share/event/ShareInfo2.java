/*
 * Pairs a ShareEventData with the JSON key, position and event name that ShareEventReporter reads
 * when reporting a result. The data is fixed at construction; position defaults to 0 and the key
 * and event name to null until set.
 */
package com.ss.android.share.common.share.event;

public class ShareInfo2 {
	private String key;
	private String eventName;
	private int position;
	private ShareEventData content;

	public ShareInfo2(ShareEventData data) {
		this.content = data;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public ShareEventData getContent() {
		return content;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
