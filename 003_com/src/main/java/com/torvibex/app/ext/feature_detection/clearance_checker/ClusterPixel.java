/*
 * Groups pixels that carry clearance coordinates into spatial clusters by the 2D distance between
 * pixel centres, and holds per-cluster results. clusterPixels gathers the centres and lets
 * groupCoordinates group them in two passes: seeded growth, then transitive merging. It then hands
 * each pixel to the cluster whose coordinate lies in the pixel's bounds. setClusterZClearance must
 * run before clusterClearanceCoordinates, which does nothing while zClearance is null. mergeWith
 * combines two finished clusters, keeping the lower clearance.
 */
package com.torvibex.app.ext.feature_detection.clearance_checker;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClusterPixel {
    private List<Pixel> pixels;
    /**
     * Null until setClusterZClearance runs. getClusterZClearance reports null as the missing
     * sample.
     */
    private Double zClearance;
    /**
     * These are the pixel centre points used for every distance test between clusters.
     */
    private List<Coordinate> coordinates;
    private List<Coord3dDouble> clearanceCoordinates;

    public ClusterPixel() {
        // Empty constructor
    }
    public ClusterPixel(Coordinate coordinate) {
        coordinates = new ArrayList<>();
        coordinates.add(coordinate);
    }
    public ClusterPixel(List<Coordinate> coords) {
        coordinates = new ArrayList<>(coords);
    }
    /**
     * Needs at least one coordinate. With none, minDistance stays null, and unboxing it throws a
     * NullPointerException.
     */
    private double minDistanceTo(Coordinate otherCoordinate) {
        Double minDistance = null;
        for(Coordinate c:coordinates) {
            double distance = CoordinateUtils.distance2D(c, otherCoordinate);
            if(minDistance==null || distance<minDistance) {
                minDistance = distance;
            }
        }
        return minDistance;
    }
    /**
     * Single-linkage distance: the closest pair of coordinates across the two clusters.
     */
    private double minDistanceToCluster(ClusterPixel cluster) {
        Double minDistance = null;
        for(Coordinate c:cluster.coordinates) {
            double distance = this.minDistanceTo(c);
            if(minDistance==null || distance<minDistance) {
                minDistance = distance;
            }
        }
        return minDistance;
    }
    protected void addPixel(Pixel pixel) {
        if(pixels==null) {
            pixels = new ArrayList<>();
        }
        pixels.add(pixel);
    }
    protected List<Pixel> getPixels() {
        return pixels;
    }
    /**
     * The cluster's clearance is the lowest clearance Z among its pixels, so pixels must have been
     * assigned first.
     */
    protected void setClusterZClearance() {
        Double zClearance=null;
        for(Pixel p:pixels) {
            double curr = p.getZClearance();
            if(zClearance==null || curr<zClearance) {
                zClearance = curr;
            }
        }
        this.zClearance = zClearance;
    }
    protected double getClusterZClearance(double missingSample) {
        if(zClearance==null) {
            return missingSample;
        }
        return zClearance;
    }
    protected boolean contains(Pixel p) {
        return ClusterPixel.this.pixels.contains(p);
    }
    /**
     * Keeps only points strictly above the pixel's ground plus margin. With ground 100.0 and
     * margin 0.5, a point at 100.5 is dropped and one at 100.6 is kept. Stop is polled every 10
     * pixels. A stop without cancel still stores the partial list.
     */
    protected void clusterClearanceCoordinates(double margin, RoadClearancesDetector roadClearanceDetector) {
        List<Coord3dDouble> coords = new ArrayList<>();
        if(zClearance==null) {
            return;
        }
        for(int i = 0; i< pixels.size(); i++) {
            if(i%10==0 && roadClearanceDetector.monitorStopOrCancel()) {
                break;
            }
            Pixel p = pixels.get(i);
            double groundZ = p.getZGround();
            for(Coord3dDouble coord:p.getClearanceCoordinates()) {
                if(coord.getZ()>groundZ+margin) {
                    coords.add(coord);
                }
            }
        }
        if(roadClearanceDetector.monitorCancel()) {
            return;
        }
        this.clearanceCoordinates = coords;
    }
    protected List<Coord3dDouble> getClearanceCoordinates() {
        return clearanceCoordinates;
    }
    /**
     * A cluster counts as noise if it has no pixels or fewer than _noiseSize of them.
     */
    protected boolean checkIfNoise(int _noiseSize) {
        if(pixels == null || pixels.size()<_noiseSize) {
            return true;
        }
        return false;
    }
    protected static List<ClusterPixel> clusterPixels(Pixel[] pixels, double distanceBetween) {
        List<Coordinate> coordinates = new ArrayList<>();
        // A true flag marks a pixel that is excluded (null, or without clearance points) or
        // already assigned, so no pixel joins two clusters.
        boolean[] checkedCoords = new boolean[pixels.length];
        Arrays.fill(checkedCoords, false);
        for(int i=0; i<pixels.length;i++) {
            if(pixels[i]==null) {
                checkedCoords[i] = true;
                continue;
            }
            if(pixels[i].getClearanceCoordinates()==null || pixels[i].getClearanceCoordinates().isEmpty()) {
                checkedCoords[i] = true;
                continue;
            }
            checkedCoords[i] = false;
            // A pixel takes part in clustering only through the 2D centre of its bounds.
            coordinates.add(pixels[i].getPixelBounds().getCenter2D());
        }
        List<ClusterPixel> clustersOfCoords = groupCoordinates(coordinates, distanceBetween);
        for(ClusterPixel clusterOfCoords:clustersOfCoords) {
            clusterOfCoords.pixels = new ArrayList<>();
            // Each pixel goes to the first cluster coordinate that lies inside its bounds. Pixels
            // whose centre groupCoordinates dropped as isolated stay in no cluster.
            for(Coordinate coordinate:clusterOfCoords.coordinates) {
                for(int i=0; i<pixels.length;i++) {
                    if(!checkedCoords[i]) {
                        if (pixels[i].getPixelBounds().contains2D(coordinate)) {
                            clusterOfCoords.addPixel(pixels[i]);
                            checkedCoords[i] = true;
                        }
                    }
                }
            }
        }
        return clustersOfCoords;
    }

    private static boolean isNearAnyCluster(List<ClusterPixel> clusters, Coordinate coordinate, double distClustering) {
        for(ClusterPixel existing:clusters) {
            if(existing.minDistanceTo(coordinate)<distClustering) {
                return true;
            }
        }
        return false;
    }
    /**
     * Returns an empty list for no input. Pass 1 grows clusters from seeds, and pass 2 merges any
     * clusters closer than distClustering.
     */
    private static List<ClusterPixel> groupCoordinates(List<Coordinate> coordinatesToBeGrouped, double distClustering) {
        if(coordinatesToBeGrouped.isEmpty()) {
            return new ArrayList<>();
        }
        List<ClusterPixel> pass1Clusters = new ArrayList<>();
        List<Coordinate> coordinatesLeft = new ArrayList<>(coordinatesToBeGrouped);
        // pass 1
        while(!coordinatesLeft.isEmpty()) {
            // The first remaining coordinate seeds the cluster and is removed, so the outer loop
            // always moves forward.
            ClusterPixel cluster = new ClusterPixel(coordinatesLeft.get(0));
            coordinatesLeft.remove(0);
            SpatialBounds bounds = SpatialBounds.fromCoordinateList(cluster.coordinates.toArray(new Coordinate[cluster.coordinates.size()]));
            // The seed's bounds are widened by distClustering into a quick box filter. The exact
            // distance test follows below.
            bounds.extendMargin(distClustering, false);
            List<Coordinate> coordCandidatesWithinBufferBounds = new ArrayList<>();
            for(Coordinate other:coordinatesLeft) {
                if(bounds.contains2D(other)) {
                    coordCandidatesWithinBufferBounds.add(other);
                }
            }
            // A seed with no candidate inside the box and no earlier cluster within reach forms
            // no cluster, so isolated coordinates are dropped.
            if(!coordCandidatesWithinBufferBounds.isEmpty() || isNearAnyCluster(pass1Clusters, cluster.coordinates.get(0), distClustering)) {
                List<Coordinate> nearestCoordinates = new ArrayList<>();
                for(Coordinate other:coordCandidatesWithinBufferBounds) {
                    // The distance is measured to every coordinate added so far, so points can
                    // chain inside the box. With a seed at (0,0) and a limit of 1, the point
                    // (0.9,0.5) at about 1.03 is added if (0.6,0) was added before it. The result
                    // therefore depends on list order.
                    if(cluster.minDistanceTo(other)<distClustering) {
                        cluster.coordinates.add(other);
                        nearestCoordinates.add(other);
                    }
                }
                coordinatesLeft.removeAll(nearestCoordinates);
                // A seed that only lies near an earlier cluster is kept as a single-point cluster
                // so that pass 2 can merge it.
                pass1Clusters.add(cluster);
            }
        }
        // pass 2
        List<ClusterPixel> pass2Clusters = new ArrayList<>();
        boolean[] addedClusters = new boolean[pass1Clusters.size()];
        Arrays.fill(addedClusters, false);
        for(int i=0; i<pass1Clusters.size(); i++) {
            if(!addedClusters[i]) {
                // Copies the coordinates, so merging never alters the pass-1 clusters.
                ClusterPixel currentCluster = new ClusterPixel(pass1Clusters.get(i).coordinates);
                // update states
                addedClusters[i] = true;
                boolean updated = true;
                while (updated) {
                    updated = false;
                    // loop for clusters to be merged
                    for (int j = 0; j < pass1Clusters.size(); j++) {
                        // check if it needs to be processed
                        if (!addedClusters[j] && j != i) {
                            // check distance
                            if (currentCluster.minDistanceToCluster(pass1Clusters.get(j)) < distClustering) {
                                currentCluster.coordinates.addAll(pass1Clusters.get(j).coordinates);
                                addedClusters[j] = true;
                                updated = true;
                                // Restarting after each merge lets newly added coordinates pull in
                                // further clusters. If A is near B and B is near C but A is far
                                // from C, then A absorbs B first and C on the next scan.
                                break;
                            }
                        }
                    }
                }
                // add the cluster to the result
                pass2Clusters.add(currentCluster);
            }
        }
        return pass2Clusters;
    }
    /**
     * Both clusters need non-null pixels, zClearance and clearanceCoordinates. The merged cluster
     * keeps the lower clearance Z.
     */
    protected void mergeWith(ClusterPixel cluster) {
        pixels.addAll(cluster.pixels);
        if(zClearance >= cluster.zClearance) {
            zClearance = cluster.zClearance;
        }
        coordinates.addAll(cluster.coordinates);
        clearanceCoordinates.addAll(cluster.clearanceCoordinates);
    }
    /**
     * Counts ground points over all pixels. Every pixel must have non-null ground coordinates.
     */
    protected int getNumGroundPoints() {
        if(pixels==null || pixels.isEmpty()) {
            return 0;
        }
        int num = 0;
        for(Pixel p:pixels) {
            num = num + p.getGroundCoordinates().size();
        }
        return num;
    }
    protected void setClearanceCoordinates(List<Coord3dDouble> coords) {
        this.clearanceCoordinates = coords;
    }

}
