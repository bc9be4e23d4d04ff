// Stand-in for the maker's MVP library: a presenter its screen attaches and drives through its life-cycle.
package com.bytedance.frameworks.base.mvp;

import android.os.Bundle;

public interface MvpPresenter<V extends MvpView> {

    void attachView(V view);

    void detachView();

    /**
     * extras are the screen's arguments or intent extras, savedInstanceState its restored state.
     */
    void onCreate(Bundle extras, Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
