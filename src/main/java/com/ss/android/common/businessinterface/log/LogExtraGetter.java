package com.ss.android.common.businessinterface.log;

import org.json.JSONObject;

/**
 * A screen that gives its log extras (enter_from ...) to the events sent from it.
 */
public interface LogExtraGetter {
    JSONObject getExtJson();
}
