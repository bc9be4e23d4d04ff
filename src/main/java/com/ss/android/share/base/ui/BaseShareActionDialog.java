/*
 * Shows a share panel dialog with up to three horizontal rows of share icons and a cancel button.
 * onCreate sizes the window, finds the views and builds one image loader for all rows. It then
 * calls bindShareItems, which turns topItems, middleItems and bottomItems into SharePanelItem
 * lists with buildItems and passes each list to setupRecycler for an adapter and a spacing
 * decoration. Clicks go from ShareItemAdapter back through onItemClick to shareListener, and then
 * usually dismiss the dialog. dismiss logs a cancel event only when no item was clicked, and it
 * stops pending icon loads.
 */
package com.ss.android.share.base.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bytedance.common.util.DisplayCompat;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.account.helper.AccountStateHelper;
import com.ss.android.article.base.ui.ActivityDialog;
import com.ss.android.article.share.channel.AlipayShareChannel;
import com.ss.android.article.share.channel.AlipayTimelineShareChannel;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.article.share.image.ShareImageProvider;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.DeviceUtils;
import com.ss.android.image.BaseImageManager;
import com.ss.android.image.ImageLoader;
import com.ss.android.module.exposed.publish.RepostModel;
import com.ss.android.share.common.share.R;
import com.ss.android.share.common.share.entry.SharePanelItem;
import com.ss.android.share.common.share.entry.ShareItemClickListener;
import com.ss.android.theme.ThemeConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseShareActionDialog extends ActivityDialog implements ShareItemClickListener {

    private static boolean sFirstShow;
    /**
     * Passed to every row adapter as its sourceType in setupRecycler, so it must be set before
     * onCreate to affect the rows.
     */
    protected int actionFrom;
    protected RecyclerView topRecyclerView;
    protected RecyclerView middleRecyclerView;
    protected RecyclerView bottomRecyclerView;
    /**
     * The decoration currently attached to each row. setupRecycler keeps it so it can remove the
     * old one before adding a new one, and offsets do not stack.
     */
    protected RecyclerView.ItemDecoration topDecoration;
    protected RecyclerView.ItemDecoration middleDecoration;
    protected RecyclerView.ItemDecoration bottomDecoration;
    protected int minScreenSide;
    /**
     * Width used for row spacing. It is the screen width, or the fixed dialog width when the
     * dialog is shown centered on a large pad.
     */
    protected int screenWidth;
    /**
     * The last theme passed to applyNightMode. It starts false, so refreshNightMode does nothing
     * when the dialog opens in day mode.
     */
    protected boolean nightMode;
    protected View firstDivider;
    protected View secondDivider;
    protected View thirdDivider;
    /**
     * Share actions for the three rows. bindShareItems reads them once during onCreate, so they
     * must be filled before then; a null or empty list hides its row.
     */
    protected List<com.ss.android.article.share.action.ShareItem> topItems;
    protected List<com.ss.android.article.share.action.ShareItem> middleItems;
    protected List<com.ss.android.article.share.action.ShareItem> bottomItems;
    protected TextView cancelButton;
    protected JSONObject extraParams = new JSONObject();
    /**
     * Shared with the image loader and cancelled together with it in dismiss.
     */
    protected TaskInfo taskInfo;
    protected ImageLoader imageLoader;
    protected ShareItemClickListener shareListener;
    /**
     * One-shot flag: when set, the next item click leaves the dialog open. onItemClick clears it
     * after every click.
     */
    protected boolean skipNextDismiss;
    /**
     * Set once an item is clicked, so dismiss then skips the share_cancel_button event.
     */
    protected boolean itemClicked = false;
    protected Resources resources;
    protected RepostModel repostModel;
    protected SharePanelItem customShareEntry;
    protected int displayMode = 0;
    /**
     * These event fields are used only for the cancel event in dismiss. While eventLabel is null
     * or empty, no event is sent.
     */
    private long eventValue;
    private long eventExtValue;
    private String eventLabel;
    private JSONObject eventExtJson;
    /**
     * The cancel button closes the dialog only while the owning activity is alive.
     */
    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismissIfShowing();
        }
    };
    /**
     * The account and Alipay flags are read once in the constructor, and isItemVisible uses them
     * to hide items. Later changes to account or app state do not update them.
     */
    private boolean isLoggedIn;
    private boolean enableAccountAction;
    private boolean enableAlipayShare;
    /**
     * The third condition on the cancel event in dismiss, next to itemClicked and eventLabel.
     */
    private boolean shouldReportCancel = true;
    private boolean enableAlipayTimelineShare;

    public BaseShareActionDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.isLoggedIn = AccountStateHelper.isLoggedIn(activity);
        this.enableAccountAction = AccountStateHelper.isAccountActionEnabled(activity);
        AlipayShareChannel alipayShareChannel = new AlipayShareChannel(activity);
        // The boolean returned by initApi(false) decides whether item 18 can be shown.
        this.enableAlipayShare = alipayShareChannel.initApi(false);
        //Alipay Share Item 19
        AlipayTimelineShareChannel alipayTimelineShareChannel = new AlipayTimelineShareChannel(activity);
        this.enableAlipayTimelineShare = alipayTimelineShareChannel.isAlipayAvailable();
        this.activity = activity;
        resources = activity.getResources();
    }

    /**
     * 设置分享的来源
     */
    public void setActionFrom(int actionFrom) {
        this.actionFrom = actionFrom;
    }

    protected void applyHtmlShareText() {
        // Writes through the static ShareAction.text entry, so the new label applies wherever that
        // shared entry is used, not only in this dialog.
        ShareAction.text.textId = R.string.action_html_share;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from getLayoutId(). Any override must still contain the ids looked up
        // below, because cancelButton is used without a null check.
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(true); //点击外部取边框

        final int dialogWidth = resources.getDimensionPixelSize(R.dimen.share_dialog_width);
        final int dialogHeight = resources.getDimensionPixelSize(R.dimen.share_dialog_height);
        Point screenSize = new Point();
        // The screen size in pixels decides both the window size and the row spacing.
        DisplayCompat.getSize(getWindow().getWindowManager().getDefaultDisplay(), screenSize);

        screenWidth = screenSize.x;
        minScreenSide = Math.min(screenSize.x, screenSize.y);

        Window window = this.getWindow();
        // On a large pad with room for the fixed size, the window gets the fixed width,
        // wrap-content height (-2) and is centered, and screenWidth shrinks to dialogWidth so row
        // spacing fits the dialog. Otherwise the window spans the full width (-1, MATCH_PARENT) at
        // the bottom.
        if (screenSize.x > dialogWidth && screenSize.y > dialogHeight
                && DeviceUtils.isLargeScreenPad(this.activity, screenSize.x, screenSize.y)) {
            window.setLayout(dialogWidth, -2);
            window.setGravity(Gravity.CENTER);
            screenWidth = dialogWidth;
        } else {
            window.setLayout(-1, -2);
            window.setGravity(Gravity.BOTTOM);
        }

        // The slide animation is used only for the bottom-anchored layout.
        if (window.getAttributes().gravity == Gravity.BOTTOM) {
            window.setWindowAnimations(R.style.bottom_dialog_animation);
        }

        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        topRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        middleRecyclerView = (RecyclerView) findViewById(R.id.recycler_view2);
        bottomRecyclerView = (RecyclerView) findViewById(R.id.recycler_view3);
        firstDivider = findViewById(R.id.content_divider);
        secondDivider = findViewById(R.id.content_divider2);
        thirdDivider = findViewById(R.id.divider);

        cancelButton.setOnClickListener(cancelClickListener);

        // One TaskInfo and one ImageLoader serve all three rows, and dismiss cancels both.
        taskInfo = new TaskInfo();
        final int iconHeight = resources.getDimensionPixelSize(R.dimen.share_icon_height);
        // Each loaded icon is cut into a circle of iconHeight pixels before it is displayed.
        imageLoader = new ImageLoader(0, taskInfo, new ShareImageProvider(activity.getApplicationContext()), iconHeight, false, new ImageLoader.Processor(iconHeight, true) {
            @Override
            public Bitmap process(Bitmap bitmap) {
                return BaseImageManager.makeCircularBitmap(bitmap, iconHeight);
            }
        });

        // Binding must come after imageLoader and screenWidth are set, because setupRecycler
        // passes the loader to each adapter and uses the width for spacing.
        bindShareItems();

        // Runs after binding so the adapters already exist. On a day-mode start it changes
        // nothing, because nightMode is already false.
        refreshNightMode();
    }

    protected int getLayoutId() {
        return R.layout.base_action_dialog;
    }

    /**
     * Each row's layout depends on the rows above it. A row is centered when any row above it is
     * empty, and it uses the useSmallSpace formula when every row above it has more than four
     * items. A divider is hidden when either row next to it is empty, and null and empty lists
     * both count as empty. Example: with 5 top, 5 middle and 2 bottom items, the bottom row gets
     * useSmallSpace true and centered false.
     */
    protected void bindShareItems() {
        List<SharePanelItem> firstSharedList = buildItems(topItems);
        setupRecycler(topRecyclerView, firstSharedList, false, false);

        List<SharePanelItem> secondSharedList = buildItems(middleItems);
        setupRecycler(middleRecyclerView, secondSharedList, firstSharedList != null && firstSharedList.size() > 4, firstSharedList == null || firstSharedList.isEmpty());

        List<SharePanelItem> thirdSharedList = buildItems(bottomItems);
        final boolean useSmallSpace = firstSharedList != null && firstSharedList.size() > 4 && secondSharedList != null && secondSharedList.size() > 4;
        final boolean centered = firstSharedList == null || firstSharedList.isEmpty() || secondSharedList == null || secondSharedList.isEmpty();
        setupRecycler(bottomRecyclerView, thirdSharedList, useSmallSpace, centered);

        if (firstSharedList == null || firstSharedList.isEmpty() || secondSharedList == null || secondSharedList.isEmpty()) {
            UIUtils.setViewVisibility(firstDivider, View.GONE);
        }
        if (secondSharedList == null || secondSharedList.isEmpty() || thirdSharedList == null || thirdSharedList.isEmpty()) {
            UIUtils.setViewVisibility(secondDivider, View.GONE);
        }
    }

    /**
     * Gives a row a horizontal layout, an adapter and a spacing decoration. Centered rows split
     * the leftover width evenly between both ends. Other rows keep share_dialog_padding at the
     * left edge and size the gaps for four icons. A null view is skipped.
     */
    protected void setupRecycler(RecyclerView recyclerView, List<SharePanelItem> items, boolean useSmallSpace, boolean centered) {
        if (recyclerView == null) {
            return;
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);

        // An empty row is hidden before any adapter is set, so later adapter lookups on it return
        // null.
        if (items == null || items.isEmpty()) {
            UIUtils.setViewVisibility(recyclerView, View.GONE);
            return;
        }

        // Each row gets its own adapter, but all rows share this dialog as click listener and the
        // common imageLoader.
        ShareItemAdapter itemAdapter = new ShareItemAdapter(activity, items, this, imageLoader);
        itemAdapter.setSourceType(actionFrom);

        recyclerView.setAdapter(itemAdapter);

        final int itemWidth = resources.getDimensionPixelOffset(R.dimen.share_icon_height);
        final int itemCount = items.size();
        int edgeSpace;
        int itemSpace;
        if (centered) {
            itemSpace = resources.getDimensionPixelOffset(R.dimen.share_icon_space);
            // Example: with screenWidth 1080, icon width 150, gap 60 and 3 items, spaceLeft = 1080
            // - 450 - 120 = 510, so each end gets 255.
            int spaceLeft = screenWidth - itemWidth * itemCount - (itemCount - 1) * itemSpace;
            edgeSpace = spaceLeft / 2;
        } else {
            // spacing is laid out for four icons per row
            if (!useSmallSpace && items.size() <= 4) {
                // Example: with screenWidth 1080, padding 40 and icon width 150, (1080 - 80 - 600)
                // / 3 = 133 px between icons; integer division drops the remainder.
                itemSpace = (screenWidth - resources.getDimensionPixelOffset(R.dimen.share_dialog_padding) * 2 - itemWidth * 4) / 3;
            } else {
                // Used when this row has more than four icons or useSmallSpace is set, and it
                // divides by four gaps instead of three. Example: with right offset 100, (1080 -
                // 100 - 40 - 600) / 4 = 85.
                itemSpace = (screenWidth - resources.getDimensionPixelOffset(R.dimen.share_right_offset) - resources.getDimensionPixelOffset(R.dimen.share_dialog_padding) - itemWidth * 4) / 4;
            }
            edgeSpace = resources.getDimensionPixelOffset(R.dimen.share_dialog_padding);
        }

        // A row too wide for the space, such as a centered row whose spaceLeft is negative, gets
        // no new decoration. Any decoration already attached stays in place.
        if (itemSpace <= 0 || edgeSpace < 0) {
            return;
        }

        ItemSpacingDecoration itemDecoration = new ItemSpacingDecoration(itemSpace, edgeSpace);

        // Removes this row's previous decoration so that repeated calls do not apply the offsets
        // twice.
        if (recyclerView == topRecyclerView) {
            if (topDecoration != null) {
                topRecyclerView.removeItemDecoration(topDecoration);
            }
            topDecoration = itemDecoration;
        } else if (recyclerView == middleRecyclerView) {
            if (middleDecoration != null) {
                middleRecyclerView.removeItemDecoration(middleDecoration);
            }
            middleDecoration = itemDecoration;
        } else if (recyclerView == bottomRecyclerView) {
            if (bottomDecoration != null) {
                bottomRecyclerView.removeItemDecoration(bottomDecoration);
            }
            bottomDecoration = itemDecoration;
        }

        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public boolean onItemClick(SharePanelItem item, View itemView, BaseShareActionDialog shareDialog) {
        boolean result = false;
        if (isActivityAlive() && shareListener != null) {
            result = shareListener.onItemClick(item, itemView, this);
            itemClicked = true;
            // A listener can call markSkipDismiss inside its own onItemClick to keep the dialog
            // open, because the flag is checked only after the listener returns.
            if (!skipNextDismiss) {
                dismiss();
            }
        }
        // Cleared on every click, including ignored ones, so a skip lasts for exactly one click.
        skipNextDismiss = false;
        return result;
    }

    public void markSkipDismiss() {
        this.skipNextDismiss = true;
    }

    protected void dismissIfShowing() {
        if (isActivityAlive()) {
            dismiss();
        }
    }

    /**
     * Hides an item id when its feature is off: 3 without login, 4 without account actions, 18
     * without the Alipay API, and 19 without Alipay timeline. Any other id is always shown.
     */
    private boolean isItemVisible(int itemId) {
        if (!isLoggedIn && itemId == 3) {
            return false;
        }
        if (!enableAccountAction && itemId == 4) {
            return false;
        }
        if (!enableAlipayShare && itemId == 18) {
            return false;
        }
        if (!enableAlipayTimelineShare && itemId == 19) {
            return false;
        }

        return true;
    }

    /**
     * Returns null for null or empty input, but an empty list when every item is filtered out.
     * setupRecycler treats both as an empty row.
     */
    protected List<SharePanelItem> buildItems(List<com.ss.android.article.share.action.ShareItem> itemIds) {
        if (itemIds == null || itemIds.isEmpty())
            return null;

        List<SharePanelItem> shareItems = new ArrayList<>();
        for (com.ss.android.article.share.action.ShareItem si : itemIds) {
            int itemId = si.getItemId();
            if (!isItemVisible(itemId))
                continue;

            SharePanelItem serverItem = new SharePanelItem();
            serverItem.itemId = itemId;
            serverItem.iconRes = si.getIconId();
            serverItem.textRes = si.getTextId();
            serverItem.selected = si.getStatus();
            serverItem.extra = si.getExtra();
            // text holds the icon URL, which ShareItemAdapter loads for item ids 12, 39 and 40.
            serverItem.text = si.getIconUrl();
            serverItem.action = si;

            shareItems.add(serverItem);
        }

        return shareItems;
    }

    @Override
    public void dismiss() {
        // Sends the cancel event only when no item was clicked, an activity exists, eventLabel is
        // non-empty and shouldReportCancel is true. onItemClick sets itemClicked before it
        // dismisses, so item clicks never log this event.
        if (!itemClicked && activity != null && !StringUtils.isEmpty(eventLabel) && shouldReportCancel) {
            MobClickCombiner.onEvent(activity, eventLabel, "share_cancel_button", eventValue, eventExtValue, eventExtJson);
        }
        // Pending icon loads are stopped before the window is dismissed.
        if (imageLoader != null) {
            imageLoader.cancel();
        }
        if (taskInfo != null) {
            taskInfo.setCanceled();
        }

        super.dismiss();
    }

    public void refreshNightMode() {
        boolean isNightMode = ThemeConfig.isNightModeToggled();
        // Acts only when the theme has changed since the last applyNightMode call.
        if (isNightMode == nightMode)
            return;

        applyNightMode(isNightMode);
    }

    /**
     * Reapplies backgrounds and text colours to the dialog views, then tells each row's adapter to
     * refresh. Hidden rows have no adapter, so the null check skips them.
     */
    protected void applyNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        UIUtils.setViewBackgroundWithPadding(findViewById(R.id.detail_bg), resources, R.color.detail_more_bg);
        cancelButton.setTextColor(resources.getColorStateList(R.color.ssxinzi1_selector));
        UIUtils.setViewBackgroundWithPadding(cancelButton, resources.getDrawable(R.drawable.share_action_dialog_cancel_btn_bg));
        UIUtils.setViewBackgroundWithPadding(firstDivider, resources, R.color.ssxinxian1);
        UIUtils.setViewBackgroundWithPadding(secondDivider, resources, R.color.ssxinxian1);
        UIUtils.setViewBackgroundWithPadding(thirdDivider, resources, R.color.ssxinxian1);

        if (topRecyclerView != null) {
            RecyclerView.Adapter adapter = topRecyclerView.getAdapter();
            if (adapter != null && adapter instanceof ShareItemAdapter) {
                ((ShareItemAdapter) adapter).refreshNightMode();
            }
        }
        if (middleRecyclerView != null) {
            RecyclerView.Adapter adapter = middleRecyclerView.getAdapter();
            if (adapter != null && adapter instanceof ShareItemAdapter) {
                ((ShareItemAdapter) adapter).refreshNightMode();
            }
        }
        if (bottomRecyclerView != null) {
            RecyclerView.Adapter adapter = bottomRecyclerView.getAdapter();
            if (adapter != null && adapter instanceof ShareItemAdapter) {
                ((ShareItemAdapter) adapter).refreshNightMode();
            }
        }
    }

    /**
     * Builds a standalone SharePanelItem that holds url, desc as its text, and cellShare as a
     * Boolean in extra. This method does not add it to any row.
     */
    public void setCustomShare(String url, boolean cellShare, String desc) {
        customShareEntry = new SharePanelItem();
        customShareEntry.url = url;
        customShareEntry.text = desc;
        customShareEntry.extra = cellShare;
    }

    public void setEventExtJson(JSONObject eventExtJson) {
        this.eventExtJson = eventExtJson;
    }

    /**
     * Adds edge space at both ends of a row and fixed gaps between icons. The position comes from
     * the ItemViewHolder tag set in ShareItemAdapter.bindItem, and views without that tag get no
     * offsets.
     */
    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;
        private int edgeSpacing;

        public ItemSpacingDecoration(int spacing, int edgeSpacing) {
            this.spacing = spacing;
            this.edgeSpacing = edgeSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            Object tag = view.getTag();
            if (!(tag instanceof ShareItemAdapter.ItemViewHolder)) {
                return;
            }

            // With a single item, position 0 is also the last position, so that item gets
            // edgeSpacing on both sides.
            int position = ((ShareItemAdapter.ItemViewHolder) tag).getPosition();
            if (position == 0) {
                outRect.left = edgeSpacing;
            }

            if (position != state.getItemCount() - 1) {
                outRect.right = spacing;
            } else {
                outRect.right = edgeSpacing;
            }
        }

    }
}
