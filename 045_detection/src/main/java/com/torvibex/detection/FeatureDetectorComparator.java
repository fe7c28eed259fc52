package com.torvibex.detection;

import java.util.Comparator;

/**
 * Compares feature detectors by feature name, ignoring case.
 *
 */
public class FeatureDetectorComparator implements Comparator<FeatureDetector>
{
	@Override
	public int compare(FeatureDetector first, FeatureDetector second)
	{
		// Both feature names must be non-null. Names that differ only in case compare as equal, so
		// their relative order is left to the sort.
		return first.getFeatureName().compareToIgnoreCase(second.getFeatureName());
	}
}
