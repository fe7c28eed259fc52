/*
 * Turns a delimited text file of photo positions into a point data set in two passes that share
 * the file names held in the properties. processFile reads the source with its text import
 * settings, drops empty values and blank lines, and writes a ';'-separated copy headed by the
 * column names, together with a settings file for it. convertFile then reads that copy back,
 * builds one point object per row on the first model of the model file next to it, and saves the
 * objects with that file's CRS. processFile must run first; its count only sizes the progress of
 * convertFile. Problems are logged, added to the status list when there is one, and end the pass
 * with 0.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.Files;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;
import com.torvibex.tool.text_import.TextImport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Imports a text file of photo positions into the photo positions data set of a camera directory.<br>
 * The rows of the source file are first written to a processed CSV file (separator ';', a header
 * with the column names, its text import settings beside it), which is then converted into the
 * target data set with the model of the camera (import/import_locations.csv.model.ovf in the folder
 * of the processed file). Columns x, y and z give the position, the other columns the attributes of
 * the same name.
 */
public final class ImportPhotoPositions {

    /** Property: the text file with the photo positions */
    public static final String KEY_SOURCE_FILE = "FileNameSource";
    /** Property: the processed CSV file */
    public static final String KEY_PROCESSED_FILE = "FileNameProcessed";
    /** Property: the photo positions data set written */
    public static final String KEY_TARGET_FILE = "FileNameTarget";

    /**
     * Separator of the processed file, used both for its rows and for the column list given to its
     * settings file, so convertFile splits with the same one.
     */
    private static final String PROCESSED_SEPARATOR = ";";

    private final Properties properties;
    private final ProgressMonitor monitor;
    private final StatusList status;

    /**
     * @param properties Source, processed and target file names (the KEY_ properties).
     * @param monitor    Progress monitor, or null.
     * @param status     Receives the problems of the import, or null to only log them.
     */
    public ImportPhotoPositions(Properties properties, ProgressMonitor monitor, StatusList status) {
        this.properties = properties;
        this.monitor = monitor;
        this.status = status;
    }

    /**
     * Checked before each line in both passes; without a monitor the import can't be cancelled.
     */
    private boolean cancelled() {
        return this.monitor != null && this.monitor.shouldCancel();
    }

    /**
     * The text is always logged; the status entry, when there is a list, always carries code 1, so
     * problems differ only by their text.
     */
    private void problem(String text) {
        Message.printError(ImportPhotoPositions.class.getSimpleName(), text);
        if (this.status != null) {
            this.status.add(new Status(new Code(1, "Photo positions import failed"), text));
        }
    }

    // Text import settings of a text file: its own settings file, else those of the camera import
    private static Properties getTextSettings(File file) throws Exception {
        if (TextImport.hasImportSettingsFileName(file.getPath())) {
            return TextImport.getProperties(TextImport.getImportSettingsFileName(file.getPath()));
        }
        File cameraSettings = new File(file.getParentFile(), MoMaNames.IMPORT_LOCATIONS_MODEL_INI_FILENAME);
        // With neither settings file, null is returned and processFile passes it on to TextImport
        // unchanged.
        return cameraSettings.isFile() ? TextImport.getProperties(cameraSettings.getPath()) : null;
    }

