/*
 * Contract for reading A/B features, settings and version, and for applying JSON settings.
 */
package com.bytedance.services.abmanager.api;

import org.json.JSONObject;

public interface AbTestManager {
    public abstract String getAbFeatures();
    public String getAbSettings();
    public String getAbVersion();
    public void applyAbConfig(JSONObject settings);
}
