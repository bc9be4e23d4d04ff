/*
 * Loads question suggestions for a search query and opens the question-asking screen. onCreate
 * stores api_param from the extras, and loadAssociation sends it together with the query as title.
 * onResponse turns each returned question into a QuestionSearchCell that carries the response's
 * title for highlighting. The list reaches the view only while the view still accepts updates, and
 * onFailure shows a toast. onCreate must run before loadAssociation or openTiWen, or apiParam is
 * still null.
 */
package com.ss.android.wenda.search.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.router.SmartRouter;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.wenda.JsonParamUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.api.entity.SimpleApiResponse;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.api.entity.search.QuestionAssociationResponse;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;
import com.ss.android.wenda.search.ui.QuestionSearchCell;
import com.ss.android.wenda.search.ui.SearchAssociationView;
import com.ss.android.wenda.tiwen.TiWenActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchAssociationPresenter extends AbsMvpPresenter<SearchAssociationView> implements Callback<SimpleApiResponse<QuestionAssociationResponse>> {

    public SearchAssociationPresenter(Context context) {
        super(context);
    }

    private String apiParam;

    @Override
    public void onCreate(Bundle extras, Bundle savedInstanceState) {
        super.onCreate(extras, savedInstanceState);
        // apiParam stays null until this runs.
        apiParam = SmartRouter.smartBundle(extras).getString("api_param");
    }

    public void loadAssociation(String query) {

        WendaApi api = ApiServiceFactory.createService("http://api.example", WendaApi.class);

        HashMap<String, String> params = new HashMap<>();
        params.put("api_param", apiParam);
        params.put("title", query);

        // Each call is enqueued on its own with this presenter as callback, so responses for
        // several successive queries can all arrive at onResponse.
        api.sendCustomQuestionAssociation("GET", "/wendaapp/v1/question/association/", params, null).enqueue(this);
    }

    public void openTiWen(String query) {
        Intent intent = new Intent(getContext(), TiWenActivity.class);
        intent.putExtra("title", query);
        // The api_param extra is added only when one was received, with its enter_from rewritten
        // to wenda_vertical_search.
        if (!StringUtils.isEmpty(apiParam)) {
            intent.putExtra("api_param", JsonParamUtils.replaceEnterFrom(apiParam, "wenda_vertical_search"));
        }
        getContext().startActivity(intent);
    }

    @Override
    public void onResponse(Call<SimpleApiResponse<QuestionAssociationResponse>> call, SsResponse<SimpleApiResponse<QuestionAssociationResponse>> response) {
        // The response is dropped when the view is gone, the HTTP call was not successful or there
        // is no body.
        if (!hasMvpView() || response == null || !response.isSuccessful() || response.body() == null) {
            return;
        }
        if (response.body().data == null) {
            return;
        }

        // The view decides whether suggestions may still be shown; when it answers false, the
        // response is discarded.
        if (!getMvpView().isCanUpdateQuestionAssociation()) {
            return;
        }
        List<Question> questions = response.body().data.question_list;
        List<QuestionSearchCell> cells = new ArrayList<>();
        // A null question_list yields an empty list, and that empty list is still passed to the
        // view.
        if (questions != null) {
            for (Question q : questions) {
                cells.add(new QuestionSearchCell(q, response.body().data.title));
            }
        }
        if (hasMvpView()) {
            getMvpView().notifyQuestionAssociationUpdate(cells, response.body().data.title);
        }
    }

    @Override
    public void onFailure(Call<SimpleApiResponse<QuestionAssociationResponse>> call, Throwable t) {
        if (!hasMvpView()) {
            return;
        }
        ToastUtils.showToast(getContext(), R.string.question_association_fail_text);
    }

}
