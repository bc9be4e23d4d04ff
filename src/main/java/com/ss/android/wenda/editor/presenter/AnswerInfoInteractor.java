/*
 * Holds the question id, answer id and API parameter for the answer editor, restoring them from
 * saved instance state when the interactor is created.
 */
package com.ss.android.wenda.editor.presenter;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.frameworks.base.mvp.Interactor;
import com.ss.android.wenda.JsonParamUtils;
import com.ss.android.wenda.editor.view.EditorView;

public class AnswerInfoInteractor extends Interactor<EditorView> {
    private String questionId = "";

    private String answerId = "";

    private String apiParam;

    /**
     * 相应的构造方法
     * @param context 上下文
     */
    public AnswerInfoInteractor(Context context) {
        super(context);
    }

    /**
     * 创建方法
     * @param savedInstanceState 保存状态
     * @param extras 额外参数
     */
    @Override
    public void onCreate(Bundle savedInstanceState, Bundle extras) {
        super.onCreate(savedInstanceState, extras);
        // Without saved state the ids stay empty and apiParam stays null. With saved state, a
        // missing api_param becomes an empty string before the write_answer source is added.
        if(savedInstanceState != null){
            questionId = savedInstanceState.getString("qid");
            answerId = savedInstanceState.getString("ansid");
            apiParam = savedInstanceState.getString("api_param", "");
            apiParam = JsonParamUtils.addSourceParam(apiParam, null, "write_answer");
        }
    }

}
