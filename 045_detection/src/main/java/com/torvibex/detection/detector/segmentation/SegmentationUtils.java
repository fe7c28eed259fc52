package com.torvibex.detection.detector.segmentation;

import com.torvibex.detection.detector.model.SegmentationConfigObject;
import com.torvibex.detection.detector.model.SegmentationLabel;
import com.torvibex.detection.insight.model.InsightLabel;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Understand the segmentations.
 * <p>
 */
public final class SegmentationUtils {

    public static final int DEFAULT_SEG = 0;

    /**
     * Return the "segmentations.ini" file (even if not exists).
     */
    private static File getConfigFile(File parentFile) {
        // The name is fixed, so all images in one folder share a single config file.
        return new File(parentFile, "segmentations.ini");
    }

    /**
     * If the project-folder next the "new original file" not contains the "segmentations.ini"
     * file, it's copied from the folder of the original file.
     *
     * @return If the segmentations file doesn't exists and cannot be copied, returns false, returns
     * true otherwise.
     */
    public static boolean setSegmentationsConfigFile(File original, File newOriginal) throws Exception {
        // SEARCH CONFIG FILE NEXT THE NEW ORIGINAL
        File newPF = newOriginal.getParentFile();
        File f2 = getConfigFile(newPF);

        // IF EXISTS RETURN TRUE
        if (f2.exists()) return true;

        File pf = original.getParentFile();
        File f1 = getConfigFile(pf);
        if (f1.exists()) {
            String path1 = f1.getPath();
            String path2 = f2.getPath();
            Message.print("SegmentationUtil",
                "Copy segmentations config file from "
                    + path1 + " to " + path2);
            return FileSystem.copyFile(path1, path2);
        } else {
            Message.printWarning("SegmentationUtil",
                "No segmentations config file found next original file "
                    + original.getPath() + "!");
        }
        // This is also false when a copy was needed but no source config exists.
        return false;
    }

    /**
     * Returns the file name suffix: "_seg_[Index].[Extension]".
     */
    private static String getSuffix(String index, String ext) {
        // A null index gives the unnumbered default suffix. ("2", "png") gives "_seg_2.png";
        // (null, "omi") gives "_seg.omi".
        if (index == null) return "_seg." + ext;
        return "_seg_" + index + "." + ext;
    }

    /**
     * Returns true if the given file path ends with the segmentation suffix of the given index,
     * false otherwise.
     *
     * @param str   The file path.
     * @param index Segmentation index, -1 for the default segmentation.
     * @return Returns true if the given file has the segmentation suffix, false otherwise.
     */
    public static boolean hasSuffix(String str, int index) {
        // Any path not ending in omi is treated as png.
        String ext = "png";
        if (Files.hasExtension(str, "omi")) ext = "omi";
        String suffix;
        // Index -1 stands for the default segmentation, which has no number in its suffix. For
        // example, "a_seg_2.png" with index 2 is true.
        if (index == -1)
            suffix = getSuffix(null, ext);
        else
            suffix = getSuffix("" + index, ext);
        return str.endsWith(suffix);
    }

    /**
     * Builds the given original image segmentation file.
     */
    private static File buildSegmentationFile(File pf, File file, String index) {
        String indexTmp = index;
        File fileTmp = file;

        // Create file name.
        String name = FileSystem.getName(fileTmp.getPath(), false);
        String ext = "png";
        // The extension follows the source image: omi stays omi, anything else becomes png.
        if (Files.hasExtension(fileTmp.getPath(), "omi")) ext = "omi";
        name += getSuffix(indexTmp, ext);

        // Set file.
        return new File(pf, name);
    }

    /**
     * Method writeConfigFile writes the given list of "segmentation config object" in the given
     * file.
     *
     * @param configFile      File
     * @param segmentationObs ArrayList<SegmentationConfigObject>
     */
    private static void writeConfigFile(File configFile, ArrayList<SegmentationConfigObject> segmentationObs) {
        try {
            // This is the V2 layout read back by readConfigFile: DETECTORS > DETECTOR (NAME,
            // INDEX, LABELS > LABEL (ID, NAME)).
            DataKey dataKey = new DataKey("DETECTORS", "");
            for (int oi = 0; oi < segmentationObs.size(); oi++) {
                DataKey dk1 = new DataKey("DETECTOR", "");
                SegmentationConfigObject segOb = segmentationObs.get(oi);
                dk1.addChild(new DataKey("NAME", segOb.getDetectorName()));
                dk1.addChild(new DataKey("INDEX", "" + segOb.getIndex()));
                DataKey dk2 = new DataKey("LABELS", "");
                ArrayList<SegmentationLabel> labels = segOb.getLabels();
                for (int li = 0; li < labels.size(); li++) {
                    SegmentationLabel segLabel = labels.get(li);
                    DataKey dk3 = new DataKey("LABEL", "");
                    dk3.addChild(new DataKey("ID", "" + segLabel.getId()));
                    dk3.addChild(new DataKey("NAME", segLabel.getName()));
                    dk2.addChild(dk3);
                }
                dk1.addChild(dk2);
                dataKey.addChild(dk1);
            }
            // The whole file is replaced, so callers must pass the complete list. A V1 file
            // becomes V2 on its first write.
            DataKeyStore.writeFile2(configFile.getPath(), "Segmentations", dataKey);
        } catch (Exception e) {
            Message.printError("SegmentationUtil", e, "Errow while write segmentations config file");
        }
    }

