/*
 * Holds an ad event's fields, each set once in the constructor. It adds a validity check, plus
 * equals and hashCode so equal models hash alike in hashed collections.
 */
package com.ss.android.common.ad;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One ad event: category, tag, label, ad id, value and its extra JSON. Two models are equal when
 * all of these match (the JSON by its text).
 */
public class AdEventModel {
    private final String category;
    private final String tag;
    private final String label;
    private final long adId;
    private final long extValue;
    private final JSONObject extJson;

    public AdEventModel(String category, String tag, String label, long adId, long extValue, JSONObject extJson) {
        this.category = category;
        this.tag = tag;
        this.label = label;
        this.adId = adId;
        this.extValue = extValue;
        this.extJson = extJson;
    }

    public String getCategory() {
        return category;
    }

    public String getTag() {
        return tag;
    }

    public String getLabel() {
        return label;
    }

    public long getAdId() {
        return adId;
    }

    public long getExtValue() {
        return extValue;
    }

    public JSONObject getExtJson() {
        return extJson;
    }

    /**
     * An event needs a tag, a label and an ad id.
     */
    public boolean isValid() {
        // Category, value and JSON are optional; for example, adId 0 or an empty label makes the
        // event invalid.
        return !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(label) && adId > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AdEventModel)) {
            return false;
        }
        AdEventModel other = (AdEventModel) o;
        // The JSON is compared by its toString text, so two objects holding the same pairs in a
        // different order may count as unequal.
        return adId == other.adId && extValue == other.extValue
                && TextUtils.equals(category, other.category) && TextUtils.equals(tag, other.tag)
                && TextUtils.equals(label, other.label)
                && TextUtils.equals(extJson == null ? null : extJson.toString(),
                other.extJson == null ? null : other.extJson.toString());
    }

    @Override
    public int hashCode() {
        // Uses only tag, label and adId, a subset of what equals checks, so equal models still get
        // equal hashes; models that differ only in category, value or JSON collide.
        int result = tag != null ? tag.hashCode() : 0;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        // Folds the long's high 32 bits into the low ones before the int cast, as Long.hashCode
        // does.
        result = 31 * result + (int) (adId ^ (adId >>> 32));
        return result;
    }
}
