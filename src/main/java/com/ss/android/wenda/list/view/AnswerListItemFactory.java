/*
 * Picks the binder for a list entry: only cell_type 0 gets one, layout_type 0 maps to the full
 * binder and 1 to the light binder, and null data or any other value yields null.
 */
package com.ss.android.wenda.list.view;

import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.wenda.api.entity.answerlist.AnswerListInfo;
import com.ss.android.wenda.list.ui.IAnswerListController;

public class AnswerListItemFactory {
    public static AdapterItem createItem(AnswerListInfo data, IAnswerListController controller) {
        if (data == null || data.cell_type != 0) {
            return null;
        }
        if (data.layout_type == 0) {
            return new AnswerListItemBinder(data, controller);
        } else if (data.layout_type == 1) {
            return new LightAnswerListItemBinder(data, controller);
        }
        return null;
    }
}
