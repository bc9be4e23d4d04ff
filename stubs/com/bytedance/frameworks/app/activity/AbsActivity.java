// Stand-in for the maker's app framework: base activity that owns an MVP presenter and wraps its content view.
package com.bytedance.frameworks.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.bytedance.frameworks.base.mvp.MvpView;

public abstract class AbsActivity<P extends MvpPresenter> extends AppCompatActivity implements MvpView {
    private P mPresenter;

    /**
     * A screen that returns a layout here gets it set as content, then bindViews, initData,
     * initViews and initActions in that order; 0 leaves the content to the subclass.
     */
    protected int getContentViewLayoutId() {
        return 0;
    }

    protected P createPresenter(Context context) {
        return null;
    }

    public P getPresenter() {
        return mPresenter;
    }

    /** The activity itself, as the context views and controllers are created with. */
    public Context getContext() {
        return this;
    }

    protected void bindViews() {
    }

    protected void initData() {
    }

    protected void initViews() {
    }

    protected void initActions() {
    }

    /**
     * Every content view passes through here before it is set; subclasses wrap it.
     */
    protected View onCreateContentView(View contentView) {
        return contentView;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter(this);
        if (mPresenter != null) {
            mPresenter.attachView(this);
            mPresenter.onCreate(getIntent() != null ? getIntent().getExtras() : null, savedInstanceState);
        }
        int layoutId = getContentViewLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
            bindViews();
            initData();
            initViews();
            initActions();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        View view = LayoutInflater.from(this).inflate(layoutResID, null, false);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(onCreateContentView(view));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(onCreateContentView(view), params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPresenter != null) {
            mPresenter.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mPresenter != null) {
            mPresenter.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPresenter instanceof AbsMvpPresenter) {
            ((AbsMvpPresenter) mPresenter).onActivityResult(requestCode, resultCode, data);
        }
    }
}
