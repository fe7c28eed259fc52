package com.torvibex.orbitx.geocode.util;

import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SortedObjectList;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeRestrictionItem;

import java.util.ArrayList;

/**
 * IndexedDataSet represents a set of Models and creates indices on the
 * attributes as found in the AttributeRestrictions for speeding up lookups.
 * 
 */
public final class IndexedDataSet {
    /** DataSet beloning to this IndexedDataSet */
    private DataSetUnit dataSetUnit;

    /** Set of AttributeMap to perform lookups in Attributes */
    private ArrayList<AttributeMap> attributeMaps;

    /**
     * Maps are created lazily per model, attribute set and attribute and kept for the lifetime of
     * this object; they are never rebuilt.
     */
    public IndexedDataSet(DataSetUnit dataSetUnit) {
        this.dataSetUnit = dataSetUnit;
        this.attributeMaps = new ArrayList<AttributeMap>();
    }

    public IndexedDataSet(Model[] models) {
        this(new DataSetUnit("IndexedDataSet", models, null));
    }

    public IndexedDataSet(Model model) {
        this(new Model[] { model });
    }

    /**
     * Given a model identifier, and AttributeRestrictionItem, search for the
     * corresponding AttributeMap and create an index if necessary.
     * 
     * @param modelId
     *      Model identifier to search for
     * @param ari
     *      AriributeRestrictionItem containing the attributeset, attribute and
     *      values to search for.
     * @return
     *      AttributeMap matching the given model, attributeset and attribute
     * @throws Exception
     *      Error accessing the data
     */
    private AttributeMap findAttributeMap(long modelId,
            AttributeRestrictionItem ari) throws Exception {
        // Search the existing maps
        for (AttributeMap map : this.attributeMaps) {
            // At most one map is built per model, attribute-set and attribute combination; the
            // first match found is reused.
            if (map.matches(modelId, ari))
                return map;
        }

        // Create a new map
        Model model = this.dataSetUnit.findModel(modelId);
        // A missing model, attribute set or attribute throws before any map is built or cached.
        if (model == null)
            throw new RuntimeException("IndexedDataSet : Model " + modelId
                    + " not found");

        ModelDefinition modelDef = model.getDefinition();
        AttributeSetDefinition asd = modelDef.findAttributeSet(ari
                .getAttributeSetName());
        if (asd == null)
            throw new RuntimeException("IndexedDataSet : Attributeset '"
                    + ari.getAttributeSetName() + "' not found in " + modelDef);

        AttributeDefinition ad = asd.find(ari.getAttributeName());
        if (ad == null)
            throw new RuntimeException("IndexedDataSet : Attribute '"
                    + ari.getAttributeName() + "' not found in " + asd);

        // Building the map scans every object of the model, so the first lookup on an attribute
        // costs a full pass.
        AttributeMap map = new AttributeMap(this.dataSetUnit, model, asd, ad);
        this.attributeMaps.add(map);

        return map;
    }

    /**
     * Create an intersection of two arrays with SpatialInformationObjects.
     * 
     * @param result
     *      all SpatialInformationObjects of the previous items or null of none
     *      have been added yet
     * @param items
     *      all SpatialInformationObjects of the current items
     * @return
     *      the merged arraylist containing only the spatialinformationobjects
     *      of the intersection of the previous items and the current items
     */
    private static ArrayList<SpatialInformationObject> intersect(
            ArrayList<SpatialInformationObject> result,
            ArrayList<SpatialInformationObject> items) {
        // On the first restriction item the lookup list is taken as-is, which may be the map's own
        // list.
        if (result == null)
            return items;
        // An empty side makes the intersection empty, and that empty list is returned unchanged.
        if (items.size() == 0)
            return items;
        if (result.size() == 0)
            return result;

        ArrayList<SpatialInformationObject> srcList;
        ArrayList<SpatialInformationObject> dstList;

        // The smaller list is walked and searched for in the larger. The larger must be sorted by
        // object id. The output keeps the smaller list's sorted order, so it stays valid for the
        // next round. With equal sizes, items is walked.
        if (result.size() < items.size()) {
            srcList = result;
            dstList = items;
        }
        else {
            srcList = items;
            dstList = result;
        }
        // Src is the smallest list
        // Dst is the biggest list

        // Filter all items that are not in dst
        ArrayList<SpatialInformationObject> all = new ArrayList<SpatialInformationObject>(
                srcList.size());
        for (int i = 0; i < srcList.size(); i++) {
            SpatialInformationObject sio = srcList.get(i);
            if (SortedObjectList.contains(dstList, sio.getObjectId()))
                all.add(sio);
        }

        return all;
    }

    /**
     * Given an attribute restrcition, and a model in a dataset, return all the
     * SpatialInformationOjects that match all the items of the restriction.
     * 
     * @param modelId
     *      Identifier of the model to search in
     * @param ar
     *      AttributeRestriction with multiple AttributeRestrictionItems. These
     *      itmes are taken in an AND relation. If more than one value is
     *      specified for an item, an OR relation exists between these values.
     * @return
     *      An array of SpatialInformationObject that match the combined AND
     *      filter of the attribute restriction.
     * @throws Exception
     *      error accessing the data
     */
    public final SpatialInformationObject[] getObjects(long modelId,
            AttributeRestriction ar) throws Exception {
        ModelDefinition md = this.dataSetUnit.getModelDefinition(modelId);
        if (md == null)
            throw new RuntimeException("IndexedDataSet : Model " + modelId
                    + " not found");

        ArrayList<SpatialInformationObject> items = null;
        // With no items, the loop would leave items null, so an empty restriction is rejected.
        if (ar.getRestrictionCount() == 0)
            throw new RuntimeException(
                    "IndexedDataSet : No items have been added to the restriction");
        for (int i = 0; i < ar.getRestrictionCount(); i++) {
            AttributeRestrictionItem ari = ar.getRestriction(i);
            AttributeMap map = findAttributeMap(modelId, ari);
            ArrayList<SpatialInformationObject> subitems = map.lookup(ari);
            items = intersect(items, subitems);
            // Once empty, no later item can add objects back.
            if (items.size() == 0)
                break;
        }

        if (ar.getRestrictionCount() > 1) {
            // All objects up till now have at least one restriction item which
            // matches the AttributeRestriction. We have to recheck if all
            // items match the restrictions.
            for (int i = items.size() - 1; i >= 0; i--) {
                // Walking backwards lets remove(i) run without skipping the element after it.
                SpatialInformationObject sio = items.get(i);
                if (!ar.checkObject(this.dataSetUnit, md, sio))
                    items.remove(i);
            }
        }

        // toArray copies, so the index's own list is never handed out; the result is ordered by
        // object id.
        return items.toArray(new SpatialInformationObject[0]);
    }
}
