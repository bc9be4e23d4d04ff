/*
 * Reads the location-submit interval from the app settings on every call, so changes to the
 * setting apply at once.
 */
package com.ss.android.article.wenda.provider.location;

import com.ss.android.article.base.app.AppData;
import com.ss.android.common.location.LocationConfig;

public class WendaLocationConfig implements LocationConfig {

    @Override
    public int getSubmitLocationInfoInterval() {
        return AppData.getInstance().getAppSettings().getSubmitLocationInfoInterval();
    }
}
