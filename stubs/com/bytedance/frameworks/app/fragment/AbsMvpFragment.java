// Stand-in for the maker's app framework: the MVP fragment base under its other name.
package com.bytedance.frameworks.app.fragment;

import com.bytedance.frameworks.base.mvp.MvpPresenter;

public abstract class AbsMvpFragment<P extends MvpPresenter> extends AbsFragment<P> {
}
