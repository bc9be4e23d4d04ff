/*
 * Holds a static ready flag; pauseBriefly clears it and a posted task sets it back to true 5000 ms
 * later.
 */
package com.ss.android.newmedia.transfer;

import android.os.Handler;

public class DelayedFlag {

	private static boolean ready = true;
	private static Handler handler = new Handler();
	private static Runnable resetTask = new Runnable() {
		
		@Override
		public void run() {
			ready = true;
		}
	};
	
	public static void pauseBriefly() {
		ready = false;
		// Removing the pending reset first makes each call restart the full 5000 ms wait.
		handler.removeCallbacks(resetTask);
		handler.postDelayed(resetTask, 5000);
	}
}
