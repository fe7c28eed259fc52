/*
 * Compares a second point cloud against the detector's first point cloud on a voxel grid and
 * writes where points were added or removed. analyzeChange picks the analysis mode. If areas of
 * interest load, each area's bounding box is split into square sections and points are also
 * clipped to the area outline. Otherwise the first cloud's whole extent is split. analyzeSection
 * reads both clouds tile by tile, transforms points into the detector CRS and fills a VoxelGrid,
 * then appends the grid's changed voxels to two shared lists. writeResults then turns those lists
 * into features, optional voxel clusters and optional point-cloud selections, so it must run after
 * the lists are filled.
 */
package com.torvibex.app.ext.feature_detection.pointcloud_change;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.multiset.publics.MultisetWriteAdvanced;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains a loop of running analysis for the point cloud change detector,
 * within a list of defined areas or entire point cloud datasets.
 */
public class Detector {

    /**
     * Source of parameters, CRS names, the first point cloud reader and the progress monitor used
     * by every method here.
     */
    private PointCloudChangeDetector changeDetector;
    /**
     * Voxels judged as added, accumulated across all sections of one analyzeChange run and read
     * later by writeResults, writeOPCSelection and createClusterProject.
     */
    private List<Voxel> voxelsAddition;
    private List<Voxel> voxelsSubtraction;

    public Detector(PointCloudChangeDetector changeDetector) {
        this.changeDetector = changeDetector;
    }

