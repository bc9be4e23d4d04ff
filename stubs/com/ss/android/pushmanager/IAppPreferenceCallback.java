// Stand-in for the maker's push SDK: the device id the app hands to the push side.
package com.ss.android.pushmanager;

public interface IAppPreferenceCallback {
    String getDeviceId_2();
}
