package com.torvibex.orbitx.pointcloud.tool.trajectory;

import com.torvibex.orbit.core.geom.OPoint3D;

/**
 * Wraps a set of trajectory adjustment. Each adjustment
 * given the displacement of a subset of the global trajectory
 * for a time interval T0-T1. This class offers functionnalities
 * on all the stored correction information.
 * 
 */
public final class TAdjustments
{
	/** The adjustments in play */
	private TAdjustment[] adjustments;

	/**
	 * Creates a new set of adjustments.
	 * 
	 * @param adjustments the adjustments in play
	 */
	public TAdjustments(TAdjustment[] adjustments)
	{
		// The array is kept as given, so later changes to its entries are seen here.
		this.adjustments = adjustments;
	}

	/** Shortcut to <code>TAdjustments(new TAdjustment[] { adjustment })</code>. */
	public TAdjustments(TAdjustment adjustment)
	{
		this(new TAdjustment[] { adjustment });
	}
	
	/**
	 * @return the adjustments in play
	 */
	public final TAdjustment[] getAdjustments()
	{
		return adjustments;
	}
	
	/**
	 * Returns the correction to apply to the specified location at
	 * the specified time. If a correction is to be carried out the
	 * correction vector is in metric coordinates and this
	 * methods returns the <code>TAdjustment</code> which contains
	 * the correction values. If no correction is to be carried out
	 * this method returns null (and <code>correction</code> will 
	 * contain garbage data).
	 * 
	 * @param T the T value in question
	 * @param correction used by this method to return the 
	 * correction vector as a three-dimensional point object in
	 * metric coordinates
	 * 
	 * @return the <code>TAdjustment</code> which contains the 
	 * correction values or null if no correction is to be carried
	 * out
	 */
	public final TAdjustment getAdjustment(double T, OPoint3D correction)
	{
		// The first adjustment whose inclusive interval holds T wins, so overlapping or touching
		// intervals are settled by array order. At a shared limit this returns an adjustment whose
		// correction is zero.
		for (int a = 0; a < adjustments.length; a++)
		{
			TAdjustment adjustment = adjustments[a];
			if (adjustment.hasT(T))
			{
				adjustment.getAdjustment(T, correction);
				return adjustment;
			}
		}
		
		// No interval holds T, and correction is left untouched.
		return null;
	}
}
