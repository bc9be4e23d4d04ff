/*
 * Gives each WendaListener hook it overrides an empty body, so a caller that must supply a
 * listener but ignores page events can pass this one. It holds no state, so one instance can serve
 * several callers. Because the class is public and not final, a caller that needs only a few
 * events can subclass it and override just those methods.
 */
package com.ss.android.wenda.detail;

import android.webkit.WebView;

import com.ss.android.account.model.BaseUserRelation;
import com.ss.android.article.base.feature.detail2.bridge.DetailJsBridge;
import com.ss.android.article.base.feature.detail2.info.DetailInfoBase;

import java.util.List;

public class NoopDetailCallback extends DetailJsBridge.WendaListener{

    @Override
    public void onDomReady(final WebView webView) {
    }

    @Override
    public void onVideoPlay(String url, int percentage, int duration, String logExtra) {

    }

    @Override
    public void onNativeVideoPlay(String url, int x, int y, int width, int height, String JSONExtra) {

    }

    @Override
    public void onRetryPrefetch() {

    }

    @Override
    public void onTitleBarPgcShow(boolean isInit) {

    }

    @Override
    public void onCommentAnswer(final String answerId, final int forwardToComment, final String platform) {
    }

    @Override
    public void onDeleteAnswer(final String answerId) {
    }

    /**
     * The comment ids, visit id and storage type are discarded.
     */
    @Override
    public void onCommentSubmitted(final String commentId, final String parentCommentId, long visitId, int storageType) {
    }

    @Override
    public void onUserFollowChanged(final BaseUserRelation userRelation, final boolean finished) {
    }

    @Override
    public void onUserHeaderHeight(final int height) {

    }

    @Override
    public void onWendaUserHeaderLayout(boolean visible) {

    }

    @Override
    public void onWendaNextLayout(boolean visible) {

    }

    /**
     * The menu entries in infoList are ignored, so this listener builds no menu.
     */
    @Override
    public void onMenuReady(final String menuType, final int positionType,
                            final List<DetailInfoBase.DetailInfoPair> infoList) {
    }

    @Override
    public void onDislike(final int dislike_type, final String reason_filter_word) {

    }

    @Override
    public void onReport() {
    }

    @Override
    public void onContentResize(final int adjustedHeight) {
    }
}
