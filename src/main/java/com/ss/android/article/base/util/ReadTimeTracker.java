/*
 * Measures how long items stay open, in uptime milliseconds. Items are bucketed into groups by
 * rounding their id down to a multiple of 10000. startTracking opens a record per id, stopTracking
 * closes it and returns the summed duration, and pause and resume act on every open record in one
 * group at once. A startTime of 0 marks a record as paused, and finished records gain no more
 * time; the record table is static and shared.
 */
package com.ss.android.article.base.util;

import android.os.SystemClock;
import android.support.v4.util.SparseArrayCompat;

public final class ReadTimeTracker {

	public static final class ReadTimeRecord {
		public long startTime;

		public long duration;

		boolean finished;
	}

	private static final SparseArrayCompat<SparseArrayCompat<ReadTimeRecord>> records =
			new SparseArrayCompat<SparseArrayCompat<ReadTimeRecord>>(1);

	public static void startTracking(int id) {
		// Integer division drops the low four digits, e.g. id 20345 falls in group 20000; negative
		// ids round toward zero.
		int groupId = (id / 10000) * 10000;
		SparseArrayCompat<ReadTimeRecord> recordGroup = records.get(groupId);
		long time = SystemClock.uptimeMillis();
		if (recordGroup == null) {
			recordGroup = new SparseArrayCompat<ReadTimeRecord>();
			records.put(groupId, recordGroup);
			// The first id in a group also creates a record keyed by the group id itself, so the
			// whole group's time can be read with stopTracking(groupId).
			ReadTimeRecord record = new ReadTimeRecord();
			record.startTime = time;
			recordGroup.put(groupId, record);
		} else if (recordGroup.get(id) != null && !recordGroup.get(id).finished) {
			return;
		}

		ReadTimeRecord record = new ReadTimeRecord();
		record.startTime = time;
		recordGroup.put(id, record);
	}

	public static ReadTimeRecord stopTracking(int id) {
		int groupId = (id / 10000) * 10000;
		SparseArrayCompat<ReadTimeRecord> recordGroup = records.get(groupId);
		if (recordGroup == null) {
			return null;
		}
		ReadTimeRecord record = recordGroup.get(id);
		if (record == null) {
			return null;
		}
		// Stopping twice adds time only once, and a paused record has startTime 0 and adds
		// nothing.
		if (record.startTime > 0 && !record.finished) {
			record.duration += SystemClock.uptimeMillis() - record.startTime;
		}
		record.startTime = 0;
		record.finished = true;
		return record;
	}

	/**
	 * Takes the already-rounded group id, e.g. 20000, not an item id; an unknown group is ignored.
	 */
	public static void pauseTracking(int groupId) {
		int index = records.indexOfKey(groupId);
		if (index < 0) {
			return;
		}
		SparseArrayCompat<ReadTimeRecord> recordGroup = records.valueAt(index);
		if (recordGroup == null) {
			return;
		}
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < recordGroup.size(); ++i) {
			ReadTimeRecord record = recordGroup.valueAt(i);
			if (record.startTime > 0 && !record.finished) {
				record.duration += time - record.startTime;
				record.startTime = 0;
			}
		}
	}

	public static void resumeTracking(int groupId) {
		int index = records.indexOfKey(groupId);
		if (index < 0) {
			return;
		}
		SparseArrayCompat<ReadTimeRecord> recordGroup = records.valueAt(index);
		if (recordGroup == null) {
			return;
		}
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < recordGroup.size(); ++i) {
			ReadTimeRecord record = recordGroup.valueAt(i);
			// Finished records keep the startTime of 0 set by stopTracking and are skipped, so
			// they stay closed.
			if (record.startTime == 0 && !record.finished) {
				record.startTime = time;
			}
		}
	}
}
