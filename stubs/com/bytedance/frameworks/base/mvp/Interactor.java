// Stand-in for the maker's MVP library: a piece of a presenter's work that the presenter hands its life-cycle to.
package com.bytedance.frameworks.base.mvp;

import android.content.Context;
import android.os.Bundle;

public abstract class Interactor<V extends MvpView> {
    private final Context mContext;

    public Interactor(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The same arguments the owning presenter's onCreate got.
     */
    public void onCreate(Bundle extras, Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }
}
