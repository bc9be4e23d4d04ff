// Stand-in for the maker's device-register SDK: the preferences file that holds the app track.
package com.ss.android.deviceregister.config;

public class TrackPrefsName {

    public static String getPrefsName() {
        return "device_register_track";
    }
}
