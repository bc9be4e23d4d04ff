// Stand-in for the maker's anti-spam security SDK (native, not rebuilt): it keeps the ids it is
// given and "processes" data by an HMAC keyed with the device id, so the same input gives the same
// output on one device.
package com.ss.sys.ces.d;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class a_2 {
    private volatile String mDeviceId = "";
    private volatile String mInstallId = "";
    private volatile String mInstallState = "";
    private volatile boolean mNetworkAvailable;

    public void a(String deviceId) {
        mDeviceId = deviceId == null ? "" : deviceId;
    }

    public void a(String deviceId, String installId) {
        a(deviceId);
        mInstallId = installId == null ? "" : installId;
    }

    public void b(String installState) {
        mInstallState = installState == null ? "" : installState;
    }

    public void a(boolean networkAvailable) {
        mNetworkAvailable = networkAvailable;
    }

    public byte[] a(byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] key = ("ces:" + mDeviceId).getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data == null ? new byte[0] : data);
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
