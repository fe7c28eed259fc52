package com.torvibex.detection.model;

import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStoreXML;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Static helpers for detector parameters, which are stored as XML files with a PARAMETERS block
 * holding PARAMETER entries, each with a NAME and a VALUE child.
 */
public class PropertiesUtils {



    /**
     * Return the parameters-file in the given directory.
     *
     * @param directory Directory where the detection-results are copied.
     */
    public static File getParametersFile(File directory) {

        // Only builds the path; the file is neither checked nor created here.
        return new File(directory, "parameters.xml");
    }

    public static File getParametersDirectory(File extensionDirectory) {

        return new File(extensionDirectory, "parameters");
    }

    public static boolean hasParametersDirectory(final File parametersDirectory) {

        // exists() is also true when the path is a plain file, so this does not prove it is a
        // directory.
        if (!parametersDirectory.exists()) {
            Message.printError("PropertiesUtils", "Can't find the 'parameters' directory.");
            return false;
        }

        return true;
    }


    public static boolean hasParametersFile(final File parameterFile) {

        if (!parameterFile.exists()) {
            Message.printError("PropertiesUtils", "Can't find the parameters file.");
            return false;
        }

        return true;
    }




    /**
     * Return the low-case-name of the given feature-type.
     *
     * @param featureType The name of the feature-type.
     */
    public static String getName(final String featureType) {

        // Lower-cases, then turns each space into an underscore, e.g. "Street Lamp" becomes
        // "street_lamp". Tabs and other whitespace stay as they are, and a null featureType
        // throws.
        String name = featureType.toLowerCase();
        name = name.replaceAll(" ", "_");

        return name;
    }


    /**
     * Method for debugging = Print all parameters.
     *
     * @param parameters The parameters to print.
     */
    public static void printParameters(final TreeMap<String, Object> parameters) {

        Message.print("PropertiesUtils", "** PRINT PARAMETERS **");

        // The map is a TreeMap, so parameters print in sorted key order.
        Set<String> keys = parameters.keySet();
        Message.print("PropertiesUtils", "** Number of parameters : " + keys.size());

        Iterator<String> i = keys.iterator();
        while (i.hasNext()) {

            String key = i.next();
            Object value = parameters.get(key);
            Message.print("PropertiesUtils", "* " + key + " --> " + value);
        }
    }


    /**
     * Fill the main-panel with parameters.
     *
     * @param mainPanel       The main-panel.
     * @param headerPanel     The top-panel.
     * @param parametersPanel The panel with all parameters.
     * @param detectButton    The button shown if there are parameters.
     * @param errorButton     The button shown if there are no parameters.
     */
    public static void fillParameters(final JPanel mainPanel,
                                      final JPanel headerPanel,
                                      final JPanel parametersPanel,
                                      final JButton detectButton,
                                      final JButton errorButton) {

        // Remove everything from the top and main panel.
        headerPanel.removeAll();
        // Both panels are cleared even when parametersPanel is null, so mainPanel is then left
        // empty.
        mainPanel.removeAll();

        if (parametersPanel != null) {

            JPanel errorPanel;

            // No parameters to set.
            if (parametersPanel.getComponentCount() == 0) {

                errorPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
                errorPanel.add(errorButton);

                headerPanel.add(errorPanel, BorderLayout.CENTER);

            } else {
                headerPanel.add(detectButton, BorderLayout.EAST);
            }

            // Add top.
            mainPanel.add(headerPanel,
                    VerticalLayout.place(0, true));

            // Add main.
            mainPanel.add(parametersPanel,
                    VerticalLayout.place(2, true));
        }

        // Refresh GUI.
        headerPanel.revalidate();
        // Both panels need revalidate and repaint after removeAll and add, or Swing keeps showing
        // the old layout.
        headerPanel.repaint();

        mainPanel.revalidate();
        mainPanel.repaint();
    }


    private static File getDetectorsDirectory() {

        // The directory comes from the user-data meta mapping. mkdir creates only the last level
        // and its result is not checked, so the returned directory may still not exist.
        String filePath = Settings.replaceMetaMappings("<USERDATAPATH>/" + "detectors");
        File detectorsDirectory = new File(filePath);

        if (!detectorsDirectory.exists()) detectorsDirectory.mkdir();

        return detectorsDirectory;
    }


    public static File getDetectorFile(final DetectorObject detectorObject) {

        return new File(getDetectorsDirectory(), detectorObject.getFileName());
    }


