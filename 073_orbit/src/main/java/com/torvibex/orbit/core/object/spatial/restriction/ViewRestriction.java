/*
 * Restricts spatial objects to the 2D area of a view definition: the view's clip box, or its work
 * set bounds when no clip is set, re-expressed in the dataset CRS and cached per CRS.
 * checkSpatialObject and both bulk queries test each object's bounds for 2D overlap with that box,
 * while a 3D view accepts every object that has a spatial object. The view can be set by
 * constructor, by setView or through the single generic property, and each change clears the cache
 * so boxes from an earlier view are not reused.
 */
package com.torvibex.orbit.core.object.spatial.restriction;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.TreeMap;

public class ViewRestriction extends SpatialRestriction {

    private static final DataPropertyDefinition viewProperty = 
        new DataPropertyDefinition(
            "View", "v",
            ViewDefinition.class.getName(),
            false);
    private static final DataPropertyDefinition[] propertyDefinitions = {
        viewProperty,
    };

    /**
     * Dereferenced without a null check by hasBoundingBox, checkSpatialObject and both bulk
     * queries.
     */
    private ViewDefinition view;

    /**
     * Boundary cache for transformed views.
     */
    private TreeMap<String, SpatialBounds> boundsCache;

    public ViewRestriction(ViewDefinition p_view) {
        this.view = p_view;

        this.boundsCache = new TreeMap<String, SpatialBounds>();
    }

    /**
     * The restriction starts with a null view and the initializer sets it through
     * setPropertyValue; whatever setPropertyValues returns is handed back.
     */
    public static I_DataObject newDataObject(I_DataObjectInitializer p_init) {
        ViewRestriction vr = new ViewRestriction(null);
        return p_init.setPropertyValues(vr);
    }

