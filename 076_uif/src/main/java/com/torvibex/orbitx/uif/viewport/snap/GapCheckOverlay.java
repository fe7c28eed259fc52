package com.torvibex.orbitx.uif.viewport.snap;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JComponent;

/**
 * Implements the gap check test.
 */
public final class GapCheckOverlay implements I_ViewportOverlay {
    //The active viewport component
    private I_ViewportComponent viewportComponent;
    //All the data sets loaded in the gis client
    private DataSetList dataSets;
    //The panel used to display this overlay
    private GapCheckPanel panel;
    //The detected gaps; they might be displayed
    private Coordinate[] gaps;

    /**
     * Creates a new viewport overlay to perform the gap tests.
     * @param viewportComponent the viewport component.
     * @param dataSets All the data sets loaded in the gis client
     */
    public GapCheckOverlay(I_ViewportComponent viewportComponent,
                           DataSetList dataSets) {
        // Markers are drawn only after execute() has filled the gap array; clear() empties it
        // again.
        this.viewportComponent = viewportComponent;
        this.dataSets = dataSets;
    }

    /**
     * Gets the configuration component
     * @return The configuration component
     */
    public final JComponent getComponent() {
        // The panel is built on the first call and reused on every later call.
        if (panel == null)
            panel = new GapCheckPanel(this);
        return panel.getComponent();
    }

    /**
     * Initialize the panel to display all the parameters of this overlay.
     */
    public final void initializeConfigurationComponent() {

    }

    /**
     * Prepare the current configuration of this overlay.
     */
    public final void applyConfigurationComponent() {

    }

    //////////////////////////////////////
    // I_ViewportOverlay Implementation //
    //////////////////////////////////////

    @Override
    public final void renderViewportOverlay(
            Graphics2D g, ViewDefinition viewDefinition, TreeMap renderSet) {
        try {
            // The field is read once, so execute() or clear() replacing it cannot change the array
            // partway through this loop.
            Coordinate[] markers = gaps;
            if (markers == null || markers.length == 0)
                return;
            // Without a system area there is no transform to place the markers with.
            if (!viewDefinition.hasSystemArea())
                return;

            for (int i = 0; i < markers.length; i++) {
                Coordinate coordinate = markers[i];
                double x = coordinate.getX();
                double y = coordinate.getY();
                Color color = Color.RED;

                // Transform the point to screen coordinates.
                Point2D screenPoint = new Point2D.Double(x, y);
                // Gap coordinates are in system units and are converted to render coordinates in
                // place.
                viewDefinition.getWorkSet().getSystemToRenderTransform()
                        .transform(screenPoint, screenPoint);

                // Render the red markers.
                RenderingHints hints = g.getRenderingHints();
                // The previous hints are restored after drawing, so antialiasing does not carry
                // over to later drawing on the same Graphics.
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

                // Outer square.
                g.setColor(color);
                // Two concentric squares centred on the point, 10 and 8 pixels wide. A point at
                // (100, 50) gets an outer square from (95, 45) to (105, 55).
                Rectangle2D rectangle = new Rectangle2D.Double(
                        screenPoint.getX() - 5.0, screenPoint.getY() - 5.0,
                        10.0, 10.0);
                g.draw(rectangle);

                // Inner square.
                rectangle = new Rectangle2D.Double(
                        screenPoint.getX() - 4.0, screenPoint.getY() - 4.0,
                        8.0, 8.0);
                g.draw(rectangle);

                g.setRenderingHints(hints);
            }

        }
        catch ( Exception ex ) {
            Message.printError ( "GapCheckOverlay", ex,
                    "Error while rendering gap-check markers" );
        }
    }

    ///////////////////
    // Other Methods //
    ///////////////////

