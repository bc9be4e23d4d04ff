package com.bytedance.mira;

/**
 * Settings the plugin runtime starts with.
 */
public class MiraParam {
}
