/*
 * Turns on launch-crash protection once per process. After its checks pass, it creates a
 * dispatcher, wires it into the CrashCatchRecognizer singleton, starts the recognizer and
 * registers the built-in WebView database processor. Processors added later go to the same
 * dispatcher.
 */
package com.ss.android.common.protector;

import android.content.Context;
import android.os.Looper;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.util.ToolUtils;

public class StartProtector {

    private static final String TAG = "StartProtector";
    private static ICrashRecognizer sCrashRecognizer = null;
    private static CrashDispatcher sCrashDispatcher = null;
    private static boolean sStarted = false;

    /**
     * 这个方法必须在主进程的主线程中调用
     *
     * @param context 宿主的 ApplicationContext
     */
    public static void start(Context context) {
        Logger.d(TAG, "StartProtector#start.");

        // The application context is the one the singletons keep; a null argument throws here,
        // before checkStates runs.
        context = context.getApplicationContext();
        if (!checkStates(context)){
            Logger.w(TAG, "StartProtector#rstart return with checkStates not passed.");
            return;
        }

        // Set before the recognizer starts, so any second call is rejected by checkStates.
        sStarted = true;
        sCrashDispatcher = new CrashDispatcher(context);
        sCrashRecognizer = CrashCatchRecognizer.getInstance(context);
        sCrashRecognizer.setCrashDispatcher(sCrashDispatcher);
        sCrashRecognizer.start(context);
        // 初始化保护器
        initInnerCrashProcessors();
    }

    /**
     * 添加自定义的错误处理器，这个方法必须在 StartProtector.start 之后调用
     *
     */
    public static void addCrashProcessor(ICrashProcessor processor){
        if (processor == null){
            return;
        }
        // sCrashDispatcher is set only by start, so calls made before start are logged and
        // dropped.
        if (sCrashDispatcher == null){
            Logger.e(TAG, "StartProtector#addCrashProcessor this method must be invoked after StartProtector.start!!!");
            return;
        }
        sCrashDispatcher.addCrashProcessor(processor);
    }

    private static boolean isStarted() {
        return sStarted;
    }

    /**
     * 添加 WebView 数据库磁盘 IO 崩溃的处理器，检测到这类崩溃时清除 WebView 数据。
     */
    private static void initInnerCrashProcessors() {
        addCrashProcessor(new WebViewDBDiskIOCrashProcessor());
    }

    private static void stopProtect(Context context) {
        if (!sStarted) {
            return ;
        }

        sStarted = false;
    }

    /**
     * Rejects, in this order, a null context, a process other than the main one, a thread other
     * than the main thread and a repeated start, logging a warning for each.
     */
    private static boolean checkStates(Context context) {
        if (context == null){
            Logger.w(TAG, "StartProtector Param context cann't be null!!!");
            return false;
        }

        if (!ToolUtils.isMainProcess(context)){
            Logger.w(TAG, "StartProtector must start in main process!!!");
            return false;
        }

        if (Looper.getMainLooper() != Looper.myLooper()){
            Logger.w(TAG, "StartProtector#start(context) method must be invoke in main thread!!!");
            return false;
        }

        if (isStarted()){
            Logger.w(TAG, "StartProtector has been started!!!");
            return false;
        }

        return true;
    }
}
