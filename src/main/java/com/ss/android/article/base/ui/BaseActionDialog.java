/*
 * Builds and runs a bottom share-and-action dialog whose icon rows depend on a DisplayMode and a
 * set of CtrlFlag switches. The constructor reads login, payment and QQ install state and the
 * flags into booleans. The base class's bind step calls buildShareLists to pick the raw top and
 * middle items for the mode, then convertItems filters and decorates them into ShareEntry objects
 * for three horizontal RecyclerViews. Spacing is computed per row, and onCreate may insert a share
 * ad at the top of the root layout. Clicks go to the ShareActionListener, and dismiss logs a
 * cancel event when nothing was clicked.
 */
package com.ss.android.article.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.utils.AccountUtils;
import com.ss.android.ad.share.AdShareData;
import com.ss.android.ad.share.AdShareManager;
import com.ss.android.article.base.app.setting.AppSettings;
import com.ss.android.article.common.share.entry.Action;
import com.ss.android.article.common.share.entry.ShareActionListener;
import com.ss.android.article.common.share.entry.ShareEntry;
import com.ss.android.article.common.share.external.ExternalAppLauncher;
import com.ss.android.article.common.share.model.DiggInfo;
import com.ss.android.article.common.share.utils.CountFormatter;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.article.share.helper.QqInstallChecker;
import com.ss.android.article.share.helper.ShareConfig;
import com.ss.android.article.share.action.ShareItem;
import com.ss.android.article.share.utils.ShareActionUtils;
import com.ss.android.article.wenda.R;
import com.ss.android.common.ad.MobAdClickCombiner;
import com.ss.android.common.businessinterface.share.ShareCallback;
import com.ss.android.common.businessinterface.share.ShareDialogBuilder;
import com.ss.android.common.event.EventLogger;
import com.ss.android.image.ImageUtils;
import com.ss.android.newmedia.util.AdImpressionUtils;
import com.ss.android.theme.ThemeManager;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONObject;

public class BaseActionDialog extends BaseActionDialog2 implements ShareActionListener {
    /**
     * Chooses which id field getItemId and getGroupId report in the dismiss events; values outside
     * their cases report 0.
     */
    protected int actionType;
    /**
     * Category used for the cancel events in dismiss when no external event parameters exist;
     * dismiss sets it to "" once a cancel is handled.
     */
    private String eventTag;
    /**
     * Built by setStatusItem; when present it is attached to entries with item id 40, enables the
     * scroll listener on the middle row and drives reportShow.
     */
    protected ShareEntry customItem;
    private long groupId;
    long itemId;
    private long commentGroupId;
    private long replyId;
    private boolean showWeixin;

    private boolean isBoundMobile;
    private boolean alipayEnabled;
    private boolean alishqEnabled;
    private boolean showHtmlShare;
    private boolean showReport;
    private boolean isLoggedIn;
    private boolean showFavor;
    private boolean showEdit;
    private boolean showDeleteAnswer;
    private boolean allowComment;
    private boolean banComment;
    private boolean disableTencent;
    private boolean disableWeibo;
    /**
     * Extra JSON sent with the cancel and profile close events in dismiss.
     */
    private JSONObject extra;
    private boolean disablePgc;
    private boolean enableSpreadIcon;
    private boolean qqInstalled;
    /**
     * Digg and bury counts shown on the digup and digdown entries by convertItems; when null those
     * entries keep their default text.
     */
    private DiggInfo diggInfo;

    public enum DisplayMode {
        DEFAULT, DETAIL_MENU, SHARE, PGC_SHARE, SHARE_VIDEO_DETAIL, SHARE_VIDEO_DETAIL_UGC_SELF, DETAIL_ALL, VIDEO_MORE, VIDEO_MORE_NO_PGC, POST_MENU, POST_SHARE, FORUM_SHARE, VIDEO_MORE_WITH_DIGG, VIDEO_MORE_WITH_DELETE, VIDEO_SUBJECT, UPDATE_SHARE, CONCERN_SHARE, ANSWER_SHARE, ANSWER_LIST_SHARE, LIVE_CHAT_SHARE, VOLCANO_LIVE_SHARE, QUESTION_ACTION
    }

