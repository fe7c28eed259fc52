package com.torvibex.orbit.core.render.symbol.dataset;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.factory.ADataSetFactory;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.system.dataset.driver.ResourcePool;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.itemio.ItemInput;

import java.util.Properties;

/**
 * Internal class used to read DataSet symbols. These are symbols displaying a dataset of objects.
 */
public final class DataSetSymbolReader {
    // No creation of this class
    private DataSetSymbolReader() {}

    /**
     * Test if the specified resource can be used to load a dataset symbol.
     * @param resource Resource to test.
     * @return True if the resource is likely to be a dataset symbol.
     */
    public static boolean acceptsResource(String resource) {
        // The extension check ignores case. A null resource throws NullPointerException.
        resource = resource.toLowerCase();

        return resource.endsWith(".ovf"); // Vector file only
    }

    /**
     * Load a dataset symbol.
     * @param name Symbol name
     * @param resource Resource containing a vector data format.
     * @param pool Current resource pool.
     * @param configuration Possibly in-memory symbol configuration.
     * @return Loaded dataset symbol. Null if that symbol could not be loaded.
     * @throws Exception If an error occurs.
     */
    public static DataSetSymbol read(String name, String resource, ResourcePool pool, Properties configuration,
                                     ADataSetFactory dataSetFactory)
            throws Exception {
        // A resource the factory cannot open yields a null symbol rather than an exception.
        DataSet dataSet = dataSetFactory.openADataSet(pool, resource, false, null);
        if (dataSet == null) {
            return null;
        }

        // Create the models using the dataset and the legend
        Model[] models = ModelMerger.createModels(dataSet);
        // The default legend is built first so it stays in use when no legend file exists or it
        // cannot be read.
        Legend legend = LegendFactory.createDefaultModelsLegend(new DataSetDescription(resource), models);
        // The legend file has the same path as the data, with the extension replaced by "olg".
        String legendResource = FileSystem.replaceExtension(resource, "olg");

        // If a legend file exist in the resource folder, use it instead of the default legend
        if (pool.hasResource(legendResource)) {
            ItemInput input = pool.readResource(legendResource);
            if (input != null) {
                legend = LegendStore.readLegendFromStream(input);
                pool.closeRead(input);
            }
        }

        // The constructor rescales these models according to the configuration.
        return new DataSetSymbol(name, models, legend, configuration);
    }
}
