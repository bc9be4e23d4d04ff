package com.ss.android.article.wenda.utils;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.ss.android.newmedia.app.ActivityTransUtils;

/**
 * Utility class for qr code scan.
 */
public class QrCodeLauncher {
  /**
   * Starts the qr code capture activity for a result from the given fragment.
   */
  public static void startQrCodeScan(Fragment fragment, int requestCode) {
    // Names the capture activity by package and class. The scan result comes back to this fragment
    // under requestCode.
    fragment.startActivityForResult(createComponentIntent("com.wukong.qrcode",
        "com.wukong.qrcode.CaptureActivity"), requestCode);
    // The transition animation is applied after the start request.
    ActivityTransUtils.startActivityAnim(fragment.getActivity(), 1);
  }

  private static Intent createComponentIntent(@NonNull final String packageActivity,
      @NonNull final String realActivity) {
    final Intent intent = new Intent();
    intent.setClassName(packageActivity, realActivity);
    return intent;
  }

}
