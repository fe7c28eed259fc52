/*
 * Checks that MovieMakerManager turns a waypoint flight into a number of frame positions that
 * follows the speed and the frame rate, and that updating a waypoint takes the viewer's new view
 * angles. Each test starts the program on the temporary system path, opens a client and a 3D
 * viewer on it, and hands the viewer to a new manager. The flight test goes through the text form
 * of the waypoints: it writes them with WaypointStore and reads them back into the manager. The
 * update test adds a waypoint from the current view, turns the view on the spot, and updates the
 * waypoint.
 */
package com.torvibex.app.ext.moviemaker.manager;

import com.torvibex.app.ext.moviemaker.model.Waypoint;
import com.torvibex.app.ext.moviemaker.model.WaypointStore;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.viewer.BasicViewerGroup;
import com.torvibex.orbitx.uif.viewer.BasicViewerPreferences;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.display.DefaultViewComponent;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A flight of three waypoints 10 m apart at 10 m/s, read on a 3D map at 5 frames a second, lasts
 * 2 seconds: about 10 frames (run under a display: xvfb-run).
 */
class MovieFramesTest {

	/**
	 * JUnit fills this static directory once for the class, so both tests start the program on the
	 * same system path.
	 */
	@TempDir
	static File directory;

	/**
	 * A 3D map viewer on a started program's client.
	 */
	private static Viewer openViewer() throws Exception {
		// The program is started on the temporary directory before any client is created, since
		// the client and viewer below depend on it.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		Viewer viewer = new Viewer(new BasicViewerGroup(), new BasicViewerPreferences());
		viewer.setOrbitClient(client);
		// The view component takes the viewer itself, so it can only be set once the viewer
		// exists.
		viewer.setViewComponent(new DefaultViewComponent(viewer));
		return viewer;
	}

	@Test
	void framesFollowTheSpeed() throws Exception {
		Viewer viewer = openViewer();
		// The view is placed on the first waypoint's coordinate, in the same CRS "31370" as the
		// waypoints.
		viewer.setViewPosition("31370", new OPoint3D(150000, 170000, 10, false), false);
		ArrayList<Waypoint> waypoints = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			// The waypoints lie at x = 150000, 150010 and 150020, which gives two legs of 10 m and
			// 20 m in all. All three share the orientation (90, 0, 60).
			waypoints.add(new Waypoint(new CRSCoordinate("31370", new Coord3dDouble(150000 + 10 * i, 170000, 10)), new OPoint3D(90, 0, 60, false)));
		}
		MovieMakerManager manager = new MovieMakerManager();
		manager.setSpatialViewer(viewer);
		// The frame rate is set before the waypoints are read.
		manager.setFrameRate(5);
		// The first argument, 10.0, is the speed. At 20 m and 10 m/s the flight lasts 2 s, and 2 s
		// at 5 frames a second gives 10 frames.
		manager.readFromString(WaypointStore.writeToString(10.0, waypoints, false));
		int frames = manager.sizeFramePositions();
		// The range 9..11 accepts one frame more or less around 10, for example depending on
		// whether both end points are counted.
		assertTrue(frames >= 9 && frames <= 11, "frames " + frames);
	}

	@Test
	void updatingAWaypointKeepsTheNewViewAngles() throws Exception {
		Viewer viewer = openViewer();
		OPoint3D position = new OPoint3D(150000, 170000, 10, false);
		// The view looks along the angles 90 and 0, which addWaypoint records as the waypoint's
		// orientation.
		viewer.setViewPosition("31370", position, 90.0, 0.0);
		MovieMakerManager manager = new MovieMakerManager();
		manager.setSpatialViewer(viewer);
		manager.addWaypoint();
		// Turned on the spot, the waypoint is updated
		viewer.setViewPosition("31370", position, 45.0, 0.0);
		manager.updateWaypoint();
		// The update replaced the one waypoint; it did not add a second one.
		assertEquals(1, manager.sizeWaypoints());
		// The orientation's X holds the first view angle, so 45 rather than 90 shows that the
		// turned view was taken over.
		assertEquals(45.0, manager.getWaypointList().get(0).getOrientation().getX(), 1e-9);
	}
}
