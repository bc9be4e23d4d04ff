/*
 * Reports ad events to analytics and checks their data quality along the way. Each convenience
 * overload builds or unpacks the event fields and passes them to the eight-argument onAdEvent.
 * That method scores the ad id, log_extra and label into an error code and reports it to
 * MonitorToutiao under an event name chosen by eventType, then forwards the event to
 * MobClickCombiner. On local test channels it also shows debug toasts, using the static sLastModel
 * to catch back-to-back duplicates.
 */
package com.ss.android.common.ad;

import android.content.Context;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.R;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MobAdClickCombiner {

    /**
     * The last valid event seen on a test channel, compared with the next event to spot an
     * immediate repeat; it is never set outside test channels.
     */
    private static AdEventModel sLastModel;

    public static void onAdEvent(AdEventModel model) {
        // A null model is dropped without being logged; test channels get a warning toast.
        if (model == null) {
            if (isTestChannel()) {
                Context ctx = AbsApplication.getAppContext();
                ToastUtils.showToastWithDuration(ctx, ctx.getString(R.string.debug_waring_event_model_null), 3000);
            }
            return;
        }

        // Model events pass eventType 0, so they are monitored as ad_event_unknown.
        onAdEvent(AbsApplication.getAppContext(), model.getCategory(), model.getTag(),
                model.getLabel(), model.getAdId(), model.getExtValue(), model.getExtJson(), 0);
    }

    public static void onAdEvent(Context context, String tag, String label, long adId, String logExtra, int eventType) {
        JSONObject extJson = new JSONObject();

        try {
            // putOpt skips a null logExtra, so the event later counts as missing log_extra.
            extJson.putOpt("log_extra", logExtra)
                    .putOpt("is_ad_event", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // value is fixed at 0 here, and the category defaults to "umeng" in the next overload.
        onAdEvent(context, tag, label, adId, 0, extJson, eventType);
    }

    public static void onAdEvent(Context context, String tag, String label, long adId, long value, String logExtra, int eventType) {
        JSONObject extJson = new JSONObject();
        try {
            extJson.putOpt("log_extra", logExtra)
                    .putOpt("is_ad_event", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        onAdEvent(context, "umeng", tag, label, adId, value, extJson, eventType);
    }

    public static void onAdEvent(Context context, String tag, String label, long adId, long value, JSONObject extJson, int eventType) {
        onAdEvent(context, "umeng", tag, label, adId, value, extJson, eventType);
    }

    /**
     * A null context drops the event entirely, including the final MobClickCombiner call.
     */
    public static void onAdEvent(Context context, String category, String tag, String label, long adId, long value, JSONObject extJson, int eventType) {
        if(context == null)
            return;

        try {
            if (isTestChannel()) {
                AdEventModel aem = new AdEventModel(category, tag, label, adId, value, extJson);
                // AdEventModel.equals decides what counts as a duplicate; the toast only warns and
                // the event is still sent.
                if ((sLastModel != null) && sLastModel.equals(aem)) {
                    String logExtra = "";
                    if (extJson != null) {
                        logExtra = extJson.optString("log_extra");
                    }
                    ToastUtils.showToastWithDuration(context, context.getString(R.string.debug_waring_duplicated_event, tag, label, String.valueOf(adId), String.valueOf(value), logExtra), 3000);
                }
                // Only models that pass isValid replace the baseline, so an invalid event leaves
                // the previous one in place for comparison.
                if (aem.isValid()) {
                    sLastModel = aem;
                }
            }

            // events from the web js bridge are marked in the ext json
            if (eventType == 4) {
                if (extJson != null) {
                    // This mutates the caller's extJson, so the flag also appears in the payload
                    // sent to MobClickCombiner.
                    extJson.putOpt("from_web_jsbridge", 1);
                }
            }

            // The ones digit holds flags (4 = bad ad id, 1 = missing log_extra) and the tens digit
            // holds the label kind (1 show, 2 click, 0 other); for example adId 5, no log_extra
            // and label "show" give 4|1 + 10 = 15.
            int errorCode = 0;
            // Ids not above this threshold, including 0 and negatives, count as invalid.
            if (adId > 1000000000L) {
                //sucess
            } else {
                errorCode = errorCode|4;
                // Web js bridge events (eventType 4) still get the flag but skip the
                // ad_idlog_error report and toasts.
                if (eventType != 4) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ad_id", adId);
                    MonitorToutiao.monitorStatusRate("ad_idlog_error", 0, jsonObject);
                }
                //bad case, ad id is missing or invalid
                if (isTestChannel() && eventType != 4) {
                    if (adId <= 0) {
                        ToastUtils.showToastWithDuration(context, context.getString(R.string.debug_waring_no_adid, tag, label), 3000);
                    } else {
                        ToastUtils.showToastWithDuration(context, context.getString(R.string.debug_waring_adid_error, tag, label, "" + adId), 3000);
                    }
                }
            }
            // A log_extra that is present but empty is treated the same as an absent one.
            if (extJson == null ||
                    !extJson.has("log_extra") ||
                    StringUtils.isEmpty(extJson.optString("log_extra"))) {
                //logExtra error just is 1
                errorCode = errorCode|1;
                if (eventType != 4) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ad_id", adId);
                    MonitorToutiao.monitorStatusRate("ad_idlog_error", 1, jsonObject);
                }

                //bad case, log_extra is empty
                if (isTestChannel() && eventType != 4) {
                    ToastUtils.showToastWithDuration(context, context.getString(R.string.debug_waring_no_log_extra, tag, label, "" + adId), 3000);
                }
            }
            if (!StringUtils.isEmpty(label)) {
                int base = 0;
                // "show" is checked first, so a label containing both words scores as show.
                if (label.contains("show")) {
                    base = 1;
                } else if (label.contains("click")) {
                    base = 2;
                }
                errorCode = errorCode + base*10;
            }
            String event;
            // Unrecognised event types fall into ad_event_unknown together with 0.
            switch (eventType) {
                case 3:
                    event = "ad_event_splash";
                    break;
                case 2:
                    event = "ad_event_feed";
                    break;
                case 4:
                    event = "ad_event_web";
                    break;
                case 1:
                    event = "ad_event_detail";
                    break;
                case 5:
                    event = "ad_event_landing";
                    break;
                case 0:
                default:
                    event = "ad_event_unknown";
                    break;
            }
            MonitorToutiao.monitorStatusRate(event, errorCode, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // This runs outside the try, so the event is still forwarded even if monitoring or a toast
        // throws.
        MobClickCombiner.onEvent(context, category, tag, label, adId, value, extJson);
    }

    private static boolean isTestChannel() {
        try {
            // Any exception while reading the channel makes the build count as non-test, which
            // hides the debug toasts.
            String channel = AbsApplication.getInst().getChannel();
            return "local_test".equals(channel) || "local_dev".equals(channel);
        } catch (Exception e) {
            return false;
        }
    }
}
