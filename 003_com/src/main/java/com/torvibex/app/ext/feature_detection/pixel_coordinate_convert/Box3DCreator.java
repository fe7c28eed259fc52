/*
 * Turns an image region, or a single viewing ray, into a 3D box or a 3D point by searching the
 * point cloud held by the shared PixelToCoordinateConverter. That converter also supplies the
 * tuning parameters, the CRS names, the progress monitor and the stop check used throughout. Each
 * of the three protected routines converts the ray origin into the detector CRS and walks along a
 * central ray in fixed-length slabs. In each slab it keeps the points above the slab's lowest Z
 * plus a ground margin, grids them into voxels and clusters the voxel centres. In the box routines
 * the chosen cluster is grown by merging nearby clusters, mapped back to raw points, and its
 * sideways extent and top Z become an extruded box; the point routine uses the mean of the points
 * instead. Results and failure reasons are written into the PixelObject2 passed in, and nothing is
 * returned.
 */
package com.torvibex.app.ext.feature_detection.pixel_coordinate_convert;

import com.torvibex.app.ext.feature_detection.detection.DetectorExtension;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Clustering;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBoxUtil;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Instances keep no search state between calls beyond the converter, so each routine works from
 * whatever parameters and point cloud the converter holds at call time.
 */
public class Box3DCreator {
    /**
     * Log tag passed to Message.print for the voxel count and the cluster size messages.
     */
    private static String TAG = "Box3DCreator";

    /**
     * Shared context read by every instance method: params, pointCloud, POINTCLOUD_CRS,
     * DETECTOR_CRS, the progress monitor and monitorStopOrCancel. The static helpers receive it as
     * an argument instead.
     */
    private PixelToCoordinateConverter converter;

    /**
     * Stores the converter as given, without validation; a null converter surfaces as a
     * NullPointerException at the first read of params.
     */
    public Box3DCreator(PixelToCoordinateConverter converter){
        this.converter = converter;
    }

