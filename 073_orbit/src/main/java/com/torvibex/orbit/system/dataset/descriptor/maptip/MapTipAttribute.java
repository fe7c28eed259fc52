/*
 * Stores, for each model id, the attribute set and attribute used as that model's map tip. They
 * are held as "ModelId" children of the configured key, and each child has "AttributeSetName" and
 * "AttributeName" children. initialize must be called first, because every other method reads the
 * stored key. run copies the pairs onto the matching model definitions, and getProperties builds
 * the same key shape back from the definitions. offsetModelIds rewrites the stored ids in place,
 * so later calls match the shifted models.
 */
package com.torvibex.orbit.system.dataset.descriptor.maptip;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.dataset.descriptor.ResourceOperation;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.setting.MetaMappings;

public final class MapTipAttribute implements ResourceOperation {

    private DataKey dataKey;
    private MetaMappings mappings;


    @Override
    public final String getName() {
        return "MapTipAttribute";
    }

    @Override
    public final boolean acceptsName(String name) {
        return Strings.equalsIgnoreCase(name, getName());
    }

    @Override
    public final void initialize(DataKey dataKey,MetaMappings mappings) {
        this.dataKey = dataKey;
        this.mappings = mappings;
    }

    @Override
    public final DataKey getAllProperties() {
        return dataKey;
    }

    @Override
    public final boolean isDataSetOperation(DataSetDescription properties) {
        // Returns false because this operation changes model definitions only and never the data
        // set description.
        return false;
    }

    @Override
    public final boolean isModelOperation(ModelDefinition definition) {
        // Returns true as soon as any stored id equals the model's id. A value that is not a
        // decimal long makes Long.parseLong throw NumberFormatException.
        DataKey[] ids = dataKey.getChildren("ModelId");
        for (int i = 0; i < ids.length; i++) {
            DataKey id = ids[i];
            long oid = Long.parseLong(id.getValue());
            if (Numbers.equalsLong(oid, definition.getId())) return true;
        }
        return false;
    }

    @Override
    public final void run(DataSetDescription properties, ModelDefinition[] definitions) throws Exception {

        DataKey[] ids = dataKey.getChildren("ModelId");
        for (int i = 0; i < ids.length; i++) {
            DataKey id = ids[i];
            long oid = Long.parseLong(id.getValue());
            // Ids with no matching definition are skipped, so the key may name models that are
            // absent from the array.
            ModelDefinition definition = ModelDefinition.find(definitions, oid);
            if (definition != null) {
                // Both names are set together, so a model always gets the pair from one "ModelId"
                // child.
                String ascn = id.getChild("AttributeSetName").getValue();
                String an = id.getChild("AttributeName").getValue();
                definition.setMapTipAttributeSet(ascn);
                definition.setMapTipAttribute(an);
            }
        }
    }

    @Override
    public final DataKey[] getProperties(DataSetDescription properties, ModelDefinition[] definitions) {

        DataKey result = new DataKey("MapTipAttribute", "");

        for (int i = 0; i < definitions.length; i++) {
            ModelDefinition definition = definitions[i];

            String ascn = definition.getMapTipAttributeSet();
            if (ascn == null) ascn = "";

            String an = definition.getMapTipAttribute();
            if (an == null) an = "";

            // A model is written when either name is non-empty, and the other name is then written
            // as "". For example, set "Roads" with no attribute gives AttributeName "".
            if (
                    (Strings.getLength(ascn) > 0) || (Strings.getLength(an) > 0)
                    )
            {

                DataKey id = result.addChild(new DataKey("ModelId", "" + definition.getId()));
                id.addChild(new DataKey("AttributeSetName", ascn));
                id.addChild(new DataKey("AttributeName", an));
            }
        }

        // Returns null, not an empty array, when no model has a map tip set.
        if (result.getChildCount() == 0) return null;

        return new DataKey[]{result};
    }


    @Override
    public final void offsetModelIds(long offset) {
        DataKey[] ids = dataKey.getChildren("ModelId");
        for (int i = 0; i < ids.length; i++) {
            DataKey id = ids[i];
            long mid = Long.parseLong(id.getValue());
            // The new id is written back as a decimal string, so isModelOperation and run see the
            // shifted id afterwards.
            mid = ModelDefinition.offsetModelId(mid, offset);
            id.setValue("" + mid);
        }
    }

}
