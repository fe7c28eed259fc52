/*
 * Computes the cut and fill volumes between a surface dataset and a ground reference, then writes
 * the results into a detection project. `calculateVolume` reads every setting from the owning
 * detector's `params` and loads an optional clipping area. It turns the source into a height
 * surface: point clouds become a DEM, DEM and TIN datasets are used as they are, and area datasets
 * become a TIN. The reference is either a fixed height or a second dataset prepared the same way.
 * A `VolumeRaster` then fills two shared `MDouble` totals, which are reported, written to a
 * results file and attached to a single `VolumeObject` in the project. The method also writes
 * `DETECTOR_CRS` on the detector, and `setPointCloudAndLocalCRS` is called before `POINTCLOUD_CRS`
 * is read.
 */
package com.torvibex.app.ext.feature_detection.volume;

import com.torvibex.app.ext.feature_detection.dem.CreateDEM;
import com.torvibex.app.ext.feature_detection.dem.DEMParams;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.tin.TINCreator;
import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.multiset.publics.MultisetWriteSimplified;
import com.torvibex.detection.util.volume.VolumeUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.file3.OPCReader;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MDouble;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Class for generating a raster of the subtracted or added height.
 */

public class Detector {
    /**
     * Owning detector: the settings come from its `params`, and its progress monitor is passed to
     * each DEM, TIN and selection build.
     */
    private VolumeDetector volumeDetector;

    public Detector(VolumeDetector volumeDetector) {
        this.volumeDetector = volumeDetector;
    }

    /**
     * Shared tag used as the module name for every log message in this class.
     */
    private static String moduleName = VolumeDetector.MODULE;

