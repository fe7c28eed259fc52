package com.torvibex.orbitx.mesh.dataset;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.ResourceCRS;
import com.torvibex.orbitx.driver.obj.ObjectReader;
import com.torvibex.orbitx.driver.ovf.OVFFileReader;
import com.torvibex.orbitx.driver.ovt.OVTDataSet;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.itemio.ByteArrayInput;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

/**
 * This class creates known dataset types from the corresponding byte arrays.
 */
public final class DataSetFactory {

    private DataSetFactory() {
        // nothing to do
    }

    /**
     * Check if the given resource is supported in this plug-in. This methods
     * just needs the names of the resource files, not their content, so it can
     * be used outside an asynchronous callback.
     * @param resourceName Resource name.
     * @return True if this is a recognized dataset type.
     */
    public static boolean isDataSetResource(String resourceName) {
        // Matching is by case-sensitive suffix, so "a.OVF" is not recognised. Keep this list in
        // step with createDataSet, so that a true result here means createDataSet returns a
        // dataset.
        if (resourceName.endsWith(".ovf")) {
            return true;
        } else if (resourceName.endsWith(".ovt")) {
            return true;
        } else if (resourceName.endsWith(".obj")) {
            return true;
        }
        return false;
    }

    /**
     * Create a new DataSet from its byte representation.
     * @param resourceName Resource name.
     * @param bytes Byte array containing resource data.
     * @return The DataSet object
     * @throws Exception
     */
    public static DataSet createDataSet(String resourceName, byte[] bytes)
            throws Exception {
        // A null resourceName throws NullPointerException at this first endsWith call, before any
        // bytes are touched.
        if (resourceName.endsWith(".ovf")) {
            // The whole array is wrapped, from offset 0 to bytes.length, with the resource name
            // attached to the input.
            Model[] ms = OVFFileReader.readFileFromInput("ovf", new ByteArrayInput(bytes, 0, bytes.length, resourceName));
            Message.print("DataSetFactory", "Read " + ms.length + " OVF models");
            // One OVF resource may yield several models. All of them go into a single
            // MemoryDataSet whose description is named after the resource.
            return new MemoryDataSet(new DataSetDescription(resourceName), null, ms, null, resourceName, null, null);
        } else if (resourceName.endsWith(".ovt")) {
            ByteArrayInput inp = new ByteArrayInput(bytes, 0, bytes.length, resourceName);
            // The OVT dataset is not parsed here. It receives the byte input and is returned as
            // is.
            OVTDataSet ovt = new OVTDataSet(resourceName);
            ovt.setFileInput(inp);
            return ovt;
        } else if (resourceName.endsWith(".obj")) {
            ByteArrayInputStream bs = new ByteArrayInputStream(bytes, 0, bytes.length);
            // The OBJ text is decoded as UTF-8.
            Model m = ObjectReader.readStream(resourceName, new BufferedReader(new InputStreamReader(bs, "UTF-8")), true);
            Message.print("DataSetFactory", "Read " + m.getObjectCount() + " OBJ objects");
            // The single OBJ model is wrapped in a one-element array so both in-memory branches
            // build the dataset the same way.
            return new MemoryDataSet(new DataSetDescription(resourceName), null, new Model[] { m }, null, resourceName, null, null);
        } else {
            // An unrecognised suffix returns null rather than throwing, so callers must check the
            // result.
            return null;
        }
    }
  

    /**
     * Read a dataset resource file.
     * @param resourceName Resource name.
     * @return The DataSet object, or null if the type is not recognized
     * @throws Exception
     */
    public static DataSet openDataSet(String resourceName) throws Exception {
        // read the entire resource
        byte[] content = FileSystem.readFile(resourceName);
        // The full file is read before the suffix is checked, even when the type turns out to be
        // unrecognised.
        return createDataSet(resourceName, content);
    }

    /**
     * Same as openDataSet but returns a promise to be resolved asynchronously.
     * @param resourceName Resource name.
     * @return Promise that will be resolved when the resource is open.
     * @throws Exception
     */
    public static APromise<DataSet> openDataSetAsync(final String resourceName) throws Exception {
        return FileSystem.readFileAsync(resourceName).then(new APromise.Fulfill<byte[], DataSet>() {
            @Override
            public DataSet fulfilled(byte[] content) throws Exception {
                // create the dataset
                Message.print("DataSetFactory", "Read " + content.length + " bytes of dataset resource '" + resourceName + "'");    
                // resourceName is final so this callback can capture it. The result may be null,
                // as with openDataSet.
                return createDataSet(resourceName, content);    
            }
        }, null);
    }


    /**
     * Load the proper description data and set it to the given object.
     * @param resourceName Resource name.
     * @param description Object containing the result's description.
     * @return Promise that will be fulfilled when the resource description is loaded
     * @throws Exception
     */
    public static APromise<Boolean> loadResourceDescription(final String resourceName, final DataSetDescription description) throws Exception {
        return ResourceCRS.getResourceCRSAsync(resourceName).then(new APromise.Fulfill<String, Boolean>() {
            @Override
            public Boolean fulfilled(String crsId) throws Exception {
                Message.print("DataSetFactory", "Read CRS '" + crsId + "' for resource '" + resourceName + "'");    
                // The description is only updated once the CRS lookup resolves, so reading it
                // before the promise is fulfilled still shows the old CRS.
                description.setCRS(crsId);
                return true;    
            }
        }, null);
    }

}
