/*
 * Selects point objects that lie within a given radius of the segment between two 3D coordinates,
 * all expressed in one CRS. The four settings come from the constructor or from the generic
 * property interface, which matches definitions by identity against the static definitions of this
 * class. Bulk queries first ask hasBoundingBox for the padded box of the segment in the dataset
 * CRS, which is cached per CRS, and give an empty result when that box is null. Otherwise each
 * object of a point model is tested by checkSpatialObject, which converts its coordinates into the
 * ray's CRS and measures them against a lazily built line.
 */
package com.torvibex.orbit.core.object.spatial.restriction;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.TreeMap;

public final class RayRestriction extends SpatialRestriction {

    /**
     * The type strings of these definitions are passed through as they stand; the point properties
     * use the Coord3dDouble class name, so values set through them must be of that class.
     */
    private static final DataPropertyDefinition crsProperty = 
        new DataPropertyDefinition(
            "CRS", "c", "9", false);
    private static final DataPropertyDefinition point0Property =
        new DataPropertyDefinition(
            "Point0", "p0", Coord3dDouble.class.getName(), false);
    private static final DataPropertyDefinition point1Property =
        new DataPropertyDefinition(
            "Point1", "p1", Coord3dDouble.class.getName(), false);
    private static final DataPropertyDefinition radiusProperty =
        new DataPropertyDefinition(
            "Radius", "r", "7", false);

    /**
     * The order of this array is the order reported by getPropertyDefinitions.
     */
    private static final DataPropertyDefinition[] propertyDefinitions = {
        crsProperty, point0Property, point1Property, radiusProperty
    };

    private String crs;
    private Coord3dDouble point0;
    private Coord3dDouble point1;
    private double radius;

    /**
     * Built from point0 and point1 when the first coordinate is checked, then reused by later
     * calls to checkSpatialObject.
     */
    private OLine3D line;

    /**
     * Keyed by target CRS; a key mapped to null records that the box has no usable extent in that
     * CRS, so the work is not repeated.
     */
    private TreeMap<String, SpatialBounds> boundsCache;

    public RayRestriction(String p_crs, Coord3dDouble p_point0, Coord3dDouble p_point1, 
                          double p_radius) {
        this.crs = p_crs;
        this.point0 = p_point0;
        this.point1 = p_point1;
        this.radius = p_radius;
        this.boundsCache = new TreeMap<String, SpatialBounds>();
    }

