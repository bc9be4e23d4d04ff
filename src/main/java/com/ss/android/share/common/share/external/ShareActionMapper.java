/*
 * Maps each ShareType constant, whether a Share channel or a Feature entry, to one shared
 * ShareItem and back again, and undoes the per-dialog changes made to those items. toAction looks
 * up the item and saves its current display fields in a ShareActionRecord. It then copies the enum
 * constant's custom values onto that shared instance. The records pile up in pendingRecords until
 * restorePendingRecords replays them in reverse. That puts the item's values back and resets the
 * constant's custom ids. All state is static, so every toAction call made while building a dialog
 * must be followed by one restorePendingRecords, or the changes stay on the items for later
 * dialogs.
 */
package com.ss.android.share.common.share.external;

import android.text.TextUtils;

import com.ss.android.article.share.action.ShareItem;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.common.businessinterface.share.ShareDialogBuilder;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.common.businessinterface.share.ShareType.Feature;
import com.ss.android.common.businessinterface.share.ShareType.Share;
import com.ss.android.share.base.ui.BaseActionDialog;
import com.ss.android.share.common.share.entry.Action;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 分享类型和分享数据动作的映射
 */
public class ShareActionMapper {
    /**
     * Share and Feature constants map to shared, process-wide ShareItem objects. toAction changes
     * those objects in place, so every dialog shows the same instances.
     */
    private static Map<ShareType, ShareItem> actionMap = new HashMap<ShareType, ShareItem>();
    /**
     * Turns a clicked item back into its type. Lookup depends on ShareItem's equals and hashCode.
     */
    private static Map<ShareItem, ShareType> reverseActionMap = new HashMap<ShareItem, ShareType>();

    /**
     * 记录需要恢复的动作，在分享对话框隐藏的时候需初始化的动作就被记录在里面
     */
    private static List<ShareActionRecord> pendingRecords = new LinkedList<ShareActionRecord>();

    static {
        // 开放的分享类型
        actionMap.put(ShareType.Share.WX_TIMELINE, ShareAction.wxtimeline);
        actionMap.put(ShareType.Share.WX, ShareAction.wx);
        actionMap.put(ShareType.Share.QQ, ShareAction.qq);
        actionMap.put(ShareType.Share.QZONE, ShareAction.qzone);
        actionMap.put(ShareType.Share.WEIBO_XL, ShareAction.weibo);
        actionMap.put(ShareType.Share.WEIBO_TX, ShareAction.txwb);
        actionMap.put(ShareType.Share.MESSAGE, ShareAction.message);
        actionMap.put(ShareType.Share.MAIL, ShareAction.mail);
        actionMap.put(ShareType.Share.LINK, ShareAction.link);
        actionMap.put(ShareType.Share.TEXT, ShareAction.text);
        actionMap.put(ShareType.Share.LINK_COPY, ShareAction.copy_link);
        actionMap.put(ShareType.Share.ALIPAY, ShareAction.alipay);
        actionMap.put(ShareType.Share.ALIPAY_SHQ, ShareAction.alishq);
        actionMap.put(ShareType.Share.DINGDING, ShareAction.dingding);
        // Built from the Share entries so that each share action maps back to its enum. If two
        // types used the same ShareItem, the later one would win.
        for (Share share : Share.values()) {
            // A Share constant with no actionMap entry makes get return null, and HashMap stores
            // that constant under the null key.
            reverseActionMap.put(actionMap.get(share), share);
        }


        // 功能类型
        actionMap.put(Feature.MY_UPDATE, Action.update);
        actionMap.put(Feature.VIEW_PGC, Action.pgc);
        actionMap.put(Feature.FAVOR, Action.favor);
        actionMap.put(Feature.NIGHT_THEME, Action.theme);
        actionMap.put(Feature.DISPLAY_SETTING, Action.display);
        actionMap.put(Feature.REPORT, Action.report);
        actionMap.put(Feature.SPREAD, Action.spread);
        actionMap.put(Feature.ADD_PGC_DESKTOP, Action.add_pgc_to_desktop);
        actionMap.put(Feature.ASK_BAN_COMMENT, Action.ask_ban_comment);
        actionMap.put(Feature.ASK_ALLOW_COMMENT, Action.ask_allow_comment);
        actionMap.put(Feature.ASK_DELETE_ANSWER, Action.ask_delete_answer);
        actionMap.put(Feature.FOLLOW, Action.follow_user);
        actionMap.put(Feature.UN_FOLLOW, Action.unfollow_user);
        actionMap.put(Feature.BLACK_USER, Action.block_user);
        actionMap.put(Feature.UNBLACK_USER, Action.unblock_user);
        actionMap.put(Feature.DELETE_SELF_POST, Action.delete_self_post);
        actionMap.put(Feature.THREAD_SET_RATE, Action.thread_set_rate);
        actionMap.put(Feature.THREAD_CANCEL_RATE, Action.thread_cancel_rate);
        actionMap.put(Feature.THREAD_SET_STAR, Action.thread_set_star);
        actionMap.put(Feature.THREAD_CANCEL_STAR, Action.thread_cancel_star);
        actionMap.put(Feature.THREAD_SET_TOP, Action.thread_set_top);
        actionMap.put(Feature.THREAD_CANCEL_TOP, Action.thread_cancel_top);
        actionMap.put(Feature.THREAD_DELETE, Action.thread_delete);
        actionMap.put(Feature.DIGDOWN, Action.digdown);
        actionMap.put(Feature.DIGUP, Action.digup);
        actionMap.put(Feature.DISLIKE, Action.dislike);
        actionMap.put(Feature.FOLLOW_PGC, Action.follow_pgc);
        actionMap.put(Feature.EDIT, Action.edit);
        actionMap.put(Feature.SETTING, Action.setting);
        actionMap.put(Feature.HISTORHY, Action.history);
        actionMap.put(Feature.PROFIT_DETAIL, Action.profit_detail);
        actionMap.put(Feature.EDIT_PROFILE, Action.edit_profile);
        actionMap.put(Feature.FEEDBACK, Action.feedback);
        for (Feature feature : Feature.values()) {
            reverseActionMap.put(actionMap.get(feature), feature);
        }
    }