    /**
     * Method readConfigFile returns a list of segmentation objects, is found in the
     * given config file, else empty.
     *
     * @param configFile File
     * @return ArrayList<SegmentationConfigObject>
     */
    private static ArrayList<SegmentationConfigObject> readConfigFile(File configFile) {
        ArrayList<SegmentationConfigObject> matchedObs = new ArrayList<SegmentationConfigObject>();
        try {
            // A missing file yields an empty list, never null.
            if (!configFile.exists()) return matchedObs;
            DataKey mainDK;
            if ((mainDK = DataKeyStore.readFile2(configFile.getPath())) != null
                    && mainDK.getChildCount() > 0) {
                // Only the name of the first key, as writeConfigFile writes it, or else of its
                // first child decides the format: DETECTORS means V2, anything else is read as V1
                // properties.
                DataKey dk0 = mainDK.getName().equals("DETECTORS") ? mainDK : mainDK.getChildAt(0);
                if (dk0.getName().equals("DETECTORS")) {
                    Message.print("SegmentationUtil", "Segmentation file V2");
                    for (int oi = 0; oi < dk0.getChildCount(); oi++) {
                        DataKey dk1 = dk0.getChildAt(oi);
                        DataKey dkChild;
                        if ((dkChild = dk1.getChild("NAME")) != null && dkChild.getValue() != null) {
                            String detectorName = dkChild.getValue();
                            dkChild = dk1.getChild("INDEX");
                            if (dkChild == null) {
                                Message.printError("SegmentationUtil",
                                    "No tag 'INDEX' found!");
                            } else {
                                int index;
                                // A negative or non-numeric index is rejected, except for a
                                // detector named "orbit", which keeps whatever value was parsed.
                                if ((index = Numbers.getInteger(
                                    dkChild.getValue(), -1)) >= 0 || detectorName.equals("orbit")) {
                                    // ADD TYPE OBJECT
                                    SegmentationConfigObject segOb =
                                        new SegmentationConfigObject(index, detectorName);
                                    // A DETECTOR with no LABELS child is kept with no labels.
                                    DataKey labelsDK = dk1.getChild("LABELS");
                                    for (int li = 0; labelsDK != null && li < labelsDK.getChildCount(); li++) {
                                        DataKey dk2 = labelsDK.getChildAt(li);
                                        DataKey dk3;
                                        int labelId;
                                        // A label with a missing or negative ID, or with no NAME,
                                        // is skipped without a message.
                                        if ((dk3 = dk2.getChild("ID")) != null
                                            && (labelId = Numbers.getInteger(
                                                dk3.getValue(), -1)) >= 0
                                            && (dkChild = dk2.getChild("NAME")) != null
                                            && dkChild.getValue() != null) {
                                            segOb.addLabel(labelId, dkChild.getValue());
                                        }
                                    }
                                    matchedObs.add(segOb);
                                } else {
                                    Message.printError("SegmentationUtil",
                                        "Wrong index '" + dkChild.getValue() + "'!");
                                }
                            }
                        } else {
                            Message.printError("SegmentationUtil",
                                "No tag 'NAME' found!");
                        }
                    }
                } else {
                    Message.print("SegmentationUtil", "Segmentation file V1");
                    Properties props;
                    if ((props = Resources.getProperties(configFile.getPath())) != null) {
                        // In V1, each key is a detector name and its value is the index. Key order
                        // comes from a Properties key set, so list order is not fixed.
                        for (Object key : props.keySet()) {
                            String propName;
                            if (!(propName = key.toString()).equals("orbit")) {
                                String strIndex;
                                int index;
                                if ((index = Numbers.getInteger(strIndex = props.getProperty(propName, null), -1)) < 0) {
                                    Message.printError("SegmentationUtil",
                                        "Wrong index '" + strIndex + "'!");
                                } else {
                                    matchedObs.add(new SegmentationConfigObject(index, propName));
                                }
                            } else {
                                // The "orbit" key always gets index -1, whatever its value.
                                matchedObs.add(new SegmentationConfigObject(-1, propName));
                            }
                        }
                    }
                }
            }
            return matchedObs;
        } catch (Exception e) {
            Message.printError("SegmentationUtil", e, "Errow while read segmentations config file");
        }
        // On an exception, the caller gets the partial list built before the failure.
        return matchedObs;
    }

