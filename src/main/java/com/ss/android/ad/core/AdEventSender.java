package com.ss.android.ad.core;

import android.content.Context;

public class AdEventSender {

    /**
     * The ad event that goes out when an ad's landing page or web url is opened: the event tag
     * and label, the ad and its log extra, and an extra value.
     */
    public static class AdEventParams {
        public final Context context;
        public final String tag;
        public final String label;
        public final long adId;
        public final String logExtra;
        public final long extValue;

        public AdEventParams(Context context, String tag, String label, long adId, String logExtra) {
            this(context, tag, label, adId, logExtra, 0);
        }

        public AdEventParams(Context context, String tag, String label, long adId, String logExtra, long extValue) {
            this.context = context;
            this.tag = tag;
            this.label = label;
            this.adId = adId;
            this.logExtra = logExtra;
            this.extValue = extValue;
        }
    }
}