    /**
     * Compare point cloud 2 with point cloud 1 in areas of interest, voxel based.
     *
     * @throws Exception If failed.
     */
    protected void analyzeChange (  ) throws Exception {

        // Parameters are read once here and stay fixed for the whole run, including section size.
        changeDetector.startNewTaskMonitor( "Scanning area of interest" );
        String _pointCloudPath2 = changeDetector.params._pointCloudPath2;
        String _areaOfInterestPath = changeDetector.params._areaOfInterestPath;
        double _sectionSize = changeDetector.params._sectionSize;

        // Without a second cloud there is nothing to compare, so the method returns before any
        // lists are created or results written.
        if ( _pointCloudPath2 == null || _pointCloudPath2.isEmpty() ) {
            Message.print( PointCloudChangeDetector.MODULE, "No pointcloud received to compare." );
            return;
        }

        // The reader for the second cloud is shared by every analyzeSection call and is closed
        // only after all sections have been processed.
        PointCloudReader reader2 = StandardReaders.getReader( _pointCloudPath2 );
        String pointCloudCRS2 = DataSetCRS.getResourceCRS( _pointCloudPath2 );

        List<SpatialBounds> sections;
        SpatialArea area;
        SpatialBounds sectionBounds;
        SpatialArea[] areasOfInterest;
        double fraction_new;
        String areasOfInterestPath = _areaOfInterestPath;
        // Only a message is printed here; execution continues and loadAreasOfInterest decides
        // whether area mode or whole-cloud mode is used.
        if ( areasOfInterestPath == null || areasOfInterestPath.isEmpty() ) {
            Message.print( PointCloudChangeDetector.MODULE, "No areas of interest path received." );
        }

        // The lists are recreated on each call, so results from an earlier run are not mixed into
        // this one.
        voxelsAddition = new ArrayList<Voxel>();
        voxelsSubtraction = new ArrayList<Voxel>();

        // A null result, meaning no areas were found, selects whole-cloud mode in the else branch.
        areasOfInterest = loadAreasOfInterest( areasOfInterestPath, changeDetector.DETECTOR_CRS );
        if ( ( areasOfInterest != null ) ) {

            Message.print( PointCloudChangeDetector.MODULE, "Detect change within areas of interest." );
            Message.print( PointCloudChangeDetector.MODULE, "Number of areas of interest received: " + areasOfInterest.length );

            // Each area gets an equal share of the progress bar, e.g. with 4 areas each share is
            // 0.25 and area index 2 starts at 0.5.
            fraction_new = ( 1d / areasOfInterest.length );

            for ( int a=0; a<areasOfInterest.length; a++ ) {
                if ( changeDetector.monitorStopOrCancel() ) {
                    break;
                }
                changeDetector.updateMonitorTo( fraction_new * a );

                sections = new ArrayList<SpatialBounds>();
                Message.print( PointCloudChangeDetector.MODULE, "Analyzing area " + (a+1) + " of " + areasOfInterest.length + "." );

                area = areasOfInterest[a];
                sectionBounds = area.getBoundingBox();

                // An area is analysed as one section only when both its width and its height are
                // below the section size. Otherwise its box is tiled into squares.
                if ( sectionBounds.getSizeX() < _sectionSize &&
                     sectionBounds.getSizeY() < _sectionSize ) {

                    sections.add( sectionBounds );

                } else {

                    sections.addAll( splitIntoSections( sectionBounds, _sectionSize ) );

                }

                // The area's share is divided evenly over its sections, e.g. 0.25 over 5 sections
                // gives 0.05 per section. analyzeSection uses this amount to step the monitor per
                // tile.
                double fraction_new_part = fraction_new / sections.size();

                for ( int s=0; s<sections.size(); s++ ) {
                    if ( changeDetector.monitorStopOrCancel() ) {
                        break;
                    }
                    // With 4 areas and 5 sections each, area index 2 and section index 3 set the
                    // monitor to 0.5 + 0.15 = 0.65.
                    changeDetector.updateMonitorTo( ( fraction_new * a ) + ( fraction_new_part * s ) );

                    sectionBounds = sections.get( s );
                    changeDetector.pointCloud.getFileName();
                    // Passing the area makes analyzeSection also drop points outside the area's 2D
                    // outline, not just outside the rectangular section.
                    analyzeSection( sectionBounds, area, changeDetector.DETECTOR_CRS,
                            changeDetector.pointCloud, changeDetector.POINTCLOUD_CRS, reader2, pointCloudCRS2,
                            fraction_new_part );

                }

            }

        } else {

            sections = new ArrayList<SpatialBounds>();
            Message.print( PointCloudChangeDetector.MODULE, "Detect change in entire pointcloud." );

            // The first cloud's point bounds are transformed into the detector CRS so the sections
            // share the grid's coordinate system.
            sectionBounds = changeDetector.pointCloud.getPointBounds().transformToCRS( changeDetector.POINTCLOUD_CRS,
                    changeDetector.DETECTOR_CRS );

            sections.addAll( splitIntoSections( sectionBounds, _sectionSize ) );

            Message.print( PointCloudChangeDetector.MODULE, "Analyzing point cloud change in " + sections.size() + " sections created." );

            // If the bounds have zero width or height, splitIntoSections returns no sections and
            // this loop does not run.
            fraction_new = ( 1d / sections.size() );

            for ( int s=0; s<sections.size(); s++ ) {
                if ( changeDetector.monitorStopOrCancel() ) {
                    break;
                }
                changeDetector.updateMonitorTo( fraction_new * s );

                sectionBounds = sections.get( s );

                changeDetector.pointCloud.getFileName();
                // A null area means points are filtered only by the section box.
                analyzeSection( sectionBounds, null, changeDetector.DETECTOR_CRS,
                        changeDetector.pointCloud, changeDetector.POINTCLOUD_CRS, reader2, pointCloudCRS2,
                        fraction_new );

            }

        }

        // The loops break on monitorStopOrCancel, but only monitorCancel returns here. When just a
        // stop is signalled, the voxels gathered so far are still written.
        if ( changeDetector.monitorCancel() ) {
            return;
        }

        changeDetector.startNewIndeterminateTaskMonitor( "Creating results" );

        // The second reader is closed before writing, even though writeOPCSelection later reads
        // the same cloud again by its path.
        reader2.close();
        writeResults( _pointCloudPath2, pointCloudCRS2 );

    }

