/*
 * Builds the oblique viewers of the open project, keeps them pointed at the map and lays them out
 * in one shared panel. openProject makes one ObliqueViewer for each direction that has photos.
 * showObliquesAtMapCenter then turns the centre of the desktop viewport into system coordinates
 * and passes it to every viewer. Finally layoutViewers rebuilds the panel as tabs or a grid. The
 * viewers list and currentOblique are the shared state: a mouse press on a viewer or a tab switch
 * sets currentOblique, and closeProject empties both before relaying out. The overlay updater is
 * built only on first request, on the parameters held here.
 */
package com.torvibex.app.ext.oblique.client.manager;

import com.torvibex.app.ext.oblique.datatype.ObliqueDataType;
import com.torvibex.app.ext.oblique.project.Project;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.BasicViewerGroup;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.overlay.ObjectOverlay;
import com.torvibex.orbitx.uif.viewer.overlay.ObjectOverlayUpdater;
import com.torvibex.tool.message.Message;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The oblique view of the extension: one oblique viewer per view direction of the open project,
 * showing the photos nearest to the center of the map, placed in tabs or side by side as the
 * preferences say. The viewer clicked last (or the selected tab) is the current oblique.
 */
public final class ObliqueViewInterface {

	private final ObliqueViewerManager.Context context;
	private final UIFDesktop desktop;

	private final JPanel component = new JPanel(new BorderLayout());
	private final ArrayList<ObliqueViewer> viewers = new ArrayList<ObliqueViewer>();
	/**
	 * The viewer chosen last by a mouse press or a tab switch; null when no project is open or no
	 * direction has photos.
	 */
	private ObliqueViewer currentOblique;

	/** The data-sets drawn on the obliques */
	private final ObjectOverlay.RenderParameters objectOverlayParameters = new ObjectOverlay.RenderParameters();
	private ObjectOverlayUpdater objectOverlayUpdater;

	public ObliqueViewInterface(ObliqueViewerManager.Context context, UIFDesktop desktop) {
		this.context = context;
		this.desktop = desktop;
	}

	public ObliqueViewerManager.Context getContext() {
		return context;
	}

	/**
	 * @return The panel of the oblique viewers.
	 */
	public JComponent getComponent() {
		return component;
	}

	/**
	 * @return The measure manager of the desktop, or null.
	 */
	public MeasureManager getMeasureManager() {
		return desktop.getMeasureManager();
	}

