/*
 * Registers one route, "//feedback", in the router map passed to init, pointing it at the fully
 * qualified class name of a feedback activity.
 */
package com.bytedance.router.generator.mapping;

import com.bytedance.router.IMappingInitializer;

import java.util.Map;

public final class SmartrouterIniter_feedback implements IMappingInitializer {

	public SmartrouterIniter_feedback() {

	}

	@Override
	public void init(Map<String, String> routerMap){
		routerMap.put("//feedback", "com.ss.android.newmedia.feedback.FeedbackActivity");

	}
}
