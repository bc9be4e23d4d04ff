package com.ss.android.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bytedance.common.utility.NetworkUtils;

public class NetworkStatusMonitor {
    private final Context mContext;
    private volatile NetworkUtils.NetworkType mNetworkType;
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                refresh();
            }
        }
    };

    public NetworkStatusMonitor(Context context) {
        mContext = context != null ? context.getApplicationContext() : null;
        onResume();
    }

    private void refresh() {
        mNetworkType = mContext != null ? NetworkUtils.getNetworkType(mContext) : NetworkUtils.NetworkType.NONE;
    }

    public void onResume() {
        refresh();
        if (mContext != null && !mRegistered) {
            try {
                mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                mRegistered = true;
            } catch (Exception ignored) {
            }
        }
    }

    public void onPause() {
        if (mContext != null && mRegistered) {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (Exception ignored) {
            }
            mRegistered = false;
        }
    }

    public NetworkUtils.NetworkType getNetworkType() {
        return mNetworkType;
    }

    public boolean isNetworkOn() {
        return mNetworkType != NetworkUtils.NetworkType.NONE;
    }
}
