/*
 * Implements IShareService. It can share straight to one channel, or it can show an action dialog
 * whose clicked items are sent to channel handlers. getInstance returns whatever ServiceManager
 * holds, registering a new instance on first use. A dialog share turns the ShareTypeSupports rows
 * into shared items through ShareActionMapper, builds the dialog with ActionDialogFactory and
 * shows it. Each click goes to onShareItemClick, which maps the item back to a ShareType, lets the
 * caller's listener intercept it, and otherwise runs a channel for Share types. The open dialog,
 * the last clicked item and its view are kept in fields for updateItem and updateShareDialog. The
 * close listener clears them and restores the mapper's changed items.
 */
package com.ss.android.share.common.share.external;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.article.common.utils.StaticsEventUtils;
import com.ss.android.article.share.crypto.ShareConfigManager;
import com.ss.android.article.wenda.utils.WendaUtils;
import com.ss.android.common.businessinterface.share.IShareService;
import com.ss.android.common.businessinterface.share.OnDetailActionShareListener;
import com.ss.android.common.businessinterface.share.OnShareDialogCloseListener;
import com.ss.android.common.businessinterface.share.OnShareListener;
import com.ss.android.common.businessinterface.share.ShareContent;
import com.ss.android.common.businessinterface.share.ShareDialogBuilder;
import com.ss.android.common.businessinterface.share.ShareDialogBuilder.CtrlFlag;
import com.ss.android.common.businessinterface.share.ShareDialogBuilder.Extra;
import com.ss.android.common.businessinterface.share.ShareDialogBuilder.ShareTypeSupports;
import com.ss.android.common.businessinterface.share.ShareDialogType;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.common.businessinterface.share.ShareType.Feature;
import com.ss.android.common.businessinterface.share.ShareType.Share;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.share.base.ui.BaseActionDialog;
import com.ss.android.share.base.ui.BaseShareActionDialog;
import com.ss.android.share.base.ui.ShareItemAdapter;
import com.ss.android.share.common.share.event.ShareEventData;
import com.ss.android.share.common.share.entry.ShareItemClickListener;
import com.ss.android.share.common.share.entry.SharePanelItem;
import com.ss.android.share.common.share.external.channels.ShareChannelFactory;
import com.ss.android.share.common.share.external.channels.ShareHandler;
import com.ss.android.share.common.share.external.dialog.ActionDialogFactory;
import com.ss.android.share.common.share.external.dialog.DetailSettingListener;
import com.ss.android.share.common.share.holder.ShareHandlerHolder;

import java.util.EnumSet;

/**
 * IShareService的实现：显示分享面板，并把点击的分享渠道分发给对应的分享处理者。
 */
public class ShareServiceImpl implements IShareService {
    private final static String TAG = "ShareModule";

    /**
     * The dialog now on screen; null before the first dialog share, after a close, or when the
     * factory had no dialog for the type.
     */
    private BaseActionDialog mBaseActionDialog;
    /**
     * Set on each click in the current dialog and cleared on close; updateItem changes it in
     * place.
     */
    private SharePanelItem mCurrItem;
    /**
     * The clicked item's view, whose tag updateItem reads to redraw the text and selection.
     */
    private View mDialogView;
    /**
     * Replaced only when a later dialog share passes a non-null Extra; closing the dialog does not
     * clear it.
     */
    private ShareDialogBuilder.EventPoint mCurrShareResultEvent = null;
    private ShareDialogBuilder.EventPoint mCurrShareCloseEvent = null;
    /**
     * Set by the direct share and by every dialog click, including null when a clicked item has no
     * mapped type.
     */
    private ShareType mCurrShareType = null;

    /**
     * The first call creates and registers an instance, and later calls return the registered one.
     * If ServiceManager holds a different IShareService implementation, the cast throws
     * ClassCastException.
     */
    public static ShareServiceImpl getInstance() {
        IShareService shareService = ServiceManager.getService(IShareService.class);
        if (shareService == null) {
            shareService = new ShareServiceImpl();
            ServiceManager.registerService(IShareService.class, shareService);
        }
        return (ShareServiceImpl) shareService;
    }


    @Override
    public void share(final Activity activity, ShareType.Share shareType, final ShareContent shareContent) {
        if (activity == null || shareContent == null) {
            Logger.e(TAG, "ShareServiceImpl#share activity/shareContent is null!!!");
            return;
        }

        // Recorded before the channel is created, so getShareType reports this type even when no
        // handler is found.
        mCurrShareType = shareType;
        ShareHandler share;
        final ShareContent content = shareContent;
        Logger.d(TAG, "ShareServiceImpl#share#onMoreActionItemClick Share method " + shareType.name());
        if (content != null) {
            share = ShareChannelFactory.createChannel(activity, shareType);
            if (share != null && content != null) {
                // The holder is only set when the content carries mRepEntry; otherwise whatever it
                // held before is left in place.
                if (shareContent.mRepEntry != null) {
                    ShareHandlerHolder.setHandler(new ShareEventData(shareContent.mRepEntry));
                }
                share.share(content);
                // Added to recent shares only after a handler was found and share was called.
                WendaUtils.addRecentShare(shareType);
            } else {
                Logger.e(TAG, "ShareServiceImpl#share#onMoreActionItemClick Share object is null!!!");
            }
        } else {
            Logger.w(TAG, "ShareServiceImpl#share#onMoreActionItemClick shareContent is null!!!");
        }
    }

