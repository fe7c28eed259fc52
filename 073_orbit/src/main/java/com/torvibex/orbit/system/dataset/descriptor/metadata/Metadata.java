/*
 * Copies name/value pairs between the configured key and the data set's metadata properties, where
 * each child of the key becomes one property named by the child's name. It acts on the data set as
 * a whole and never on models, so offsetModelIds has nothing to rewrite. initialize must run
 * before run or getAllProperties.
 */
package com.torvibex.orbit.system.dataset.descriptor.metadata;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.dataset.descriptor.ResourceOperation;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.setting.MetaMappings;

import java.util.Properties;
import java.util.Set;

public final class Metadata implements ResourceOperation {

    private DataKey dataKey;
    private MetaMappings mappings;


    @Override
    public final String getName() {
        return "Metadata";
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
        // Always true whatever description is passed, so this operation runs for every data set.
        return true;
    }

    @Override
    public final boolean isModelOperation(ModelDefinition definition) {
        // Always false, so no model is selected for this operation.
        return false;
    }

    @Override
    public final void run(DataSetDescription properties, ModelDefinition[] definitions) throws Exception {

        // A null description is skipped without an error.
        if (properties != null) {

            MetadataProperties metadata = properties.getMetadataProperties();

            int count = dataKey.getChildCount();
            for (int i = 0; i < count; i++) {
                DataKey key = dataKey.getChildAt(i);
                // Writes into the table returned by getMetadataProperties in place, so existing
                // names are overwritten and other names are kept.
                metadata.setProperty(key.getName(), key.getValue());
            }
        }
    }

    @Override
    public final DataKey[] getProperties(DataSetDescription properties, ModelDefinition[] definitions) {

        DataKey result = new DataKey("Metadata", "");

        MetadataProperties metadata = properties.getMetadataProperties();
        Properties mp = metadata.getProperties();
        // stringPropertyNames also includes names from the table's defaults and returns them in no
        // fixed order, so the order of the children can differ between calls.
        Set<String> names = mp.stringPropertyNames();
        for (String name : names) {
            String value = mp.getProperty(name);
            if (value == null) value = "";
            result.addChild(new DataKey(name + "", value.toString()));
        }
        // Returns null to signal that there is no metadata to write.
        if (result.getChildCount() == 0) return null;

        return new DataKey[]{result};
    }


    // Generic methods.

    @Override
    public final void offsetModelIds(long offset) {}

}
