/*
 * Counts down 60 seconds on a java.util.Timer thread and delivers each remaining value to the
 * listener on the main thread. start resets the count and restarts; the first tick fires at once
 * with 59, and the last with 0, after which the task cancels the timer itself.
 */
package com.ss.android.account.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通用的倒计时器操作封装
 */
public class CountdownTimer {

    private Context context;
    private CountdownListener listener;
    private Timer timer;
    private Handler handler;
    private int secondsLeft;

    public CountdownTimer(Context context, CountdownListener listener) {
        this.context = context;
        this.listener = listener;
        handler = new Handler(Looper.getMainLooper());
    }

    public void start() {
        startTimer();
    }

    public void stop() {
        cancelTimer();
    }

    private void startTimer() {
        cancelTimer();
        timer = new Timer();
        // Reset on every start, so a restart mid-count begins again at 60.
        secondsLeft = 60;
        timer.scheduleAtFixedRate(new CountdownTask(), 0, 1000);
    }

    private void cancelTimer() {
        // When the count has already reached zero, the task has cancelled the timer itself, and
        // this branch is skipped.
        if (secondsLeft > 0 && timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 回调接口
     */
    public interface CountdownListener {
        void onTick(int time);
    }

    /**
     * 倒计时逻辑
     */
    private class CountdownTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread. tickRunnable reads secondsLeft later on the main thread,
            // so the value it reports is whatever the field holds at that moment.
            secondsLeft--;
            if (listener != null) {
                handler.post(tickRunnable);
            }
            if (secondsLeft <= 0) {
                timer.cancel();
            }
        }
    }

    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onTick(secondsLeft);
            }
        }
    };

}