    @Override
    public void share(final Activity activity, ShareTypeSupports shareSupports, ShareDialogType shareDialogType,
            OnShareListener onShareListener, Extra extra) {
        if (activity == null || shareSupports == null) {
            Logger.e(TAG, "ShareServiceImpl#share activity/shareSupports is null!!!");
            return;
        }


        // The open event is logged before the dialog is built, so it is logged even when the
        // factory returns no dialog.
        if (extra != null) {
            if (extra.mShareDialogOpenEvent != null) {
                AppLogNewUtils.onEventV3(extra.mShareDialogOpenEvent.mEventName, extra.mShareDialogOpenEvent.mExtJson);
            }
        }

        // Without an Extra, the event points from an earlier call stay in place.
        if (extra != null) {
            mCurrShareResultEvent = extra.mShareResultEvent;
            mCurrShareCloseEvent = extra.mShareDialogCloseEvent;

        }

        // DETAIL_ACTION and PROFILE need a listener that can also take font and brightness
        // changes; every other type, null included, goes through shareCommon.
        if (ShareDialogType.DETAIL_ACTION == shareDialogType || ShareDialogType.PROFILE == shareDialogType) {
            shareDetailDialog(activity, shareSupports, shareDialogType, onShareListener, extra);
        } else {
            shareCommon(activity, shareSupports, shareDialogType, onShareListener, extra);

        }
    }

    /**
     * 分享单独封公共方法
     */
    private void shareCommon(final Activity activity, ShareTypeSupports shareSupports, ShareDialogType shareDialogType,
            OnShareListener onShareListener, Extra extra) {

        // Without an Extra the dialog is built with source 0 and no event name, flags, repost
        // model or JSON.
        int source = extra == null ? 0 : extra.mSource;
        String eventName = extra == null ? null : extra.mEventName;
        EnumSet ctrlFlag = extra == null ? null : extra.mCtrlFlags;
        final ShareItemClickListener onItemClickListener = new ShareItemClickListener() {
            @Override
            public boolean onItemClick(SharePanelItem item, View view, BaseShareActionDialog dialog) {
                // The view and item are stored before dispatch, so a listener that calls
                // updateItem during onItemClick finds them already set.
                mDialogView = view;
                mCurrItem = item;
                return onShareItemClick(item, dialog, activity, onShareListener, extra);
            }
        };
        // The factory returns null for dialog types it does not support, which is logged below.
        mBaseActionDialog = ActionDialogFactory.create(shareDialogType, activity, onItemClickListener,
                source, eventName, ctrlFlag, extra == null ? null : extra.mRepostModel,
                extra == null ? null : extra.mExtJson);
        if (mBaseActionDialog == null) {
            Logger.e(TAG,
                    "ShareService#share not supports this kind of shareDialogType: " + (shareDialogType == null ?
                            "null" : shareDialogType.name()));
            return;
        }

        showShareDialog(mBaseActionDialog, shareSupports, extra);
    }

    private void shareDetailDialog(final Activity activity, ShareTypeSupports shareSupports,
            ShareDialogType shareDialogType,
            OnShareListener onShareListener, Extra extra) {
        // A null listener also fails instanceof, so it ends here with no dialog shown.
        if (!(onShareListener instanceof OnDetailActionShareListener)) {
            Logger.e(TAG, "ShareService#share onShareListener must be DetailActionListener。");
            return;
        }
        final OnDetailActionShareListener detailActionListener = (OnDetailActionShareListener) onShareListener;
        final OnShareListener onShareListenerF = onShareListener;
        int source = extra == null ? 0 : extra.mSource;
        String eventName = extra == null ? null : extra.mEventName;
        EnumSet ctrlFlag = extra == null ? null : extra.mCtrlFlags;

        DetailSettingListener detailSettingListener = new DetailSettingListener() {
            @Override
            public boolean onItemClick(SharePanelItem item, View view, BaseShareActionDialog dialog) {
                mDialogView = view;
                mCurrItem = item;
                return onShareItemClick(item, dialog, activity, onShareListenerF, extra);
            }

            @Override
            public void onFontSizeChanged(int fontSize) {
                if (detailActionListener != null) {
                    // Font and brightness changes are forwarded straight to the caller; the share
                    // service keeps no copy of them.
                    detailActionListener.fontAction(fontSize);
                }
            }

            @Override
            public void onBrightnessChanged(int progress) {
                if (detailActionListener != null) {
                    detailActionListener.brightAction(progress);
                }
            }
        };
        mBaseActionDialog = ActionDialogFactory.create(shareDialogType, activity, detailSettingListener,
                source, eventName, ctrlFlag, extra == null ? null : extra.mRepostModel,
                extra == null ? null : extra.mExtJson);
        if (mBaseActionDialog == null) {
            Logger.e(TAG,
                    "ShareService#share not supports this kind of shareDialogType: " + (shareDialogType == null ?
                            "null" : shareDialogType.name()));
            return;
        }

        showShareDialog(mBaseActionDialog, shareSupports, extra);
    }

