package com.torvibex.app.ext.blurring.objects;

import com.torvibex.app.ext.blurring.control.ControlCenter;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.viewer.Viewer;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * This is a data container class used to set and get all the information of a blur region
 * like its type (blur or erase), its area, its description ...
 */
public final class BlurRegion
{
    private Viewer viewer;
    private String type;
    private int id;
    private String description;
    private boolean manualAddition;
    private int blurType;
    private Polygon viewerPolygon;
    private Rectangle photoRectangle;
    /**
     * Index of the polygon vertex being edited; it starts at 0.
     */
    private int editVertex;

    /**
     * Creates this new blurring control element according to the parameters provided in the constructor.
     *
     * @param viewer the viewer
     * @param type the type of the BlurType (blur or erase)
     * @param id a unique (per type) identifier number for this BlurZone
     * @param description to know what kind of description it is
     * @param manualAddition to know if this blur definition is manually defined or automatically
     * @param blurType the type of the selected blur or erase type
     * @param photoRectangle the coordinates of the rectangle representing the blur region in the image
     */
    public BlurRegion(Viewer viewer, String type, int id, String description, boolean manualAddition, int blurType, Rectangle photoRectangle)
    {
        this.viewer = viewer;
        this.type = type;
        this.id = id;
        this.description = description;
        this.manualAddition = manualAddition;
        this.blurType = blurType;
        this.photoRectangle = photoRectangle;
        // The viewer polygon stays null until setViewerPolygon is called. Until then
        // getDeleteRectangle returns null.
        this.editVertex = 0;
    }

    /**
     * Gets the viewer.
     *
     * @return the viewer
     */
    public final Viewer getViewer()
    {
        return viewer;
    }

    /**
     * Gets the BlurType (blur, erase).
     *
     * @return the type of the blur region
     */
    public final String getType()
    {
        return type;
    }

    /**
     * Gets the id of the blur zone (unique per type).
     *
     * @return the id of the blur region
     */
    public final int getId()
    {
        return id;
    }

    /**
     * Gets the description of the blur region.
     *
     * @return the description
     */
    public final String getDescription()
    {
        return description;
    }

    /**
     * Gets the blur type.
     *
     * @return the blur type
     */
    public final int getBlurType()
    {
        return blurType;
    }

    /**
     * Sets the viewer polygon.
     *
     * @param viewerPolygon the new viewer polygon
     */
    public final void setViewerPolygon(Polygon viewerPolygon)
    {
        this.viewerPolygon = viewerPolygon;
    }

    /**
     * Gets the viewer polygon.
     *
     * @return the viewer polygon
     */
    public final Polygon getViewerPolygon()
    {
        return viewerPolygon;
    }

    /**
     * Gets the rectangle used in the panorama photo to be erased.
     *
     * @return the coordinates of the photo rectangle
     */
    public final Rectangle getPhotoRectangle()
    {
        return photoRectangle;
    }

    /**
     * Sets the rectangle used in the panorama photo to be erased.
     *
     * @param photoRectangle the photoRectangle to set
     */
    public final void setPhotoRectangle(Rectangle photoRectangle)
    {
        this.photoRectangle = photoRectangle;
    }

    /**
     * Gets the edit Vertex.
     *
     * @return the edit Vertex
     */
    public final int getEditVertex()
    {
        return editVertex;
    }

    /**
     * Gets the color corresponding to the type of blur region.
     *
     * @return the color of this BlurZone according to its type
     */
    public final Color getColor()
    {
        // Any type other than "blur" gets the erase colour. The type must be non-null.
        if (type.equals("blur")) {
            return ControlCenter.BLUR_COLOR;
        } else {
            return ControlCenter.ERASE_COLOR;
        }
    }

    /**
     * Sets the edit Vertex.
     *
     * @param editVertex the new edit Vertex
     */
    public final void setEditVertex(int editVertex)
    {
        this.editVertex = editVertex;
    }

