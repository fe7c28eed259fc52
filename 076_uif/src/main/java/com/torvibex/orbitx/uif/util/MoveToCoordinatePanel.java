/*
 * Shows a Swing panel, hosted in a ComponentWindow, where the user enters a position in one of
 * four modes: view, dataset, wgs84 or latlon. Each mode keeps its last value in the coordinates
 * map. Every radio button routes to actionPerformed. That method stores what was typed in the mode
 * being left, converts it into each other mode's CRS where possible, then shows the matching
 * editors filled with the chosen mode's value. getX, getY and getViewportCoordinate read from the
 * editors of the current mode. The constructor ends with initialize, which switches to view mode
 * when the viewport has a system area.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.Transform;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.coordinateinput.DMSEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.textfield.NumericJTextField;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

/**
 * This panel (its a WindowContent) allow the user to enter a coordinate in
 * various modes
 */
public final class MoveToCoordinatePanel implements ComponentWindow.Content,
        ActionListener {

    private JRadioButton viewButton;

    private JRadioButton datasetButton;

    private JRadioButton wgs84Button;

    private JRadioButton latLonButton;

    /**
     * Set only by initialize, and only when the view definition has a system area; otherwise it
     * stays null and view mode has no CRS, so no transform reaches or leaves it.
     */
    private String viewCrs;

    private NumericJTextField xField;

    private NumericJTextField yField;

    private DMSEditor latEditor;

    private DMSEditor lonEditor;

    private JPanel xyPanel;

    private JPanel latLonPanel;

    private JPanel coordinatePanel;

    /**
     * Holds one entry per mode key, each being the last known position expressed in that mode's
     * CRS.
     */
    private Map<String, Coordinate> coordinates;

    /**
     * Used as both the key into coordinates and the argument of crsForMode; actionPerformed
     * changes it only after refreshing the map, so during that refresh it still names the mode
     * being left.
     */
    private String mode = "dataset"; // dataset, view, wgs84, latlon

    private JPanel mainPanel;

    private ComponentWindow componentWindow;

    private I_Viewport viewport;

    public MoveToCoordinatePanel(DataSetList dsl, I_Viewport viewport) {
        this.viewport = viewport;
        wgs84Button = OrbitComponents.createRadioButton(Settings.getLanguage(
                "orbit.wizard.locatexy.locatestep.wgs_84", "WGS-84"));
        wgs84Button.setOpaque(false);
        viewButton = OrbitComponents.createRadioButton(Settings.getLanguage(
                "orbit.wizard.locatexy.locatestep.view", "View"));
        viewButton.setOpaque(false);
        datasetButton = OrbitComponents.createRadioButton(Settings.getLanguage(
                "orbit.wizard.locatexy.locatestep.dataset", "Dataset"));
        datasetButton.setOpaque(false);
        latLonButton = OrbitComponents.createRadioButton(Settings.getLanguage(
                "orbit.wizard.locatexy.locatestep.lat_lon", "Lat/Lon"));
        latLonButton.setOpaque(false);
        wgs84Button.addActionListener(this);
        viewButton.addActionListener(this);
        datasetButton.addActionListener(this);
        latLonButton.addActionListener(this);
        ButtonGroup typeButtonGroup = new ButtonGroup();
        typeButtonGroup.add(viewButton);
        typeButtonGroup.add(datasetButton);
        typeButtonGroup.add(wgs84Button);
        typeButtonGroup.add(latLonButton);

        JPanel typeButtonsPanel = OrbitComponents.createPanel();
        typeButtonsPanel.setLayout(new HorizontalLayout(5, 0.0F));
        typeButtonsPanel.add(viewButton);
        typeButtonsPanel.add(datasetButton);
        typeButtonsPanel.add(wgs84Button);
        typeButtonsPanel.add(latLonButton);

        xField = new NumericJTextField(0D, 6, 10);
        yField = new NumericJTextField(0D, 6, 10);
        xyPanel = OrbitComponents.createPanel();
        xyPanel.setLayout(new TableLayout(2));
        xyPanel.add(OrbitComponents.createLabel(Settings.getLanguage(
                "orbit.wizard.locatexy.locatestep.x", "X") + ":"));
        xyPanel.add(xField);
        xyPanel.add(OrbitComponents.createLabel(Settings.getLanguage(
                "orbit.wizard.locatexy.locatestep.y", "Y") + ":"));
        xyPanel.add(yField); // To build an xyPanel

        latEditor = new DMSEditor();
        latEditor.setOpaque(false);
        latEditor.setSecondMaxDecimals(3);
        lonEditor = new DMSEditor();
        lonEditor.setOpaque(false);
        lonEditor.setSecondMaxDecimals(3);
        latLonPanel = OrbitComponents.createPanel();
        latLonPanel.setLayout(new TableLayout(2));
        latLonPanel.add(OrbitComponents.createLabel(Settings.getLanguage(
                "orbit.wizard.locatexy.locatestep.lat", "Latitude") + ":"));
        latLonPanel.add(latEditor.getComponent());
        latLonPanel.add(OrbitComponents.createLabel(Settings.getLanguage(
                "orbit.wizard.locatexy.locatestep.lon", "Longitude") + ":"));
        latLonPanel.add(lonEditor.getComponent());

        coordinatePanel = OrbitComponents.createPanel(new VerticalLayout());
        coordinatePanel.setOpaque(false);
        // Sizes the host panel to the larger of the two editor panels, so swapping between them in
        // showPanel does not change the window's size.
        Components.setPreferredWidth(coordinatePanel, Math.max(
                latLonPanel.getPreferredSize().width,
                xyPanel.getPreferredSize().width));
        Components.setPreferredHeight(coordinatePanel, Math.max(
                latLonPanel.getPreferredSize().height,
                xyPanel.getPreferredSize().height));

        coordinates = new HashMap<String, Coordinate>();
        // Base coordinate
        coordinates.put("dataset", new Coord2dDouble(0.0, 0.0));
        coordinates.put("view", new Coord2dDouble(0.0, 0.0));
        coordinates.put("wgs84", new Coord2dDouble(0.0, 0.0));
        coordinates.put("latlon", new Coord2dDouble(0.0, 0.0));

        mainPanel = OrbitComponents.createPanel(new VerticalLayout());
        mainPanel.add(typeButtonsPanel, VerticalLayout.place(0, .5f));
        mainPanel.add(coordinatePanel, VerticalLayout.place(5, .5f));
        mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

        initialize();
    }

    /**
     * Replaces whatever editor panel is shown; the main panel must be revalidated and repainted
     * for the swap to appear.
     */
    private void showPanel(JPanel panel) {
        coordinatePanel.removeAll();
        coordinatePanel.add(panel, VerticalLayout.place(0, .5f));
        coordinatePanel.invalidate();
        mainPanel.validate();
        mainPanel.repaint();
    }

    /**
     * Get the coordinate reference system(CRS). Return a String
     * representation of this coordinate reference system or null if this
     * panel does not use a CRS or if the user wants to use the dataset
     * native CRS.
     */
    public final String getCRS() {
        return crsForMode(null);
    }

    /**
     * A null argument means the current mode. Dataset mode and unknown names give null, which the
     * callers treat as "do not transform". The wgs84 and latlon modes return the same CRS string
     * and differ only in which editors they use.
     */
    private String crsForMode(String mode) {
        if (mode == null) {
            mode = this.mode;
        }
        if (mode.equals("view")) {
            return viewCrs;
        } else if (mode.equals("dataset")) {
            return null;
        } else if (mode.equals("wgs84")) {
            return "4326";
        } else if (mode.equals("latlon")) {
            return "4326";
        } else {
            return null;
        }
    }

    /**
     * Converts in place into the view CRS. If either CRS is null or no transform exists, the typed
     * numbers come back unchanged; for example, dataset mode always returns the raw field values.
     * A failed transform is logged and the coordinate is still returned.
     */
    public final Coordinate getViewportCoordinate() {
        Coord2dDouble coord = new Coord2dDouble(getX(), getY());

        String crs = getCRS();
        if (crs != null && viewCrs != null && Transform.canTransform(getCRS(), viewCrs)) {
            try {
                Transform.transform(getCRS(), coord, viewCrs, coord);
            } catch (Exception e) {
                Message.printError(
                        "MoveToCoordinatePanel",
                    e, "Error while transforming coordinate to the view.");
            }
        }
        return coord;
    }

    public final double getX() {
        // In latlon mode, X is the longitude and Y the latitude, matching the argument order of
        // setLatLonValues.
        if (mode.equals("latlon")) {
            return lonEditor.getDeg();
        } else {
            return xField.getValue();
        }
    }

    public final double getY() {
        if (mode.equals("latlon")) {
            return latEditor.getDeg();
        } else {
            return yField.getValue();
        }
    }

    /**
     * Mode is set to "view" before doClick, so actionPerformed treats view as the mode being left.
     * Because the fields already hold the origin, the compare in actionPerformed finds no change
     * and the stored 3D origin is kept. The map is refreshed, xyPanel is shown and the fields are
     * refilled with 5 fraction digits. Without a system area, nothing changes and mode stays
     * "dataset".
     */
    public final void initialize() {
        ViewDefinition viewDef = viewport.getViewDefinition();
        if (viewDef.hasSystemArea()) {
            viewCrs = viewport.getViewDefinition().getCRS();
            mode = "view";
            coordinates.put("view", new Coord3dDouble(
                    viewport.getViewDefinition().getOriginX(),
                    viewport.getViewDefinition().getOriginY(),
                    viewport.getViewDefinition().getOriginZ()));
            setFieldValues(viewport.getViewDefinition().getOriginX(),
                    viewport.getViewDefinition().getOriginY(), 5);
            viewButton.doClick();
        }
    }

    /**
     * Only the editors are written, not the coordinates map; the value is picked up the next time
     * a button fires actionPerformed.
     */
    public final void setCoordinate(double x, double y) {
        if (mode.equals("latlon")) {
            setLatLonValues(x, y);
        } else {
            setFieldValues(x, y, 10);
        }
    }

    private void setFieldValues(double x, double y, int maximumFractionDigits) {
        xField.setValue(x);
        yField.setValue(y);
        xField.setMaximumFractionDigits(maximumFractionDigits);
        yField.setMaximumFractionDigits(maximumFractionDigits);
    }

    private void setLatLonValues(double x, double y) {
        latEditor.setDeg(y);
        lonEditor.setDeg(x);
        latEditor.setSecondMaxDecimals(3);
        lonEditor.setSecondMaxDecimals(3);
    }

    // Returns a copy of c2 transformed from fromCrs to toCrs,
    // or c1 when no transformation is possible or it fails
    private static Coordinate transformCoordinate(Coordinate c1, Coordinate c2,
            String fromCrs, String toCrs) {
        if (fromCrs == null) {
            return c1;
        }
        if (toCrs == null) {
            return c1;
        }
        if (Transform.canTransform(fromCrs, toCrs)) {
            try {
                // Transform.transform writes into its target, so working on a copy keeps the
                // source entry in the map unchanged.
                Coordinate c = c2.copy();
                Transform.transform(fromCrs, c, toCrs, c);
                return c;
            } catch (Exception e) {
                e.printStackTrace();
                return c1;
            }
        } else {
            return c1;
        }
    }


    // this function actualize the display.
    @Override
    public final void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        Coordinate current = coordinates.get(mode);
        // The entry is replaced only when the editors differ from it, so an unchanged stored value
        // keeps its type, such as the 3D origin from initialize.
        if (getX() != current.getX() || getY() != current.getY()) {
            coordinates.put(mode, new Coord2dDouble(getX(), getY()));
        }
        // Every mode is refreshed from the mode being left. When the current CRS is null, every
        // entry keeps its old value. For example, after typing 100, 200 in dataset mode, clicking
        // WGS-84 shows the previously stored wgs84 value rather than a converted one.
        coordinates.put("dataset", transformCoordinate(
                coordinates.get("dataset"), coordinates.get(mode), getCRS(),
                crsForMode("dataset")));
        coordinates.put("view", transformCoordinate(
                coordinates.get("view"), coordinates.get(mode), getCRS(),
                crsForMode("view")));
        coordinates.put("wgs84", transformCoordinate(
                coordinates.get("wgs84"), coordinates.get(mode), getCRS(),
                crsForMode("wgs84")));
        coordinates.put("latlon", transformCoordinate(
                coordinates.get("latlon"), coordinates.get(mode), getCRS(),
                crsForMode("latlon")));
        // The fields show 5 fraction digits for view and dataset and 7 for wgs84. Mode is assigned
        // last because the transforms above rely on it naming the previous mode.
        if (src == viewButton) {
            Coordinate c = coordinates.get("view");
            showPanel(xyPanel);
            setFieldValues(c.getX(), c.getY(), 5);
            mode = "view";
        } else if (src == datasetButton) {
            Coordinate c = coordinates.get("dataset");
            showPanel(xyPanel);
            setFieldValues(c.getX(), c.getY(), 5);
            mode = "dataset";
        } else if (src == wgs84Button) {
            Coordinate c = coordinates.get("wgs84");
            showPanel(xyPanel);
            setFieldValues(c.getX(), c.getY(), 7);
            mode = "wgs84";
        } else if (src == latLonButton) {
            Coordinate c = coordinates.get("latlon");
            showPanel(latLonPanel);
            setLatLonValues(c.getX(), c.getY());
            mode = "latlon";
        }
    }

    /**
     * Keeps the host window so getComponentWindow can return it.
     */
    @Override
    public final void addedToWindow(ComponentWindow componentWindow) {
        this.componentWindow = componentWindow;

    }

    @Override
    public final ComponentWindow getComponentWindow() {
        return componentWindow;
    }

    @Override
    public final JComponent getWindowComponent() {
        return mainPanel;
    }

    /**
     * Returns no cursor of its own.
     */
    @Override
    public final Cursor getWindowCursor() {
        return null;
    }

    @Override
    public final String getWindowTitle() {
        return Settings.getLanguage("uif.movetocoordinate.title",
                "Move To Coordinate");
    }
}
