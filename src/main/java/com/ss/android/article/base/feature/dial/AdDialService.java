/*
 * Tracks a phone call started from an ad and reports when it connects and ends, either through
 * MobAdClickCombiner or, for source 6, to a bound HangupListener. Each start command or bind hands
 * its Intent to handleIntent. handleIntent reads the number, source, ad id and log extra, then
 * registers a fresh DialStateListener with the TelephonyManager. That listener calls
 * onCallStarted, onCallEnded or onNumberMismatch. A mismatch always stops the service, and so does
 * a call end when the source is non-zero. A started, unbound service also stops itself after two
 * minutes.
 */
package com.ss.android.article.base.feature.dial;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.ad.MobAdClickCombiner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 局部拨号广告服务
 */
public class AdDialService extends Service implements DialStateListener.Callback2 {
    /**
     * 拨打号码
     */
    private String number;
    /**
     * 拨打来源，不同的来源将记录各自的统计
     */
    private int from;
    /**
     * 广告id
     */
    private long adId;
    /**
     * 统计所需的额外参数json
     */
    private String logExtra;
    /**
     * 本地binder
     */
    private LocalBinder binder = new LocalBinder();
    private DialStateListener stateListener;
    private TelephonyManager telephonyManager;
    private HangupListener hangupListener;
    /**
     * Created with the service, so it runs on the thread that builds it. It only carries the
     * self-stop timeout, so clearing all its callbacks cancels that timeout.
     */
    private Handler handler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        if(handler != null) {
            // Clearing first makes each new start command restart the two-minute countdown rather
            // than add a second timer; e.g. starts at 0 s and 90 s stop the service at 210 s.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            }, 2 * 60 * 1000); //2分钟后service主动消除。
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        if(handler != null) {
            // Binding cancels any pending self-stop and sets no new one, so a bound client keeps
            // the service alive until it unbinds or a call ends.
            handler.removeCallbacksAndMessages(null);
        }
        handleIntent(intent);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Drops the client's listener so source-6 results are no longer delivered after unbinding.
        hangupListener = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stateListener != null) {
            // Unregisters the call-state listener so no callbacks reach a destroyed service.
            telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void handleIntent(Intent intent) {
        // The previous listener is unregistered before a new one replaces it, so at most one
        // listener from this service is active.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (stateListener != null && telephonyManager != null) {
            //停止监听上一次的电话
            telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (intent != null) {
            number = intent.getStringExtra("dial_ad_number");
            // Without a number the intent is ignored. The old listener is already unregistered,
            // and the earlier source, ad id and log extra are kept.
            if (StringUtils.isEmpty(number)) {
                return;
            }
            //拨号来源
            from = intent.getIntExtra("dial_from", 0);
            adId = intent.getLongExtra("dial_ad_id", 0);
            logExtra = intent.getStringExtra("dial_log_extra");
            //创建新的电话监听对象
            stateListener = new DialStateListener(this);
            stateListener.setNumber(number);
            if (telephonyManager != null) {
                telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
    }

    @Override
    public void onCallStarted(long startTime) {
        //发送广告点击统计log
        if (from != 0) {
            JSONObject extraJson = new JSONObject();
            // Source 6 gets an empty extra JSON because it notifies the listener instead of
            // logging an ad event.
            if(from != 6){
                //局部的拨号不需要添加额外的log_extra和is_ad_event參數
                try {
                    extraJson.putOpt("log_extra", logExtra).putOpt("is_ad_event", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Each source from 1 to 5 picks a label and a trailing argument; e.g. source 2 logs
            // call_up under detail_call with 1. Unknown values do nothing.
            switch (from) {
                case 1:
                    MobAdClickCombiner.onAdEvent(this, "feed_call", "call_up", adId, 0, extraJson, 2);
                    break;
                case 2:
                    MobAdClickCombiner.onAdEvent(this, "detail_call", "call_up", adId, 0, extraJson, 1);
                    break;
                case 3:
                    MobAdClickCombiner.onAdEvent(this, "detail_ad_list", "call_up", adId, 0, extraJson, 1);
                    break;
                case 4:
                    MobAdClickCombiner.onAdEvent(this, "video_end_ad", "call_up", adId, 0, extraJson, 0);
                    break;
                case 5:
                    MobAdClickCombiner.onAdEvent(this, "detail_call", "call_up", adId, 0, extraJson, 2);
                    break;
                case 6:
                    //通知监听者电话已接通
                    if (hangupListener != null) {
                        // Result 0 marks a connected call and carries the off-hook time.
                        hangupListener.onCallResult(0, startTime);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCallEnded(long endTime, long costTime) {
        //发送广告点击统计log
        if (from != 0) {
            JSONObject extraJson = new JSONObject();
            try {
                // Unlike the start event, this JSON is built for every source, including 6, and
                // adds the call duration in milliseconds.
                extraJson.putOpt("log_extra", logExtra).putOpt("is_ad_event", 1).putOpt("duration", costTime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            switch (from) {
                case 1:
                    MobAdClickCombiner.onAdEvent(this, "feed_call", "call_hangup", adId, 0, extraJson, 2);
                    break;
                case 2:
                    MobAdClickCombiner.onAdEvent(this, "detail_call", "call_hangup", adId, 0, extraJson, 1);
                    break;
                case 3:
                    MobAdClickCombiner.onAdEvent(this, "detail_ad_list", "call_hangup", adId, 0, extraJson, 1);
                    break;
                case 4:
                    MobAdClickCombiner.onAdEvent(this, "video_end_ad", "call_hangup", adId, 0, extraJson, 0);
                    break;
                case 5:
                    MobAdClickCombiner.onAdEvent(this, "detail_call", "call_hangup", adId, 0, extraJson, 2);
                    break;
                case 6:
                    //通知监听者电话已挂断
                    if (hangupListener != null) {
                        // Result 1 marks a hang-up and carries the end time.
                        hangupListener.onCallResult(1, endTime);
                    }
                    break;
                default:
                    break;
            }
            // When a source is set, the service ends after the first finished call. With source 0
            // it waits for the timeout or for destruction.
            stopSelf();
        }
    }

    @Override
    public void onNumberMismatch() {
        // A call-state change for a different number ends the service at once.
        stopSelf();
    }

    public void setHangupListener(HangupListener hangupListener) {
        this.hangupListener = hangupListener;
    }

    public class LocalBinder extends Binder {
        /**
         * Lets a client in the same process reach the service directly, e.g. to call
         * setHangupListener.
         */
        public AdDialService getService() {
            return AdDialService.this;
        }
    }

    public interface HangupListener {
        /**
         * result is 0 when the call connects and 1 when it ends; timestamp is the
         * System.currentTimeMillis value taken at that moment.
         */
        public void onCallResult(int result, long timestamp);
    }
}