    /**
     * Gets the location rectangle of the blurred zone to read on the screen.
     * It gives the location next to the top-right vertex (v1) outside the rectangle blur zone considering its
     * width and height.
     *
     * @return the rectangle where the delete button will be displayed
     */
    public final Rectangle getDeleteRectangle(BufferedImage buttonImage) {

        // Vertex 1 is taken as the top-right corner, so the polygon needs at least two points.
        if (viewerPolygon == null) {
            return null;
        } else {
            int xTopRight = viewerPolygon.xpoints[1];
            int yTopRight = viewerPolygon.ypoints[1];

            int width = buttonImage.getWidth();
            int height = buttonImage.getHeight();
            // The button's right edge sits on the vertex x and its top on the vertex y. Example:
            // vertex (200, 50) with a 16x16 button gives Rectangle(184, 50, 16, 16).
            return new Rectangle(xTopRight - width, yTopRight, width, height);
        }
    }

    /**
     * Gets the location rectangle of the delete button of the blurred zone in the image viewer.
     * It gives the location at the right of the rectangle blur zone considering the button's
     * width and height.
     *
     * @return the rectangle where the delete button will be displayed
     */
    public final Rectangle getDeleteImageRectangle(ViewDefinition viewDefinition, BufferedImage buttonImage, int panoramaHeight) {

        if (photoRectangle == null) {
            return null;
        } else {
            // The photo y is flipped against the panorama height before the transform. The int
            // cast drops any fraction first. Example: height 1000, minY 100 gives 900.
            int yminRectDeleteScreen = (int) (panoramaHeight - photoRectangle.getMinY());
            Point2D.Double minPointRef = new Point2D.Double(photoRectangle.getMinX(), yminRectDeleteScreen);
            viewDefinition.getWorkSet().getSystemToRenderTransform().transform(minPointRef, minPointRef);
            int yImageMaxScreen = (int) minPointRef.y;

            int ymaxRectDeleteScreen = (int) (panoramaHeight - photoRectangle.getMaxY());
            Point2D.Double maxPointRef = new Point2D.Double(photoRectangle.getMaxX(), ymaxRectDeleteScreen);
            viewDefinition.getWorkSet().getSystemToRenderTransform().transform(maxPointRef, maxPointRef);
            // x is taken from the max corner and y from the min corner. The button therefore lines
            // up with the right edge of the region at the transformed min-y row.
            int xmaxRectDeleteScreen = (int) maxPointRef.x;

            int width = buttonImage.getWidth();
            int height = buttonImage.getHeight();
            return new Rectangle(xmaxRectDeleteScreen - width, yImageMaxScreen, width, height);
        }
    }


    /**
     * Gets the location rectangle of the blurred zone to read on the screen.
     * It gives the location of the effective rectangle blur.
     *
     * @return the rectangle of the blur zone on the screen
     */
    public final Rectangle getImageRectangle(ViewDefinition viewDefinition, int panoramaHeight) {

        if (photoRectangle == null) {
            return null;
        } else {
            // Same flip as in getDeleteImageRectangle: y becomes panoramaHeight - y before the
            // system-to-render transform is applied.
            int yminImageScreen = (int) (panoramaHeight - photoRectangle.getMinY());
            Point2D.Double minPointRef = new Point2D.Double(photoRectangle.getMinX(), yminImageScreen);
            viewDefinition.getWorkSet().getSystemToRenderTransform().transform(minPointRef, minPointRef);
            int xminImageScreen = (int) minPointRef.x;
            yminImageScreen = (int) minPointRef.y;

            int ymaxImageScreen = (int) (panoramaHeight - photoRectangle.getMaxY());
            Point2D.Double maxPointRef = new Point2D.Double(photoRectangle.getMaxX(), ymaxImageScreen);
            viewDefinition.getWorkSet().getSystemToRenderTransform().transform(maxPointRef, maxPointRef);
            int xmaxImageScreen = (int) maxPointRef.x;
            ymaxImageScreen = (int) maxPointRef.y;
            // Width and height are the differences of the transformed corners. Their sign depends
            // on the transform's orientation.
            return new Rectangle(xminImageScreen, yminImageScreen, xmaxImageScreen - xminImageScreen, ymaxImageScreen - yminImageScreen);
        }
    }

    /**
     * Creates a copy of the BlurZone and returns the instance of this new object.
     *
     * @return a copy of the BlurRegion
     */
    public final BlurRegion copy()
    {
        // Shallow copy: the photo rectangle and viewer polygon are the same objects as in the
        // original. Mutating either one affects both regions.
        BlurRegion blurElement = new BlurRegion(viewer, type, id, description, manualAddition, blurType, photoRectangle);
        blurElement.viewerPolygon = viewerPolygon;
        blurElement.editVertex = editVertex;
        return blurElement;
    }
}
