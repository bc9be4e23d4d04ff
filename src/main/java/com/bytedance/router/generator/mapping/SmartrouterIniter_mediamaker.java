/*
 * Adds three media routes to the router map passed to init, each key a route path and each value
 * an activity class name.
 */
package com.bytedance.router.generator.mapping;

import com.bytedance.router.IMappingInitializer;

import java.util.Map;

public final class SmartrouterIniter_mediamaker implements IMappingInitializer {

	public SmartrouterIniter_mediamaker() {

	}

	@Override
	public void init(Map<String, String> routerMap){
		// Map.put replaces any earlier value for the same key, so whichever initializer registers
		// a path last decides where it goes.
		routerMap.put("//mediamaker/chooser", "com.ss.android.media.image.MediaChooserActivity");
		routerMap.put("//mediamaker/videocapture", "com.ss.android.media.video.VideoCaptureActivity");
		routerMap.put("//mediamaker/imagepreview", "com.ss.android.media.image.ImagePreviewActivity");

	}
}