    private static void addLabels(SegmentationConfigObject segmentationOb,
                                  ArrayList<InsightLabel> labels) {
        // Null labels add nothing. Labels are passed to addLabel in list order.
        if (labels == null) return;
        for (int li = 0; li < labels.size(); li++) {
            InsightLabel label = labels.get(li);
            segmentationOb.addLabel(label.getId(), label.getName());
        }
    }

    /**
     * Retrieves, by the given model key (and adds the given labels), all
     * segmentation index/name (contains in ini file) related to a given segmentation file.
     */
    private static ArrayList<SegmentationConfigObject> resolveConfigObjects(File projectFolder,
                                                                            String modelKey, ArrayList<InsightLabel> labels) {
        // Get Config File
        File configFile = getConfigFile(projectFolder);

        // Retrieve config objects from file
        ArrayList<SegmentationConfigObject> segmentationObs = readConfigFile(configFile);
        // A null model key looks for the index -1 entry; otherwise matching is by detector name.
        // The first match wins, and the file is rewritten only if labels were given.
        boolean found = false;
        for (int oi = 0; oi < segmentationObs.size(); oi++) {

            SegmentationConfigObject segOb = segmentationObs.get(oi);
            int index = segOb.getIndex();

            // Looking for orbit... (without model key!)
            if (modelKey == null && index == -1) {
                found = true;
                if (labels != null) {
                    addLabels(segOb, labels);
                    writeConfigFile(configFile, segmentationObs);
                }
                break;
            }

            // Looking for model key (not orbit!).
            if (modelKey != null && modelKey.equals(segOb.getDetectorName())) {
                found = true;
                if (labels != null) {
                    addLabels(segOb, labels);
                    writeConfigFile(configFile, segmentationObs);
                }
                break;
            }

        }
        // No found ? --> save model key !
        if (!found) {
            if (modelKey != null) {
                // INDEX --> SMALLEST UNUSED INDEX
                int i = 0;
                // This picks the smallest non-negative index not yet used. With indices {-1, 0, 1,
                // 3} it picks 2. The outer loop ends after exactly one object is added.
                for (int nbError = 0; nbError < 1; ) {
                    boolean error = false;
                    for (int oi = 0; oi < segmentationObs.size(); oi++) {
                        int index = segmentationObs.get(oi).getIndex();
                        if (index != -1 && index == i) {
                            error = true;
                            break;
                        }
                    }

                    if (error)
                        i++;
                    else {
                        nbError++;
                        SegmentationConfigObject newOb = new SegmentationConfigObject(i, modelKey);
                        addLabels(newOb, labels);
                        segmentationObs.add(newOb);
                    }
                }
            } else {
                // With no model key and no -1 entry, a default "orbit" entry is added.
                SegmentationConfigObject newOb = new SegmentationConfigObject(-1, "orbit");
                addLabels(newOb, labels);
                segmentationObs.add(newOb);
            }
            // Update file
            writeConfigFile(configFile, segmentationObs);
        }
        return segmentationObs;
    }

    /**
     * Returns the target segmentation file (may not exists).
     */
    public static File getTargetSegmentationFile(String modelKey,
                                                 File imageFile, ArrayList<InsightLabel> labels) {
        File pf = imageFile.getParentFile();
        ArrayList<SegmentationConfigObject> segmentationObs = resolveConfigObjects(pf,
            modelKey, labels);
        for (int oi = 0; oi < segmentationObs.size(); oi++) {
            SegmentationConfigObject segOb = segmentationObs.get(oi);
            int index = segOb.getIndex();
            // A model key missing from the config file has been added above with a free index.
            if (modelKey == null && index == -1)
                return buildSegmentationFile(pf, imageFile, null);
            else if (modelKey != null && modelKey.equals(segOb.getDetectorName()))
                return buildSegmentationFile(pf, imageFile, "" + (index));
        }
        // This is reached only if no returned entry matches the model key, or the -1 entry when
        // the key is null.
        return null;
    }

    /**
     * Returns the defined segmentation file, according to the given "segmentation object" and the
     * given image file.
     *
     * @return Returns the defined segmentation file, according to the given "segmentation object"
     * and the given image file.
     */
    public static File getSegmentationFile(SegmentationConfigObject segmentationOb, File imageFile) {
        File pf = imageFile.getParentFile();

        int index = segmentationOb.getIndex();
        // Only -1 gives the unnumbered name. Any other value, even another negative, is numbered.
        if (index == -1)
            return buildSegmentationFile(pf, imageFile, null);
        else
            return buildSegmentationFile(pf, imageFile, "" + (index));
    }

