/*
 * Immutable key and value pair posted as an event; the no-argument constructor gives empty strings
 * rather than null.
 */
package com.ss.android.account.bus.event;

public class StringPairEvent {

    public final String key;
    public final String value;

    public StringPairEvent() {
        this.key = "";
        this.value = "";
    }

    public StringPairEvent(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
