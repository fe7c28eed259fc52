package com.torvibex.app.ext.feature_detection.image_coverage;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.mobile.MobileMapping;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.detection.multiset.publics.MultisetWriteAdvanced;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.filter.ext.AreaFilter;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The control of the process
 * starts and receives data from detector parameters;
 * Groups point cloud points in sections of sectionSize x sectionSize along the x,y axes
 * forms groups of photos close to every area (handles planar and panoramic photos)
 * starts a voxelgrid for every section given the available photo images
 * starts a classifier to classify the points in the section
 * merges the partial attribute files into intermediate opa files
 * and into a final opa file for the project
 * records some stats along the way
 */
public class Detector {

    // within the structure
    protected ImageCoverageDetector detector;

    // the mobile mapping project holding the point cloud and the photos
    protected Project project;
    // source of images
    private I_DataSet planarDataSet = null;
    private I_DataSet panoramaDataSet = null;
    // the photos close to the area that is being currently classified
    private List<PhotoInfo> photoInfos;
    // data for statistics
    private Statistics statistics;


    public Detector(ImageCoverageDetector detector) {
        this.detector = detector;
    }


    protected void start() throws Exception {

        // IMAGE COVERAGE PARAMS
        String areasOfInterestPath = detector.params._areasOfInterestPath;
        // The target directory holds the project attribute file, the statistics file and the two
        // temp folders used below.
        String targetDirPath = detector.params._targetDirPath;
        String projectDirPath = detector.params._projectPath;
        double maxDistPhotos = detector.params._maxDistPhotos;
        double sectionSize = detector.params._sectionSize;
        double voxelSize = detector.params._voxelSize;
        double invalidValue = detector.params._invalidValue;
        long timeStart = System.currentTimeMillis();



        Message.print(ImageCoverageDetector.MODULE, "Opening project in " + projectDirPath);
        // If opening throws or returns null, the run stops here and nothing is written or deleted.
        project = null;
        try {
            project = MobileMapping.openProject(projectDirPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (project == null) {
            Message.print(ImageCoverageDetector.MODULE, "Cannot open project in " + projectDirPath);
            return;
        }


        // THE PATHS
        String sourcePointCloudPath = project.getPointCloudFile();
        // This must run before the point cloud and its CRS are read below.
        detector.setPointCloudAndLocalCRS(sourcePointCloudPath);

        // Get the bounds of the point cloud
        SpatialBounds bounds = detector.pointCloud.getPointBounds();

        // area of interest
        SpatialArea[] areasOfInterest = Utils.getAreasOfInterest(areasOfInterestPath, detector.DETECTOR_CRS);
        if (areasOfInterest == null) {
            Message.print(ImageCoverageDetector.MODULE, "No areas of interest received. ");
        } else {
            Message.print(ImageCoverageDetector.MODULE, "Number of areas of interest received: " + areasOfInterest.length);
        }

        // set the bounds to detector crs
        bounds.transformCRS(detector.POINTCLOUD_CRS, detector.DETECTOR_CRS);

        File targetDir = new File(targetDirPath);
        ArrayList<String> partialMetaScans = new ArrayList<>();
        ArrayList<String> finalMetaScans = new ArrayList<>();


        String pathOfProjectMSScanAccumulation = MultisetWriteAdvanced.getProjectMainAttributeFile(targetDir, false).getAbsolutePath();
        File projectMSScanFIle = new File(pathOfProjectMSScanAccumulation);

        // Partial attribute files, one per section, go here; the next folder holds the merged
        // batches.
        String tempDirPath = projectMSScanFIle.getParent()+ "//" + "temp";
        String tempMergeDirPath = projectMSScanFIle.getParent()+ "//" + "temp_master";

        // Leftovers from an earlier run are removed so stale files are never merged and batch
        // numbering in mergeAttributeFiles starts at zero.
        FileUtils.deleteFilesDir(tempDirPath, detector.getProgressMonitor());
        FileUtils.deleteFilesDir(tempMergeDirPath, detector.getProgressMonitor());

        statistics = new Statistics(maxDistPhotos, invalidValue);

        // in case there are no areas we make one with the bounds
        if (areasOfInterest == null) {
            // make an array with just the bounds in it.
            Coord3dDouble coord1 = new Coord3dDouble(bounds.getMinX(), bounds.getMinY(), bounds.getMinZ());
            Coord3dDouble coord2 = new Coord3dDouble(bounds.getMinX(), bounds.getMaxY(), bounds.getMinZ());
            Coord3dDouble coord3 = new Coord3dDouble(bounds.getMaxX(), bounds.getMaxY(), bounds.getMinZ());
            Coord3dDouble coord4 = new Coord3dDouble(bounds.getMaxX(), bounds.getMinY(), bounds.getMinZ());
            Coordinate[] coordinates = {coord1, coord2, coord3, coord4};
            SPart modelPart = SPart.fromCoordinates(coordinates, true);
            SPath boundaryPath = SPath.fromPart(modelPart);
            areasOfInterest = new SpatialArea[1];
            areasOfInterest[0] = new SpatialArea(boundaryPath);
        }
        // initiate progressbar
        double totalProgressFactor = 1.0 /(1.0 * areasOfInterest.length);
        // Each area gets an equal share of the bar, e.g. 4 areas give 0.25 each.
        if (areasOfInterest.length == 1) {
            detector.startNewTaskMonitor("Scanning area of interest");
        } else {
            detector.startNewTaskMonitor("Scanning areas of interest");
        }

        // number of the partial attribute file written for each section
        int sectionCounter = 0;

        // for all areas, you only loop once, but you must create bounds that encompass
        // the bounds of the area and also at least maxphotodistance meters from the area
        // the first result of this process is a list of
        // photos in the area from where you only
        // need to obtain optimal photos for voxel grid or for the classifier
        for (int i = 0; i < areasOfInterest.length; ++i) {

            // stop if the user cancelled
            if (detector.monitorStopOrCancel()) {
                break;
            }
            // initiate progressbar area and max in order to quantify chunks of work for minor parts
            detector.updateMonitorTo(totalProgressFactor * i);

            // sectionCounter is not reset per area, so partial file names stay unique across all
            // areas.
            SpatialArea area = areasOfInterest[i];
            // get the bounds of the area, to start with find all images inside this bounds
            SpatialBounds areaBounds = area.getBoundingBox();
            //photoBounds contains the areaBounds inflated by max dist photos
            // the one sent to the filter is turned to pointcloudcrs
            SpatialBounds photoBounds = areaBounds.copy();
            // A photo up to maxDistPhotos outside the area can still be the closest one for a
            // point on its edge, so the search box is widened by that margin.
            photoBounds.extendMargin(maxDistPhotos, false);
            photoBounds.transformCRS(detector.DETECTOR_CRS, detector.POINTCLOUD_CRS);
            photoInfos = findLocalPhotos(photoBounds);

            Message.print(ImageCoverageDetector.MODULE, "Number of images received for area of interest " + i + " : " + photoInfos.size());
            // for each grid of sectionSize sides compute the distance to the closest photos
            // from the voxelgrid or the pointcloud
            // and write an attribute file per section

            int numSectionsX = (int) (areaBounds.getSizeX() / sectionSize);
            int numSectionsY = (int) (areaBounds.getSizeY() / sectionSize);

            // Example: 4 areas, an area 100 wide and sectionSize 25 give 4 columns of 0.0625 each.
            double percentPerColumn = totalProgressFactor / (1.0 * numSectionsX);
            double percentPerSection = percentPerColumn / (1.0 * numSectionsY);
            int columnCounter = 0;

            for (double x = areaBounds.getMinX(); x <= areaBounds.getMaxX(); x += sectionSize) {

                if (detector.monitorStopOrCancel()) {
                    break;
                }
                detector.updateMonitorTo( (i * totalProgressFactor) + (columnCounter * percentPerColumn));
                columnCounter++;

                for (double y = areaBounds.getMinY(); y <= areaBounds.getMaxY(); y += sectionSize) {

                    if (detector.monitorStopOrCancel()) {
                        break;
                    }
                    // The counter advances before the empty-grid skip, so the partial file numbers
                    // can have gaps.
                    sectionCounter++;
                    detector.updateMonitorBy(percentPerSection);

                    // The last row and column may reach past the area bounds; the classifier's
                    // area test keeps points outside the area at the default value.
                    SpatialBounds scanBoundary = SpatialBounds.fromXY(x, y, x + sectionSize, y + sectionSize);
                    VoxelGrid voxelGrid = null;
                    // A voxel size of zero or less turns the grid off, and the classifier then
                    // measures each point against the photos.
                    if (voxelSize > 0.0) {
                        voxelGrid = new VoxelGrid(voxelSize, invalidValue);
                        voxelGrid.create(scanBoundary, null, this);
                        // If there is no point cloud inside this section, there is no reason to do this.
                        if (voxelGrid.isEmpty()) {
                            continue;
                        }
                        voxelGrid.findDistanceToClosestPhoto(this, percentPerSection);
                        // Grid sections feed statistics here; without a grid, the classifier adds
                        // per-point values instead.
                        statistics.add(voxelGrid);
                    }

                    // without a voxel grid the classifier computes the distance for every point
                    // the bounds of this point cloud scan are the section only
                    ImageCoverageClassifier classifier =
                            new ImageCoverageClassifier(voxelGrid, scanBoundary, area, this);

                    String resultPartialPath = tempDirPath+ "//" + "temp"+sectionCounter+".opa";
                    try {
                        OPCFile.createAttributeFile(sourcePointCloudPath, resultPartialPath, classifier.attribute, classifier, null);
                        partialMetaScans.add(resultPartialPath);

                        // Every 100 partial files are merged into one intermediate file and the
                        // temp folder is cleared. Example: 250 sections give three intermediate
                        // files holding 100, 100 and 50.
                        if (partialMetaScans.size() == 100) {
                            String finalMetaScan = mergeAttributeFiles(partialMetaScans,
                                    tempMergeDirPath, sourcePointCloudPath);
                            finalMetaScans.add(finalMetaScan);
                            partialMetaScans = new ArrayList<>();
                            FileUtils.deleteFilesDir(tempDirPath, detector.getProgressMonitor());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        String accumulationPath = projectMSScanFIle.getAbsolutePath();

        // at the end of the loop on areas
        // merge the remaining partial meta-scans
        if (!partialMetaScans.isEmpty()) {
            String finalMetaScan = mergeAttributeFiles(partialMetaScans, tempMergeDirPath, sourcePointCloudPath);
            finalMetaScans.add(finalMetaScan);
            FileUtils.deleteFilesDir(tempDirPath, detector.getProgressMonitor());
            partialMetaScans = new ArrayList<>();;
        }

        if (!partialMetaScans.isEmpty()) {
            OPCFile.mergeAttributeFilesFloat4(sourcePointCloudPath, partialMetaScans,
                    accumulationPath, detector.getProgressMonitor());
        }

        // merge all final meta-scans into the project attribute file
        if (!finalMetaScans.isEmpty()) {

            // All intermediate files are merged into the project attribute file.
            OPCFile.mergeAttributeFilesFloat4(sourcePointCloudPath, finalMetaScans,
                    accumulationPath, detector.getProgressMonitor());
        }

        // we remove the temp files from the target directory
        FileUtils.deleteFilesDir(tempDirPath, detector.getProgressMonitor());
        FileUtils.deleteFilesDir(tempMergeDirPath, detector.getProgressMonitor());

        // save statistics
        statistics.makeAverages();
        String statisticsPath = MultisetWriteAdvanced.getProjectMainStatisticsFile(targetDir, false).getAbsolutePath();

        // The elapsed time is converted from milliseconds to seconds.
        double totalTime = (System.currentTimeMillis() - timeStart) / 1000.0;
        statistics.saveStatisticsFile(statisticsPath, totalTime, this);



    }

    /**
     * find the position of every photo and add it to the list of photos
     */
    private void loadPhotoPositions(ObjectWrapper[] objects) throws Exception {

        // Photo positions are appended to the photoInfos field, so findLocalPhotos must have set
        // it first.
        Message.print(ImageCoverageDetector.MODULE, "Get photo location from object wrappers size: " + objects.length);
        Coord3dDouble photoPosition;
        Coord3dDouble pointCloudPosition;
        for (ObjectWrapper photoObject : objects) {
            // stop if the user cancelled
            if (detector.monitorStopOrCancel()) {
                // On cancel, the list holds only the photos read so far.
                break;
            }


            photoPosition = null;

            try {
                photoPosition = MobileMapping.getPhotoPosition(project, photoObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Photos whose position cannot be read are left out.
            if (photoPosition != null) {
                // Positions are stored in the detector CRS, the same CRS as the points in
                // getClosestPhotos.
                pointCloudPosition = CRSTransform.transformCoordinate(photoPosition, detector.POINTCLOUD_CRS, detector.DETECTOR_CRS);
                photoInfos.add(new PhotoInfo(pointCloudPosition, photoObject));
            }
        }
    }

    /**
     * get the planar and panorama photos inside the bounds
     *
     * @return the photos found
     */
    private List<PhotoInfo> findLocalPhotos(SpatialBounds photoBounds) throws Exception {

        // A dataset found once is kept for later areas; a missing one is looked up again on every
        // call.
        if (planarDataSet == null) {
            planarDataSet = project.getDataSet("Planar");
        }
        if (panoramaDataSet == null) {
            panoramaDataSet = project.getDataSet("Panorama");
        }
        // The field is replaced here for each area, and both datasets append to it, planar photos
        // first.
        photoInfos = new ArrayList<PhotoInfo>();
        ObjectHolder[] images;
        AreaFilter areaFilter = new AreaFilter(photoBounds);
        ObjectWrapper[] objects;

        if (planarDataSet != null) {
            Message.print(ImageCoverageDetector.MODULE, "Planar photo dataset found.");
            images = planarDataSet.filterObjects(areaFilter);
            if (images != null) {
                objects = ObjectWrapper.create(planarDataSet.getOrbitClient(), images);
                if (objects != null) {
                    loadPhotoPositions(objects);
                }
            }
        } else {
            Message.print(ImageCoverageDetector.MODULE, "Planar photo dataset not found.");
        }

        if (panoramaDataSet != null) {
            Message.print(ImageCoverageDetector.MODULE, "Panorama photo dataset found.");
            images = panoramaDataSet.filterObjects(areaFilter);
            if (images != null) {
                objects = ObjectWrapper.create(panoramaDataSet.getOrbitClient(), images);
                if (objects != null) {
                    loadPhotoPositions(objects);
                }
            }
        } else {
            Message.print(ImageCoverageDetector.MODULE, "Panorama photo dataset not found.");
        }

        return photoInfos;
    }

    /**
     * Given a point return the closest items of the array
     *
     * @param point point from which to measure the distance
     * @return closest n items
     */
    protected List<PhotoInfo> getClosestPhotos(Coord3dDouble point) {

        double maxPhotoDist = detector.params._maxDistPhotos;
        List<PhotoInfo> resultItems = new ArrayList<PhotoInfo>();
        double distance;
        SpatialBounds photoBounds;
        // The box test cheaply rejects far photos, so the exact 3D distance is computed only for
        // photos inside the box.
        photoBounds = SpatialBounds.fromCoordinate(point, maxPhotoDist, maxPhotoDist, maxPhotoDist);


        for (PhotoInfo photoInfo : photoInfos) {

            if (detector.monitorStopOrCancel()) {
                break;
            }
            if (!photoBounds.contains3D(photoInfo.getCameraPosition())) {
                continue;
            }
            distance = CoordinateUtils.distance3D(point, photoInfo.getCameraPosition());
            // A photo exactly at maxPhotoDist still counts.
            if (distance <= maxPhotoDist) {
                resultItems.add(photoInfo);
            }
        }

        List<PhotoInfo> orderedItems = Utils.organizeByClosest(resultItems, point);
        return orderedItems;
    }

    private static String mergeAttributeFiles(ArrayList<String> partialMetaScans, String path, String sourcePointCloudPath) {
        String finalMetaScan;

        // The folder is created if needed so that list() can count it.
        File tempMergeDirPath = new File(path);
        if (!tempMergeDirPath.exists()) {
            tempMergeDirPath.mkdirs();
        }
        String[] files = tempMergeDirPath.list();
        int i;
        if (files == null) {
            i = 0;
        } else {
            i = files.length;
        }
        // The name comes from the count of files already in the folder, e.g. two earlier merges
        // give temp2.opa.
        finalMetaScan = path + "//"+"temp"+i+".opa";

        try {
            // If this merge throws, the failure is passed on to the caller and no path is returned.
            OPCFile.mergeAttributeFilesFloat4(sourcePointCloudPath, partialMetaScans, finalMetaScan, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return finalMetaScan;
    }

    /**
     * add a value to the list of values to compile the statistics with
     */
    protected void addValueToStatistics(double value) {
        statistics.add(value);
    }
}