    /**
     * Builds a feature project from the collected voxels in the target CRS and hands it to the
     * result writer. It then optionally adds a cluster vector file and optional OPC files holding
     * the changed points of the second cloud.
     */
    private void writeResults ( String _pointCloudPath2, String pointCloudCRS2 ) {

        String _targetDirPath = changeDetector.params._targetDirPath;
        boolean _clusterVoxels = changeDetector.params._clusterVoxels;
        boolean _createOPCAddition = changeDetector.params._createOPCAddition;
        boolean _createOPCSubtraction = changeDetector.params._createOPCSubtraction;
        String _targetCRS = changeDetector.params._targetCRS;
        String objectType = DetectionFeature.MODEL_TYPE_ATTRIBUTES;
        ModelDefinition modDef = Voxel.getModel( objectType ).getDefinition();
        String detectorCRS = changeDetector.DETECTOR_CRS;
        // A missing target CRS falls back to the first point cloud's CRS.
        if ( _targetCRS == null ) {
            _targetCRS = changeDetector.POINTCLOUD_CRS;
        }

        File targetDir = new File( _targetDirPath );
        DetectedProject project = new DetectedProject( modDef, _targetCRS );
        project.setExtensionDirectory( changeDetector.params._extensionDirectory );

        Voxel voxel;
        // IDs run on from additions into subtractions, e.g. 3 added voxels get IDs 1 to 3 and the
        // first removed voxel gets 4.
        int featureID = 1;

        for ( int v=0; v<voxelsAddition.size(); v++ ) {

            if ( changeDetector.monitorStopOrCancel() ) {
                break;
            }
            voxel = voxelsAddition.get( v );
            voxel.setFeatureID( featureID );
            featureID++;
            project.addObject( voxel.getSpatialInformationObject( modDef, objectType, detectorCRS, _targetCRS ) );

        }

        for ( int v=0; v<voxelsSubtraction.size(); v++ ) {

            if ( changeDetector.monitorStopOrCancel() ) {
                break;
            }
            voxel = voxelsSubtraction.get( v );
            voxel.setFeatureID( featureID );
            featureID++;
            project.addObject( voxel.getSpatialInformationObject( modDef, objectType, detectorCRS, _targetCRS ) );

        }

        // The same false flag is passed to every MultisetWriteAdvanced call below, so all outputs
        // go to the same place within the project.
        boolean analysis = false;
        MultisetWriteAdvanced.addResultsToProjectDataSet( DetectorManager.FEATURETYPE_POINT_CLOUD_CHANGE, targetDir,
                analysis, project );

        // Create .ovf
        if ( _clusterVoxels ) {

            DetectedProject cluster_project = createClusterProject( _targetCRS );
            cluster_project.setExtensionDirectory( changeDetector.params._extensionDirectory );
            String title = "change_voxel_clusters.ovf";
            File clusterOvfFile = MultisetWriteAdvanced.getProjectVectorFile( targetDir, analysis, title );
            boolean _override = false;
            MultisetWriteAdvanced.addVectorDataToProject( clusterOvfFile, _override, cluster_project );

        }

        if ( changeDetector.monitorCancel() ) {
            return;
        }

        // Create .opc
        File opcFile;
        String opsTmpFile;
        boolean add;

        // An OPC file is only created when it was requested and there is at least one added voxel.
        if ( _createOPCAddition && !voxelsAddition.isEmpty()) {

            String title = "change_detected_added.opc";
            add = true;
            opcFile = MultisetWriteAdvanced.getProjectPointCloudFile( targetDir, analysis, title );
            // The selection is first written to a temporary OPS file derived from the target OPC
            // path, then converted and deleted. A failure in either step is printed and the next
            // step still runs.
            opsTmpFile = Utils.getOPSTempFilename( opcFile.getAbsolutePath() );
            try {
                writeOPCSelection( _pointCloudPath2, pointCloudCRS2, changeDetector.DETECTOR_CRS, add, opsTmpFile, changeDetector.getProgressMonitor() );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            try {
                FileUtils.createOPCfromOPS( _pointCloudPath2, opsTmpFile, opcFile.getAbsolutePath(), changeDetector.params._extensionDirectory, changeDetector.getProgressMonitor() );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            // The temporary file is removed whether or not the conversion succeeded.
            FileUtils.deleteFile( opsTmpFile );

        }
        // The removed-points selection is also built from the second cloud's path, with add set to
        // false so writeOPCSelection uses the subtraction voxels.
        if ( _createOPCSubtraction && !voxelsSubtraction.isEmpty()) {

            String title = "change_detected_removed.opc";
            add = false;
            opcFile = MultisetWriteAdvanced.getProjectPointCloudFile( targetDir, analysis, title );
            opsTmpFile = Utils.getOPSTempFilename( opcFile.getAbsolutePath() );
            try {
                writeOPCSelection( _pointCloudPath2, pointCloudCRS2, changeDetector.DETECTOR_CRS, add, opsTmpFile, changeDetector.getProgressMonitor() );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            try {
                FileUtils.createOPCfromOPS( _pointCloudPath2, opsTmpFile, opcFile.getAbsolutePath(), changeDetector.params._extensionDirectory, changeDetector.getProgressMonitor() );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
            FileUtils.deleteFile( opsTmpFile );

        }

    }

    /**
     * Processes one section. It builds a voxel grid over the section, feeds it filtered points
     * from both clouds in the detector CRS, applies the change criteria and appends the section's
     * added and removed voxels to the shared lists.
     */
    private void analyzeSection ( SpatialBounds sectionBounds, SpatialArea area, String detectorCRS,
                                  PointCloudReader reader1, String pointCloudCRS1, PointCloudReader reader2,
                                  String pointCloudCRS2, double fraction_new_part ) throws Exception {

        double _voxelSize = changeDetector.params._voxelSize;
        int _voxelPtsChangeMin = changeDetector.params._voxelPtsChangeMin;
        int _voxelContextMin = changeDetector.params._voxelContextMin;
        Integer[] classificationInclude = changeDetector.params.classificationInclude;
        Integer[] classificationExclude = changeDetector.params.classificationExclude;

        boolean useClassificationFilter;
        double subFraction;

        // The grid is given both clouds' bounds in the detector CRS, the section and the voxel
        // size.
        VoxelGrid grid = VoxelGrid.create( reader1.getPointBounds().transformToCRS( pointCloudCRS1, detectorCRS ),
                reader2.getPointBounds().transformToCRS( pointCloudCRS2, detectorCRS ), sectionBounds, _voxelSize );

        // Filtering is enabled as soon as either an include or an exclude list is given.
        // PointCloudUtils.usePoint then decides each point.
        useClassificationFilter = classificationInclude == null && classificationExclude == null ? false : true;

        // One list per cloud is reused for every tile and cleared before each read, so it holds
        // only one tile's points at a time.
        CloudPointList loadPoints1 = new CloudPointList( null );
        CloudPointList loadPoints2 = new CloudPointList( null );

        CRSTransform transform1 = new CRSTransform( pointCloudCRS1, detectorCRS );
        CRSTransform transform2 = new CRSTransform( pointCloudCRS2, detectorCRS );

        // Optional 2D outline of the area of interest to filter points by
        SPath spath = null;
        if ( area != null ) {
            spath = area.getPath();
        }

        // Tiles are selected by a 2D box around the section, so they can hold points outside it.
        // The contains3D and outline checks below drop those points.
        TileIndex[] tiles = reader1.getTileIndexesBox2D( pointCloudCRS1, detectorCRS, sectionBounds, 0d );
        // Half of the section's progress share goes to each cloud, spread over its tiles. For
        // example, 0.05 over 10 tiles steps the monitor by 0.0025 per tile.
        subFraction = ( fraction_new_part * 0.5 ) / ( 1d * tiles.length );

        for ( int t=0; t<tiles.length; t++ ) {
            if ( changeDetector.monitorStopOrCancel() ) {
                break;
            }
            changeDetector.updateMonitorBy( subFraction );

            TileIndex tile = tiles[t];
            loadPoints1.getList().clear();
            // Only geometry is requested, since only coordinates are used below.
            reader1.readTilePoints( tile, ReadRequest.READ_GEOMETRY, loadPoints1 );

            for ( CloudPoint pt : loadPoints1.getList() ) {
                if ( useClassificationFilter && !PointCloudUtils.usePoint( pt, classificationInclude, classificationExclude ) ) {
                    continue;
                }
                Coord3dDouble pt1Coord = pt.getCoordinate();
                // Coordinates are transformed before the bounds test because the section bounds
                // and area outline are in the detector CRS.
                Coord3dDouble pt1CoordTransform= transform1.transform( pt1Coord );

                if ( sectionBounds.contains3D( pt1CoordTransform ) &&
                        ( spath == null || spath.contains( pt1CoordTransform.getX(), pt1CoordTransform.getY() ) ) ) {

                    grid.addPointcloud1( pt1CoordTransform );

                }
            }

        }

        // The second cloud gets its own tile list and progress share, mirroring the first loop.
        tiles = reader2.getTileIndexesBox2D( pointCloudCRS2, detectorCRS, sectionBounds, 0d );
        subFraction = ( fraction_new_part * 0.5 ) / ( 1d * tiles.length );

        for ( int t=0; t<tiles.length; t++ ) {
            if ( changeDetector.monitorStopOrCancel() ) {
                break;
            }
            changeDetector.updateMonitorBy( subFraction );

            TileIndex tile = tiles[t];
            loadPoints2.getList().clear();
            reader2.readTilePoints( tile, ReadRequest.READ_GEOMETRY, loadPoints2 );

            for ( CloudPoint pt : loadPoints2.getList() ) {
                if ( useClassificationFilter && !PointCloudUtils.usePoint( pt, classificationInclude, classificationExclude ) ) {
                    continue;
                }
                Coord3dDouble pt2Coord = pt.getCoordinate();
                Coord3dDouble pt2CoordTransform = transform2.transform( pt2Coord );

                if ( sectionBounds.contains3D( pt2CoordTransform ) &&
                        ( spath == null || spath.contains( pt2CoordTransform.getX(), pt2CoordTransform.getY() ) ) ) {

                    grid.addPointcloud2( pt2CoordTransform );

                }
            }

        }

        // A cancel leaves this section's voxels out of the shared lists.
        if ( changeDetector.monitorCancel() ) {
            return;
        }

        // Setup change criteria for voxel grid
        grid.setVoxelChange( _voxelPtsChangeMin );

        // Summary of section analyzis
        Message.print( PointCloudChangeDetector.MODULE, "Section analyzis summary: "
                + "number of voxels with added change - " + grid.getVoxelsAdditionCount()
                + ", number of voxels with removed change - " + grid.getVoxelsSubtractionCount() + "." );

        // Cleaning uses the minimum context count and runs after the summary, so the printed
        // counts are from before cleaning.
        grid.cleanResults( _voxelContextMin );

        // Voxels are appended section by section, so the lists grow in section order across the
        // whole run.
        voxelsAddition.addAll( grid.getVoxelsAddition() );
        voxelsSubtraction.addAll( grid.getVoxelsSubtraction() );

    }

    /**
     * Writes a temporary OPS selection of the cloud at the given path. A ChangeClassifier built
     * from either the added or the removed voxels supplies the attribute and decides which points
     * are selected.
     */
    private void writeOPCSelection( String _pointCloudPath, String pointCloudCRS, String detectorCRS, boolean add,
                                    String opsTmpFile, ProgressMonitor progress ) throws Exception {

        // Nothing is written when both lists are empty, which leaves the temporary file uncreated
        // for the conversion step.
        if ( voxelsAddition.isEmpty() && voxelsSubtraction.isEmpty() ) {
            return;
        }

        ChangeClassifier classifier = null;
        if ( add ) {
            // The classifier gets the detector CRS and the point cloud CRS, since the voxels are
            // in the former and the file's points in the latter.
            classifier = new ChangeClassifier( voxelsAddition, detectorCRS, pointCloudCRS );
        } else {
            classifier = new ChangeClassifier( voxelsSubtraction, detectorCRS, pointCloudCRS );
        }

        OPCFile.createSelectionFile( _pointCloudPath, opsTmpFile, classifier.getAttribute(), classifier, progress );

    }

    /**
     * Groups added and removed voxels into clusters separately and returns them as a new project
     * in the target CRS. Feature IDs restart at 1 and continue from added into removed clusters.
     */
    private DetectedProject createClusterProject( String _targetCRS ) {

        Message.print( PointCloudChangeDetector.MODULE, "Clustering voxels with change..." );

        double cellSize = changeDetector.params._voxelSize;
        int voxelContextMin = changeDetector.params._voxelContextMin;
        int clusterDistInVoxels = changeDetector.params._clusterDistInVoxels;

        // The cluster distance is given in voxels and converted to map units, e.g. 3 voxels of
        // size 0.5 give 1.5.
        double distanceXY = clusterDistInVoxels * cellSize;

        // Added and removed voxels are clustered apart, so a cluster never mixes both kinds of
        // change.
        List<ClusterVoxels> clusterAddition = ClusterVoxels.getClusters( voxelsAddition, distanceXY, voxelContextMin );
        List<ClusterVoxels> clusterSubtraction = ClusterVoxels.getClusters( voxelsSubtraction, distanceXY, voxelContextMin );

        String objectType = DetectionFeature.MODEL_TYPE_ATTRIBUTES;
        ModelDefinition modDef = ClusterVoxels.getModel( objectType ).getDefinition();
        String detectorCRS = changeDetector.DETECTOR_CRS;

        DetectedProject cluster_project = new DetectedProject( modDef, _targetCRS );

        ClusterVoxels cluster;
        int featureID = 1;

        for ( int c=0; c<clusterAddition.size(); c++ ) {
            if ( changeDetector.monitorStopOrCancel() ) {
                break;
            }
            cluster = clusterAddition.get( c );
            cluster.setFeatureID( featureID );
            featureID++;
            cluster_project.addObject( cluster.getSpatialInformationObject( modDef, objectType, detectorCRS, _targetCRS ) );
        }

        for ( int c=0; c<clusterSubtraction.size(); c++ ) {
            if ( changeDetector.monitorStopOrCancel() ) {
                break;
            }
            cluster = clusterSubtraction.get( c );
            cluster.setFeatureID( featureID );
            featureID++;
            cluster_project.addObject( cluster.getSpatialInformationObject( modDef, objectType, detectorCRS, _targetCRS ) );
        }

        return cluster_project;

    }

    /**
     * Loads polygons from the given file and transforms each from the file's CRS into the detector
     * CRS. It returns null when no polygons are found, which the caller treats as whole-cloud
     * mode.
     */
    private static SpatialArea[] loadAreasOfInterest( String areaOfInterestPath, String detectorCRS ) throws Exception {

        List<SpatialArea> areas = FileUtils.getAreas( PointCloudChangeDetector.MODULE, areaOfInterestPath );

        if ( areas == null || areas.isEmpty() ) {
            return null;
        }

        // All areas in the file are assumed to share one CRS, read once from the resource.
        String resourceCRS = DataSetCRS.getResourceCRS( areaOfInterestPath );
        SpatialArea[] spatialAreas = new SpatialArea[areas.size()];
        SpatialArea area;
        SpatialArea areaTrans;

        for ( int a=0; a<areas.size(); a++ ) {

            area = areas.get( a );
            // The cast relies on transformCRS returning a SpatialArea for a SpatialArea input.
            areaTrans = (SpatialArea) area.transformCRS( resourceCRS, detectorCRS );
            spatialAreas[a] = areaTrans;

        }

        return spatialAreas;

    }

    /**
     * Tiles the XY extent of the bounds into squares of sectionSize, starting at the minimum
     * corner. The last column and row may extend past the maximum, e.g. X 0 to 25 and Y 0 to 10
     * with size 10 give three squares starting at X 0, 10 and 20, the last reaching 30.
     */
    private static List<SpatialBounds> splitIntoSections ( SpatialBounds sectionBounds, double sectionSize ) {

        List<SpatialBounds> sections = new ArrayList<>();

        SpatialBounds bounds;

        double startX = sectionBounds.getMinX();
        double stopX = sectionBounds.getMaxX();
        double startY, stopY;
        double stepSize = sectionSize;

        for ( ; startX < stopX; startX += stepSize ) {

            // Y is reset for each column so every column covers the full Y range.
            startY = sectionBounds.getMinY();
            stopY = sectionBounds.getMaxY();

            for ( ; startY < stopY; startY += stepSize ) {

                // The squares carry only XY limits, so no Z range is set here.
                bounds = SpatialBounds.fromXY( startX, startY, startX + stepSize, startY + stepSize );

                sections.add( bounds );

            }

        }

        return sections;

    }

}