	/**
	 * Follow the map whenever the control center is shown again.
	 */
	public void addComponentListener() {
		// Each call registers another listener, so calling it twice makes every showing of the
		// control center recentre the viewers twice.
		context.getControlCenter().getComponent().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				showObliquesAtMapCenter();
			}
		});
	}

	/**
	 * Create the viewers of a project: one per view direction that has photos.
	 */
	public void openProject(ObliqueDataType dataType) throws Exception {
		// Viewers of a previous project are dropped first; the panel still holds them until
		// layoutViewers runs below.
		viewers.clear();
		Project project = dataType.getProject();
		for (String direction : Project.DIRECTIONS) {
			ArrayList<DataSetObject> photos = project.getPhotos(direction);
			if (photos.isEmpty()) {
				continue;
			}
			final ObliqueViewer viewer = new ObliqueViewer(context, project, direction, photos);
			viewer.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// The viewer is final so this listener can capture it; a press anywhere in it
					// makes it the current oblique.
					currentOblique = viewer;
				}
			});
			viewers.add(viewer);
		}
		// The first direction with photos, in the order of Project.DIRECTIONS, becomes current.
		currentOblique = viewers.isEmpty() ? null : viewers.get(0);
		Message.print("ObliqueViewInterface", viewers.size() + " view directions in project '" + project.getProjectFileName() + "'");
		// Photos are chosen and read before the panel is rebuilt, so each viewer already holds its
		// image when it first appears.
		showObliquesAtMapCenter();
		layoutViewers();
	}

	/**
	 * Remove the viewers of the project.
	 */
	public void closeProject() {
		viewers.clear();
		currentOblique = null;
		layoutViewers();
	}

	/**
	 * Show in the control center whether a project is open.
	 */
	public void setProjectInControlCenter(boolean projectOpen) {
		context.getControlCenter().showProject(projectOpen ? context.getProject() : null);
	}

	public ObliqueViewer[] getObliqueViewers() {
		// Returns a new array, so callers can walk it while the viewers list is cleared or
		// refilled.
		return viewers.toArray(new ObliqueViewer[0]);
	}

	public boolean isCurrentOblique(ObliqueViewer viewer) {
		// A null argument is never current, even when currentOblique is also null.
		return viewer != null && viewer == currentOblique;
	}

	/**
	 * @return The updater of the data-sets drawn on the obliques, created when first asked for.
	 */
	public ObjectOverlayUpdater getObjectOverlayUpdater() {
		if (objectOverlayUpdater == null) {
			// The updater gets a new empty BasicViewerGroup and the same parameters object that
			// getObjectOverlayParameters returns.
			objectOverlayUpdater = new ObjectOverlayUpdater(objectOverlayParameters, new BasicViewerGroup(), desktop, context.getApplication());
		}
		return objectOverlayUpdater;
	}

	public ObjectOverlay.RenderParameters getObjectOverlayParameters() {
		return objectOverlayParameters;
	}

	/**
	 * Show in each viewer the photo nearest to the center of the map (the first photo without a
	 * map, or with a map that shows no area yet or is not seen from straight above).
	 */
	public void showObliquesAtMapCenter() {
		OPoint3D center = null;
		String crs = null;
		I_Viewport viewport = desktop.getViewport();
		ViewDefinition view = (viewport == null) ? null : viewport.getViewDefinition();
		// Without a view covering a system area in 2D, center and crs stay null and every viewer
		// falls back to its first photo.
		if (view != null && view.hasSystemArea() && view.is2DCompatible()) {
			// The middle of the view in render coordinates, for example (400, 300) for an 800 by
			// 600 view, is transformed in place into system coordinates.
			Point2D.Double p = new Point2D.Double(0.5 * view.getViewWidth(), 0.5 * view.getViewHeight());
			view.getWorkSet().getRenderToSystemTransform().transform(p, p);
			center = new OPoint3D(p.x, p.y, 0.0, false);
			crs = view.getCRS();
		}
		for (ObliqueViewer viewer : viewers) {
			viewer.showPhotoAt(center, crs);
		}
	}

	/**
	 * Place the viewers in tabs, or side by side: in a row (tab mode 0), a column (1) or tiled
	 * (2).
	 */
	public void layoutViewers() {
		// Old tabs or grid are removed first, so viewers are never held by two containers at once.
		component.removeAll();
		if (context.isInTabs()) {
			final JTabbedPane tabs = new JTabbedPane();
			for (ObliqueViewer viewer : viewers) {
				tabs.addTab(viewer.getViewDirection(), viewer);
			}
			// Tabs hold only ObliqueViewer components, so the cast holds; the listener is added
			// after the tabs, so only later tab switches change the current viewer.
			tabs.addChangeListener(e -> currentOblique = (ObliqueViewer) tabs.getSelectedComponent());
			component.add(tabs, BorderLayout.CENTER);
		} else {
			// At least one column even with no viewers, since GridLayout rejects zero rows
			// together with zero columns; tiling five viewers gives ceil(sqrt 5) = 3 columns and 2
			// rows.
			int count = Math.max(1, viewers.size());
			int mode = context.getTabMode();
			int columns = (mode == 0) ? count : (mode == 1) ? 1 : (int) Math.ceil(Math.sqrt(count));
			// Zero rows lets GridLayout add rows as needed for the fixed column count, with 2
			// pixel gaps.
			JPanel grid = new JPanel(new GridLayout(0, columns, 2, 2));
			for (ObliqueViewer viewer : viewers) {
				grid.add(viewer);
			}
			component.add(grid, BorderLayout.CENTER);
		}
		component.revalidate();
		component.repaint();
	}
}