    /////////////////
    // Using image bounds in pixel unit to determine a dual slabs path that will be used to determine the ground level and the buildings slices from target building top.
    ////////////////
    protected void get3DBoxFromPixelBounds( PhotoProjection photo,
                                            PixelObject2 po,
                                            OPoint3D[] rays,
                                            Coord3dDouble rayOrigin,
                                            String rayOriginCRS,
                                            double progressRate)
            throws Exception {
        ////////////
        // Set the process properties.
        ////////////
        double zGroundOffset         = converter.params._groundMargin;
        // Voxel edge length. It also sets the merge thresholds, because clusters closer than twice
        // this value are treated as continuing the target.
        double sliceSize             = converter.params._voxelSize;
        // Minimum number of points a voxel cell must hold before clusterVoxels keeps it.
        int minPoints                = converter.params._voxelPtsMin;
        // The raw search limit and slab thickness are converted further down into the parameter
        // units of centerRayLine before they drive the slab loop.
        double maxSearchDistance     = converter.params._searchDistMax;
        double sliceThickness        = converter.params._searchSliceThickness;
        // When true, selectClusterForPixelBounds drops clusters whose projected pixel size is
        // under half of the region's longer side.
        boolean matchObjectToROISize = converter.params._matchObjectToBoundsSize;
        // Progress is split into three equal steps, reported after setup, after the slab search
        // and after mapping back to raw points. An early return reports only the steps already
        // passed.
        double newRate               = progressRate/3;
        ///////////
        // Convert the ray origin and the rays in the detector CRS and get the center ray (the middle ray to determine space slabs)
        ///////////
        rayOrigin = CRSTransform.transformCoordinate(rayOrigin,rayOriginCRS,converter.DETECTOR_CRS);
        // The central direction becomes the axis along which slab offsets are measured, while the
        // edge rays bound each slab sideways.
        OPoint3D centerRay = Utils.getCenterDirection(rays);
        // Moving the origin by the direction yields the second coordinate needed to build the line
        // from two points.
        Coord3dDouble pDestinationCenterRay = Utils.moveCoordinate(rayOrigin,centerRay);
        OLine3D centerRayLine = OLine3D.fromCoordinates(rayOrigin,pDestinationCenterRay);
        // Every edge line starts at the same transformed origin, so createSlabPath and
        // filterCoordinatesInSlab can sample each edge at the same offsets as the centre line.
        OLine3D[] edgeRaysLine = new OLine3D[rays.length];
        for(int i = 0; i < rays.length; i++) {
            Coord3dDouble pDestinationRay = Utils.moveCoordinate(rayOrigin, rays[i]);
            edgeRaysLine[i] = OLine3D.fromCoordinates(rayOrigin, pDestinationRay);
        }
        // Expressed in the same units as the offsets passed to centerRayLine.getPoint, which is
        // what the loop compares against.
        double maxSearchLength       = LineUtils.convertToLineDistance(centerRayLine, maxSearchDistance);
        // Slab length in those same units; each loop step advances one slab.
        double sliceSearchLength     = LineUtils.convertToLineDistance(centerRayLine, sliceThickness);
        ///////
        // Test progress
        ///////
        converter.updateMonitorBy(newRate);
        ///////
        // Cluster results collected across the slabs.
        List<List<Coord3dDouble>> voxelsCluster = null;
        // Raw point coordinates around the final voxel cluster; assigned only after the slab loop.
        List<Coord3dDouble> nearOptimalCluster;
        List<Coord3dDouble> optimalCluster      = null;
        // Voxel centres of the object, accumulated across consecutive slabs. It stays null until a
        // first slab yields a selected cluster.
        List<Coord3dDouble> voxelsTargetCluster = null;
        // Raw slab points above the ground cut, from every slab merged into the target. They are
        // later filtered back to the cluster.
        List<Coord3dDouble> optimalSliceCoords  = new ArrayList<>();
        double distanceBetweenClusters          = 0;
        // Distance of the target at the far end of the last merged slab, as measured by
        // Utils.getDistance; it is compared against twice the voxel size.
        double distanceToUseAsReference         = 0;
        // Example: with maxSearchLength 10 and sliceSearchLength 2, the slabs examined are [2,4],
        // [4,6], [6,8] and [8,10]. The loop also ends as soon as the monitor reports stop or
        // cancel.
        for( double offset = 0.0; offset < maxSearchLength && !converter.monitorStopOrCancel(); offset += sliceSearchLength ){
            // The slab that starts at offset zero, next to the camera, is never searched.
            if( offset != 0.0 ){
                ////////////
                // Create space slab to calculate voxels
                ////////////
                SPath slicePath                           = createSlabPath(centerRayLine,offset,offset+sliceSearchLength,edgeRaysLine);
                // All points whose XY lies inside the slab footprint, at any height, so the set
                // still includes the ground below the rays.
                List<Coord3dDouble> sliceCoords           = getCoordinatesInPath(slicePath);
                // Its minimum Z serves as this slab's ground level for the height cut below.
                SpatialBounds sliceGroundDefinitionBounds = PointsUtils.getBounds(sliceCoords);
                ///////////
                // Remove useless coordinates belonging to the slabs that are not in the trapeze in space.
                ///////////
                List<Coord3dDouble> sliceConc         = filterCoordinatesInSlab(sliceCoords, centerRayLine,edgeRaysLine,offset,offset+sliceSearchLength,converter);
                // Nothing lies inside this section of the four-plane volume, so move on without
                // recording an error.
                if( sliceConc.isEmpty() ){
                    continue;
                }
                ///////////
                // Remove coordinates that are not high enough to be considered part of the target object.
                ///////////
                List<Coord3dDouble> sliceConcHH                           = Utils.removeBelowZ(sliceConc,sliceGroundDefinitionBounds.getMinZ() + zGroundOffset,converter);
                // Only ground-level points in this slab; skip it.
                if( sliceConcHH == null || sliceConcHH.isEmpty() ){
                    continue;
                }
                //////////
                // Check if a building pixel analysis slab is empty
                //////////
                voxelsCluster                             = clusterVoxels(sliceConcHH, sliceSize, minPoints,converter);
                if( voxelsCluster == null || voxelsCluster.isEmpty() ){
                    // Nothing in this method clears this reason, so it stays on po if a later slab
                    // succeeds. If the whole search fails, it is reported instead of
                    // NO_OBJECT_IN_DISTANCE.
                    po.setErrorMessage(ErrorMessages.NO_CLUSTERS);
                    continue;
                }
                //////////
                // Extract the cluster of this slab and evaluate if it continues the target cluster found in the previous slabs.
                //////////
               optimalCluster = selectClusterForPixelBounds(photo,po.getPixelRectangle(),voxelsCluster,rayOrigin,matchObjectToROISize);

               // Null means every cluster was skipped by the size check or had invalid bounds.
               if( optimalCluster == null ){
                   po.setErrorMessage(ErrorMessages.NO_CLUSTERS_TARGET_Z);
                   continue;
               }
                /////////////
                // If no optimal cluster exists for the middle ray, this one become the optimal one.
                /////////////
                if( voxelsTargetCluster == null ){
                    // The target aliases the selected cluster list, so later addAll calls grow
                    // that same list.
                    voxelsTargetCluster = optimalCluster;
                    optimalSliceCoords.addAll(sliceConcHH);
                    // Reference distance used by the next slab's continuation test.
                    distanceToUseAsReference= Utils.getDistance(optimalCluster,centerRayLine,offset+sliceSearchLength,converter);
                    // Measured at the slab's far end. A small value means the object reaches into
                    // the next slab, so the search continues; otherwise the object ends here and
                    // the loop stops. With voxel size 0.5 the cut-off is 1.0.
                    if( distanceToUseAsReference < sliceSize*2 ){
                        continue;
                    }else {
                        break;
                    }
                }
                //////////////
                // If a target cluster already exists, keep the new one only while its distance at the slab start,
                // added to the previous reference distance, stays under twice the voxel size.
                //////////////
                distanceBetweenClusters = Utils.getDistance(optimalCluster,centerRayLine,offset,converter);
                // Example with voxel size 0.5: a reference of 0.3 plus a start distance of 0.4
                // gives 0.7, under 1.0, so the slab is merged. A reference of 0.6 plus 0.5 gives
                // 1.1, and the search stops without merging.
                if( distanceBetweenClusters + distanceToUseAsReference < sliceSize*2 ) {
                    /////////
                    // Merge the new cluster into the target one and use its distance at the slab end as the new reference.
                    ////////
                    distanceToUseAsReference = Utils.getDistance(optimalCluster, centerRayLine, offset + sliceSearchLength, converter);
                    // Voxel centres and raw points are appended together, so the later raw-point
                    // lookup sees every merged slab.
                    voxelsTargetCluster.addAll(optimalCluster);
                    optimalSliceCoords.addAll(sliceConcHH);
                    // The merged object no longer reaches the far end of this slab, so later slabs
                    // are not joined to it.
                    if( !(distanceToUseAsReference < sliceSize*2) ){
                        break;
                    }
                }else{
                    // A gap between this slab's cluster and the target ends the search, and the
                    // target keeps only the earlier slabs.
                    break;
                }
            }
        }
        // Either no slab yielded a target or the run was cancelled; in both cases no box is
        // produced.
        if( voxelsTargetCluster == null || converter.monitorStopOrCancel() ){
            // Keeps any more specific reason recorded during the loop.
            if( !po.hasErrorMessage() ){
                po.setErrorMessage(ErrorMessages.NO_OBJECT_IN_DISTANCE);
            }
            return;
        }
        // Second progress step, reached only when a target cluster exists.
        converter.updateMonitorBy(newRate);
        //////////////
        // When the things are well fitted onto the target object, get the nearest cluster from original coordinates.
        //////////////
        nearOptimalCluster = getCoordinatesNearCluster(voxelsTargetCluster,optimalSliceCoords);
        // Raw points are collected only inside the small boxes around each voxel centre. When none
        // are found, no box is made and no error message is set.
        if( nearOptimalCluster.isEmpty() ){
            return;
        }
        converter.updateMonitorBy(newRate);
        /////////////
        // Use the external edge based on the camera position to define the bounds of the object properly.
        /////////////
        OLine3D edgeLine      =  getExtremeEdgeLine(nearOptimalCluster,centerRayLine,edgeRaysLine);
        // Flattened to XY. The perpendicular through the edge line's first point gives an axis
        // across the view, on which the cluster's spread is measured.
        OLine2D lineAcrossCam =  LineUtils.to2D(edgeLine);
        lineAcrossCam         = lineAcrossCam.getPerpendicular(edgeLine.getPoint0().to2D());

        // Element 0 holds the smallest projection of any cluster point on that axis and element 1
        // the largest, so together they bound the cluster sideways.
        double[] extentOffsets =  getProjectionRange(nearOptimalCluster,lineAcrossCam,converter);
        /////////////
        // Offset the edge line to both outer extents of the cluster.
        ///////////
        OLine3D parallelLimitLine0 = LineUtils.getParallel(edgeLine, lineAcrossCam.getPoint(extentOffsets[0]).to3D(edgeLine.getPointZ(0.5)));
        // Each limit line is LineUtils.getParallel of the edge line through the axis point at one
        // extent, lifted to the edge line's Z at parameter 0.5. The two limit lines form the long
        // sides of the footprint.
        OLine3D parallelLimitLine1 = LineUtils.getParallel(edgeLine,lineAcrossCam.getPoint(extentOffsets[1]).to3D(edgeLine.getPointZ(0.5)));
        /////////////
        // Use the top of the cluster as the height of the extruded shape.
        /////////////
        SpatialBounds bounds = PointsUtils.getBounds(nearOptimalCluster);
        // The top face height is the highest raw point of the cluster; the bottom face keeps the Z
        // carried by the limit lines.
        double targetZ       = bounds.getMaxZ();
        Coord3dDouble[] bound0 = new Coord3dDouble[4];
        Coord3dDouble[] bound1 = new Coord3dDouble[4];
        // The corners go first-line start, first-line end, second-line end, second-line start, so
        // consecutive corners trace the footprint ring instead of crossing it.
        bound0[0] = parallelLimitLine0.getPoint0().getCoordinate();
        bound0[1] = parallelLimitLine0.getPoint1().getCoordinate();
        bound0[2] = parallelLimitLine1.getPoint1().getCoordinate();
        bound0[3] = parallelLimitLine1.getPoint0().getCoordinate();
        for( int i = 0; i < bound0.length; i++ ){
            // The top corners copy the bottom XY and replace Z, which gives vertical walls.
            bound1[i] = new Coord3dDouble(bound0[i].getX(),bound0[i].getY(),targetZ);
        }
        // The raw cluster points are stored alongside the box. The box is built in DETECTOR_CRS
        // from the four bottom corners and then the four top corners.
        po.setCluster(nearOptimalCluster);
        po.addBox(SpatialBoxUtil.createSpatialAreaFromCoordinates(converter.DETECTOR_CRS,bound0[0],bound0[1],bound0[2],bound0[3],bound1[0],bound1[1],bound1[2],bound1[3]));
    }
/////////////////
    // Using image bounds in pixel unit to determine a raycast single direction path that will be used to determine the ground level and the buildings slices from target building top.
    ////////////////
    protected void get3DPointFromPixelBounds(PhotoProjection photo,PixelObject2 po,OPoint3D[] rays,Coord3dDouble rayOrigin,String rayOriginCRS,double progressRate) throws Exception {
        ////////////
        // Set the process properties.
        ////////////
        double zGroundOffset         = converter.params._groundMargin;
        // Same parameters as the box routine, but here the first matching slab alone defines the
        // result.
        double sliceSize             = converter.params._voxelSize;
        int minPoints                = converter.params._voxelPtsMin;
        double maxSearchDistance     = converter.params._searchDistMax;
        double sliceThickness        = converter.params._searchSliceThickness;
        boolean matchObjectToROISize = converter.params._matchObjectToBoundsSize;
        // One third of the progress share per reported step, as in the box routine.
        double newRate               = progressRate/3;
        ///////////
        // Convert the ray origin and the rays in the detector CRS and get the center ray (the middle ray to determine space slabs)
        ///////////
        rayOrigin = CRSTransform.transformCoordinate(rayOrigin,rayOriginCRS,converter.DETECTOR_CRS);
        // The ray setup is the same as in the box routine: the centre direction is the slab axis
        // and the edge rays bound each slab.
        OPoint3D centerRay = Utils.getCenterDirection(rays);
        Coord3dDouble pDestinationCenterRay = Utils.moveCoordinate(rayOrigin,centerRay);
        OLine3D centerRayLine = OLine3D.fromCoordinates(rayOrigin,pDestinationCenterRay);
        OLine3D[] edgeRaysLine = new OLine3D[rays.length];
        for(int i = 0; i < rays.length; i++) {
            Coord3dDouble pDestinationRay = Utils.moveCoordinate(rayOrigin, rays[i]);
            edgeRaysLine[i] = OLine3D.fromCoordinates(rayOrigin, pDestinationRay);
        }
        // The search limit and the slab length are both in the parameter units of
        // centerRayLine.getPoint.
        double maxSearchLength       = LineUtils.convertToLineDistance(centerRayLine, maxSearchDistance);
        double sliceSearchLength     = LineUtils.convertToLineDistance(centerRayLine, sliceThickness);
        // Set once any slab yields at least one voxel cluster, whether or not one is selected. It
        // decides whether NO_OBJECT_IN_DISTANCE applies.
        boolean objectFound          = false;
        ///////
        // Test progress
        ///////
        converter.updateMonitorBy(newRate);
        ///////
        // Cluster results of the slab search.
        List<List<Coord3dDouble>> voxelsCluster = null;
        List<Coord3dDouble> nearOptimalCluster;
        List<Coord3dDouble> optimalCluster      = null;
        List<Coord3dDouble> voxelsTargetCluster = null;
        // Raw points of the single matching slab, later filtered back to the chosen cluster.
        List<Coord3dDouble> optimalSliceCoords  = new ArrayList<>();
        for( double offset = 0.0; offset < maxSearchLength && !converter.monitorStopOrCancel(); offset += sliceSearchLength ){
            // As in the box routine, the slab at offset zero is skipped.
            if( offset != 0.0 ){
                ////////////
                // Create space slab to calculate voxels
                ////////////
                SPath slicePath                 = createSlabPath(centerRayLine,offset,offset+sliceSearchLength,edgeRaysLine);
                // Filled by collectSlabCoordinatesMinZ, which applies the footprint test and the
                // four side planes in a single pass.
                List<Coord3dDouble> sliceCoords = new ArrayList<>();
                // The returned value is the lowest Z over the footprint's bounding box, or 0 when
                // nothing was collected.
                double min                      = collectSlabCoordinatesMinZ(slicePath, centerRayLine,edgeRaysLine,offset,offset+sliceSearchLength,sliceCoords);
                ///////////
                // Remove coordinates that are not high enough to be considered part of the target object.
                ///////////
                if( sliceCoords.isEmpty() ){
                    continue;
                }
                // Keeps only the points higher than the slab's ground level plus the margin.
                List<Coord3dDouble> sliceConcHH                           = Utils.removeBelowZ(sliceCoords,min + zGroundOffset,converter);
                if( sliceConcHH == null || sliceConcHH.isEmpty() ){
                    continue;
                }
                //////////
                // Check if a building pixel analysis slab is empty
                //////////
                voxelsCluster             = clusterVoxels(sliceConcHH, sliceSize, minPoints,converter);
                // Any voxel cluster counts as an object being present, even one later rejected by
                // selection.
                if( !voxelsCluster.isEmpty() ){
                    objectFound = true;
                }
                //////////
                // Take the first slab that yields a matching cluster.
                //////////
                optimalCluster = selectClusterForPixelBounds(photo,po.getPixelRectangle(),voxelsCluster,rayOrigin,matchObjectToROISize);
                // Clusters exist but none passed selection, so CLUSTER_Z is recorded and the
                // search continues.
                if( !voxelsCluster.isEmpty() && optimalCluster == null ){
                    po.setErrorMessage(ErrorMessages.CLUSTER_Z);
                }
                // The first slab with a selected cluster ends the search; no continuation into
                // further slabs is tried here.
                if( optimalCluster != null ){
                    voxelsTargetCluster = optimalCluster;
                    optimalSliceCoords.addAll(sliceConcHH);
                    break;
                }
            }
        }
        // NO_OBJECT_IN_DISTANCE is set only when no slab produced any voxel cluster and no other
        // reason was recorded.
        if( !objectFound && !po.hasErrorMessage() ){
            po.setErrorMessage(ErrorMessages.NO_OBJECT_IN_DISTANCE);
        }
        // Also covers a cancellation after a match; in that case no point is added.
        if( voxelsTargetCluster == null || converter.monitorStopOrCancel() ){
            return;
        }
        // Second progress step, reached only when a target cluster exists.
        converter.updateMonitorBy(newRate);
        //////////////
        // When the things are well fitted onto the target object, get the nearest cluster from original coordinates.
        //////////////
        nearOptimalCluster = getCoordinatesNearCluster(voxelsTargetCluster,optimalSliceCoords);
        // No raw points lie near the voxel centres, so there is no point to report.
        if( nearOptimalCluster.isEmpty() ){
            return;
        }
        converter.updateMonitorBy(newRate);
        /////////////
        // Set detection result cluster and point cloud coordinates
        /////////////
        po.setCluster(nearOptimalCluster);
        // The result point is the mean of the raw cluster points, wrapped as a single-coordinate
        // 3D SpatialPoint. The points are in DETECTOR_CRS, though the SpatialPoint is built
        // without a CRS argument.
        po.addPoint(new SpatialPoint(CoordinateModel.CM_3D,new Coordinate[]{Utils.getAverageCoordinate(nearOptimalCluster)}));
    }

