// Stand-in for the maker's utility library: marker for model classes kept serializable.
package com.bytedance.utils.commonutils.keep;

import java.io.Serializable;

public interface SerializableCompat extends Serializable {
}
