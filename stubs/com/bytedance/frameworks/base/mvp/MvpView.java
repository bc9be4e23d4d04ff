// Stand-in for the maker's MVP library: what a presenter drives.
package com.bytedance.frameworks.base.mvp;

public interface MvpView {
}
