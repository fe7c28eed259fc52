/*
 * Read-only resource driver that opens OCR composite resources as OCRDataSet instances.
 * openResource only records the name and properties. readResource then creates one OCRDataSet per
 * driver under the lock and returns that same instance until closeResource or resetResource closes
 * and forgets it, so openResource must run before the first read. getDriverInfo describes one
 * "OCR" format for "*.ocr" files, with capability flags and read and write quality taken from
 * settings. Writing and pooled opening are refused.
 */
package com.torvibex.orbitx.driver.ocr;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.system.dataset.driver.FormatProperties;
import com.torvibex.orbit.system.dataset.driver.ResourceDriver;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceFormat;
import com.torvibex.orbit.system.dataset.driver.ResourcePool;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Versions;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.StatusList;

import java.util.Properties;

/**
 * The OCR driver is an OCR extension of the orbit data set driver API.
 */
public final class OCRDriver implements ResourceDriver {

    /* Variables for the ocr driver instance */

    /**
     * The data-set context of this driver.
     */
    private DataSet context;

    /**
     * The name of the resource to read
     */
    private String resourceName;

    /**
     * The resource properties
     */
    private Properties properties;

    /**
     * State information : only open the dataset once
     */
    private Object lock;

    /**
     * The ocr dataset instance created by the driver (null until opened)
     */
    private DataSet dataSet;

	/* Constructor */

    public OCRDriver() {
        // Initialise the state information
        lock = new Object();
    }

	/* API methods */

    @Override
    public final DataSet getContext() {
        return context;
    }

    @Override
    public final void setContext(final DataSet dataSet) {
        this.context = dataSet;
    }

	/* Driver methods */

    public final ResourceDriverInfo getDriverInfo() throws Exception {
        // Set up the basic driver information
        final Properties properties;
        // It starts from the default format properties and overrides only the flags listed below.
        properties = FormatProperties.createDefaultProperties();
        FormatProperties.setBoolean(properties, "ALLOWS_MULTIPLE_MODELS", true);
        FormatProperties.setBoolean(properties, "ALLOWS_NO_MODELS", true);
        FormatProperties.setBoolean(properties, "ALLOWS_EMPTY_MODELS", true);
        // Model ids are not preserved because ResourceGroup renumbers every unit model
        // sequentially from 1.
        FormatProperties.setBoolean(properties, "PRESERVES_MODEL_IDENTIFIERS",
                false
        );
        FormatProperties
                .setBoolean(properties, "PRESERVES_MODEL_NAMES", false);
        // Point and path spatial objects are declared as stored, while image and structure objects
        // are not.
        FormatProperties.setBoolean(properties,
                "STORES_POINT_SPATIAL_OBJECTS", true
        );
        FormatProperties.setBoolean(properties,
                "STORES_PATH_SPATIAL_OBJECTS", true
        );
        FormatProperties.setBoolean(properties,
                "STORES_IMAGE_SPATIAL_OBJECTS", false
        );
        FormatProperties.setBoolean(properties,
                "STORES_STRUCTURE_SPATIAL_OBJECTS", false
        );
        FormatProperties.setBoolean(properties,
                "DISTINCT_LINE_OR_AREA_GEOMETRY", true
        );
        // Both Z and M coordinates are declared as stored.
        FormatProperties.setBoolean(properties, "STORES_Z_COORDINATE", true);
        FormatProperties.setBoolean(properties, "STORES_M_COORDINATE", true);
        // Multiple attribute tables and multiple attribute rows are both declared unsupported.
        FormatProperties.setBoolean(properties,
                "ALLOWS_MULTIPLE_ATTRIBUTE_TABLES", false
        );
        FormatProperties.setBoolean(properties,
                "PRESERVES_ATTRIBUTE_TABLE_IDENTIFIERS", false
        );
        FormatProperties.setBoolean(properties,
                "PRESERVES_ATTRIBUTE_TABLE_NAMES", false
        );
        FormatProperties.setBoolean(properties, "PRESERVES_ATTRIBUTE_TYPES",
                false
        );
        FormatProperties.setBoolean(properties,
                "PRESERVES_OBJECT_IDENTIFIERS", false
        );
        FormatProperties.setBoolean(properties,
                "ALLOWS_MULTIPLE_ATTRIBUTE_ROWS", false
        );
        FormatProperties.setBoolean(properties, "ALLOWS_NO_ATTRIBUTE_ROWS",
                false
        );
        FormatProperties.setBoolean(properties, "STORES_REFERENCES", false);
        FormatProperties.setBoolean(properties, "STORES_LAYOUT_OBJECTS", false);
        // Set up the basic ocr format information
        final float readQuality;
        final float writeQuality;
        // The setting value is passed to Numbers.getFloat with 1.00f as the fallback, and the
        // write quality below follows the same pattern.
        readQuality = Numbers.getFloat(Settings.get("driver.ocr.read.quality"),
                1.00f
        );
        writeQuality = Numbers.getFloat(
                Settings.get("driver.ocr.write.quality"), 1.00f
        );
        final ResourceFormat format;
        // The format has the short name "OCR", the file pattern "*.ocr" and format version "1.0",
        // and carries the capability properties built above.
        format =
                new ResourceFormat("OCR", "Orbit Composite Resource", "1.0",
                        "*.ocr", readQuality, writeQuality, true, false,
                        properties
                );
        // Set up the basic information
        return new ResourceDriverInfo(OCRDriver.class.getName(),
                "Orbit Composite Resource Driver",
                "Orbit GeoSpatial Technologies", Versions.CURRENT_VERSION,
                new ResourceFormat[] {format}
        );
    }