    /**
     * The initializer fills the fields through setPropertyValue; the cache is created afterwards,
     * which works because setPropertyValue never touches it.
     */
    public RayRestriction(I_DataObjectInitializer p_init) throws Exception {
        p_init.setPropertyValues(this);
        this.boundsCache = new TreeMap<String, SpatialBounds>();
    }

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(
            0, propertyDefinitions, null, null);
    }

    @Override
    public final void getPropertyValue(
        DataPropertyDefinition p_propertyDefinition,
        I_PropertyValueSetter p_valueSetter) throws PropertyNotFoundException {

        // Definitions are compared by reference, so only the static instances of this class are
        // recognised; any other definition object throws PropertyNotFoundException.
        if(p_propertyDefinition == crsProperty) {
            p_valueSetter.setString(this.crs);
        }else if(p_propertyDefinition == point0Property) {
            p_valueSetter.setObject(this.point0);
        }else if(p_propertyDefinition == point1Property) {
            p_valueSetter.setObject(this.point1);
        }else if(p_propertyDefinition == radiusProperty) {
            p_valueSetter.setDouble(this.radius);
        }else {
            throw new PropertyNotFoundException(p_propertyDefinition);
        }
    }

    @Override
    public final void setPropertyValue(
        DataPropertyDefinition p_propertyDefinition,
        I_PropertyValueGetter p_valueGetter)
        throws PropertyNotFoundException, InvalidPropertyValueException {

        if(p_propertyDefinition == crsProperty) {
            this.crs = p_valueGetter.getString();
        }else if(p_propertyDefinition == point0Property) {
            // The cast throws ClassCastException when the getter returns an object of another
            // class.
            this.point0 = (Coord3dDouble)p_valueGetter.getObject();
        }else if(p_propertyDefinition == point1Property) {
            this.point1 = (Coord3dDouble)p_valueGetter.getObject();
        }else if(p_propertyDefinition == radiusProperty) {
            this.radius = p_valueGetter.getDouble();
        }else {
            throw new PropertyNotFoundException(p_propertyDefinition);
        }
    }

    public final String getCRS() {
        return this.crs;
    }

    public final Coord3dDouble getPoint0() {
        return this.point0;
    }

    public final Coord3dDouble getPoint1() {
        return this.point1;
    }

    public final double getRadius() {
        return this.radius;
    }

    @Override
    public final SpatialBounds hasBoundingBox(String p_crs)
        throws Exception {
        // containsKey is used rather than a null check because null is itself a cached answer.
        if(this.boundsCache.containsKey(p_crs)) {
            return this.boundsCache.get(p_crs);
        }

        SpatialBounds bounds = new SpatialBounds();

        // The box spans both end points and is then given a margin of radius.
        bounds.addCoordinate(this.point0);
        bounds.addCoordinate(this.point1);
        bounds.extendMargin(this.radius, true);

        CoordinateTransform trans =
            ViewTransform.create(this.crs, p_crs);

        // When no transform is returned, the box stays in the ray's own CRS and is neither
        // size-checked nor cached, so it is rebuilt on each call.
        if(trans != null) {
            bounds.transform(trans, false);

            // A box that is invalid or flat in X or Y after transformation is replaced by null,
            // which the bulk queries treat as matching nothing.
            if(bounds.isInvalid() ||
               bounds.hasZeroSizeX() ||
               bounds.hasZeroSizeY()) {
                bounds = null;
            }
            this.boundsCache.put(p_crs, bounds);
        }

        return bounds;
    }

    @Override
    public final boolean checkSpatialObject(
        DataSetDescription p_dataset,
        ModelDefinition p_definition,
        SpatialInformationObject p_object)
        throws Exception {

        // Any other spatial type throws a RuntimeException; the bulk methods avoid this by
        // skipping non-point models before calling here.
        int type = p_definition.getSpatialObjectType();
        // Only point objects are supported.
        if(type == SpatialPoint.TYPE) {
            SpatialPoint o0 =
                (SpatialPoint)p_object.getSpatialObject();
            if(o0 == null) {
                return false;
            }

            // Coordinates are moved from the dataset CRS into the ray's CRS so that the line, the
            // radius and the point are compared in the same system.
            SpatialPoint sp = (SpatialPoint)o0.transformCRS(p_dataset.getCRS(), this.crs);
            int cc = sp.getCoordinateCount();

            // Each coordinate of the point is tried in turn and the first hit ends the method with
            // true; a point with no coordinates returns false.
            for(int i = 0;i < cc;i++) {
                Coordinate c = sp.getCoordinate(i);
                if(this.line == null) {
                    this.line = OLine3D.fromCoordinates
                        (this.point0, this.point1);
                }

                OPoint3D p = OPoint3D.fromCoordinate(c, false);
                // lp is the parameter later passed to getPoint; values below 0 or above 1 are
                // rejected, so only the stretch from point0 to point1 can match.
                double lp = this.line.getProjection(p);

                boolean contains = true;
                if(lp < 0 || lp > 1) {
                    contains = false;
                }
                if(contains) {
                    // The negated comparison makes a NaN distance count as a miss; for example
                    // radius 2 accepts a distance of 2.0 but rejects 2.01 and NaN.
                    if(!(p.getDistance(this.line.getPoint(lp)) <=
                       this.radius)) {
                        contains = false;
                    }
                }

                if(contains) {
                    return true;
                }
            }

            return false;
        }else {
            throw new RuntimeException(
                "RayRestriction : Not implemented");
        }
    }

    /**
     * Models whose type is not point add nothing, which keeps checkSpatialObject from reaching its
     * not-implemented branch.
     */
    private void addMatchingObjects(
        DataSetDescription p_dataset,
        Model p_model,
        ArrayList<SpatialInformationObject> p_objects)
        throws Exception {

        int stype = 
            p_model.getDefinition().
            getSpatialObjectType();
        if(stype != SpatialPoint.TYPE) {            
            return;
        }

        int oc = p_model.getObjectCount();

        for(int i = 0;i < oc;i++) {
            SpatialInformationObject oi =
                p_model.getObject(i);
            boolean be =
                this.checkSpatialObject(p_dataset,
                                        p_model.getDefinition(),
                                        oi);
            if(be) {
                p_objects.add(oi);
            }
        }
    }

    @Override
    public final SpatialInformationObject[] getModelSpatialObjects(
        DataSetDescription p_dataset,
        Model p_model) throws Exception {

        // The box is only a gate here: null yields an empty array, otherwise every object is
        // tested individually and the box does not pre-filter them.
        SpatialBounds bounds =
            this.hasBoundingBox(p_dataset.getCRS());
        if(bounds == null) {
            return new SpatialInformationObject[0];
        }

        ArrayList<SpatialInformationObject> objects =
            new ArrayList<SpatialInformationObject>(100);

        this.addMatchingObjects(p_dataset,
                                p_model,
                                objects);

        return objects.toArray(new SpatialInformationObject[0]);
    }

    @Override
    public final SpatialInformationObject[] getModelIteratorSpatialObjects(
        DataSetDescription p_dataset,
        ModelIterator p_iter, boolean p_close) throws Exception {

        SpatialBounds bounds =
            this.hasBoundingBox(p_dataset.getCRS());
        // p_close is honoured on this early return, and the finally block below also closes the
        // iterator when reading blocks fails.
        if(bounds == null) {
            if(p_close) p_iter.close();
            return new SpatialInformationObject[0];
        }

        ArrayList<SpatialInformationObject> objects =
            new ArrayList<SpatialInformationObject>(100);

        try {
            int stype = 
                p_iter.getModelDefinition().
                getSpatialObjectType();
            // For non-point models no block is read and the result is empty.
            if(stype == SpatialPoint.TYPE) {

                Model m;
                while((m = p_iter.nextBlock()) != null) {
                    this.addMatchingObjects(p_dataset, m, objects);
                }
            }
        }finally {
            if(p_close) {
                p_iter.close();
            }
        }
        return objects.toArray(new SpatialInformationObject[0]);
    }

    @Override
    public final void printInfo() {
        Message.print(
            "RayRestriction", 
            "[RayRestriction:" +
            "point0=" + this.point0 +
            ",point1=" + this.point1 +
            ",radius=" + this.radius + "]");
    }
}