    /**
     * 将ActionItem转化成ShareType
     *
     * @param shareItem > ShareAction
     * @return ShareType
     */
    public static ShareType toShareType(ShareItem shareItem) {
        // Returns null for any item not registered in the static block; onShareItemClick treats
        // that null as a click it cannot handle.
        return reverseActionMap.get(shareItem);
    }

    /**
     * 将ShareType转化成ActionItem
     *
     * @param shareType > ShareType
     * @return ShareItem
     */
    public static ShareItem toAction(final ShareType shareType) {
        // Returns the shared instance itself, not a copy, so the changes below are seen by every
        // holder of that item until they are restored.
        ShareItem action = actionMap.get(shareType);
        if (action != null) {
            // Both the enum kind and the item kind must match; on a mismatch the item is returned
            // unchanged and no record is queued.
            if (shareType instanceof Feature && action instanceof Action) {
                final Feature feature = (Feature) shareType;
                Action featureAction = (Action) action;

                // The snapshot is taken before any field is overwritten, so it holds the values
                // from before this call and restore can return to them.
                ShareActionRecord record = ShareActionRecord.fromFeature(feature, featureAction);
                if (record != null) {
                    pendingRecords.add(record);
                }

                // Only positive ids override the item; a constant whose mTextResId is 0, as it is
                // after restore, leaves the item's current textId in place.
                if (feature.mTextResId > 0) {
                    featureAction.textId = feature.mTextResId;
                }

                if (feature.mIconResId > 0) {
                    featureAction.iconId = feature.mIconResId;
                }

                if (feature.mItemId > 0) {
                    featureAction.itemId = feature.mItemId;
                }

                if (!TextUtils.isEmpty(feature.mIconUrl)) {
                    featureAction.iconUrl = feature.mIconUrl;
                }

                // Status is copied even when false, so a false constant clears a true status left
                // on the item.
                featureAction.status = feature.mStatus;

                // A null or empty string keeps the item's existing text.
                if (!TextUtils.isEmpty(feature.mTextStr)) {
                    featureAction.textStr = feature.mTextStr;
                }
            } else if (shareType instanceof Share && action instanceof ShareAction) {
                Share share = (Share) shareType;
                ShareAction shareAction = (ShareAction) action;

                // Share channels carry only the three ids; their status, text and icon URL are
                // never customised here.
                ShareActionRecord record = ShareActionRecord.fromShare(share, shareAction);
                if (record != null) {
                    pendingRecords.add(record);
                }

                if (share.mTextResId > 0) {
                    shareAction.textId = share.mTextResId;
                }

                if (share.mIconResId > 0) {
                    shareAction.iconId = share.mIconResId;
                }

                if (share.mItemId > 0) {
                    shareAction.itemId = share.mItemId;
                }
            }

        }
        // Null when the type has no entry in actionMap.
        return action;
    }


    /**
     * 将数组形式的ShareType转化为ShareAction
     *
     * @param shareTypes > ShareType数组
     * @return ShareAction数组
     */
    public static ShareItem[] toActions(ShareType[] shareTypes) {
        // Null in gives null out, not an empty array.
        if (shareTypes == null) {
            return null;
        }

        // The result keeps the input's length and order; an unmapped type leaves null at its
        // position.
        ShareItem[] actions = new ShareItem[shareTypes.length];
        for (int i = 0; i < shareTypes.length; i++) {
            actions[i] = toAction(shareTypes[i]);
        }
        return actions;
    }