    // Adds to the gap list every coordinate that has a distinct coordinate
    // closer than delta on both axes. The search is limited to the given area.
    private static int collectGaps(double delta, SpatialBounds spatialBounds,
                                   DataSetItem[] items, ArrayList<Coordinate> gaps)
            throws Exception {
        // Collect all the coordinates in the visible data sets.
        Coordinate[] coordinates = new Coordinate[0];
        // Coordinates of all visible items inside the partition are joined into one array. The
        // first item's array is used as is.
        for (int i=0; i<items.length; i++) {
            DataSetItem item = items[i];
            Coordinate[] itemCoordinates = item.getDataSet().
                    getCoordinates(spatialBounds.getMinX(),
                            spatialBounds.getMinY(), spatialBounds.getMaxX(),
                            spatialBounds.getMaxY());
            if (i == 0)
                coordinates = itemCoordinates;
            else {
                Coordinate[] temp = coordinates;
                // For example, 3 and 4 coordinates give a 7-element array, with the second item's
                // coordinates at indices 3 to 6.
                coordinates = new Coordinate[temp.length + itemCoordinates.length];
                // Compose points
                System.arraycopy(temp, 0, coordinates, 0, temp.length);
                System.arraycopy(itemCoordinates, 0,
                        coordinates, temp.length, itemCoordinates.length);
            }
        }

        // Scan-line to find snap gaps.
        for (int i=0; i<coordinates.length; i++) {
            Coordinate pt = coordinates[i];
            double ptx = pt.getX();
            double pty = pt.getY();
            // Each pair is compared once (j > i). Only the earlier coordinate of a close pair is
            // recorded, and the break records it at most once per partition.
            for (int j=i+1; j<coordinates.length; j++) {
                Coordinate coordinate = coordinates[j];
                double d = Math.abs(coordinate.getX()-ptx);
                // The comparison is strict: an axis difference exactly equal to delta is not a
                // gap.
                if (d>=delta)
                    continue;
                d = Math.abs(coordinate.getY()-pty);
                if (d>=delta)
                    continue;
                // Identical coordinates count as snapped, not as a gap.
                if (coordinate.isEqual(pt))
                    continue;
                gaps.add(pt);
                break;
            }
        }

        // Coordinates in overlapping strips are counted once per partition they fall in, so this
        // total can exceed the number of distinct coordinates.
        return coordinates.length;
    }

    /**
     * Executes the test based on the given delta.
     * @param delta The minimal difference to accept as a gap
     */
    public final void execute(double delta) throws Exception {
        // Clear the current active gap list.
        gaps = null;

        // Bail out if there is no visible data set.
        DataSetItem[] items = dataSets.listVisible();
        // An early return leaves gaps null, so nothing is drawn and no repaint is requested.
        if (items.length == 0)
            return;

        // Get the current rendering area.
        ViewDefinition viewDefinition = viewportComponent.getViewport().
                getViewDefinition();
        if (!viewDefinition.hasSystemArea())
            return;
        // Get the spatial bounds of the current work set.
        SpatialBounds spatialBounds = viewDefinition.getWorkSet().
                getSpatialBounds();

        // Carve out 12 x 12 overlapped partitions from the original area.
        // The overlap prevents coordinates near an area edge from being missed.
        ArrayList<Coordinate> gaps = new ArrayList<Coordinate>();
        // 12 steps per axis give 144 partitions. Each one is 10% larger than the step, so
        // neighbours overlap. A width of 1200 gives an offset of 100 and a size of 110: column 0
        // spans 0 to 110, column 1 spans 100 to 210.
        final double step = 12.00;
        double areaOffsetX = spatialBounds.getSizeX() / step;
        double areaOffsetY = spatialBounds.getSizeY() / step;
        double areaSizeX = areaOffsetX * 1.10;
        double areaSizeY = areaOffsetY * 1.10;
        int totalPointCount = 0;
        for (int row=0; row<step; row++) {
            for (int col=0; col<step; col++) {
                double areaX = spatialBounds.getMinX() + col * areaOffsetX;
                double areaY = spatialBounds.getMinY() + row * areaOffsetY;
                SpatialBounds partBounds = SpatialBounds.fromXY(areaX, areaY,
                        areaX + areaSizeX, areaY + areaSizeY);
                // Dig for gaps in this partition.
                totalPointCount += collectGaps(delta, partBounds, items, gaps);
            }
        }

        // Finish up.
        this.gaps = gaps.toArray(new Coordinate[0]);
        // The count comes from the local list, which still holds any repeats across partitions.
        Message.print ( "GapCheckOverlay", "Found " + gaps.size()
                + " snap gaps (" + totalPointCount + " coordinates)" );
        // The repaint makes renderViewportOverlay draw the new markers.
        viewportComponent.getComponent().repaint();
    }

    /**
     * Clears the task.
     */
    public final void clear() {
        // Setting gaps to null makes the next render draw nothing.
        gaps = null;
        viewportComponent.getComponent().repaint();
    }
}
