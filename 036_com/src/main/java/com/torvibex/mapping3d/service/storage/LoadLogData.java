/*
 * Holds three counter values, used both as a raw snapshot of a StorageService's counters and as
 * the difference between two snapshots.
 */
package com.torvibex.mapping3d.service.storage;

final class LoadLogData
{
	int                                         requestCount;
	long                                        byteCount;
	long                                        errorCount;

	LoadLogData()
	{
		this.requestCount = 0;
		this.byteCount = 0;
		this.errorCount = 0;
	}

	/**
	 * Copies the service's request counter and its inbound and outbound traffic counters into
	 * requestCount, byteCount and errorCount.
	 */
	static LoadLogData snapshot(StorageService service)
	{
		LoadLogData data;

		data = new LoadLogData();
		data.requestCount = service.getRequestCounter().get();
		data.byteCount = service.getTrafficIn().get();
		data.errorCount = service.getTrafficOut().get();
		return data;
	}

	/**
	 * Returns sample2 minus sample1 field by field; e.g. request counts of 130 and 100 give 30.
	 * Argument order matters, since swapping the arguments gives negative values.
	 */
	static LoadLogData delta(LoadLogData sample2, LoadLogData sample1)
	{
		LoadLogData data;

		data = new LoadLogData();
		data.requestCount = sample2.requestCount - sample1.requestCount;
		data.byteCount = sample2.byteCount - sample1.byteCount;
		data.errorCount = sample2.errorCount - sample1.errorCount;
		return data;
	}

}
