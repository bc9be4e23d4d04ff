/*
 * Holds one ad event's values: tag, label, whether it is an ad, ad id, log extra, an extra number,
 * extra JSON and an event source. Callers set only the fields they need on Builder and then call
 * build; fields left unset keep Java defaults (null, 0, false). The constructor copies each field
 * from the builder, so later setter calls on the same Builder do not change an event already
 * built, and one Builder can produce several events. The JSONObject is kept by reference, so
 * changes made to it after build show in the event.
 */
package com.ss.android.downloadad.api.model;

import org.json.JSONObject;

/**
 * One ad event of a download (click, start, finish...), made with its Builder.
 */
public class AdEvent {
    private final String tag;
    private final String label;
    private final boolean isAd;
    private final long adId;
    private final String logExtra;
    private final long extValue;
    private final JSONObject extJson;
    private final int eventSource;

    private AdEvent(Builder builder) {
        tag = builder.tag;
        label = builder.label;
        isAd = builder.isAd;
        adId = builder.adId;
        logExtra = builder.logExtra;
        extValue = builder.extValue;
        extJson = builder.extJson;
        eventSource = builder.eventSource;
    }

    public static class Builder {
        private String tag;
        private String label;
        private boolean isAd;
        private long adId;
        private String logExtra;
        private long extValue;
        private JSONObject extJson;
        private int eventSource;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setIsAd(boolean isAd) {
            this.isAd = isAd;
            return this;
        }

        public Builder setAdId(long adId) {
            this.adId = adId;
            return this;
        }

        public Builder setLogExtra(String logExtra) {
            this.logExtra = logExtra;
            return this;
        }

        public Builder setExtValue(long extValue) {
            this.extValue = extValue;
            return this;
        }

        public Builder setExtJson(JSONObject extJson) {
            this.extJson = extJson;
            return this;
        }

        public Builder setEventSource(int eventSource) {
            this.eventSource = eventSource;
            return this;
        }

        public AdEvent build() {
            return new AdEvent(this);
        }
    }
}
