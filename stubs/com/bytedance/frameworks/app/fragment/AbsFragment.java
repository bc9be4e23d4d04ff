// Stand-in for the maker's app framework: base fragment that owns an MVP presenter and builds its view from a layout.
package com.bytedance.frameworks.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.bytedance.frameworks.base.mvp.MvpView;

public abstract class AbsFragment<P extends MvpPresenter> extends Fragment implements MvpView {
    private P mPresenter;
    private boolean mPresenterCreated;
    private Handler mHandler;

    protected abstract int getContentViewLayoutId();

    protected P createPresenter(Context context) {
        return null;
    }

    public P getPresenter() {
        return mPresenter;
    }

    /**
     * A handler on the main thread, for work the fragment posts to run later.
     */
    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    protected void bindViews(View view) {
    }

    protected void initData() {
    }

    protected void initViews(View view, Bundle savedInstanceState) {
    }

    protected void initActions(View view) {
    }

    /**
     * The presenter is made and attached here; it is created (given the arguments) once the views are bound.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter(getContext());
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getContentViewLayoutId(), container, false);
    }

    /**
     * bindViews, the presenter's onCreate (first view only), initData, initViews and initActions run here, in that
     * order: presenters fill the bound views as they are created, and the init steps read what they set up.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        if (mPresenter != null && !mPresenterCreated) {
            mPresenterCreated = true;
            mPresenter.onCreate(getArguments(), savedInstanceState);
        }
        initData();
        initViews(view, savedInstanceState);
        initActions(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mPresenter != null) {
            mPresenter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPresenter instanceof AbsMvpPresenter) {
            ((AbsMvpPresenter) mPresenter).onActivityResult(requestCode, resultCode, data);
        }
    }
}
