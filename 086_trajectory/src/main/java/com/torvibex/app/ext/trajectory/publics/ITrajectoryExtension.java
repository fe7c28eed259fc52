package com.torvibex.app.ext.trajectory.publics;

import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbitx.pointcloud.tool.trajectory.TAdjustments;

/**
 * Public interface of the trajectory extension, looked up by the other extensions
 * (consolidation, catalog) through Application.findExtension.
 */
public interface ITrajectoryExtension {

	/**
	 * Returns the trajectory adjustments made for a mapping run.
	 *
	 * @param declaration the project declaration of the run
	 * @return the adjustments, or null if there are none
	 */
	public TAdjustments getAdjustments(ProjectDeclaration declaration);
}