    public enum CtrlFlag {
        hasFavor, hasWeixin, hasHtmlShare, hasReport, hasDisplaySetting, disableAlipay, hasShowFavor,
        hasAskBanComment, hasAskAllowComment, hasAskDeleteAnswer, hasEdit, disableWeiBo, disableTencent, hasDingDing, disablePgc, hasAlishq, ableSpreadIcon
    }
    /**
     * Set by onItemClick so dismiss can tell a real action from a cancel; a cancel event is logged
     * only while this is false.
     */
    protected boolean shareClicked = false;
    protected DisplayMode displayMode = DisplayMode.SHARE;
    protected String title = "";

    /**
     * Holds a reference back to this dialog.
     */
    private final View.OnClickListener clickListener = new ItemClickListener(this);
    AdContainer adView;
    /**
     * When true, show skips the ad impression and onThemeChanged skips the ad theme refresh.
     */
    boolean adHidden;
    /**
     * Set only after createAdView has attached the ad view to the root, so show and onThemeChanged
     * act on an ad that is on screen.
     */
    private boolean adViewAdded;
    AdShareData shareAd;
    /**
     * Display height in pixels, read in onCreate before shouldShowAd checks it against 960.
     */
    private int screenHeight;
    private static boolean sDebugFlag = false;
    /**
     * Kept after construction because convertItems still checks hasFavor on it; may be null, in
     * which case every flag-driven boolean stays false.
     */
    private EnumSet<CtrlFlag> ctrlFlags;
    private ShareCallback shareCallback = null;
    /**
     * Set by reportShow after it logs a show event.
     */
    boolean statsReported = false;

    /**
     * The flags are read after initActions, and their order matters. alishq is enabled only when
     * hasAlishq is present and ShareConfig allows it. disableAlipay is checked afterwards, so it
     * turns off both alipay and alishq: with {hasAlishq, disableAlipay}, both end up false. With
     * null flags, showReport stays false, so convertItems drops the report action from every list.
     */
    public BaseActionDialog(Activity context, ShareActionListener shareActionListener, int actionType,
            String eventTag, DisplayMode mode, EnumSet<CtrlFlag> ctrlFlags, long groupId) {
        super(context, R.style.detail_more_dlg);
        this.isLoggedIn = AccountUtils.isLoggedIn(context);
        this.isBoundMobile = AccountUtils.isBoundMobile(context);
        ShareConfig shareSettings = new ShareConfig(context);
        this.alipayEnabled = shareSettings.isAlipayEnabled(false);
        this.alishqEnabled = false;
        this.qqInstalled = new QqInstallChecker(context).isQqInstalled();
        this.activity = context;
        this.resources = activity.getResources();
        this.listener = shareActionListener;
        this.actionType = actionType;
        this.eventTag = eventTag;
        this.displayMode = mode;
        initActions();
        this.ctrlFlags = ctrlFlags;
        if (ctrlFlags != null) {
            this.showWeixin = ctrlFlags.contains(CtrlFlag.hasWeixin);
            this.showHtmlShare = ctrlFlags.contains(CtrlFlag.hasHtmlShare);
            this.showReport = ctrlFlags.contains(CtrlFlag.hasReport);
            if (ctrlFlags.contains(CtrlFlag.hasAlishq)) {
                this.alishqEnabled = shareSettings.isAlishqEnabled();
            }
            if (ctrlFlags.contains(CtrlFlag.disableAlipay)) {
                this.alipayEnabled = false;
                this.alishqEnabled = false;
            }
            this.allowComment = ctrlFlags.contains(CtrlFlag.hasAskAllowComment);
            this.banComment = ctrlFlags.contains(CtrlFlag.hasAskBanComment);
            this.showFavor = ctrlFlags.contains(CtrlFlag.hasShowFavor);
            this.showEdit = ctrlFlags.contains(CtrlFlag.hasEdit);
            this.showDeleteAnswer = ctrlFlags.contains(CtrlFlag.hasAskDeleteAnswer);
            this.disableTencent = ctrlFlags.contains(CtrlFlag.disableTencent);
            this.disableWeibo = ctrlFlags.contains(CtrlFlag.disableWeiBo);
            this.disablePgc = ctrlFlags.contains(CtrlFlag.disablePgc);
            this.enableSpreadIcon = ctrlFlags.contains(CtrlFlag.ableSpreadIcon);
        }
        this.groupId = groupId;
    }

