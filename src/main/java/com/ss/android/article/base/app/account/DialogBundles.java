/*
 * Packs a dialog title type and its source into a new Bundle under the extra_title_type and
 * extra_source keys.
 */
package com.ss.android.article.base.app.account;

import android.os.Bundle;

public class DialogBundles {
    public static Bundle create(String dialogTitleType, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_title_type", dialogTitleType);
        bundle.putString("extra_source", from);
        return bundle;
    }
}