    /////////
    // Using an origin and a destination ray and a third actual coordinate, get an estimate range for the 3D box.
    /////////
    protected void get3DBoxFromCoordinate(PixelObject2 po,OPoint3D ray,Coord3dDouble rayOrigin,String rayOriginCRS,double progressRate) throws Exception {
        ////////////
        // Set the process properties.
        ////////////
        double zGroundOffset         = converter.params._groundMargin;
        // Same thresholds as the pixel-bounds routines, plus a search radius for the corridor
        // around the single ray.
        double sliceSize             = converter.params._voxelSize;
        int minPoints                = converter.params._voxelPtsMin;
        double maxSearchDistance     = converter.params._searchDistMax;
        double sliceThickness        = converter.params._searchSliceThickness;
        // Half-width of the rectangular search corridor on each side of the ray. It is also the
        // step by which that corridor widens.
        double sliceSearchRadius     = converter.params._searchRadiusBoxFromCoordinate;
        ///////////
        // Convert the ray origin in the detector CRS and get the center ray (the middle ray to determine space slabs)
        ///////////
        rayOrigin = CRSTransform.transformCoordinate(rayOrigin,rayOriginCRS,converter.DETECTOR_CRS);
        // Only one ray is given, so it serves directly as the slab axis and no four-plane volume
        // is built.
        Coord3dDouble pDestinationCenterRay = Utils.moveCoordinate(rayOrigin,ray);
        OLine3D centerRayLine    = OLine3D.fromCoordinates(rayOrigin,pDestinationCenterRay);
        double maxSearchLength   = LineUtils.convertToLineDistance(centerRayLine, maxSearchDistance);
        double sliceSearchLength = LineUtils.convertToLineDistance(centerRayLine, sliceThickness);
        // Ground level of the current slab. It is kept after the loop as the height of the
        // projected line.
        double min                     = 0.0;
        List<List<Coord3dDouble>> voxels    = null;
        List<Coord3dDouble> optimalCluster0 = null;
        List<Coord3dDouble> optimalCluster  = null;
        // Raw points gathered around every cluster merged into the target.
        List<Coord3dDouble> orthoCoords    = new ArrayList<>();
        // Unlike the pixel-bounds routines, this loop also searches the slab at offset zero.
        for( double offset = 0.0; offset < maxSearchLength && !converter.monitorStopOrCancel(); offset += sliceSearchLength ){
            ////////////
            // Create space slab to calculate voxels
            ////////////
            SPath slicePath                 = createRectanglePath(centerRayLine,offset,offset+sliceSearchLength,sliceSearchRadius);
            // Points inside the corridor rectangle at any height, so the ground below is included.
            List<Coord3dDouble> sliceCoords = getCoordinatesInPath(slicePath);
            // An empty rectangle leaves no ground level to measure, so skip it.
            if( sliceCoords.isEmpty() ){
                continue;
            }
            SpatialBounds sliceGroundDefinitionBounds = PointsUtils.getBounds(sliceCoords);
            // The lowest point in the rectangle serves as this slab's ground level.
            min                            = sliceGroundDefinitionBounds.getMinZ();
           /////////////
            // During the creation of the slice, only coordinates close to the center need to be used.
            /////////////
            List<Coord3dDouble> sliceCoordsNear = filterCoordinatesNearLine(sliceCoords,centerRayLine,sliceSearchRadius,converter);
            // Bounds of the near points, ground included. Their Z range later limits the up-down
            // search.
            SpatialBounds expectedObjectBounds  = PointsUtils.getBounds(sliceCoordsNear);
            ///////////
            // Remove coordinates that are not high enough to be considered part of the target object.
            ///////////
            List<Coord3dDouble> sliceConcHH     = Utils.removeBelowZ(sliceCoordsNear,min + zGroundOffset,converter);
            // Only ground-level points near the ray; skip this slab.
            if( sliceConcHH == null || sliceConcHH.isEmpty() ){
                continue;
            }
            //////////
            // Check if a building pixel analysis slab is empty
            //////////
            voxels = clusterVoxels(sliceConcHH, sliceSize, minPoints,converter);
            if( voxels == null || voxels.isEmpty() ){
                // This reason stays recorded even if a later slab succeeds, since this method
                // never clears it.
                po.setErrorMessage(ErrorMessages.NO_CLUSTERS);
                continue;
            }
            /////////////
            // Select the cluster crossing the ray height at the middle of the slab.
            /////////////
            optimalCluster0 = selectClusterAtZ(voxels,rayOrigin,centerRayLine.getPointZ(offset+sliceSearchLength*0.5));
            // The height test uses the ray's Z at the middle of the slab: for example, offset 4
            // and slab length 2 sample the ray at parameter 5. Only clusters whose Z range
            // includes that height qualify.
            if( optimalCluster0 == null ){
                po.setErrorMessage(ErrorMessages.NO_CLUSTERS_TARGET_Z);
                continue;
            }
            // From here on, this slab is the one that ends the outer loop.
            optimalCluster = optimalCluster0;
            // Raw points from this slab's height-cut set that fall near the chosen cluster.
            orthoCoords.addAll(getCoordinatesNearCluster(optimalCluster,sliceConcHH));
            // Utils.getCoordinatesUpDown works on all of the slab's points, not only those near
            // the ray, bounded by the near points' Z range and the ground cut. Clusters of those
            // points join the target only when close to it.
            List<Coord3dDouble> updownCoords = Utils.getCoordinatesUpDown(sliceCoords,expectedObjectBounds.getMinZ(),expectedObjectBounds.getMaxZ(),min + zGroundOffset,converter);
            if( !updownCoords.isEmpty() ) {
                mergeClustersInto(optimalCluster, orthoCoords, clusterVoxels(updownCoords, sliceSize, minPoints,converter),updownCoords);
            }
            /////////////
            // Widen the search radius step by step while new neighbouring clusters join the object.
            /////////////
            double currentSliceThickness   = 0;
            boolean sum = true;
            while( sum && !converter.monitorStopOrCancel() ) {
                currentSliceThickness += sliceSearchRadius;
                // The old rectangle is copied before slicePath is reassigned, so only the newly
                // added band is queried next.
                SPath prevSlicePath     = slicePath.copy(true);
                // On the first pass the previous width is r and the new width 2r; on the second
                // pass they are 2r and 3r. After the loop, currentSliceThickness holds the last
                // value reached: with r = 1 and the third band adding nothing, it is 3.
                slicePath               = createRectanglePath(centerRayLine, offset, offset + sliceThickness, currentSliceThickness + sliceSearchRadius);
                List<Coord3dDouble> missedCoords = getCoordinatesInPathExcluding(slicePath,prevSlicePath);
                // Band points are also limited by their distance to the 3D ray, using the same
                // widened width.
                missedCoords = filterCoordinatesNearLine(missedCoords,centerRayLine,currentSliceThickness + sliceSearchRadius,converter);
                List<Coord3dDouble> sliceCoordsHH = Utils.removeBelowZ(missedCoords, min + zGroundOffset,converter);
                // A band with no raised points ends the growth.
                if (sliceCoordsHH == null || sliceCoordsHH.isEmpty()) {
                    break;
                }
                // False when no cluster in the band lies within twice the voxel size of the
                // target, which ends the growth.
                sum = mergeClustersInto(optimalCluster,orthoCoords,clusterVoxels(sliceCoordsHH, sliceSize, minPoints,converter),sliceCoordsHH);
            }
            /////////////
            // Continue along the ray, merging the following slabs while they join the cluster.
            /////////////
            double midOffset = offset + sliceSearchLength;
            while( midOffset < maxSearchLength && !converter.monitorStopOrCancel() ) {
                // Later slabs use the final grown corridor width, so the object is followed at the
                // width it reached in the first slab.
                SPath midShapeSlicePath = createRectanglePath(centerRayLine, midOffset, midOffset + sliceThickness,currentSliceThickness );
                List<Coord3dDouble> midShapeSliceCoords = getCoordinatesInPath(midShapeSlicePath);
                List<Coord3dDouble> midShapeNearCoords = filterCoordinatesNearLine(midShapeSliceCoords,centerRayLine,currentSliceThickness,converter);
                List<Coord3dDouble> midShapeHH = Utils.removeBelowZ(midShapeNearCoords, min + zGroundOffset,converter);
                // A slab with no raised points ends the continuation.
                if (midShapeHH == null || midShapeHH.isEmpty()) {
                    break;
                }
                boolean sumMid = mergeClustersInto(optimalCluster, orthoCoords, clusterVoxels(midShapeHH, sliceSize, minPoints,converter), midShapeHH);
                // Only a slab that merged into the target moves the search one slab further.
                if( sumMid ){
                    midOffset +=sliceSearchLength;
                }else{
                    // A slab whose clusters are all too far from the target ends the continuation.
                    break;
                }
            }
            // The first slab that yields a target ends the outer loop after growth and
            // continuation, so at most one starting slab is processed in full.
            break;
        }
        // No target was found or the run was cancelled, so no box is produced.
        if( optimalCluster == null || converter.monitorStopOrCancel() ){
            if( !po.hasErrorMessage() ){
                po.setErrorMessage(ErrorMessages.NO_OBJECT_IN_DISTANCE);
            }
            return;
        }
        /////////////
        // Use the external edge based on the camera position to define the bounds of the object properly.
        /////////////
        List<Coord3dDouble> nearOptimalCluster = getCoordinatesNearCluster(optimalCluster,orthoCoords);
        // No raw points lie near the merged voxel centres, so no box is produced.
        if( nearOptimalCluster.isEmpty() ){
            return;
        }
        // The line crosses the cluster at its nearest point along the ray, spans the cluster's
        // projected width, and sits at the last slab's ground level min.
        OLine3D projectedLine = createProjectedLine(nearOptimalCluster,centerRayLine,min);
        // The perpendicular through the projected line's first point, in XY, is the axis used to
        // measure the cluster's extent.
        OLine2D lineAcrossCam = LineUtils.to2D(projectedLine);
        lineAcrossCam = lineAcrossCam.getPerpendicular(projectedLine.getPoint0().to2D());
        // Element 0 is the smallest projection on that axis and element 1 the largest.
        double[] extentOffsets = getProjectionRange(nearOptimalCluster,lineAcrossCam,converter);
        /////////////
        // Offset the projected line to both outer extents of the cluster.
        ///////////
        OLine3D parallelLimitLine0 = LineUtils.getParallel(projectedLine, lineAcrossCam.getPoint(extentOffsets[0]).to3D(projectedLine.getPointZ(0.5)));
        // The second limit line goes through the largest extent; together with the first line it
        // bounds the footprint.
        OLine3D parallelLimitLine1 = LineUtils.getParallel(projectedLine,lineAcrossCam.getPoint(extentOffsets[1]).to3D(projectedLine.getPointZ(0.5)));
        /////////////
        // Use the top of the cluster as the height of the extruded shape.
        /////////////
        SpatialBounds bounds = PointsUtils.getBounds(nearOptimalCluster);
        // The box height is the top of the raw cluster points.
        double targetZ       = bounds.getMaxZ();
        Coord3dDouble[] bound0 = new Coord3dDouble[4];
        Coord3dDouble[] bound1 = new Coord3dDouble[4];
        // Same ring order as in the pixel-bounds box, so the footprint does not cross itself.
        bound0[0] = parallelLimitLine0.getPoint0().getCoordinate();
        bound0[1] = parallelLimitLine0.getPoint1().getCoordinate();
        bound0[2] = parallelLimitLine1.getPoint1().getCoordinate();
        bound0[3] = parallelLimitLine1.getPoint0().getCoordinate();
        for( int i = 0; i < bound0.length; i++ ){
            // The top corners reuse the bottom XY at the cluster's top Z.
            bound1[i] = new Coord3dDouble(bound0[i].getX(),bound0[i].getY(),targetZ);
        }
        po.setCluster(nearOptimalCluster);
        // The box is built in DETECTOR_CRS, bottom corners first and then top corners.
        po.addBox(SpatialBoxUtil.createSpatialAreaFromCoordinates(converter.DETECTOR_CRS,bound0[0],bound0[1],bound0[2],bound0[3],bound1[0],bound1[1],bound1[2],bound1[3]));
    }


