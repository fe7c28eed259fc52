/*
 * Base for restrictions that filter spatial objects, adapting the DataSet-based ObjectRestriction
 * calls to spatial methods that take the dataset's DataSetDescription instead. Subclasses supply
 * the bounding box, the per-object test and the per-model query, while the iterator query has an
 * empty default. Static helpers treat a null restriction as accepting everything, and re-express a
 * view restriction in a dataset's CRS before a query when the two CRS differ and conversion
 * applies.
 */
package com.torvibex.orbit.core.object.spatial.restriction;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

public abstract class SpatialRestriction extends ObjectRestriction {

    /**
     * Package-private, so subclasses can only be declared in this package.
     */
    SpatialRestriction() {
    }

    /** @return null if there are no usable bounds in the given CRS. */
    public abstract SpatialBounds hasBoundingBox(
        String p_crs) throws Exception;

    public abstract boolean checkSpatialObject(
        DataSetDescription p_dataset,
        ModelDefinition p_definition,
        SpatialInformationObject p_object)
        throws Exception;

    @Override
    public boolean checkObject(
        DataSet p_dataSet,
        ModelDefinition p_definition,
        SpatialInformationObject p_object) throws Exception {
        // Unwraps the DataSet to its description so subclasses only deal with descriptions.
        return this.checkSpatialObject(
            p_dataSet.getDataSetDescription(),
            p_definition,
            p_object);
    }

    public abstract SpatialInformationObject[] getModelSpatialObjects(
        DataSetDescription p_dataset, Model p_model) throws Exception;

    @Override
    public SpatialInformationObject[] getModelObjects(
        DataSet p_dataSet, Model p_model) throws Exception {
        return this.getModelSpatialObjects(
            p_dataSet.getDataSetDescription(), p_model);
    }

    /**
     * This default reads nothing and does not close the iterator even when p_close is true;
     * RayRestriction and ViewRestriction override it.
     */
    public SpatialInformationObject[] getModelIteratorSpatialObjects(
        DataSetDescription p_dataset, 
        ModelIterator p_iter, boolean p_close) throws Exception {
        return new SpatialInformationObject[0];
    }

    @Override
    public SpatialInformationObject[] getModelIteratorObjects(
        DataSet p_dataSet, 
        ModelIterator p_iter, boolean p_close) throws Exception {
        return this.getModelIteratorSpatialObjects(
            p_dataSet.getDataSetDescription(), p_iter, p_close);
    }

    public static boolean accepts(
        SpatialRestriction p_restriction,
        DataSetDescription p_dataset,
        ModelDefinition p_definition,
        SpatialInformationObject p_object) throws Exception {
        // A null restriction accepts every object, so rejects returns false for it.
        if(p_restriction == null) {
            return true;
        }
        if(!p_restriction.checkSpatialObject(
               p_dataset,
               p_definition,
               p_object)) {
            return false;
        }
        return true;
    }

    public static boolean rejects(
        SpatialRestriction p_restriction,
        DataSetDescription p_dataset,
        ModelDefinition p_definition,
        SpatialInformationObject p_object) throws Exception {
        boolean res = accepts(
            p_restriction, p_dataset, 
            p_definition, p_object);
        return !res;
    }

    public static SpatialRestriction create(
        ViewDefinition p_view) {
        // Gives null when the view is null, as ViewRestriction.create does.
        return ViewRestriction.create(p_view);
    }

    public static SpatialRestriction checkQuerySpatialRestriction(
        SpatialRestriction p_restriction, 
        DataSetDescription p_datasetDesc) {
        // Only view restrictions are adjusted; any other restriction, including RayRestriction, is
        // returned unchanged.
        if(p_restriction instanceof ViewRestriction) {
            ViewRestriction restr =
                (ViewRestriction)p_restriction;
            ViewDefinition view =
                restr.getView();

            if(view.getCRS() == null) {
                // Not possible to check this.
                return p_restriction;
            }
            if(p_datasetDesc == null) {
                // Not possible to check this.
                return p_restriction;
            }
            if(p_datasetDesc.getCRS() == null) {
                // Not possible to check this.
                return p_restriction;
            }
            // CRS names are compared ignoring case, so 'abc' and 'ABC' count as the same CRS and
            // no conversion happens.
            if(Strings.equalsIgnoreCase(
                   view.getCRS(),
                   p_datasetDesc.getCRS())) {
                // CRS matches. Change not needed.
                return p_restriction;
            }
            // 3D views, and datasets whose type is PointCloud in any letter case, keep the
            // original restriction even when the CRS differ.
            if(view.is3D()) {
                return p_restriction;
            }

            String etype =
                p_datasetDesc.getDataType();
            if(etype != null) {
                if(Strings.equalsIgnoreCase(
                       etype, "PointCloud")) {
                    return p_restriction;
                }
            }

            //
            // Reprojection is needed.
            //

            Message.print(
                "SpatialRestriction",
                "Converting view CRS '" +
                view.getCRS() + "' to dataset CRS '" +
                p_datasetDesc.getCRS() +
                "' for '" + 
                p_datasetDesc.getDataSetName() + "'");

            // The result is a plain ViewRestriction, so the layer, Z model, legend setup and
            // modifier set of a ViewLayerRestriction are not carried over; a failed conversion
            // gives null to the caller.
            view = ViewDefinition.forDataSet(
                view,
                p_datasetDesc);
            if(view == null) {
                Message.printWarning(
                    "SpatialRestriction",
                    "Failed to convert view");
                return null;
            }

            SpatialRestriction newRestr =
                new ViewRestriction(view);
            return newRestr;
        }else {
            return p_restriction;
        }
    }

    /**
     * Wraps the view in a temporary restriction so the same CRS rules apply, then returns the
     * possibly converted view; null means the view was null or conversion failed, while a null
     * description returns the view unchanged.
     */
    public static ViewDefinition checkQueryViewRestriction(
        ViewDefinition p_view, 
        DataSetDescription p_datasetDesc) {
        if(p_view == null) {
            return null;
        }

        if(p_datasetDesc == null) {
            return p_view;
        }

        SpatialRestriction restriction =
            new ViewRestriction(p_view);

        restriction =
            checkQuerySpatialRestriction(
                restriction, p_datasetDesc);
        if(restriction == null) {
            return null;
        }

        ViewRestriction vr =
            (ViewRestriction)restriction;
        p_view =
            vr.getView();
        return p_view;
    }
}
