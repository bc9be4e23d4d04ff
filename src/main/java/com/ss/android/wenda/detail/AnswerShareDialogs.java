/*
 * Builds and shows the share sheets for an answer. showAnswerShareDialog first fills share rows
 * from the answer and its permissions in setupShareSupports. Taps on feature items go to
 * handleAuthorAction, which calls back into a DetailActionListener and logs an event. shareAnswer
 * shows a sheet with only the share platforms, plus a repost option. Favorite and delete item
 * state is kept in static ShareType.Feature fields, so this class changes and resets them across
 * dialogs.
 */
package com.ss.android.wenda.detail;

import android.app.Activity;
import android.app.Dialog;

import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.article.wenda.utils.AnswerShareContentBuilder;
import com.ss.android.common.businessinterface.share.IShareService;
import com.ss.android.common.businessinterface.share.OnShareDialogCloseListener;
import com.ss.android.common.businessinterface.share.OnShareListener;
import com.ss.android.common.businessinterface.share.ShareContent;
import com.ss.android.common.businessinterface.share.ShareDialogBuilder;
import com.ss.android.common.businessinterface.share.ShareDialogType;
import com.ss.android.common.businessinterface.share.ShareType;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.module.exposed.publish.RepostModelFactory;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.detail.DetailPerm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerShareDialogs {


    /**
     * 显示回答分享菜单
     */
    public static void showAnswerShareDialog(final Activity activity, final Answer answer, DetailPerm perm,
                                             final DetailActionListener listener, final JSONObject logExtra) {

        // The sheet is skipped entirely when permissions are missing or the Activity is closing,
        // because the rows depend on both.
        if (answer == null || perm == null || activity == null || activity.isFinishing()) {
            return;
        }

        ShareDialogBuilder.ShareTypeSupports supports = new ShareDialogBuilder.ShareTypeSupports();

        setupShareSupports(answer, perm, supports);

        new ShareDialogBuilder(activity, new OnShareListener() {
            @Override
            public boolean onItemClick(ShareContent content, ShareType shareType, int index, Dialog dialog) {
                // Feature taps are handled here: true means the tap was consumed, false leaves
                // share items to the builder.
                return AnswerShareDialogs.handleAuthorAction(shareType, listener, activity, answer, logExtra);
            }

            @Override
            public ShareContent getShareContent(ShareType shareType) {
                // Share content is built only for platform items; feature items get null because
                // they carry no content.
                if (shareType instanceof ShareType.Share) {
                    return new AnswerShareContentBuilder((ShareType.Share) shareType, answer).build();
                }
                return null;
            }
        }).withEventShareItemClick(new ShareDialogBuilder.EventPoint("answer_detail_share", 0, 0, logExtra))
                .withEventShareResult(new ShareDialogBuilder.EventPoint("answer_detail_share", 0, 0, logExtra))
                .withCancelText(activity.getString(R.string.favorite_btn_cancel))
                .withSupportShares(supports)
                .withDialogCloseListener(new OnShareDialogCloseListener() {
                    @Override
                    public boolean onDialogClosed(boolean isCanceled) {
                        // Only a cancel is logged as a cancel event; every close resets the shared
                        // delete item's icon and status so the next sheet starts clean.
                        if (isCanceled) {
                            AppLogNewUtils.onEventV3("answer_detail_cancel_more", logExtra);
                        }
                        ShareType.Feature.THREAD_DELETE.mIconResId = R.drawable.delete_allshare;
                        ShareType.Feature.THREAD_DELETE.mStatus = false;
                        return true;
                    }
                })
                .withShareDialogType(ShareDialogType.DEFAULT)
                .share();

    }

    /**
     * 分享回答
     */
    public static void shareAnswer(final Activity activity, final Answer answer, final JSONObject logExtra) {
        if (answer == null || answer.share_data == null || activity == null || activity.isFinishing()) {
            return;
        }
        ShareDialogBuilder.ShareTypeSupports supports = new ShareDialogBuilder.ShareTypeSupports();
        // The row lists the same six platforms as the non-deleting branch of setupShareSupports.
        if (answer.share_data != null) {
            supports.line1 = new ShareType[] {ShareType.Share.WX_TIMELINE,
                    ShareType.Share.WX, ShareType.Share.QQ, ShareType.Share.QZONE,
                    ShareType.Share.LINK, ShareType.Share.TEXT};

        }
        new ShareDialogBuilder(activity, new OnShareListener() {
            @Override
            public boolean onItemClick(ShareContent content, ShareType shareType, int from, Dialog dialog) {
                // Returning false leaves every tap to the builder's default share handling.
                return false;
            }

            @Override
            public ShareContent getShareContent(ShareType shareType) {
                if (shareType instanceof ShareType.Share) {
                    return new AnswerShareContentBuilder((ShareType.Share) shareType, answer).build();
                }
                return null;
            }

        }).withEventShareItemClick(new ShareDialogBuilder.EventPoint("rt_share_to_platform", 0, 0, logExtra))
                .withCancelText(activity.getString(R.string.favorite_btn_cancel))
                .withSupportShares(supports)
                .withShareDialogType(ShareDialogType.DEFAULT)
                .withRepostModel(answer.repost_param != null ? RepostModelFactory.fromAnswer(answer) : null)
                .withExtJson(logExtra)
                .withEventName("rt_share_to_platform")
                .share();
    }

    /**
     * Fills the sheet rows from the answer and the permissions. When status is 3 and the user may
     * delete, the second row holds only the delete item and no share platforms are set. Otherwise
     * the platforms appear when share data exists, and the second row is set to an empty list.
     */
    private static void setupShareSupports(Answer answer, DetailPerm perm, ShareDialogBuilder.ShareTypeSupports supports){

        if (answer.status == 3 && perm.can_delete_answer > 0) {
            List<ShareType> line2 = new ArrayList<>();
            line2.add(ShareType.Feature.ASK_DELETE_ANSWER);
            supports.setLine2(line2);
        } else {

            if (answer.share_data != null) {
                supports.line1 = new ShareType[]{ShareType.Share.WX_TIMELINE,
                        ShareType.Share.WX, ShareType.Share.QQ, ShareType.Share.QZONE,
                        ShareType.Share.LINK, ShareType.Share.TEXT};
            }


            supports.setLine2(new ArrayList<>());

        }

    }

    private static boolean handleAuthorAction(final ShareType shareType, final DetailActionListener listener, final Activity activity,
                                       final Answer answer, final JSONObject logExtra){



        // Only ShareType.Feature items are handled; share platforms and unmatched features return
        // false.
        if (shareType instanceof ShareType.Feature) {
            if (shareType == ShareType.Feature.ASK_BAN_COMMENT) {
                if (listener != null) {
                    listener.banComment();
                }
                try {
                    // The action is written into the caller's JSON object and replaces any earlier
                    // "action" value, so the same object carries the last action taken.
                    logExtra.put("action", "ban_comment");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppLogNewUtils.onEventV3("answer_detail_author_act", logExtra);
                return true;
            } else if (shareType == ShareType.Feature.ASK_ALLOW_COMMENT) {
                if (listener != null) {
                    listener.allowComment();
                }
                try {
                    logExtra.put("action", "allow_comment");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppLogNewUtils.onEventV3("answer_detail_author_act", logExtra);
                return true;
            } else if (shareType == ShareType.Feature.ASK_DELETE_ANSWER) {
                if (listener != null) {
                    listener.deleteAnswer();
                }
                try {
                    logExtra.put("action", "delete_answer");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppLogNewUtils.onEventV3("answer_detail_author_act", logExtra);
                return true;
            } else if (shareType == ShareType.Feature.EDIT) {
                if (listener != null) {
                    listener.openEditAnswer();
                }
                try {
                    logExtra.put("action", "edit_answer");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppLogNewUtils.onEventV3("answer_detail_author_act", logExtra);
                return true;
            } else if (shareType == ShareType.Feature.FAVOR) {
                if (listener != null) {
                    // The answer's current is_repin state goes to the listener, and the displayed
                    // state is flipped below.
                    listener.repinAnswer(answer.is_repin > 0);
                }
                // The static FAVOR status is flipped here, not taken from the answer, and its
                // label follows. From false it becomes true, logs the favorite event and shows the
                // favored text.
                if (ShareType.Feature.FAVOR.mStatus) {
                    AppLogNewUtils.onEventV3("answer_detail_unfavorite_button", logExtra);
                    ShareType.Feature.FAVOR.mStatus = false;
                    ShareType.Feature.FAVOR.mTextStr = activity.getString(R.string.favor_text);
                } else {
                    AppLogNewUtils.onEventV3("answer_detail_favorite_button", logExtra);
                    ShareType.Feature.FAVOR.mStatus = true;
                    ShareType.Feature.FAVOR.mTextStr = activity.getString(R.string.favored_success_text);
                }
                IShareService shareService = ServiceManager.getService(IShareService.class);
                if (shareService != null) {
                    // The sheet is kept open and only the favorite item is redrawn, so the user
                    // sees the new label at once.
                    shareService.interruptShareDialogDismiss();
                    shareService.updateItem(ShareType.Feature.FAVOR);
                }
                return true;
            } else if (shareType == ShareType.Feature.REPORT) {
                if (listener != null) {
                    listener.onReportClick();
                }
                // Unlike the author actions, the report event is logged without adding an "action"
                // key.
                AppLogNewUtils.onEventV3("answer_detail_report", logExtra);
                return true;
            }
        }
        return false;
    }


}