    @Override
    public final void openResource(final ResourcePool pool,
                                   final String resourceName, final Properties properties)
            throws Exception {
        // Opening from a resource pool is refused outright; only direct names are accepted.
        if (pool != null) {
            throw new RuntimeException("OCRDriver : Cannot open resource '" +
                    resourceName + "' from a resource pool"
            );
        }
        // Nothing is opened here. The name is used only later, when readResource builds the data
        // set.
        this.resourceName = resourceName;
        this.properties = properties;
    }

    @Override
    public final void closeResource() throws Exception {
        synchronized (lock) {
            if (dataSet != null) {
                // A failing close is logged instead of thrown, so the driver still resets its
                // state.
                try {
                    dataSet.close();
                } catch (final Exception exception) {
                    Message.printError("OCRDriver", exception,
                            "Error while closing dataset"
                    );
                }
            }
            // The reference is cleared even after a failed close, so the next readResource builds
            // a fresh OCRDataSet.
            dataSet = null;
        }
    }

    @Override
    public final void resetResource() throws Exception {
        // A reset is exactly a close; the next read reopens from the stored resource name.
        closeResource();
    }

    /**
     * Opens the dataset represented by this driver, and returns the data set.
     *
     * @return The data set
     * @throws Exception
     */
    private DataSet openDataSet() throws Exception {
        // The lock makes concurrent readers share one OCRDataSet and also orders reads against
        // closeResource.
        synchronized (lock) {
            if (dataSet == null) {
                // This is cheap, because the OCRDataSet constructor only stores the name and the
                // group is read on its first query.
                dataSet = new OCRDataSet(resourceName);
            }
        }
        return dataSet;
    }

    public final boolean hasDynamicReading() {
        return true;
    }

    @Override
    public final boolean canReadResource() throws Exception {
        return true;
    }

    @Override
    public final DataSet readResource(final boolean makeConnection) throws Exception {
        // The makeConnection flag is ignored. Every call returns the same instance until the resource is
        // closed.
        return openDataSet();
    }

    @Override
    public final boolean canWriteResource() throws Exception {
        // Every write is refused: this always returns false and writeResource always throws.
        return false;
    }

    @Override
    public final void writeResource(final DataSet dataSet,
                                    final boolean connect, final StatusList status) throws Exception {
        throw new RuntimeException("OCRDriver : This resource driver does " +
                "not support writing"
        );
    }

}
