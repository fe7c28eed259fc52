/*
 * Draws every coordinate of the spatial objects in one named dataset as a 5x5 filled square in
 * device pixels, and offers no selection. Both render and renderDisplayBuffer go through
 * renderCoordinates, which looks up the dataset, checks its scale limits and sets the
 * dataset-to-view coordinate transform on the render manager. It then wraps the dataset in the
 * object filter when there is one and walks each model block by block, drawing point by point. The
 * dataset name and color are data-object properties, so an initializer can set them. Visibility
 * checks match datasets by name and apply the inherited restrictions.
 */
package com.torvibex.orbit.core.render.layer;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.transform.FilteredDataSet;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.core.render.display.DisplayBufferStereo;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.Colors;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 *  A layer which renders coordinates using a filled rectangle.
 */

public final class CoordinateLayer extends AbstractLayer {

    /**
     * getPropertyValue and setPropertyValue compare definitions by identity (==), so lookups only
     * match these exact static instances and never an equal copy.
     */
    private static final DataPropertyDefinition dataSetNameProperty
        = new DataPropertyDefinition("DataSetName", "d", "9", false);
    private static final DataPropertyDefinition colorProperty
        = new DataPropertyDefinition("Color", "c", "9", false);

    /**
     * This array holds only this class's own properties; getPropertyDefinitions chains it onto the
     * inherited list.
     */
    private static final DataPropertyDefinition[] properties = new DataPropertyDefinition[]
        { dataSetNameProperty, colorProperty };

    /**
     * color may be null; renderCoordinates then draws in Color.lightGray.
     */
    public CoordinateLayer(String dataSetName, Color color) {
        this.dataSetName = dataSetName;
        this.color = color;
    }

    public CoordinateLayer(String dataSetName) {
        this(dataSetName, null);
    }

