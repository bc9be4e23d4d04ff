// Stand-in for the maker's utility library: a Handler that passes messages to its Callback.
package com.bytedance.common.utility.collection;

import android.os.Handler;
import android.os.Message;

public class MessageHandler extends Handler {

    public interface Callback {
        void handleMsg(Message msg);
    }

    private final Callback mCallback;

    public MessageHandler(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (mCallback != null && msg != null) {
            mCallback.handleMsg(msg);
        }
    }
}