    /**
     * Returns point-cloud coordinates, converted to DETECTOR_CRS and filtered by the include and
     * exclude classifications, whose XY lies in the polygon; Z is not constrained. The library
     * query narrows the points by the polygon's bounding box, and the loop applies the exact
     * polygon test. On cancellation, the points found so far are returned.
     */
    private List<Coord3dDouble> getCoordinatesInPath( SPath path ) throws Exception {
        List<Coord3dDouble> group  = PointCloudUtils.getCoordinatesBounds2D(converter.pointCloud,converter.POINTCLOUD_CRS,converter.DETECTOR_CRS,(new SpatialArea(path)).getBoundingBox(),0,converter.params.classificationInclude,converter.params.classificationExclude);
        List<Coord3dDouble> sub    = new ArrayList<Coord3dDouble>();
        for(Coord3dDouble coordinate : group ) {
            if( converter.monitorStopOrCancel() ){
                break;
            }
            if( path.contains(coordinate.getX(), coordinate.getY()) ) {
                sub.add(coordinate);
            }
        }
        return sub;
    }
    /**
     * Same query, but keeps points inside path and outside exclusion. With nested rectangles this
     * yields only the band between them.
     */
    private List<Coord3dDouble> getCoordinatesInPathExcluding(SPath path,SPath exclusion) throws Exception {
        List<Coord3dDouble> group  = PointCloudUtils.getCoordinatesBounds2D(converter.pointCloud,converter.POINTCLOUD_CRS,converter.DETECTOR_CRS,(new SpatialArea(path)).getBoundingBox(),0,converter.params.classificationInclude,converter.params.classificationExclude);
        List<Coord3dDouble> sub    = new ArrayList<Coord3dDouble>();
        for(Coord3dDouble coordinate : group ) {
            if( converter.monitorStopOrCancel() ){
                break;
            }
            // Both tests use XY only, so the height of a point plays no part here.
            if( path.contains(coordinate.getX(), coordinate.getY()) && !exclusion.contains(coordinate.getX(), coordinate.getY())  ) {
                sub.add(coordinate);
            }
        }
        return sub;
    }

