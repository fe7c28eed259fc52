package com.torvibex.orbitx.uif.viewport;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Utility managers from the different View Transforms
 *
 */
public final class TransformManager {
    private ViewportFunctionManager manager;
    private AffineTransform customSystemToComponent;

    /**
     * Creates the TransformManager
     */
    TransformManager(ViewportFunctionManager m) {
        this.manager = m;
    }

    /**
     * Gets the associated Manager
     */
    public final ViewportFunctionManager getManager() {
        return manager;
    }

    /**
     * Returns true if the viewport is 2D compatible (ie. the view definition is
     * 2D compatible)
     */
    public final boolean is2DCompatible() {
        I_Viewport viewport;
        // With no viewport this reports false rather than failing.
        if (null == (viewport = manager.getViewportComponent().getViewport()))
            return false;
        else return viewport.getViewDefinition().is2DCompatible();
    }

    /**
     * Sets the custom system <-> component transform, that will be returned
     * instead of the usual transform (ViewportTransform around
     * CoordinateTransform).
     */
    public final void setCustomSystemToComponent(AffineTransform transform) {
        this.customSystemToComponent = transform;
    }

    /**
     * Returns the system to component transform
     */
    public final AffineTransform getSystemToComponent() {
        // The custom transform replaces the whole computed chain, and the same instance is
        // returned. Changes the caller makes to it change the stored transform.
        if (this.customSystemToComponent != null) {
            return this.customSystemToComponent;
        }

        // The concatenation order matters. The result equals viewportToComponent × systemToRender,
        // so a point is first mapped from system to render space and then from viewport to
        // component.
        AffineTransform atrans = new AffineTransform();
        I_ViewportComponent component = manager.getViewportComponent();
        atrans.concatenate(component.getViewportToComponentTransform());
        atrans.concatenate(component.getViewDefinition().getWorkSet().getSystemToRenderTransform());
        return atrans;
    }

    /**
     * Gets the component to system transform
     */
    public final AffineTransform getComponentToSystem() {
        // createInverse fails when the transform cannot be inverted, for example at zero scale.
        // Any exception is logged and null is returned, so callers must check for null.
        try {
            return getSystemToComponent().createInverse();
        } catch (Exception e) {
            Message.printError("TransformManager", e, "Error while creating transform");
            return null;
        }
    }

    /**
     * Transforms a point from component space to system space
     */
    public final Point2D.Double toSystem(double x, double y) {
        AffineTransform atrans;
        // Null means the transform could not be inverted.
        if (null == (atrans = getComponentToSystem())) {
            return null;
        }
        Point2D.Double point = new Point2D.Double(x, y);
        atrans.transform(point, point);
        return point;
    }

    /**
     * Transforms a point from component space to system space
     */
    public final Point2D.Double toSystem(Point2D.Double point) {
        return toSystem(point.x, point.y);
    }

    /**
     * Transforms a point from component space to system space
     */
    public final Coord2dDouble toSystem2D(Point2D.Double point) {
        Point2D.Double point2d = toSystem(point);
        return new Coord2dDouble(point2d.x, point2d.y);
    }

    /**
     * Transforms a point from component space to system space
     */
    public final Coord3dDouble toSystem3D(Point2D.Double point) {
        Point2D.Double point2d = toSystem(point);
        return new Coord3dDouble(point2d.x, point2d.y, 0.0);
    }

    /**
     * Takes a size in local Component pixels, and returns it in the Atlas System
     * (negative sizes are returned as negative values). Thia is used for
     * rendering with a specified pixel size. [Currently this is only done using
     * X translations, as in most use cases the X,Y scale is not different to
     * X,Z scale. This should be improved.]
     */
    public final double toSystemSize(double size) {
        // Only the X direction is measured. Transforming the origin too and subtracting cancels
        // translation, leaving only scale and rotation. Example: at 0.5 system units per pixel, a
        // size of 10 gives 5 and a size of -10 gives -5.
        AffineTransform catrans;
        if (null == (catrans = getComponentToSystem())) {
            // Unlike toSystem, this throws rather than returning null.
            throw new RuntimeException("TransformManager : The view definition has no inverse transform");
        }

        Point2D.Double pointSizeX = new Point2D.Double(size, 0.0);
        catrans.transform(pointSizeX, pointSizeX);
        Point2D.Double point0 = new Point2D.Double(0.0, 0.0);
        catrans.transform(point0, point0);

        //FIXME implement dist function
        double dx = pointSizeX.x - point0.x;
        double dy = pointSizeX.y - point0.y;
        double distSystem = Math.sqrt((dx * dx) + (dy * dy));
        if (size < 0.0) {
            return -distSystem;
        } else {
            return distSystem;
        }
    }

    /**
     * Takes a size in system units, and returns it in local Component pixels.
     * This can be used to convert "Atlas Units" into pixel sizes for certain
     * rendering functions
     */
    public final double toComponentSize(double size) {
        // Divides by the system size of one pixel. Example: if 1 pixel is 0.5 units, 3 units
        // become 6 pixels. It throws in the same case as toSystemSize.
        return size / toSystemSize(1.0);
    }

    /**
     * Transforms a point from system to component space
     */
    public final Point2D.Double toComponent(double x, double y) {
        AffineTransform atrans;
        if (null == (atrans = getSystemToComponent())) {
            return null;
        }
        Point2D.Double point = new Point2D.Double(x, y);
        atrans.transform(point, point);
        return point;
    }

