// Stand-in for the maker's plugin runtime: where the runtime sends its errors.
package com.bytedance.frameworks.plugin;

public interface ErrorReporter {
}
