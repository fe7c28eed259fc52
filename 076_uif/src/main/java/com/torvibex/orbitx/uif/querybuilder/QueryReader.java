package com.torvibex.orbitx.uif.querybuilder;

import com.torvibex.orbit.core.filter.AttributeSetFilter;
import com.torvibex.orbit.core.filter.ext.AttributeRestriction;
import com.torvibex.orbit.core.filter.ext.AttributeSetCombinationFilter;
import com.torvibex.orbit.core.filter.ext.CombinedAttributeSetFilter;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.resource.Resources;

import java.util.ArrayList;

/**
 * Turns a stored query resource into filter objects. Conditions may nest, because a key with
 * Condition children is read like the root.
 */
public final class QueryReader {

    /**
     * Create an attribute restriction from a single condition key.
     *
     * @param a_modelDefinition
     * @param a_key
     * @return the restriction, or null if the attribute set or attribute is unknown
     */
    private static AttributeRestriction createAttributeRestriction(
            ModelDefinition a_modelDefinition, DataKey a_key) {
        String attributeSetName= a_key.getChild("AttributeSetName").getValue();
        AttributeSetDefinition attributeSetDefinition= a_modelDefinition
                .findAttributeSet(attributeSetName);
        if (attributeSetDefinition == null) {
            return null;
        }
        // Create the attribute restriction :
        String attributeName= a_key.getChild("AttributeName").getValue();
        AttributeDefinition attributeDefinition= attributeSetDefinition
                .find(attributeName);
        if (attributeDefinition == null) {
            return null;
        }
        String operator= a_key.getChild("Operator").getValue();
        // Values are converted with the attribute's own valueFromString and kept in stored order.
        ArrayList list= new ArrayList();
        DataKey[] children= a_key.getChildren("Value");
        for (int i= 0; i < children.length; i++) {
            list.add(attributeDefinition
                    .valueFromString(children[i].getValue()));
        }
        return new AttributeRestriction(attributeSetName, attributeName,
                operator, list.toArray());
    }

    /**
     * Combine the filters of the given condition keys, left to right, with
     * the given connector operators.
     *
     * @param a_modelDefinition
     * @param a_keys
     * @param a_connectors
     * @return the combined filter, or null if one condition can't be read
     */
    private static AttributeSetFilter createCombinedFilter(
            ModelDefinition a_modelDefinition, DataKey[] a_keys,
            DataKey[] a_connectors) {
        // a_keys is never empty here, since createFilter handles the no-condition case first.
        // Filters fold left with no precedence: A AND B OR C becomes OR(AND(A,B),C).
        AttributeSetFilter attributeSetFilter= createFilter(a_modelDefinition,
                a_keys[0]);
        if (attributeSetFilter == null) {
            return null;
        }
        for (int i= 1; i < a_keys.length; i++) {
            AttributeSetFilter secondFilter= createFilter(a_modelDefinition,
                    a_keys[i]);
            if (secondFilter == null) {
                return null;
            }
            // Connector i-1 sits between conditions i-1 and i.
            String operator= a_connectors[i - 1].getValue();
            attributeSetFilter= new CombinedAttributeSetFilter(operator,
                    new AttributeSetFilter[] {
                            attributeSetFilter, secondFilter });
        }
        return attributeSetFilter;
    }

    /**
     * Create the filter of a key: a restriction if it has no conditions,
     * else the combination of its conditions.
     *
     * @param a_modelDefinition
     * @param a_key
     * @return
     */
    private static AttributeSetFilter createFilter(
            ModelDefinition a_modelDefinition, DataKey a_key) {
        // With no Condition children the key is itself a single condition, and its Operator child
        // is the comparison operator rather than a connector.
        DataKey[] keys= a_key.getChildren("Condition");
        if (keys.length == 0) {
            return createAttributeRestriction(a_modelDefinition, a_key);
        }
        DataKey[] connectors= a_key.getChildren("Operator");
        // Each pair of neighbouring conditions needs exactly one connector, e.g. 3 conditions need
        // 2. A mismatch yields null instead of an index error.
        if (connectors.length != keys.length - 1) {
            return null;
        }
        return createCombinedFilter(a_modelDefinition, keys, connectors);
    }

    /**
     * Read a stored query, looking up its dataset and model definition.
     *
     * @return the query, or null if it can't be resolved
     */
    public static AttributeSetCombinationFilter read(String a_resourceName,
                I_OrbitClient a_orbitClient) throws Exception {
        // A synthetic root makes the top level look like any nested key, so createFilter reads it
        // the same way.
        DataKey _ROOT_= new DataKey("_ROOT_", "");
        _ROOT_.addChildren(Resources.getDataKeys(a_resourceName));
        String dataSetName= _ROOT_.getChild("DataSetName").getValue();
        // A non-numeric ModelId throws NumberFormatException to the caller.
        long modelId= Long.parseLong(_ROOT_.getChild("ModelId").getValue());
        I_DataSet dataSet= a_orbitClient.findDataSet(dataSetName);
        if (dataSet == null) {
            return null;
        }
        ModelDefinition modelDefinition= dataSet.getModelDefinition(modelId);
        if (modelDefinition == null) {
            return null;
        }
        AttributeSetFilter attributeSetFilter= createFilter(modelDefinition,
                _ROOT_);
        if (attributeSetFilter == null) {
            return null;
        }
        return new AttributeSetCombinationFilter(dataSetName, modelId,
                attributeSetFilter);
    }
    
    /**
     * Uses the given dataset and model; stored DataSetName and ModelId are not read, and the
     * result carries the given dataset's name and model id.
     */
    public static AttributeSetCombinationFilter read(String a_resourceName,
            I_DataSet dataSet, ModelDefinition modelDefinition) throws Exception {
DataKey _ROOT_= new DataKey("_ROOT_", "");
_ROOT_.addChildren(Resources.getDataKeys(a_resourceName));
AttributeSetFilter attributeSetFilter= createFilter(modelDefinition,
        _ROOT_);
if (attributeSetFilter == null) {
    return null;
}
return new AttributeSetCombinationFilter(dataSet.getDataSetName(),
        modelDefinition.getId(), attributeSetFilter);
}

    /**
     * This class has no instance.
     */
    private QueryReader() {
    }
}
