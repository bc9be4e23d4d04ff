/*
 * Carries one push channel message between processes as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel handle the fields in the same order: log id, service, method, headers,
 * encoding, type, payload, then the reply component. MsgHeader does the same with key and then
 * value. A new field must go at the same position on both sides, or every field after it is read
 * wrongly. A newly built message starts with an empty header list, empty encoding and type strings
 * and an empty payload.
 */
package com.bytedance.common.newmedia.wschannel.model;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One message of the push channel as apps see it: the (service, method) it belongs to, headers
 * and payload, and the component to answer to.
 */
public class WsChannelMsg implements Parcelable {
    private long logId;
    private int service;
    private int method;
    /**
     * The setters keep the caller's list and array as given and the getters hand them back, so
     * later changes by a caller show up in the message.
     */
    private List<MsgHeader> msgHeaders = new ArrayList<>();
    private String payloadEncoding = "";
    private String payloadType = "";
    private byte[] payload = new byte[0];
    private ComponentName replayToComponentName;

    public WsChannelMsg() {
    }

    public long getLogId() {
        return logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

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

    public List<MsgHeader> getMsgHeaders() {
        return msgHeaders;
    }

    public void setMsgHeaders(List<MsgHeader> msgHeaders) {
        this.msgHeaders = msgHeaders;
    }

    public String getPayloadEncoding() {
        return payloadEncoding;
    }

    public void setPayloadEncoding(String payloadEncoding) {
        this.payloadEncoding = payloadEncoding;
    }

    public String getPayloadType() {
        return payloadType;
    }

    public void setPayloadType(String payloadType) {
        this.payloadType = payloadType;
    }

    /**
     * Null for a frame that came without a payload.
     */
    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public ComponentName getReplayToComponentName() {
        return replayToComponentName;
    }

    public void setReplayToComponentName(ComponentName replayToComponentName) {
        this.replayToComponentName = replayToComponentName;
    }

    @Override
    public String toString() {
        // Arrays.toString prints every payload byte, so this text grows with the payload; a null
        // payload prints as null.
        return "WsChannelMsg{logId=" + logId + ", service=" + service + ", method=" + method
                + ", msgHeaders=" + msgHeaders + ", payloadEncoding='" + payloadEncoding
                + "', payloadType='" + payloadType + "', payload=" + Arrays.toString(payload)
                + ", replayToComponentName=" + replayToComponentName + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(logId);
        out.writeInt(service);
        out.writeInt(method);
        // writeTypedList writes the size and then each header; a null list is written as a marker
        // that createTypedArrayList reads back as null.
        out.writeTypedList(msgHeaders);
        out.writeString(payloadEncoding);
        out.writeString(payloadType);
        // writeByteArray records the length before the bytes, so createByteArray restores a null,
        // empty or filled array as it was written.
        out.writeByteArray(payload);
        // writeParcelable stores the component's class name with its data so readParcelable can
        // rebuild it; a null component comes back as null.
        out.writeParcelable(replayToComponentName, flags);
    }

    public static final Parcelable.Creator<WsChannelMsg> CREATOR = new Parcelable.Creator<WsChannelMsg>() {
        @Override
        public WsChannelMsg createFromParcel(Parcel in) {
            WsChannelMsg msg = new WsChannelMsg();
            msg.logId = in.readLong();
            msg.service = in.readInt();
            msg.method = in.readInt();
            // Fields are read back in exactly the order they were written. Unlike a newly built
            // message, the header list, strings and payload here may come back null when null was
            // written.
            msg.msgHeaders = in.createTypedArrayList(MsgHeader.CREATOR);
            msg.payloadEncoding = in.readString();
            msg.payloadType = in.readString();
            msg.payload = in.createByteArray();
            msg.replayToComponentName = in.readParcelable(ComponentName.class.getClassLoader());
            return msg;
        }

        @Override
        public WsChannelMsg[] newArray(int size) {
            return new WsChannelMsg[size];
        }
    };

    public static class MsgHeader implements Parcelable {
        private String key;
        private String value;

        public MsgHeader() {
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            // Prints key=value, with null in place of an unset key or value.
            return key + "=" + value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(key);
            out.writeString(value);
        }

        public static final Parcelable.Creator<MsgHeader> CREATOR = new Parcelable.Creator<MsgHeader>() {
            @Override
            public MsgHeader createFromParcel(Parcel in) {
                MsgHeader header = new MsgHeader();
                header.key = in.readString();
                header.value = in.readString();
                return header;
            }

            @Override
            public MsgHeader[] newArray(int size) {
                return new MsgHeader[size];
            }
        };
    }
}