    /**
     * Returns a list of all existing segmentation files, according to the given image file.
     *
     * @return Result list.
     */
    public static ArrayList<File> getSegmentationFilesNextImageFile(String imageFile, ArrayList<String> configFiles) {
        ArrayList<File> result = new ArrayList<File>();
        File f = new File(imageFile);
        File pf = f.getParentFile();

        // Get saved "segmentation config object" of current image.
        File configFile;
        // The config path is added to the caller's list at most once. A null list is allowed.
        if ((configFile = getConfigFile(pf)).exists()) {
            if (configFiles != null
                && !configFiles.contains(configFile.getPath()))
                configFiles.add(configFile.getPath());

            ArrayList<SegmentationConfigObject> segmentationObs = readConfigFile(configFile);
            for (int oi = 0; oi < segmentationObs.size(); oi++) {
                SegmentationConfigObject segOb = segmentationObs.get(oi);
                int index = segOb.getIndex();
                if (index == -1) {
                    // CASE ORBIT (-1)
                    File nextF = buildSegmentationFile(pf, f, null);
                    // Only files that exist are returned, in config-list order.
                    if (nextF.exists()) result.add(nextF);
                } else {
                    // CASE MODEL KEY (> -1)
                    File nextF = buildSegmentationFile(pf, f, "" + index);
                    if (nextF.exists()) result.add(nextF);
                }
            }
        }
        return result;
    }

    /**
     * Returns all segmentation image suffixes. Examples :
     * <p>
     * _seg.png
     * _seg.omi
     * _seg_1.png
     * _seg_1.omi
     * _seg_2.png
     * _seg_2.omi
     *
     * @return All segmentation image suffixes.
     */
    public static ArrayList<String> getSegmentationSuffixes(File projectFolder, boolean png,
                                                            ArrayList<String> configFiles) {
        ArrayList<String> result = new ArrayList<String>();
        String ext = "png";
        // One extension applies to every suffix. Suffixes are listed whether or not any image file
        // uses them.
        if (!png) ext = "omi";
        File configFile;
        if ((configFile = getConfigFile(projectFolder)).exists()) {
            if (configFiles != null
                && !configFiles.contains(configFile.getPath()))
                configFiles.add(configFile.getPath());

            ArrayList<SegmentationConfigObject> segmentationObs = readConfigFile(configFile);
            for (int oi = 0; oi < segmentationObs.size(); oi++) {
                SegmentationConfigObject segOb = segmentationObs.get(oi);
                int index = segOb.getIndex();
                String s;
                if (index == -1)
                    s = getSuffix(null, ext);
                else
                    s = getSuffix("" + index, ext);
                result.add(s);
            }
        }
        return result;
    }

    public static ArrayList<SegmentationConfigObject> getSegmentationConfigObjects(String configFile) {
        return readConfigFile(new File(configFile));
    }

    public static ArrayList<SegmentationConfigObject> getSegmentationConfigObjects(
        ArrayList<String> configFiles) {
        ArrayList<SegmentationConfigObject> segmentations =
            new ArrayList<SegmentationConfigObject>();

        // Objects from all files are concatenated, and duplicates across files are kept.
        for (int i = 0; i < configFiles.size(); i++)
            segmentations.addAll(getSegmentationConfigObjects(configFiles.get(i)));
        return segmentations;
    }

    public static SegmentationConfigObject findSegmentationConfigObject(String imageFile,
        ArrayList<SegmentationConfigObject> segmentationObjects) {
        String ext = "png";
        if (Files.hasExtension(imageFile, "omi")) ext = "omi";

        for (int i = 0; i < segmentationObjects.size(); i++) {
            SegmentationConfigObject segOb = segmentationObjects.get(i);
            int index = segOb.getIndex();
            String suffix;
            if (index == -1)
                suffix = getSuffix(null, ext);
            else
                suffix = getSuffix("" + index, ext);
            // The first object whose suffix ends the path wins. An unnumbered "_seg.png" path
            // matches only the -1 entry.
            if (imageFile.endsWith(suffix))
                return segOb;
        }

        return null;
    }

    public static ArrayList<SegmentationConfigObject> getSegmentationConfigObjects(File imageFile) {
        File configFile;
        // No config file gives an empty list, not null.
        if ((configFile = getConfigFile(imageFile.getParentFile())).exists()) {
            return readConfigFile(configFile);
        }
        return new ArrayList<SegmentationConfigObject>();
    }
}
