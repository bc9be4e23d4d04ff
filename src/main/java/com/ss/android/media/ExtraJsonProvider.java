package com.ss.android.media;

import org.json.JSONObject;

/**
 * A host activity that hands the media screens extra event parameters.
 */
public interface ExtraJsonProvider {
    JSONObject getExtraJson();
}
