/*
 * Links the generic list presenter to AnswerListPager and turns each AnswerListInfo into an
 * adapter item through AnswerListItemFactory. The controller passed in is handed to every item so
 * items can query the host screen. The two accessors expose the raw response and the answer list
 * held by the page model.
 */
package com.ss.android.wenda.list.presenter;

import android.content.Context;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.ss.android.article.wenda.cell.AdapterItem;
import com.ss.android.article.wenda.list.presenter.ListMvpView;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.answerlist.AnswerListInfo;
import com.ss.android.wenda.api.entity.answerlist.QuestionBrowResponse;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.list.ui.IAnswerListController;
import com.ss.android.wenda.list.view.AnswerListItemFactory;

import java.util.ArrayList;
import java.util.List;

public class AnswerListPresenter extends ListPresenter<ListMvpView, SimpleApiResponse<QuestionBrowResponse>, AnswerListInfo> {
    private IAnswerListController controller;

    public AnswerListPresenter(Context context, IAnswerListController controller) {
        super(context);
        this.controller = controller;
    }

    @Override
    protected List<AdapterItem> createItems(boolean refreshData, List<AnswerListInfo> data) {
        List<AdapterItem> items = new ArrayList<>();
        if (CollectionUtils.isEmpty(data)) {
            return items;
        }
        AdapterItem item;
        for (AnswerListInfo info : data) {
            item = AnswerListItemFactory.createItem(info, controller);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    @Override
    protected PageList<SimpleApiResponse<QuestionBrowResponse>, AnswerListInfo> createPageModel() {
        return new AnswerListPager();
    }

    public QuestionBrowResponse getBrowResponse() {
        // Returns null until the first response is stored in the page model.
        return pageModel.getData() == null ? null : pageModel.getData().data;
    }

    public List<AnswerListInfo> getAnswerList() {
        return pageModel.copyItems();
    }
}
