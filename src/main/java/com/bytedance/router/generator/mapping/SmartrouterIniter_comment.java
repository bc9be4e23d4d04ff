package com.bytedance.router.generator.mapping;

import com.bytedance.router.IMappingInitializer;

import java.util.Map;

/**
 * Registers the route path of the comment module in the shared router map.
 */
public final class SmartrouterIniter_comment implements IMappingInitializer {

    public SmartrouterIniter_comment() {

    }

    @Override
    public void init(Map<String, String> routerMap) {
        routerMap.put("//comment_detail", "com.ss.android.comment.detail.CommentDetailActivity");
    }
}
