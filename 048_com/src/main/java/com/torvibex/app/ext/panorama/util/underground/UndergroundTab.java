/*
 * Builds the Swing tab that lets a user pick a point in the panorama viewer's 2D, 3D or GL view
 * and then opens longitudinal, transversal and horizontal underground viewers around that point.
 * The constructor lays out a toolbar above an initially empty viewers panel and creates one
 * place-point function for each view component that exists. The Open button starts those
 * functions, and their pointPlaced callbacks snap the view to the picked point, store it as a
 * CRSCoordinate in the UndergroundManager and ask the manager to create the checked viewer types.
 * The checkboxes then add or remove one viewer type at a time. After each change to the manager's
 * list, rebuildViewers lays the viewers out again and refreshes the Close button.
 */
package com.torvibex.app.ext.panorama.util.underground;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3D;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3DListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.snap.SnapAnimation;
import com.torvibex.orbitx.uif.viewport.snap.SnapAnimation3D;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunction;
import com.torvibex.orbitx.uif.viewport.standard.PlacePointFunctionListener;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Underground tab for the panorama viewer.
 *
 */
public final class UndergroundTab implements PlacePointFunction3DListener,
        PlacePointFunctionListener, ActionListener {

    /**
     * Supplies every view component, viewer and manager this tab uses; the getters below only
     * delegate to it.
     */
    private PanoramaViewer panoramaViewer;

    /**
     * Owns the list of underground viewers and the stored open-views coordinate; it receives this
     * tab in its constructor.
     */
    private UndergroundManager manager;

    /**
     * Each function stays null when its view component is absent, so every use of these three
     * fields is null-checked.
     */
    private PlacePointFunction placePointFunction;
    private PlacePointFunction3D placePointFunction3D;
    private PlacePointFunction3D placePointGLFunction;

    /**
     * Root component returned by getComponent: the toolbar on top and the viewers panel in the
     * center.
     */
    private JPanel mainPanel;
    private OToolBar toolBar;
    /**
     * Emptied and refilled on every rebuild, so nothing added to it from outside survives a
     * rebuild.
     */
    private JPanel viewersPanel;
    private JButton openButton;
    private JButton closeButton;
    private JCheckBox longitudinalCheckBox;
    private JCheckBox transversalCheckBox;
    private JCheckBox horizontalCheckBox;

    /**
     * Constructor of this tab.
     */
    public UndergroundTab(PanoramaViewer panoramaViewer) {
        this.panoramaViewer = panoramaViewer;
        // Created before the buttons, because updateButtonStates at the end of the layout code
        // reads the manager's viewer list.
        this.manager = new UndergroundManager(this);

        openButton =
                OrbitComponents.createButton(Settings.getLanguage("ext_panorama.underground.button.open", "Open Views"));
        openButton.addActionListener(this);

        closeButton =
                OrbitComponents.createButton(Settings.getLanguage(("ext_panorama.underground.button.close"), "Close All"));
        closeButton.addActionListener(this);

        longitudinalCheckBox =
                OrbitComponents.createCheckBox(Settings.getLanguage("ext_panorama.underground.checkbox.long", "Open Longitudinal"));
        // All three types start checked, so the first placed point opens every viewer type.
        longitudinalCheckBox.setSelected(true);
        longitudinalCheckBox.addActionListener(this);

        transversalCheckBox =
                OrbitComponents.createCheckBox(Settings.getLanguage("ext_panorama.underground.checkbox.trans", "Open Transversal"));
        transversalCheckBox.setSelected(true);
        transversalCheckBox.addActionListener(this);

        horizontalCheckBox =
                OrbitComponents.createCheckBox(Settings.getLanguage("ext_panorama.underground.checkbox.hor", "Open Horizontal"));
        horizontalCheckBox.setSelected(true);
        horizontalCheckBox.addActionListener(this);

        JPanel left = OrbitComponents.createPanel(new FlowLayout(
                FlowLayout.LEFT, 4, 0));
        left.add(openButton);
        left.add(closeButton);

        JPanel center = OrbitComponents.createPanel(new FlowLayout(
                FlowLayout.LEFT, 20, 0));
        center.add(longitudinalCheckBox);
        center.add(transversalCheckBox);
        center.add(horizontalCheckBox);

        // The right toolbar section is added but left empty.
        JPanel right = OrbitComponents.createPanel(new FlowLayout(
                FlowLayout.LEFT, 4, 0));

        toolBar = new OToolBar();
        toolBar.addLeft(left);
        toolBar.addCenter(center);
        toolBar.addRight(right);

        viewersPanel = OrbitComponents.createPanel(new BorderLayout());

        mainPanel = OrbitComponents.createPanel(new BorderLayout());
        mainPanel.add(toolBar, BorderLayout.NORTH);
        mainPanel.add(viewersPanel, BorderLayout.CENTER);

        // Runs only after the manager and both buttons exist, since it reads the manager's list
        // and writes to both buttons.
        updateButtonStates();

        //Create the functions.
        if (getViewportComponent2D() != null) {
            I_ViewportComponent component = getViewportComponent2D();
            placePointFunction = new PlacePointFunction(panoramaViewer.getStandardFunctionGroup(),
                component, this, null);
            placePointFunction.setDisplayName(Settings.getLanguage(
                    "ext_panorama.function.open_view.display_name", "Open View"));
            // The 2D function draws its points while the 3D and GL functions below do not; drag
            // lines stay off until the Open button turns them on.
            placePointFunction.setDrawPoints(true);
            placePointFunction.setDrawMoveLines(false);
            placePointFunction.setDrawDragLines(false);
        }

        if (getViewerComponent3D() != null) {
            Viewer viewer = getViewer3D();
            placePointFunction3D = new PlacePointFunction3D(viewer,
                viewer.getDefaultFunction().getGroup(), this, null);
            placePointFunction3D.setDisplayName(Settings.getLanguage(
                    "ext_panorama.function.open_view.display_name", "Open View"));
            placePointFunction3D.setDrawPoints(false);
            placePointFunction3D.setDrawMoveLines(false);
        }

        if (getViewerComponentGL() != null) {
            Viewer viewer = getViewerGL();
            placePointGLFunction = new PlacePointFunction3D(viewer,
                viewer.getDefaultFunction().getGroup(), this, null);
            placePointGLFunction.setDisplayName(Settings.getLanguage(
                    "ext_panorama.function.open_view.display_name", "Open View"));
            placePointGLFunction.setDrawPoints(false);
            placePointGLFunction.setDrawMoveLines(false);
        }
    }

    /**
     * Get the panel.
     * @return Main panel.
     */
    public JComponent getComponent() {
        // Callers embed this panel; the tab itself never adds it to a window.
        return mainPanel;
    }

    /**
     * Return the measure manager.
     * @return Measure manager
     */
    public MeasureManager getMeasureManager() {
        return panoramaViewer.getMeasureManager();
    }

    /**
     * Return the 2D component.
     * @return Component.
     */
    public I_ViewportComponent getViewportComponent2D() {
        return panoramaViewer.getViewportComponent2D();
    }

    /**
     * Return the 3D component.
     * @return Component.
     */
    public ViewerComponent getViewerComponent3D() {
        return panoramaViewer.getViewerComponent3D();
    }

    /**
     * Return the GL component.
     * @return Component.
     */
    public ViewerComponent getViewerComponentGL() {
        return panoramaViewer.getViewerComponentGL();
    }

    /**
     * Return the viewport function manager.
     * @return Manager.
     */
    public ViewportFunctionManager getViewportFunctionManager() {
        return panoramaViewer.getViewportFunctionManager();
    }

    /**
     * Return the 3D viewer.
     * @return Viewer
     */
    public Viewer getViewer3D() {
        return getViewerComponent3D().getViewer();
    }

    /**
     * Return the GL viewer.
     * @return Viewer
     */
    public Viewer getViewerGL() {
        return getViewerComponentGL().getViewer();
    }

    /**
     * Whether the current view is the 3D view.
     * @return Whether the current view is the 3D view.
     */
    public boolean isView3D() {
        return panoramaViewer.isView3D();
    }

    /**
     * Whether the current view is the GL view.
     * @return Whether the current view is the GL view.
     */
    public boolean isViewGL() {
        return panoramaViewer.isViewGL();
    }

    /**
     * Update the status of the buttons.
     */
    private void updateButtonStates() {
        // Open is always enabled, while Close is enabled only while the manager holds at least one
        // viewer.
        ArrayList<UndergroundViewer> viewers = manager.getUndergroundViewers();

        openButton.setEnabled(true);

        if (viewers.size() > 0) {
            closeButton.setEnabled(true);
        } else {
            closeButton.setEnabled(false);
        }
    }

    /**
     * Rebuild the underground viewers.
     */
    private void rebuildViewers() {
        //Clear the panel.
        viewersPanel.removeAll();

        //Get the viewers.
        ArrayList<UndergroundViewer> viewers = manager.getUndergroundViewers();

        // This local panel shadows the mainPanel field and holds the viewers in one row with a
        // column per viewer, so three viewers give a 1 by 3 grid and an empty list gives an empty
        // grid.
        JPanel mainPanel = new JPanel(new GridLayout(1, viewers.size()));

        for (int i = 0; i < viewers.size(); i++) {
            UndergroundViewer viewer = viewers.get(i);
            JPanel panel = OrbitComponents.createPanel(new BorderLayout());
            panel.setBorder(new EmptyBorder(2, 2, 2, 2));
            // Each viewer's own action toolbar sits above it inside a panel with a 2-pixel border.
            panel.add(viewer.getActionToolbar(), BorderLayout.NORTH);
            panel.add(viewer, BorderLayout.CENTER);
            mainPanel.add(panel);
        }

        viewersPanel.add(mainPanel, BorderLayout.CENTER);

        // Revalidate and repaint are needed after removeAll and add on a container that may
        // already be on screen, or the old layout keeps showing.
        viewersPanel.revalidate();
        viewersPanel.repaint();

        // Refreshes Close, because the rebuild may have emptied the list or filled it.
        updateButtonStates();
    }

    /**
     * Create all the viewers.
     */
    private void createViewers() {
        // The current checkbox states decide which viewer types the manager creates for the stored
        // coordinate.
        boolean longitudinal = longitudinalCheckBox.isSelected();
        boolean transversal = transversalCheckBox.isSelected();
        boolean horizontal = horizontalCheckBox.isSelected();

        //Open the views.
        manager.createList(longitudinal, transversal, horizontal);

        //Update the viewers.
        rebuildViewers();
    }

    /**
     * Remove a viewer.
     * @param type Type.
     *             - 0: longitudinal
     *             - 1: transversal
     *             - 2: horizontal
     */
    private void removeViewer(int type) {
        // The type code matches the checkboxes: 0 longitudinal, 1 transversal, 2 horizontal.
        manager.removeUndergroundViewer(type);

        //Update the viewers.
        rebuildViewers();
    }

    /**
     * Add the viewer type.
     * @param type Type.
     *             - 0: longitudinal
     *             - 1: transversal
     *             - 2: horizontal
     */
    private void addViewer(int type) {
        //Check if it is possible to add the viewer.
        if (manager.hasOpenViewsCoordinate()) {
            //Add the viewer.
            manager.addUndergroundViewer(type);

            //Update the viewers.
            rebuildViewers();
        }
    }

    /**
     * Focus the viewer to a given position
     * @param type viewer type
     * @param coordinate position to focus
     */
    public void focusUndergroundViewers(int type, CRSCoordinate coordinate){
        // Delegates to the manager with the same type codes used by the checkboxes.
        manager.focusUndergroundViewers(type, coordinate);
    }

    /**
     * Notify the current tab is the underground
     * @param tab tab name
     */
    public void setTab(String tab){
        // Only logs the current project's name when a tab name is given; it changes no state.
        if (tab != null){
            Message.print("UndergroundTab","project-------"+panoramaViewer.getProject().getName());
        }
    }

    /**
     * Forces the viewers to render the scene.
     */
    public void renderViewers(){
        // Delegates to the manager, which renders the viewers it holds.
        manager.renderViewers();
    }
    /**
     * Dispatches on the identity of the event source; the three checkbox branches differ only in
     * the type code.
     */
    public void actionPerformed(ActionEvent ev) {
        // Open creates no viewers itself; it enables the manager's viewer-group listeners and
        // starts point placement, and viewers are created later in pointPlaced.
        if (ev.getSource() == openButton) {
            //Enable the listeners.
            manager.addViewerGroupListener();

            //Add the point drawing function.
            if (placePointFunction != null) {
                // Drag lines are turned on only here, after the constructor left them off, and old
                // points are cleared so a previous pick does not remain.
                placePointFunction.setDrawDragLines(true);
                placePointFunction.clearPoints();
                placePointFunction.start();
            }

            // The 3D and GL functions are started with doStart rather than start.
            if (placePointFunction3D != null) {
                placePointFunction3D.clearPoints();
                placePointFunction3D.doStart();
            }

            if (placePointGLFunction != null) {
                placePointGLFunction.clearPoints();
                placePointGLFunction.doStart();
            }
        } else if (ev.getSource() == closeButton) {
            //Clear the stored coordinates.
            manager.setOpenViewsCoordinate(null);

            //Close the existing viewers.
            manager.clearList();

            //Update the viewers.
            rebuildViewers();
        } else if (ev.getSource() == longitudinalCheckBox) {
            // The box has already toggled when this runs, so unchecked means remove and checked
            // means add, which only happens if a coordinate is stored.
            if (!longitudinalCheckBox.isSelected()) {
                //Remove the viewer.
                removeViewer(0);
            } else {
                //Add the viewer.
                addViewer(0);
            }
        } else if (ev.getSource() == transversalCheckBox) {
            if (!transversalCheckBox.isSelected()) {
                //Remove the viewer.
                removeViewer(1);
            } else {
                //Add the viewer.
                addViewer(1);
            }
        } else if (ev.getSource() == horizontalCheckBox) {
            if (!horizontalCheckBox.isSelected()) {
                //Remove the viewer.
                removeViewer(2);
            } else {
                //Add the viewer.
                addViewer(2);
            }
        }
    }

    /**
     * A null point is ignored, leaving the stored coordinate and viewers unchanged.
     */
    public void pointPlaced(PlacePointFunction function, Point2D.Double point) {
        if (point == null) {
            return;
        }

        // The viewport's view definition supplies the CRS used to interpret the 2D map point.
        ViewDefinition def =
                getViewportComponent2D().getViewport().getViewDefinition();

        //Command the view to go to that point.
        new SnapAnimation(getViewportComponent2D(), point);

        // The 2D point gets a zero height, so a pick at (100.5, 200.0) is stored as (100.5, 200.0,
        // 0.0) in the viewport CRS.
        CRSCoordinate coord =
                new CRSCoordinate(def.getCRS(), new Coord3dDouble(point.x,
                                                                  point.y, 0.0));

        //Store the selected coordinate.
        manager.setOpenViewsCoordinate(coord);

        //Create the viewers.
        createViewers();
    }

    /**
     * Clicks need no handling; only placed points open viewers.
     */
    public void pointClicked(PlacePointFunction function) {

    }

    public void pointDragged(PlacePointFunction function, Point point,
                             Point currentPoint) {

    }

    /**
     * Returning true allows dragging with the left mouse button while the 2D function runs.
     */
    public boolean canDraggingWithLeftMouseButton(PlacePointFunction function) {
        return true;
    }

    /**
     * Shared by both the 3D and the GL function; a null point is ignored.
     */
    public void pointPlaced(PlacePointFunction3D function, OPoint3D point) {
        if (point == null) {
            return;
        }

        // The viewer is chosen by which view is current, not by which function fired, so a point
        // from the 3D function is stored in the GL viewer's CRS while the GL view is current.
        if (isViewGL()) {
            Viewer viewer = getViewerGL();

            //Command the view to go to that point.
            new SnapAnimation3D(viewer.getViewComponent(), point);

            // Unlike the 2D path, the point keeps its full 3D coordinate and takes the view CRS of
            // the chosen viewer.
            CRSCoordinate coord = new CRSCoordinate(viewer.getViewCRS(),
                                                    point.getCoordinate());
            //Store the selected coordinate.
            manager.setOpenViewsCoordinate(coord);
        } else {

            Viewer viewer = getViewer3D();

            //Command the view to go to that point.
            new SnapAnimation3D(viewer.getViewComponent(), point);

            CRSCoordinate coord = new CRSCoordinate(viewer.getViewCRS(),
                                                    point.getCoordinate());
            //Store the selected coordinate.
            manager.setOpenViewsCoordinate(coord);
        }


        //Create the viewers.
        createViewers();
    }

    /**
     * Nothing to do when placement ends; the point was already handled in pointPlaced.
     */
    public void finishedPointPlacement(PlacePointFunction3D function) {

    }
}
