/*
 * Groups change voxels into spatial clusters by the distance between their centers, and turns each
 * cluster into a detection feature. getClusters clusters the voxel centers and keeps groups with
 * at least the minimum size. It places each group's point at the mean of its centers.
 * getModelLegend computes the cluster's averaged voxel statistics and stores them in fields;
 * getSpatialInformationObject calls it to fill the attribute set. getModel defines attributes in
 * the same order as that legend, so the two must be changed together.
 */
package com.torvibex.app.ext.feature_detection.pointcloud_change;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.math_tools.Clustering;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;

import java.util.ArrayList;
import java.util.List;

public class ClusterVoxels implements DetectionFeature.I_DetectionFeature{

    /**
     * Built only through getClusters, with center equal to the mean of the member voxels' centers.
     */
    protected ClusterVoxels(List<Voxel> voxels, Coord3dDouble center){
        this.voxels = voxels;
        this.center = center;

    }

    private int featureId;
    private List<Voxel> voxels;
    private Coord3dDouble center;
    /**
     * size and the four averages hold nothing useful until getModelLegend has run; each call
     * recomputes them.
     */
    private int size;
    private double avgPointsCount1;
    private double avgPointsCount2;
    private double avgDelta;
    private double avgDeltaAbsolute;

    protected static List<ClusterVoxels> getClusters(List<Voxel> voxels,double searchRadius,int minClusterSize){
        // centers is kept index-aligned with voxels so a clustered coordinate can be mapped back
        // to its voxel.
        List<Coord3dDouble> centers = new ArrayList<Coord3dDouble>();
        for(Voxel voxel: voxels){
            centers.add(voxel.getCenter());
        }
        List<List<Coord3dDouble>> cl_coord = Clustering.getClusters3D(centers, searchRadius, 2, null);
        List<ClusterVoxels> clusters = new ArrayList<ClusterVoxels>();
        for(List<Coord3dDouble> cl_co:cl_coord){
            // Smaller groups are dropped. For example, with minClusterSize 3, a group of two
            // centers yields no cluster.
            if(cl_co.size()>=minClusterSize){
                Coord3dDouble centerCluster = Points3D.getAverageCoordinate(cl_co);
                List<Voxel> voxelsInCluster = new ArrayList<Voxel>();
                for(Coord3dDouble coordCluster: cl_co){
                    // indexOf returns the first equal element, so if two voxels' centers compare
                    // equal, both resolve to the earlier voxel. The lookup is also linear per
                    // coordinate.
                    voxelsInCluster.add(voxels.get(centers.indexOf(coordCluster)));
                }
                clusters.add(new ClusterVoxels(voxelsInCluster,centerCluster));
            }
        }
        return clusters;
    }

    /**
     * Get change cluster model
     * @param modelType type of model to be returned
     * @return change cluster model
     */
    protected static Model getModel(String modelType) {

        AttributeSetDefinition attributeSetDefinition = DetectionAttributes.getAttributeSetDefinition();

        // A detector model type reuses the shared detection attribute set. Any other type gets a
        // fresh set of six attributes, whose order matches the array built in getModelLegend.
        if (! DetectionFeature.modelTypeDetector(modelType)) {
            attributeSetDefinition = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            attributeSetDefinition.add(FeatureAttributes.ID_ATTRIBUTE);
            attributeSetDefinition.add(FeatureAttributes.CLUSTER_SIZE_ATTRIBUTE);
            attributeSetDefinition.add(Voxel.AVG_POINTS_COUNT_1_ATTRIBUTE);
            attributeSetDefinition.add(Voxel.AVG_POINTS_COUNT_2_ATTRIBUTE);
            attributeSetDefinition.add(Voxel.AVG_DELTA_ATTRIBUTE);
            attributeSetDefinition.add(Voxel.AVG_DELTA_ABSOLUTE_ATTRIBUTE);

        }


        // The model has a single attribute set; getSpatialInformationObject reads it back as index
        // 0.
        ModelDefinition definition = ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[] { attributeSetDefinition });

