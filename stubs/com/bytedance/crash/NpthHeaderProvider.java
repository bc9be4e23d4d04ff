// Stand-in for the maker's crash-report SDK: the values sent with a crash report.
package com.bytedance.crash;

import java.util.List;
import java.util.Map;

public interface NpthHeaderProvider {
    Map<String, Object> getCommonParams();

    String getDeviceId();

    long getUserId();

    String getSessionId();

    Map<String, Integer> getPluginInfo();

    List<String> getPatchInfo();
}
