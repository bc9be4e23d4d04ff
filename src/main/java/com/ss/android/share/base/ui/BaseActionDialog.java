/*
 * Builds and runs a bottom share sheet whose rows of share and action icons come from a display
 * mode, control flags and lists set by the caller. The constructor samples account state, channel
 * availability and the flags. bindShareItems calls buildActionLists to fill the top, middle and
 * bottom lists, buildItems turns each list into SharePanelItem entries, and setupRecycler lays
 * each row out in a horizontal RecyclerView with computed spacing. Item clicks pass through
 * onItemClick to the caller's listener, and repost header clicks go to the RepostDepend service.
 * dismiss logs a cancel event unless mShareClicked was set, then stops image loading and pending
 * work.
 */
package com.ss.android.share.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.account.helper.AccountStateHelper;
import com.ss.android.article.base.ui.NightModeTextView;
import com.ss.android.article.share.channel.DingTalkShareChannel;
import com.ss.android.article.share.image.ShareArrays;
import com.ss.android.article.share.channel.AlipayShareChannel;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.common.businessinterface.share.OnShareDialogCloseListener;
import com.ss.android.common.businessinterface.share.ShareDialogBuilder;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.view.SendLoadingDialog;
import com.ss.android.module.depend.RepostDepend;
import com.ss.android.module.service.ServiceLocator;
import com.ss.android.share.common.share.R;
import com.ss.android.share.common.share.flag.ShareFlags;
import com.ss.android.share.common.share.util.ShareCountFormatter;
import com.ss.android.share.common.share.entry.Action;
import com.ss.android.share.common.share.entry.SharePanelItem;
import com.ss.android.share.common.share.entry.ShareItemClickListener;
import com.ss.android.share.common.share.external.ShareServiceImpl;
import com.ss.android.theme.ThemeConfig;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own ShareItemClickListener, so every adapter click goes through onItemClick before
 * it reaches shareListener. It is also the click target of the RepostLayout header in the simple
 * layout.
 */
