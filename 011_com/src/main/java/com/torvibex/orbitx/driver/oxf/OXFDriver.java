/*
 * Lets the resource driver framework read and write OXF XML files as whole in-memory datasets.
 * openResource only records the pool, resource name and properties. The first readResource parses
 * the XML through OXFReader into models and caches them in a MemoryDataSet buffer, and later reads
 * return that buffer until closeResource or resetResource drops it. writeResource turns a dataset
 * into models, drops the buffer and writes the models through OXFWriter as UTF-8. openResource
 * must come before any read or write, and every access to the shared buffer happens while holding
 * the one lock object.
 */
package com.torvibex.orbitx.driver.oxf;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.system.dataset.driver.FormatProperties;
import com.torvibex.orbit.system.dataset.driver.ResourceDriver;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceFormat;
import com.torvibex.orbit.system.dataset.driver.ResourcePool;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Versions;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.ItemInputStream;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.StatusList;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.util.Properties;

import org.w3c.dom.Element;

public final class OXFDriver implements ResourceDriver {
    private DataSet context; // The working context
    // The data buffer
    private DataSet buffer; // The shared buffer
    /**
     * Created once in the constructor and used by every method that touches buffer, so a read and
     * a close from different threads cannot interleave.
     */
    private Object lock; // The shared buffer lock
    // The resource parameters
    private ResourcePool pool; // The parent pool, null when accessing local system file
    private String resourceName; // The resource name
    private Properties properties; // The resource properties

    public OXFDriver() {
        lock = new Object();
    }

    @Override
    public final DataSet getContext() {
        return context;
    }

    @Override
    public final void setContext(DataSet context) {
        this.context = context;
    }

    /**
     * The flags describe what an OXF resource can hold, for example several models, empty models
     * and Z and M coordinates, but no image spatial objects.
     */
    public final ResourceDriverInfo getDriverInfo() throws Exception {
        // Create driver format properties objects
        Properties fmtProp = FormatProperties.createDefaultProperties();
        // Set resource supported features
        FormatProperties.setBoolean(fmtProp, "ALLOWS_MULTIPLE_MODELS", true);
        FormatProperties.setBoolean(fmtProp, "ALLOWS_NO_MODELS", true);
        FormatProperties.setBoolean(fmtProp, "ALLOWS_EMPTY_MODELS", true);
        // The model related characteristics
        FormatProperties.setBoolean(fmtProp, "PRESERVES_MODEL_IDENTIFIERS", true);
        FormatProperties.setBoolean(fmtProp, "PRESERVES_MODEL_NAMES", true);
        FormatProperties.setBoolean(fmtProp, "STORES_POINT_SPATIAL_OBJECTS", true);
        FormatProperties.setBoolean(fmtProp, "STORES_PATH_SPATIAL_OBJECTS", true);
        FormatProperties.setBoolean(fmtProp, "STORES_IMAGE_SPATIAL_OBJECTS", false);
        FormatProperties.setBoolean(fmtProp, "STORES_STRUCTURE_SPATIAL_OBJECTS", true);
        FormatProperties.setBoolean(fmtProp, "DISTINCT_LINE_OR_AREA_GEOMETRY", true);
        FormatProperties.setBoolean(fmtProp, "STORES_Z_COORDINATE", true);
        FormatProperties.setBoolean(fmtProp, "STORES_M_COORDINATE", true);
        // The attribute related characteristics
        FormatProperties.setBoolean(fmtProp, "ALLOWS_MULTIPLE_ATTRIBUTE_TABLES", true);
        FormatProperties.setBoolean(fmtProp, "PRESERVES_ATTRIBUTE_TABLE_IDENTIFIERS", true);
        FormatProperties.setBoolean(fmtProp, "PRESERVES_ATTRIBUTE_TABLE_NAMES", true);
        FormatProperties.setBoolean(fmtProp, "PRESERVES_ATTRIBUTE_TYPES", true);
        FormatProperties.setBoolean(fmtProp, "PRESERVES_OBJECT_IDENTIFIERS", true);
        FormatProperties.setBoolean(fmtProp, "ALLOWS_MULTIPLE_ATTRIBUTE_ROWS", true);
        FormatProperties.setBoolean(fmtProp, "ALLOWS_NO_ATTRIBUTE_ROWS", true);
        // Other special characteristics
        FormatProperties.setBoolean(fmtProp, "STORES_REFERENCES", true);
        FormatProperties.setBoolean(fmtProp, "STORES_LAYOUT_OBJECTS", true);
        // Get resource format quality relative to the driver.
        float readQ = Numbers.getFloat(Settings.get("driver.oxf.read.quality"), 1.0F);
        float writeQ = Numbers.getFloat(Settings.get("driver.oxf.write.quality"), 1.0F);
        ResourceFormat format = new ResourceFormat("OXF", "Orbit XML File", "1.0",
                "*.oxf", readQ, writeQ, true, false, fmtProp);
        return new ResourceDriverInfo(OXFDriver.class.getName(), "Orbit XML Driver", "Orbit GeoSpatial Technologies",
                Versions.CURRENT_VERSION, new ResourceFormat[] {format});
    }