    /**
     * setupRecyclerView passes this value to each ShareAdapter it creates.
     */
    @Override
    public void setSpreadType(int mSpreadType) {
        this.spreadType = mSpreadType;
    }

    /**
     * Delegates with groupId 0, which leaves the groupId > 0 check in shouldShowAd open, so an ad
     * can still be shown.
     */
    public BaseActionDialog(Activity context, ShareActionListener shareActionListener, int actionType,
            String eventTag, DisplayMode mode, EnumSet<CtrlFlag> ctrlFlags) {
        this(context, shareActionListener, actionType, eventTag, mode, ctrlFlags, 0L);
    }

    /**
     * The screen height must be stored before shouldShowAd runs, because that check rejects
     * heights under 960. shouldShowAd also fills shareAd, which showAdIfNeeded then reads. A
     * non-empty title set earlier through setTitle replaces the cancel button text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        wm.getDefaultDisplay().getSize(outSize);
        screenHeight = outSize.y;
        if (shouldShowAd()) {
            showAdIfNeeded();
        }
        if (!TextUtils.isEmpty(title)) {
            cancelButton.setText(title);
        }
    }

    /**
     * Re-checks validity so a missing or invalid ad adds no view.
     */
    private void showAdIfNeeded() {
        if (shareAd != null && shareAd.isValid()) {
            createAdView(shareAd.displayType);
        }
    }

    /**
     * Only display types 2 and 3 get a view; any other type returns before adViewAdded is set, so
     * show logs no impression. Index 0 puts the ad before every other child of the dialog root.
     * The close listener receives the dialog so the ad can be taken out later.
     */
    private void createAdView(int type) {
        ViewGroup root = (ViewGroup) this.findViewById(R.id.dialog_root);
        if (root == null) {
            return;
        }
        switch (type) {
            case 2: {
                adView = new AdBannerView(activity);
                break;
            }
            case 3: {
                adView = new AdCardView(activity);
                break;
            }
            default:
                return;
        }
        adView.bind(shareAd, AdShareManager.getInstance().getAdViewConfig());
        adView.setOnCloseListener(new AdCloseListener(this));
        root.addView(adView, 0);
        adViewAdded = true;
    }

    /**
     * Sets the text resources of the html share and report actions.
     */
    @Override
    protected void initActions() {
        // These assignments change the shared ShareAction.text and Action.report objects, so the
        // new text ids apply wherever those items are used, not only in this dialog.
        ShareAction.text.textId = R.string.action_html_share;
        Action.report.textId = R.string.action_report;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_action_dialog;
    }