    /**
     * 点击更多面板分享item 之后进行分享选项的处理
     *
     * @param item     分享item
     * @param dialog   对话框
     */
    private boolean onShareItemClick(SharePanelItem item, BaseShareActionDialog dialog, Activity activity, OnShareListener onShareListener, Extra extra) {
        // Items not registered in ShareActionMapper give null here and are only logged.
        ShareType shareType = ShareActionMapper.toShareType(item.action);
        mCurrShareType = shareType;
        if (shareType == null) {
            Logger.e(TAG, "ShareServiceImpl#share#onMoreActionItemClick shareType is null!!!");
            // Every path in this method returns true, whether the click was handled, intercepted
            // or rejected.
            return true;
        }
        if (onShareListener == null) {
            Logger.e(TAG, "ShareServiceImpl#share#onMoreActionItemClick onShareListener is null!!!");
            return true;
        }

        ShareHandler share;
        // Content is requested before the listener decides, so it is also passed to onItemClick
        // even when the click is intercepted.
        ShareContent content = onShareListener.getShareContent(shareType);
        boolean rt = onShareListener.onItemClick(content, shareType, item.itemId, dialog);
        // A true result from the caller's onItemClick means it handled the click, so no channel is
        // run.
        if (rt) {
            Logger.d(TAG,
                    "ShareServiceImpl#share#onMoreActionItemClick onShareItemClickListener intercept onclick event.");

            if (shareType != null && shareType instanceof Feature) {
                // Intercepting the night theme item marks the dialog to skip dismissal and
                // refreshes its night mode.
                if ((Feature) shareType == Feature.NIGHT_THEME) {
                    dialog.markSkipDismiss();
                    dialog.refreshNightMode();
                }
            }

            return true;
        }
        // Only Share types go on to a channel; a Feature the listener did not intercept has no
        // further effect here.
        if (shareType instanceof Share) {
            final Share shareTp = (Share) shareType;
            Logger.d(TAG, "ShareServiceImpl#share#onMoreActionItemClick Share method " + shareTp.name());
            if (content != null) {
                // The click statistic uses the Extra's event when one is given, and otherwise the
                // event carried by the content.
                if (extra != null && extra.mShareTypeClickEvent != null) {
                    StaticsEventUtils.onClickEvent(activity.getApplicationContext(), extra.mShareTypeClickEvent, shareTp);
                } else {
                    StaticsEventUtils.onClickEvent(activity.getApplication(), content.mEvent, shareTp);
                }
                share = ShareChannelFactory.createChannel(activity, shareTp);
                if (share != null && content != null) {
                    if (content.mRepEntry != null) {
                        ShareHandlerHolder.setHandler(new ShareEventData(content.mRepEntry));
                    }
                    share.share(content);
                    WendaUtils.addRecentShare(shareTp);
                } else {
                    Logger.e(TAG, "ShareServiceImpl#share#onMoreActionItemClick Share object is null!!!");
                }
            } else {
                Logger.w(TAG, "ShareServiceImpl#share#onMoreActionItemClick shareContent is null!!!");
            }
        }
        return true;
    }