public class BaseActionDialog extends BaseShareActionDialog
        implements RepostLayout.RepostClickListener, ShareItemClickListener {
    /**
     * Set by any item click or repost click. dismiss logs a cancel event only while this is false,
     * and passes its negation to the close listener.
     */
    protected boolean mShareClicked = false;
    private static boolean sUnusedFlag;
    /**
     * Held by reference; copyExtJson and logShareEvent work on parsed copies, so the caller's
     * object keeps its keys.
     */
    private JSONObject mExtJson;//事件扩展json对象

    /**
     * The constructor overwrites this; buildActionLists and dismiss read it.
     */
    protected DisplayMode mDisplayMode = DisplayMode.SHARE;
    /**
     * While empty, onCreate leaves the cancel button's text alone. setDialogTitle ignores empty
     * input, so a title cannot be cleared through it.
     */
    protected String mTitle = "";
    /**
     * When set and onDialogClosed returns true, dismiss skips its own cancel logging and cleanup.
     */
    private OnShareDialogCloseListener mCloseListener = null;
    /**
     * Set by setExtraItem. buildItems uses it to fill the item with id 40, and its presence lets
     * attachScrollTracker watch the middle row.
     */
    protected SharePanelItem mExtraItem;

    /**
     * Handle returned by doRepost. dismiss calls onStarted on it and then clears it.
     */
    private RepostDepend.RepostStartCallback mRepostTask;
    private SendLoadingDialog mLoadingDialog;
    private boolean mIsLoggedIn;
    private boolean mIsBindedAccount;
    private boolean mAlipayEnabled;
    private boolean mAlishqEnabled;
    private boolean mIsShareAppInstalled;
    private ShareFlags mDiggState;
    /**
     * One-shot guard, so reportShowEvent fires at most once per dialog however often the middle
     * row scrolls.
     */
    private boolean mShowEventSent = false;

    /**
     * dismiss clears this to empty after it logs, so the fallback branch does not log again on a
     * later dismiss.
     */
    private String mEventName;

    /**
     * May be null. buildItems reads hasFavor from it at build time to show the favor item as
     * selected.
     */
    private EnumSet<CtrlFlag> mCtrlFlags;

    private boolean mHasWeixin;
    private boolean mHasHtmlShare;
    private boolean mHasReport;
    private boolean mCanAllowComment;
    private boolean mCanBanComment;
    private boolean mCanShowFavor;
    private boolean mCanEdit;
    private boolean mCanDeleteAnswer;
    private boolean mDisableTencent;
    private boolean mDisableWeibo;
    private boolean mDisablePgc;
    private boolean mAbleSpreadIcon;

    /**
     * getEventValue and getExtraValue choose among these by mShareType for the cancel event;
     * reportShowEvent also sends mPrimaryEventValue.
     */
    private long mPrimaryEventValue;
    private long mSecondaryEventValue;
    private long mTertiaryEventValue;
    private long mExtraEventValue;

    private NightModeTextView mShareToText;
    protected ViewGroup mRootView;
    private View mShareHeaderDivider;
    protected View mDetailBgView;

    /**
     * A mode with a case in buildActionLists replaces topItems and middleItems with a preset. The
     * other modes keep whatever setPrimaryActions and setSecondaryActions stored.
     * VOLCANO_LIVE_SHARE also stops the plain cancel event in dismiss.
     */
    public enum DisplayMode {
        DEFAULT,
        DETAIL_MENU,
        SHARE,
        PGC_SHARE,
        SHARE_VIDEO_DETAIL,
        SHARE_VIDEO_DETAIL_UGC_SELF,
        DETAIL_ALL,
        VIDEO_MORE,
        VIDEO_MORE_NO_PGC,
        POST_MENU,
        POST_SHARE,
        FORUM_SHARE,
        VIDEO_MORE_WITH_DIGG,
        VIDEO_MORE_WITH_DELETE,
        VIDEO_SUBJECT,
        UPDATE_SHARE,
        CONCERN_SHARE,
        ANSWER_SHARE,
        ANSWER_LIST_SHARE,
        LIVE_CHAT_SHARE,
        VOLCANO_LIVE_SHARE,
        QUESTION_ACTION
    }

    /**
     * Read by the constructor. refreshActions re-reads only hasWeixin, hasHtmlShare and hasReport,
     * and buildItems reads hasFavor from mCtrlFlags when the rows are built.
     */
    public enum CtrlFlag {
        hasFavor,
        hasWeixin,
        hasHtmlShare,
        hasReport,
        hasDisplaySetting,
        disableAlipay,
        hasShowFavor,
        hasAskBanComment,
        hasAskAllowComment,
        hasAskDeleteAnswer,
        hasEdit,
        disableWeiBo,
        disableTencent,
        hasDingDing,
        disablePgc,
        hasAlishq,
        ableSpreadIcon,
    }

    /**
     * setupRecycler passes this value to each ShareItemAdapter as its source type, so it only
     * affects rows bound after this call.
     */
    @Override
    public void setActionFrom(int actionFrom) {
        this.actionFrom = actionFrom;
    }

    /**
     * Selects the event values in getEventValue and getExtraValue; codes other than 200, 201, 203,
     * 204, 205 and 208 give 0 for both.
     */
    protected int mShareType;

    /**
     * Delegates with an extra event value of 0.
     */
    public BaseActionDialog(Activity activity, ShareItemClickListener listener,
                            int shareType, String eventName, DisplayMode mode, EnumSet<CtrlFlag> ctrlFlags) {
        this(activity, listener, shareType, eventName, mode, ctrlFlags, 0);
    }

    public BaseActionDialog(Activity activity, ShareItemClickListener listener,
                            int shareType, String eventName, DisplayMode mode, EnumSet<CtrlFlag> ctrlFlags, long extraEventValue) {
        super(activity, R.style.detail_more_dlg);

        // Login and binding state are read once here and are not refreshed while the dialog is
        // alive.
        mIsLoggedIn = AccountStateHelper.isLoggedIn(activity);
        mIsBindedAccount = AccountStateHelper.isAccountBound(activity);

        // initApi(false) sets the starting value of mAlipayEnabled; the hasAlishq and
        // disableAlipay flags below can still change the enabled state.
        AlipayShareChannel alipayShareChannel = new AlipayShareChannel(activity);
        mAlipayEnabled = alipayShareChannel.initApi(false);
        mAlishqEnabled = false;

        DingTalkShareChannel dingTalkShareChannel = new DingTalkShareChannel(activity);
        mIsShareAppInstalled = dingTalkShareChannel.isAvailable();

        this.activity = activity;
        this.resources = activity.getResources();
        shareListener = listener;
        this.mShareType = shareType;
        this.mEventName = eventName;
        mDisplayMode = mode;

        // Runs before the flags are copied. It rewrites text ids on static action constants, so
        // the new labels apply to every dialog that uses those constants.
        applyHtmlShareText();

        mCtrlFlags = ctrlFlags;
        // With null flags every feature boolean keeps its false default, and mAlishqEnabled stays
        // false.
        if (null != ctrlFlags) {
            mHasWeixin = ctrlFlags.contains(CtrlFlag.hasWeixin);
            mHasHtmlShare = ctrlFlags.contains(CtrlFlag.hasHtmlShare);
            mHasReport = ctrlFlags.contains(CtrlFlag.hasReport);

            //support alishq
            if (ctrlFlags.contains(CtrlFlag.hasAlishq)) {
                // The flag alone is not enough: mAlishqEnabled becomes true only when
                // isAlipayAvailable also returns true.
                mAlishqEnabled = alipayShareChannel.isAlipayAvailable();
            }
            // Checked after hasAlishq, so disableAlipay always wins. With both flags set, both
            // values end up false.
            if (ctrlFlags.contains(CtrlFlag.disableAlipay)) {
                mAlipayEnabled = false;
                mAlishqEnabled = false;
            }
            mCanAllowComment = ctrlFlags.contains(CtrlFlag.hasAskAllowComment);
            mCanBanComment = ctrlFlags.contains(CtrlFlag.hasAskBanComment);
            mCanShowFavor = ctrlFlags.contains(CtrlFlag.hasShowFavor);
            mCanEdit = ctrlFlags.contains(CtrlFlag.hasEdit);
            mCanDeleteAnswer = ctrlFlags.contains(CtrlFlag.hasAskDeleteAnswer);
            mDisableTencent = ctrlFlags.contains(CtrlFlag.disableTencent);
            mDisableWeibo = ctrlFlags.contains(CtrlFlag.disableWeiBo);
            mDisablePgc = ctrlFlags.contains(CtrlFlag.disablePgc);
            mAbleSpreadIcon = ctrlFlags.contains(CtrlFlag.ableSpreadIcon);
        }

        mExtraEventValue = extraEventValue;
    }

    /**
     * Copies a non-empty mTitle onto cancelButton once the base layout exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context
                .WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        if (!TextUtils.isEmpty(mTitle)) {
            cancelButton.setText(mTitle);
        }
    }


    /**
     * Re-renders rows on a live dialog after the flags change. It rebuilds items from the current
     * topItems, middleItems and bottomItems, then binds again only the rows chosen by the two
     * booleans. The middle row is centered when the first list is null or empty, and it uses the
     * wide spacing when the first list has more than four items.
     */
    public void refreshActions(EnumSet<CtrlFlag> ctrlFlags, boolean isUpdateFirstRow, boolean isUpdateSecondRow) {
        mCtrlFlags = ctrlFlags;
        if (null != ctrlFlags) {
            mHasWeixin = ctrlFlags.contains(CtrlFlag.hasWeixin);
            mHasHtmlShare = ctrlFlags.contains(CtrlFlag.hasHtmlShare);
            mHasReport = ctrlFlags.contains(CtrlFlag.hasReport);
        }

        List<com.ss.android.share.common.share.entry.SharePanelItem> firstSharedList;
        List<com.ss.android.share.common.share.entry.SharePanelItem> secondSharedList = null;
        List<com.ss.android.share.common.share.entry.SharePanelItem> thirdSharedList = null;
        if (null != topItems) {
            firstSharedList = buildItems(topItems);
        } else {
            firstSharedList = null;
        }
        if (null != middleItems) {
            secondSharedList = buildItems(middleItems);
        }
        if (null != bottomItems) {
            thirdSharedList = buildItems(bottomItems);
        }
        // Example: 5 top items make this true, so the middle row gets the same gap and edge as the
        // top row even with only 3 items, and their columns line up.
        boolean firstRowMoreThanFour = firstSharedList != null && firstSharedList.size() > 4;
        if (isUpdateFirstRow) {
            setupRecycler(topRecyclerView, firstSharedList, false, false);
        }
        if (isUpdateSecondRow) {
            setupRecycler(middleRecyclerView, secondSharedList, firstRowMoreThanFour, null == firstSharedList || firstSharedList.isEmpty());
        }
    }

    @Override
    protected void applyHtmlShareText() {
        ShareAction.text.textId = R.string.action_html_share;
        Action.report.textId = R.string.action_report;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_action_dialog;
    }

    /**
     * Fills topItems and middleItems according to mDisplayMode, overwriting lists set earlier by
     * setPrimaryActions or setSecondaryActions. UPDATE_SHARE sets only the top row, so middleItems
     * keeps any earlier value. This method never touches bottomItems, and modes without a case
     * fall to default and change nothing.
     */
    protected void buildActionLists() {
        switch (mDisplayMode) {
            case DETAIL_MENU:
                topItems = ShareArrays.asList(Action.update, ShareAction.wxtimeline,
                        ShareAction.wx, ShareAction.qq, ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding,
                        ShareAction.alipay, ShareAction.alishq,
                        ShareAction.message, ShareAction.mail,
                        ShareAction.link, ShareAction.text);

                middleItems = ShareArrays.asList(Action.pgc, Action.favor, Action.ask_ban_comment, Action.ask_allow_comment, Action.ask_delete_answer, Action.edit, Action.theme,
                        Action.display, Action.report, Action.spread);

                // Only DETAIL_MENU and DETAIL_ALL reset the cancel button text in this method.
                cancelButton.setText(R.string.favorite_btn_cancel);

                break;
            case VIDEO_SUBJECT:
                topItems = ShareArrays.asList(Action.update, ShareAction.wxtimeline,
                        ShareAction.wx, ShareAction.qq, ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding,
                        ShareAction.alipay, ShareAction.alishq);

                middleItems = ShareArrays.asList(Action.dislike, Action.digup, Action.digdown, Action.favor, Action.report,
                        ShareAction.copy_link);
                break;
            case VIDEO_MORE_WITH_DIGG:
                topItems = ShareArrays.asList(Action.update, ShareAction.wxtimeline,
                        ShareAction.wx, ShareAction.qq, ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding,
                        ShareAction.alipay, ShareAction.alishq);

                middleItems = ShareArrays.asList(Action.favor, Action.dislike, Action.digup, Action.digdown, Action.report,
                        ShareAction.copy_link);
                break;
            case VIDEO_MORE_WITH_DELETE:
                topItems = ShareArrays.asList(Action.update, ShareAction.wxtimeline,
                        ShareAction.wx, ShareAction.qq, ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding,
                        ShareAction.alipay, ShareAction.alishq);

                middleItems = ShareArrays.asList(Action.favor, Action.dislike, Action.digup, Action.digdown, Action.delete_self_post,
                        ShareAction.copy_link);
                break;
            case VIDEO_MORE_NO_PGC:
                topItems = ShareArrays.asList(Action.update, ShareAction.wxtimeline,
                        ShareAction.wx, ShareAction.qq, ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding,
                        ShareAction.alipay, ShareAction.alishq);

                middleItems = ShareArrays.asList(Action.favor, ShareAction.copy_link,
                        Action.report);

                break;
            case VIDEO_MORE:
                topItems = ShareArrays.asList(Action.update, ShareAction.wxtimeline,
                        ShareAction.wx, ShareAction.qq, ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding,
                        ShareAction.alipay, ShareAction.alishq);

                middleItems = ShareArrays.asList(Action.pgc, Action.favor, ShareAction.copy_link,
                        Action.report);

                break;
            case SHARE:
                topItems = ShareArrays.asList(Action.update, ShareAction.wxtimeline,
                        ShareAction.wx, ShareAction.qq, ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding,
                        ShareAction.alipay, ShareAction.alishq);

                middleItems = ShareArrays.asList(ShareAction.message, ShareAction.mail,
                        ShareAction.link, ShareAction.text, Action.spread);
                break;
            case PGC_SHARE:
                topItems = ShareArrays.asList(Action.update, ShareAction.wxtimeline,
                        ShareAction.wx, ShareAction.qq, ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding,
                        ShareAction.alipay, ShareAction.alishq);

                middleItems = ShareArrays.asList(Action.add_pgc_to_desktop, ShareAction.message, ShareAction.mail,
                        ShareAction.link, ShareAction.text);
                break;
            case SHARE_VIDEO_DETAIL:
                topItems = ShareArrays.asList(Action.update, ShareAction.wxtimeline,
                        ShareAction.wx, ShareAction.qq, ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding,
                        ShareAction.alipay, ShareAction.alishq);

                middleItems = ShareArrays.asList(Action.report, ShareAction.message, ShareAction.mail,
                        ShareAction.link, ShareAction.text);
                break;
            case SHARE_VIDEO_DETAIL_UGC_SELF:
                topItems = ShareArrays.asList(Action.update, ShareAction.wxtimeline,
                        ShareAction.wx, ShareAction.qq, ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding,
                        ShareAction.alipay, ShareAction.alishq);

                middleItems = ShareArrays.asList(Action.delete_self_post, ShareAction.message, ShareAction.mail,
                        ShareAction.link, ShareAction.text);
                break;
            case UPDATE_SHARE:
                topItems = ShareArrays.asList(Action.update,
                        ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq,
                        ShareAction.qzone, ShareAction.dingding);
                break;
            case DETAIL_ALL:
                topItems = ShareArrays.asList(Action.update, ShareAction.wxtimeline,
                        ShareAction.wx, ShareAction.qq, ShareAction.qzone, ShareAction.weibo, ShareAction.txwb, ShareAction.dingding,
                        ShareAction.alipay, ShareAction.alishq,
                        ShareAction.message, ShareAction.mail,
                        ShareAction.link, ShareAction.text);
                middleItems = ShareArrays.asList(
                        Action.pgc, Action.favor, Action.theme,
                        Action.display, Action.report);

                cancelButton.setText(R.string.favorite_btn_cancel);
                break;
            default:
        }
    }

    /**
     * Builds the rows from the lists and lays them out. When the inherited displayMode equals 1,
     * the whole sheet becomes the single-row repost layout instead. Otherwise a row is centered
     * when a row above it is empty, and it takes the wide spacing when the rows above have more
     * than four items.
     */
    @Override
    protected void bindShareItems() {
        //--------------1. 取一,二,三排action
        buildActionLists();
        if (displayMode == 1) {
            setupSimpleLayout();
            return;
        }

        // buildItems returns null for an empty list, and setupRecycler then hides that row.
        List<SharePanelItem> firstSharedList = buildItems(topItems);
        setupRecycler(topRecyclerView, firstSharedList, false, false);

        List<SharePanelItem> secondSharedList = buildItems(middleItems);
        boolean firstRowMoreThanFour = firstSharedList != null && firstSharedList.size() > 4;
        setupRecycler(middleRecyclerView, secondSharedList, firstRowMoreThanFour, firstSharedList == null || firstSharedList.isEmpty());

        List<SharePanelItem> thirdSharedList = buildItems(bottomItems);
        // The bottom row takes the wide spacing only when both upper rows have more than four
        // items. Example: 6 top items and 3 middle items give false, so a bottom row of 3 uses the
        // three-gap layout.
        boolean bothRowsMoreThanFour = firstSharedList != null && firstSharedList.size() > 4 &&
                secondSharedList != null && secondSharedList.size() > 4;
        setupRecycler(bottomRecyclerView, thirdSharedList, bothRowsMoreThanFour,
                (firstSharedList == null || firstSharedList.isEmpty()) ||
                        (secondSharedList == null || secondSharedList.isEmpty()));

        // A divider is hidden whenever either neighbouring row is empty, so no line is drawn next
        // to a missing row.
        if (firstSharedList == null || firstSharedList.isEmpty()
                || secondSharedList == null || secondSharedList.isEmpty()) {
            UIUtils.setViewVisibility(firstDivider, View.GONE);
        }
        if (secondSharedList == null || secondSharedList.isEmpty()
                || thirdSharedList == null || thirdSharedList.isEmpty()) {
            UIUtils.setViewVisibility(secondDivider, View.GONE);
        }

        // Only the middle row is tracked, and attachScrollTracker returns at once when no extra
        // item was set.
        attachScrollTracker(middleRecyclerView);
    }

    /**
     * Merges the top and middle rows into one row under a RepostLayout header. Items still go
     * through buildItems, so ids 12, 13 and 40 get their custom-share, flag and extra-item
     * handling. bottomItems are left out of this layout.
     */
    protected void setupSimpleLayout() {
        mRootView = (ViewGroup) findViewById(R.id.dialog_root);
        mDetailBgView = findViewById(R.id.detail_bg);
        mShareToText = (NightModeTextView) findViewById(R.id.share_to_tv);

        mDetailBgView.setBackgroundDrawable(activity.getResources().getDrawable(R.color.ssxinmian4));

        mShareHeaderDivider = findViewById(R.id.share_header_divider);

        List<SharePanelItem> topItemList = buildItems(topItems);
        List<SharePanelItem> middleItemList = buildItems(middleItems);
        List<SharePanelItem> simpleLayoutItemList = new ArrayList<SharePanelItem>();
        if (null != topItemList) {
            simpleLayoutItemList.addAll(topItemList);
        }

        if (null != middleItemList) {
            simpleLayoutItemList.addAll(middleItemList);
        }

        // The simple layout drops the toutiaoquan entry
        int findIndex = -1;
        // Removes only the first toutiaoquan entry; the loop stops at the first match.
        for (int i = 0; i < simpleLayoutItemList.size(); i++) {
            if (simpleLayoutItemList.get(i).action == Action.toutiaoquan) {
                findIndex = i;
                break;
            }
        }
        if (findIndex != -1)
            simpleLayoutItemList.remove(findIndex);


        setupRecycler(topRecyclerView, simpleLayoutItemList, false, false);
        UIUtils.setViewVisibility(middleRecyclerView, View.GONE);
        UIUtils.setViewVisibility(bottomRecyclerView, View.GONE);

        UIUtils.setViewVisibility(firstDivider, View.GONE);
        UIUtils.setViewVisibility(secondDivider, View.GONE);
        UIUtils.setViewVisibility(thirdDivider, View.GONE);

        UIUtils.setViewVisibility(mShareToText, View.VISIBLE);
        UIUtils.setViewVisibility(mShareHeaderDivider, View.VISIBLE);

        // The header uses this dialog as its click listener, so its buttons lead to onRightClick
        // and onRepostClick. Index 0 places it before every other child of the root.
        RepostLayout repostLayout = new RepostLayout(activity);
        repostLayout.setClickListener(this);
        repostLayout.bind(repostModel);
        mRootView.addView(repostLayout, 0);

        // The cast requires margin layout params on the top row. This clears the top margin and
        // minimum height and sets a 20 dp bottom margin for the single row.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topRecyclerView.getLayoutParams();
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = (int) UIUtils.dip2Px(activity, 20);
        topRecyclerView.setMinimumHeight(0);
        topRecyclerView.setLayoutParams(layoutParams);
    }

    /**
     * Binds one row to a horizontal RecyclerView and sets its item spacing; a null or empty list
     * hides the row. Centered rows split the leftover width equally between both edges. Rows with
     * more than four items, or rows flagged as following such a row, split the width left after
     * the padding, the right offset and four icons into four gaps. Shorter rows spread four icon
     * slots across the full width minus padding on both sides.
     */
    @Override
    protected void setupRecycler(RecyclerView recyclerView, List<SharePanelItem> items,
                                 boolean isMoreThanFour, boolean isCenter) {
        if (null == recyclerView) {
            return;
        }


        // The layout manager is replaced on every call, even when the row is then hidden.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        if (null == items || items.isEmpty()) {
            UIUtils.setViewVisibility(recyclerView, View.GONE);
            return;
        }

        UIUtils.setViewVisibility(recyclerView, View.VISIBLE);
        ShareItemAdapter adapter = new ShareItemAdapter(activity, items, this, imageLoader);
        adapter.setSourceType(actionFrom);
        adapter.setUseRepostLayout(repostModel != null);
        recyclerView.setAdapter(adapter);

        int itemSpace, side;
        int itemCount = items.size();
        // Example: width 1080 px, icon 150, icon space 30 and 3 items give side (1080 - 450 - 60)
        // / 2 = 285, which centers the group. Too many items make side negative, and then no
        // decoration is added.
        if (isCenter) {
            itemSpace = resources.getDimensionPixelOffset(R.dimen.share_icon_space);
            side = (screenWidth -
                    resources.getDimensionPixelOffset(R.dimen.share_icon_height) * itemCount
                    - itemSpace * (itemCount - 1)) / 2;
        } else if (isMoreThanFour || items.size() > 4) {
            // Example: width 1080, right offset 60, padding 40 and icon 150 give itemSpace (1080 -
            // 60 - 40 - 600) / 4 = 95.
            itemSpace = (screenWidth
                    - resources.getDimensionPixelOffset(R.dimen.share_right_offset)
                    - resources.getDimensionPixelOffset(R.dimen.share_dialog_padding)
                    - resources.getDimensionPixelOffset(R.dimen.share_icon_height) * 4
            ) / 4;
            side = resources.getDimensionPixelOffset(R.dimen.share_dialog_padding);
        } else {
            // Example: width 1080, padding 40 and icon 150 give (1080 - 80 - 600) / 3 = 133. The
            // gap does not depend on itemCount, so rows of one to four items share the same column
            // positions.
            itemSpace = (screenWidth
                    - resources.getDimensionPixelOffset(R.dimen.share_dialog_padding) * 2
                    - resources.getDimensionPixelOffset(R.dimen.share_icon_height) * 4
            ) / 3;
            side = resources.getDimensionPixelOffset(R.dimen.share_dialog_padding);
        }

        // A non-positive gap or a negative edge skips the decoration, and any earlier decoration
        // on that row stays in place.
        if (itemSpace > 0 && side >= 0) {
            ItemSpacingDecoration decoration = new ItemSpacingDecoration(itemSpace, side);
            // Each row keeps its decoration in its own field, so binding again, as refreshActions
            // does, replaces the offsets instead of stacking them.
            if (recyclerView == topRecyclerView) {
                if (topDecoration != null) {
                    topRecyclerView.removeItemDecoration(topDecoration);
                }
                topDecoration = decoration;
            } else if (recyclerView == middleRecyclerView) {
                if (middleDecoration != null) {
                    middleRecyclerView.removeItemDecoration(middleDecoration);
                }
                middleDecoration = decoration;
            } else if (recyclerView == bottomRecyclerView) {
                if (bottomDecoration != null) {
                    bottomRecyclerView.removeItemDecoration(bottomDecoration);
                }
                bottomDecoration = decoration;
            }
            recyclerView.addItemDecoration(decoration);
        }
    }

    /**
     * Gives the first item a left edge inset, every item but the last a right gap, and the last
     * item a right edge inset. For 3 items the left offsets are edge, 0, 0 and the right offsets
     * are gap, gap, edge.
     */
    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private int mSpacing, mEdgeSpacing;

        public ItemSpacingDecoration(int spacing, int edgeSpacing) {
            mSpacing = spacing;
            mEdgeSpacing = edgeSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Offsets apply only to views whose tag is a ShareItemAdapter.ItemViewHolder; any
            // other view gets none.
            Object tag = view.getTag();
            if (tag != null && tag instanceof ShareItemAdapter.ItemViewHolder) {
                ShareItemAdapter.ItemViewHolder viewHolder = (ShareItemAdapter.ItemViewHolder) tag;
                int position = viewHolder.getPosition();
                if (position == 0) {
                    outRect.left = mEdgeSpacing;
                }
                if (position != state.getItemCount() - 1) {
                    outRect.right = mSpacing;
                } else {
                    outRect.right = mEdgeSpacing;
                }
            }
        }
    }

    /**
     * Sends the extra item's show event the first time, during a scroll, that the last completely
     * visible holder's label equals mExtraItem.url. buildItems copies that url into the item with
     * id 40.
     */
    private void attachScrollTracker(final RecyclerView recyclerView) {
        if (null == recyclerView) {
            return;
        }
        if (null == mExtraItem) {
            return;
        }
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mShowEventSent) {
                    return;
                }
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // The cast requires every holder in this row to be an ItemViewHolder; a null
                // holder is skipped.
                ShareItemAdapter.ItemViewHolder viewHolder = (ShareItemAdapter.ItemViewHolder) recyclerView.findViewHolderForLayoutPosition(lastVisibleItemPosition);
                if (null != viewHolder) {
                    CharSequence text = viewHolder.text.getText();
                    if (text.equals(mExtraItem.url)) {
                        reportShowEvent();
                    }
                }
            }
        });
    }

    /**
     * Logs under setting_btn when the extra item is selected and under share_btn otherwise, both
     * with label show and mPrimaryEventValue. The guard is set in either case.
     */
    private void reportShowEvent() {
        if (null != mExtraItem) {
            if (mExtraItem.selected) {
                MobClickCombiner.onEvent(activity, "setting_btn", "show", mPrimaryEventValue, 0L);
                mShowEventSent = true;
            } else {
                MobClickCombiner.onEvent(activity, "share_btn", "show", mPrimaryEventValue, 0L);
                mShowEventSent = true;
            }

        }
    }

    /**
     * Forwards the tapped item to shareListener, then closes the dialog unless the listener called
     * markSkipDismiss while handling it. skipNextDismiss is cleared on every call, even when the
     * activity is gone or there is no listener, so a skip request covers one click only.
     */
    @Override
    public boolean onItemClick(SharePanelItem item, View view, BaseShareActionDialog dialog) {
        boolean isHandle = false;
        if (isActivityAlive() && null != shareListener) {
            isHandle = shareListener.onItemClick(item, view, this);
            // Set before dismiss, so the close logic treats this close as a share rather than a
            // cancel.
            mShareClicked = true;
            if (!skipNextDismiss) {
                dismiss();
            }
        }
        skipNextDismiss = false;
        return isHandle;
    }

    @Override
    public void markSkipDismiss() {
        skipNextDismiss = true;
    }

    @Override
    protected void dismissIfShowing() {
        // Only closes while the owning activity is alive.
        if (isActivityAlive()) {
            dismiss();
        }
    }

    /**
     * Reposts straight from the header. onSuccess shows the loading dialog and onFinished hides
     * it, closing the sheet only on success, so a failed repost leaves the sheet open. The
     * returned handle is kept so dismiss can call onStarted on it.
     */
    @Override
    public void onRightClick() {
        if (repostModel == null) {
            return;
        }
        mShareClicked = true;
        logEvent("repost_publish");
        logShareEvent();
        // When no RepostDepend service is found nothing is posted, but the click has already been
        // marked and logged.
        if (ServiceLocator.getServiceOrProxy(RepostDepend.class) != null) {
            mRepostTask = ServiceLocator.getServiceOrProxy(RepostDepend.class).doRepost(activity, repostModel, new RepostDepend.RepostResultCallback() {
                @Override
                public void onSuccess() {
                    showRepostProgress();
                }

                @Override
                public void onFinished(boolean success, Throwable error) {
                    hideRepostProgress();
                    if (success) {
                        closeDialog();
                    }
                }
            });
        }
    }

    /**
     * Opens the repost editor with a copy of the event JSON and closes the sheet. Without a
     * RepostDepend service the sheet stays open, though the click is still marked and logged.
     */
    @Override
    public void onRepostClick() {
        mShareClicked = true;
        logEvent("repost_with_idea");
        logShareEvent();
        if (ServiceLocator.getServiceOrProxy(RepostDepend.class) != null) {
            ServiceLocator.getServiceOrProxy(RepostDepend.class).startRepostActivity(activity, repostModel, copyExtJson());
            // mShareClicked is already true here, so this dismiss sends no cancel event.
            dismiss();
        }
    }

    private void logEvent(String tag) {
        AppLogNewUtils.onEventV3(tag, copyExtJson());
    }

    /**
     * Copies mExtJson by serializing and parsing it again, so removing repost_type never changes
     * the caller's object. A null source or a parse failure gives an empty object instead.
     */
    private JSONObject copyExtJson() {
        JSONObject extJson = null;
        if (mExtJson != null) {
            try {
                extJson = new JSONObject(mExtJson.toString());
            } catch (JSONException ex) {
                // ignore
            }
        }
        if (extJson == null) {
            extJson = new JSONObject();
        }
        extJson.remove("repost_type");
        return extJson;
    }

    /**
     * Sends mEventName with a copy of the extension JSON plus a share key. When mExtJson is null,
     * the event goes out with a null payload.
     */
    private void logShareEvent() {
        JSONObject extJson = null;
        if (mExtJson != null) {
            try {
                extJson = new JSONObject(mExtJson.toString());
                extJson.put("share", "share_weitoutiao");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AppLogNewUtils.onEventV3(mEventName, extJson);
    }

    private void closeDialog() {
        dismiss();
    }

    /**
     * Turns action descriptors into panel items, returning null rather than an empty list for null
     * or empty input; callers treat null as a hidden row. Ids 12, 13 and 40 get values supplied by
     * the caller. Other ids change only for the dig-up and dig-down actions, and only when
     * mDiggState is set.
     */
    @Override
    protected List<SharePanelItem> buildItems(List<com.ss.android.article.share.action.ShareItem> actions) {
        if (null == actions || actions.isEmpty()) {
            return null;
        }

        List<SharePanelItem> items = new ArrayList<SharePanelItem>();
        for (com.ss.android.article.share.action.ShareItem action : actions) {

            int itemId = action.getItemId();
            SharePanelItem item = new SharePanelItem();
            item.action = action;
            item.itemId = itemId;
            item.iconRes = action.getIconId();
            item.textRes = action.getTextId();
            item.selected = action.getStatus();
            item.extra = null;
            if (action instanceof Action) {
                // For Action instances, url starts as textStr; the cases below may replace it.
                item.url = ((Action) action).textStr;
            }
            switch (itemId) {
                // Takes its text and extra from the setCustomShare entry. Without that call the
                // item keeps its resource text.
                case 12:
                    if (null != customShareEntry) {
                        item.extra = customShareEntry;
                        item.text = customShareEntry.text;
                    }
                    break;
                case 13:
                    // With hasFavor set, the item shows the unfavor label and starts selected.
                    if (null != mCtrlFlags && mCtrlFlags.contains(CtrlFlag.hasFavor)) {
                        item.textRes = R.string.action_mz_unfavor;
                        item.selected = true;
                    }
                    break;
                case 40:
                    // Clears the resource text id and copies text and url from mExtraItem, keeping
                    // the entry itself as extra.
                    if (null != mExtraItem) {
                        item.extra = mExtraItem;
                        item.textRes = 0;
                        item.text = mExtraItem.text;
                        item.url = mExtraItem.url;
                    }
                    break;
                default:
                    // Without dig state, the remaining ids pass through unchanged.
                    if (null == mDiggState) {
                        break;
                    }
                    if (Action.digdown.itemId == itemId) {
                        item.textRes = 0;
                        // Dig-down puts the count from getLevel into url and dig-up uses getCode;
                        // both clear textRes and take their selected state from mDiggState.
                        item.url = activity.getString(R.string.ss_bury_ok_fmt,
                                null != mDiggState ? ShareCountFormatter.formatCount(mDiggState.getLevel()) : 0);
                        item.selected = null != mDiggState && mDiggState.isDismissible();
                    } else if (Action.digup.itemId == itemId) {
                        item.textRes = 0;
                        item.url = activity.getString(R.string.ss_digg_ok_fmt,
                                null != mDiggState ? ShareCountFormatter.formatCount(mDiggState.getCode()) : 0);
                        item.selected = null != mDiggState && mDiggState.isEnabled();
                    }
                    break;
            }

            items.add(item);
        }

        return items;
    }

    /**
     * Closing takes one of two paths. If the close listener returns true for
     * onDialogClosed(!mShareClicked), the event name is cleared and the base dismiss runs with no
     * cancel logging or cleanup. Otherwise, when nothing was shared, a cancel event is logged
     * using the service's close event point if it exists and mEventName if not. Then image
     * loading, the task and any pending repost handle are stopped.
     */
    @Override
    public void dismiss() {
        if (null != mCloseListener && mCloseListener.onDialogClosed(!mShareClicked)) {
            mEventName = "";
            super.dismiss();
            return;
        }

        ShareDialogBuilder.EventPoint eventPoint = ShareServiceImpl.getInstance().getShareCloseEvent();
        if (null != eventPoint) {
            if (!mShareClicked && null != activity) {
                String labelName = "share_cancel_button";
                // An empty label on the event point falls back to share_cancel_button.
                if (!TextUtils.isEmpty(eventPoint.mLabelName)) {
                    labelName = eventPoint.mLabelName;
                }
                MobClickCombiner.onEvent(activity, eventPoint.mEventName,
                        labelName, eventPoint.mValue, eventPoint.mExtValue, eventPoint.mExtJson);
                mEventName = "";
            }
        } else {
            if (!mShareClicked && null != activity && !StringUtils.isEmpty(mEventName)) {
                if (mDisplayMode != DisplayMode.VOLCANO_LIVE_SHARE) {
                    MobClickCombiner.onEvent(activity, mEventName, "share_cancel_button", getEventValue(), getExtraValue(), mExtJson);
                }

                // Event names starting with profile get a second close event, sent even in
                // VOLCANO_LIVE_SHARE mode where the plain cancel event is skipped.
                if (mEventName.startsWith("profile")) {
                    MobClickCombiner.onEvent(activity, mEventName, "profile_more_close", getEventValue(), getExtraValue(), mExtJson);
                }
            }
        }

        if (null != imageLoader) {
            imageLoader.stop();
        }
        if (null != taskInfo) {
            taskInfo.setCanceled();
        }
        // The handle is cleared after onStarted, so a second dismiss does not call it again.
        if (null != mRepostTask) {
            mRepostTask.onStarted();
            mRepostTask = null;
        }
        super.dismiss();
    }

    /**
     * A listener that returns true from onDialogClosed takes over cancel handling for this dialog.
     */
    public void setCloseListener(OnShareDialogCloseListener listener) {
        mCloseListener = listener;
    }

    /**
     * Returns early when the theme already matches nightMode, so views are restyled only on an
     * actual switch.
     */
    @Override
    public void refreshNightMode() {
        boolean isNightMode = ThemeConfig.isNightModeToggled();
        if (isNightMode == nightMode) {
            return;
        }
        applyNightMode(isNightMode);
    }

    /**
     * Records the mode first so refreshNightMode can compare against it later. It then restyles
     * the background, the cancel button and all three dividers, and asks each row's
     * ShareItemAdapter to refresh; rows without an adapter are skipped.
     */
    @Override
    protected void applyNightMode(boolean isNightMode) {
        nightMode = isNightMode;
        UIUtils.setViewBackgroundWithPadding(findViewById(R.id.detail_bg), activity.getResources(), R.color
                .detail_more_bg);
        cancelButton.setTextColor(activity.getResources().getColorStateList(R.color.zi1));
        UIUtils.setViewBackgroundWithPadding(cancelButton, activity.getResources().getDrawable(R.drawable
                .action_dialog_cancel_btn_bg));
        UIUtils.setViewBackgroundWithPadding(firstDivider, activity.getResources(), R.color
                .ssxinxian1);
        UIUtils.setViewBackgroundWithPadding(secondDivider, activity.getResources(), R.color
                .ssxinxian1);
        UIUtils.setViewBackgroundWithPadding(thirdDivider, activity.getResources(), R
                .color.ssxinxian1);

        if (null != topRecyclerView) {
            RecyclerView.Adapter adapter =
                    topRecyclerView.getAdapter();
            if (null != adapter && adapter instanceof ShareItemAdapter) {
                ((ShareItemAdapter) adapter).refreshNightMode();
            }
        }

        if (null != middleRecyclerView) {
            RecyclerView.Adapter adapter =
                    middleRecyclerView.getAdapter();
            if (null != adapter && adapter instanceof ShareItemAdapter) {
                ((ShareItemAdapter) adapter).refreshNightMode();
            }
        }

        if (null != bottomRecyclerView) {
            RecyclerView.Adapter adapter =
                    bottomRecyclerView.getAdapter();
            if (null != adapter && adapter instanceof ShareItemAdapter) {
                ((ShareItemAdapter) adapter).refreshNightMode();
            }
        }
    }

    /**
     * Stores the entry that buildItems attaches to the item with id 12, so it must be set before
     * the rows are built. Its extra holds the boxed boolean flag, not a SharePanelItem.
     */
    @Override
    public void setCustomShare(String customShare, boolean ifShareHotsoon, String customShareText) {
        customShareEntry = new SharePanelItem();
        customShareEntry.url = customShare;
        customShareEntry.text = customShareText;
        customShareEntry.extra = ifShareHotsoon;
    }

    /**
     * Must be called before bindShareItems for the scroll tracker to attach. selected switches the
     * show event to setting_btn in reportShowEvent.
     */
    public void setExtraItem(String item, String url, boolean selected) {
        mExtraItem = new SharePanelItem();
        mExtraItem.text = item;
        mExtraItem.url = url;
        mExtraItem.selected = selected;
    }

    @Override
    public void setEventExtJson(JSONObject extJson) {
        this.mExtJson = extJson;
    }

    /**
     * Maps mShareType to the cancel event value. For example, 201 gives mPrimaryEventValue, 204
     * gives mSecondaryEventValue, 205 gives mTertiaryEventValue and 202 gives 0.
     */
    private long getEventValue() {
        long value;

        switch (mShareType) {
            case 200:
            case 201:
            case 208:
                value = mPrimaryEventValue;
                break;
            case 203:
            case 204:
                value = mSecondaryEventValue;
                break;
            case 205:
                value = mTertiaryEventValue;
                break;
            default:
                value = 0L;
                break;
        }
        return value;
    }

    /**
     * Only 200, 201 and 208 carry the constructor's mExtraEventValue; 203, for example, gives 0.
     */
    private long getExtraValue() {
        long value;
        switch (mShareType) {
            case 200:
            case 201:
            case 208:
                value = mExtraEventValue;
                break;
            default:
                value = 0L;
                break;
        }
        return value;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * A null array is ignored. buildActionLists overwrites this list when the display mode has a
     * preset, so custom rows need a mode without a case there.
     */
    public void setPrimaryActions(com.ss.android.article.share.action.ShareItem... actions) {
        if (null == actions) {
            return;
        }
        topItems = ShareArrays.asList(actions);
    }

    public void setSecondaryActions(com.ss.android.article.share.action.ShareItem... actions) {
        if (null == actions) {
            return;
        }
        middleItems = ShareArrays.asList(actions);
    }

    public void setTertiaryActions(com.ss.android.article.share.action.ShareItem... actions) {
        if (null == actions) {
            return;
        }
        bottomItems = ShareArrays.asList(actions);
    }

    /**
     * Empty titles are ignored, so an earlier title is kept.
     */
    public void setDialogTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            mTitle = title;
        }
    }

    /**
     * The loading dialog is created on first use and reused across repost attempts.
     */
    private void showRepostProgress() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new SendLoadingDialog(activity);
        }
        mLoadingDialog.show(getContext().getString(R.string.repost_progress_hint));
    }

    private void hideRepostProgress() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
