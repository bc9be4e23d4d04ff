/*
 * A plain action dialog that always uses DisplayMode.DEFAULT. It can also carry a repost model and
 * extra parameters. In default mode it builds no action lists of its own.
 */
package com.ss.android.share.common.share.external.dialog;

import android.app.Activity;

import com.ss.android.module.exposed.publish.RepostModel;
import com.ss.android.share.base.ui.BaseActionDialog;
import com.ss.android.share.common.share.entry.ShareItemClickListener;

import java.util.EnumSet;

import org.json.JSONObject;

public class DefaultActionDialog extends BaseActionDialog {

    public DefaultActionDialog(Activity activity, ShareItemClickListener listener,
                               int loadingTextBgColorId, String dialogTitle,
                               EnumSet<CtrlFlag> ctrl) {
        super(activity, listener, loadingTextBgColorId, dialogTitle, DisplayMode.DEFAULT, ctrl);
    }

    public DefaultActionDialog(Activity activity, ShareItemClickListener listener,
                               int loadingTextBgColorId, String dialogTitle,
                               EnumSet<CtrlFlag> ctrl,RepostModel model,JSONObject extraParams) {
        super(activity, listener, loadingTextBgColorId, dialogTitle, DisplayMode.DEFAULT, ctrl);

        // The repost fields and displayMode 1 are set only when a model is given; a null model
        // leaves the state from the superclass constructor unchanged.
        if (model != null) {
            this.repostModel = model;
            this.extraParams = extraParams;
            displayMode = 1;
        }
    }

    @Override
    protected void buildActionLists() {
        // Only non-default modes build the superclass action lists; in DEFAULT mode this returns
        // without building any.
        if (mDisplayMode != DisplayMode.DEFAULT) {
            super.buildActionLists();
            return;
        }
    }
}
