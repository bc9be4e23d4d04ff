// Stand-in for the maker's plugin runtime: one plugin as the app's plugin configuration declares it.
package com.bytedance.frameworks.plugin.dependency;

public class PluginAttribute {
}
