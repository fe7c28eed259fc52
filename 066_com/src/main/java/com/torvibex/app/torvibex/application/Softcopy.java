/*
 * Runs a fixed test query: it opens a mobile project run from a hard-coded file, finds the photos
 * that contain one hard-coded coordinate, logs their count, and wraps each photo's dataset, model
 * and object in a DataSetObject.
 */
package com.torvibex.app.torvibex.application;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbitx.publisher.mobile.MobileProjectRun;
import com.torvibex.orbitx.publisher.mobile.PhotoObject;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Class providing the links between the map viewer and the softcopy objects.
 */

final class Softcopy {

	private MapViewer mapViewer;

	/**
	 * Constructor
	 */
	public Softcopy(MapViewer mapViewer) {
		this.mapViewer = mapViewer;
	}

	/**
	 * Try opening the stereo viewer.
	 */
	public final void openStereoView() throws Exception {

		// for the test only
		Message.print("Softcopy", "TEST STEREO VIEW");

		String dir = "O:/OrbitStrabo/OrbitRun/OrbitStrabo/orbit_mm_run.omr";

		CRSCoordinate p = new CRSCoordinate("31370", new Coord3dDouble(119186.850, 155824.168, 51.591));

		Message.print("Softcopy", "TEST POINT " + p);
		Message.print("Softcopy", "TEST FILE '" + dir + "'");

		Resource resources = new Resource();
		Properties options = new Properties();

		// The run is opened with a new empty Resource and an empty options set.
		MobileProjectRun mobRun = new MobileProjectRun(resources, dir, options);

		Message.print("Softcopy", "REQUESTING PHOTOS");

		// The count logged next is the size of the list this search returns.
		ArrayList<PhotoObject> models = mobRun.findAllPhotos(p);

		Message.print("Softcopy", "FOUND " + models.size() + " PHOTOS");

		ArrayList<DataSetObject> objects = new ArrayList<>();
		
		for (PhotoObject po : models) {
			// One DataSetObject is built per photo found, so an empty search yields an empty list.
			objects.add(new DataSetObject(po.photoDataSet, po.photoModel, po.photoObject));
		}

	}

}
