/*
 * Base activity that builds a title bar layout and restyles it for night mode. onCreate requests
 * the window feature, inflates getLayoutId() and binds the root, title bar and overlay views, and
 * the back view calls onBackClicked. Each onResume compares NightModeManager's state with the
 * cached isNightMode and calls applyNightMode only when it changed, which then acts according to
 * windowMode. Subclasses customise it through the layout, color, window-mode and slide hooks.
 */
package com.ss.android.newmedia.activity;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.components.baseapp.R;
import com.ss.android.night.NightModeManager;

/**
 * 带日夜间模式的titlebar基础类
 */
public class BaseTitleBarActivity extends SSActivity {
    protected int windowMode; // 0: 默认主题, 1: 不处理夜间模式, 2: 夜间模式遮罩
    private boolean initialized = false;
    /**
     * Starts false, so a first resume in day mode applies nothing and the layout keeps its own
     * styling; only night mode or a later switch triggers applyNightMode.
     */
    protected boolean isNightMode = false;

    protected View rootView;
    protected ViewGroup titleBar;
    protected TextView backBtn;
    protected TextView rightText;
    protected TextView titleView;
    protected ProgressBar rightProgress;
    protected View nightModeOverlay;

    protected int getLayoutId() {
        return R.layout.fragment_activity;
    }

    protected int getLightBgColor() {
        return R.color.default_window_bg;
    }

    protected int getNightBgColor() {
        return R.color.default_window_bg;
    }

    /**
     * Writes only to the title view and does not call super; before initViews runs, or without a
     * title bar, the call is dropped.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();

        // A missing layout resource finishes the activity and skips initViews, leaving every view
        // field null.
        try {
            setContentView(getLayoutId());
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            finish();
            return;
        }
        initViews();
    }

    /**
     * Window features must be requested before setContentView, which is why onCreate calls this
     * first.
     */
    protected void initWindow() {
        supportRequestWindowFeature(10);
        setSlideable(isSlideable());
    }

    protected void initViews() {
        // windowMode is fixed here, once per creation; applyNightMode reads this stored value.
        windowMode = getWindowMode();
        if (windowMode != 1 && windowMode != 2) {
            windowMode = 0; // 其它值当作 mode 0
        }

        rootView = findViewById(R.id.root_view);
        titleBar = (ViewGroup) findViewById(R.id.title_bar);
        nightModeOverlay = findViewById(R.id.night_mode_overlay);
        // Title bar children are looked up only inside the title bar; without one they stay null,
        // and every later use checks for null.
        if (titleBar != null) {
            backBtn = (TextView) titleBar.findViewById(R.id.back);
            rightText = (TextView) titleBar.findViewById(R.id.right_text);
            titleView = (TextView) titleBar.findViewById(R.id.title);
            rightProgress = (ProgressBar) titleBar.findViewById(R.id.right_progress);
        }

        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackClicked();
                }
            });
        }

    }

    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkNightMode();
    }

    protected void checkNightMode() {
        boolean nightMode = NightModeManager.isNightMode();
        if (this.isNightMode != nightMode) {
            this.isNightMode = nightMode;
            applyNightMode();
        }
    }

    /**
     * Mode 1 changes nothing, mode 2 only toggles the overlay, and mode 0 sets the root background
     * from getNightBgColor or getLightBgColor and reapplies the title bar styling.
     */
    protected void applyNightMode() {
        if (windowMode == 1) {
            return;
        }

        if (windowMode == 2) { // show/hide mask
            if (nightModeOverlay != null) {
                if (isNightMode) {
                    nightModeOverlay.setVisibility(View.VISIBLE);
                } else {
                    nightModeOverlay.setVisibility(View.GONE);
                }
            }
            return;
        }

        Resources res = this.getResources();
        int bgColor = isNightMode ? getNightBgColor() : getLightBgColor();

        if (rootView != null) {
            rootView.setBackgroundColor(getResources().getColor(bgColor));
        }

        applyTheme(res);
    }

    /**
     * Uses the same resource IDs in both modes; the colors and drawables are whatever res resolves
     * at call time.
     */
    protected void applyTheme(Resources res) {
        int titleBarBg = R.drawable.bg_titlebar;
        int title_text_color = R.color.title_text_color;
        int title_btn = R.drawable.btn_common;
        int back_btn = R.drawable.btn_back;
        ColorStateList csl = res.getColorStateList(R.color.btn_common_text);

        if (titleView != null) {
            titleView.setTextColor(res.getColor(title_text_color));
        }

        if (titleBar != null) {
            titleBar.setBackgroundDrawable(res.getDrawable(titleBarBg));
        }

        if (backBtn != null) {
            backBtn.setTextColor(csl);
            // Compound drawables are cleared before the back drawable is set, on the left side
            // only.
            backBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            backBtn.setCompoundDrawablesWithIntrinsicBounds(res.getDrawable(back_btn), null, null, null);
        }

        if (rightText != null) {
            UIUtils.setViewBackgroundWithPadding(rightText, res.getDrawable(title_btn));
            rightText.setTextColor(csl);
        }
    }

    public void showTitleBar() {
        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideTitleBar() {
        if (titleBar != null) {
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Read once in initViews, so a result that changes later has no effect on the current window.
     */
    protected int getWindowMode() {
        return 0;
    }

    public boolean isSlideable() {
        return true;
    }
}