    /**
     * Picks the raw top and middle item lists for the display mode; bottomActions is never
     * assigned here. Modes with no case, such as DEFAULT or POST_MENU, leave whatever the setters
     * stored. UPDATE_SHARE sets only the top row, so its middle row comes from setMiddleItems or
     * stays as it was. Items listed here can still be dropped later by convertItems.
     */
    protected void buildShareLists() {
        switch (displayMode) {
            case DETAIL_MENU:
                topActions = ShareActionUtils.asList(Action.update, ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq,
                        ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding, ShareAction.alipay,
                        ShareAction.alishq, ShareAction.message, ShareAction.mail, ShareAction.link, ShareAction.text);
                middleActions = ShareActionUtils.asList(Action.pgc, Action.favor, Action.ask_ban_comment,
                        Action.ask_allow_comment, Action.ask_delete_answer, Action.edit, Action.theme, Action.display,
                        Action.report, Action.spread);
                // DETAIL_MENU and DETAIL_ALL relabel the cancel button; onCreate puts a non-empty
                // title over this text.
                cancelButton.setText(R.string.favorite_btn_cancel);
                break;
                case VIDEO_SUBJECT:
                topActions = ShareActionUtils.asList(Action.update, ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq,
                        ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding, ShareAction.alipay, ShareAction.alishq);
                middleActions = ShareActionUtils.asList(Action.dislike, Action.digup, Action.digdown, Action.favor, Action.report,
                        ShareAction.copy_link);
                break;
            case VIDEO_MORE_WITH_DIGG:
                    topActions = ShareActionUtils.asList(Action.update, ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq,
                            ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding, ShareAction.alipay, ShareAction.alishq);
                    middleActions = ShareActionUtils.asList(Action.favor, Action.dislike, Action.digup, Action.digdown, Action.report,
                            ShareAction.copy_link);
                break;
            case VIDEO_MORE_WITH_DELETE:
                    topActions = ShareActionUtils.asList(Action.update, ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq,
                            ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding, ShareAction.alipay, ShareAction.alishq);
                    middleActions = ShareActionUtils.asList(Action.favor, Action.dislike, Action.digup, Action.digdown, Action.delete_self_post,
                            ShareAction.copy_link);
                break;
            case VIDEO_MORE_NO_PGC:
                    topActions = ShareActionUtils.asList(Action.update, ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq,
                            ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding, ShareAction.alipay, ShareAction.alishq);
                    middleActions = ShareActionUtils.asList(Action.favor, ShareAction.copy_link, Action.report);
                break;
            case VIDEO_MORE:
                topActions = ShareActionUtils.asList(Action.update, ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq,
                        ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding, ShareAction.alipay,
                        ShareAction.alishq);
                middleActions = ShareActionUtils.asList(Action.pgc, Action.favor, ShareAction.copy_link, Action.report);
                break;
            case SHARE:
                topActions = ShareActionUtils.asList(Action.update, ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq,
                        ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding, ShareAction.alipay,
                        ShareAction.alishq);
                middleActions = ShareActionUtils
                        .asList(ShareAction.message, ShareAction.mail, ShareAction.link, ShareAction.text, Action.spread);
                break;
            case PGC_SHARE:
                topActions = ShareActionUtils.asList(Action.update, ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq,
                        ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding, ShareAction.alipay,
                        ShareAction.alishq);
                middleActions = ShareActionUtils.asList(Action.add_pgc_to_desktop,
                        ShareAction.message, ShareAction.mail, ShareAction.link, ShareAction.text);
                break;
            case SHARE_VIDEO_DETAIL:
                topActions = ShareActionUtils.asList(Action.update, ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq,
                        ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding, ShareAction.alipay,
                        ShareAction.alishq);
                middleActions = ShareActionUtils.asList(Action.report, ShareAction.message, ShareAction.mail,
                        ShareAction.link, ShareAction.text);
                break;
            case SHARE_VIDEO_DETAIL_UGC_SELF:
                topActions = ShareActionUtils.asList(Action.update, ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq,
                        ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding, ShareAction.alipay,
                        ShareAction.alishq);
                middleActions = ShareActionUtils.asList(Action.delete_self_post, ShareAction.message, ShareAction.mail,
                        ShareAction.link, ShareAction.text);
                break;
            case UPDATE_SHARE:
                topActions = ShareActionUtils.asList(Action.update, ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq,
                        ShareAction.qzone, ShareAction.dingding);
                break;
            case DETAIL_ALL:
                topActions = ShareActionUtils.asList(Action.update, ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq,
                        ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding, ShareAction.alipay,
                        ShareAction.alishq, ShareAction.message, ShareAction.mail, ShareAction.link, ShareAction.text);
                middleActions = ShareActionUtils
                        .asList(Action.pgc, Action.favor, Action.theme, Action.display, Action.report);
                cancelButton.setText(R.string.favorite_btn_cancel);
                break;
            default:
                break;
        }
    }

