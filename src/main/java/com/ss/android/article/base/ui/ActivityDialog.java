/*
 * Wraps Dialog so it remembers the Activity it was built with and skips show() without any signal
 * once that Activity is finishing. Subclasses reuse isActivityAlive() for the same check.
 */
package com.ss.android.article.base.ui;

import android.app.Activity;
import android.app.Dialog;

public class ActivityDialog extends Dialog {
    protected Activity activity;

    public ActivityDialog(Activity activity) {
        super(activity);

        this.activity = activity;
    }

    public ActivityDialog(Activity activity, int themeResId) {
        super(activity, themeResId);

        this.activity = activity;
    }

    public boolean isActivityAlive() {
        return !activity.isFinishing();
    }

    @Override
    public void show() {
        if (!isActivityAlive()) {
            return;
        }

        super.show();
    }
}