    /**
     *
     * @param dataSet          source of the (positive/negative) height.
     * @param detectionParams  not used.
     * @param outputParams     receives the positive and negative volumes, may be null.
     * @throws Exception when reading or writing a dataset fails.
     */
    protected void calculateVolume(I_DataSet dataSet, Map<String, Object> detectionParams,
                                   Map<String, Object> outputParams) throws Exception {

        String targetDir = this.volumeDetector.params._targetDir;
        String targetCRS = this.volumeDetector.params._targetCRS;
        double threshold = this.volumeDetector.params._threshold;
        double pixelSize = this.volumeDetector.params._pixelSize;

        // A null path selects the fixed-height reference; `Params` turns an empty string into null
        // before this point.
        String reference3DatasetPath = this.volumeDetector.params._reference3DatasetPath;
        boolean getVolumeRaster = this.volumeDetector.params._getVolumeRaster;
        Color colorCut = this.volumeDetector.params._colorCut;
        Color colorFill = this.volumeDetector.params._colorFill;

        //read area
        SpatialArea area = null;
        String areaCRS = null;
        // Any failure here (no path, no area in the file, empty list) leaves `area` and `areaCRS`
        // null. The volume is then not clipped and the fence keeps every point.
        try {
            String areaPath = this.volumeDetector.params._areaPath;
            area = FileUtils.getAreas(VolumeDetector.MODULE, areaPath).get(0);
            areaCRS = DataSetCRS.getResourceCRS(areaPath);
        } catch (Exception ignored) {
        }

        // Get DEM
        String dataSetName = dataSet.getDataSetName();
        I_DataSet dem = null;
        File targetFolder = new File(targetDir);
        // The output folder must exist before the project sub-directories below are derived from
        // `targetDir`.
        if (!targetFolder.exists()) {
            targetFolder.mkdirs();
        }
        File projectDir = MultisetWriteSimplified.getProjectCalculateDirectory(targetDir);
        // The type checks run in a fixed order: point cloud, DEM, TIN, then area. If none matches,
        // `dem` stays null.
        if (VolumeDataType.isPointCloudDataSet(dataSet)) {
            Message.print(moduleName, "Creating DEM from point cloud: " + dataSetName);
            // This call must come before `POINTCLOUD_CRS` is read in the next lines, both as the
            // default target CRS and as the cloud's source CRS.
            volumeDetector.setPointCloudAndLocalCRS(dataSetName);

            if (targetCRS == null) targetCRS = this.volumeDetector.POINTCLOUD_CRS;
            //create DEM from point cloud
            dem = createDemFromPointCloud(dataSetName, this.volumeDetector.POINTCLOUD_CRS, area, areaCRS, targetCRS, projectDir);

        } else if (VolumeDataType.isDEMDataSet(dataSet)) {
            Message.print(moduleName, "Source dataset type DEM received: " + dataSetName);
            // For DEM, TIN and area sources, the dataset's own CRS becomes `DETECTOR_CRS` and,
            // when no target CRS was given, the target CRS.
            this.volumeDetector.DETECTOR_CRS = DataSetCRS.getResourceCRS(dataSetName);
            if (targetCRS == null) targetCRS = this.volumeDetector.DETECTOR_CRS;

            //use directly as DEM
            dem = dataSet;
        } else if (VolumeDataType.isTINDataSet(dataSet)) {
            Message.print(moduleName, "Source dataset type TIN received: " + dataSetName);
            this.volumeDetector.DETECTOR_CRS = DataSetCRS.getResourceCRS(dataSetName);
            if (targetCRS == null) targetCRS = this.volumeDetector.DETECTOR_CRS;

            //use directly as DEM
            dem = dataSet;
        } else if (VolumeDataType.isAreaDataSet(dataSet)) {
            Message.print(moduleName, "Source dataset type SpatialArea received: " + dataSetName);
            this.volumeDetector.DETECTOR_CRS = DataSetCRS.getResourceCRS(dataSetName);
            // For an area source, the dataset name is handed to `createTinFromAreas` as the area
            // path.
            if (targetCRS == null) targetCRS = this.volumeDetector.DETECTOR_CRS;

            //create TIN from the areas
            dem = createTinFromAreas(dataSetName, projectDir, targetCRS);
        }

        // Get Reference
        File referenceProjectDir = MultisetWriteSimplified.getProjectReferenceDirectory(targetDir);
        // With a reference dataset, `fixedReferenceHeight` stays 0. `VolumeRaster` receives both
        // the height and the possibly null `reference`.
        I_DataSet reference = null;
        double fixedReferenceHeight = 0d;
        if (reference3DatasetPath == null) {
            Message.print(moduleName, "Ground height reference - Fixed height");
            fixedReferenceHeight = this.volumeDetector.params._referenceFixedHeight;
            Message.print(moduleName, "Fixed heigth: " + fixedReferenceHeight);
        } else {
            // `openDataSet` returns null on any open failure, and the next check then ends the
            // calculation without writing results.
            reference = openDataSet(reference3DatasetPath);
            String reference3DatasetCRS = DataSetCRS.getResourceCRS(reference3DatasetPath);
            if (reference == null) {
                Message.print(moduleName, "No reference dataset received.");
                return;
            } else if (VolumeDataType.isPointCloudDataSet(reference)) {
                Message.print(moduleName, "Ground height reference - Point Cloud");

                //create DEM from point cloud
                Message.print(moduleName, "Creating DEM from reference point cloud: " + reference3DatasetPath);
                reference.close();
                reference = createDemFromPointCloud(reference.getDataSetName(), reference3DatasetCRS, area, areaCRS, targetCRS, referenceProjectDir);

            } else if (VolumeDataType.isDEMDataSet(reference)) {
                // DEM and TIN references are kept open exactly as loaded; only point cloud and
                // area references are replaced by a derived dataset.
                Message.print(moduleName, "Ground height reference - DEM");
                Message.print(moduleName, "Loading reference DEM: " + reference3DatasetPath);

                //use directly as DEM
            } else if (VolumeDataType.isTINDataSet(reference)) {
                Message.print(moduleName, "Ground height reference - TIN");
                Message.print(moduleName, "Loading reference TIN: " + reference3DatasetPath);

                //use directly as DEM
            } else if (VolumeDataType.isAreaDataSet(reference)) {
                Message.print(moduleName, "Ground height reference - Area");
                //reference as Area -> create TIN
                Message.print(moduleName, "Creating TIN from reference area: " + reference3DatasetPath);
                reference.close();
                reference = createTinFromAreas(reference3DatasetPath, referenceProjectDir, targetCRS);
            }
            // Derived references are null when their output file was not produced, for example
            // when DEM or TIN creation threw.
            if (reference == null) {
                Message.print(moduleName, "Reference dataset could not be created.");
                return;
            }
        }

        // Calculate raster
        Message.print(moduleName, "Creating volume raster...");
        // Both totals start at 0 and are handed to the `VolumeRaster` constructor. Their values
        // after construction are what is logged, returned and written below.
        MDouble positiveVolume = new MDouble(0.);
        MDouble negativeVolume = new MDouble(0.);
        SPath areaSPath = null;
        // The clipping path is moved from the area's CRS into the DEM's CRS so it lines up with
        // the DEM coordinates. With no area, the path stays null.
        if (area != null) {
            String demCRS = dem.getDataSetDescription().getCRS();
            areaSPath = area.transformCRS(areaCRS, demCRS).getPath();
        }
        // Create raster
        VolumeRaster volumeRaster = new VolumeRaster(dem, fixedReferenceHeight, reference, threshold, areaSPath,
                pixelSize, positiveVolume, negativeVolume);
        Message.print(moduleName, "Result - Positive Volume: " + positiveVolume);
        Message.print(moduleName, "Result - Negative Volume: " + negativeVolume);

        // Without an area file, the result object's outline is taken from the source if it is an
        // area dataset, otherwise from the reference if that is one, and otherwise from the DEM
        // bounds.
        if (area == null) {
            if (!VolumeDataType.isTINDataSet(dataSet) && VolumeDataType.isAreaDataSet(dataSet)) {
                try {
                    area = FileUtils.getAreas(moduleName, dataSetName).get(0);
                    areaCRS = DataSetCRS.getResourceCRS(dataSetName);
                } catch (Exception e) {
                }

            } else if (!VolumeDataType.isTINDataSet(reference) && VolumeDataType.isAreaDataSet(reference)) {
                try {
                    area = FileUtils.getAreas(moduleName, reference3DatasetPath).get(0);
                    areaCRS = DataSetCRS.getResourceCRS(reference3DatasetPath);
                } catch (Exception e) {
                }
            } else {
                // use the bounds of the DEM as area
                SpatialBounds bounds = dem.getBounds();
                // Builds a rectangle at minimum Z from the bounds. For example, x 0..10 and y 0..5
                // give corners (0,0), (10,0), (10,5), (0,5).
                area = new SpatialArea(SPath.fromPart(SPart.fromCoordinates(new Coordinate[]{new Coord3dDouble(bounds.getMinX(), bounds.getMinY(), bounds.getMinZ()), new Coord3dDouble(bounds.getMaxX(), bounds.getMinY(), bounds.getMinZ()), new Coord3dDouble(bounds.getMaxX(), bounds.getMaxY(), bounds.getMinZ()), new Coord3dDouble(bounds.getMinX(), bounds.getMaxY(), bounds.getMinZ())}, true)));
                areaCRS = dem.getDataSetDescription().getCRS();
            }
        }
        // Note the argument order: the negative volume is passed before the positive one.
        VolumeObject baseDetectedObject = new VolumeObject(area, areaCRS, negativeVolume.doubleValue(), positiveVolume.doubleValue());

        // The `MDouble` holders themselves are stored, not their double values.
        if (outputParams != null) {
            outputParams.put(Params.RESPONSE_POSITIVE_VOLUME, positiveVolume);
            outputParams.put(Params.RESPONSE_NEGATIVE_VOLUME, negativeVolume);
        }

        // write results
        VolumeUtils.createResultsFile(MultisetWriteSimplified.getProjectMainResultsFile(targetFolder), positiveVolume, negativeVolume);

        // close source
        if (!Strings.equals(dem.getDataSetName(), dataSet.getDataSetName())) {
            // The DEM is closed only when it was derived here. When the source itself served as
            // the DEM, the names match and the caller's dataset stays open.
            dem.close();
        }
        if (reference != null) {
            reference.close();
        }

        // export classes result
        if (getVolumeRaster) {
            // The raster `.omi` goes into the project raster location, and the TIN and TIF exports
            // are placed in the same parent folder.
            File file = MultisetWriteSimplified.getProjectRasterFile(targetFolder, "volume.omi");
            String tinPath = file.getParent() + "//volume_tin.ovf";
            String imagePath = file.getParent() + "//volume_img.tif";
            volumeRaster.export(colorCut, colorFill, file.getAbsolutePath(), imagePath, tinPath);
        }

        // The project uses `targetCRS`, which defaulted earlier to the source's CRS when none was
        // configured.
        addResultsToProjectDataSet(baseDetectedObject, targetCRS, targetFolder);
    }


