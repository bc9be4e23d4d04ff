/*
 * A full-size overlay that shows either a loading animation or a no-network message with a retry
 * action over the content below. Each constructor inflates the layout and then builds the no-data
 * view, so both child views exist before any public method is called. showLoading, showError and
 * hide toggle the container and the two children and start or stop the animation. When enabled,
 * each measure pass recomputes the loading view's top margin, and every touch is consumed so
 * nothing under the overlay receives it.
 */
package com.ss.android.wenda.answer.detail2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.article.common.ui.LoadingFlashView;
import com.bytedance.article.common.ui.NoDataView;
import com.bytedance.article.common.ui.NoDataViewFactory;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.article.base.app.AppComponents;
import com.ss.android.article.wenda.R;

public class DetailErrorView extends FrameLayout {

    /**
     * Off by default; when set, every onMeasure call rewrites the loading view's layout params.
     */
    private boolean enableResizeLoadingView = false;//是否在测量时调整loadingView的位置
    private LoadingFlashView loadingFlashView;
    private NoDataView noDataView;
    /**
     * Field initializers run after super() and before initView(), so this listener already exists
     * when the retry action is built.
     */
    private View.OnClickListener retryListener = new RetryClickListener(this);
    View.OnClickListener retryClickListener;

    public DetailErrorView(Context context) {
        super(context);
        initView();
    }

    public DetailErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DetailErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.detail_error_view, this);
        loadingFlashView = (LoadingFlashView) findViewById(R.id.loading_view);
        noDataView = NoDataViewFactory.createNoDataView(getContext(), this,
                NoDataViewFactory.NoDataImageConfig.of(NoDataViewFactory.ImgType.NOT_NETWORK, 0),
                NoDataViewFactory.NoDataTextConfig.ofText(getContext().getString(R.string.not_network_tip)),
                NoDataViewFactory.NoDataViewConfig.of(new NoDataViewFactory.NoDataAction(getContext()
                        .getString(R.string.label_retry), retryListener)));

        // The cast holds only if the no-data view carries FrameLayout params, as it does when
        // attached to this FrameLayout; the params are edited in place before the first layout
        // pass.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) noDataView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
    }

    private void resizeLoadingView() {
        FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams) loadingFlashView.getLayoutParams();
        if (lparams != null && getContext() != null) {

            // Height of the area between the title bar and tool bar; e.g. screen 1920, navigation
            // bar 0, title 132, tool 132 gives 1656.
            int Height = UIUtils.getScreenHeight(getContext()) - UIUtils.getNavigationBarHeight(getContext())
                    - getContext().getResources().getDimensionPixelSize(R.dimen.title_bar_height)
                    - getContext().getResources().getDimensionPixelSize(R.dimen.tool_bar_height);
            lparams.gravity = Gravity.CENTER_HORIZONTAL;
            // Centers the loading view in that area: with 1656 and a measured height of 200, the
            // margin is 828 - 100 = 728. It runs after super.onMeasure, so the measured height is
            // current.
            lparams.topMargin = Height / 2 - loadingFlashView.getMeasuredHeight() / 2;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (enableResizeLoadingView) {
            resizeLoadingView();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true whatever super returns.
        super.onTouchEvent(event);
        //mask touch
        return true;
    }

    public void setEnableResizeLoadingView(boolean enableResizeLoadingView) {
        this.enableResizeLoadingView = enableResizeLoadingView;
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        this.retryClickListener = listener;
    }

    /**
     * 显示loading数据进度条
     */
    public void showLoading() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        // Night mode is applied only when the loading view turns visible, not on repeated calls.
        if (loadingFlashView.getVisibility() != View.VISIBLE) {
            loadingFlashView.setVisibility(View.VISIBLE);
            loadingFlashView.onNightModeChanged(AppComponents.getInstance().isNightMode());
        }
        if (noDataView.getVisibility() == View.VISIBLE) {
            noDataView.setVisibility(View.GONE);
        }

        // Started on every call, even when the loading view was already showing.
        loadingFlashView.startAnim();
    }

    /**
     * 显示错误视图
     *
     * @param bHideBtn 为true时使用自定义的按钮颜色与背景
     */
    public void showError(boolean bHideBtn) {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        if (loadingFlashView.getVisibility() == View.VISIBLE) {
            loadingFlashView.setVisibility(View.GONE);
        }
        // The button style is chosen only when the error view turns visible; calling again with
        // the other flag while it is shown keeps the old style.
        if (noDataView.getVisibility() != View.VISIBLE) {
            noDataView.setVisibility(View.VISIBLE);
            if (bHideBtn) {
                ColorStateList colorStates = getResources().getColorStateList(R.color.tv_no_data_action);
                noDataView.setActionButtonStyle(colorStates, R.drawable.btn_no_data_action);
            } else {
                noDataView.resetActionButtonStyle();
            }
        }
        loadingFlashView.stopAnim();
    }

    /**
     * Child visibilities are left as they were, so the next show call sees them in that state.
     */
    public void hide() {
        setVisibility(View.GONE);
        loadingFlashView.stopAnim();
    }

    public LoadingFlashView getLoadingFlashView(){
        return loadingFlashView;
    }
}
