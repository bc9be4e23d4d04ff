/*
 * The constructor keeps the activity and its resources. onCreate takes the layout from the
 * subclass, sizes the window, looks up the three rows, binds them and applies the current theme.
 * Each row turns its ShareItem list into ShareEntry objects and gets its own ShareAdapter, and
 * taps come back through that adapter into onItemClick. onItemClick forwards the tap to the
 * ShareActionListener, then closes the sheet or leaves it open depending on two one-shot flags.
 * Subclasses must fill the action lists before onCreate runs, because they are bound only there.
 */
package com.ss.android.article.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.article.common.share.entry.ShareActionListener;
import com.ss.android.article.common.share.entry.ShareEntry;
import com.ss.android.article.share.action.ShareItem;
import com.ss.android.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom sheet of share and action entries: up to three horizontal rows (top, middle,
 * bottom actions) over a cancel button. A tap on an entry goes to the listener and closes the
 * sheet, unless the listener called keepOpen or the sheet was told to stay open.
 */
public abstract class BaseActionDialog2 extends ActivityDialog {

    public interface ItemListener {
        void onDialogDismiss();
    }

    public interface DismissListener {
        void onDismiss();
    }

    protected final Context context;
    protected Resources resources;
    protected ShareActionListener listener;
    protected ItemListener itemListener;
    protected DismissListener dismissListener;
    protected int spreadType;
    protected List<ShareItem> topActions;
    protected List<ShareItem> middleActions;
    protected List<ShareItem> bottomActions;
    protected RecyclerView topList;
    protected RecyclerView middleList;
    protected RecyclerView bottomList;
    protected RecyclerView.ItemDecoration topDecoration;
    protected RecyclerView.ItemDecoration middleDecoration;
    protected RecyclerView.ItemDecoration bottomDecoration;
    protected View topDivider;
    protected View middleDivider;
    protected View bottomDivider;
    protected ViewGroup actionContainer;
    protected TextView cancelButton;
    protected ShareEntry statusItem;
    /**
     * Screen width in pixels, read from the display metrics in onCreate.
     */
    protected int contentWidth;
    /**
     * Set by keepOpen while a click is being handled and cleared at the end of onItemClick, so it
     * holds for a single tap.
     */
    protected boolean keepOpen;
    /**
     * Protected, so a subclass can set it; like keepOpen it is checked and then cleared after
     * every tap.
     */
    protected boolean stayOpen;
    /**
     * The night mode last applied, which onThemeChanged compares with the current mode.
     */
    protected boolean themeDark;

