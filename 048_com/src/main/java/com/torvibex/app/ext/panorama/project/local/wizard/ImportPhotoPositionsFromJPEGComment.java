package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.util.PhotoCommentReader;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.status.StatusList;

import java.io.File;
import java.util.Properties;

/**
 * Imports the photo positions from the comments of the JPEG photos in the 'original' folder.<br>
 * <br>
 */
public final class ImportPhotoPositionsFromJPEGComment {

    /* Just static methods */
    private ImportPhotoPositionsFromJPEGComment() {
    }

    /**
     * Parses a decimal number that may use a comma '<code>,</code>' as decimal separator.
     *
     * @param text String with the number
     * @return Decimal value
     */
    private static double parseDecimal(String text) {
        // Accepts both decimal separators, so "52,37" and "52.37" both give 52.37. An empty or
        // non-numeric value throws NumberFormatException, which aborts the whole import.
        return Double.parseDouble(text.replace(',', '.'));
    }

    /**
     * Creates a spatial object from the photo, or 'null' if the object could not be created.
     *
     * @param root       Root directory
     * @param photo      File name of photo
     * @param definition Model definition
     * @param index      Index of new object
     * @param properties Properties
     * @return Spatial object, or 'null' if there was no interesting comment
     * @throws Exception If the file could not be read or the spatial object could not be created
     */
    private static SpatialInformationObject createPhotoObject(String root, String photo, ModelDefinition definition, int index, Properties properties) throws Exception {
        File imageFile = new File(root, photo);
        String photoComment = PhotoCommentReader.readComment(imageFile);
        if (photoComment == null) {
            return null;
        }

        /* Read properties of comment */
        String lineSeparator = "" + (char) Numbers.getInteger(properties.getProperty("line.separator", "10").trim(), 10);
        String keyValuesSeparator = "" + (char) Numbers.getInteger(properties.getProperty("key.value.separator", "61").trim(), 61);
        // A comment that is empty after trimming yields no object.
        String[] parts = Strings.split(photoComment.trim(), lineSeparator);
        if (parts.length == 0) {
            return null;
        }

        /* Create properties object from comment */
        Properties photoProperties = new Properties();
        for (String part : parts) {
            String[] keyValue = Strings.split(part, keyValuesSeparator);
            // Lines that do not split into exactly one key and one value are skipped. A repeated
            // key keeps its last value.
            if (keyValue.length == 2) {
                photoProperties.setProperty(keyValue[0].trim(), keyValue[1].trim());
            }
        }

        /* Get coordinates from properties */
        String xName = properties.getProperty("x.key.name", "G_Lat").trim();
        String yName = properties.getProperty("y.key.name", "G_Lng").trim();
        String zName = properties.getProperty("z.key.name", "G_Hght").trim();
        double x = parseDecimal(Strings.getProperty(photoProperties, xName, "0,0"));
        double y = parseDecimal(Strings.getProperty(photoProperties, yName, "0,0"));
        double z = parseDecimal(Strings.getProperty(photoProperties, zName, "0,0"));

        /* Create spatial information object */
        SpatialPoint mainPoint = SpatialPoint.create(definition.getCoordinateModel(),
                definition.getCoordinateModel().createXYZ(x, y, z));
        // Only the first attribute set of the definition is filled.
        AttributeSetDefinition attributeSetDefinition = definition.getAttributeSet(0);
        AttributeSet attributeSet = AttributeSet.createDefault(attributeSetDefinition, 0L);
        // Each attribute whose name matches a comment key overrides its default. A value that
        // valueFromString rejects propagates its exception and stops the import.
        for (int i = 0; i < attributeSetDefinition.size(); i++) {
            AttributeDefinition attributeDefinition = attributeSetDefinition.get(i);
            String valueString = photoProperties.getProperty(attributeDefinition.getName());
            if (valueString != null) {
                Object value = attributeDefinition.valueFromString(valueString);
                attributeSet.setObject(attributeSetDefinition, i, value);
            }
        }

        /* Set the 'FileName' attribute */
        String urlValue = Files.trimExtension(photo);
        String urlName = "FileName";
        int urlIndex = attributeSetDefinition.indexOf(urlName);
        if (urlIndex >= 0) {
            attributeSet.setObject(attributeSetDefinition, urlIndex, attributeSetDefinition.get(urlIndex).valueFromString(urlValue));
        } else {
            Message.print("ImportPhotoPositionsFromJPEGComment", "Attribute '" + urlName + "' not found in " + attributeSetDefinition);
        }

        return new SpatialInformationObject(index, mainPoint, new AttributeSet[] { attributeSet });
    }