    @Override
    protected void bindLists() {
        buildShareLists();

        List<ShareEntry> topList = convertItems(topActions);
        setupRecyclerView(this.topList, topList, false, false);

        List<ShareEntry> middleList = convertItems(middleActions);
        setupRecyclerView(this.middleList, middleList, topList != null && topList.size() > 4, 
                topList == null || topList.isEmpty());

        List<ShareEntry> bottomList = convertItems(bottomActions);
        setupRecyclerView(this.bottomList, bottomList, topList != null && topList.size() > 4 &&
                        middleList != null && middleList.size() > 4,
                topList == null || topList.isEmpty() || middleList == null || middleList.isEmpty());

        // The top divider stays visible only when both the top and middle rows have entries.
        if (topList == null || topList.isEmpty() || middleList == null || middleList.isEmpty()) {
            // No divider if no items
            UIUtils.setViewVisibility(this.topDivider, View.GONE);
        }
        if (middleList == null || middleList.isEmpty() || bottomList == null || bottomList.isEmpty()) {
            // No divider if no items
            UIUtils.setViewVisibility(this.middleDivider, View.GONE);
        }

        // Only the middle row gets the scroll listener, and only if customItem is set.
        addScrollListener(this.middleList);
    }

    @Override
    protected void setupRecyclerView(RecyclerView list, List<ShareEntry> items, boolean matchParent, boolean centered) {
        if (list == null) {
            return;
        }
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setHasFixedSize(true);

        if (items == null || items.isEmpty()) {
            UIUtils.setViewVisibility(list, View.GONE);
            return;
        }

        ShareAdapter adapter = new ShareAdapter(activity, items, this, itemListener);
        adapter.setSpreadType(this.spreadType);
        list.setAdapter(adapter);

        final int itemCount = items.size();
        int margin = 0, space = 0;
        if (centered) {
            space = resources.getDimensionPixelOffset(R.dimen.share_icon_space);
            final int totalSpace = contentWidth - resources.getDimensionPixelOffset(R.dimen.share_icon_height) * itemCount;
            margin = (totalSpace - space * (itemCount - 1)) / 2;
        } else {
            final int paddingH = resources.getDimensionPixelOffset(R.dimen.share_dialog_padding);
            // With four or fewer items in a non-scrolling row, three gaps spread four icon slots
            // across the width between the paddings. For example, (1080 - 2*30 - 4*120) / 3 = 180.
            if (!matchParent && items.size() <= 4) {
                space = (contentWidth - paddingH * 2 - resources.getDimensionPixelOffset(R.dimen.share_icon_height)
                        * 4)/ 3;
            } else {
                // For scrolling rows, the width minus the right offset and one padding is split
                // into four icons and four gaps. For example, (1080 - 60 - 30 - 480) / 4 = 127,
                // using integer division.
                final int rightOffset = resources.getDimensionPixelOffset(R.dimen.share_right_offset);
                space = (contentWidth - rightOffset - paddingH - resources.getDimensionPixelOffset(R.dimen.share_icon_height)
                        * 4) / 4;
            }
            margin = paddingH;
        }
        // The previous decoration for the same row is removed first, so binding again does not add
        // the offsets twice. A non-positive gap or a negative margin leaves the row without a
        // decoration.
        if (space > 0 && margin >= 0) {
            SpaceItemDecoration spaceDecoration = new SpaceItemDecoration(space, margin);
            if (list == this.topList) {
                if (topDecoration != null) {
                    this.topList.removeItemDecoration(topDecoration);
                }
                topDecoration = spaceDecoration;
            } else if (list == this.middleList) {
                if (middleDecoration != null) {
                    this.middleList.removeItemDecoration(middleDecoration);
                }
                middleDecoration = spaceDecoration;
            } else if (list == this.bottomList) {
                if (bottomDecoration != null) {
                    this.bottomList.removeItemDecoration(bottomDecoration);
                }
                bottomDecoration = spaceDecoration;
            }
            list.addItemDecoration(spaceDecoration);
        }
    }

