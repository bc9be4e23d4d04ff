// Stand-in for the maker's utility library: telephony helpers, under their obfuscated names.
package com.bytedance.common.utility.a;

import android.telephony.TelephonyManager;

public class c {

    /**
     * The device id the telephony service reports, or null when there is none or the app may not
     * read it.
     */
    public static String b(TelephonyManager tm) {
        if (tm == null) {
            return null;
        }
        try {
            return tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