    /**
     * Write the rows of the source file to the processed CSV file.
     *
     * @return The number of photo positions written.
     */
    public int processFile() throws Exception {
        // A missing property becomes the empty path, which is not a file, so the pass reports it
        // as not found and returns 0.
        File source = new File(this.properties.getProperty(KEY_SOURCE_FILE, ""));
        File processed = new File(this.properties.getProperty(KEY_PROCESSED_FILE, ""));
        if (!source.isFile()) {
            problem("Photo positions file '" + source.getPath() + "' not found");
            return 0;
        }
        Properties settings = getTextSettings(source);
        String[] columns = TextImport.getColumnNames(settings);
        String separator = TextImport.getSeparator(settings);
        boolean skipFirstLine = TextImport.getSkipFirstLine(settings);
        // The parent is taken from the absolute path so that a bare file name still has one; the
        // folder must exist before FileWriter can create the file.
        processed.getAbsoluteFile().getParentFile().mkdirs();
        if (this.monitor != null) {
            this.monitor.newIndeterminateTask("Reading photo positions");
        }
        int count = 0;
        BufferedReader reader = new BufferedReader(new FileReader(source));
        BufferedWriter writer = new BufferedWriter(new FileWriter(processed));
        try {
            // The header always lists every configured column, even when no row follows or the run
            // is cancelled; rows are not checked against it here.
            writer.write(String.join(PROCESSED_SEPARATOR, columns));
            writer.newLine();
            String line;
            boolean first = true;
            // Cancelling stops reading but keeps the rows written so far, and the settings file
            // below is still written.
            while ((line = reader.readLine()) != null && !cancelled()) {
                // Only the very first line of the source can be skipped, and only when its
                // settings ask for it; a blank first line is what gets skipped then.
                if (first && skipFirstLine) {
                    first = false;
                    continue;
                }
                first = false;
                ArrayList<String> values = new ArrayList<String>();
                // Pattern.quote makes the separator literal, so '.' or '|' match only themselves.
                // Example with separator ' ': '1  2 3' splits into '1', '', '2', '3' and is
                // written as '1;2;3'.
                for (String value : line.split(Pattern.quote(separator))) {
                    // Repeated separators (such as several spaces) give no empty values
                    if (value.trim().length() > 0) {
                        values.add(value.trim());
                    }
                }
                // Lines holding only separators or blanks are neither written nor counted.
                if (values.size() == 0) {
                    continue;
                }
                writer.write(String.join(PROCESSED_SEPARATOR, values));
                writer.newLine();
                count++;
            }
        } finally {
            writer.close();
            reader.close();
        }
        // convertFile finds its columns and separator through this settings file, so it is written
        // with the same column list as the header.
        TextImport.writeImportConfigFile(processed.getPath(), String.join(PROCESSED_SEPARATOR, columns));
        Message.print(ImportPhotoPositions.class.getSimpleName(), count + " photo positions read from '" + source.getPath() + "'");
        return count;
    }