    /**
     * The layout manager cast holds because setupRecyclerView always installs a
     * LinearLayoutManager before this runs.
     */
    private void addScrollListener(RecyclerView list) {
        if (list == null || customItem == null) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager)list.getLayoutManager();
        list.addOnScrollListener(new ScrollListener(this, layoutManager));
    }

    /**
     * Picks the event by customItem.status, either setting_btn or share_btn, and does nothing when
     * customItem is null.
     */
    final void reportShow() {
        if (customItem != null) {
            if (customItem.status) {
                EventLogger.onEvent(activity, "setting_btn", "show", itemId, 0L);
                statsReported = true;
            } else {
                EventLogger.onEvent(activity, "share_btn", "show", itemId, 0L);
                statsReported = true;
            }
        }
    }

    @Override
    public boolean onItemClick(ShareEntry entry, View view, BaseActionDialog2 dialog) {
        boolean processed = false;
        if (isActive() && listener != null) {
            processed = listener.onItemClick(entry, view, this);
            shareClicked = true;
            if (!keepOpen) {
                dismiss();
            }
        }
        keepOpen = false;
        return processed;
    }

    @Override
    public void keepOpen() {
        this.keepOpen = true;
    }

    @Override
    protected void onCancel() {
        if (isActive()) {
            dismiss();
        }
    }

    /**
     * Convert share items to share entries
     */
    @Override
    protected List<ShareEntry> convertItems(List<ShareItem> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }

        List<ShareEntry> entries = new ArrayList<ShareEntry>();
        for (ShareItem item : items) {
            // Drops disabled items: weibo and txwb when those flags are set, alipay and alishq
            // unless enabled, and report unless hasReport was given.
            if ((disableWeibo && item == ShareAction.weibo) || (disableTencent && item == ShareAction.txwb)
                    || (!alipayEnabled && item == ShareAction.alipay) || (!alishqEnabled && item == ShareAction.alishq)
                    || (!showReport && item == Action.report)) {
                continue;
            }
            final int itemId = item.getItemId();
            ShareEntry entry = new ShareEntry();
            entry.item = item;
            entry.itemId = itemId;
            entry.iconId = item.getIconId();
            entry.textId = item.getTextId();
            entry.status = item.getStatus();
            entry.customEntry = null;
            if (item instanceof Action) {
                entry.textStr = ((Action)item).textStr;
            }

            // Three item ids get extra data. Id 12 takes the statusItem from setCustomItem, and id
            // 13 switches to the unfavor text with status true when hasFavor is set. Id 40 takes
            // customItem and its textStr, with textId cleared so the string is used. Other ids
            // take digg data only for the digup and digdown actions.
            switch (itemId) {
                case 12:
                    if (this.statusItem != null) {
                        entry.customEntry = this.statusItem;
                        entry.subtitle = statusItem.subtitle;
                    }
                    break;
                case 13:
                    if (ctrlFlags != null && ctrlFlags.contains(CtrlFlag.hasFavor)) {
                        entry.textId = R.string.action_mz_unfavor;
                        entry.status = true;
                    }
                    break;
                case 40:
                    if (this.customItem != null ) {
                        entry.customEntry = customItem;
                        entry.textId = 0;
                        entry.subtitle = customItem.subtitle;
                        entry.textStr = customItem.textStr;
                    }
                    break;
                default:
                    if (this.diggInfo != null) {
                        if (Action.digdown.itemId == itemId) {
                            // With diggInfo present, the bury count is formatted into the label
                            // and the buried state sets the entry status; textId 0 makes the
                            // string label apply.
                            entry.textId = 0;
                            entry.textStr = activity.getString(R.string.ss_bury_ok_fmt,
                                    diggInfo != null ? CountFormatter.format(diggInfo.getBuryCount()) : 0);
                            entry.status = diggInfo != null && diggInfo.isBuried();
                        } else if (Action.digup.itemId == itemId) {
                            entry.textId = 0;
                            entry.textStr = activity.getString(R.string.ss_digg_ok_fmt,
                                    diggInfo != null ? CountFormatter.format(diggInfo.getDiggCount()) : 0);
                            entry.status = diggInfo != null && diggInfo.isDigged();
                        }
                    }
                    break;
            }

            entries.add(entry);
        }
        return entries;
    }

    @Override
    public void dismiss() {
        if (shareCallback != null && shareCallback.onDismiss(!shareClicked)) {
            this.eventTag = "";
            super.dismiss();
            return;
        }
        // Report share cancel/close
        ShareDialogBuilder.EventParams eventParams = ExternalAppLauncher.getInstance().getEventParams();
        // Event parameters from ExternalAppLauncher take priority over eventTag. Their label
        // defaults to share_cancel_button when empty.
        if (eventParams != null) {
            ShareDialogBuilder.EventParams param = eventParams;
            if (!shareClicked && activity != null) {
                EventLogger.onEventWithExtra(activity, param.category,
                        TextUtils.isEmpty(param.label) ? "share_cancel_button" : param.label, param.value, param.extValue, param.extra);
                this.eventTag = "";
            }
        } else if (!shareClicked && activity != null && !StringUtils.isEmpty(eventTag)) {
            if (displayMode != DisplayMode.VOLCANO_LIVE_SHARE) {
                EventLogger.onEventWithExtra(activity, eventTag, "share_cancel_button", getItemId(), getGroupId(), extra);
            }
            if (eventTag.startsWith("profile")) {
                EventLogger.onEventWithExtra(activity, eventTag, "profile_more_close", getItemId(), getGroupId(), extra);
            }
        }
        // Both listeners are notified on every dismiss that gets this far, whether or not a share
        // was clicked.
        if (itemListener != null) {
            itemListener.onDialogDismiss();
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        super.dismiss();
    }

    public void setShareCallback(ShareCallback callback) {
        shareCallback = callback;
    }

    @Override
    public void onThemeChanged() {
        boolean isNightMode = ThemeManager.isNightMode();
        if (isNightMode != themeDark) {
            applyTheme(isNightMode);
            if (adView != null && adViewAdded && !adHidden) {
                adView.refreshTheme();
            }
        }
    }

    @Override
    protected void applyTheme(boolean isNightMode) {
        // themeDark is updated first, so later onThemeChanged calls compare against this mode.
        themeDark = isNightMode;

        UIUtils.setBackgroundColor(findViewById(R.id.detail_bg), activity.getResources(), R.color.detail_more_bg);
        cancelButton.setTextColor(activity.getResources().getColorStateList(R.color.zi1));
        UIUtils.setBackgroundDrawable(cancelButton, activity.getResources().getDrawable(R.drawable.action_dialog_cancel_btn_bg));

        UIUtils.setBackgroundColor(topDivider, activity.getResources(), R.color.ssxinxian1);
        UIUtils.setBackgroundColor(middleDivider, activity.getResources(), R.color.ssxinxian1);
        UIUtils.setBackgroundColor(bottomDivider, activity.getResources(), R.color.ssxinxian1);

        // Each row's adapter is refreshed only if it is a ShareAdapter; hidden rows never received
        // one.
        if (topList != null) {
            RecyclerView.Adapter adapter = topList.getAdapter();
            if (adapter != null && adapter instanceof ShareAdapter) {
                ((ShareAdapter)adapter).refreshTheme();
            }
        }
        if (middleList != null) {
            RecyclerView.Adapter adapter = middleList.getAdapter();
            if (adapter != null && adapter instanceof ShareAdapter) {
                ((ShareAdapter)adapter).refreshTheme();
            }
        }
        if (bottomList != null) {
            RecyclerView.Adapter adapter = bottomList.getAdapter();
            if (adapter != null && adapter instanceof ShareAdapter) {
                ((ShareAdapter)adapter).refreshTheme();
            }
        }
    }

    @Override
    public void setCustomItem(String item, boolean status, String subtitle) {
        statusItem = new ShareEntry();
        statusItem.textStr = item;
        statusItem.subtitle = subtitle;
        statusItem.customEntry = status;
    }

    /**
     * Builds the customItem used for item id 40, reportShow and the middle-row scroll listener. It
     * must be set before the lists are bound for the entry and the listener to appear.
     */
    public void setStatusItem(String subtitle, String item, boolean status) {
        customItem = new ShareEntry();
        customItem.subtitle = subtitle;
        customItem.textStr = item;
        customItem.status = status;
    }

    @Override
    public void setExtra(JSONObject extra) {
        this.extra = extra;
    }

    /**
     * check whether should show ad in bottom share dialog
     */
    private boolean shouldShowAd() {
        if (groupId > 0 || screenHeight < 960 || !AppSettings.getInstance().isShareAdEnabled()) {
            return false;
        }
        JSONObject inner = AdShareManager.getInstance().getShareAdData();
        if (inner == null) {
            return false;
        } else {
            shareAd = new AdShareData();
            shareAd.parse(inner);
        }
        if (shareAd == null || !shareAd.isValid()) {
            return false;
        }
        // An empty items list, or a missing image or URL, throws here. The exception is caught,
        // and the method reports no ad.
        try {
            Uri uri = Uri.parse(shareAd.items.get(0).mImage.url);
            if(ImageUtils.isCached(uri)) {
                return true;
            } else {
                ImageUtils.prefetch(uri);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private long getItemId() {
        // For example, actionType 205 reports replyId, while 203 and 204 report commentGroupId.
        long id = 0;
        switch (actionType) {
            case 200:
            case 201:
            case 208:
                id = itemId;
                break;
            case 203:
            case 204:
                id = commentGroupId;
                break;
            case 205:
                id = replyId;
                break;
        }
        return id;
    }

    private long getGroupId() {
        // Only actionType 200, 201 and 208 report groupId; the other types send 0 in the events.
        long id = 0;
        switch (actionType) {
            case 200:
            case 201:
            case 208:
                id = groupId;
                break;
            default:
                break;
        }
        return id;
    }

    @Override
    public void show() {
        // The impression and track URLs are sent after the dialog is shown, and only for an ad
        // view that is attached and not hidden.
        super.show();
        if (adView != null && adViewAdded && !adHidden) {
            MobAdClickCombiner.onAdEvent(activity, "share_ad", "show", shareAd.adId, itemId, shareAd.logExtra, 0);
            AdImpressionUtils.sendTrackUrls(shareAd.trackUrls, activity, shareAd.adId, shareAd.logExtra, false);
        }
    }

    /**
     * Adds the outer margin to the first item and to the last item, and the gap after every other
     * item. For three items, position 0 gets left margin and right gap, 1 gets right gap, and 2
     * gets right margin. A single item gets the margin on both sides. Views whose tag is not a
     * ShareAdapter.ViewHolder get no offset.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int rightSpace;
        private int edgeSpace;

        public SpaceItemDecoration(int space, int margin) {
            rightSpace = space;
            edgeSpace = margin;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            Object holder = view.getTag();
            if (holder instanceof ShareAdapter.ViewHolder) {
                final int pos = ((ShareAdapter.ViewHolder)holder).getPosition();
                if (pos == 0) {
                    outRect.left = edgeSpace;
                }
                if (pos != state.getItemCount() - 1) {
                    outRect.right = rightSpace;
                } else {
                    outRect.right = edgeSpace;
                }
            }
        }
    }

    /**
     * Null arguments are ignored. bindLists runs buildShareLists first, so any mode whose case
     * assigns the top row replaces values stored here.
     */
    public void setTopItems(ShareItem... actions) {
        if (actions != null) {
            topActions = ShareActionUtils.asList(actions);
        }
    }

    /**
     * Like setTopItems, this is replaced by buildShareLists in any mode whose case assigns the
     * middle row.
     */
    public void setMiddleItems(ShareItem... actions) {
        if (actions != null) {
            middleActions = ShareActionUtils.asList(actions);
        }
    }

    /**
     * buildShareLists never assigns the bottom row, so this setter is its only source.
     */
    public void setBottomItems(ShareItem... actions) {
        if (actions != null) {
            bottomActions = ShareActionUtils.asList(actions);
        }
    }

    /**
     * Empty strings are ignored and keep the previous title. onCreate reads the title, so it must
     * be set before the dialog is created to relabel the cancel button.
     */
    public void setTitle(String titleStr) {
        if (!TextUtils.isEmpty(titleStr)) {
            title = titleStr;
        }
    }

}
