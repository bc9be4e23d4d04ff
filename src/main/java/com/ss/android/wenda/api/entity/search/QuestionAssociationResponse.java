package com.ss.android.wenda.api.entity.search;

import com.ss.android.wenda.api.entity.common.Question;

import java.util.List;

/**
 * Questions suggested for what the user is typing; title is the typed text to highlight.
 */
public class QuestionAssociationResponse {
    public List<Question> question_list;
    public String title;
}