    @Override
    public final void openResource(ResourcePool pool, String resource, Properties properties) throws Exception {
        this.pool = pool;
        this.resourceName = resource;
        this.properties = properties;
    }

    @Override
    public final void closeResource() throws Exception {
        // Clean the buffer
        synchronized (lock) {
            if (buffer != null) {
                // A close failure is printed and swallowed, so the reference is still set to null
                // and the caller never sees that exception.
                try { buffer.close(); }
                catch (Exception e) {
                    Message.printError(OXFDriver.class.getSimpleName(), e, "Error while closing dataset");
                }
            }
            buffer = null;
        }
    }

    @Override
    public final void resetResource() throws Exception {
        // Only the cached buffer is dropped, while the pool, resource name and properties stay, so
        // the next readResource parses the resource again.
        closeResource();
    }

    public final boolean hasDynamicReading() {
        return false;
    }

    @Override
    public final boolean canReadResource() throws Exception {
        return true;
    }

    @Override
    public final DataSet readResource(boolean local) throws Exception {
        synchronized (lock) {
            // Later calls get the same cached dataset, so edits made to it are seen by every
            // caller until the buffer is dropped.
            if (buffer != null) {
                return buffer;
            }
            // Create the dataset buffer and read content
            Message.print(OXFDriver.class.getSimpleName(), "Creating content buffer of '" + resourceName + "'");
            // Read the oxf xml document
            Model[] models = new Model[0];
            // With a pool, the XML comes through the pool's item stream, and without one the
            // resource name is used as a local file path. A missing local file leaves models
            // empty, so the buffer becomes an empty dataset instead of an error.
            if (pool != null) {
                ItemInput input = pool.readResource(resourceName);
                Element xml = XMLDocuments.readDocument(new ItemInputStream(input)).
                        getDocumentElement();
                models = OXFReader.read(xml);
                pool.closeRead(input);
            }
            else if (FileSystem.fileExists(resourceName)) {
                Element xml = XMLDocuments.readDocument(resourceName).getDocumentElement();
                models = OXFReader.read(xml);
            }
            // Create the dataset buffer for models and return the buffer
            buffer = new MemoryDataSet(new DataSetDescription(resourceName),
                    DataSetPermissions.FULL_EDITING, models, null, resourceName, null, null);
            return buffer;
        }
    }

    @Override
    public final boolean canWriteResource() throws Exception {
        return true;
    }

    @Override
    public final void writeResource(DataSet data, boolean forced, StatusList status) throws Exception {
        if (forced) {
            return;
        }
        // The models are built before the cached buffer is dropped, as data may be that buffer.
        Model[] models = ModelMerger.createModels(data);
        // Drops the cached buffer, so a later readResource reloads the file just written
        // instead of returning the old content.
        resetResource();
        // The writer buffers 64*1024 = 65536 characters and encodes as UTF-8, and closing it
        // flushes what OXFWriter wrote.
        BufferedWriter bOut = new BufferedWriter(new OutputStreamWriter(
                FileSystem.openOutputStream(resourceName), "utf-8"), 64*1024);
        OXFWriter.write(models, bOut, true);
        bOut.close();
    }
}
