/*
 * Holds one annotation: its id, mode, geometry in its own CRS, an optional view position, graphic
 * attributes and a bookmark. Geometry and view position are converted when they are read:
 * getSpatialObject and getViewPosition transform them into the requested system, and
 * setViewPosition stores positions converted to "4326". The constructor and both copy methods tag
 * the graphic attributes with the id as a string, which keeps the attributes linked to their item.
 * copy takes replacement attributes, while fullCopy copies the item's own attributes.
 */
package com.torvibex.orbitx.uif.viewer.annotation;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;

/**
 * Annotation item container.
 */
public class AnnotationItem {

    // Identification
    private int id;
    /**
     * Compared against the AnnotationMode constants, for example MODE_IMAGE in
     * clearImagePhotoWhenNoModeImage.
     */
    private int mode;

    // Geographical position
    private CRSSpatialObject crsSpatialObject;

    // View position, stored in EPSG:4326
    private CRSCoordinate viewPosition;

    // Attributes
    private GraphicAttributes graphicAttributes;

    // Bookmark of the annotation
    private String bookmark;


    /**
     * Constructor.
     */
    public AnnotationItem(int id, int mode, CRSSpatialObject crsSpatialObject, CRSCoordinate viewPosition,
            GraphicAttributes graphicAttributes, String bookmark) {
        this.id = id;
        this.mode = mode;
        this.crsSpatialObject = crsSpatialObject;
        this.viewPosition = viewPosition;
        this.graphicAttributes = graphicAttributes;
        // Attributes are optional here. When present, they get the id as a placement id string, so
        // id 7 gives "7".
        if (this.graphicAttributes != null)
            this.graphicAttributes.setSymbolPlacementId(""+this.id);
        this.bookmark = bookmark;
    }

    /**
     * Returns item identificator.
     */
    public int getId() {
        return this.id;
    }

    /**
     * Returns item mode.
     */
    public int getMode() {
        return this.mode;
    }

    /**
     * Returns item section identificator.
     */
    public String getIdentifier() {
        // Built by AnnotationHyperlinks from mode, id and attributes. The attributes can be null
        // if the item was constructed without them.
        return AnnotationHyperlinks.getIdentifier(mode, id, graphicAttributes);
    }

    /**
     * Returns item spatial object in the given coordinate system.
     */
    public SpatialObject getSpatialObject(String coordinateSystem) {
        // The geometry must be set, and it is transformed again on every call. The stored object
        // keeps its own CRS.
        return crsSpatialObject.transformTo(coordinateSystem).getObject();
    }

    /**
     * Returns item CRS spatial object.
     */
    public CRSSpatialObject getCRSSpatialObject() {
        return crsSpatialObject;
    }

    /**
     * Returns item bounds.
     */
    public SpatialBounds getBounds() {
        // Bounds are in the geometry's own CRS, not transformed.
        return crsSpatialObject.getObject().getBounds();
    }

    /**
     * Sets item CRS spatial object.
     */
    public void setCRSSpatialObject(CRSSpatialObject _cso) {
        this.crsSpatialObject = _cso;
    }

    /**
     * Returns item coordinate.
     */
    public Coordinate getViewPosition(String coordinateSystem) {
        // With no stored position the result is null, whatever system is asked for.
        if(viewPosition == null){
            return null;
        }if(coordinateSystem == null){
            // A null system returns the stored coordinate as it is, with no transformation.
            return this.viewPosition.getCoordinate();
        }else{
            return this.viewPosition.transformTo(coordinateSystem).getCoordinate();
        }
    }

    /**
     * Sets item position.
     */
    public void setViewPosition(CRSCoordinate viewPosition) {
        // Null clears the position. Any other value is stored converted to "4326", not in the
        // caller's CRS.
        if(viewPosition==null){
            this.viewPosition = null;
        }else {
            this.viewPosition = viewPosition.transformTo("4326");
        }
    }

    /**
     * Returns item graphic attributes.
     */
    public GraphicAttributes getGraphicAttributes() {
        return this.graphicAttributes;
    }

    /**
     * Returns item bookmark.
     * @return bookmark
     */
    public String getBookmark() {
        return this.bookmark;
    }

    /**
     * Sets item bookmark.
     * @param bookmark new bookmark
     */
    public void setBookmark(String bookmark) {
        this.bookmark = bookmark;
    }

    /**
     * Creates an identical item.
     */
    public AnnotationItem copy(GraphicAttributes graphicAttr) {
        // Starts from placeholder values and then overwrites the fields directly. Null attributes
        // in the constructor mean no placement id is set there.
        AnnotationItem item = new AnnotationItem(0,0,null,null,null,null);
        item.id = id;
        item.mode = mode;
        // Wraps the same CRS around a copy of the geometry instead of sharing this item's wrapper.
        item.crsSpatialObject = new CRSSpatialObject(crsSpatialObject.getCRS(), crsSpatialObject.getObject().copy());
        if(viewPosition!=null){
            item.viewPosition = viewPosition.copy();
        }
        // graphicAttr must be non-null. Its copy is re-tagged with this item's id, not with any id
        // it carried before.
        item.graphicAttributes = graphicAttr.copy();
        item.graphicAttributes.setSymbolPlacementId(""+id);
        item.bookmark = bookmark;
        return item;
    }

    /**
     * Full copy of item.
     */
    public AnnotationItem fullCopy() {
        // Same steps as copy, but it copies this item's own attributes, which must be non-null
        // here.
        AnnotationItem item = new AnnotationItem(0,0,null,null,null,null);
        item.id = id;
        item.mode = mode;
        item.crsSpatialObject = new CRSSpatialObject(crsSpatialObject.getCRS(), crsSpatialObject.getObject().copy());
        if(viewPosition!=null){
            item.viewPosition = viewPosition.copy();
        }
        item.graphicAttributes = graphicAttributes.copy();
        item.graphicAttributes.setSymbolPlacementId(""+id);
        item.bookmark = bookmark;
        return item;
    }

    /**
     * Can be used for clean up files if an annotation of mode IMAGE cahnges to another mode.
     */
    public void clearImagePhotoWhenNoModeImage() {
        // Acts only when the mode is not MODE_IMAGE and attributes exist. Image items keep their
        // photo overlay, id and the three pixel values.
        if (mode != AnnotationMode.MODE_IMAGE && graphicAttributes != null){
            graphicAttributes.setImagePhotoOverlay(null);
            graphicAttributes.setImagePhotoId(null);
            graphicAttributes.setImagePhotoPixel1(null);
            graphicAttributes.setImagePhotoPixel2(null);
            graphicAttributes.setImagePhotoPixel3(null);
        }
    }
}
