// Stand-in for the maker's MVP library: base presenter holding its context and attached view.
package com.bytedance.frameworks.base.mvp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsMvpPresenter<V extends MvpView> implements MvpPresenter<V> {
    private final Context mContext;
    private V mMvpView;
    private Handler mHandler;
    private final List<Interactor> mInteractors = new ArrayList<>();

    public AbsMvpPresenter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void attachView(V view) {
        mMvpView = view;
    }

    @Override
    public void detachView() {
        mMvpView = null;
    }

    /**
     * Null once the view is detached; check hasMvpView first.
     */
    public V getMvpView() {
        return mMvpView;
    }

    public boolean hasMvpView() {
        return mMvpView != null;
    }

    /**
     * A handler on the main thread, made on first use.
     */
    public synchronized Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /**
     * The result of an activity the screen started for this presenter.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The interactor is told of this presenter's onCreate and onDestroy.
     */
    public void addInteractor(Interactor interactor) {
        if (interactor != null && !mInteractors.contains(interactor)) {
            mInteractors.add(interactor);
        }
    }

    @Override
    public void onCreate(Bundle extras, Bundle savedInstanceState) {
        for (Interactor interactor : mInteractors) {
            interactor.onCreate(extras, savedInstanceState);
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        for (Interactor interactor : mInteractors) {
            interactor.onDestroy();
        }
    }
}
