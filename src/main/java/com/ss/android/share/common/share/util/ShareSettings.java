/*
 * Reads the extended-object flag from the "app_setting" preferences; a missing key reads as 0, so
 * only a positive stored value enables it.
 */
package com.ss.android.share.common.share.util;

import android.content.SharedPreferences;

import com.ss.android.common.app.AbsApplication;

public final class ShareSettings {

  public static boolean isExtendedObjectEnabled() {
    SharedPreferences sp = AbsApplication.getInst().getSharedPreferences(
        "app_setting", 0);
    if (sp != null) {
      return sp.getInt("shared_extended_object_enabled", 0) > 0;
    }
    return false;

  }
}
