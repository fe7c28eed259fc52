package com.torvibex.app.ext.feature_detection.cables;

import com.torvibex.app.ext.feature_detection.math_tools.Cluster;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DBSCAN algorithm used to cluster a set of points (noise is also managed).
 */
public class DBSCAN {
    public List<Cluster> clusters;
    private List<CloudPoint> allPoints;

    private Double epsilon;
    private Double minPoints;

    //need stop and cancel management
    protected void cluster(List<CloudPoint> points, double minPts, double eps){
            // Set before delegating, so the array overload's "only if both are null" check keeps
            // these values.
            minPoints=minPts;
            epsilon=eps;
            CloudPoint[] pcs = new CloudPoint[points.size()];
            for(int i=0; i<points.size(); i++) {
                pcs[i] = points.get(i);
            }
            cluster(pcs, minPts,eps);
    }
    protected void cluster(CloudPoint[] points, double minPts, double eps){
        // get the parameters of the algorithm
            if (this.minPoints==null && this.epsilon==null){
                this.minPoints=minPts;
                this.epsilon=eps;
            }
            // get copy of all points
            allPoints=new ArrayList<>();
            for (CloudPoint point : points) {
                allPoints.add(point);
            }
        // clustering
            this.clusters = new ArrayList<>();
            for (CloudPoint point : allPoints) {
                    CloudPoint[] neighbors = getNeighbors(point);
                    // verifying that the neighbors plus the point is high enough:
                    if (neighbors.length > minPoints) {
                        if (!isAnyInCluster(neighbors)) {
                            // point and its neighbors where not in any cluster -> new cluster
                            Cluster cluster = new Cluster(neighbors);
                            clusters.add(cluster);
                        } else {
                            // Non-null here because isAnyInCluster returned true for the same
                            // array.
                            Cluster cluster = findClusterOf(neighbors);
                            for (CloudPoint p : neighbors) {
                                if (!cluster.isInCluster(p)) {
                                    cluster.addPoint(p);
                                }
                            }
                        }
                    }
            }
        // if clusters are altogether not only close to a point but with a recovering zone :
        List<Cluster> toRemove=new ArrayList<>();
        boolean toBeMerged=false;
        Cluster clusterToMerge=null;
        // For each cluster, the last other cluster sharing any point is chosen, and its points are
        // copied in. At most one cluster is absorbed per pass over the outer loop.
        for (Cluster currentCluster : clusters) {
            for (CloudPoint point : currentCluster.getPoints()) {
                for (Cluster otherCluster : clusters) {
                    if (currentCluster != otherCluster) {
                        if (otherCluster.isInCluster(point)){
                            toBeMerged=true;
                            clusterToMerge=otherCluster;
                            break;
                        }
                    }
                }
            }
            if (toBeMerged){
                for(CloudPoint point : clusterToMerge.getPoints()) {
                    if (!currentCluster.isInCluster(point))
                        currentCluster.addPoint(point);
                }
                if (!toRemove.contains(currentCluster))
                    toRemove.add(clusterToMerge);
                toBeMerged=false;
                clusterToMerge=null;
            }
        }

        // Removal is deferred because removing from clusters inside the for-each above would throw
        // ConcurrentModificationException.
        for (Cluster cluster:toRemove) clusters.remove(cluster);
    }

    private CloudPoint[] getNeighbors(CloudPoint point){ //get all points that are in its epsilon neighborhood
        List<CloudPoint> neighbors = new ArrayList<>();
        neighbors.add(point);
        for (CloudPoint p : allPoints) {
            if (p != point) {
                // A failing distance computation is swallowed, and that point is then treated as
                // outside the neighbourhood.
                try{
                    if (CoordinateUtils.distance3D(p.getCoordinate(), point.getCoordinate()) <= epsilon){
                        neighbors.add(p);
                    }
                }
                catch (Exception e){}
            }
        }
        CloudPoint[] neighborsArray = new CloudPoint[neighbors.size()];
        for (int i=0; i<neighbors.size(); i++) neighborsArray[i]=neighbors.get(i);
        return neighborsArray;
    }

    private boolean isAnyInCluster(CloudPoint[] points){ // return true if one of the points belongs to one of the clusters
        for (CloudPoint point : points) {
            for (Cluster cluster : clusters) {
                if (cluster.isInCluster(point)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Cluster findClusterOf(CloudPoint[] points){ // return a cluster to which one of the points is in
        // assuming that there is one, which is true except if
        // some points are at least in two clusters, but this is not the case
        Cluster clusterOfPoints = null;
        // The break leaves only the inner loop, so the cluster matched by the last matching point
        // is returned.
        for (CloudPoint point : points) {
            for (Cluster cluster : clusters) {
                if (cluster.isInCluster(point)) {
                    clusterOfPoints = cluster;
                    break;
                }
            }
        }
        return clusterOfPoints;
    }

    protected List<Cluster> getClusters(){
        return this.clusters;
    }

    protected Cluster getCluster(int i){
        return this.clusters.get(i);
    }

    protected int getNumberOfClusters(){
        return this.clusters.size();
    }

    /**
     * Biggest first. On equal sizes the earlier cluster wins because the comparison is strict. A
     * stop or cancel returns only the clusters ordered so far.
     */
    protected List<Cluster> getClustersBySize(CableDetector controller){
        List<Cluster> copy1=new ArrayList<>();
        copy1.addAll(this.clusters);
        List<Cluster> copy2=new ArrayList<>();
        while (copy1.size()>0 && controller.monitorStopOrCancel()==false){
            Cluster biggest=null;
            for (Cluster cluster:copy1) {
                if (biggest==null)
                    biggest=cluster;
                else if (cluster.getNumPoints()>biggest.getNumPoints())
                    biggest=cluster;
            }
            copy2.add(biggest);
            copy1.remove(biggest);
        }
        return copy2;
    }
    /**
     * Clusters closer than maxDistance to a growing group join it, and the scan repeats until
     * nothing changes, so chains A–B–C merge even if A and C are far apart. After a stop or
     * cancel, each remaining unvisited cluster becomes its own group.
     */
    protected  List<Cluster> mergeClusters(double maxDistance, CableDetector controller) {
        List<Cluster> groups = new ArrayList<>();
        boolean[] isVisited = new boolean[clusters.size()];
        Arrays.fill(isVisited,false);
        //check all clusters if they need merging
        for (int clusterIndex = 0; clusterIndex < clusters.size(); clusterIndex++) {
            if (!isVisited[clusterIndex]){
                isVisited[clusterIndex]=true;
                boolean hasChanged = true;
                List<CloudPoint> group = new ArrayList<>();
                group.addAll(clusters.get(clusterIndex).getPoints());
                //expand group while other clusters are close enough
                while (hasChanged && controller.monitorStopOrCancel()==false) { //until the group will no longer change
                    hasChanged = false;
                    for (int otherClusterIndex = 0; otherClusterIndex < clusters.size(); otherClusterIndex++) {
                        //if cluster are not visited
                        if (!isVisited[otherClusterIndex]) {
                            //and cluster should be merged with source
                            if (Points3D.distance(group, clusters.get(otherClusterIndex).getPoints()) < maxDistance) {
                                //assign the closed cluster to the group
                                group.addAll(clusters.get(otherClusterIndex).getPoints());
                                isVisited[otherClusterIndex]=true;
                                hasChanged=true;
                            }
                        }
                    }
                }
                groups.add(new Cluster(group));
            }
        }
        return groups;
    }

}
