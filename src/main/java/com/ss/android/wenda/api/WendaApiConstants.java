/*
 * Holds the search URL template: %1$s takes the search text and %2$s the tab name.
 */
package com.ss.android.wenda.api;

import com.ss.android.common.util.CommonConstants;
import com.ss.android.newmedia.AbsConstants;

public class WendaApiConstants extends AbsConstants {

    public final static String SEARCH_BROW_URL = CommonConstants.api("/wendaapp/v2/search/brow/?format=json_html&search_text=%1$s&tab_name=%2$s");
}
