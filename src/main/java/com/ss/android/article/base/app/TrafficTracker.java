/*
 * Samples device-wide and per-app sent and received totals in KB and reports the changes as a
 * "traffic_track" event. The first reportTraffic call only stores a baseline. Later calls report
 * once at least 30 seconds have passed since the last sample, then move the baseline forward.
 * Calls in between leave the old baseline in place, so each reported change covers the whole
 * interval.
 */
package com.ss.android.article.base.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;
import android.os.SystemClock;

import com.ss.android.common.lib.MobClickCombiner;

import org.json.JSONObject;

class TrafficTracker {
	
	private Context context;
	
	private long lastSystemSend = 0;
	
	private long lastSystemReceive = 0;
	
	private long lastAppSend = 0;
	
	private long lastAppReceive = 0;
	
	long lastSampleTime = 0;
	
	public TrafficTracker(Context context) {
		this.context = context;
	}
	
	/**
	 * 系统接收或发送流量
	 */
	public long getSystemTrafficKb(boolean send) {
		if (send) {
			// TrafficStats returns -1 when the value is not supported, which becomes 0. Integer
			// division rounds down, so 2047 bytes count as 1 KB.
			return (TrafficStats.getTotalTxBytes() == -1) ? 0 : TrafficStats.getTotalTxBytes() / 1024;
		} else {
			return (TrafficStats.getTotalRxBytes() == -1) ? 0 : TrafficStats.getTotalRxBytes() / 1024;
		}
	}
	
	/**
	 * 应用接收或发送流量
	 */
	public long getAppTrafficKb(Context context, boolean send) {
		if (context == null) {
			return 0;
		}
		ApplicationInfo info = context.getApplicationInfo();
		// A missing ApplicationInfo or a uid below 1 gives 0.
		if (info == null || info.uid < 1) {
			return 0;
		}
		if (send) {
			return (TrafficStats.getUidTxBytes(info.uid) == -1) ? 0 : TrafficStats.getUidTxBytes(info.uid) / 1024;
		} else {
			return (TrafficStats.getUidRxBytes(info.uid) == -1) ? 0 : TrafficStats.getUidRxBytes(info.uid) / 1024;
		}
	}
	
	/**
	 * 流量
	 */
	public void reportTraffic() {
		long currentSystemSend = getSystemTrafficKb(true);
		long currentAppSend = getAppTrafficKb(context, true);
		long currentSystemReceive = getSystemTrafficKb(false);
		long currentAppReceive = getAppTrafficKb(context, false);
		long currentSmapleTime = System.currentTimeMillis();
		
		//第一次进入
		if (lastSampleTime <= 0) {
			lastSystemSend = currentSystemSend;
			lastAppSend = currentAppSend;
			lastSystemReceive = currentSystemReceive;
			lastAppReceive = currentAppReceive;
			lastSampleTime = currentSmapleTime;
			return;
		}
		
		// If every baseline is 0, for example when the stats are unsupported, no event is ever
		// sent and the baseline never moves.
		if (lastSystemSend + lastSystemReceive > 0 || lastAppSend + lastAppReceive > 0) {
			// Example: a baseline taken at t=0 with 500 KB of system sends, followed by a call at
			// t=45000 with 800 KB, reports system_send_kb 300 and interval_sec 45.
			if (currentSmapleTime - lastSampleTime >= 30000) {
				try {
					JSONObject jsonObj = new JSONObject();
					JSONObject extObj = new JSONObject();
					extObj.put("system_send_kb", currentSystemSend - lastSystemSend);
					extObj.put("app_send_kb", currentAppSend - lastAppSend);
					extObj.put("system_receive_kb", currentSystemReceive - lastSystemReceive);
					extObj.put("app_receive_kb", currentAppReceive - lastAppReceive);
					
					extObj.put("system_current_send_kb", currentSystemSend);
					extObj.put("app_current_send_kb", currentAppSend);
					extObj.put("system_current_receive_kb", currentSystemReceive);
					extObj.put("app_current_receive_kb", currentAppReceive);
					extObj.put("running_time_seconds", SystemClock.elapsedRealtime() / 1000);
					extObj.put("interval_sec", (currentSmapleTime - lastSampleTime) / 1000);
					jsonObj.put("ext_json", extObj);
					MobClickCombiner.onEvent(context, "traffic_track", "traffic", 0L, 0L, jsonObj);
					
					// The baseline moves only after the event is sent. If building the JSON
					// throws, the old baseline stays and the next call covers the longer interval.
					lastSystemSend = currentSystemSend;
					lastAppSend = currentAppSend;
					lastSystemReceive = currentSystemReceive;
					lastAppReceive = currentAppReceive;
					lastSampleTime = currentSmapleTime;
				} catch (Exception e) {

				}
			}
		}
	}
}
