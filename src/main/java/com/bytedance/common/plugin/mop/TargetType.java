package com.bytedance.common.plugin.mop;

/**
 * Whose method an @MopAgent method is passed on to; the adapter reaches the target through its
 * getter (Plugin: getPlugin()).
 */
public enum TargetType {
    Plugin
}