    public BaseActionDialog2(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.context = activity;
        this.resources = activity != null ? activity.getResources() : null;
    }

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from the subclass. An id that initViews looks up but the layout lacks
        // leaves its field null, and the null checks below then skip that view.
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        // Full width, only as tall as its content and pinned to the bottom of the screen, so the
        // dialog sits as a bottom sheet.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        contentWidth = resources.getDisplayMetrics().widthPixels;
        initViews();
        // bindLists reads the action lists only here, so they must already be filled;
        // refreshLayout later only re-notifies adapters that already exist.
        bindLists();
        // Applies the mode current at creation; later switches arrive through onThemeChanged.
        applyTheme(ThemeManager.isNightMode());
    }

    protected void initViews() {
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        topList = (RecyclerView) findViewById(R.id.recycler_view);
        middleList = (RecyclerView) findViewById(R.id.recycler_view2);
        bottomList = (RecyclerView) findViewById(R.id.recycler_view3);
        topDivider = findViewById(R.id.content_divider);
        middleDivider = findViewById(R.id.content_divider2);
        bottomDivider = findViewById(R.id.divider);
        // By default the top row is the action container.
        actionContainer = topList;
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleCancelClick();
                }
            });
        }
    }

    /**
     * Fills the action lists; called from the constructor of subclasses that have them.
     */
    protected void initActions() {
    }

    protected void bindLists() {
        setupRecyclerView(topList, convertItems(topActions), false, false);
        setupRecyclerView(middleList, convertItems(middleActions), false, false);
        setupRecyclerView(bottomList, convertItems(bottomActions), false, false);
    }

    /**
     * Null or empty input gives null, which setupRecyclerView treats as an empty row. Each entry
     * copies the item's id, icon, text resource and status and keeps the item itself.
     */
    protected List<ShareEntry> convertItems(List<ShareItem> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        List<ShareEntry> entries = new ArrayList<>(items.size());
        for (ShareItem item : items) {
            ShareEntry entry = new ShareEntry();
            entry.item = item;
            entry.itemId = item.getItemId();
            entry.iconId = item.getIconId();
            entry.textId = item.getTextId();
            entry.status = item.getStatus();
            entries.add(entry);
        }
        return entries;
    }

    protected void setupRecyclerView(RecyclerView list, List<ShareEntry> items, boolean matchParent, boolean centered) {
        if (list == null) {
            return;
        }
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // An empty row is set to GONE, so the sheet shrinks to the rows that have entries; the
        // layout manager is still set first.
        if (items == null || items.isEmpty()) {
            list.setVisibility(View.GONE);
            return;
        }
        // Each row gets its own adapter, and that adapter reports taps back to onItemClick of this
        // sheet.
        list.setAdapter(new ShareAdapter(activity, items, this, itemListener));
    }

    /**
     * Returns whether the listener handled the tap. It is false when the sheet is not showing over
     * a live activity or no listener is set, but the sheet is still dismissed in that case.
     */
    public boolean onItemClick(ShareEntry entry, View view, BaseActionDialog2 dialog) {
        boolean processed = false;
        if (isActive() && listener != null) {
            processed = listener.onItemClick(entry, view, this);
        }
        // The listener runs first, so it can call keepOpen; the sheet is dismissed only if neither
        // flag is set and it is still showing.
        if (!keepOpen && !stayOpen && isShowing()) {
            dismiss();
        }
        // Both flags are reset after every tap, whether or not the sheet closed.
        keepOpen = false;
        stayOpen = false;
        return processed;
    }

    /**
     * Keeps the sheet up after the click being handled.
     */
    public void keepOpen() {
        keepOpen = true;
    }

    public void setSpreadType(int spreadType) {
        this.spreadType = spreadType;
    }

    /**
     * Builds a standalone entry in statusItem. The status is stored, boxed as a Boolean, in
     * customEntry, which is the form ShareAdapter reads for the follow entry (39).
     */
    public void setCustomItem(String item, boolean status, String subtitle) {
        statusItem = new ShareEntry();
        statusItem.textStr = item;
        statusItem.subtitle = subtitle;
        statusItem.customEntry = status;
    }

    public void setExtra(org.json.JSONObject extra) {
    }

    /**
     * The cancel button calls this, and by default it goes through onCancel to dismiss; a subclass
     * may override either step.
     */
    protected void handleCancelClick() {
        onCancel();
    }

    protected void onCancel() {
        dismiss();
    }

    /**
     * Whether the sheet is showing over a live activity.
     */
    protected boolean isActive() {
        return isShowing() && activity != null && !activity.isFinishing();
    }

    /**
     * Unlike isActive, this is also true while the sheet is hidden, as long as the activity is not
     * finishing.
     */
    protected boolean isValid() {
        return activity != null && !activity.isFinishing();
    }

    /**
     * Lays the content out again after a row or page changed.
     */
    protected void refreshLayout() {
        View content = findViewById(android.R.id.content);
        if (content != null) {
            content.requestLayout();
        }
        onRefresh(false);
    }

    /**
     * Only rows that got an adapter in bindLists are notified; rows hidden as empty stay hidden.
     */
    protected void onRefresh(boolean failed) {
        if (topList != null && topList.getAdapter() != null) {
            topList.getAdapter().notifyDataSetChanged();
        }
        if (middleList != null && middleList.getAdapter() != null) {
            middleList.getAdapter().notifyDataSetChanged();
        }
        if (bottomList != null && bottomList.getAdapter() != null) {
            bottomList.getAdapter().notifyDataSetChanged();
        }
    }

    public void onThemeChanged() {
        boolean nightMode = ThemeManager.isNightMode();
        if (nightMode != themeDark) {
            applyTheme(nightMode);
        }
    }

    protected void applyTheme(boolean isNightMode) {
        // The base version only records the mode; a subclass that recolours views should still
        // call it so onThemeChanged keeps comparing correctly.
        themeDark = isNightMode;
    }
}
