/*
 * Pairs the integer service and method codes that identify a websocket call. The pair can be
 * converted to and from JSON and passed through a Parcel. Both forms carry exactly these two
 * fields, and each reader must use the same keys or order as its writer.
 */
package com.bytedance.common.newmedia.wschannel.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ws服务对应的service和method值
  */
public class WsApi implements Parcelable {

    int service;

    int method;

    public int getService() {
        return service;
    }

    public void setService(int service) {
        this.service = service;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }


    /**
     * Builds an object with the two keys; for example, service 5 and method 1 give
     * {"service":5,"method":1}.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("service", service);
        obj.put("method", method);
        return obj;
    }

    /**
     * A null argument leaves the current values untouched. An absent or non-numeric key sets that
     * field to 0 through optInt.
     */
    public void parseFromJson(JSONObject object) {
        if (object == null) {
            return;
        }
        service = object.optInt("service");
        method = object.optInt("method");
    }


    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes service and then method; createFromParcel reads them back in that same order, so the
     * two must change together.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(service);
        out.writeInt(method);
    }

    public static final Parcelable.Creator<WsApi> CREATOR
            = new Parcelable.Creator<WsApi>() {
        @Override
        public WsApi createFromParcel(Parcel in) {
            WsApi api = new WsApi();
            api.service = in.readInt();
            api.method = in.readInt();
            return api;
        }

        @Override
        public WsApi[] newArray(int size) {
            return new WsApi[size];
        }
    };


    /**
     * Both fields start at 0 and are filled in by the setters, parseFromJson or the creator.
     */
    public WsApi() {}

}
