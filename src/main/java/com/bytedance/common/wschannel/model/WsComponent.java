/*
 * Describes one app service as a component name plus the list of APIs it accepts, and converts it
 * to and from JSON and across a Parcel. toJson writes package, class and accept_apis, and fromJson
 * reads the same keys back. writeToParcel and CREATOR write and read the name and then the typed
 * list in the same order. Equality compares the two JSON strings, so two components are equal when
 * their names and their APIs, in the same order, serialize alike.
 */
package com.bytedance.common.wschannel.model;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

import com.bytedance.common.newmedia.wschannel.model.WsApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A service of an app that is sent the frames of the (service, method) pairs it accepts.
 */
public class WsComponent implements Parcelable {
    private ComponentName mComponentName;
    private List<WsApi> mAcceptApis = new ArrayList<>();

    public WsComponent(ComponentName componentName, List<WsApi> acceptApis) {
        mComponentName = componentName;
        if (acceptApis != null) {
            // The APIs are copied into the component's own list, so later changes to the caller's
            // list don't reach it; a null list leaves it empty.
            mAcceptApis.addAll(acceptApis);
        }
    }

    public ComponentName getComponentName() {
        return mComponentName;
    }

    public List<WsApi> getAcceptApis() {
        return mAcceptApis;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // A null component name leaves out both keys, and fromJson then returns null for such JSON
        // because class reads as empty.
        if (mComponentName != null) {
            json.put("package", mComponentName.getPackageName());
            json.put("class", mComponentName.getClassName());
        }
        JSONArray apis = new JSONArray();
        for (WsApi api : mAcceptApis) {
            apis.put(api.toJson());
        }
        json.put("accept_apis", apis);
        return json;
    }

    /**
     * Null when the JSON names no component.
     */
    public static WsComponent fromJson(JSONObject json) {
        if (json == null || json.optString("class").isEmpty()) {
            return null;
        }
        List<WsApi> apis = new ArrayList<>();
        JSONArray array = json.optJSONArray("accept_apis");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                WsApi api = new WsApi();
                api.parseFromJson(array.optJSONObject(i));
                apis.add(api);
            }
        }
        return new WsComponent(new ComponentName(json.optString("package"), json.optString("class")), apis);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WsComponent)) {
            return false;
        }
        try {
            // Comparing serialized forms makes API order significant: the same APIs in another
            // order are unequal.
            return toJson().toString().equals(((WsComponent) o).toJson().toString());
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Hashing only the name stays consistent with equals, since equal JSON implies equal
        // package and class.
        return mComponentName != null ? mComponentName.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(mComponentName, flags);
        out.writeTypedList(mAcceptApis);
    }

    public static final Creator<WsComponent> CREATOR = new Creator<WsComponent>() {
        @Override
        public WsComponent createFromParcel(Parcel in) {
            // Reads must follow the order writeToParcel used: the component name first, then the
            // API list.
            ComponentName componentName = in.readParcelable(ComponentName.class.getClassLoader());
            List<WsApi> apis = in.createTypedArrayList(WsApi.CREATOR);
            return new WsComponent(componentName, apis);
        }

        @Override
        public WsComponent[] newArray(int size) {
            return new WsComponent[size];
        }
    };
}
