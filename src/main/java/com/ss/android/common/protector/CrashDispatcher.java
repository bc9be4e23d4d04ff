/*
 * Holds crash processors in insertion order and, for each stack trace, runs every processor whose
 * canProcess accepts it, so several may handle one crash.
 */
package com.ss.android.common.protector;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

public class CrashDispatcher {

    private static final String TAG = "StartProtector";
    private Context mContext;
    private List<ICrashProcessor> mProcessorList = null;

    public CrashDispatcher(Context context) {
        mContext = context;
        mProcessorList = new LinkedList<ICrashProcessor>();
    }

    public void dispatch(String stackTrace) {
        for (ICrashProcessor processor : mProcessorList){
            if (processor.canProcess(stackTrace)){
                processor.process(mContext, stackTrace);
            }
        }
    }

    public void addCrashProcessor(ICrashProcessor crashProcessor){
        // Nulls are dropped so dispatch never meets a null processor.
        if (crashProcessor == null){
            return;
        }
        mProcessorList.add(crashProcessor);
    }

}
