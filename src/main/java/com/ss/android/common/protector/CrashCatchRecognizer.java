/*
 * Detects crashes that happen within eight seconds of start, stores a launch-crash flag and count,
 * hands the stack trace to a CrashDispatcher and uploads a report. start makes the instance the
 * default uncaught-exception handler and keeps the previous handler, and uncaughtException calls
 * that handler last so normal crash handling still runs. The stored flag and count are read once
 * in the constructor, so isCrashed and getCrashTimes describe earlier runs. setCrashDispatcher
 * must be called before a crash for any processor to run.
 */
package com.ss.android.common.protector;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.lib.MobClickCombiner;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.newmedia.NewMediaApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动崩溃保护的核心类：捕获启动阶段的崩溃，记录到 SharedPreferences，分发给崩溃处理器并上报统计信息。
 */
public class CrashCatchRecognizer implements ICrashRecognizer, Thread.UncaughtExceptionHandler {

    private final static String SP_COUNTER_RECOGNIZER = "sp_crash_catch_recognizer";
    private final static String KEY_LAUNCH_CRASH = "launch_crash";
    private final static String TAG = "StartProtector";
    private final static String KEY_LAUNCH_CRASH_TIMES = "launch_crash_times";

    //8秒内发生的crash认为是启动阶段的crash
    private final static long LAUNCH_CRASH_INTERVAL = 8 * 1000L;
    // 4s 超时
    private static final long TIME_BLOCK_MAIN_THREAD = 4 * 1000L;

    /**
     * Null until setCrashDispatcher is called; a launch crash with no dispatcher is still recorded
     * and uploaded.
     */
    private CrashDispatcher mCrashDispatcher;

    private Context mContext = null;
    private SharedPreferences mSp = null;
    /**
     * Previous default handler, called after this one; left null when this instance was already
     * the default, so the call cannot loop back into itself.
     */
    private Thread.UncaughtExceptionHandler mDefaultUncaughtHandler = null;

    private boolean mIsLaunchCrash = false;
    /**
     * Volatile because start writes it on one thread and uncaughtException reads it on whichever
     * thread crashed; before start it is 0, so the elapsed time is huge and no crash counts as a
     * launch crash.
     */
    private volatile long mStartTime = 0;
    private int mCrashCounter = 0;

    private static volatile CrashCatchRecognizer sInstance = null;