    @Override
    public DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(
            0, propertyDefinitions, null, null);
    }

    @Override
    public void getPropertyValue(
        DataPropertyDefinition p_propertyDefinition,
        I_PropertyValueSetter p_valueSetter) throws PropertyNotFoundException {

        if(p_propertyDefinition == viewProperty) {
            p_valueSetter.setObject(this.view);
        }else {
            throw new PropertyNotFoundException(p_propertyDefinition);
        }
    }

    @Override
    public void setPropertyValue(
        DataPropertyDefinition p_propertyDefinition,
        I_PropertyValueGetter p_valueGetter)
        throws PropertyNotFoundException, InvalidPropertyValueException {

        if(p_propertyDefinition == viewProperty) {
            this.view = (ViewDefinition)p_valueGetter.getObject();
            // Clearing is needed because the cached boxes were derived from the previous view.
            this.boundsCache.clear();
        }else {
            throw new PropertyNotFoundException(p_propertyDefinition);
        }
    }

    public ViewDefinition getView() {
        return this.view;
    }

    public void setView(ViewDefinition p_view) {
        this.view = p_view;
        this.boundsCache.clear();
    }

    @Override
    public SpatialBounds hasBoundingBox(String p_crs)
        throws Exception {
        // 3D views have no 2D box, so null is returned before any transform or caching.
        if(this.view.is3D()) {
            return null;
        }

        // The work set bounds are used only when the view has no clip.
        SpatialBounds res = this.view.getClip();
        if(res == null) {
            res = this.view.getWorkSet().
                peekSpatialBounds();
        }

        // The transform runs from the requested CRS to the view CRS, the reverse argument order of
        // RayRestriction's call; the cache is consulted only when a transform exists, and without
        // one the view's own bounds object is returned uncopied, so callers must not change it.
        CoordinateTransform trans = ViewTransform.create(
            p_crs, this.view.getCRS());
        if(trans != null) {
            if(this.boundsCache.containsKey(p_crs)) {
                return this.boundsCache.get(p_crs);
            }

            // Copying keeps the transform from altering the clip or work set bounds held by the
            // view.
            res = res.copy();
            res.transform(trans, true);

            // Invalid or flat boxes become null and that null is cached, so later calls with this
            // CRS return null straight from the cache.
            if(res.isInvalid() ||
               res.hasZeroSizeX() ||
               res.hasZeroSizeY()) {
                res = null;
            }
            this.boundsCache.put(p_crs, res);
        }

        return res;
    }

    @Override
    public boolean checkSpatialObject(
        DataSetDescription p_dataset,
        ModelDefinition p_definition,
        SpatialInformationObject p_object)
        throws Exception {

        SpatialObject so =
            p_object.getSpatialObject();
        if(so == null) {
            return false;
        }

        // A 3D view accepts every object that has a spatial object, with no bounds test.
        if(this.view.is3D()) {
            return true;
        }

        SpatialBounds boundsRestriction =
            this.hasBoundingBox(p_dataset.getCRS());
        // A 2D view with no usable box in the dataset CRS accepts nothing.
        if(boundsRestriction == null) {
            return false;
        }
        SpatialBounds bounds = so.getBounds();

        return bounds.hasOverlap2D(boundsRestriction);
    }

    private static void addMatchingObjects(
        Model p_model,
        SpatialBounds p_bounds,
        ArrayList<SpatialInformationObject> p_objects)
        throws Exception {

        int oc = p_model.getObjectCount();

        for(int i = 0;i < oc;i++) {
            SpatialInformationObject oi =
                p_model.getObject(i);
            SpatialObject so =
                oi.getSpatialObject();
            if(so == null) continue;

            boolean match = false;
            // p_bounds is null here only when the view is not 2D, since both callers return early
            // for a 2D view without a box; a 3D view thus gets every object that has a spatial
            // object.
            if(p_bounds == null) {
                // Match everything.
                match = true;
            }else {
                SpatialBounds bounds = so.getBounds();
                match = bounds.hasOverlap2D(p_bounds);
            }

            if(match) {
                p_objects.add(oi);
            }
        }
    }

    @Override
    public SpatialInformationObject[] getModelSpatialObjects(
        DataSetDescription p_dataset,
        Model p_model) throws Exception {

        SpatialBounds bounds =
            this.hasBoundingBox(p_dataset.getCRS());
        // Both conditions are needed: a 3D view also yields null bounds, but for it null means
        // match everything.
        if(this.view.is2D() &&
           bounds == null) {
            return new SpatialInformationObject[0];
        }

        ArrayList<SpatialInformationObject> objects =
            new ArrayList<SpatialInformationObject>(100);

        addMatchingObjects(
            p_model, bounds, objects);

        return objects.toArray(
            new SpatialInformationObject[0]);
    }

    @Override
    public SpatialInformationObject[] getModelIteratorSpatialObjects(
        DataSetDescription p_dataset,
        ModelIterator p_iter,
        boolean p_close)
        throws Exception {

        SpatialBounds bounds =
            this.hasBoundingBox(p_dataset.getCRS());
        if(this.view.is2D() &&
           bounds == null) {
            // The iterator is closed on this early return too, and the finally block closes it if
            // reading a block throws.
            if(p_close) {
                p_iter.close();
            }
            return new SpatialInformationObject[0];
        }

        ArrayList<SpatialInformationObject> objects =
            new ArrayList<SpatialInformationObject>(100);

        Model m;
        try {
            while((m = p_iter.nextBlock()) != null) {
                addMatchingObjects(
                    m, bounds, objects);
            }
        }finally {
            if(p_close) {
                p_iter.close();
            }
        }

        return objects.toArray(
            new SpatialInformationObject[0]);
    }

    @Override
    public void printInfo() {
        Message.print(
            "ViewRestriction",
            "Spatial view restriction: " +
            this.view);
    }

    /**
     * Null in gives null out, which accepts then treats as accepting every object.
     */
    public static ViewRestriction create(ViewDefinition p_viewDef) {
        if(p_viewDef == null) {
            return null;
        }
        return new ViewRestriction(p_viewDef);
    }
}
