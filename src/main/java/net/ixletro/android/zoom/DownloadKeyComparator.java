/*
 * Sorts update schedules by when each is next due to be checked.
 */
package net.ixletro.android.zoom;

import java.util.Comparator;

/**
 * Orders UpdateSchedule objects by nextCheckTime(now), ascending, so the earliest check sorts
 * first.
 */
class DownloadKeyComparator implements Comparator {
	final DownloadService service;

	/**
	 * Fixed at construction so every comparison in one sort uses the same reference time and the
	 * order stays consistent.
	 */
	final long now;

	DownloadKeyComparator(DownloadService service, long now)
	{
		this.service = service;
		this.now = now;
	}

	public int compareKeys(UpdateSchedule u1, UpdateSchedule u2) {
		Long l1 = u1.nextCheckTime(now);
		Long l2 = u2.nextCheckTime(now);

  	    return l1.compareTo(l2);
    }

	@Override
	public int compare(Object o1, Object o2) {
        // An element that is not an UpdateSchedule throws ClassCastException here.
        return compareKeys((UpdateSchedule)o1, (UpdateSchedule)o2);
    }
}
