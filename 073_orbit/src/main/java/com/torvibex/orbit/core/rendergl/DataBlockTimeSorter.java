package com.torvibex.orbit.core.rendergl;

import java.util.Comparator;

/**
 * Sorter that orders data blocks by their access times, most recent first.
 */
public final class DataBlockTimeSorter implements Comparator<DataBlock>
{
	/**
	 * Compares data blocks based on their last access time.
	 * @param db0 Data block
	 * @param db1 Data block
	 * @return Sort comparison value
	 */
	@Override
	public final int compare(DataBlock db0, DataBlock db1)
	{
		// The result is negative when db0 is newer, giving descending order. Example: times 5.0
		// and 3.0 give dia 2.0, so the 5.0 block sorts first.
		double dia = db0.getAccessTime()-db1.getAccessTime();
		if (dia > 0.0) return -1;
		if (dia < 0.0) return 1;
		return 0;
	}
}
