package com.bytedance.common.plugin.framework.model;

/**
 * How a plugin's resources are set up beside the host's.
 */
public enum ResourceType {
}
