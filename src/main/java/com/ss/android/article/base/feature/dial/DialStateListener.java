/*
 * Watches call-state changes for one number and turns them into start, end and mismatch callbacks
 * on a Callback2. The callback is held weakly, so events are dropped once it is gone. setNumber
 * must be called before any event is acted on.
 */
package com.ss.android.article.base.feature.dial;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.bytedance.common.utility.StringUtils;

import java.lang.ref.WeakReference;

/**
 * 电话状态变化的监听类
 */
public class DialStateListener extends PhoneStateListener {
    private String number;
    private long startTime = 0;
    private long endTime = 0;
    private boolean callActive = false;
    /**
     * Weak, so the registered listener does not keep the callback's object reachable.
     */
    private WeakReference<Callback2> callbackRef;

    public DialStateListener(Callback2 callback) {
        callbackRef = new WeakReference<>(callback);
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        //首先判断是否是我们拨打的号码，否则退出
        //如果电话接通，开始计时
        //如果电话挂断，通知通话结束
        //如果电话回铃，不启动计时
        if (callbackRef != null) {
            Callback2 callback = callbackRef.get();
            if(callback != null) {
                // Events are ignored until setNumber is called, and whenever the platform passes
                // no number.
                if (number == null || phoneNumber == null) {
                    return;
                }
                // An empty number from the platform counts as ours; only a different non-empty
                // number is a mismatch.
                if (!StringUtils.isEmpty(phoneNumber) && !number.equals(phoneNumber)) {
                    //不是我们拨打的号码
                    callback.onNumberMismatch();
                    return;
                }
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        //Device is ringing.
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        //Call state idle, i.e., no call
                        if (callActive) {
                            callActive = false;
                            endTime = System.currentTimeMillis();
                            callback.onCallEnded(endTime, endTime - startTime);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        //Call state off hook, i.e., call connected
                        //电话已接通，开始计时
                        callActive = true;
                        startTime = System.currentTimeMillis();
                        callback.onCallStarted(startTime);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public interface Callback2 {
        public void onNumberMismatch();
        public void onCallStarted(long startTime);
        public void onCallEnded(long endTime, long delta);
    }
}
