// Stand-in for the maker's APM SDK: values the monitor asks the app for each time it reports.
package com.bytedance.apm.core;

import java.util.Map;

public interface IDynamicParams {
    Map<String, String> getCommonParams();

    String getSessionId();

    long getUserId();
}
