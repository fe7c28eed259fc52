package com.torvibex.detection.util.test;

import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.detection.multiset.publics.DetectionUtils;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * A list of utils to trait the test information.
 *
 */
public class TestUtils {

    /**
     * Return the test directory.
     *
     * @param detectorFolder
     * @return
     */
    public static File getTestDirectory(File detectorFolder) {
        // Fixed subfolder name under the detector folder; test.ini is stored inside it.
        return new File(detectorFolder, "test");
    }

    /**
     * Check the test directory.
     *
     * @param detectorFolder
     */
    public static void checkTestDirectory(File detectorFolder) {
        File svgFile;
        // mkdir creates only this one level and its result is ignored, so a missing detector
        // folder leaves the test folder absent.
        if (!(svgFile = TestUtils.getTestDirectory(detectorFolder)).exists()) {
            svgFile.mkdir();
        }
    }

    /**
     * Return the test.ini file.
     *
     * @param detectorFolder
     * @return
     */
    private static File getTestIniFile(File detectorFolder) {
        File testDir = getTestDirectory(detectorFolder);
        return new File(testDir, "test.ini");
    }

    /**
     * Save the parameters file on disk.
     *
     * @param detectorFolder
     * @param parameters
     */
    public static void saveParametersFile(File detectorFolder, TreeMap<String, Object> parameters) {
        File paramFile;
        // The target file comes from PropertiesUtils, not from the test directory.
        PropertiesUtils.createAndWritePropertiesFile((paramFile = PropertiesUtils.getParametersFile(detectorFolder)).getPath(), parameters);
    }

    /**
     * Delete the selected test directory.
     */
    public static void deleteTestDirectory(File detectorFolder) {
        File testFolder = getTestDirectory(detectorFolder);
        Message.print("TestUtils", "Clear the 'test' directory");
        DetectionUtils.removeFilesInDirectory(testFolder);
    }

    /**
     * Set the test message.
     *
     * @param message
     * @throws Exception
     */
    public static void setTestMessage(File detectorFolder, String message) throws Exception {
        Message.print("TestUtils", "TEST MESSAGE : " + message);
        // A null message is only logged, and any message already in test.ini stays as it was.
        if (message != null) {
            File testFile = getTestIniFile(detectorFolder);
            Properties prop = new Properties();
            prop.setProperty("message", message);
            Resources.setProperties(testFile.getPath(), prop, "Test");
        }
    }

    /**
     * Return the test message if all results are OK.
     *
     * @param reponseParameters
     * @return
     */
    public static String getTestMessageIfOk(Map<String, Object> reponseParameters) {
        // Distinct values are joined in key order with no separator, and a repeated value keeps
        // its first place. For example, {a=OK, b=OK, c=X} gives "OKX".
        String res = "";
        Message.print("TestUtils", "Response parameters : " + reponseParameters.size());
        if (reponseParameters.size() > 0) {
            // Have a resume list.
            List<String> resumeList = new ArrayList<String>();
            Iterator<String> it = reponseParameters.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                // Extract the message information.
                String name = reponseParameters.get(key).toString();
                Message.print("TestUtils", "Test message = " + name);
                //If the message is not already in the resume list.
                if (!resumeList.contains(name)) {
                    resumeList.add(name);
                }
            }
            // Create the test message.
            for (int i = 0; i < resumeList.size(); i++) {
                res += resumeList.get(i);
            }
        }
        // An empty map or only blank values gives null, unlike getTestMessageIfNotOk, which
        // returns a fixed text for an empty map.
        if (res.trim().length() == 0) {
            res = null;
        }
        return res;
    }

    /**
     * Return the test message if one of test parameters are OK.
     *
     * @param reponseParameters
     * @return
     */
    public static String getTestMessageIfNotOk(Map<String, Object> reponseParameters) {
        String res = "";
        Message.print("TestUtils", "Response parameters : " + reponseParameters.size());
        if (reponseParameters.size() == 0) {
            // An empty map returns fixed text rather than null. Otherwise the result is built as
            // in getTestMessageIfOk.
            return "No response message!";
        } else {
            // Have a resume list.
            List<String> resumeList = new ArrayList<String>();
            Iterator<String> it = reponseParameters.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                // Extract the message information.
                String name = reponseParameters.get(key).toString();
                Message.print("TestUtils", "Test message = " + name);
                //If the message is not already in the resume list.
                if (!resumeList.contains(name)) {
                    resumeList.add(name);
                }
            }
            // Create the test message.
            for (int i = 0; i < resumeList.size(); i++) {
                res += resumeList.get(i);
            }
        }
        // Blank results are returned as they are and are never turned into null.
        return res;
    }

    /**
     * Show a popup with the test message from the iniFile.
     */
    public static void showPopupWithTestMessage(File detectorFolder) {
        try {
            File testFile = getTestIniFile(detectorFolder);
            // Get the test message from the test.ini file.
            String message = null;
            if (testFile.exists()) {
                Properties prop;
                if ((prop = Resources.getProperties(testFile.getPath())) != null) {
                    // Get the message information.
                    message = prop.getProperty("message", null);
                }
            }
            // Create the popup dialog with message if exists.
            if (message != null) {
                // Newlines become HTML breaks because the text is wrapped in html tags. The 300px
                // width lets long messages wrap.
                message = message.replace("\n", "<br/>");
                MessageDialog.showInfoDialog(null, "<html><p style='width: 300px;'>" + message + "</p></html>",
                        Settings.getLanguage("core_uif.detector.test.title", "Test result"));
            } else {
                // A missing test.ini or message key falls back to the generic "detected" text.
                MessageDialog.showInfoDialog(null, Settings.getLanguage("core_uif.detector.test.message", "Feature is detected!"),
                        Settings.getLanguage("core_uif.detector.test.title", "Test result"));
            }
        } catch (Exception e) {
            // Errors are only logged, so no dialog is shown in that case.
            Message.printError("TestUtils", e, "Error while show the test message.");
        }
    }

}
