/*
 * Maps the numeric types 5, 6 and 7 to platform name strings, returning null for any other type.
 */
package com.ss.android.share.common.share.util;

public class PlatformNames {

  public static String getPlatformName(int type) {
    String platformString = null;
    switch (type) {
    case 5:
      platformString = "sinaweibo";
      break;
    case 6:
      platformString = "txweibo";
      break;
    case 7:
      platformString = "renren";
      break;
    }

    return platformString;
  }

}