    /**
     * 将更改的ShareAction数据恢复成原来的的状态
     */
    public static void restorePendingRecords() {
        // An empty list returns at once, so calling this when nothing was customised is harmless.
        if (pendingRecords.size() <= 0) {
            return;
        }

        // Newest records are restored first, so the oldest snapshot is written last. Example: the
        // item's textId is 10, and toAction sets it to 20, saving A=10, then to 30, saving B=20.
        // The reverse order restores B (20) and then A (10), which leaves the original 10.
        Collections.reverse(pendingRecords);
        for (ShareActionRecord record : pendingRecords) {
            record.restore();
        }

        // Clearing stops the same snapshots from being replayed on the next close.
        pendingRecords.clear();
    }

    /**
     * 将ShareDialogBuilder.CtrlFlag转化为BaseActionDialog.CtrlFlag
     *
     * @param ctrlFlags >需要转化的ShareDialogBuilder.CtrlFlag集合
     * @return 转化后的BaseActionDialog.CtrlFlag集合。
     */
    public static EnumSet<BaseActionDialog.CtrlFlag> toDialogCtrlFlags(EnumSet<ShareDialogBuilder.CtrlFlag>
                                                                               ctrlFlags) {
        // A null or empty set gives null rather than an empty set, and callers pass that null on
        // as is.
        if (ctrlFlags == null || ctrlFlags.size() == 0) {
            return null;
        }

        EnumSet<BaseActionDialog.CtrlFlag> result = EnumSet.noneOf(BaseActionDialog.CtrlFlag.class);
        for (ShareDialogBuilder.CtrlFlag flag : ctrlFlags) {
            // The flags are matched by constant name; a flag with no same-named
            // BaseActionDialog.CtrlFlag makes valueOf throw IllegalArgumentException.
            result.add(BaseActionDialog.CtrlFlag.valueOf(flag.name()));
        }

        return result;
    }

    /**
     * 用于恢复分享动作的定制内容
     */
    private static class ShareActionRecord {
        /**
         * 定制文本串
         */
        public int textResId = 0;

        /**
         * 定制图标
         */
        public int iconResId = 0;

        /**
         * 定制ItemID
         */
        public int itemId = 0;

        /**
         * 定制状态
         */
        public boolean status = false;

        /**
         * 定制文本
         */
        public String textStr = "";

        /**
         * 定制图标地址
         */
        public String iconUrl = null;

        /**
         * 分享对象
         */
        public ShareType shareType  = null;

        /**
         * 具体的分享渠道
         */
        public ShareItem action = null;


        /**
         * 根据具体的自定义分享内容生成一个记录
         *
         * @param feature 自定义内容
         * @param action  具体的分享岐
         * @return 分享记录
         */
        public static ShareActionRecord fromFeature(Feature feature, Action action) {
            // Copies all six display fields, because the Feature branch of toAction may overwrite
            // any of them.
            ShareActionRecord record = new ShareActionRecord();
            record.textResId = action.textId;
            record.iconResId = action.iconId;
            record.itemId = action.itemId;
            record.status = action.status;
            record.textStr = action.textStr;
            record.iconUrl = action.iconUrl;

            record.shareType = feature;
            record.action = action;

            return record;
        }

        /**
         * 根据具体的自定义分享内容生成一个记录
         *
         * @param share 自定义内容
         * @param ShareAction  具体的分享岐
         * @return 分享记录
         */
        public static ShareActionRecord fromShare(Share share, ShareAction ShareAction) {
            // Only the three ids are saved, which matches what toAction changes for Share
            // channels; textStr keeps its default and restore never reads it for this kind.
            ShareActionRecord record = new ShareActionRecord();
            record.textResId = ShareAction.textId;
            record.iconResId = ShareAction.iconId;
            record.itemId = ShareAction.itemId;

            record.shareType = share;
            record.action = ShareAction;

            return record;
        }

        /**
         * 恢复成原来的状态
         */
        public void restore() {
            // A record without a type or item has nothing to restore.
            if (shareType == null || action == null) {
                return;
            }

            if (shareType instanceof Share) {
                Share share = (Share) shareType;
                ShareAction ShareAction = (ShareAction) action;
                // The constant's custom ids are zeroed too, so a later toAction with no fresh
                // values fails the > 0 checks and leaves the item alone.
                share.mTextResId = 0;
                share.mIconResId = 0;
                share.mItemId = 0;

                // The item gets back the values captured before toAction changed it.
                ShareAction.textId = textResId;
                ShareAction.iconId = iconResId;
                ShareAction.itemId = itemId;
            } else if (shareType instanceof Feature) {
                Feature feature = (Feature) shareType;
                Action featureAction = (Action) action;

                feature.mTextResId = 0;
                feature.mIconResId = 0;
                feature.mItemId = 0;
                // The Feature's text and icon URL are not reset here; only its three ids and
                // status are.
                feature.mStatus = false;

                featureAction.textId = textResId;
                featureAction.iconId = iconResId;
                featureAction.itemId = itemId;
                // The item's textStr and iconUrl are restored from the snapshot, even when the
                // original was null.
                featureAction.textStr = textStr;
                featureAction.iconUrl = iconUrl;
            }
        }
    }
}
