/*
 * Presenter contract bound to an Article and a list position, with refresh, loading, visibility,
 * full-screen and video-play notifications and a release step.
 */
package com.bytedance.article.common.pinterface.detail;

import com.bytedance.article.common.model.detail.Article;

public interface DetailPresenter {

	void bind(Article data, int position);

	void refresh();

	void release();

	void setLoading(boolean loading);

	Article getArgs();

	void setVisible(boolean isVisible);

	void onFullScreenChanged(boolean fullScreen);

	void onPlayWithoutVideo();

	void onVideoPlay(boolean autoPlay);
}
