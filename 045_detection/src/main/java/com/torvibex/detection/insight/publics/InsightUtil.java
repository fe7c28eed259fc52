/*
 * Gives one static entry point that forwards each call unchanged to InsightService,
 * ContextInsightsDetectorUtils, ContextSceneUtils or InsightDetectionTypes, so results and
 * exceptions are those of the target. The InsightService calls convert, export and read result
 * files and declare Exception, while the detector and scene calls declare no checked exception.
 * The class keeps no state, so its methods need no particular order of calls.
 */
package com.torvibex.detection.insight.publics;

import com.torvibex.detection.insight.InsightDetectionTypes;
import com.torvibex.detection.insight.detector.ContextInsightsDetectorUtils;
import com.torvibex.detection.insight.detector.model.ContextInsightsDetector;
import com.torvibex.detection.insight.detector.model.ContextInsightsLabel;
import com.torvibex.detection.insight.model.Insight2DBox;
import com.torvibex.detection.insight.model.Insight2DSegmentation;
import com.torvibex.detection.insight.model.Insight3DSegmentation;
import com.torvibex.detection.insight.model.InsightLabel;
import com.torvibex.detection.insight.scene.ContextSceneUtils;
import com.torvibex.detection.insight.scene.model.ContextScene;
import com.torvibex.detection.insight.service.InsightService;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

public final class InsightUtil {

    /**
     * OCI and _OCI are the same text with and without the leading dot.
     */
    public static final String OCI = ".oci";
    public static final String _OCI = "oci";

    /**
     * Public text constants for callers; nothing in this class reads them.
     */
    public static final String U_OCI = "ContextInsights";
    public static final String D_OCI = "Orbit ContextInsights";

    public static void convert(String source, String target, boolean includeImages, ProgressMonitor pm) throws Exception {
        InsightService.convert(source, target, includeImages, pm);
    }

    /**
     * Two export overloads: this one passes a target CRS through, the next leaves that choice to
     * InsightService.
     */
    public static void export(String source, String target, String targetCRS, ProgressMonitor pm) throws Exception {
        InsightService.export(source, target, targetCRS, pm);
    }

    public static void export(String source, String target, ProgressMonitor pm) throws Exception {
        InsightService.export(source, target, pm);
    }

    /**
     * Two readLabels overloads differ in more than parameters: this one returns InsightLabel from
     * InsightService and may throw a checked Exception, while the overload taking a
     * ProgressMonitor returns ContextInsightsLabel from ContextInsightsDetectorUtils and declares
     * none.
     */
    public static ArrayList<InsightLabel> readLabels(String fileName) throws Exception {
        return InsightService.readLabels(fileName);
    }

    public static ArrayList<Insight2DBox> read2DBoxes(String fileName, ProgressMonitor pm) throws Exception {
        return InsightService.read2DBoxes(fileName, pm);
    }

    public static ArrayList<Insight2DSegmentation> read2DSegmentations(String fileName, ProgressMonitor pm) throws Exception {
        return InsightService.read2DSegmentations(fileName, pm);
    }

    public static ArrayList<Insight3DSegmentation> read3DSegmentations(String fileName, ProgressMonitor pm) throws Exception {
        return InsightService.read3DSegmentations(fileName, pm);
    }

    /**
     * Returns ContextInsightsDetector objects built by ContextInsightsDetectorUtils from the given
     * folder.
     */
    public static ArrayList<ContextInsightsDetector> readDetectors(String folder) {
        return ContextInsightsDetectorUtils.readDetectors(folder);
    }

    public static ArrayList<ContextInsightsLabel> readLabels(String fileStr, ProgressMonitor pm) {
        return ContextInsightsDetectorUtils.readLabels(fileStr, pm);
    }

    public static void writeLabels(String fileStr, ArrayList<ContextInsightsLabel> labels, ProgressMonitor pm) {
        ContextInsightsDetectorUtils.writeLabels(fileStr, labels, pm);
    }

    public static boolean writeDisplayName(File directory, String newDisplayName) {
        return ContextInsightsDetectorUtils.writeDisplayName(directory, newDisplayName);
    }

    public static File getResultFile(String oci, File insightDirectory) {
        return ContextInsightsDetectorUtils.getResultFile(oci, insightDirectory);
    }

    /**
     * The five getters below each take a Properties, and getOciProperties takes five strings with
     * matching names; all are answered by ContextInsightsDetectorUtils.
     */
    public static String getJobType(Properties properties) {
        return ContextInsightsDetectorUtils.getJobType(properties);
    }

    public static String getDetectorLocation(Properties properties) {
        return ContextInsightsDetectorUtils.getDetectorLocation(properties);
    }

    public static String getOmrFileName(Properties properties) {
        return ContextInsightsDetectorUtils.getOmrFileName(properties);
    }

    public static String getOpcFileName(Properties properties) {
        return ContextInsightsDetectorUtils.getOpcFileName(properties);
    }

    public static String getTargetLocation(Properties properties) {
        return ContextInsightsDetectorUtils.getTargetLocation(properties);
    }

    public static Properties getOciProperties(String jobType, String detectorLocation, String omrFileName, String opcFileName, String targetLocation) {
        return ContextInsightsDetectorUtils.getOciProperties(jobType, detectorLocation, omrFileName, opcFileName, targetLocation);
    }

    /**
     * The boolean is the helper's own result, passed back unchanged.
     */
    public static boolean createOciFile(File ociFile, Properties properties) {
        return ContextInsightsDetectorUtils.createOciFile(ociFile, properties);
    }

    public static Properties getPropertiesWithOciFile(String ociFileStr) {
        return ContextInsightsDetectorUtils.getPropertiesWithOciFile(ociFileStr);
    }

    public static String getDetectorNameFromOciFile(File ociFile) {
        return ContextInsightsDetectorUtils.getDetectorNameFromOciFile(ociFile);
    }

    public static File createJobDirectory(File oci, String jobType) {
        return ContextInsightsDetectorUtils.createJobDirectory(oci, jobType);
    }

    /**
     * Scene file creation and lookup go to ContextSceneUtils, not to the detector helpers used
     * above.
     */
    public static boolean createSceneFile(String name, ContextScene scene) {
        return ContextSceneUtils.createSceneFile(name, scene);
    }

    public static File getSceneFile(File resultsDirectory) {
        return ContextSceneUtils.getSceneFile(resultsDirectory);
    }

    /**
     * Calls getMetadata before delegating, so a null detector throws NullPointerException here; a
     * detector whose addMetadata never ran passes null metadata along as is.
     */
    public static boolean canBeUsed(String contextInsightsFolder, ContextInsightsDetector detector) {
        return InsightDetectionTypes.canBeUsed(contextInsightsFolder, detector.getMetadata());
    }

}
