/*
 * Holds the question id for the answer editor, restoring it from saved instance state on creation.
 */
package com.ss.android.wenda.editor.presenter;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.frameworks.base.mvp.Interactor;
import com.ss.android.wenda.editor.view.EditorView;

public class QuestionInteractor extends Interactor<EditorView> {
    private String questionId = "";

    /**
     * 相应的构造方法
     * @param context 上下文
     */
    public QuestionInteractor(Context context) {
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
        // Without saved state questionId keeps its empty default; a missing qid key gives null.
        if(savedInstanceState != null){
            questionId = savedInstanceState.getString("qid");
        }
    }
}
