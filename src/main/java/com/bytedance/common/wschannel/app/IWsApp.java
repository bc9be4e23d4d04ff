package com.bytedance.common.wschannel.app;

import android.os.Parcelable;

import com.bytedance.common.wschannel.model.WsComponent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * An app registered with the push channel: who it is and which of its components take which
 * frames.
 */
public interface IWsApp extends Parcelable {
    int getAppId();

    String getDeviceId();

    String getInstallId();

    List<WsComponent> getComponentList();

    JSONObject toJson() throws JSONException;
}
