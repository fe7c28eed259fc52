package com.torvibex.orbitx.uif.util.merge;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.dataseteditor.transaction.UpdateObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class takes two SpatialInformationObject and merge them together. The objects to merge need to have the same geometric type
 * (points to points, or paths to path).
 * The first parameter is the most important one and will keep most of the proerties of it.
 * The second object could have attributes or not, but at the end we gather all attributes of all SpatialInformationObject.
 * After the merge, the first object is updated and contains the two geometries.
 * 
 * so the merge really occurs:
 * - in memory for the two object (the first in priority)
 * - and for the persistence, the first is flagged as updated and the second is flagged as deleted.
 */
public class MergeObjects {

	/**
	 * Do the merge between two objects. see params definition in JavaDoc of the class
	 * @param firstobj
	 * @param secondobj
	 */
	public static void doMerge(SpatialInformationObject firstobj,
			SpatialInformationObject secondobj) {

		// set the geometry from the second to the first
		// for merge geometries of the same type
		SpatialObject spo1 = firstobj.getSpatialObject();
		// Only the first object's type chooses the branch. Any non-point goes to the path branch,
		// and the casts throw if the second object has another type; the UpdateObject overload
		// checks types first.
		if (spo1 instanceof SpatialPoint) {
			// merge points geoms
			SpatialPoint sp1 = (SpatialPoint) spo1;
			Coordinate[] coord1 = sp1.getCoordinates();

			Coordinate[] coord2 = ((SpatialPoint) (secondobj
					.getSpatialObject())).getCoordinates();

			// The first object's coordinates come before the second's. For example, 2 points plus
			// 3 points give 5 points in that order.
			List<Coordinate> allcoord = new ArrayList<Coordinate>();
			allcoord.addAll(Arrays.asList(coord1));
			allcoord.addAll(Arrays.asList(coord2));

			sp1.setCoordinates(allcoord.toArray(new Coordinate[0]));
		} else {
			// merge paths geoms

			SpatialPath sp1 = (SpatialPath) spo1;
			SpatialPath sp2 = (SpatialPath) secondobj.getSpatialObject();

			SPath path1 = sp1.getPath();
			SPath path2 = sp2.getPath();

			// add all parts of path2 to path1
			for (int p = 0; p < path2.getPartCount(); p++) {
				// path2's parts are appended after path1's. The second object is not emptied.
				path1.addPart(path2.getPart(p));
			}
		}

		// add all attributes
		for (int i = 0; i < secondobj.getAttributeSetCount(); i++) {
			// All attribute sets of the second object are appended, and duplicates are not
			// filtered.
			firstobj.addAttributeSet(secondobj.getAttributeSetAt(i));
		}

	}

	/**
	 * Do the merge between two objects. see params definition in JavaDoc of the class
	 * This does the same thing as doMerge() above but for the UpdateObject  wrapper
	 * @param original1
	 * @param original2
	 */
	public static void doMerge(UpdateObject original1, UpdateObject original2) {
		// A null second object leaves both objects untouched.
		if (original2 == null) {
			return;
		}
		// if the two objects are in the same layer.
		if (!(original1.getDataSetName().equals(original2.getDataSetName()))
				|| (original1.getModelId() != original2.getModelId())) {
			return;
		}

		// This is reached only when both objects share the dataset name and the model id.
		SpatialInformationObject firstobj = original1.getUpdateableObject();
		SpatialInformationObject secondobj = original2.getUpdateableObject();

		// are they point or path ?
		// cannot merge point with path
		if (firstobj.getSpatialObject().getType() != secondobj
				.getSpatialObject().getType()) {
			return;
		}

		doMerge(firstobj, secondobj);
		
		// set the update status.
		original1.setUpdated();
		// The second object is flagged deleted because its geometry and attributes now live in the
		// first.
		original2.setDeleted();

	}
}
