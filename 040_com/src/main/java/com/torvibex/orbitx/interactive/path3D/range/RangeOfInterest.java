/*
 * Holds the range of interest an analysis works on and links it to the project file of that
 * analysis. The chosen method lives in the component, and this class reads it from and writes it
 * to the file. checkInputOption loads only the range that matches the method from the area or line
 * directory; the fence is set separately. Each delimitation is kept with its CRS, and each setter
 * clears both first, so a failure leaves nothing half set. The project file holds fixed keys plus
 * the values of the data type, and loadProjectFile returns only those values.
 */
package com.torvibex.orbitx.interactive.path3D.range;

import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.interactive.path3D.areas.AreasOfInterest;
import com.torvibex.orbitx.interactive.path3D.fence.FenceController;
import com.torvibex.orbitx.interactive.path3D.lines.LinesOfInterest;
import com.torvibex.orbitx.interactive.path3D.path.PathController;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitNaming;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The range of interest of an analysis, chosen with a {@link RangeOfInterestComponent}: a fence,
 * one area or one path (the delimitations), or lists of areas or lines of interest. The project
 * file of the analysis, a properties file, keeps the chosen method beside the data type's own
 * values.
 */
public final class RangeOfInterest {
    /** The methods (input options). */
    public static final int INPUT_AREA = 0;
    /**
     * These numbers are written to and read from the project file under InputOption, so existing
     * files depend on them. The -1 that readInputOption returns for a missing value matches none
     * of them.
     */
    public static final int INPUT_PATH = 1;
    public static final int INPUT_MULTIPLE_AREAS = 2;
    public static final int INPUT_MULTIPLE_PATHS = 3;
    /** The references, how a range is given. */
    public static final int REFERENCE_DRAW = 0;
    public static final int REFERENCE_ADD_SELECTION = 1;
    public static final int REFERENCE_ADD_ACTIVE = 2;

    /**
     * These keys are reserved. A data type value with one of these names overwrites the fixed
     * entry on write, because the values are set afterwards, and it is dropped on load.
     */
    private static final String KEY_NAME = "Name";
    private static final String KEY_DATASET = "DataSet";
    private static final String KEY_INPUT_OPTION = "InputOption";
    private static final String KEY_DATE_ANALYZE = "DateAnalyze";

    /**
     * The component holds the current method. The instance option checks and writeProjectFile read
     * it from there.
     */
    private RangeOfInterestComponent component;
    private SPath includedFence;
    private String includedFenceCRS;
    private SpatialArea areaDelimitation;
    private String areaDelimitationCRS;
    private SpatialLine lineDelimitation;
    private String lineDelimitationCRS;
    /**
     * These lists are filled in place by checkInputOption, and the getters return the lists
     * themselves, not copies.
     */
    private ArrayList<CRSSpatialObject> areasOfInterest = new ArrayList<CRSSpatialObject>();
    private ArrayList<CRSSpatialObject> linesOfInterest = new ArrayList<CRSSpatialObject>();

    public RangeOfInterest(RangeOfInterestComponent component) {
        this.component = component;
    }

    public static boolean isReferenceOptionDraw(int referenceOption) {
        return referenceOption == REFERENCE_DRAW;
    }

    public static boolean isReferenceOptionAddSelection(int referenceOption) {
        return referenceOption == REFERENCE_ADD_SELECTION;
    }

    public static boolean isReferenceOptionAddActive(int referenceOption) {
        return referenceOption == REFERENCE_ADD_ACTIVE;
    }

    //------------------------------------------------------------------ method

    public void setDefaultInputOptionOnArea() {
        component.setInputOption(INPUT_AREA);
    }

    /**
     * The instance checks use the component, while the static overloads below read the project
     * file instead.
     */
    public boolean optionArea() {
        return component.getInputOption() == INPUT_AREA;
    }

    public boolean optionPath() {
        return component.getInputOption() == INPUT_PATH;
    }

