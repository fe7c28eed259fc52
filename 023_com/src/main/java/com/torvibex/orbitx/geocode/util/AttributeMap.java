package com.torvibex.orbitx.geocode.util;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdComparator;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeComparator;
import com.torvibex.orbit.core.object.attribute.AttributeRestrictionItem;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Helper class to store a map from an attributevalue to a SpatialObject.
 */
final class AttributeMap {
    /**
     * Create a map with all objects from the given model. The model will be
     * searched for all groups of the given attributeset and attribute and an
     * index will be created for all diffeent attribute-values found.
     * 
     * @param dataSet
     *      DataSet where the model is located in
     * @param model
     *      Model to index
     * @param attributeSetDefinition
     *      AttributeSet to index
     * @param attributeDefinition
     *      Attribute to index
     * @throws Exception
     *      A problem occurred accessing the model data
     */
    AttributeMap(DataSet dataSet, Model model,
            AttributeSetDefinition attributeSetDefinition,
            AttributeDefinition attributeDefinition) throws Exception {
        // Built once from a full scan of the model; later changes to the model are not reflected
        // in this index.
        this.modelDefinition = model.getDefinition();
        this.attributeSetDefinition = attributeSetDefinition;
        this.attributeDefinition = attributeDefinition;

        Message.print("AttributeMap", "Creating index on attribute '"
                + attributeSetDefinition.getName() + ":"
                + attributeDefinition.getName() + "' in model "
                + modelDefinition.getId());

        // Keys are ordered and matched by AttributeComparator, not equals(), so lookup values must
        // be comparable by it against the stored attribute values.
        this.index = new TreeMap<Object, ArrayList<SpatialInformationObject>>(
                new AttributeComparator());

        int index = attributeSetDefinition.indexOf(attributeDefinition
                .getName());

        for (int i = 0; i < model.getObjectCount(); i++) {
            SpatialInformationObject object = model.getObject(i);
            // One object can yield several values and is filed under each. A value repeated within
            // one object's values puts that object twice into the same list.
            Object[] values = object.getAttributeValuesAt(dataSet,
                    modelDefinition, this.attributeSetDefinition,
                    this.attributeDefinition, index);
            for (Object value : values) {
                ArrayList<SpatialInformationObject> objects = this.index
                        .get(value);
                if (objects == null) {
                    objects = new ArrayList<SpatialInformationObject>(1);
                    this.index.put(value, objects);
                }
                objects.add(object);
            }
        }

        // Sort all ArrayList in the index on ObjectID

        ObjectIdComparator comp = new ObjectIdComparator();
        // Every list must be sorted by object id: IndexedDataSet.intersect checks membership in
        // these lists with SortedObjectList.contains.
        for (Object value : this.index.keySet()) {
            Collections.sort(this.index.get(value), comp);
        }
        Message.print("AttributeMap", "Indexed " + this.index.size()
                + " different values of " + model.getObjectCount() + " objects");
    }

    /**
     * Check if the given AttributeRestrictionItem matches to this map
     * 
     * @param modelId
     *      Model identifier
     * @param ari
     *      AttributeRestrictionItem to check
     * @return true when the AttributeRestrictionItem matches the model,
     *      attributeset and attribute of this map, false otherwise
     */
    final boolean matches(long modelId, AttributeRestrictionItem ari) {
        // A map matches only its own model id, attribute-set name and attribute name; the allowed
        // values play no part.
        if (modelId != this.modelDefinition.getId()) {
            return false;
        }
        if (!this.attributeSetDefinition.hasName(ari.getAttributeSetName()))
            return false;
        if (!this.attributeDefinition.hasName(ari.getAttributeName())) {
            return false;
        }
        return true;
    }

    /**
     * Lookup the values in the AttributeRestrictionItem and create a list of
     * all SpatialInformationObjects that match.
     * 
     * @param ari
     *      AttribtueRestrictionItem to perform the lookup
     * @return
     *      a list of SpatialInformationOjects with ordered objectids
     */
    final ArrayList<SpatialInformationObject> lookup(
            AttributeRestrictionItem ari) {
        Object[] values = ari.getAllowedValues();
        // The single-value path returns the index's own list, not a copy, so callers must not
        // modify it.
        if (values.length == 1) {
            ArrayList<SpatialInformationObject> objects = this.index
                    .get(values[0]);
            if (objects == null)
                objects = new ArrayList<SpatialInformationObject>(0);
            return objects;
        }

        // Merge items
        ArrayList<SpatialInformationObject> result = new ArrayList<SpatialInformationObject>();
        // An object filed under several of the requested values would otherwise be added once per
        // value; the id set keeps one entry per object.
        TreeSet<Long> ids = new TreeSet<Long>();
        for (Object value : values) {
            ArrayList<SpatialInformationObject> objects = this.index.get(value);
            if (objects != null) {
                for (SpatialInformationObject object : objects) {
                    Long oid = object.getObjectId();
                    if (!ids.contains(oid)) {
                        result.add(object);
                        ids.add(oid);
                    }
                }
            }
        }

        // Sort items on objectId
        Collections.sort(result, new ObjectIdComparator());
        // Lists are concatenated per value, so the sort is needed to restore object-id order. An
        // empty values array also comes here and returns an empty list.
        return result;
    }

    /** ModelDefinition of the index */
    private ModelDefinition modelDefinition;

    /** AttributeSetDefinition of the index */
    private AttributeSetDefinition attributeSetDefinition;

    /** AttributeDefinition of the index */
    private AttributeDefinition attributeDefinition;

    /** Index with the objects based on the objects attribute index */
    private TreeMap<Object, ArrayList<SpatialInformationObject>> index;
}
