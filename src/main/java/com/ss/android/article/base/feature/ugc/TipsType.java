/*
 * Pairs each kind of tip, loading and loading failed, with a layout resource, which createTips
 * passes to a new TipsView.
 */
package com.ss.android.article.base.feature.ugc;

import android.content.Context;

import com.ss.android.article.wenda.R;

public enum TipsType {
  LOADING(R.layout.tips_loading), LOADING_FAILED(R.layout.tips_loading_failed);

  protected int mLayoutRes;

  private TipsType(int layoutRes) {
    this.mLayoutRes = layoutRes;
  }

  protected TipsView createTips(Context ctx) {
    return new TipsView(ctx, mLayoutRes);
  }
}