        return Model.create(definition);
    }



    /**
     * Set feature id.
     * @param id  feature id
     */
    @Override
    public void setFeatureID(int id) {
        this.featureId = id;
    }

    /**
     * Get feature id.
     * @return feature id
     */
    @Override
    public int getFeatureID() {
        return this.featureId;
    }

    protected SpatialInformationObject getSpatialInformationObject(ModelDefinition definition, String modelType, String sourceCrs, String targetCrs) {

        //1) Create the attribute set
        AttributeSet attSet = AttributeSet.create(definition.getAttributeSet(0), 0, getModelLegend(modelType), true);

        //Prepare geometry of the attribute
        SpatialPoint spatialLine = new SpatialPoint(CoordinateModel.CM_3D, new Coord3dDouble[]{this.center});
        // The cluster center is in the source CRS and is transformed into the target CRS for
        // output.
        SpatialPoint transformedPoint = (SpatialPoint) spatialLine.transformCRS (sourceCrs, targetCrs);

        //3) Create attribute and return it
        return SpatialInformationObject.create(featureId, transformedPoint, attSet);
    }

    @Override
    public Object[] getModelLegend(String modelType) {

        // CAlculate attributes
        this.size = voxels.size();
        // The accumulators are reset so repeated calls do not add onto earlier sums.
        this.avgPointsCount1 = 0;
        this.avgPointsCount2 = 0;
        this.avgDelta = 0;
        this.avgDeltaAbsolute = 0;
        double delta;
        for(Voxel voxel:this.voxels){
            this.avgPointsCount1+=voxel.getCount1();
            this.avgPointsCount2+=voxel.getCount2();
            delta = voxel.getDelta();
            this.avgDelta+=delta;
            this.avgDeltaAbsolute += Math.abs(delta);
        }
        // Sums become means. For example, deltas of 2 and -4 give avgDelta -1 and avgDeltaAbsolute
        // 3. An empty voxel list gives 0.0/0.0, which is NaN.
        this.avgPointsCount1/=1.0*this.voxels.size();
        this.avgPointsCount2/=1.0*this.voxels.size();
        this.avgDelta/=1.0*this.voxels.size();
        this.avgDeltaAbsolute/= 1.0*this.voxels.size();

        // Create legend
        Object[] returnedData;
        if(! DetectionFeature.modelTypeDetector(modelType)){
            // Plain array in the same order as the attributes added in getModel.
            returnedData = new Object[] {featureId, size, avgPointsCount1, avgPointsCount2,avgDelta,avgDeltaAbsolute};
        }
        else {
            List attributes = new ArrayList<>();
            List values = new ArrayList<>();

            // ID
            attributes.add(DetectionAttributes.getFD(FeatureAttributes.ID));
            // In the detector format every value is stored as its string form; for example, an
            // average of 2.5 becomes "2.5".
            values.add(featureId + "");

            //Cluster Size
            attributes.add(DetectionAttributes.getFD(FeatureAttributes.CLUSTER_SIZE));
            values.add(size + "");

            //AVG point count of cloud 1
            attributes.add(DetectionAttributes.getFD(Voxel.AVG_POINTS_COUNT_1));
            values.add(avgPointsCount1 + "");

            //AVG point count of cloud 2
            attributes.add(DetectionAttributes.getFD(Voxel.AVG_POINTS_COUNT_2));
            values.add(avgPointsCount2 + "");

            // Avg Delta
            attributes.add(DetectionAttributes.getFD(Voxel.AVG_DELTA));
            values.add(avgDelta + "");

            // Avg Delta absolute value
            attributes.add(DetectionAttributes.getFD(Voxel.AVG_DELTA_ABSOLUTE));
            values.add(avgDeltaAbsolute + "");


            // The detector legend is a single element wrapping the attribute/value pairs.
            returnedData = new Object[] {DetectionFeature.createFeatureLegend(attributes, values)};

        }

        return returnedData;
    }

    @Override
    public Object[] getModelLegend(String s, int i) {
        // Returns null for any arguments; only the single-argument legend carries data.
        return null;
    }

    @Override
    public DetectedFeature getFeature(String s, String s1, String s2) {
        return null;
    }

    @Override
    public DetectedFeature[] getFeatures(String s, String s1, String s2) {
        return null;
    }

    /**
     * Adds nothing to any of the passed lists.
     */
    @Override
    public void getIntermediateResults(ArrayList<DetectedFeature> arrayList, ArrayList<SpatialInformationObject> arrayList1, ArrayList<SpatialPoint> arrayList2, ArrayList<SpatialLine> arrayList3, ArrayList<SpatialArea> arrayList4) {
    }
}
