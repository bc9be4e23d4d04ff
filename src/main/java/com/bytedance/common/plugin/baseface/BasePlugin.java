package com.bytedance.common.plugin.baseface;

/**
 * The object a plugin hands to the host; its proxy's @MopAgent methods are called on it by name.
 */
public abstract class BasePlugin {
}