    // Create methods ----------------------------------------------

    /**
     * @param pointCloudPath Path of the point cloud to make the DEM from.
     * @param pointcloudCRS  CRS of the point cloud.
     * @param area       area to do detection for.
     * @param areaCRS    CRS of the area.
     * @param targetCRS  CRS of the created DEM.
     * @param directory      where to save the outputs.
     * @return Newly created DEM, or null if it could not be created.
     */
    private I_DataSet createDemFromPointCloud(String pointCloudPath, String pointcloudCRS, SpatialArea area, String areaCRS, String targetCRS, File directory) {
        // create OPC selection
        boolean getSelection = volumeDetector.params._getSelection;
        // The selection file (OPS) is built only when the OPS or a clipped point cloud (OPC)
        // output is requested. The DEM below is always built from `pointCloudPath` with the area
        // passed separately.
        boolean getPointCloud = volumeDetector.params._getPointCloud;

        String extensionDir = this.volumeDetector.params._extensionDir;
        if (!directory.exists()) directory.mkdirs();

        // If one of the two is checked, just do the selection
        // -> otherwise there's no point in creating the OPS
        if (getSelection || getPointCloud) {
            // The fence keeps points inside the area; with a null area, every point is marked as
            // kept.
            String filePath = directory.getAbsolutePath() + "//point_cloud_selection.ops";
            FenceFormula fenceFormula = new FenceFormula(area, areaCRS, pointcloudCRS);
            try {
                OPCReader.createSelectionFile(pointCloudPath,
                        filePath,
                        fenceFormula.getFormulaAttribute(),
                        fenceFormula,
                        volumeDetector.getProgressMonitor());
            } catch (Exception e) {
                // Failures are only printed. The OPC step then has no valid selection, but DEM
                // creation still runs.
                e.printStackTrace();
            }
            // If OPC creation needed
            if (getPointCloud) {
                // The OPC is built from the OPS, which is why the OPS is deleted only after this
                // step when it is not wanted.
                String pointCloudFilePath = directory.getAbsolutePath() + "//point_cloud_selection.opc";
                try {
                    FileUtils.createOPCfromOPS(pointCloudPath, filePath, pointCloudFilePath, extensionDir, volumeDetector.getProgressMonitor());
                } catch (Exception e) {
                }
            }
            // If OPS not to be saved
            if (!getSelection) {
                FileUtils.deleteFile(filePath);
            }
        }

        // create DEM
        String demPath = directory.getAbsolutePath() + "//point_cloud_dem.omi";
        // The DEM pixel size is fixed at 0.5 here and does not depend on `params._pixelSize`,
        // which only sets the volume raster resolution.
        Map<String, Object> demParams = new HashMap<>();
        demParams.put(DEMParams.SOURCE_FILE_NAME, pointCloudPath);
        demParams.put(DEMParams.TARGET_FILE_NAME, demPath);
        demParams.put(DEMParams.TARGET_CRS, targetCRS);
        demParams.put(DEMParams.PIXEL_SIZE, 0.5);
        demParams.put(DEMParams.REMOVE_NON_HORIZONTAL, false);
        demParams.put(DEMParams.REMOVE_CAR_ROOFS, false);
        demParams.put(DEMParams.FILL_GAPS, true);
        try {
            CreateDEM.create(area, areaCRS, demParams, volumeDetector.getProgressMonitor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Success is judged by whether the output file exists, because `CreateDEM` errors are
        // swallowed above.
        File demFile = new File(demPath);
        if (demFile.exists()) return openDataSet(demPath);
        return null;
    }

    /**
     * Creates and opens a new client on each call. Any exception is printed and turns into a null
     * result, which callers check.
     */
    private static I_DataSet openDataSet(String dataSetPath) {
        try {
            I_OrbitClient client = OrbitClientFactory.create();
            client.open();
            I_DataSet dataSet = client.openDataSet(dataSetPath);
            return dataSet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes `area_tin.ovf` into the given directory. Source and reference use different project
     * directories, so their TINs do not overwrite each other.
     */
    private I_DataSet createTinFromAreas(String areaPath, File directory, String targetCRS) {
        String tinPath = new File(directory, "area_tin.ovf").getAbsolutePath();
        try {
            TINCreator.createFromAreas(areaPath,
                    tinPath,
                    targetCRS,
                    volumeDetector.getProgressMonitor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        File tinFile = new File(tinPath);
        if (tinFile.exists()) return openDataSet(tinPath);
        return null;
    }


    // add results methods ----------------------------------------------

    private void addResultsToProjectDataSet(VolumeObject configuration, String sourceCRS, File resultsRoot) {
        // Builds a project in `sourceCRS` holding the single volume object with ID 1, then hands
        // it to `MultisetWriteSimplified` under the detector's feature type.
        ModelDefinition modelDefinition = VolumeObject.getModelDefinition();
        DetectedProject project = new DetectedProject(modelDefinition, sourceCRS);

        // Set extension directory
        String extensionDir = this.volumeDetector.params._extensionDir;
        project.setExtensionDirectory(extensionDir);

        int detectionID = 1;
        VolumeObject copy = configuration;
        copy.setID(detectionID++);
        project.addObject(copy.getSpatialInformationObject(modelDefinition, sourceCRS));

        MultisetWriteSimplified.addResultsToProjectDataSet(VolumeDetector.FEATURE_TYPE, resultsRoot, project);
    }
}