    public boolean optionMultipleAreas() {
        return component.getInputOption() == INPUT_MULTIPLE_AREAS;
    }

    public boolean optionMultiplePaths() {
        return component.getInputOption() == INPUT_MULTIPLE_PATHS;
    }

    /** True if the method stored in the project file is one area. */
    public static boolean optionArea(File projectFile) {
        // A missing file or value gives -1, so all four static checks are then false.
        return readInputOption(projectFile) == INPUT_AREA;
    }

    public static boolean optionPath(File projectFile) {
        return readInputOption(projectFile) == INPUT_PATH;
    }

    public static boolean optionMultipleAreas(File projectFile) {
        return readInputOption(projectFile) == INPUT_MULTIPLE_AREAS;
    }

    public static boolean optionMultiplePaths(File projectFile) {
        return readInputOption(projectFile) == INPUT_MULTIPLE_PATHS;
    }

    /**
     * The date of the last analysis stored in the project file, or null.
     */
    public static String getDateAnalyze(File projectFile) {
        Properties properties = readProperties(projectFile);
        return properties == null ? null : properties.getProperty(KEY_DATE_ANALYZE);
    }

    /** The stored method, or -1 when the file or the value is missing. */
    private static int readInputOption(File projectFile) {
        Properties properties = readProperties(projectFile);
        try {
            // A missing file or key ends in an exception here, as does text that is not a number;
            // each gives -1. trim makes "2 " read as 2.
            return Integer.parseInt(properties.getProperty(KEY_INPUT_OPTION).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static Properties readProperties(File projectFile) {
        if (projectFile == null || !projectFile.exists()) {
            return null;
        }
        return Resources.getProperties(projectFile.getPath());
    }

    //------------------------------------------------------------------ fence

    /**
     * Sets the fence of the fence dataset; null clears it.
     */
    public void setIncludedFence(I_DataSet fence) {
        // Both fields are cleared first, so a null dataset or an error leaves no fence. The CRS is
        // set even when getFence finds no path.
        includedFence = null;
        includedFenceCRS = null;
        try {
            if (fence != null) {
                includedFence = FenceController.getFence(fence);
                includedFenceCRS = fence.getDataSetDescription().getCRS();
            }
        } catch (Exception e) {
            Message.printError("RangeOfInterest", e, "Error while set included fence");
        }
    }

    public SPath getIncludedFence() {
        return includedFence;
    }

    public String getFenceIncludedCRS() {
        return includedFenceCRS;
    }

    /** The surface of the fence as text. */
    public String getIncludedFenceArea() {
        return ControlManager.getAreaSurface(includedFence, includedFenceCRS);
    }

    /** The length of the fence outline as text. */
    public String getIncludedFenceLength() {
        return ControlManager.getPathLength(includedFence, includedFenceCRS);
    }

    //------------------------------------------------------------------ delimitations

    /**
     * Sets the area delimitation from the one area of the dataset; null clears it.
     */
    public void setAreaDelimitation(I_DataSet dataSet) {
        areaDelimitation = null;
        areaDelimitationCRS = null;
        try {
            // The CRS is stored only together with an area, so a dataset without a fence leaves
            // both cleared.
            SPath path = FenceController.getFence(dataSet);
            if (path != null) {
                areaDelimitation = new SpatialArea(path);
                areaDelimitationCRS = dataSet.getDataSetDescription().getCRS();
            }
        } catch (Exception e) {
            Message.printError("RangeOfInterest", e, "Error while set area delimitation");
        }
    }

    public boolean hasAreaDelimitation() {
        return areaDelimitation != null;
    }

    public SpatialArea getSpatialAreaDelimitation() {
        return areaDelimitation;
    }

    public String getAreaDelimitationCRS() {
        return areaDelimitationCRS;
    }

    /** The surface of the area delimitation as text. */
    public String getAreaDelimitation() {
        // Gives an empty string without a delimitation.
        return areaDelimitation == null ? "" : ControlManager.getAreaSurface(areaDelimitation.getPath(), areaDelimitationCRS);
    }

    /**
     * Sets the line delimitation from the path of the dataset; null clears it.
     */
    public void setLineDelimitation(I_DataSet dataSet) {
        lineDelimitation = null;
        lineDelimitationCRS = null;
        try {
            // getPath returns null for a null dataset, so null clears the delimitation. All lines
            // of model 1 are joined into one path.
            SPath path = PathController.getPath(dataSet);
            if (path != null) {
                lineDelimitation = new SpatialLine(path);
                lineDelimitationCRS = dataSet.getDataSetDescription().getCRS();
            }
        } catch (Exception e) {
            Message.printError("RangeOfInterest", e, "Error while set line delimitation");
        }
    }

    public boolean hasLineDelimitation() {
        return lineDelimitation != null;
    }

    public SpatialLine getSpatialLineDelimitation() {
        return lineDelimitation;
    }

    public String getLineDelimitationCRS() {
        return lineDelimitationCRS;
    }

    /** The length of the line delimitation as text. */
    public String getLineDelimitation() {
        // Gives an empty string without a delimitation.
        return lineDelimitation == null ? "" : ControlManager.getPathLength(lineDelimitation.getPath(), lineDelimitationCRS);
    }

    //------------------------------------------------------------------ areas and lines

    public ArrayList<CRSSpatialObject> getAreasOfInterest() {
        return areasOfInterest;
    }

    public ArrayList<CRSSpatialObject> getLinesOfInterest() {
        return linesOfInterest;
    }

    /**
     * The count is taken from the live list, so the label follows the last checkInputOption.
     */
    public String getLabelAreas() {
        return areasOfInterest.size() + " " + OrbitNaming.getTextAreasOfInterest();
    }

    public String getLabelLines() {
        return linesOfInterest.size() + " " + OrbitNaming.getTextLinesOfInterest();
    }

    /**
     * Reads the method of the project file into the component, then the range of that method from
     * the 'area' or 'line' directory beside the project file: the fence as area delimitation, the
     * path as line delimitation, or the areas or lines of interest.
     *
     * @param projectFile  The project file
     * @param orbitClient  The client to open the datasets
     * @param required     If true, a missing range fails the check
     * @param create       If true, a missing 'area' or 'line' directory is created
     * @param showMessage  If true, a failure is also shown in a dialog
     * @return false if a required range is missing
     */
    public boolean checkInputOption(File projectFile, I_OrbitClient orbitClient, boolean required, boolean create, boolean showMessage) {
        // A stored method replaces the component's method. Without one, the component keeps its
        // current method.
        int option = readInputOption(projectFile);
        if (option >= 0) {
            component.setInputOption(option);
        }
        // The absolute file is used so that a bare file name still has a parent directory.
        File projectDirectory = projectFile.getAbsoluteFile().getParentFile();
        File areaDirectory = AreasOfInterest.getAreaDirectory(projectDirectory);
        File lineDirectory = LinesOfInterest.getLineDirectory(projectDirectory);
        // The result of mkdirs is ignored, so a directory that cannot be created shows up only as
        // a missing range.
        if (create) {
            areaDirectory.mkdirs();
            lineDirectory.mkdirs();
        }
        boolean found = false;
        try {
            if (optionArea()) {
                File fenceFile = FenceController.getFenceFile(areaDirectory, null);
                // A missing fence file passes null, which clears the area delimitation. The opened
                // dataset is not closed here.
                setAreaDelimitation(fenceFile != null && fenceFile.exists() ? orbitClient.openDataSet(fenceFile.getPath()) : null);
                found = hasAreaDelimitation();
            } else if (optionPath()) {
                File pathFile = PathController.getPathFile(lineDirectory);
                // Same pattern for the path file in the line directory.
                setLineDelimitation(pathFile.exists() ? orbitClient.openDataSet(pathFile.getPath()) : null);
                found = hasLineDelimitation();
            } else if (optionMultipleAreas()) {
                AreasOfInterest.setAreasOfInterest(orbitClient, AreasOfInterest.getAreasOfInterestFile(areaDirectory), areasOfInterest);
                found = !areasOfInterest.isEmpty();
            } else if (optionMultiplePaths()) {
                LinesOfInterest.setLinesOfInterest(orbitClient, LinesOfInterest.getLinesOfInterestFile(lineDirectory), linesOfInterest);
                found = !linesOfInterest.isEmpty();
            }
        } catch (Exception e) {
            Message.printError("RangeOfInterest", e, "Error while check input option");
        }
        // When the range is not required, the result is true even without a range.
        if (!found && required) {
            String message = Settings.getLanguage("interactive.path3d.range.message.missing", "No range of interest found for the chosen method!");
            Message.printError("RangeOfInterest", message);
            if (showMessage) {
                MessageDialog.showErrorDialog(null, message, OrbitNaming.getTextRangeOfInterest());
            }
            return false;
        }
        return true;
    }

    //------------------------------------------------------------------ project file

    /**
     * Writes a new project file with the name of the data type, the source dataset, the method
     * and the given values.
     */
    public void createProjectFile(File projectFile, String dataSetName, LinkedHashMap<String, ?> values, String name) {
        // A fresh Properties object means that keys from any earlier file are not kept.
        writeProjectFile(projectFile, new Properties(), dataSetName, values, name);
    }

    /**
     * Saves the project file, keeping what it holds. With analyze set, the date of the analysis is
     * stored too.
     */
    public void saveProjectFile(File projectFile, String dataSetName, LinkedHashMap<String, ?> values, String name, boolean analyze) {
        // Existing keys, including an earlier analysis date, are kept unless overwritten.
        Properties properties = readProperties(projectFile);
        if (properties == null) {
            properties = new Properties();
        }
        if (analyze) {
            // The date is written only when analyze is set. It is local time to the second.
            properties.setProperty(KEY_DATE_ANALYZE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        writeProjectFile(projectFile, properties, dataSetName, values, name);
    }

    private void writeProjectFile(File projectFile, Properties properties, String dataSetName, LinkedHashMap<String, ?> values, String name) {
        Message.print("RangeOfInterest", "Write project file '" + projectFile + "'");
        // Null name, dataset and values are written as empty strings.
        properties.setProperty(KEY_NAME, name == null ? "" : name);
        properties.setProperty(KEY_DATASET, dataSetName == null ? "" : dataSetName);
        // The method is taken from the component at the moment of writing.
        properties.setProperty(KEY_INPUT_OPTION, "" + component.getInputOption());
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            properties.setProperty(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
        }
        Resources.setProperties(projectFile.getPath(), properties, name);
    }

    /**
     * Reads the project file: its method goes into the component, and the values of the data
     * type, sorted by key, are returned. Null when the file is missing or unreadable.
     */
    @SuppressWarnings("unchecked")
    public <T> LinkedHashMap<String, T> loadProjectFile(File projectFile) {
        Properties properties = readProperties(projectFile);
        if (properties == null) {
            return null;
        }
        // The file is read a second time here to get the method.
        int option = readInputOption(projectFile);
        if (option >= 0) {
            component.setInputOption(option);
        }
        LinkedHashMap<String, T> values = new LinkedHashMap<String, T>();
        // The TreeSet sorts the keys, so the returned map follows alphabetical key order, not file
        // order; keys "b" and "a" come back as a, b.
        for (String key : new TreeSet<String>(properties.stringPropertyNames())) {
            if (!key.equals(KEY_NAME) && !key.equals(KEY_DATASET) && !key.equals(KEY_INPUT_OPTION) && !key.equals(KEY_DATE_ANALYZE)) {
                // The values are always Strings, so a type argument other than String fails only
                // where a value is used.
                values.put(key, (T) properties.getProperty(key));
            }
        }
        return values;
    }
}