    /**
     * 显示分享对话框
     */
    private void showShareDialog(BaseActionDialog dialog, ShareTypeSupports shareSupports, final Extra extra) {
        // A row is converted only when present. Converting calls toAction, which queues the
        // restore records that the close listener below replays.
        com.ss.android.article.share.action.ShareItem[] line1 = shareSupports.line1 == null ? null : ShareActionMapper.toActions(shareSupports.line1);
        com.ss.android.article.share.action.ShareItem[] line2 = shareSupports.line2 == null ? null : ShareActionMapper.toActions(shareSupports.line2);
        com.ss.android.article.share.action.ShareItem[] line3 = shareSupports.line3 == null ? null : ShareActionMapper.toActions(shareSupports.line3);

        if (line1 != null) {
            dialog.setPrimaryActions(line1);
        }

        if (line2 != null) {
            dialog.setSecondaryActions(line2);
        }
        if (line3 != null) {
            dialog.setTertiaryActions(line3);
        }

        // Closing restores every item the rows changed and clears the per-dialog state, so
        // updateItem and updateShareDialog do nothing until the next dialog. The result is the
        // caller's close listener's answer, or false when there is none.
        dialog.setCloseListener(new OnShareDialogCloseListener() {

            @Override
            public boolean onDialogClosed(boolean dismissByButton) {
                ShareActionMapper.restorePendingRecords();
                mBaseActionDialog = null;
                mCurrItem = null;
                mDialogView = null;

                if (extra != null && extra.mShareDialogCloseListener != null) {
                    return extra.mShareDialogCloseListener.onDialogClosed(dismissByButton);

                }

                return false;
            }
        });

        if (extra != null) {
            // The close listener was set above from the same Extra; here the optional title, JSON,
            // custom share item and extra item are applied before show.
            if (!TextUtils.isEmpty(extra.mCancelText)) {
                dialog.setDialogTitle(extra.mCancelText);
            }

            if (extra.mExtJson != null) {
                dialog.setEventExtJson(extra.mExtJson);
            }

            if (extra.mPgcUer != null) {
                dialog.setCustomShare(extra.mPgcUer.mTextStr, extra.mPgcUer.mExtra, extra.mPgcUer.mIconUrl);
            }

            if (extra.mSpreadIcon != null) {
                dialog.setExtraItem(extra.mSpreadIcon.mIconUrl, extra.mSpreadIcon.mTextStr, extra.mSpreadIcon.mStatus);
            }
        }


        // All actions and options must be set before this call.
        dialog.show();
    }

    @Override
    public void updateShareDialog(EnumSet<CtrlFlag> ctrFlags, boolean resetHide, boolean shouldClearFlags) {
        // A null set changes nothing. An empty set becomes null in toDialogCtrlFlags, and that
        // null is passed to refreshActions as is.
        if (ctrFlags == null) {
            return;
        }

        EnumSet<BaseActionDialog.CtrlFlag> ctrlFlags = ShareActionMapper.toDialogCtrlFlags(ctrFlags);
        // With no dialog open, the converted flags are dropped.
        if (mBaseActionDialog != null) {
            mBaseActionDialog.refreshActions(ctrlFlags, resetHide, shouldClearFlags);
        }
    }

    @Override
    public void updateItem(Feature feature) {
        if (feature == null) {
            return;
        }

        // Works only after a click in the current dialog, because the close listener clears both
        // fields.
        if (mCurrItem == null || mDialogView == null) {
            return;
        }

        // Text changes only when non-empty and textRes only when non-zero, but selected is always
        // set from mStatus.
        if (!TextUtils.isEmpty(feature.mTextStr)) {
            mCurrItem.text = feature.mTextStr;
        }
        if (feature.mTextResId != 0) {
            mCurrItem.textRes = feature.mTextResId;
        }

        mCurrItem.selected = feature.mStatus;

        if (!TextUtils.isEmpty(feature.mIconUrl)) {
            mCurrItem.iconUrl = feature.mIconUrl;
        }

        // Only the text and selected state are redrawn here from the view's holder; a tag of any
        // other type leaves the view untouched.
        Object object = mDialogView.getTag();
        if (object instanceof ShareItemAdapter.ItemViewHolder) {
            ShareItemAdapter.ItemViewHolder holder = (ShareItemAdapter.ItemViewHolder) object;
            holder.text.setText(mCurrItem.text);
            holder.itemView.setSelected(mCurrItem.selected);
        }

        // The dialog is marked to skip dismissal after the item is updated.
        if (mBaseActionDialog != null) {
            mBaseActionDialog.markSkipDismiss();
        }

    }

    @Override
    public void interruptShareDialogDismiss() {
        // Does nothing when no dialog is open.
        if (mBaseActionDialog != null) {
            mBaseActionDialog.markSkipDismiss();
        }
    }

    @Override
    public void setWeixinAppKey(String appKey) {
        // Stored in ShareConfigManager; this service keeps no copy of the key.
        ShareConfigManager.setWxAppId(appKey);
    }

    /**
     * The result event point from the last dialog share that had an Extra, or null if none has.
     */
    public ShareDialogBuilder.EventPoint getShareResultEvent() {
        return mCurrShareResultEvent;
    }

    /**
     * The close event point from the last dialog share that had an Extra, or null if none has.
     */
    public ShareDialogBuilder.EventPoint getShareCloseEvent() {
        return mCurrShareCloseEvent;
    }

    /**
     * The type from the last direct share or dialog click, or null if the last click had no mapped
     * type.
     */
    public ShareType getShareType() {
        return mCurrShareType;
    }

}