    /**
     * Keeps the points inside the volume bounded by four side planes between the two offsets, each
     * spanned by two neighbouring edge rays. Expects exactly four edge lines in ring order,
     * because the corner arrays hold four entries. If a plane cannot be built, an empty list is
     * returned, which callers treat as an empty slab.
     */
    private static List<Coord3dDouble> filterCoordinatesInSlab(List<Coord3dDouble> original, OLine3D middleRay,OLine3D[] lines, double offset0, double offset1,PixelToCoordinateConverter converter){
        List<Coord3dDouble> newCoords = new ArrayList<Coord3dDouble>();
        Coord3dDouble[] c0 = new Coord3dDouble[4];
        Coord3dDouble[] c1 = new Coord3dDouble[4];
        for( int i = 0; i < lines.length; i++ ){
            c0[i] = lines[i].getPoint(offset0).getCoordinate();
            c1[i] = lines[i].getPoint(offset1).getCoordinate();
        }
        OPlane3D[] planes = new OPlane3D[4];
        try {
            // Each plane passes through two adjacent edge rays, using edge i at the near offset
            // and edge i+1 at both offsets; the last plane wraps from edge 3 back to edge 0.
            planes[0] = OPlane3D.fromCoordinates(c0[0], c0[1], c1[1]);
        }catch( Exception ex ){
            return newCoords;
        }
        try {
            planes[1] = OPlane3D.fromCoordinates(c0[1], c0[2], c1[2]);
        }catch( Exception ex ){
            return newCoords;
        }
        try {
            planes[2] = OPlane3D.fromCoordinates(c0[2], c0[3], c1[3]);
        }catch( Exception ex ){
            return newCoords;
        }
        try {
            planes[3] = OPlane3D.fromCoordinates(c0[3], c0[0], c1[0]);
        }catch( Exception ex ){
            return newCoords;
        }
        // A point on the centre ray, midway through the slab, defines the inside side of every
        // plane.
        OPoint3D pMiddle = middleRay.getPoint(0.5*(offset0+offset1));
        boolean[] pointsAbove = new boolean[4];
        for( int i = 0; i < 4; i++ ){
            if( converter.monitorStopOrCancel() ){
                break;
            }
            // The code treats the sign of the Z returned by PlaneUtils.convertToPlanePoint as the
            // side of the plane a point lies on.
            OPoint3D filterPoint = PlaneUtils.convertToPlanePoint(planes[i],pMiddle);
            // A Z of zero counts as above for the reference point.
            pointsAbove[i] = filterPoint.getZ() >= 0;
        }
        for( Coord3dDouble current : original ){
            if( converter.monitorStopOrCancel() ){
                break;
            }
            OPoint3D currentPoint = OPoint3D.fromCoordinate(current,true);
            boolean still0 = true;
            for( int i = 0; i < 4; i++ ){
                if( converter.monitorStopOrCancel() ){
                    break;
                }
                OPoint3D filterPoint = PlaneUtils.convertToPlanePoint(planes[i],currentPoint);
                // A point exactly on a plane, with Z of zero, passes either way; any plane on
                // which it falls opposite to the reference rejects it.
                if( (pointsAbove[i] && filterPoint.getZ() < 0) || (!pointsAbove[i] && filterPoint.getZ() > 0)  ){
                    still0 = false;
                    break;
                }
            }
            if( still0 ){
                newCoords.add(current);
            }
        }
        return newCoords;
    }

