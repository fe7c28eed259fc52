/*
 * Holds one template extraction project and writes it as a DataKey file. It keeps the point cloud,
 * the detector's feature type, the user coordinates, the template name and the detected points.
 * The detector's results live in a directory beside the project file. fillDetectedPoints reads the
 * detected points from the results file there into a list that ControlPanel reads directly.
 * deleteResultsDirectory empties that list, and saveProjectFile writes everything out, the
 * detected points only when asked.
 */
package com.torvibex.app.ext.template_extraction.datatype;

import com.torvibex.app.ext.template_extraction.model.ExtractResult;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.Files;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.formats.ProjectFormats;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A template extraction project (an ".ote" file): the point cloud, the feature type and the user
 * coordinates where features are extracted, the template used and the points detected. The
 * detector writes its results in the results directory beside the project file.
 */
public class TemplateExtractionDataType {

    /**
     * Name of the selection file of all detected features, in the results directory.
     */
    private static final String OPS_FILE_NAME = "detectedFeatures.ops";

    /**
     * Name of the file of the detected features, in the results directory.
     */
    private static final String RESULTS_FILE_NAME = "detectedFeatures.ovf";

    private final File projectFile;
    private final File extensionDirectory;
    private final I_DataSet pointCloudDataSet;
    private final String featureType;
    private final CRSCoordinate[] userCoordinates;
    /**
     * Null until saveTemplateName is called; it is stamped on each point read by
     * fillDetectedPoints and is left out of the file while null.
     */
    private String templateName;
    /**
     * Filled by fillDetectedPoints, cleared by it and by deleteResultsDirectory, and handed out as
     * is by getDetectedPoints.
     */
    private final ArrayList<ExtractResult> detectedPoints = new ArrayList<ExtractResult>();

    /**
     * @param projectFile The project file
     * @param extensionDirectory The directory of the extension
     * @param pointCloudDataSet The point cloud to analyze
     * @param featureType The feature type of the detector
     * @param userCoordinates The points where features are extracted
     */
    public TemplateExtractionDataType(File projectFile, File extensionDirectory, I_DataSet pointCloudDataSet,
                                      String featureType, CRSCoordinate[] userCoordinates) {
        this.projectFile = projectFile;
        this.extensionDirectory = extensionDirectory;
        this.pointCloudDataSet = pointCloudDataSet;
        this.featureType = featureType;
        this.userCoordinates = userCoordinates;
    }

    public static String getOPSFileName() {
        return OPS_FILE_NAME;
    }

    public static String getResultsFileName() {
        return RESULTS_FILE_NAME;
    }

    public final File getExtensionDirectory() {
        return extensionDirectory;
    }

    public final I_DataSet getPointCloudDataSet() {
        return pointCloudDataSet;
    }

    public final String getPointCloudCRS() throws Exception {
        return pointCloudDataSet.getDataSetDescription().getCRS();
    }

    public final String getFeatureType() {
        return featureType;
    }

    /**
     * @return The directory of the results, beside the project file
     */
    public final File getResultsDirectory() {
        // The folder named ProjectFormats.DIR_OTE in the project file's folder: for "/data/scan"
        // plus the OTE extension, it is "/data" followed by that name.
        return new File(projectFile.getParentFile(), ProjectFormats.DIR_OTE);
    }

    /**
     * Delete the results of a former extraction.
     */
    public final void deleteResultsDirectory() {
        Files.deleteFile(getResultsDirectory(), true);
        // The list is emptied together with the files, so the table cannot show points of a
        // deleted run.
        detectedPoints.clear();
    }

    /**
     * @param crs The CRS to transform to; null to keep the CRS of each point
     * @return The user coordinates in the CRS
     */
    public final List<OPoint3D> getTransformedUserCoordinates(String crs) {
        List<OPoint3D> points = new ArrayList<OPoint3D>();
        for (CRSCoordinate coordinate : userCoordinates) {
            // With a CRS each coordinate goes through transformTo; with null each keeps its own
            // CRS, so mixed CRSs stay mixed.
            points.add(OPoint3D.fromCoordinateI((crs == null ? coordinate : coordinate.transformTo(crs)).getCoordinate()));
        }
        return points;
    }

    /**
     * Keep the name of the template used and save the project.
     */
    public final void saveTemplateName(String templateName) throws Exception {
        this.templateName = templateName;
        // Saving passes true, so the detected points in memory are written too.
        saveProjectFile(true);
    }

    /**
     * @return The points detected in the last extraction
     */
    public final List<ExtractResult> getDetectedPoints() {
        // The live list, not a copy: a later fill or delete changes what a caller holds.
        return detectedPoints;
    }

    /**
     * Read the detected points from the results file of the detector.
     */
    public final void fillDetectedPoints() throws Exception {
        // Cleared first, so a missing results file leaves the list empty.
        detectedPoints.clear();
        File results = new File(getResultsDirectory(), RESULTS_FILE_NAME);
        if (!results.exists()) {
            Message.print("TemplateExtractionDataType", "No results file '" + results + "'");
            return;
        }
        // Opened through the point cloud's Orbit client and closed in finally, even when reading
        // fails.
        I_DataSet dataSet = pointCloudDataSet.getOrbitClient().openDataSet(results.getPath());
        try {
            String crs = dataSet.getDataSetDescription().getCRS();
            for (Model model : dataSet.getModels()) {
                for (int i = 0; i < model.getObjectCount(); i++) {
                    SpatialInformationObject object = model.getObject(i);
                    if (object.getSpatialObject() instanceof SpatialPoint) {
                        // The id is the object id as text, and the match is the template name at
                        // the moment of reading, so saveTemplateName should come first.
                        detectedPoints.add(new ExtractResult(String.valueOf(object.getObjectId()), templateName,
                            new CRSCoordinate(crs, ((SpatialPoint) object.getSpatialObject()).getCoordinate(0))));
                    }
                }
            }
        } finally {
            dataSet.close();
        }
    }

    /**
     * Write the project file: point cloud, feature type, template, user coordinates and, when
     * asked, the detected points.
     */
    public final void saveProjectFile(boolean withDetectedPoints) throws Exception {
        // The root key carries ProjectFormats.D_OTE, and the same value is given to writeFile2.
        DataKey project = new DataKey("TemplateExtraction", ProjectFormats.D_OTE);
        project.setChildValue("PointCloud", pointCloudDataSet.getDataSetName());
        project.setChildValue("FeatureType", featureType);
        if (templateName != null) {
            project.setChildValue("Template", templateName);
        }
        for (CRSCoordinate c : userCoordinates) {
            // Each user point becomes x, y, z and the CRS joined by commas: 150000, 200000, 12.5
            // in EPSG:31370 give "150000,200000,12.5,EPSG:31370" with the numbers in their string
            // form.
            project.addChild(new DataKey("UserPoint", c.getCoordinate().getX() + "," + c.getCoordinate().getY() + ","
                + c.getCoordinate().getZ() + "," + c.getCRS()));
        }
        if (withDetectedPoints) {
            for (ExtractResult r : detectedPoints) {
                // Each detected point becomes id, match, x, y, z and CRS joined by commas; a null
                // match is written as the text "null" by string concatenation.
                project.addChild(new DataKey("DetectedPoint", r.getId() + "," + r.getMatch() + "," + r.getCoordinate(null).getX()
                    + "," + r.getCoordinate(null).getY() + "," + r.getCoordinate(null).getZ() + "," + r.getCRS()));
            }
        }
        // The whole project is written on every save, built again from the fields.
        DataKeyStore.writeFile2(projectFile.getPath(), ProjectFormats.D_OTE, project);
    }
}
