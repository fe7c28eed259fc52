package com.torvibex.app.ext.moviemaker.control;

import com.torvibex.app.ext.moviemaker.MovieMakerExtension;
import com.torvibex.app.ext.moviemaker.model.Waypoint;
import com.torvibex.app.ext.moviemaker.model.WaypointStore;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.BasicViewerGroup;
import com.torvibex.orbitx.uif.viewer.BasicViewerPreferences;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.display.DefaultViewComponent;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The movie maker extension registered from the module's extensions.ini and opened in an
 * application on the desktop's 3D map (handed in by a proxy): a flight of two waypoints 10 m
 * apart, saved and opened again, is cut into frames and exported as an AVI movie of Motion-JPEG
 * frames (run under a display: xvfb-run).
 */
class MovieExportTest {

	@TempDir
	static File directory;

	@Test
	void exportsAFlightAsAnAviMovie() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(MovieMakerExtension.class.getName()));

		// The desktop's 3D map, looking at (150000, 170000) in Belgian Lambert
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		Viewer viewer = new Viewer(new BasicViewerGroup(), new BasicViewerPreferences());
		viewer.setOrbitClient(client);
		viewer.setViewComponent(new DefaultViewComponent(viewer));
		viewer.setViewPosition("31370", new OPoint3D(150000, 170000, 10, false), false);
		UIFDesktop desktop = new UIFDesktop();
		desktop.setViewerComponent3D(viewer.getViewComponent());
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(p, m, a) -> m.getName().equals("getDesktop") ? desktop : "GetToolBar".equals(a == null ? null : a[0]) ? new JPanel() : null);
		File baseDir = new File(directory, "extensions/FlyThrough");
		baseDir.mkdirs();
		Files.writeString(new File(baseDir, "properties.ini").toPath(), "Use3DMap=true\n");
		MovieMakerExtension extension = (MovieMakerExtension) Class.forName(MovieMakerExtension.class.getName()).getDeclaredConstructor().newInstance();
		((AppExtension) extension).createExtension(application, null, "FlyThrough", baseDir.getPath(), 0, null, new Properties());
		assertEquals(viewer, extension.getSpatialViewer());

		// A flight of two waypoints 10 m apart, saved and opened again: at 10 m/s and 5 frames a second
		ArrayList<Waypoint> waypoints = new ArrayList<>();
		waypoints.add(new Waypoint(new CRSCoordinate("31370", new Coord3dDouble(150000, 170000, 10)), new OPoint3D(90, 0, 60, false)));
		waypoints.add(new Waypoint(new CRSCoordinate("31370", new Coord3dDouble(150010, 170000, 10)), new OPoint3D(90, 0, 60, false)));
		File flight = new File(directory, "flight.o3f");
		WaypointStore.write(flight.getPath(), waypoints, 10.0);
		ControlPanel controlPanel = new ControlPanel(extension);
		controlPanel.manager.setSpatialViewer(extension.getSpatialViewer());
		// The frame rate shown as 25 is the one the movie is made at
		JComboBox<?> frameRate = frameRateCombo(controlPanel.getComponent());
		frameRate.setSelectedIndex(1);
		assertEquals("25", frameRate.getSelectedItem().toString());
		assertEquals(25, controlPanel.manager.getFrameRate());
		controlPanel.manager.setFrameRate(5);
		controlPanel.manager.readFromString(Files.readString(flight.toPath()));
		assertEquals(2, controlPanel.manager.sizeWaypoints());
		int frames = controlPanel.manager.sizeFramePositions();
		assertTrue(frames >= 4 && frames <= 5, "frames " + frames);

		// The movie: a RIFF AVI whose headers count the frames and whose index points at each JPEG
		File movie = new File(directory, "flight.avi");
		controlPanel.exportFramesToMovie(movie, new Dimension(64, 48), 5, 0.8f, controlPanel.manager.getFramePositionList());
		ByteBuffer avi = ByteBuffer.wrap(Files.readAllBytes(movie.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(avi.array(), 0, 4, "US-ASCII"));
		assertEquals(avi.capacity() - 8, avi.getInt(4));
		assertEquals("AVI ", new String(avi.array(), 8, 4, "US-ASCII"));
		assertEquals(200000, avi.getInt(32));
		assertEquals(frames, avi.getInt(48));
		assertEquals(64, avi.getInt(64));
		assertEquals(48, avi.getInt(68));
		assertEquals(frames, avi.getInt(140));
		assertEquals("movi", new String(avi.array(), 220, 4, "US-ASCII"));
		int index = 220 + 4 + avi.getInt(216) - 4;
		assertEquals("idx1", new String(avi.array(), index, 4, "US-ASCII"));
		assertEquals(frames * 16, avi.getInt(index + 4));
		for (int i = 0; i < frames; i++) {
			int offset = 220 + avi.getInt(index + 8 + 16 * i + 8);
			assertEquals("00dc", new String(avi.array(), offset, 4, "US-ASCII"));
			BufferedImage frame = ImageIO.read(new ByteArrayInputStream(avi.array(), offset + 8, avi.getInt(offset + 4)));
			assertEquals(64, frame.getWidth());
			assertEquals(48, frame.getHeight());
			// Nothing is loaded: the frame is the black background of the export
			assertEquals(0, frame.getRGB(32, 24) & 0xf0f0f0);
		}
	}

	private static JComboBox<?> frameRateCombo(Container container) {
		for (Component component : container.getComponents()) {
			if (component instanceof JComboBox && ((JComboBox<?>) component).getItemCount() == 2) {
				return (JComboBox<?>) component;
			}
			JComboBox<?> found = component instanceof Container ? frameRateCombo((Container) component) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
