/*
 * Abstract Android Service base whose subclasses must pass a tag string to its only constructor.
 */
package com.daldato.launcher2.dxwidget;

import android.app.Service;

abstract class WidgetServiceBase extends Service {
    private String tag;

    public WidgetServiceBase(String tag) {
        this.tag = tag;
    }
}