    /**
     * Adds to result the points inside both the XY footprint path and the four-plane volume, and
     * returns the lowest Z found within the footprint's bounding box. When a plane fails or
     * nothing qualifies, it returns 0 and adds nothing, so callers must check result before using
     * the value.
     */
    private double collectSlabCoordinatesMinZ(SPath path,OLine3D middleRay,OLine3D[] lines, double offset0, double offset1,List<Coord3dDouble> result){
        SpatialBounds slabBBox = new SpatialBounds();
        // A box spanning all edge points at both offsets limits the 3D query, which discards
        // points above and below the rays' extent before the plane tests.
        for( OLine3D line : lines ){
            slabBBox.addPoint(line.getPoint(offset0));
            slabBBox.addPoint(line.getPoint(offset1));
        }
        List<Coord3dDouble> selection = PointCloudUtils.getCoordinatesBounds3D(converter.pointCloud, converter.POINTCLOUD_CRS, converter.DETECTOR_CRS, slabBBox, 0, converter.params.classificationInclude, converter.params.classificationExclude);
        //////////////
        // Use the selection to get a good idea of the points that are of actual interest to us in this case.
        //////////////
        Coord3dDouble[] c0 = new Coord3dDouble[4];
        Coord3dDouble[] c1 = new Coord3dDouble[4];
        for( int i = 0; i < lines.length; i++ ){
            c0[i] = lines[i].getPoint(offset0).getCoordinate();
            c1[i] = lines[i].getPoint(offset1).getCoordinate();
        }
        ///////////
        // Build the 4 planes of a virtual 3D area.
        ///////////
        OPlane3D[] planes = new OPlane3D[4];
        try {
            planes[0] = OPlane3D.fromCoordinates(c0[0], c0[1], c1[1]);
        }catch( Exception ex ){
            return 0;
        }
        try {
            planes[1] = OPlane3D.fromCoordinates(c0[1], c0[2], c1[2]);
        }catch( Exception ex ){
            return 0;
        }
        try {
            planes[2] = OPlane3D.fromCoordinates(c0[2], c0[3], c1[3]);
        }catch( Exception ex ){
            return 0;
        }
        try {
            planes[3] = OPlane3D.fromCoordinates(c0[3], c0[0], c1[0]);
        }catch( Exception ex ){
            return 0;
        }
        // The slab's midpoint on the centre ray fixes the inside side of each plane.
        OPoint3D pMiddle = middleRay.getPoint(0.5*(offset0+offset1));
        boolean[] pointsAbove = new boolean[4];
        for( int i = 0; i < 4; i++ ){
            if( converter.monitorStopOrCancel() ){
                break;
            }
            OPoint3D filterPoint = PlaneUtils.convertToPlanePoint(planes[i],pMiddle);
            pointsAbove[i] = filterPoint.getZ() >= 0;
        }
        for( Coord3dDouble current : selection ){
            if( converter.monitorStopOrCancel() ){
                break;
            }
            // The cheap footprint test runs first, and the plane tests run only for points inside
            // it.
            if( path.contains(current.getX(),current.getY() ) ) {
                OPoint3D currentPoint = OPoint3D.fromCoordinate(current, true);
                boolean still0 = true;
                for (int i = 0; i < 4; i++) {
                    if( converter.monitorStopOrCancel() ){
                        break;
                    }
                    OPoint3D filterPoint = PlaneUtils.convertToPlanePoint(planes[i], currentPoint);
                    if ((pointsAbove[i] && filterPoint.getZ() < 0) || (!pointsAbove[i] && filterPoint.getZ() > 0)) {
                        still0 = false;
                        break;
                    }
                }
                if (still0) {
                    result.add(current);
                }
            }
        }
        if( result.isEmpty() ){
            return 0;
        }else{
            // The ground level comes from a second query over the footprint's bounding box with no
            // height limit, so points below the rays, which the 3D query excluded, still count.
            List<Coord3dDouble> edgeCoords  = PointCloudUtils.getCoordinatesBounds2D(converter.pointCloud,converter.POINTCLOUD_CRS,converter.DETECTOR_CRS,(new SpatialArea(path)).getBoundingBox(),0,converter.params.classificationInclude,converter.params.classificationExclude);
            SpatialBounds bBox = new SpatialBounds();
            for(Coord3dDouble tmp : edgeCoords ){
                bBox.addCoordinate(tmp);
            }
            return bBox.getMinZ();
        }
    }
    ///////////////
    // Find nearest to line coordinates
    ///////////////
    private static List<Coord3dDouble> filterCoordinatesNearLine(List<Coord3dDouble> original,OLine3D line,double distance,PixelToCoordinateConverter converter){
        List<Coord3dDouble> result = new ArrayList<>();
        for(Coord3dDouble coordinate : original ){
            if( converter.monitorStopOrCancel() ){
                break;
            }
            double lineDistance = line.getDistance(OPoint3D.fromCoordinate(coordinate,true));
            if( lineDistance <= distance){
                result.add(coordinate);
            }
        }
        return result;
    }
    /////////////
    // Create a space slab in the center ray direction line, bounded by the outermost edge ray projections at both offsets.
    /////////////
    private static SPath createSlabPath(OLine3D middleRay,double offset0, double offset1,OLine3D[] lines){
        OPoint3D center0     = middleRay.getPoint(offset0);
        OPoint3D[] points0   = new OPoint3D[lines.length];
        for( int i = 0; i < lines.length; i++ ){
            // Each entry is the projection of the slab's near centre point onto one edge ray,
            // giving a section across the slab.
            points0[i] = lines[i].getProjectionPoint(center0);
        }
        OPoint3D center1     =  middleRay.getPoint(offset1);
        OPoint3D[] points1   = new OPoint3D[4];
        for( int i = 0; i < lines.length; i++ ){
            points1[i] = lines[i].getProjectionPoint(center1);
        }
        // The centre ray flattened to XY supplies the perpendiculars that measure how far out each
        // edge point lies.
        OLine2D currentObjectLine2D = LineUtils.to2D(middleRay);
        // Get the outermost point at the first part of shape (offset0)
        Coord3dDouble minEdge0 = null, maxEdge0 = null;
        double minEdge0Distance = 0d, maxEdge0Distance = 0d;
        // The smallest and largest projection on this perpendicular pick the two outermost points
        // across the ray; on a tie, the first point found is kept.
        OLine2D perpOffset0 = currentObjectLine2D.getPerpendicular(currentObjectLine2D.getPoint(offset0));
        for (OPoint3D point : points0) {
            double distance = perpOffset0.getProjection(point.to2D());
            if (minEdge0 == null || distance < minEdge0Distance) {
                minEdge0 = point.getCoordinate();
                minEdge0Distance = distance;
            }
            if (maxEdge0 == null || distance > maxEdge0Distance) {
                maxEdge0 = point.getCoordinate();
                maxEdge0Distance = distance;
            }
        }
        // Get the outermost point at the second part of shape (offset1)
        Coord3dDouble minEdge1 = null, maxEdge1 = null;
        double minEdge1Distance = 0d, maxEdge1Distance = 0d;
        OLine2D perpOffset1 = currentObjectLine2D.getPerpendicular(currentObjectLine2D.getPoint(offset1));
        for (OPoint3D point : points1) {
            double distance = perpOffset1.getProjection(point.to2D());
            if (minEdge1 == null || distance < minEdge1Distance) {
                minEdge1 = point.getCoordinate();
                minEdge1Distance = distance;
            }
            if (maxEdge1 == null || distance > maxEdge1Distance) {
                maxEdge1 = point.getCoordinate();
                maxEdge1Distance = distance;
            }
        }
        // The corner order near-min, near-max, far-max, far-min walks around the trapezoid without
        // crossing it.
        return SPath.fromPart(SPart.fromCoordinates(new Coord3dDouble[]{minEdge0, maxEdge0, maxEdge1, minEdge1},true));
    }
    /////////////////////
    // Rectangular 2D shape in space direction.
    /////////////////////
    private static SPath createRectanglePath(OLine3D middleRay, double offset0, double offset1, double width){
        OLine2D preferedAxis = LineUtils.to2D(middleRay);
        /////////////
        // Extract the main points of that rectangular shape
        /////////////
        OPoint2D baseCenter = preferedAxis.getPoint(offset0);
        OLine2D perpBaseCenter = preferedAxis.getPerpendicular(baseCenter);
        // The width is converted into the parameter units of the perpendicular line before points
        // are taken on it.
        double offsetBaseCenter = LineUtils.convertToLineDistance(perpBaseCenter,width);
        OPoint2D[] baseEdgePoints = new OPoint2D[2];
        baseEdgePoints[0] = perpBaseCenter.getPoint(offsetBaseCenter*-1);
        baseEdgePoints[1] = perpBaseCenter.getPoint(offsetBaseCenter);
        // Calculate the points at the far end of the rectangle (offset1)
        OPoint2D endCenter = preferedAxis.getPoint(offset1);
        OLine2D perpEndCenter = preferedAxis.getPerpendicular(endCenter);
        double offsetEndCenter = LineUtils.convertToLineDistance(perpEndCenter,width);
        OPoint2D[] endEdgePoints = new OPoint2D[2];
        endEdgePoints[0] = perpEndCenter.getPoint(offsetEndCenter*-1);
        endEdgePoints[1] = perpEndCenter.getPoint(offsetEndCenter);
        // The corner order base-left, base-right, end-right, end-left traces the rectangle as a
        // ring.
        return SPath.fromPart(SPart.fromCoordinates(new Coord2dDouble[]{baseEdgePoints[0].getCoordinate(),baseEdgePoints[1].getCoordinate(),endEdgePoints[1].getCoordinate(),endEdgePoints[0].getCoordinate()},true));
    }