    /**
     * Imports all the photos of a folder (and possible subfolders).
     *
     * @param root       Root directory
     * @param page       Path of the folder relative to the root directory
     * @param model      Result model
     * @param properties Properties
     * @throws Exception If the file could not be read or the spatial object could not be created
     */
    private static void importDirectory(String root, String page, Model model, Properties properties) throws Exception {
        /* List files */
        String path = root + page;
        File directory = new File(path);
        // This is null when the path is not a directory or cannot be read. Such a folder is
        // skipped without notice.
        String[] list = directory.list();
        if (list == null) {
            return;
        }

        /* Go through files of this folder */
        for (String name : list) {

            /* Subfolder? --> recursion */
            File entry = new File(directory, name);
            if (entry.isDirectory()) {
                // page keeps its leading separator so that root + page forms a valid path at every
                // depth.
                importDirectory(root, page + File.separator + name, model, properties);

                /* Otherwise file name with a JPEG extension? Then process it */
            } else if (name.toLowerCase().endsWith(".jpg")) {

                /* Create photo object */
                SpatialInformationObject object = createPhotoObject(root, page + File.separator + name, model.getDefinition(), 1 + model.getObjectCount(), properties);
                if (object != null) {
                    model.addObject(object, true);
                }
            }
        }
    }

    /**
     * Import the photo positions from the comments of the JPEG photos.
     *
     * @param projectId  Project ID
     * @param dataType   Reference to the 'local' project data type
     * @param properties Properties
     * @param status     State of process
     * @param monitor    Progress monitor of the process
     * @throws Exception If there was a problem during the import
     */
    public static void doImport(String projectId, MoMaDataType dataType, Properties properties, StatusList status, ProgressMonitor monitor) throws Exception {
        // Each missing folder or file ends the import without status, message or exception.
        File projectDirectory = dataType.getProject().getProjectDirectory();
        if (!projectDirectory.exists()) {
            return;
        }
        File projectFolder = new File(projectDirectory, projectId);
        if (!projectFolder.exists()) {
            return;
        }
        File originalFolder = new File(projectFolder, "original");
        if (!originalFolder.exists()) {
            return;
        }
        File importFolder = new File(projectFolder, "import");
        if (!importFolder.exists()) {
            return;
        }

        /* Read initial locations file */
        File originalLocationsFile = new File(importFolder, "import_locations.ovf");
        if (!originalLocationsFile.exists()) {
            return;
        }

        /* Read import parameters from file */
        File parametersFile = new File(importFolder, "jpeg_comment_import.ini");
        if (!parametersFile.exists()) {
            return;
        }
        Properties parameters = Resources.getProperties(parametersFile.getPath());

        /* Initialize client */
        I_OrbitClient client = OrbitClientFactory.create();
        client.open();
        I_DataSet originalDataSet = client.openDataSet(originalLocationsFile.getPath());
        // Only model 1 of the locations file is used. It is taken before the data set is closed
        // and is then extended with the photos.
        Model originalModel = originalDataSet.getModel(1L);
        originalDataSet.close();

        /* Read all folders */
        importDirectory(originalFolder.getPath(), "", originalModel, parameters);

        /* Create target data set file and write to it */
        I_DataSet targetDataSet = client.openDataSet(new File(projectDirectory, "locations.ovt").getPath());
        targetDataSet.setModels(new Model[] { originalModel }, true);
        targetDataSet.close();

        client.close();
    }

    /**
     * Checks if there is a 'jpeg_comment_import.ini' file for a JPEG comment import.
     *
     * @param projectFolder Folder with the project data
     * @return True if there is a 'jpeg_comment_import.ini' in the 'import' folder
     */
    public static boolean isJPEGCommentImport(File projectFolder) {
        File importFolder = new File(projectFolder, "import");
        if (!importFolder.exists()) {
            return false;
        }
        File infoFile = new File(importFolder, "jpeg_comment_import.ini");
        return infoFile.exists();
    }

}
