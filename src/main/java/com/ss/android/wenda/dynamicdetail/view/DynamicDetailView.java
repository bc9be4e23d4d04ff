/*
 * MVP view type for the detail screen; it adds no methods.
 */
package com.ss.android.wenda.dynamicdetail.view;

import com.bytedance.frameworks.base.mvp.MvpView;

public interface DynamicDetailView extends MvpView {
}
