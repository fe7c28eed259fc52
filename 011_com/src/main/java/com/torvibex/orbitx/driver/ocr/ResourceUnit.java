package com.torvibex.orbitx.driver.ocr;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.tool.message.Message;

import java.util.Properties;

/**
 * A resource group-unit is an object that is a part of a group. It holds the
 * name of the resource and the driver that is used to read it, and the data
 * set once the unit has been opened.
 */
final class ResourceUnit {

    /* ResourceUnit variables */

    /**
     * The name of this unit (file-name)
     */
    private String name;

    /**
     * The driver properties of this unit
     */
    private Properties properties;

    /**
     * The name of the resource driver that is used to open this unit
     */
    private String driverName;

    /* Variables for the instantiated resource */

    /**
     * The model-id for this unit
     */
    private long modelId;

    /**
     * The instantiated data set
     */
    private DataSet dataSet;

    /**
     * Tests if this object has been initialised with a data set, i.e. if the
     * attachDataSet method has been called
     */
    private boolean initialised;

    /* Constructor */

    /**
     * Creates a new resource group-unit with the specified name and driver.
     * The properties argument is not stored.
     *
     * @param name       The name of the resource
     * @param properties The properties of the resource
     * @param driverName The name of the driver instance to use
     */
    ResourceUnit(final String name, final Properties properties,
                 final String driverName) {
        this.name = name;
        this.properties = null;
        this.driverName = driverName;
    }

    /* Group-unit control methods */

    final String getName() {
        return name;
    }

    final String getDriverName() {
        return driverName;
    }

    /**
     * Initialises the group-unit with the instance of the data set that
     * has been opened for it.
     *
     * @param modelId    The model-identifier assigned to this group-unit
     * @param dataSet    The instantiated data set
     * @throws Exception
     */
    final void attachDataSet(final long modelId, final DataSet dataSet)
            throws Exception {
        // The group id of this unit's first model, not an id from the unit's own file.
        this.modelId = modelId;
        this.dataSet = dataSet;
        // This flag is not reset by close.
        this.initialised = true;
    }

    /**
     * Closes the local resources for this resource unit.
     */
    final void close() {
        // The data set is null when attachDataSet never ran, for example after a failed open. Then
        // close only clears the fields.
        if (dataSet != null) {
            try {
                // Errors are logged, not thrown, so the caller can go on closing the other units.
                dataSet.close();
            } catch (final Exception exception) {
                Message.printError("ResourceUnit", exception,
                        "Error while closing resource dataset"
                );
            }
        }
        // Deallocate dynamic storage
        name = null;
        // After close, getName and getDriverName return null, so a closed unit cannot be opened
        // again.
        properties = null;
        driverName = null;
        dataSet = null;
    }

}
