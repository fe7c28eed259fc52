package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.image.util.ImageLoaderJPG;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Interface responsible for communicating the request to calculate
 * the correspondence between Buffer and Pixel values.
 */
public interface MeasurePixelListener {

    /**
     * Get the buffer position.
     * @param mapViewer The MapViewer.
     * @param pos The position.
     * @return The buffer position.
     */
    Coord2dDouble getBufferPixelPosition(MapViewer mapViewer, CRSCoordinate pos);


    /**
     * Get the pixel.
     * @param mapViewer The MapViewer.
     * @param p The position.
     * @return the pixel.
     */
    OPoint3D getPixel(MapViewer mapViewer, Coord2dDouble p);

    /**
     * Get the current prhoto dimension.
     * @param viewer the viewer component
     * @return the photo dimension
     */
    Dimension getPhotoDimension(MapViewer viewer);
    //------------------------------------------------------------------
    //--- Communicates with Mappings to Dewarp photo
    //from 0 to 1; 0=max transparency; 1=min transparency
    //------------------------------------------------------------------

    /**
     * Sets the triangulation's transparency level.
     * @param viewer The MapViewer.
     * @param val The transparency.
     * @return if the transparency has been setted.
     */
    boolean setTriangleTransparency(MapViewer viewer, double val);

    /**
     * Sets the triangle overlay.
     * @param viewer The MapViewer.
     * @param im The image.
     * @param tsrc The source point.
     * @param tdst The target point.
     * @return if the overlay has been setted.
     */
    boolean setTriangleOverlay(MapViewer viewer,   ImageLoaderJPG im,
                               ArrayList<Point2D.Double> tsrc,
                               ArrayList<Point2D.Double> tdst);

    /**
     * Clear the triangle overlay.
     * @param viewer The MapViewer.
     * @return true if the overlay has been cleared.
     */
    boolean clearTriangleOverlay(MapViewer viewer);

    /**
     * Clear the triangle overlay.
     * @return true if the overlay has been cleared.
     */
    boolean clearTriangleOverlay();
}