    /**
     * Transforms a point from system to component space
     */
    public final Point2D.Double toComponent(Point2D.Double point) {
        return toComponent(point.x, point.y);
    }

    /**
     * Transforms a point from system to component space
     */
    public final Point2D.Double toComponent(Coordinate point) {
        return toComponent(point.getX(), point.getY());
    }

    /**
     * Transforms a rectangle from system to component space
     */
    public final java.awt.geom.Rectangle2D.Double toComponent(SpatialBounds bounds) {
        SpatialBounds newBounds = new SpatialBounds();

        //transform all four corners
        Point2D.Double point = toComponent(bounds.getMinX(), bounds.getMinY());
        newBounds.addXY(point.getX(), point.getY());

        point = toComponent(bounds.getMaxX(), bounds.getMaxY());
        newBounds.addXY(point.getX(), point.getY());

        point = toComponent(bounds.getMinX(), bounds.getMaxY());
        newBounds.addXY(point.getX(), point.getY());

        point = toComponent(bounds.getMaxX(), bounds.getMinY());
        newBounds.addXY(point.getX(), point.getY());


        // The rectangle is rebuilt from the extremes of the transformed corners, so its width and
        // height are never negative.
        double mx = newBounds.getMinX();
        double mxx = newBounds.getMaxX();
        double my = newBounds.getMinY();
        double myy = newBounds.getMaxY();


        return new java.awt.geom.Rectangle2D.Double(
                mx,
                my,
                mxx - mx,
                myy - my);
    }

    ///
    /// View object transform conversion utilities
    ///
    /**
     * Gets the data set to view definition transform
     */
    public final CoordinateTransform getViewTransform(I_DataSet dataset) throws Exception {
        return ViewTransform.create(
                dataset.getDataSetDescription().getCRS(),
                manager.getViewDefinition().getCRS());
    }

    /**
     * Converts an Object in a Data Set to the view definition
     */
    public final SpatialInformationObject getViewObject(ObjectWrapper ow) throws Exception {
        return ViewTransform.dataSetToViewObject(ow.getObject(),
                getViewTransform(ow.getDataSet()), null);
    }

    /**
     * Converts an Object in a Data Set to the view definition
     */
    public final ObjectWrapper getViewObjectWrapper(ObjectWrapper ow) throws Exception {
        SpatialInformationObject object = getViewObject(ow);
        return new ObjectWrapper(ow.getDataSet(), ow.getModelDefinition(), object);
    }

    /**
     * Converts a view definition object to the data set
     */
    public final SpatialInformationObject getDataSetObject(ObjectWrapper ow) throws Exception {
        return ViewTransform.viewToDataSetObject(ow.getObject(), getViewTransform(ow.getDataSet()));
    }

    /**
     * Converts a view definition object to the data set
     */
    public final ObjectWrapper getDataSetObjectWrapper(ObjectWrapper ow) throws Exception {
        SpatialInformationObject object = getDataSetObject(ow);
        return new ObjectWrapper(ow.getDataSet(), ow.getModelDefinition(), object);
    }

    /**
     * Converts coordinates from a data set to the view
     */
    public final Coordinate[] getViewCoordinates(I_DataSet dataset, Coordinate[] acoord) throws Exception {
        CoordinateTransform transform;
        // With no transform the input array itself is returned, not a copy.
        if (null == (transform = getViewTransform(dataset))) {
            return acoord;
        }
        Coordinate[] newCoords = new Coordinate[acoord.length];
        for (int i = 0; i < acoord.length; i++) {
            newCoords[i] = transform.transform(acoord[i]);
        }
        return newCoords;
    }

    /**
     * Converts coordinates from a view to a data set
     */
    public final Coordinate[] getDataSetCoordinates(I_DataSet dataset, Coordinate[] acoord) throws Exception {
        CoordinateTransform transform;
        if (null == (transform = getViewTransform(dataset))) {
            return acoord;
        }
        Coordinate[] newCoords = new Coordinate[acoord.length];
        for (int i = 0; i < acoord.length; i++) {
            // Each result starts as a copy of the input coordinate, then X, Y, Z and M are
            // overwritten with the inverse-transformed values.
            Coordinate c = transform.inverseTransform(acoord[i]);
            newCoords[i] = acoord[i].copy();
            newCoords[i].setX(c.getX());
            newCoords[i].setY(c.getY());
            newCoords[i].setZ(c.getZ());
            newCoords[i].setM(c.getM());
        }
        return newCoords;
    }

    //
    // Z-default
    //

    /**
     * Returns a default Z in system coordinates for snapping and new features.
     * In 2D views it is 0; in 3D it corresponds to the current ground z (if
     * known), otherwise 0.
     */
    public final double getDefaultZ() {
        // Only a ViewerComponent can supply a ground height. Every other component, or a null
        // height, gives 0.
        I_ViewportComponent comp = manager.getViewportComponent();
        if (comp instanceof ViewerComponent) {
            ViewerComponent viewerComp = (ViewerComponent) comp;
            Double groundHeight = viewerComp.getViewer().getGroundHeight();
            if (groundHeight != null) {
                return groundHeight;
            }
        }
        return 0;
    }
}
