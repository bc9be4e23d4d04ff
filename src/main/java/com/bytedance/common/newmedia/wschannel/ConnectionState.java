package com.bytedance.common.newmedia.wschannel;

/**
 * The push channel's connection, as the "state" of a connection report gives it.
 */
public enum ConnectionState {
    CONNECTION_UNKNOWN(-1),
    CONNECTING(0),
    CONNECT_FAILED(1),
    CONNECT_CLOSED(2),
    CONNECTED(4);

    private final int mTypeValue;

    ConnectionState(int typeValue) {
        mTypeValue = typeValue;
    }

    public int getTypeValue() {
        return mTypeValue;
    }
}
