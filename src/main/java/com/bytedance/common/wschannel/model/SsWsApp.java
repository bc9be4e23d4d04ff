/*
 * Carries an app's identity and component list between the app and the channel service, as a
 * Parcel across processes and as JSON through toJson and JsonParser. The constructor turns null
 * ids into "" and copies the component list. So both transports give back an object equal to the
 * original, provided WsComponent round-trips the same way.
 */
package com.bytedance.common.wschannel.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bytedance.common.wschannel.app.IWsApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An app registered with the push channel; two apps are equal when all their values are.
 */
public class SsWsApp implements IWsApp {
    private int mAppId;
    private String mDeviceId;
    private String mInstallId;
    /**
     * Returned as is by getComponentList, so changes made through the getter alter equality.
     */
    private List<WsComponent> mComponentList = new ArrayList<>();

    public SsWsApp(int appId, String deviceId, String installId, List<WsComponent> components) {
        mAppId = appId;
        // Nulls become "" so that equals, hashCode and toJson never see null.
        mDeviceId = deviceId != null ? deviceId : "";
        mInstallId = installId != null ? installId : "";
        if (components != null) {
            // Copied, so later changes to the caller's list do not show here.
            mComponentList.addAll(components);
        }
    }

    @Override
    public int getAppId() {
        return mAppId;
    }

    @Override
    public String getDeviceId() {
        return mDeviceId;
    }

    @Override
    public String getInstallId() {
        return mInstallId;
    }

    @Override
    public List<WsComponent> getComponentList() {
        return mComponentList;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("app_id", mAppId);
        json.put("device_id", mDeviceId);
        json.put("install_id", mInstallId);
        JSONArray components = new JSONArray();
        for (WsComponent component : mComponentList) {
            components.put(component.toJson());
        }
        json.put("components", components);
        return json;
    }

    public static class JsonParser {
        /**
         * Reads what toJson writes.
         */
        public SsWsApp parse(JSONObject json) {
            if (json == null) {
                throw new IllegalArgumentException("no app json");
            }
            List<WsComponent> components = new ArrayList<>();
            JSONArray array = json.optJSONArray("components");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Entries for which WsComponent.fromJson gives null are skipped rather than
                    // failing the whole app.
                    WsComponent component = WsComponent.fromJson(array.optJSONObject(i));
                    if (component != null) {
                        components.add(component);
                    }
                }
            }
            // Missing ids read as "" and a missing app_id reads as 0.
            return new SsWsApp(json.optInt("app_id"), json.optString("device_id"),
                    json.optString("install_id"), components);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SsWsApp)) {
            return false;
        }
        SsWsApp other = (SsWsApp) o;
        // List equality means component order matters.
        return mAppId == other.mAppId && TextUtils.equals(mDeviceId, other.mDeviceId)
                && TextUtils.equals(mInstallId, other.mInstallId)
                && mComponentList.equals(other.mComponentList);
    }

    @Override
    public int hashCode() {
        // Components are left out of the hash, and equal apps still hash alike. Example: device
        // "d", app 7 and install "i" hash the string "d_7_i".
        return (mDeviceId + "_" + mAppId + "_" + mInstallId).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here must match the reads in createFromParcel.
        out.writeInt(mAppId);
        out.writeString(mDeviceId);
        out.writeString(mInstallId);
        out.writeTypedList(mComponentList);
    }

    public static final Parcelable.Creator<SsWsApp> CREATOR = new Parcelable.Creator<SsWsApp>() {
        @Override
        public SsWsApp createFromParcel(Parcel in) {
            int appId = in.readInt();
            String deviceId = in.readString();
            String installId = in.readString();
            List<WsComponent> components = in.createTypedArrayList(WsComponent.CREATOR);
            return new SsWsApp(appId, deviceId, installId, components);
        }

        @Override
        public SsWsApp[] newArray(int size) {
            return new SsWsApp[size];
        }
    };
}
