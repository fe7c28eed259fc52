package com.torvibex.orbit.tool.spatial.parallel2;

import com.torvibex.orbit.core.spath.SPath;

/**
 * A path parallel factory.
 * 
 */
public final class Parallel {

	/**
	 * Mitered join style.
	 * 
	 */
	public static final int MITER = 1;
	
	/**
	 * Round join style.
	 * 
	 */
	public static final int ROUND = 2;

	/**
	 * Bevel join style.
	 * 
	 */
	public static final int BEVEL = 3;

	/**
	 * Compute a parallel path.
	 * 
	 * @param	path		The source path.
	 * @param	area		True if it is an area.
	 * @param	offset		The offset to apply.
	 * @param	style		The join style.
	 * @return	The parallel path.
	 */
	public static SPath create(SPath path, boolean area, double offset,
		int style)
	{
		// These style values match ParallelFactory's constants. PSegment tests only for
		// Parallel.MITER, so ROUND and BEVEL are clamped alike there.
		if (area)
			return ParallelFactory.areaParallel(path, offset, style);

		return ParallelFactory.lineParallel(path, offset, style);
	}

	/**
	 * Compute an outer parallel path.
	 * 
	 * @param	path		The source path.
	 * @param	offset		The offset to apply.
	 * @param	style		The join style.
	 * @return	The parallel path.
	 */
	public static SPath createOuter(SPath path, double offset, int style)
	{
		// Outer always treats the path as an area, so every part is closed.
		return create(path, true, offset, style);
	}

	/**
	 * Compute an outer parallel path.
	 * 
	 * @param	path		The source path.
	 * @param	offset		The offset to apply.
	 * @return	The parallel path.
	 */
	public static SPath createOuter(SPath path, double offset)
	{
		// The two-argument forms default to MITER.
		return createOuter(path, offset, MITER);
	}

	/**
	 * Compute an inner parallel path.
	 * 
	 * @param	path		The source path.
	 * @param	offset		The offset to apply.
	 * @param	style		The join style.
	 * @return	The parallel path.
	 */
	public static SPath createInner(SPath path, double offset, int style)
	{
		// Inner is outer with the offset negated. areaParallel negates again for clockwise parts,
		// so the side depends on each ring's winding.
		return createOuter(path, -offset, style);
	}

	/**
	 * Compute an inner parallel path.
	 * 
	 * @param	path		The source path.
	 * @param	offset		The offset to apply.
	 * @return	The parallel path.
	 */
	public static SPath createInner(SPath path, double offset)
	{
		return createInner(path, offset, MITER);
	}

	/**
	 * Private constructor.
	 */
	private Parallel()
	{
	}
}
