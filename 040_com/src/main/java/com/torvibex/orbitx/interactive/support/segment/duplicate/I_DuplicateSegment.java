package com.torvibex.orbitx.interactive.support.segment.duplicate;

import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;

/**
 * @brief This interface encapsulates the creation (and edition) of an object 
 * after a successful {@link SPath} duplication during the process of duplication 
 * a {@link DuplicateSegment}.
 * 
 *
 */
public interface I_DuplicateSegment {

	/**
	 * Creates or Edits the object given as an {@link ObjectWrapper} depending 
	 * on whether it is a creation or an Edition 
	 * 
	 * @param objectWrapper
	 * @param spath
	 * @param isMirroredPointSnapped
	 * @param isFirstPointSnapped
	 */
	public void createObject(ObjectWrapper objectWrapper, 
			SPath spath, boolean isMirroredPointSnapped, boolean isFirstPointSnapped);
	
}