    /**
     * Double-checked locking on the class, with the volatile field making the built instance
     * visible to other threads; only the context of the first call is kept.
     */
    public static CrashCatchRecognizer getInstance(Context context) {
        if (sInstance == null) {
            synchronized (CrashCatchRecognizer.class) {
                if (sInstance == null) {
                    sInstance = new CrashCatchRecognizer(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * Loads the state left by earlier runs: the flag and the number of launch crashes so far,
     * defaulting to false and 0.
     */
    private CrashCatchRecognizer(Context context) {
        mContext = context;
        mSp = context.getSharedPreferences(SP_COUNTER_RECOGNIZER, Context.MODE_PRIVATE);
        mIsLaunchCrash = mSp.getBoolean(KEY_LAUNCH_CRASH, false);
        mCrashCounter = mSp.getInt(KEY_LAUNCH_CRASH_TIMES, 0);
    }

    @Override
    public void start(Context context) {
        // The crash window starts here: a crash at start+5000 ms is a launch crash, one at
        // start+9000 ms is not.
        mStartTime = System.currentTimeMillis();
        mDefaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Stops a second start from making this handler its own successor.
        if (this == mDefaultUncaughtHandler) {
            mDefaultUncaughtHandler = null;
        } else {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void setCrashDispatcher(CrashDispatcher crashDispatcher) {
        mCrashDispatcher = crashDispatcher;
    }

    @Override
    public void stop(Context context) {

    }

    @Override
    public boolean isCrashed() {
        return mIsLaunchCrash;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Only the main process counts the event and runs launch-crash handling; other processes
        // go straight to the chained handler.
        if (ToolUtils.isMainProcess(mContext)) {
            MobClickCombiner.onEvent(mContext, "app", "app_crash");
            if (System.currentTimeMillis() - mStartTime <= LAUNCH_CRASH_INTERVAL) {
                Logger.d(TAG, "CrashCatchRecognizer# App launch crash.");
                String stackInfo = getStackTraceInfo(ex);
                // Stored before dispatching and uploading, so the flag is already saved if a later
                // step throws.
                setLaunchCrash(true);
                if (mCrashDispatcher != null) {
                    mCrashDispatcher.dispatch(stackInfo);
                }
                // 更新统计信息
                updateStatics(ex);
            }
        }

        // Call the original handler.
        if (mDefaultUncaughtHandler != null) {
            mDefaultUncaughtHandler.uncaughtException(thread, ex);
        }
    }

    // ------------------------------------- SharedPreferences 读写相关 -----------------------------------
    private synchronized void setLaunchCrash(boolean crash) {
        // Writes the count as the value loaded at construction plus one, e.g. a stored 2 becomes
        // 3, while the in-memory counter keeps 2; commit writes synchronously, so the record is
        // saved before the chained handler runs.
        mIsLaunchCrash = crash;
        SharedPreferences.Editor editor = mSp.edit();
        // 记录到 SharedPreference
        editor.putBoolean(KEY_LAUNCH_CRASH, mIsLaunchCrash);
        editor.putInt(KEY_LAUNCH_CRASH_TIMES, mCrashCounter + 1);
        editor.commit();
    }

    @Override
    public int getCrashCount() {
        // Always -1 here; the stored launch-crash count is exposed through getCrashTimes.
        return -1;
    }

    public int getCrashTimes() {
        return mCrashCounter;
    }

    // ---------------------------------------- 数据统计相关 ---------------------------------------
    private synchronized void updateStatics(Throwable ex) {
        Logger.d(TAG, "CrashCatchRecognizer# Update launch crash statics begin.");
        long start = System.currentTimeMillis();

        JSONObject postJson = getStaticsJson(ex);
        if (postJson != null) {
            // On the main thread the upload runs on a new thread and the caller waits at most four
            // seconds, because Android rejects network calls on the main thread; on any other
            // thread it uploads directly.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                CountDownLatch countDownLatch = new CountDownLatch(1);
                Thread t = new Thread(new StaticsBlockRunnable(countDownLatch, postJson));
                t.start();
                try {
                    // Returns on countDown or on the timeout, whichever comes first; the upload
                    // thread keeps running after a timeout.
                    countDownLatch.await(TIME_BLOCK_MAIN_THREAD, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                StartCrashUpload.getInstance(NewMediaApplication.getInst()).uploadStartCrashInfo(postJson);
            }
        }
        long cost = System.currentTimeMillis() - start;
        Logger.d(TAG, "CrashCatchRecognizer# Update launch crash statics done, cost time: " + cost);
    }

    private static class StaticsBlockRunnable implements Runnable {

        private CountDownLatch mCountDownLatch = null;
        private JSONObject mPostJson = null;

        public StaticsBlockRunnable(CountDownLatch latch, JSONObject json) {
            mCountDownLatch = latch;
            mPostJson = json;
        }

        @Override
        public void run() {
            try {
                updateStatics(mPostJson);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // countDown sits in finally so the waiting thread is released even when the upload
                // throws.
                if (mCountDownLatch != null) {
                    mCountDownLatch.countDown();
                }
            }
        }

        public void updateStatics(JSONObject postJson) throws Exception {
            StartCrashUpload.getInstance(NewMediaApplication.getInst()).uploadStartCrashInfo(postJson);
        }
    }

    private static final String KEY_LAUNCH_CRASH_LOG = "launch_crash_log";
    /**
     * Builds the body from the device id and the full stack trace; a JSONException leaves only the
     * keys put before it.
     */
    private JSONObject getStaticsJson(Throwable ex) {
        JSONObject json = new JSONObject();
        try {
            json.put("launch_did", DeviceUuidFactory.getDeviceId(mContext));
            json.put(KEY_LAUNCH_CRASH_LOG, getStackTraceInfo(ex));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Prints the whole trace, cause sections included, into a string; returns an empty string if
     * printing fails.
     */
    public String getStackTraceInfo(Throwable cause) {
        String ret = "";
        try {
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            cause.printStackTrace(printWriter);
            ret = writer.toString();
            printWriter.close();
        } catch (Exception e) {
        }
        return ret;
    }
    // ---------------------------------------- 数据统计相关 end ---------------------------------------
}