    /////////////////
    // Voxels are the volume unit of the entire formula.
    // Return only voxels that contain at least the given number of points of the slice.
    /////////////////
    private static List<List<Coord3dDouble>> clusterVoxels(List<Coord3dDouble> original,double voxelSize,int pointsThreshold,PixelToCoordinateConverter converter ){
        /////////////
        // Initiate
        /////////////
        List<Coord3dDouble> voxels = new ArrayList<>();
        /////////////
        // Get bounds
        /////////////
        SpatialBounds objectVoxelsBounds = PointsUtils.getBounds(original);
        // The grid is anchored at the minimum corner of the points' bounds. Every caller checks
        // that the list is non-empty first.
        double minX     = objectVoxelsBounds.getMinX();
        double minY     = objectVoxelsBounds.getMinY();
        double minZ     = objectVoxelsBounds.getMinZ();
        /////////////
        // Create voxels over the ground.
        /////////////
        double currentX = minX;
        // A cell starts while its lower corner is below the maximum. For example, X from 0 to 1.2
        // with voxel size 0.5 gives starts at 0, 0.5 and 1.0, so the last cell reaches past the
        // bounds.
        while( currentX < objectVoxelsBounds.getMaxX() && !converter.monitorStopOrCancel() ){
            double currentY = minY;
            while( currentY < objectVoxelsBounds.getMaxY() && !converter.monitorStopOrCancel() ){
                double currentZ = minZ;
                while( currentZ < objectVoxelsBounds.getMaxZ() && !converter.monitorStopOrCancel() ){
                    SpatialBounds voxelSpatialBounds = SpatialBounds.fromXYZ(currentX, currentY, currentZ, currentX + voxelSize, currentY + voxelSize, currentZ + voxelSize);
                    boolean still = false;
                    int total = 0;
                    // Every cell rescans all points, so the cost grows with the number of cells
                    // times the number of points. Counting for a cell stops once the threshold is
                    // hit.
                    for (Coord3dDouble currentCoord : original) {
                        if( converter.monitorStopOrCancel() ){
                            break;
                        }
                        if (voxelSpatialBounds.contains3D(currentCoord)) {
                            total++;
                            // The count is compared after it is incremented, so a threshold of
                            // zero or less is never met and no voxel is kept.
                            if (total == pointsThreshold) {
                                still = true;
                                break;
                            }
                        }
                    }
                    if (still) {
                        // Each voxel is represented by its centre, so the clusters returned hold
                        // voxel centres, not raw points.
                        voxels.add(voxelSpatialBounds.getCenter3D());
                    }
                    currentZ += voxelSize;
                }
                currentY += voxelSize;
            }
            currentX += voxelSize;
        }
        Message.print(TAG,"Coordinates of interest converted in "+voxels.size()+" voxels.");
        ///////
        // Now that the voxels are calculated, use a cluster analysis to group them based on their respective proximity.
        //////
        return Clustering.getClusters3D(voxels,voxelSize*2,2, converter.getProgressMonitor());
    }

    private List<Coord3dDouble> selectClusterForPixelBounds(PhotoProjection photo,
                                                            Rectangle2D.Double pixelROI,
                                                            List<List<Coord3dDouble>> groups,
                                                            Coord3dDouble origin,
                                                            boolean enforceROISize){
        // Returns the group whose bounding-box centre is nearest to origin. It returns null when
        // groups is empty, all bounds are invalid, or the size check rejects every group; on equal
        // distances the earlier group is kept.
        List<Coord3dDouble> target = null;
        double distance = Double.MAX_VALUE;
        ///////////
        // Iterate over each cluster and keep the one nearest to the origin, optionally skipping clusters too small for the pixel bounds.
        ///////////
        if( enforceROISize ){
            Message.print(TAG,"Pixel bounds X size: "+pixelROI.getWidth()+" and Y size: "+pixelROI.getHeight()+".");
        }
        for( List<Coord3dDouble> group : groups ){
            if( converter.monitorStopOrCancel() ){
                break;
            }
            SpatialBounds groupBBox = PointsUtils.getBounds(group);
            if( groupBBox.isInvalid() ){
                continue;
            }
            if( pixelROI != null && enforceROISize ) {
                SpatialBounds pixelBounds = Utils.convertToPixelBounds(group, converter.DETECTOR_CRS, photo);
                // If the group cannot be projected to valid pixel bounds, the size check is
                // skipped and the group stays eligible.
                if( pixelBounds.isValid() ) {
                    // The check uses the region's longer side. For example, a 200 by 80 region
                    // compares widths and skips clusters narrower than 100 pixels.
                    if (pixelROI.getWidth() > pixelROI.getHeight()) {
                        if (pixelBounds.getSizeX() < pixelROI.getWidth() * 0.5) {
                            continue;
                        }
                    } else {
                        if (pixelBounds.getSizeY() < pixelROI.getHeight() * 0.5) {
                            continue;
                        }
                    }
                    Message.print(TAG,"Found valid cluster with pixel X size: "+pixelBounds.getSizeX()+" and Y size: "+pixelBounds.getSizeY()+".");
                }
            }
            //////////////////
            // Keep the cluster nearest to the origin.
            //////////////////
            double currentDistance = CoordinateUtils.distance3D(origin,groupBBox.getCenter3D());
            // Strict comparison, so the first of several equally distant groups wins.
            if( currentDistance < distance ){
                target   = group;
                distance = currentDistance;
            }
        }
        return target;
    }
    /**
     * Returns the group nearest to origin, by bounding-box centre, among those whose Z range
     * includes z; it returns null if none qualifies.
     */
    private List<Coord3dDouble> selectClusterAtZ(List<List<Coord3dDouble>> groups,Coord3dDouble origin,double z){
        List<Coord3dDouble> target = null;
        double distance = Double.MAX_VALUE;
        for( List<Coord3dDouble> group : groups ){
            if( converter.monitorStopOrCancel() ){
                break;
            }
            SpatialBounds groupBBox = PointsUtils.getBounds(group);
            // A group with invalid bounds cannot be tested against the height and is skipped.
            if( groupBBox.isInvalid() ){
                continue;
            }
            /////////
            // Consider only the clusters whose Z range contains the given height.
            ////////
            if( z < groupBBox.getMinZ() || z > groupBBox.getMaxZ() ){
                // Both bounds are inclusive, so a cluster whose top is exactly at z still
                // qualifies.
                continue;
            }
            /////////
            // Keep the cluster whose center is nearest to the origin.
            /////////
            double currentDistance = CoordinateUtils.distance3D(origin,groupBBox.getCenter3D());
            if( currentDistance < distance  ){
                target   = group;
                distance = currentDistance;
            }
        }
        return target;
    }


    /**
     * Appends to filteredGroup every group lying within twice the voxel size of it, and appends to
     * totalCoords the raw points near those groups. Both lists are changed in place. Returns true
     * when at least one group was merged.
     */
    private boolean mergeClustersInto(List<Coord3dDouble> filteredGroup,List<Coord3dDouble> totalCoords,List<List<Coord3dDouble>> groups,List<Coord3dDouble> usedCoords){
        double sliceSize = converter.params._voxelSize;
        List<Coord3dDouble> toMerge  = new ArrayList<>();
        List<Coord3dDouble> toAdd    = new ArrayList<>();
        for( List<Coord3dDouble> group : groups ){
            if( converter.monitorStopOrCancel() ){
                break;
            }
            // The distance from Utils.getDistance between the target and each group is tested
            // against twice the voxel size, for example 1.0 for 0.5 voxels.
            double distance = Utils.getDistance(filteredGroup,group);
            if( distance < sliceSize*2 ){
                toMerge.addAll(group);
                // The raw points for a merged group come from usedCoords, the points that group
                // was clustered from.
                toAdd.addAll(getCoordinatesNearCluster(group,usedCoords));
            }

        }
        // When nothing is close enough, both lists stay unchanged and false tells the caller to
        // stop growing.
        if( toMerge.isEmpty() ){
            return false;
        }else{
            filteredGroup.addAll(toMerge);
            totalCoords.addAll(toAdd);
        }
        return true;
    }

