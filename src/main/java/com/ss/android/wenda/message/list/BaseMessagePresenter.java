/*
 * Base for the message-list presenters: keeps the ImpressionHost for subclasses to pass to their
 * cells, makes each subclass supply Tips, and turns every finished load into an onDataLoaded call,
 * which is empty here, as resetData is.
 */
package com.ss.android.wenda.message.list;

import android.content.Context;

import com.ss.android.article.wenda.list.presenter.ListMvpView;
import com.ss.android.article.wenda.list.presenter.ListPresenter;
import com.ss.android.wenda.api.entity.common.Tips;
import com.ss.android.wenda.message.ImpressionHost;

public abstract class BaseMessagePresenter<PAGE, MODEL>
        extends ListPresenter<ListMvpView, PAGE, MODEL> {
    protected ImpressionHost source;

    public BaseMessagePresenter(Context context, ImpressionHost source) {
        super(context);
        this.source = source;
    }

    public abstract Tips getTips();

    public void resetData() {
    }

    /**
     * Called after each loaded page, firstPage true for a refresh.
     */
    public void onDataLoaded(boolean firstPage, boolean fromCache) {
    }

    @Override
    public void onLoadFinished(boolean hasHeader, boolean isPlaceholder) {
        // After the superclass handles the finish, hasHeader is passed on as firstPage and
        // isPlaceholder as fromCache.
        super.onLoadFinished(hasHeader, isPlaceholder);
        onDataLoaded(hasHeader, isPlaceholder);
    }
}
