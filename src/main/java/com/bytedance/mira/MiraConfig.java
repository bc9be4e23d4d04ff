package com.bytedance.mira;

/**
 * The app's settings for the plugin runtime, built with the defaults.
 */
public class MiraConfig extends MiraParam {

    private MiraConfig() {
    }

    public static class Builder {

        public MiraConfig build() {
            return new MiraConfig();
        }
    }
}