    /**
     * Returns {smallest, largest} projection of the cluster points on the given 2D line. The
     * variable named min tracks the largest value and max the smallest, which the final array puts
     * back in that order. Callers only pass non-empty clusters.
     */
    private static double[] getProjectionRange(List<Coord3dDouble> cluster,OLine2D projection,PixelToCoordinateConverter converter){
        Double min = null, max = null;
        for(Coord3dDouble coordinates : cluster ){
            if( converter.monitorStopOrCancel() ){
                break;
            }
            double clusterProjectionDistance = projection.getProjection(OPoint2D.fromCoordinate(coordinates,true));
            // Keeps the largest projection seen so far.
            if( min == null || clusterProjectionDistance > min ){
                min = clusterProjectionDistance;
            }
            if( max == null || clusterProjectionDistance < max ){
                max = clusterProjectionDistance;
            }
        }
        // Element 0 is the smallest projection and element 1 the largest.
        return new double[]{max,min};
    }

    /////////
    // Build the edge line from the two lowest edge ray projections at the cluster point nearest along the center ray.
    ////////
    private static OLine3D getExtremeEdgeLine(List<Coord3dDouble> objectBounds, OLine3D centerRay, OLine3D[] triangleLines){
        ////////////////
        // Use the closest building extremity
        ////////////////
        double minDistance = Double.MAX_VALUE;
        // Finds the cluster point whose projection on the centre ray is smallest, that is, nearest
        // the ray's start. Callers pass non-empty lists.
        for( Coord3dDouble currentCoord : objectBounds ){
            double currentDistance = centerRay.getProjection(OPoint3D.fromCoordinate(currentCoord,true));
            if( currentDistance < minDistance ){
                minDistance = currentDistance;
            }
        }
        // The point on the centre ray at that nearest position, used to sample every edge ray.
        OPoint3D mainCenter = centerRay.getPoint(minDistance);

        OPoint3D point0 = null, point1 = null;
        // Keeps the two projections with the lowest Z; at least two edge lines are needed for both
        // points to be set.
        for( int i = 0; i < triangleLines.length; i++ ){
            OPoint3D p = triangleLines[i].getProjectionPoint(mainCenter);
            if( point0 == null ){
                point0 = p;
            }else if( point1 == null ){
                point1 = p;
            }else{
                // Example with projection Z values 5, 8, 3 and 4: the first two fill the slots (5,
                // 8); 3 is below both and replaces the higher slot, giving (5, 3); 4 is below only
                // 5, giving (4, 3).
                if( p.getZ() < point0.getZ() && p.getZ() < point1.getZ() ){
                    if( point0.getZ() > point1.getZ() ){
                        point0 = p;
                    }else{
                        point1 = p;
                    }
                }else if( p.getZ() < point0.getZ() ){
                    point0 = p;
                }else if( p.getZ() < point1.getZ() ){
                    point1 = p;
                }
            }
        }
        // The line joins the two lowest edge projections at the cluster's near end.
        return OLine3D.fromPoints(point0,point1);
    }

    /////////////
    // Build a line across the cluster, perpendicular to the given line at the cluster's nearest projection, at height z.
    ////////////
    private static OLine3D createProjectedLine(List<Coord3dDouble> objectBounds, OLine3D lastLine, double z){
        // Smallest projection of any cluster point along lastLine, which marks the cluster's
        // nearest point along that line.
        double minDistance = Double.MAX_VALUE;
        for( Coord3dDouble currentCoord : objectBounds ){
            double currentDistance = lastLine.getProjection(OPoint3D.fromCoordinate(currentCoord,true));
            if( currentDistance < minDistance ){
                minDistance = currentDistance;
            }
        }
        // The line is flattened to XY, and the perpendicular is taken through the point at that
        // nearest position.
        OLine2D lastPerp = LineUtils.to2D(lastLine);
        lastPerp = lastPerp.getPerpendicular(lastPerp.getPoint(minDistance));
        double minDistance2 = Double.MAX_VALUE;
        double maxDistance2 = -Double.MAX_VALUE;
        // Projects every point on the perpendicular to find the cluster's full extent across the
        // line.
        for( Coord3dDouble currentCoord : objectBounds ){
            double d = lastPerp.getProjection(OPoint2D.fromCoordinate(currentCoord,true));
            if( d < minDistance2){
                minDistance2 = d;
            }
            if( d > maxDistance2 ){
                maxDistance2 = d;
            }
        }
        // The two extreme positions on the perpendicular, lifted to height z, become the line's
        // endpoints.
        return new OLine3D(lastPerp.getPoint(minDistance2).to3D(z),lastPerp.getPoint(maxDistance2).to3D(z),true);
    }

    /**
     * Returns the candidates that fall inside a box around any cluster coordinate. The result
     * order follows the cluster order.
     */
    private List<Coord3dDouble> getCoordinatesNearCluster(List<Coord3dDouble> cluster,List<Coord3dDouble> candidate){
        double sliceSize            = converter.params._voxelSize;
        SpatialBounds clusterBounds = PointsUtils.getBounds(cluster);
        // A margin of one voxel around the cluster bounds gives a cheap first filter before the
        // per-coordinate boxes.
        clusterBounds.extendMargin(sliceSize,true);
        List<Coord3dDouble> near   = new ArrayList<Coord3dDouble>();
        for( Coord3dDouble coord : candidate ){
            if( converter.monitorStopOrCancel() ){
                break;
            }
            if( clusterBounds.contains3D(coord) ){
                near.add(coord);
            }
        }
        List<Coord3dDouble> result = new ArrayList<Coord3dDouble>();
        for( Coord3dDouble cCoord : cluster ) {
            if( converter.monitorStopOrCancel() ){
                break;
            }
            // A box is built around each cluster coordinate, with half a voxel size passed for
            // each axis. A candidate inside the boxes of two cluster coordinates is added once per
            // box.
            SpatialBounds sBounds = SpatialBounds.fromCoordinate(cCoord,sliceSize*0.5,sliceSize*0.5,sliceSize*0.5);
            for (Coord3dDouble currentCoordinate : near) {
                if( converter.monitorStopOrCancel() ){
                    break;
                }
                if( sBounds.contains3D(currentCoordinate) ) {
                    result.add(currentCoordinate);
                }
            }
        }
        return result;
    }


    /////////////////////
    // Command-line entry point that loads the inputs and prints them.
    /////////////////////
    public static void main(String[] args) throws Exception {
        try {
            // Command-line arguments are read by name below through getValue.
            Arguments arguments = new Arguments(args);
            Start.init(arguments);
            long start = System.currentTimeMillis();
            DetectorExtension ext = new DetectorExtension();
            // The extension is registered before any reader or area is loaded.
            ext.register();

            String inputLAS                  = arguments.getValue("pointcloud");
            String convertedAreaPath         = arguments.getValue("convertedpath");
            String targetDirectory           = arguments.getValue("targetdir");
            // Reader for the point cloud file named by the pointcloud argument.
            PointCloudReader pointCloud      = StandardReaders.getReader(inputLAS);

            // CRS of the point cloud resource, used as the source for the local CRS.
            String sourceCRS                 = DataSetCRS.getResourceCRS(inputLAS);
            // Only the first area is used; a file with none throws, and the catch turns that into
            // exit code 1.
            SpatialArea area                 = FileUtils.getAreas(PixelToCoordinateConverter.MODULE, convertedAreaPath).get(0);
            String areaCRS                   = DataSetCRS.getResourceCRS(convertedAreaPath);
            // Local geographic plane CRS centred on the centre of the point cloud's bounds.
            String localCRS                  = LocalGeoGraphicPlane.getLocalCRS(sourceCRS, pointCloud.getPointBounds().getCenter3D());
            // Each line is printed with a flag as its first argument; a constant true is passed
            // for the informational ones.
            Utils.print(pointCloud != null, "BOX pointcloud != null");
            Utils.print(true, "BOX point cloud crs = " + sourceCRS);
            Utils.print(area != null, "BOX area != null ");
            Utils.print(true, "BOX area crs = " + areaCRS);
            Utils.print(true, "BOX target dir = " + targetDirectory);
            Utils.print(true, "BOX local CRS = " + localCRS);
            Coord3dDouble cameraPosition = new Coord3dDouble(836968.392,822413.691,53.85);


            // Elapsed time in seconds: milliseconds divided by 1000.0, so 2500 ms prints 2.5.
            System.out.println(" **** Execution time: " + (System.currentTimeMillis() - start) / 1000.0);
            // Exit code 0 marks success.
            Start.exit(0);
        } catch(Exception ex) {
            ex.printStackTrace();
            // Any exception, including a missing area, ends the run with exit code 1 after
            // printing the stack trace.
            Start.exit(1);
        }
    }
}
