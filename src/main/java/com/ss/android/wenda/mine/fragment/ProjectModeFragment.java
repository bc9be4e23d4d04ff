/*
 * Builds a developer settings screen as a vertical stack of item views: editable host fields, jump
 * buttons, network switches, and flutter and barcode-scanner entries when those plugins are
 * installed. initData builds the MineItem list from AppData values. initViews inflates each item
 * into listRoot with divider lines. initActions creates three listeners, binds them to every item
 * and routes events to DebugPresenter by the view's tag string, matched against the item keys. The
 * MineListView callbacks read the host edit items, save them into AppData and show a toast, and
 * showError writes text into the event host field. items must be built before initViews and
 * initActions, since both return early when it is null.
 */
package com.ss.android.wenda.mine.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.article.baseapp.app.AbsFragment2;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.base.mvp.MvpPresenter;
import com.bytedance.frameworks.plugin.pm.PluginPackageManager;
import com.bytedance.ttnet.config.TTNetConfig;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.common.ui.view.SwitchButton;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.mine.analytics.SettingItemFactory;
import com.ss.android.wenda.mine.item.EditItem;
import com.ss.android.wenda.mine.item.MineItem;
import com.ss.android.wenda.mine.item.SpacerItem;
import com.ss.android.wenda.mine.item.SwitchItem;
import com.ss.android.wenda.mine.item.TextItem;
import com.ss.android.wenda.mine.presenter.DebugPresenter;
import com.ss.android.wenda.mine.view.MineListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProjectModeFragment extends AbsFragment2 implements SSTitleBar.TitleBarActionListener, MineListView{
    private SSTitleBar titleBar;
    private AppData appConfig;
    private LinearLayout listRoot;

    private List<MineItem> items;
    /**
     * These three listeners are created in initActions and shared by every item through bind.
     */
    private ThrottledClickListener clickListener;
    private SwitchButton.OnCheckStateChangeListener checkChangeListener;
    private TextView.OnEditorActionListener editorActionListener;

    @Override
    @NonNull
    protected MvpPresenter createPresenter(Context context) {
        return createProjectModePresenter(context);
    }

    @NonNull
    protected DebugPresenter createProjectModePresenter(Context context) {
        return new DebugPresenter(context);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.project_mode_fragment;
    }

    @Override
    protected void bindViews(View rootView) {
        titleBar = (SSTitleBar) rootView.findViewById(R.id.title_bar);
        listRoot = (LinearLayout) rootView.findViewById(R.id.ll_list_root);
    }

    @Override
    protected void initData() {
        // The AppData singleton supplies the host values the fields start with and later receives
        // the saved ones.
        appConfig = AppData.inst();
        buildItems();
    }

    private void buildItems() {
        Resources resources = getResources();
        items = new ArrayList<>();
        // 切内外网域名配置
        items.add(new EditItem("event_host", resources.getString(R.string.project_mode_event_host), resources.getString(R.string.event_host_hint), appConfig.getEventSenderHost()));
        // The web_host field shows the event-sender backup host, the same value hideEmpty writes.
        items.add(new EditItem("web_host", resources.getString(R.string.project_mode_fe_article_host_host), resources.getString(R.string.event_host_hint), appConfig.getEventSenderHostBackup()));
        items.add(new EditItem("answer_host", resources.getString(R.string.project_mode_fe_answer_edit_host), resources.getString(R.string.answer_edit_host_hint), appConfig.getAnswerHost()));
        // 调试webview底座
        items.add(new EditItem("jump_to_webview", resources.getString(R.string.project_mode_jump_to_webview), resources.getString(R.string.jump_to_webview_hint), null, resources.getString(R.string.project_mode_btn_text_jump)));

        // 调试基于flutter的页面
        if (PluginPackageManager.checkPluginInstalled("com.ss.android.flutter")) {
            items.add(new EditItem("jump_to_flutter", resources.getString(R.string.project_mode_jump_to_flutter), resources.getString(R.string.jump_to_flutter_hint), resources.getString(R.string.jump_to_flutter_hint), resources.getString(R.string.project_mode_btn_text_jump)));
            items.add(new TextItem("jump_to_flutter_dynamic", resources.getString(R.string.jump_to_flutter_dynamic)));
        }

        // No divider is drawn next to a spacer, so spacers split the list into groups.
        items.add(new SpacerItem());
        // 由ttnet决定数据是否走http
        items.add(new SwitchItem("use_http", resources.getString(R.string.project_mode_use_http), TTNetConfig.useHttp));

        // 打开applog
        items.add(new SwitchItem("applog", resources.getString(R.string.project_mode_applog), !TTNetConfig.getInstance(getContext().getApplicationContext()).isAppLogClosed()));

        // 条形码扫描工具
        if (PluginPackageManager.checkPluginInstalled("com.wukong.qrcode")) {
            items.add(new SpacerItem());
            items.add(new TextItem("barcode_scanner", resources.getString(R.string.project_mode_barcode_scanner)));
        }

    }

    @Override
    public MineItem findItem(String itemKey) {
        // Null before initData has built the list.
        if (items == null) {
            return null;
        }

        for (MineItem item : items) {
            // Items are matched by getTitle() against the key, and the first match wins; if
            // nothing matches, null is returned.
            if (TextUtils.equals(item.getTitle(), itemKey)) {
                return item;
            }
        }

        return null;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        titleBar.setBackgroundColor(getContext().getResources().getColor(R.color.c6));
        titleBar.setTitle(R.string.setting_project_mode);
        titleBar.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.standard_text_size_17));
        titleBar.rightBtn.setVisibility(View.GONE);
        titleBar.dividerLine.setVisibility(View.GONE);
        titleBar.setLeftIcon(R.drawable.backicon_all_selector);
        titleBar.setTitleBarActionClickListener(this);
        addItemViews();
    }

    private void addItemViews() {
        if (listRoot == null || items == null) {
            return;
        }

        int size = items.size();
        for (int i = 0; i < size; i++) {
            MineItem item = items.get(i);

            listRoot.addView(item.createView(getContext(), listRoot));
            // A divider goes only between two adjacent non-spacer items. For Edit, Edit, Spacer,
            // Switch this draws one divider after the first Edit, none around the spacer, and
            // never one after the last item.
            if (i < items.size() - 1) {
                if (!(items.get(i) instanceof SpacerItem) && !(items.get(i + 1) instanceof SpacerItem)) {
                    listRoot.addView(SettingItemFactory.createDivideLine(getContext(), listRoot));
                }
            }
        }
    }

    @Override
    protected void initActions(View rootView) {
        clickListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // A click on a host field calls the presenter's matching EnabledTap method, while
                // pressing done in the same field calls the DisabledTap method in
                // editorActionListener.
                String key = (String) v.getTag();
                switch (key) {
                    case "event_host":
                        ((DebugPresenter) getPresenter()).onTtnetEnabledTap();
                        break;
                    case "web_host":
                        ((DebugPresenter) getPresenter()).onDynamicEnabledTap();
                        break;
                    case "answer_host":
                        ((DebugPresenter) getPresenter()).onFlutterEnabledTap();
                        break;
                    case "jump_to_webview":
                        ((DebugPresenter) getPresenter()).jumpToWebview();
                        break;
                    case "jump_to_flutter":
                        ((DebugPresenter) getPresenter()).jumpToFlutter();
                        break;
                    case "barcode_scanner":
                        ((DebugPresenter) getPresenter()).startScanForResult(ProjectModeFragment.this, 1024);
                        break;
                    case "jump_to_flutter_dynamic":
                        ((DebugPresenter) getPresenter()).openFlutterHomepage();
                        break;
                }
            }
        };

        checkChangeListener = new SwitchButton.OnCheckStateChangeListener() {
            @Override
            public boolean beforeChange(SwitchButton buttonView, boolean checkState) {
                String key = (String) buttonView.getTag();
                switch (key) {
                    case "use_http":
                        ((DebugPresenter) getPresenter()).setTtnetDebug(checkState);
                        break;
                    case "applog":
                        ((DebugPresenter) getPresenter()).applyTtnetMode(checkState);
                        break;
                    case "fantasy_test_environment":
                        ((DebugPresenter) getPresenter()).setLogEnabled(checkState);
                        break;
                }
                return true;
            }
        };

        editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME done action and IME_NULL, which an Enter key press reports, are
                // handled; any other action returns false so default handling continues.
                if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_NULL) {
                    return false;
                }

                String key = (String) v.getTag();
                switch (key) {
                    case "event_host":
                        ((DebugPresenter) getPresenter()).onTtnetDisabledTap();
                        break;
                    case "web_host":
                        ((DebugPresenter) getPresenter()).onDynamicDisabledTap();
                        break;
                    case "answer_host":
                        ((DebugPresenter) getPresenter()).onFlutterDisabledTap();
                        break;
                }

                // Returning true consumes the action for every tag that reaches the switch.
                return true;
            }
        };

        bindItemListeners();
    }

    private void bindItemListeners() {
        if (items == null) {
            return;
        }

        for (MineItem item : items) {
            if (item != null) {
                // Null entries are skipped; every other item gets all three listeners and uses
                // whichever fit it.
                item.bind(clickListener, checkChangeListener, editorActionListener);
            }
        }
    }

    @Override
    public void onTitleBarLeftBtnClick() {
        getActivity().onBackPressed();
    }

    @Override
    public void onTitleBarRightBtnClick() {

    }

    @Override
    public void showEmpty() {
        // Reads the event_host field, validates it and saves it into AppData.
        MineItem eventHostItem = findItem("event_host");
        if (eventHostItem == null || !(eventHostItem instanceof EditItem)) {
            return;
        }

        String eventHost = ((EditItem) eventHostItem).getText();
        // Null text saves nothing and shows no toast.
        if (eventHost != null) {
            eventHost = eventHost.trim();

            String eventHostPattern = "^\\s*(.*?):(\\d+)\\s*$";
            Matcher matcher = Pattern.compile(eventHostPattern).matcher(eventHost);
            if (matcher.matches()) {
                appConfig.setEventSenderHost(eventHost);
                ToastUtils.showToast(getContext(), R.string.event_host_success, R.drawable.doneicon_popup_textpage);
            } else if (TextUtils.isEmpty(eventHost)) {
                appConfig.setEventSenderHost("");
                ToastUtils.showToast(getContext(), R.string.event_host_close, R.drawable.doneicon_popup_textpage);
            } else {
                ToastUtils.showToast(getContext(), R.string.event_host_error, R.drawable.close_popup_textpage);
            }
        }
    }

    @Override
    public void hideEmpty() {
        // Reads the web_host field and saves it as the event-sender backup host.
        MineItem webHostItem = findItem("web_host");
        if (webHostItem == null || !(webHostItem instanceof EditItem)) {
            return;
        }

        String articleHost = ((EditItem) webHostItem).getText();
        if (articleHost != null) {
            articleHost = articleHost.trim();
            // Any trimmed text is saved without a format check; empty text clears the value and
            // picks the close toast.
            appConfig.setEventSenderHostBackup(articleHost);

            if (StringUtils.isEmpty(articleHost)) {
                ToastUtils.showToast(getContext(), R.string.fe_article_host_close, R.drawable.doneicon_popup_textpage);
            } else {
                ToastUtils.showToast(getContext(), R.string.fe_article_host_success, R.drawable.doneicon_popup_textpage);
            }
        }
    }

    /**
     * Saves the trimmed answer host through setAnswerHost. It uses the same toasts as
     * the web host.
     */
    @Override
    public void refresh() {
        MineItem answerHostItem = findItem("answer_host");
        if (answerHostItem == null || !(answerHostItem instanceof EditItem)) {
            return;
        }

        String answerHost = ((EditItem) answerHostItem).getText();
        if (answerHost != null) {
            answerHost = answerHost.trim();
            // As with the web host, any trimmed text, including an empty one, is stored without a
            // format check.
            appConfig.setAnswerHost(answerHost);
            if (StringUtils.isEmpty(answerHost)) {
                ToastUtils.showToast(getContext(), R.string.fe_article_host_close, R.drawable.doneicon_popup_textpage);
            } else {
                ToastUtils.showToast(getContext(), R.string.fe_article_host_success, R.drawable.doneicon_popup_textpage);
            }
        }
    }

    @Override
    public void showError(String errorMessage) {
        // A null or empty message leaves the field unchanged.
        if (TextUtils.isEmpty(errorMessage)) {
            return;
        }

        // The lookup targets the event_host field, so a non-empty message replaces that field's
        // text.
        MineItem answerHostItem = findItem("event_host");
        if (answerHostItem == null || !(answerHostItem instanceof EditItem)) {
            return;
        }

        ((EditItem) answerHostItem).setText(errorMessage);
    }
}