    /**
     * Both fields start null and are filled only by the initializer calling back into
     * setPropertyValue; any failure it raises propagates out of the constructor.
     */
    public CoordinateLayer(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // DataObject
    //
    //////////////////////////////////////////////////////////////////////////

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        // The inherited list is passed in so that definitions not declared here are still listed,
        // and the overrides below hand those to super.
        return new DataPropertyDefinitionList(0, properties, null,
                                              super.getPropertyDefinitions());
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition pd, I_PropertyValueSetter v) throws PropertyNotFoundException {
        if (pd == dataSetNameProperty) {
            v.setString(dataSetName);
        } else if (pd == colorProperty) {
            v.setString(Colors.toString(color));
        } else {
            super.getPropertyValue(pd, v);
        }
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition pd, I_PropertyValueGetter g) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (pd == dataSetNameProperty) {
            dataSetName = g.getString();
        } else if (pd == colorProperty) {
            // If parseColor yields null, the layer keeps working and renders in light gray.
            color = Colors.parseColor(g.getString(), null);
        } else {
            super.setPropertyValue(pd, g);
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Layer
    //
    //////////////////////////////////////////////////////////////////////////

    @Override
    public final Layer copy() {
        // The name and color go through the constructor, while copyTo carries over the state held
        // by AbstractLayer.
        CoordinateLayer l = new CoordinateLayer(dataSetName, color);
        super.copyTo(l);
        return l;
    }

    @Override
    public final Layer changeDataSetName(String dataSetName) {
        // Unlike copy, no copyTo call is made, so the new layer starts without the base-class
        // settings of this one.
        return new CoordinateLayer(dataSetName, color);
    }

    @Override
    public final boolean isCosmetic() {
        return false;
    }

    @Override
    public final String getDataSetName() {
        return dataSetName;
    }

    @Override
    public final boolean isSelectable() {
        return false;
    }

    @Override
    public final void prepareForCheckingVisibility(RenderManager rm) {
        // empty
    }

    @Override
    public final boolean isVisibleDataSet(RenderManager rm, DataSet dataSet) {
        // This is an exact, case-sensitive string match, called on the dataset's name, so a null
        // dataSetName here simply never matches.
        return dataSet.getDataSetName().equals(dataSetName);
    }

    @Override
    public final boolean isVisibleModel(RenderManager rm, DataSet dataSet, ModelDefinition modelDef) {
        // modelDef is ignored, so every model of a matching dataset counts as visible.
        return isVisibleDataSet(rm, dataSet);
    }

    @Override
    public final boolean isVisible(RenderManager rm,
                                   DataSet dataSet, ModelDefinition modelDef,
                                   SpatialInformationObject object, SPath selectionPath,
                                   SpatialBounds objectBounds) {
        // Restrictions are tested before the name match. Any exception is logged and treated as
        // invisible, so one bad object cannot abort the caller's visibility pass.
        try {
            if (!checkRestrictions(dataSet, modelDef, object)) {
                return false;
            }
            return isVisibleDataSet(rm, dataSet);
        } catch (Exception e) {
            Message.printError("CoordinateLayer", e, "Error while checking visibility");
            return false;
        }
    }

    private void renderCoordinates(RenderManager rm, ViewDefinition viewDef, ViewGraphics vg)
        throws Exception {
        // An unknown dataset name draws nothing and logs nothing.
        DataSet dataSet = rm.getDataSetManager().findDataSet(dataSetName);
        if (dataSet == null) {
            return;
        }
        DataSetDescription dataSetDescription = dataSet.getDataSetDescription();
        // Scale limits are tested against the current view; outside them the dataset is skipped
        // with an informational message rather than an error.
        if (!dataSetDescription.getScaleLimits().isVisible(viewDef)) {
            Message.print("CoordinateLayer",
                  "Dataset '"+dataSetName+"' is not visible because of scale limits");
            return;
        }

        // The transform is stored on the render manager and read back per block at the start of
        // drawing; when it is null, coordinates are used as they are.
        rm.setCurrentCoordinateTransform
            (ViewTransform.createForDataSet2(getCoordinateTransform(),
                                                  dataSetDescription,
                                                  viewDef.getCRS()));

        // The filter is initialized with the dataset manager before wrapping, and from here on the
        // FilteredDataSet stands in for the raw dataset.
        ObjectFilter objectFilter = getObjectFilter();
        if (objectFilter != null) {
            objectFilter.initialize(rm.getDataSetManager());
            dataSet = new FilteredDataSet(dataSet, objectFilter);
        }

        ModelDefinition[] modelDefs = dataSet.getModelDefinitions();
        // A null array is a failure and is logged, while an empty array just means there is
        // nothing to draw.
        if (modelDefs == null) {
            Message.printError("CoordinateLayer",
                    "Unable to find data of dataset '"+dataSetName+"' for rendering");
            return;
        }
        if (modelDefs.length == 0) {
            return;
        }

        ObjectIdRestriction objectIdRestriction = getObjectIdRestriction();
        // The view itself is the default spatial restriction; a layer-level spatial restriction
        // replaces it entirely rather than being combined with it.
        SpatialRestriction spatialRestriction = new ViewRestriction(viewDef);
        if (getSpatialRestriction() != null) {
            spatialRestriction = getSpatialRestriction();
        }
        AttributeRestriction attributeRestriction = getAttributeRestriction();
        // This runs once, after all restrictions are gathered and before any model is fetched.
        prepareForRendering(rm);

        for (ModelDefinition md: modelDefs) {
            ModelIterator iter = dataSet.getModel(md.getId(),
                                                  objectIdRestriction,
                                                  spatialRestriction,
                                                  attributeRestriction,
                                                  true, false, null);
            Model model;
            // This label lets the interruption check abandon the rest of a block and move straight
            // to the next block from the iterator.
            blocks:
            while((model=iter.nextBlock())!=null) {
                // The color is resolved per block and set on the graphics before any square of
                // that block is drawn.
                Color c = color;
                if (c == null) {
                    c = Color.lightGray;
                }
                vg.setColor(c);

                // The view transform is saved and replaced by the identity, and t is then applied
                // to each point by hand. Because of this the squares stay 5 pixels wide at any
                // zoom instead of being scaled with the view.
                AffineTransform t = vg.getTransform();
                vg.setTransform(new AffineTransform());

                CoordinateTransform tc = rm.getCurrentCoordinateTransform();
                SpatialBounds clipBounds = viewDef.getClip();

                // Bounds culling happens only when clipBounds is non-null. With a coordinate
                // transform and no view clip, every object is drawn; with neither, the work set's
                // bounds serve as the clip.
                if (clipBounds == null && tc == null) {
                    clipBounds = viewDef.getWorkSet().getSpatialBounds();
                }

                double invScale = viewDef.getInverseScale();
                int count = model.getObjectCount();
                // A single point object is reused for every coordinate, and t.transform(p, p)
                // writes the result back into it in place.
                Point2D.Double p = new Point2D.Double();
                for (int i=0; i<count; i++) {
                    // The check runs once per object, not per coordinate. After an interrupt, each
                    // remaining block is still fetched, but it stops at its first object.
                    if (rm.isInterrupted()) {
                        // skips restoring the transform of this block
                        continue blocks;
                    }
                    SpatialInformationObject object = model.getObject(i);
                    try {
                        if (clipBounds != null) {
                            // Objects whose 2D bounds miss the clip are skipped before their
                            // coordinates are read.
                            if (!object.getSpatialObjectBounds().hasOverlap2D(clipBounds)) {
                                continue;
                            }
                        }
                        SpatialObject so = object.getSpatialObject();
                        if (so == null) {
                            continue;
                        }
                        CoordinateIterator iter2 = so.getCoordinateIterator();
                        while (iter2.hasNext()) {
                            Coordinate coord = iter2.next();
                            if (tc != null) {
                                // A fresh target coordinate is made for each point, so the source
                                // coordinate from the iterator is not written to.
                                Coordinate coord2 = new Coord2dDouble(0, 0);
                                tc.transformTo(coord, coord2);
                                coord = coord2;
                            }
                            p.x = coord.getX();
                            p.y = coord.getY();
                            t.transform(p, p);
                            // The casts truncate toward zero; for example p = (10.7, 20.2) gives
                            // (10, 20), and the rectangle from (8, 18) with size 5 covers pixels
                            // 8..12 and 18..22, centered on the point.
                            int px =  (int) p.x;
                            int py = (int) p.y;                            
                            vg.fillShape(new Rectangle(px-2, py-2, 5, 5));
                        }
                    } catch (Exception e) {
                        // An error in one object is logged with its id and model, and drawing goes
                        // on with the next object.
                        Message.printError("CoordinateLayer", e,
                                "Error while rendering object "+object.getObjectId()+
                                " of model "+model.getId());
                    }
                }

                // The saved view transform is put back once the block is fully drawn.
                vg.setTransform(t);
            }
            // The iterator is closed after its last block, including when blocks were skipped by
            // an interrupt.
            iter.close();
        }
    }

    @Override
    public final Layer render(RenderManager rm, ViewGraphics vg) throws Exception {
        // Every exception is caught and logged here, so render always returns this layer.
        try {
            ViewDefinition viewDef = rm.getViewDefinition();
            renderCoordinates(rm, viewDef, vg);
        } catch (Exception e) {
            Message.printError("CoordinateLayer", e, "Error while rendering dataset coordinates");
        }
        return this;
    }

    @Override
    public final Layer renderDisplayBuffer(RenderManager rm, DisplayBuffer dispBuffer) throws Exception {
        // Unlike render, this method catches nothing, so exceptions from renderCoordinates
        // propagate to the caller.
        if (dispBuffer instanceof DisplayBufferMono) {
            DisplayBufferMono dbm = (DisplayBufferMono) dispBuffer;
            // replace yields a render manager bound to the buffer's own view definition and view
            // buffer, and that manager is the one renderCoordinates writes its coordinate
            // transform to.
            RenderManager rmm = rm.replace(dbm.getViewDefinition(), dbm.getViewBuffer());
            ViewDefinition viewDef = rmm.getViewDefinition();
            ViewGraphics vg = new ViewGraphics(rmm.getViewBuffer());
            renderCoordinates(rmm, viewDef, vg);
            vg.close();
        } else if (dispBuffer instanceof DisplayBufferStereo) {
            DisplayBufferStereo dbs = (DisplayBufferStereo) dispBuffer;

            // Each eye gets its own render manager and graphics. The left view is drawn and closed
            // before the right one starts.
            RenderManager rmm1 = rm.replace(dbs.getLeftViewDefinition(), dbs.getLeftViewBuffer());
            ViewDefinition viewDef1 = rmm1.getViewDefinition();
            ViewGraphics vg1 = new ViewGraphics(rmm1.getViewBuffer());
            renderCoordinates(rmm1, viewDef1, vg1);
            vg1.close();
                
            RenderManager rmm2 = rm.replace(dbs.getRightViewDefinition(), dbs.getRightViewBuffer());
            ViewDefinition viewDef2 = rmm2.getViewDefinition();
            ViewGraphics vg2 = new ViewGraphics(rmm2.getViewBuffer());
            renderCoordinates(rmm2, viewDef2, vg2);
            vg2.close();
        } else {
            // Only mono and stereo buffers are handled; any other kind is rejected with a
            // RuntimeException.
            throw new RuntimeException("CoordinateLayer : Unknown display buffer type "+dispBuffer);
        }
        return this;
    }

    @Override
    public final String toString() {
        return "[CoordinateLayer:dataset='"+dataSetName+"']";
    }

    //////////////////////////////////////////////////////////////////////////

    private String dataSetName;
    /**
     * A null color is allowed and means light gray when drawing.
     */
    private Color color;
}
