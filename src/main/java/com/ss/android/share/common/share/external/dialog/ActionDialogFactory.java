/*
 * Builds the action dialog for a share dialog type and returns it without showing it. DEFAULT,
 * null and DETAIL_ACTION use the caller's control flags after ShareActionMapper converts them to
 * dialog flags. QUESTION_STATUS, ANSWER_LIST, PROFILE and ANSWER_DETAIL ignore those flags and use
 * their own fixed set. DETAIL_ACTION and PROFILE need a DetailSettingListener, because
 * DetailActionDialog reports brightness and font changes to it.
 */
package com.ss.android.share.common.share.external.dialog;

import android.app.Activity;

import com.ss.android.common.businessinterface.share.ShareDialogBuilder;
import com.ss.android.common.businessinterface.share.ShareDialogType;
import com.ss.android.module.exposed.publish.RepostModel;
import com.ss.android.share.base.ui.BaseActionDialog;
import com.ss.android.share.common.share.entry.ShareItemClickListener;
import com.ss.android.share.common.share.external.ShareActionMapper;

import java.util.EnumSet;

import org.json.JSONObject;

public class ActionDialogFactory {
    public static BaseActionDialog create(ShareDialogType type, Activity activity,
                                          ShareItemClickListener listener,
                                          int animStyleId, String dialogTitle,
                                          EnumSet<ShareDialogBuilder.CtrlFlag> ctrl,
                                          RepostModel model,JSONObject extraParams) {

        // Converted before any branch, although only the DEFAULT/null and DETAIL_ACTION paths use
        // the result.
        EnumSet<BaseActionDialog.CtrlFlag> ctrlFlags = ShareActionMapper.toDialogCtrlFlags(ctrl);

        // A null type is handled like DEFAULT, so callers that pass no type still get a dialog
        // that carries the repost model and extra parameters.
        if (type == null || type == ShareDialogType.DEFAULT) {
            return new DefaultActionDialog(activity, listener, animStyleId, dialogTitle, ctrlFlags,model,extraParams);
        }

        // This dialog uses the short constructor, so no repost model or extra parameters are
        // passed on.
        if (type == ShareDialogType.QUESTION_STATUS) {
            return new DefaultActionDialog(activity, listener, animStyleId, dialogTitle,
                    EnumSet.of(BaseActionDialog.CtrlFlag.hasEdit));
        } else if (type == ShareDialogType.DETAIL_ACTION) {
            // If the listener is not a DetailSettingListener, no dialog is built and control falls
            // through to return null.
            if (listener instanceof DetailSettingListener) {
                return new DetailActionDialog(activity, (DetailSettingListener) listener,
                        animStyleId, dialogTitle, BaseActionDialog.DisplayMode.DEFAULT, ctrlFlags
                        ,model,extraParams);
            }
        } else if (type == ShareDialogType.ANSWER_LIST) {
            return new DefaultActionDialog(activity, listener, animStyleId, dialogTitle,
                    EnumSet.of(BaseActionDialog.CtrlFlag.hasHtmlShare,
                            BaseActionDialog.CtrlFlag.hasReport,
                            BaseActionDialog.CtrlFlag.hasEdit));
        } else if (type == ShareDialogType.PROFILE) {
            if (listener instanceof DetailSettingListener) {
                return new DetailActionDialog(activity, (DetailSettingListener) listener,
                        animStyleId, dialogTitle, BaseActionDialog.DisplayMode.DEFAULT,
                        EnumSet.of(BaseActionDialog.CtrlFlag.hasReport)
                        ,model,extraParams);
            }
        } else if (type == ShareDialogType.ANSWER_DETAIL) {
            return new DefaultActionDialog(activity, listener, animStyleId, dialogTitle,
                    EnumSet.of(BaseActionDialog.CtrlFlag.hasHtmlShare,
                            BaseActionDialog.CtrlFlag.hasShowFavor,
                            BaseActionDialog.CtrlFlag.hasEdit,
                            BaseActionDialog.CtrlFlag.hasAskDeleteAnswer,
                            BaseActionDialog.CtrlFlag.hasAskBanComment));
        }
        // Reached when a DETAIL_ACTION or PROFILE listener has the wrong type, or for any type not
        // listed above; callers must handle null.
        return null;
    }
}