    /**
     * Returns an empty map when no file exists for the type, but null when the file exists and
     * cannot be read, so callers must handle both.
     */
    public static TreeMap<String, Object> getRequestParameters(final String featureType) {

        // Check if a parameter-file exists for the given feature-type.
        File parameterFile = new File(getDetectorsDirectory(), DetectorObject.getFileName(featureType));

        if (parameterFile.exists()) {
            Message.print("PropertiesUtils", "Parameters-file found for feature-type '" + featureType + "'");
            return getSavedParameters(parameterFile.getPath());

        } else {

            Message.print("PropertiesUtils", "No parameters-file found for feature-type '" + featureType + "'");
            return new TreeMap<String, Object>();
        }

    }


    /**
     * Return a list of properties for different detectors.
     *
     * @param propertiesKey The given properties-key.
     */
    public static DataKey[] getDetectorsProperties(final DataKey propertiesKey) {

        // A null key gives null, while a key without DETECTOR children gives an empty array.
        if (propertiesKey == null) {
            Message.printWarning("PropertiesUtils", "No properties");
            return null;
        }

        DataKey[] detectors = propertiesKey.getChildren("DETECTOR");

        if (detectors == null || detectors.length == 0) {
            Message.printWarning("PropertiesUtils", "No blocks 'DETECTOR' found");
            return new DataKey[0];

        } else Message.print("PropertiesUtils", "Number of detector-properties : " + detectors.length);

        return detectors;
    }


    /**
     * Return the key which is saved for the given type.
     *
     * @param detectorsProperties The properties for different detectors.
     * @param featureType         The type.
     */
    public static DataKey getDetectorProperties(final DataKey[] detectorsProperties,
                                                final String featureType) {

        // A null array throws here. Entries without FEATURE_TYPE are skipped, the type is compared
        // case-insensitively, and the first match wins. Returns null when nothing matches.
        for (int i = 0; i < detectorsProperties.length; i++) {

            DataKey detectorProperty = detectorsProperties[i];
            String type = detectorProperty.getChildValue("FEATURE_TYPE", null);
            if (type != null && type.equalsIgnoreCase(featureType)) return detectorProperty;
        }

        return null;
    }


    /**
     * Return a list of parameter-properties.
     *
     * @param propertiesKey The given detection-properties.
     */
    public static DataKey[] getParameterProperties(final DataKey propertiesKey) {

        // Unlike getDetectorsProperties, every failure case here returns null, including when no
        // PARAMETER entries are found.
        if (propertiesKey == null) {
            Message.printWarning("PropertiesUtils", "No detector properties");
            return null;
        }

        DataKey parametersKey = propertiesKey.getChild("PARAMETERS");

        if (parametersKey == null) {
            Message.printWarning("PropertiesUtils", "No block 'PARAMETERS' found");
            return null;
        }

        DataKey[] parameters = parametersKey.getChildren("PARAMETER");

        if (parameters == null || parameters.length == 0) {
            Message.printWarning("PropertiesUtils", "No blocks 'PARAMETER' found");
            return null;

        } else Message.print("PropertiesUtils", "Number of parameter-properties : " + parameters.length);

        return parameters;
    }


    /**
     * Return the name of the saved parameter in the given key-object.
     *
     * @param parameterProperties The given properties.
     */
    public static String getParameterName(DataKey parameterProperties) {

        if (parameterProperties == null) {
            Message.printWarning("PropertiesUtils", "No parameter-property found");
            return null;
        }

        // Null when the entry has no NAME child.
        return parameterProperties.getChildValue("NAME", null);
    }


    /**
     * Return the value of the saved parameter in the given key-object.
     *
     * @param parameterProperties The given properties.
     */
    public static String getParameterValue(DataKey parameterProperties) {

        if (parameterProperties == null) {
            Message.printWarning("PropertiesUtils", "No parameter-property found");
            return null;
        }

        return parameterProperties.getChildValue("VALUE", null);
    }


    /**
     * Return the list of editable parameter names.
     *
     * @param detectionProperties The given detection-properties.
     */
    public static ArrayList<String> getEditableParametersList(final DataKey detectionProperties) {

        // The result is never null. EDITABLE holds names separated by semicolons, e.g. "a;b" gives
        // ["a", "b"].
        ArrayList<String> editableDetection = new ArrayList<String>();

        if (detectionProperties == null) return editableDetection;

        String editableStr = detectionProperties.getChildValue("EDITABLE", null);
        if (editableStr == null) {
            return editableDetection;
        }

        String[] editableValues = Strings.split(editableStr, ";");
        for (int i = 0; i < editableValues.length; i++) {
            editableDetection.add(editableValues[i]);
        }

        return editableDetection;
    }


