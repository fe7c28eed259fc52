/*
 * Adapts OVF reading and writing to the ResourceDriver interface. openResource only records the
 * pool, name and properties. readResource then builds and caches, under a lock, one of two
 * in-memory data sets: a read-only structure buffer of empty models built from the model
 * definitions, or an editable content buffer holding the loaded models. closeResource and
 * resetResource close and drop both caches so the next read rebuilds them. writeResource resets
 * the caches first, then streams the given data set to the named file with options taken from the
 * resource properties.
 */
package com.torvibex.orbitx.driver.ovf;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.dataset.StreamDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.dataset.driver.FormatProperties;
import com.torvibex.orbit.system.dataset.driver.ResourceDriver;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceFormat;
import com.torvibex.orbit.system.dataset.driver.ResourcePool;
import com.torvibex.orbit.system.dataset.driver.request.WriteOptions;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Versions;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.StatusList;

import java.util.Properties;

/**
 * Resource driver for Orbit Vector Files.
 */

public final class OVFDriver implements ResourceDriver
{

    //caches
    /** Context {@link DataSet} of this driver. */
    private DataSet context;
    /**
     * Set by openResource; when non-null, readResource reads content through the pool and never
     * builds a structure buffer, even for structure-only requests.
     */
    private ResourcePool resourcePool;
    /**
     * Serves as the file name, the pool key, and the id of the data set and of the stream.
     */
    private String resourceName;
    /**
     * Consulted only by writeResource, to get the Z, M, joined-attribute and version write
     * options.
     */
    private Properties resourceProperties;
    /**
     * Guards both buffers, so that readResource and closeResource do not build and close a buffer
     * at the same time.
     */
    private Object lock = new Object ();
    private DataSet structureBuffer; //DataSet with empty models created from the model definitions
    /**
     * Once set, readResource returns it for every request until closeResource clears it.
     */
    private DataSet contentBuffer; //DataSet based on content



    /** {@inheritDoc} */
    @Override
    public final DataSet getContext ()
    {
        return context;
    }

    /** {@inheritDoc} */
    @Override
    public final void setContext (DataSet d)
    {
        context = d;
    }

    /** {@inheritDoc} */
    public final ResourceDriverInfo getDriverInfo () throws Exception
    {
        // Version of the driver code, reported separately from the format version set further
        // down.
        String codeVersion = Versions.CURRENT_VERSION;
        String driverName = "OVF";
        String driverDescription = "Orbit Vector File";
        String version = null; //updated below
        String ext = "*.ovf";
        String formatVendor = "Orbit GeoSpatial Technologies";
        // Starts from the default format properties and switches on each capability the format
        // supports; image spatial objects are the only one set to false.
        Properties formatProp = FormatProperties.createDefaultProperties ();
        FormatProperties.setBoolean (formatProp,"ALLOWS_MULTIPLE_MODELS",true);
        FormatProperties.setBoolean (formatProp,"ALLOWS_NO_MODELS",true);
        FormatProperties.setBoolean (formatProp,"ALLOWS_EMPTY_MODELS",true);
        FormatProperties.setBoolean (formatProp,"PRESERVES_MODEL_IDENTIFIERS",true);
        FormatProperties.setBoolean (formatProp,"PRESERVES_MODEL_NAMES",true);
        FormatProperties.setBoolean (formatProp,"STORES_POINT_SPATIAL_OBJECTS",true);
        FormatProperties.setBoolean (formatProp,"STORES_PATH_SPATIAL_OBJECTS",true);
        FormatProperties.setBoolean (formatProp,"STORES_IMAGE_SPATIAL_OBJECTS",false);
        FormatProperties.setBoolean (formatProp,"STORES_STRUCTURE_SPATIAL_OBJECTS",true);
        FormatProperties.setBoolean (formatProp,"DISTINCT_LINE_OR_AREA_GEOMETRY",true);
        FormatProperties.setBoolean (formatProp,"STORES_Z_COORDINATE",true);
        FormatProperties.setBoolean (formatProp,"STORES_M_COORDINATE",true);
        FormatProperties.setBoolean (formatProp,"ALLOWS_MULTIPLE_ATTRIBUTE_TABLES",true);
        FormatProperties.setBoolean (formatProp,"PRESERVES_ATTRIBUTE_TABLE_IDENTIFIERS",true);
        FormatProperties.setBoolean (formatProp,"PRESERVES_ATTRIBUTE_TABLE_NAMES",true);
        FormatProperties.setBoolean (formatProp,"PRESERVES_ATTRIBUTE_TYPES",true);
        FormatProperties.setBoolean (formatProp,"PRESERVES_OBJECT_IDENTIFIERS",true);
        FormatProperties.setBoolean (formatProp,"ALLOWS_MULTIPLE_ATTRIBUTE_ROWS",true);
        FormatProperties.setBoolean (formatProp,"ALLOWS_NO_ATTRIBUTE_ROWS",true);
        FormatProperties.setBoolean (formatProp,"STORES_REFERENCES",true);
        FormatProperties.setBoolean (formatProp,"STORES_LAYOUT_OBJECTS",true);

        // The read and write qualities come from the named settings, with 1.0f passed as the
        // default.
        float readQuality = Numbers.getFloat (
            Settings.get ("driver.ovf.read.quality"),1.0f);
        float writeQuality = Numbers.getFloat (
            Settings.get ("driver.ovf.write.quality"),1.0f);

        // Format version advertised in the ResourceFormat below.
        version = "3.0";

        ResourceFormat format = new ResourceFormat (driverName,
            driverDescription,version,ext,readQuality,writeQuality,
            true,
            false,
            formatProp);

        String driverDescr = "Orbit Vector File Driver";

        // The driver is identified by its class name, the same string that the extension registers
        // and removes.
        return new ResourceDriverInfo (OVFDriver.class.getName (),driverDescr,
            formatVendor,codeVersion,new ResourceFormat[] {format});
    }