    /**
     * Convert the processed CSV file into the target data set.
     *
     * @param count Number of photo positions of the processed file (for the progress).
     * @return The number of photos written to the target, 0 when the rows do not fit the model.
     */
    public long convertFile(int count) throws Exception {
        // The model file is looked for next to the processed file, not next to the source or the
        // target.
        File processed = new File(this.properties.getProperty(KEY_PROCESSED_FILE, ""));
        File target = new File(this.properties.getProperty(KEY_TARGET_FILE, ""));
        File modelFile = new File(processed.getAbsoluteFile().getParentFile(), MoMaNames.IMPORT_LOCATIONS_MODEL_OVF_FILENAME);
        if (!processed.isFile()) {
            problem("Processed photo positions file '" + processed.getPath() + "' not found");
            return 0;
        }
        if (!modelFile.isFile()) {
            problem("Photo positions model '" + modelFile.getPath() + "' not found");
            return 0;
        }

        /* Read the model of the photo positions */
        I_OrbitClient client = OrbitClientFactory.create();
        // The client is closed in the finally block, so the early return for a model file without
        // models closes it too.
        client.open();
        ModelDefinition definition;
        String crs;
        try {
            I_DataSet modelDataSet = client.openDataSet(modelFile.getPath());
            Model[] models = modelDataSet.getModels();
            crs = modelDataSet.getDataSetDescription().getCRS();
            modelDataSet.close();
            if (models == null || models.length == 0) {
                problem("No model in '" + modelFile.getPath() + "'");
                return 0;
            }
            // Only the first model of the file is used, and below only its first attribute set.
            definition = models[0].getDefinition();
        } finally {
            client.close();
        }

        /* Read the rows */
        Properties settings = TextImport.getProperties(TextImport.getImportSettingsFileName(processed.getPath()));
        // The settings come from the file processFile wrote beside the processed file; the camera
        // settings are not consulted here.
        String[] columns = TextImport.getColumnNames(settings);
        String separator = TextImport.getSeparator(settings);
        Model model = Model.create(definition);
        AttributeSetDefinition attributes = definition.getAttributeSet(0);
        if (this.monitor != null) {
            // Math.max keeps the task range at least 1 when processFile returned 0.
            this.monitor.newTask("Converting photo positions", 0, Math.max(1, count));
        }
        BufferedReader reader = new BufferedReader(new FileReader(processed));
        try {
            // When the settings ask to skip the first line, one line, such as the header
            // processFile wrote, is read and dropped; otherwise the loop parses every line, the
            // first one included.
            String line = TextImport.getSkipFirstLine(settings) ? reader.readLine() : null;
            int row = 0;
            while ((line = reader.readLine()) != null && !cancelled()) {
                row++;
                String[] values = line.split(Pattern.quote(separator));
                // One row with a different number of values stops the whole conversion with 0 and
                // nothing is written; with columns 'x;y;z;name' the row '1;2;3' reports 3 values
                // for 4 columns.
                if (values.length != columns.length) {
                    problem("Row " + row + " has " + values.length + " values for " + columns.length + " columns");
                    return 0;
                }
                // An absent position column leaves its coordinate at 0.0; a value that is not a
                // number makes parseDouble throw out of the method.
                double x = 0.0;
                double y = 0.0;
                double z = 0.0;
                // Attributes without a matching column keep the defaults of this set; columns that
                // match neither a coordinate nor an attribute are ignored.
                AttributeSet attributeSet = AttributeSet.createDefault(attributes, 0L);
                for (int i = 0; i < columns.length; i++) {
                    String column = columns[i].trim();
                    if (column.equalsIgnoreCase("x")) {
                        x = Double.parseDouble(values[i].trim());
                    } else if (column.equalsIgnoreCase("y")) {
                        y = Double.parseDouble(values[i].trim());
                    } else if (column.equalsIgnoreCase("z")) {
                        z = Double.parseDouble(values[i].trim());
                    } else {
                        int index = attributes.indexOf(column);
                        if (index >= 0) {
                            attributeSet.setObject(attributes, index, attributes.get(index).valueFromString(values[i].trim()));
                        }
                    }
                }
                SpatialPoint point = SpatialPoint.create(definition.getCoordinateModel(), definition.getCoordinateModel().createXYZ(x, y, z));
                // The first constructor argument is the 1-based count of data lines read, after
                // any skipped first line.
                model.addObject(new SpatialInformationObject(row, point, new AttributeSet[] { attributeSet }), true);
                if (this.monitor != null) {
                    this.monitor.position(row);
                }
            }
        } finally {
            reader.close();
        }
        // A cancelled conversion returns the number of objects read so far, and an empty one
        // returns 0, both without writing the target.
        if (cancelled() || model.getObjectCount() == 0) {
            return model.getObjectCount();
        }

        /* Write the target data set */
        target.getAbsoluteFile().getParentFile().mkdirs();
        // The description is named by Files.trimPathAndExtension of the target path and gets the
        // CRS read from the model file.
        DataSetDescription description = new DataSetDescription(Files.trimPathAndExtension(target.getPath()));
        description.setCRS(crs);
        MemoryDataSet dataSet = new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, new Model[] { model }, null);
        dataSet.saveFile(target.getPath(), true, false);
        dataSet.close();
        Message.print(ImportPhotoPositions.class.getSimpleName(), model.getObjectCount() + " photo positions written to '" + target.getPath() + "'");
        return model.getObjectCount();
    }
}
