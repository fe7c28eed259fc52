/*
 * Turns the points of one selection file into clusters. The point cloud is clipped to the
 * selection, coordinates are sampled in the detector CRS at the pixel size, grouped by distance,
 * and each group is kept only if it is large enough and has ground nearby. Each kept cluster gets
 * the selection's class and label and has its outlines built. If the run is cancelled, the method
 * returns null instead of the list.
 */
package com.torvibex.app.ext.feature_detection.pointcloud_from_segmentation2D;

import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Clustering;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.format.opc.file3.OPCReader;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Apply a clustering of the coordinates in a selection file
 */
public class ClusterSelection {
	
	protected static List<Cluster> clusterSelection(Selection selection,
			PointCloudFromSegmentation2DDetector detector) throws Exception{
		//get params
        double pixelSize = detector.params._pixelSize;
       
        Integer[] classificationInclude = detector.params._classificationInclude;
        Integer[] classificationExclude = detector.params._classificationExclude;
        
        double clusterDistance = detector.params._clusterDistance;
        double pointNumberMin = detector.params._clusterPtsMin;
        
        Message.print(PointCloudFromSegmentation2DDetector.MODULE,
        		"Clustering points from selection file: "+
        		selection.getFilePath());
        
        //Get selected points
        PointCloudReaderMR reader = null;
		// If opening fails, the exception is only printed.
		try {
			reader = OPCReader.openFile(
					detector.pointCloud.getFileName(),
					false);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        // The bounds are read from the full point cloud before clipping and later limit the
        // coordinate search.
        SpatialBounds pointBounds = reader.getPointBounds();
		try {
			// From here the reader only returns the points in the selection file.
			reader = reader.clipToSelection(
					new PointCloudSelectionParameters(
							selection.getFilePath()));
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
        
		 // The CRSs are set lazily from the point cloud file when no detector CRS exists yet.
		 if(detector.DETECTOR_CRS == null){
		     detector.setPointCloudAndLocalCRS(detector.pointCloud.getFileName());
		 }
        
        SpatialBounds localPointBounds =
                pointBounds.transformToCRS(
                        detector.POINTCLOUD_CRS,
                        detector.DETECTOR_CRS);
        
        // Coordinates of the selected points, moved into the detector CRS, sampled at the pixel
        // size and filtered by the class include and exclude lists.
        List<Coord3dDouble> coords2D =
            PointCloudUtils.getCoordinatesBounds2D(
            		reader,
                    detector.POINTCLOUD_CRS,
                    detector.DETECTOR_CRS,
                    localPointBounds,
                    pixelSize,
                    classificationInclude,
                    classificationExclude);
        Message.print(PointCloudFromSegmentation2DDetector.MODULE,
        		"Number of coordinates to cluster: "+coords2D.size());
        
		 try {
			// The reader is opened again on the whole file and closed after the cluster loop.
			reader = OPCReader.openFile(detector.pointCloud.getFileName(),
					false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		// Coordinates closer than clusterDistance are grouped into the same cluster.
		List<List<Coord3dDouble>> clusters =
			Clustering.getClusters3D(coords2D,
				clusterDistance,
				1,
				detector.getProgressMonitor());
		Message.print(PointCloudFromSegmentation2DDetector.MODULE,
			"Initial number of clusters created with cluster distance "+
			clusterDistance+"m: "+ clusters.size());
		
		List<Cluster> finalClusters = new ArrayList<Cluster>();
		
		for(int i = 0; i < clusters.size(); i++){
			// Stopping ends the loop early, and the clusters built so far are kept.
			if(detector.monitorStopOrCancel()){
				break;
			}
			
			List<Coord3dDouble> coors = clusters.get(i);
			// For example, with a minimum of 50, a group of 49 coordinates is discarded.
			if(coors.size() < pointNumberMin){
				continue;
			}
			
			if(!hasNearbyGround(coors, detector)){
				continue;
			}
			
			Cluster cluster = new Cluster(
                    selection.getSegmentationClass(),
                    selection.getSegmentationClassLabel(),
                    coors);
			cluster.createOutline(detector);
			finalClusters.add(cluster);
		}

		reader.close();
		Message.print(PointCloudFromSegmentation2DDetector.MODULE,
        		"Number of clusters created: "+finalClusters.size());
        
        // Only a cancel discards the result. A stop returns the clusters that are already
        // complete.
        if(detector.monitorCancel()){
            return null;
        }
		return finalClusters;
	}
	
	/**
	 * Checks whether ground lies below the cluster. The cluster's box is extended by a margin, all
	 * points in that area are sampled without class filters, and the box's lowest Z is compared
	 * with the lowest sampled Z.
	 */
	private static boolean hasNearbyGround(List<Coord3dDouble> coordinates,
			PointCloudFromSegmentation2DDetector detector){
		 double pixelSize = detector.params._pixelSize;
	     double maxDistanceGround = detector.params._distanceToGroundMax;
		
		SpatialBounds bbox = new SpatialBounds();
		for(Coord3dDouble coord : coordinates){
			bbox.addCoordinate(coord);
		}
		SpatialBounds bboxBigger = bbox.copy();
		// A margin of 1.0 is added to the cluster's box, so that ground around the cluster is
		// sampled too.
		bboxBigger.extendMargin(1.0, false);
		List<Coord3dDouble> groundCoordinates = null;
		try{
		groundCoordinates = PointCloudUtils.getCoordinatesBounds2D(
				detector.pointCloud,
                detector.POINTCLOUD_CRS,
                detector.DETECTOR_CRS,
                bboxBigger,
                pixelSize,
                null,
                null);
		}catch(Exception e){
		}
		if(groundCoordinates.isEmpty()){
			return false;
		}
		
		SpatialBounds groundBounds = new SpatialBounds();
		for(Coord3dDouble coord : groundCoordinates){
			groundBounds.addCoordinate(coord);
		}
			// For example, with a box minimum Z of 10.5, a ground minimum Z of 9.0 and a maximum
			// ground distance of 2, the difference is 1.5, so the cluster is kept.
			double dist = bboxBigger.getMinZ() - groundBounds.getMinZ();
			if(dist < maxDistanceGround){
				return true;
			}
		return false;
	}
}
