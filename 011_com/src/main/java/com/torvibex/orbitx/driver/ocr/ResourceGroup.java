package com.torvibex.orbitx.driver.ocr;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.ResourceDataSet;
import com.torvibex.orbit.core.dataset.transform.MergedDataSet;
import com.torvibex.orbit.core.dataset.transform.MergedModel;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.Files;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * A resource group is a group of resource group-units that are identified
 * and accessed through an instance of this class.
 */
final class ResourceGroup {

	/* Resource group variables */

    /**
     * The name of this group (used to construct the default data-set
     * description)
     */
    private String name;

    /**
     * The units in this group
     */
    private ResourceUnit[] units;

    /**
     * The legend object in this group (if any)
     */
    private Legend legend;

    /**
     * The merged data set that provides access to the data in this group.
     */
    private DataSet dataSet;

    /* Group methods */

    /**
     * Creates a new resource group with the specified name and group-units.
     * Group variables are initialised with null values until set by the
     * initialisation method.
     *
     * @param name      The name of the resource
     * @param unitNames The group-units
     */
    ResourceGroup(final String name, final ResourceUnit[] unitNames) {
        // The units array is kept as given. Initialise attaches data sets to these same objects,
        // and OCRDataSet.close later closes them.
        this.name = name;
        units = unitNames;
    }

    /**
     * Returns the units that are contained by this group
     *
     * @return An array of units
     */
    final ResourceUnit[] getUnits() {
        return units;
    }

    /**
     * Initialises this resource group by opening the data set of each unit,
     * creating one merged model per unit model (numbered sequentially from 1)
     * and instantiating the merged data set of the group.
     */
    final void initialise() throws Exception {
        // Instantiate each of the resources
        long modelId = 1;
        // Model ids run on across units. For example, if the first unit has 3 models they become 1
        // to 3, and the next unit starts at 4.
        final ArrayList<MergedModel> views = new ArrayList<MergedModel>();
        for (final ResourceUnit unit : units) {
            final String filename = unit.getName();
            final String driverName = unit.getDriverName();
            // A unit that fails to open is logged and skipped, so the group still opens with the
            // remaining units.
            try {
                // Instantiate the model-unit data set
                final DataSet dataSet;
                // The driver name is null for units that come from a globally registered group.
                dataSet = new ResourceDataSet(
                        new DataSetDescription(filename), // description
                        null, // properties
                        DataSetPermissions.NO_EDITING, // permissions
                        filename, // fileName
                        driverName, // driverName
                        null, // driverProperties
                        null // dataSetContext
                );
                // Query the data set
                final ModelDefinition[] modelDefinitions =
                        dataSet.getModelDefinitions();
                Message.print("ResourceGroup",
                        "Initialising '" + filename + "', model-id " + modelId
                );
                // The unit records the group id of its first model. Closing the unit later closes
                // this data set.
                unit.attachDataSet(modelId, dataSet);
                // Add a data set model for each of the models
                for (final ModelDefinition modelDefinition : modelDefinitions) {
                    Message.print("ResourceGroup", "Group model '" + modelId +
                            "' is model '" + modelDefinition.getId() +
                            "' of unit '" + filename + "'"
                    );
                    // Each merged model wraps exactly one model of one unit's data set.
                    views.add(
                            new MergedModel(modelId, new DataSet[] {dataSet},
                                    new long[] {modelDefinition.getId()}
                            )
                    );
                    modelId += 1;
                }
            } catch (final Exception exception) {
                Message.printError("ResourceGroup", exception,
                        "Error while initialising resource '" + filename + "'"
                );
            }
        }
        // Construct the metadata for the resource group
        DataSetDescription description = new DataSetDescription(name);
        // Attempt to use the descriptive information that is associated with
        // the globally registered resource group
        final NamedResourceGroup namedGroup;
        namedGroup = NamedResourceGroup.getGlobalGroup(name);
        // A registered group takes precedence. No legend file is looked up for it, even when it
        // has no legend of its own.
        if (namedGroup != null) {
            if (namedGroup.getDataSetDescription() != null) {
                description = namedGroup.getDataSetDescription();
            }
            if (namedGroup.getLegend() != null) {
                legend = namedGroup.getLegend();
            }
        } else {
            // Fetch a legend from a file in the same location with the legend
            // extension
            final String legendName;
            // The legend file sits beside the group file, with the olg extension.
            legendName = Files.replaceExtension(name, "olg");
            if (FileSystem.exists(legendName)) {
                Message.print("ResourceGroup",
                        "Using direct OCR legend file"
                );
                legend = LegendStore.readLegend(legendName);
            }
        }
        // Instantiate the resource group data set
        dataSet = new MergedDataSet(
                description, // dataSetDescription
                DataSetPermissions.NO_EDITING, // dataSetPermissions
                views.toArray(new MergedModel[0]), // mergedModels
                legend // initialLegend
        );
    }

    /**
     * Returns the local resource data set.
     *
     * @return the dataset
     */
    final DataSet getDataSet() {
        // Null until initialise has run.
        return dataSet;
    }

}
