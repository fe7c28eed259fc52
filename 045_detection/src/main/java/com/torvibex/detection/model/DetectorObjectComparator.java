/*
 * Orders DetectorObject instances alphabetically by their detector name from getLabel, ignoring
 * letter case.
 */
package com.torvibex.detection.model;

import java.util.Comparator;

public class DetectorObjectComparator implements Comparator<DetectorObject>
{
	@Override
	public int compare(DetectorObject d1, DetectorObject d2)
	{
		String label1 = d1.getLabel();
		String label2 = d2.getLabel();
		
		return label1.compareToIgnoreCase(label2);
	}
}
