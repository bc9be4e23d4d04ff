// Stand-in for the maker's performance monitor: the service that takes monitor events.
package com.bytedance.services.apm.api;

import org.json.JSONObject;

public interface IApmAgent {
    void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extraLog);
}
