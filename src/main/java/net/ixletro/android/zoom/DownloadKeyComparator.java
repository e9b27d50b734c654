package net.ixletro.android.zoom;

import java.util.Comparator;

/**
 * Orders UpdateSchedule objects by nextCheckTime(key), ascending, so the earliest check sorts
 * first.
 */
class DownloadKeyComparator implements Comparator {
	final DownloadService service;

	final long key;

	DownloadKeyComparator(DownloadService service, long key)
	{
		this.service = service;
		this.key = key;
	}

	public int compareKeys(UpdateSchedule u1, UpdateSchedule u2) {
		Long l1 = u1.nextCheckTime(key);
		Long l2 = u2.nextCheckTime(key);

  	    return l1.compareTo(l2);
    }

	@Override
	public int compare(Object o1, Object o2) {
        return compareKeys((UpdateSchedule)o1, (UpdateSchedule)o2);
    }
}
