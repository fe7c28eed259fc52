/*
 * Builds a 3D building model from two JSON metadata files and one OBJ download per building, then
 * stores the model in a dataset file. The first JSON's building_meta children fill a TreeMap from
 * building id to Properties. The second JSON's entries are merged into those same Properties
 * objects, so the tree is the shared state that every later step reads. Attribute definitions come
 * from the first building's keys; then each building is downloaded, turned into one closed
 * three-point part per triangle, and added as an area object. The model is written and the client
 * closed before the CRS is set on the output file.
 */
package com.torvibex.orbitx.mesh.util;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.driver.obj.ObjectTextureTriangleReader;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Utility, reads the metadata JSON file holding information about a Rock-Estate city area and all its building downloading
 * the building OBJ files, reading them into an OVF file.
 *
 */
public final class RockEstateDownload {

    /**
     * Main method (entry point of the program)
     * @param args Command line arguments
     */
    public static void main(String[] args) throws Exception {

        // Location of metadata input file
        String metadataLocation = "O:/RockEstate/3dModels";
        String metadataName = "gent-vlasmarkt";
        String metadata2DFile = metadataLocation + "/" + metadataName + "/metadata.json.txt";
        String metadata3DFile = metadataLocation + "/" + metadataName + "/metadata-3d.json.txt";

        String URL = "https://rockestate-public.s3.amazonaws.com/lidar/areas/buildings/<BUILDINGID>.obj";

        String geometryOutputFile = metadataLocation + "/" + metadataName + "/buildings.ovf";

        Start.init(new Arguments(args));

        // Keyed by building id in sorted order; this order decides which building supplies the
        // attribute keys and the order in which objects are added.
        TreeMap<String, Properties> building2DTree = new TreeMap<String, Properties>();

        // Read first JSON file
        ArrayList<String> lines1 = FileSystem.readWholeTextFile(metadata2DFile);
        // The lines are joined without separators before decoding, so line breaks inside the JSON
        // are dropped.
        StringBuilder source = new StringBuilder();
        for(String line: lines1) source.append(line);

        DataKey data1 = JSON.decode(source.toString());

        DataKey[] buildingKeys2D = data1.getChild("building_meta").listChildren();

        Message.print("RockEstateDownload", "Found " + buildingKeys2D.length + " metadata keys");

        for(DataKey buildingKey : buildingKeys2D) {
            building2DTree.put(buildingKey.getName(), buildingKey.toProperties("_"));
        }

        ArrayList<String> lines2 = FileSystem.readWholeTextFile(metadata3DFile);
        source = new StringBuilder();
        for(String line: lines2) source.append(line);

        DataKey data2 = JSON.decode(source.toString());

        // Unlike the first file, the building entries here are the root's direct children.
        DataKey[] buildingKeys3D = data2.listChildren();

        Message.print("RockEstateDownload", "Found " + buildingKeys3D.length + " metadata-3d keys");

        for(DataKey buildingKey : buildingKeys3D) {
            String buildingId = buildingKey.getName();

            Properties props = building2DTree.get(buildingId);

            // 3D entries with no matching 2D building are only reported and nothing is added for
            // them, so the download loop below covers exactly the 2D buildings, including those
            // without 3D data.
            if(props == null) {
                Message.print("RockEstateDownload", "Building '" + buildingId + "' not found");
                continue;
            }

            Properties props3D = buildingKey.toProperties("_");
            // Copies into the Properties object held by the tree, so no put is needed; a key
            // present in both files ends with the 3D value, e.g. 2D height=10 and 3D height=12
            // leaves 12.
            for(String key3D : props3D.stringPropertyNames()) {
                props.setProperty(key3D, props3D.getProperty(key3D));
            }
        }

        // Create a model for 3D objects
        ModelDefinition modelDefinition = new ModelDefinition(1L,
                        "Model",
                        CoordinateModel.CM_3D,
                        6,
                        2);

        // Create the one AttributeSet with all attributes of the object
        AttributeSetDefinition attributeSet = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");

        // Adds an attribute to the AttributeSet, one per key. Attribute names exactly the key names
        String firstKey = building2DTree.firstKey();
        // Only the first building (lowest id) decides the attribute columns. TreeMap.firstKey
        // above throws NoSuchElementException when the 2D file has no buildings, and keys that
        // appear only on other buildings get no column.
        Properties firstProps = building2DTree.get(firstKey);
        for(String key : firstProps.stringPropertyNames()) {
            Message.print("RockEstateDownload", "Adding building attribute '" + key + "'");

            attributeSet.add(new AttributeDefinition(key, null, 8, null));
        }
        modelDefinition.addAttributeSet(attributeSet);

        // Create the building model
        Model model = Model.create(modelDefinition);

        HTTPDownloader httpDownloader = new HTTPDownloader();
        Properties parameters = new Properties();
        Properties conditions = new Properties();
        // One reader is reused for every building; for each download, readLines1 is fed the bytes
        // and readLines2 is called afterwards to obtain the triangles.
        ObjectTextureTriangleReader objReader = new ObjectTextureTriangleReader();

        // For each building...
        for(String buildingId : building2DTree.keySet()) {

            // Build building URL
            String urlBuilding = URL.replace("<BUILDINGID>", buildingId);

            // Download the building OBJ file
            byte[] objBytes = (byte[])httpDownloader.download("GET", urlBuilding, parameters, null, conditions, "BYTES");

            Message.print("RockEstateDownload", "Got " + objBytes.length + " data bytes for building '" + buildingId + "'");

            // Read input data using OBJ reader and URL input data

            objReader.readLines1(urlBuilding, new BufferedReader(new InputStreamReader(new ByteArrayInputStream(objBytes), "UTF-8")), true);

            ArrayList<TextureTriangle> triangles = objReader.readLines2(null);

            Message.print("RockEstateDownload", "Got " + triangles.size() + " triangles for building '" + buildingId + "'");

            // Create geometry from triangles
            SPath geometry = new SPath(CoordinateModel.CM_3D);
            // Each triangle becomes its own closed part of three vertices, so a building with 500
            // triangles yields a path of 500 parts; texture positions are not kept.
            for(TextureTriangle triangle : triangles) {
                SPart part = new SPart(CoordinateModel.CM_3D);
                part.moveTo(triangle.getPoint0().getPosition().getCoordinate());
                part.lineTo(triangle.getPoint1().getPosition().getCoordinate());
                part.lineTo(triangle.getPoint2().getPosition().getCoordinate());
                part.close();
                geometry.addPart(part);
            }

            // Creates the AttributeSet for the object
            Object[] attributes = new Object[attributeSet.size()];

            // Values are placed at the column index of the matching attribute definition; keys
            // with no definition are skipped, and attributes this building lacks stay null.
            Properties props = building2DTree.get(buildingId);
            for(String key : props.stringPropertyNames()) {
                int index = attributeSet.indexOf(key);
                if(index >= 0) {
                    attributes[index] = props.get(key);
                }
            }
            AttributeSet attributeSetInstance = new AttributeSet(attributeSet.getId(), 0L, attributes);

            // The id passed is the object count before adding, so objects are numbered 0, 1, 2 in
            // key order when the model starts empty.
            model.addNewObject(
                SpatialInformationObject.create(
                        model.getObjectCount(),
                        new SpatialArea(geometry),
                        attributeSetInstance),
                false);

        }

        // Open dataset client
        I_OrbitClient client = OrbitClientFactory.create();
        client.open();

        // Open file
        I_DataSet dataSet = client.openDataSet(geometryOutputFile);

        // Store the model in the data set
        dataSet.setModels(new Model[]{model}, true);

        // Close file
        dataSet.close();

        client.close();

        // Runs after the data set and client are closed, on the written file path.
        DataSetCRS.setResourceCRS(geometryOutputFile, "31370");

        Message.print("RockEstateDownload", "Found " + buildingKeys2D.length + " metadata keys");
        Message.print("RockEstateDownload", "Found " + buildingKeys3D.length + " metadata-3d keys");

        Start.exit(0);
    }


}
