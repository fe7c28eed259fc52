package com.torvibex.orbitx.photo.project;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Find a pair of photos from a photo collection, for a specified center point
 * 
 */
public final class PhotoPairFinder {

	/** Center point */
	private OPoint3D focus;

	/** Selected photo pair, index 0 = left, index 1 = right */
	private DataSetObject photoPair[];

	/** Project of photos */
	private PhotoProject project;


	/**
	 * Find photo pair
	 * 
	 * @param project
	 * @param p
	 */
	public PhotoPairFinder(final PhotoProject project, final CRSCoordinate p) {
		// ... initialize
		this.project = project;
		// The focus is moved into the project CRS first, so it is in the same coordinates as the
		// photo positions used for projection and distances.
		this.focus = OPoint3D.fromCoordinate(p.transformTo(project.getCRS()).getCoordinate(), false);

		// find all visible photos
		ArrayList<DataSetObject> visible = findVisiblePhotos();
		Message.print("PhotoPairFinder", "Focus point visible in " + visible.size() + " photos");

		// enough photos ?
		if (visible.size() >= 2) {
			// With fewer than two visible photos, photoPair stays null. p1 is the photo nearest
			// the focus. It is removed before the second sort so that p2 is the photo nearest to
			// p1 rather than p1 itself, at distance 0.
			DataSetObject p1, p2;

			// sort by distance
			sortByDistance(visible, project, focus);

			// get p1 the closest
			p1 = visible.remove(0);

			// (re)sort by distance from p1
			sortByDistance(visible, project, PhotoProject.getPosition(p1));

			// get p2 the closest
			p2 = visible.get(0);

			// compute orientation (left or right)
			OPoint2D p1p = PhotoProject.getPosition(p1).to2D();
			// Only the 2D positions decide the side, so heights are ignored.
			OPoint2D p2p = PhotoProject.getPosition(p2).to2D();
			OLine2D path = new OLine2D(p1p, p2p, false);
			// When isleft is true, p1 stays at index 0; otherwise the pair is swapped so that p2
			// is at index 0.
			boolean isleft = path.isLeft(focus.to2D());

			// done
			photoPair = isleft ? (new DataSetObject[] { p1, p2 }) : (new DataSetObject[] { p2, p1 });
			Message.print("PhotoPairFinder", "Found photo pair");
			Message.print("PhotoPairFinder", "Photo  left: " + photoPair[0]);
			Message.print("PhotoPairFinder", "Photo right: " + photoPair[1]);
		}
	}

	/**
	 * Get selected pair of photos, null if none
	 * 
	 * @return
	 */
	public final DataSetObject[] getPhotoPair() {
		// This is null when fewer than two photos showed the focus. The array returned is the
		// field itself, not a copy.
		return photoPair;
	}


	/**
	 * Find all photos that show the central point
	 * 
	 * @return
	 */
	private ArrayList<DataSetObject> findVisiblePhotos() {
		PhotoProjection pm;
		// ppos is created once and overwritten by each photo's projection.
		BufferPixelPosition ppos;
		ArrayList<DataSetObject> list;

		// list of visible photos
		list = new ArrayList<DataSetObject>();

		// allocate objects
		ppos = BufferPixelPosition.create();	// position of point in photo

		// visit all photos
		for (int i = 0; i < project.getPhotoCount(); i++) {
			// get photo object
			DataSetObject po = project.getPhoto(i);

			// get photo
			pm = null;
			// A photo whose projection cannot be built is logged and skipped rather than ending
			// the search.
			try {
				pm = PhotoProject.createPhotoProjection(po, null, null, false);
			} catch (Exception e) {
				Message.printError("PhotoPairFinder", e, "Error while creating photo");
			}

			// photo created ?
			if (pm != null) {

				// get pixel position of point
				boolean isVisible = pm.getPixelPositionWorld(focus.copy(true), ppos, true);

				// point inside camera view ?
				if (isVisible) {
					// A photo is kept only if both checks pass: the projection call returns true
					// and the pixel lies inside the camera.
					isVisible = pm.getCamera().isInside(ppos);
					if (isVisible) {
						// add to list
						list.add(po);
					}
				}
			}
		}

		// done
		return list;

	}

	/**
	 * Sort a list of objects by distance
	 * 
	 * @param list
	 * @param project
	 * @param p
	 */
	private static void sortByDistance(ArrayList<DataSetObject> list, final PhotoProject project, final OPoint3D p) {
		// create comparator
		class SortComparator implements Comparator<DataSetObject> {
			/**
			 * Ascending order, so objects nearer to p come first.
			 */
			@Override
			public final int compare(DataSetObject a, DataSetObject b) {
				OPoint3D pa, pb;
				int sn;
				double d;

				// get positions
				pa = PhotoProject.getPosition(a);
				// Positions are looked up on every comparison, not cached, so each is fetched many
				// times per sort.
				pb = PhotoProject.getPosition(b);

				// compute signed distance
				d = pa.getDistance(p) - pb.getDistance(p);
				// The sign of the difference is used instead of a cast to int, which would
				// truncate small gaps. For example, 2.3 - 2.0 = 0.3 would cast to 0 and wrongly
				// make the two distances equal.
				sn = Numbers.sign(d);

				// returns
				return sn;
			}
		}

		// sort distances
		Collections.sort(list, new SortComparator());
	}
}