    /** {@inheritDoc} */
    @Override
    public final void openResource (ResourcePool resourcePool,
        String resourceName, Properties resourceProperties) throws Exception
    {
        // No I/O happens here, so a missing or invalid file is only detected when the resource is
        // first read.
        this.resourcePool = resourcePool;
        this.resourceName = resourceName;
        this.resourceProperties = resourceProperties;
    }

    /** {@inheritDoc} */
    @Override
    public final void closeResource () throws Exception
    {
        // Closes the content buffer first, then the structure buffer. Errors from close are
        // printed and swallowed, so both fields are cleared even when a close fails.
        synchronized (lock) {
            //close content DataSet
            if (contentBuffer != null) {
                try {
                    contentBuffer.close ();
                } catch (Exception e) {
                    Message.printError ("OVFDriver",e,
                        "Error while closing dataset");
                }
            }
            // Cleared even if close threw, so the next read builds a fresh buffer.
            contentBuffer = null;
            //close structure DataSet
            if (structureBuffer != null) {
                try {
                    structureBuffer.close ();
                } catch (Exception e) {
                    Message.printError ("OVFDriver",e,
                        "Error while closing dataset");
                }
            }
            structureBuffer = null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final void resetResource () throws Exception
    {
        //close all resources
        closeResource ();
    }



    // // ResourceDriver capabilities // //

    /** {@inheritDoc} */
    public final boolean hasDynamicReading ()
    {
        // Whole resources are loaded into memory by readResource rather than read on demand.
        return false;
    }



    // // ResourceDriver reading method // //

    /** {@inheritDoc} */
    @Override
    public final boolean canReadResource () throws Exception
    {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public final DataSet readResource (boolean getContent) throws Exception
    {
        // Holding the lock lets concurrent readers build a buffer only once and then share it.
        synchronized (lock) {
            // A cached content buffer wins over everything else, including structure-only
            // requests.
            if (contentBuffer != null) return contentBuffer;
            //Structure-only
            if (!getContent && resourcePool == null) {
                // Built once per open/close cycle. The header is checked first, so a non-OVF file
                // throws before any definitions are read.
                if (structureBuffer == null) {
                    Message.print ("OVFDriver","Creating structure buffer of '"+
                        resourceName+"'");
                    //check header
                    OVFFile.readHeader (resourceName);
                    //get model definitions
                    ModelDefinition[] modelsDef =
                        OVFFile.readModelDefinitions (resourceName);
                    //create collection
                    Model[] models = new Model [modelsDef.length];
                    //create models (without filling them)
                    for (int i=0;i<modelsDef.length;i++) {
                        // Each model is created from its definition without reading any objects,
                        // so the structure buffer costs only the definition read.
                        models[i] = Model.create (modelsDef[i]);
                    }
                    //create MemoryDataSet
                    structureBuffer = new MemoryDataSet (new DataSetDescription (
                        //set id
                        resourceName),
                        //set permissions
                        DataSetPermissions.NO_EDITING,
                        //set models
                        models,
                        //no stream name
                        null,
                        //stream id
                        resourceName,
                        //stream description
                        null,
                        //stream metaInformation
                        null);
                }
                return structureBuffer;
            }
            //Get models (from a resource pool or local file)
            //if the file cannot be found, the data set has no models
            Message.print ("OVFDriver","Creating content buffer of '"+
                resourceName+"'");
            // Defaults to an empty array: with no pool and no file on disk, the result is an
            // editable data set with zero models rather than an error.
            Model[] models = new Model [0];
            if (resourcePool != null) {
                // The pool supplies the input stream, and closeRead hands it back once the models
                // are parsed.
                ItemInput input = resourcePool.readResource (resourceName);
                models = OVFFile.readResource (input);
                resourcePool.closeRead (input);
            } else if (FileSystem.fileExists (resourceName)) {
                // For a file with an unsupported version, OVFFile.readResource prints a warning
                // and returns null, and that null is passed on as the model array.
                models = OVFFile.readFile (resourceName);
            }
            //create MemoryDataSet
            contentBuffer = new MemoryDataSet (new DataSetDescription (
                //set id
                resourceName),
                //set permissions
                DataSetPermissions.FULL_EDITING,
                //set models
                models,
                //no stream name
                null,
                //stream id
                resourceName,
                //stream description
                null,
                //stream metaInformation
                null);
            // Returned on this and all later calls until the resource is closed or reset.
            return contentBuffer;
        }
    }

    /** {@inheritDoc} */
    @Override
    public final boolean canWriteResource () throws Exception
    {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public final void writeResource (DataSet resource, boolean abort, StatusList
        status) throws Exception
    {
        // Returns before resetting, so on abort the caches and the file are left as they were.
        if (abort) return;

        //close the buffers
        resetResource ();

        //cast resource to StreamDataSet
        StreamDataSet resourceStream = (StreamDataSet)resource;

        //retrieve model definitions
        ModelDefinition[] modelDefs =
            resourceStream.getModelDefinitions ();

        //write Z
        boolean writeZ = WriteOptions.writeZ (resourceProperties,
            WriteOptions.hasZ (modelDefs));
        //write M
        boolean writeM = WriteOptions.writeM (resourceProperties,
            WriteOptions.hasM (modelDefs));
        //write Joined Attributes
        boolean writeJoinedAttributes = WriteOptions.getValue (
            resourceProperties,"writeJoinedAttributes","false").
            trim().equalsIgnoreCase ("true");
        //version of OVF (defaults to 4)
        String versionStr = WriteOptions.getValue (resourceProperties,
            "version","").trim();
        // A missing or blank version property selects 4; for example, "" becomes "4" and is
        // written by OVFFileWriter4.
        if (versionStr.length () == 0) versionStr = "4";

        // A non-numeric value makes parseInt throw NumberFormatException. Values of 0 or below are
        // turned into 4 by OVFFile.writeFile, 3 goes to OVFFileWriter3, and any other value makes
        // writeFile throw.
        int version = Integer.parseInt (versionStr);

        Message.print ("OVFDriver","Stream writing OVF"+version+" '"+resourceName+
            "' (Z="+writeZ+",M="+writeM+",writeJoinedAttributes="+writeJoinedAttributes+")");
        // Writes to resourceName as a local file name, with zipping passed as false; the caches
        // were cleared above, so the next read reloads the written file.
        OVFFile.writeFile (resourceName,version,
            writeJoinedAttributes,false,writeZ,writeM,resourceStream,
            modelDefs);
    }



}// end of class OVFDriver
