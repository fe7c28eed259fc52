package com.torvibex.orbitx.publisher.dataset;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.dataset.factory.ADataSetFactory;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.ResourceCRS;
import com.torvibex.orbit.system.dataset.driver.ResourcePool;
import com.torvibex.orbitx.driver.kml.KMLDriver;
import com.torvibex.orbitx.driver.ovf.OVFFileReader;
import com.torvibex.orbitx.driver.ovt.OVTDataSet;
import com.torvibex.orbitx.driver.oxf.OXFReader;
import com.torvibex.plugin.wfs.orbit.OWFSFile;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.itemio.ByteArrayInput;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.message.Message;

import java.io.ByteArrayInputStream;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Creates a ready-to-use dataset for the specified file
 * according to its extension.
 */
public final class DataSetFactory implements ADataSetFactory{
    /**
     * Tried in order: .owfs, then streamed .ovt when localFile is set, then the whole file read
     * into memory and picked by extension. Returns null, after logging an error, when no branch
     * produces a dataset.
     */
    @Override
    public DataSet openADataSet(ResourcePool resources, String file, boolean localFile, Properties parameters) throws Exception {
        DataSet dataset=null;

        final String          sourceName  = "DataSetFactory";
        Message.print(sourceName, "Opening dataset '"+file+"' (streaming? "+localFile+") with flags: "+parameters);

        // Open Orbit World File
        if(file.endsWith(".owfs")) {
            Message.print(sourceName, "Type OWFS");
            dataset = OWFSFile.openDataSetFile(file);
        }
        // Open OVT remote file
        if(localFile && file.endsWith(".ovt")) {
            // An .ovt with localFile false skips this and is parsed from memory further down.
            Message.print(sourceName, "Type OVT (streaming)");
            dataset = OVTDataSet.openRemoteFile(file, localFile);
        }
        // Read model file - fully loaded in local memory
        if(dataset==null){
            // Also reached when the .owfs opener returns null; no extension below matches .owfs,
            // so the result stays null.
            Message.print(sourceName, "Reading dataset file content");

            String modelFile=file;
            byte[] content;

            // Read content from filesystem
            if(resources==null){
                // Read file in filesystem
                content = FileSystem.readFileAsync(modelFile).waitFor();
                // With no resource pool, the path is read whole from the filesystem.
                Message.print(sourceName, "Read "+content.length+" bytes of dataset resource '"+modelFile+"'");
            } else {
                ItemInput input    = resources.readResource(file);
                // A pool that cannot supply the resource makes this method return null at once,
                // without the failure log.
                if(input==null)        return null;

                if(input instanceof ByteArrayInput){
                    // The buffer of a ByteArrayInput is used as it is, with no readBytes call.
                    content = ((ByteArrayInput)input).getBuffer();
                } else {
                    // The array size comes from the pool's reported size, and one readBytes call
                    // is expected to fill it.
                    content = new byte[Numbers.longToInt(resources.getResourceSize(file))];
                    input.readBytes(content,0,content.length);
                }
                resources.closeRead(input);
            }
            
            Message.print(sourceName, "Creating dataset from file content size "+content.length);
            
            // Extension checks are case-sensitive suffix matches on the path.
            if(modelFile.endsWith(".ovf")){
                Model[] models = OVFFileReader.readFileFromInput("ovf",
                        new ByteArrayInput(content,0,content.length,file));
                Message.print(sourceName, "Read "+models.length+" OVF models");
                dataset = new MemoryDataSet(new DataSetDescription(modelFile), null, models,
                        null, modelFile,
                        null, null);
            } else if(modelFile.endsWith(".ovt")){
                ByteArrayInput tableInput = new ByteArrayInput(content,0,content.length,file);
                OVTDataSet     tableFile  = new OVTDataSet(modelFile);
                tableFile.setFileInput(tableInput);
                dataset = tableFile.openDataSet();
            } else if(modelFile.endsWith(".oxf")){
                // An .oxf file is XML; models are read from its root element.
                ByteArrayInputStream xmlStream    = new ByteArrayInputStream(content, 0, content.length);
                Document           xmlDocument  = XMLDocuments.readDocument(xmlStream);
                Element rootElement  = XMLDocuments.getDocumentElement(xmlDocument);
                Model[]            models       = OXFReader.read(rootElement);
                Message.print(sourceName, "Read "+models.length+" OXF models");
                dataset = new MemoryDataSet(new DataSetDescription(modelFile), null, models, null, modelFile,
                        null, null);
            } else if(modelFile.endsWith(".kml")){
                Message.print(sourceName, "Type KML");
                // KML is created from the path, not from the content read above.
                dataset = KMLDriver.createDataSet(modelFile);
            }
        }
        if(dataset!=null){
            Message.print(sourceName, "Loading resource descriptor");
            // The CRS is attached only to a dataset that was opened.
            loadResourceDescription(file, dataset.getDataSetDescription());
            Message.print(sourceName, "Opened dataset '"+file+"'");
        } else {
            Message.printError(sourceName,null, "Failed to load dataset '"+file+"'");
        }

        return dataset;
    }

    /**
     * Returns true if the specified file (or URL) is
     * a dataset created by this dataset factory.
     */
    public static boolean isDataSetResource(final String dataSetResource) {
        // Check if dataset is (.ovf)
        if(dataSetResource.endsWith(".ovf"))            return true;
        // Check if dataset is (.ovt)
        if(dataSetResource.endsWith(".ovt"))            return true;
        // Check if dataset is (.owfs)
        if(dataSetResource.endsWith(".owfs"))           return true;
        // Check if dataset is (.kml)
        if(dataSetResource.endsWith(".kml"))            return true;
        // Suffix matching is case-sensitive, so "data.OVF" returns false.
        return false;
    }

    /**
     * Open the specified file as a dataset.
     *
     * @param localFile Streaming flag. Use to open the file as distant resource (ex: http)
     */
    public static DataSet openDataSet(final String file, boolean localFile) throws Exception {
        // Create dataset factory
        DataSetFactory  datasetFactory  = new DataSetFactory();
        // A null pool sends the read to the filesystem; null parameters only appear in the log.
        return datasetFactory.openADataSet(null, file, localFile,null);
    }

    /**
     * Loads the CRS of the specified resource into the
     * dataset description.
     * @param path The URI of the resource
     * @param driverDescription The dataset driver description where to write data
     * @return The updated driver description
     */
    public static DataSetDescription loadResourceDescription(final String path,final DataSetDescription driverDescription)  throws Exception {
        // Read CRS
        String crs        = ResourceCRS.getResourceCRSAsync(path).waitFor();
        // Blocks until the CRS lookup completes. A null CRS leaves the description's existing
        // value in place.
        Message.print(DataSetFactory.class.getSimpleName(), "Read CRS '"+crs+"' for resource '"+path+"'");
        // Copy data
        if(crs!=null)       driverDescription.setCRS(crs);
        return driverDescription;
    }
}
