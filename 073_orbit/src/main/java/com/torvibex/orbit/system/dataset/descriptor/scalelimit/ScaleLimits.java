/*
 * Moves the smallest and largest scale limits between the configured key's "Smallest" and
 * "Largest" children and the data set description. run applies them to the description, and
 * getProperties reads them back into the same key shape. The class acts on the whole data set, so
 * it has no model ids to offset. initialize must be called before run.
 */
package com.torvibex.orbit.system.dataset.descriptor.scalelimit;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.dataset.descriptor.ResourceOperation;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.setting.MetaMappings;

public final class ScaleLimits implements ResourceOperation {

    private DataKey dataKey;
    private MetaMappings mappings;


    @Override
    public final String getName() {
        return "ScaleLimits";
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
        // Always true, so this operation runs for every data set.
        return true;
    }

    @Override
    public final boolean isModelOperation(ModelDefinition definition) {
        return false;
    }

    @Override
    public final void run(DataSetDescription properties, ModelDefinition[] definitions) throws Exception {

        // A null description is skipped without an error.
        if (properties != null) {

            DataKey it = dataKey.getChild("Smallest");
            if (it != null) {
                if (Strings.getLength(it.getValue()) > 0) {
                    // A missing or empty child leaves the limit unchanged, and so does a value
                    // that yields 0, the fallback passed to getDouble. For example, "2500" sets
                    // 2500.0, but "0" changes nothing.
                    double d = Numbers.getDouble(it.getValue(), 0.0);
                    if (d != 0) properties.getScaleLimits().setSmallestScale(d);
                }
            }

            it = dataKey.getChild("Largest");
            if (it != null) {
                if (Strings.getLength(it.getValue()) > 0) {
                    // The largest limit follows the same rules as the smallest and is applied
                    // independently of it.
                    double d = Numbers.getDouble(it.getValue(), 0.0);
                    if (d != 0) properties.getScaleLimits().setLargestScale(d);
                }
            }
        }
    }

    @Override
    public final DataKey[] getProperties(DataSetDescription properties, ModelDefinition[] definitions) {

        DataKey result = new DataKey("ScaleLimits", "");

        Double d = properties.getScaleLimits().getSmallestScale();
        // A null limit is left out. A set limit is written in Double's string form, for example
        // 2500.0 as "2500.0", which run reads back.
        if (d != null) result.addChild(new DataKey("Smallest", "" + d));

        d = properties.getScaleLimits().getLargestScale();
        if (d != null) result.addChild(new DataKey("Largest", "" + d));

        // Returns null when neither limit is set.
        if (result.getChildCount() == 0) return null;

        return new DataKey[]{result};
    }


    @Override
    public final void offsetModelIds(long offset) {}

}
