package com.torvibex.orbit.core.legend;

import com.torvibex.orbit.core.render.symbol.SymbolLibraryManager;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.dataobject.datakey.DataKeyReader;
import com.torvibex.tool.dataobject.datakey.DataKeyWriter;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.resource.Resources;

/**
 * Read and write legend structure from/to data key.
 */
public final class LegendStore {

    /**
     * This class has only static methods and is never instantiated.
     */
    private LegendStore() { } //Helper class.

    /**
     * Build legend using root data key.
     * @param root Root data key to use.
     * @return Newly created legend.
     * @throws Exception Exception thrown if error during object creation or de-serialization.
     */
    private static Legend buildLegend(DataKey root) throws Exception {
        // When the Name key is missing, the legend is named "Legend". writeLegend omits the key
        // when the name is null, so such a legend reads back as "Legend".
        DataKey dk = root.getChild("Name");
        String name = dk == null?"Legend":dk.getValue();
        boolean showModelNames = false;
        // Only the value "true", in any case, turns this on. Any other value, or a missing key,
        // leaves it false.
        if ((dk = root.getChild("ShowModelNames")) != null) showModelNames = dk.getValue().equalsIgnoreCase("true");
        DataKey[] dkm = root.getChildren("Model");
        LegendSetup[] lsa = new LegendSetup[dkm.length];
        for (int j=0; j<dkm.length; j++) {
            DataKey dkModel = dkm[j];
            // The Model key value holds the model id. A non-numeric value throws
            // NumberFormatException and aborts the whole read.
            long modelId = Long.parseLong(dkModel.getValue());
            // The setup content is the first child, matching the single LegendSetup child that
            // writeLegend adds under each Model key.
            DataKey dkContent = dkModel.getChildAt(0);
            LegendSetup ls = (LegendSetup)DataKeyReader.create(dkContent,LegendSetup.class.getName());
            // The id from the Model key overrides any model id read from the content properties.
            ls.setModelId(modelId);
            lsa[j] = ls;
        }
        // Setups keep the order of the Model keys.
        return new Legend(name,showModelNames,lsa);
    }
    /**
     * Read a legend from a resource.
     * @param resourceName Resource name of file holding legend definition.
     * @return Legend, or null if the resource has no data keys.
     * @throws Exception Exception thrown if error during de-serialization.
     */
    public static Legend readLegend(String resourceName) throws Exception {
        // A placeholder root gathers the top-level keys so buildLegend can find them by name. Only
        // its children are ever written, never the root itself.
        DataKey root = new DataKey("_ROOT_","");
        DataKey dk[] = Resources.getDataKeys(resourceName);
        // A resource with no data keys gives null, not an empty legend.
        if (dk == null) return null;
        root.addChildren(dk);
        return buildLegend(root);
    }
    /**
     * Read a legend from the specified input stream.
     * The reader is chosen from the description of the input (see DataKeyStore).
     * @param in Input stream to read legend from.
     * @return Newly created legend.
     * @throws Exception Exception thrown if error during de-serialization.
     */
    public static Legend readLegendFromStream(ItemInput in) throws Exception {
        DataKey root = new DataKey("_ROOT_","");
        String streamName = in.getDescription();
        // The reader is chosen from the input's description string, which is passed again to the
        // read call.
        DataKeyStore dr = DataKeyStore.getReadInstance(streamName);
        root.addChildren(dr.readFromInput(in,streamName));
        return buildLegend(root);
    }
    /**
     * Write a legend to a resource.
     * @param resourceName Reference of resource holding the legend definition.
     * @param resourceDescription Description of resource holding the legend to write.
     * @param legend Legend to write.
     * @param autoWriteDefaultOrbitSymbolLibrary If true, the symbol library file is checked for the written legend.
     * @return The written legend.
     * @throws Exception Exception thrown if error during serialization.
     */
    public static Legend writeLegend(String resourceName,String resourceDescription,Legend legend,boolean autoWriteDefaultOrbitSymbolLibrary) throws Exception {
        //Write all parameters in a new data key.
        DataKey root = new DataKey("_ROOT_","");
        if (legend.getName() != null) root.addChild(new DataKey("Name",legend.getName()));
        // The flag is only written when true. Its absence reads back as false.
        if (legend.getShowModelNames()) root.addChild(new DataKey("ShowModelNames","true"));
        LegendSetup[] lsa = legend.list();
        for (int j=0; j<lsa.length; j++) {
            LegendSetup ls = lsa[j];

            //Set model id and data.
            DataKey dkModel;
            DataKey dkContent;
            // The model id is stored as the Model key value. addProperties below also writes it as
            // a ModelId property, and on read the key value wins.
            dkModel = root.addChild(new DataKey("Model",""+ls.getModelId()));
            dkContent = dkModel.addChild(new DataKey("LegendSetup",""));
            //Set all properties in the content data key.
            DataKeyWriter.addProperties(ls,dkContent);
        }
        //Write everything to the resource.
        Resources.setDataKeys(resourceName,root.listChildren(),"The legend '" + resourceDescription + "'");
        //Check if OSL file must be updated.
        if (autoWriteDefaultOrbitSymbolLibrary) SymbolLibraryManager.checkOslFile(resourceName,legend);
        // The same legend instance passed in is returned.
        return legend;
    }
}
