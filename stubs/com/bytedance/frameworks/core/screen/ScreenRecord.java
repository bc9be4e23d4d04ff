// Stand-in for the maker's screen monitor: what a screen is recorded as.
package com.bytedance.frameworks.core.screen;

import java.util.LinkedHashMap;
import java.util.Map;

public class ScreenRecord {
    final String mScreenName;
    final Map<String, String> mParams;

    private ScreenRecord(String screenName, Map<String, String> params) {
        mScreenName = screenName;
        mParams = params;
    }

    public static class ScreenRecordBuilder {
        private String mScreenName;
        private final Map<String, String> mParams = new LinkedHashMap<>();

        public ScreenRecordBuilder setScreenName(String screenName) {
            mScreenName = screenName;
            return this;
        }

        public ScreenRecordBuilder addParam(String key, String value) {
            mParams.put(key, value);
            return this;
        }

        public ScreenRecord build() {
            return new ScreenRecord(mScreenName, mParams);
        }
    }
}