    /**
     * Any error is only logged, so the caller cannot tell whether the file was written.
     */
    public static void createAndWritePropertiesFile(final String filePath, final TreeMap<String, Object> currentParameters) {

        try {
            DataKeyStoreXML xml = new DataKeyStoreXML();

            DataKey firstParentKey = new DataKey("PARAMETERS", "");

            Set<String> parameterKeys = currentParameters.keySet();
            Iterator<String> iter = parameterKeys.iterator();
            while (iter.hasNext()) {

                DataKey key = new DataKey("PARAMETER", "");

                String keyName = iter.next();
                Object keyValue = currentParameters.get(keyName);
                String keyValueStr = "";
                // Null values are written as an empty string, so reading the file back gives ""
                // rather than null.
                if (keyValue != null) keyValueStr = keyValue.toString();

                key.addChild(new DataKey("NAME", keyName));
                key.addChild(new DataKey("VALUE", keyValueStr));

                firstParentKey.addChild(key);
            }

            DataKey[] data = new DataKey[1];
            data[0] = firstParentKey;
            // The "Parameters" name must match the one passed to readFromFile in
            // getSavedParameters.
            xml.writeToFile(filePath, "Parameters", data);
        } catch (Exception e) {
            Message.printError("PropertiesUtils", e, "Error while write parameters to file.");
        }
    }


    /**
     * Return a list with all saved parameters.
     *
     * @param filePath Path to the file to check.
     */
    public static TreeMap<String, Object> getSavedParameters(final String filePath) {

        // Every value in the returned map is a String, even though the map type allows Object.
        // Returns null on any error.
        try {

            TreeMap<String, Object> parameters = new TreeMap<String, Object>();

            DataKeyStoreXML xml = new DataKeyStoreXML();
            // The file holds one PARAMETERS block with the PARAMETER entries.
            DataKey[] keys = xml.readFromFile(filePath, "Parameters")[0].getChildren("PARAMETER");

            for (int i = 0; keys != null && i < keys.length; i++) {

                DataKey key = keys[i];
                String keyName = key.getChildValue("NAME", null);
                // Entries without NAME are skipped. A missing VALUE becomes "", and a duplicate
                // name overwrites the earlier entry.
                if (keyName != null) {
                    String keyValue = key.getChildValue("VALUE", null);
                    if (keyValue == null) keyValue = "";

                    parameters.put(keyName, keyValue);
                }
            }

            return parameters;

        } catch (Exception e) {
            Message.printError("PropertiesUtils", e, "Error while get parameters from file '" + filePath + "'");
        }

        return null;
    }


    /**
     * Set the given parameter to the given file.
     *
     * @param file Path where the parameters are saved.
     * @param currentPropsList     List with all saved parameters.
     * @param nameOfChild          Name of the parameter.
     */
    public static void changeParameter(final File file,
                                       final TreeMap<String, Object> currentPropsList,
                                       final String nameOfChild) {

        // Does nothing when any argument is null or the name has no value in currentPropsList.
        // Only this one entry is taken from currentPropsList; all other values come from the file.
        if (file == null || currentPropsList == null || nameOfChild == null) return;
        Object valueToSet = currentPropsList.get(nameOfChild);
        if (valueToSet == null) return;

        String filePath = file.getPath();
        Message.print("PropertiesUtils", "Set parameter '" + nameOfChild + "' with value : " + valueToSet + " (" + filePath + ")");
        String valueAsStr = valueToSet.toString();

        // Change value.
        try {
            // When the file cannot be read, props is null and nothing is written.
            TreeMap<String, Object> props = getSavedParameters(filePath);

            if (props != null) {
                boolean found = false;

                Set<String> propNames = props.keySet();
                Iterator<String> iter = propNames.iterator();

                while (iter.hasNext()) {

                    String name = iter.next();
                    // The name match here is case-sensitive, unlike the feature-type match in
                    // getDetectorProperties.
                    if (name.equals(nameOfChild)) {

                        Message.print("PropertiesUtils", "Change property '" + name + "' --> " + valueAsStr);
                        props.put(name, valueAsStr);
                        found = true;
                        break;
                    }
                }

                if (!found) props.put(nameOfChild, valueAsStr); // If name not found -> add an key with given name

                // Write to file.
                PropertiesUtils.createAndWritePropertiesFile(
                        filePath,
                        props
                );
            }

        } catch (Exception e) {
            Message.printError("PropertiesUtils", e, "Error while write property to file.");
        }
    }
}
