package com.torvibex.app.torvibex.tool.clustering;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.Numbers;

import java.io.File;
import java.util.Map;

/**
 * Class for TorviBex feature cluster tool
 */
public class ClusteringParameters {
    
    // Parameter names
    protected static String MODEL_DEFINITION = "featureclustering.model_definition";
    protected static String ATTRIBUTE_SET_DEFINITION = "featureclustering.attribute_set_definition";
    protected static String ATTRIBUTE_DEFINITION = "featureclustering.attribute_definition";
    protected static String DISTINCT_MODEL_DEFINITION = "featureclustering.distinct_model_definition";
    protected static String DISTINCT_ATTRIBUTE_SET_DEFINITION = "featureclustering.distinct_attribute_set_definition";
    protected static String DISTINCT_ATTRIBUTE_DEFINITION = "featureclustering.distinct_attribute_definition";
    protected static String CLUSTER_DISTANCE = "featureclustering.cluster_distance";
    protected static String CLUSTER_NUM_PTS = "featureclustering.cluster_num_pts";
    protected static String CLUSTER_REF_POINT = "featureclustering.cluster_reference_point";

    // Default parameter values
    static int DEFAULT_POINT_OPTION = 0;
    /**
     * With a minimum of 1, single features form clusters of their own and no cluster is dropped.
     */
    static int DEFAULT_CLUSTER_N = 1;

    protected static String USERNAME = "";

    // Attribute used to split the features into groups, before applying the clustering process to each one
    protected ModelDefinition _modelDefinition;
    protected AttributeSetDefinition _attributeSetDefinition;
    protected AttributeDefinition _attributeDefinition;

    // Attribute whose equal values keep features out of the same cluster
    protected ModelDefinition _distinctModelDefinition;
    protected AttributeSetDefinition _distinctAttributeSetDefinition;
    protected AttributeDefinition _distinctAttributeDefinition;

    // Cluster parameters
    static double DEFAULT_CLUSTER_DISTANCE = 0.3;
    /**
     * The distance is compared in the local CRS built from the input data, so it is in that
     * system's units.
     */
    protected double _clusterDistance = DEFAULT_CLUSTER_DISTANCE;
    protected int _clusterN = DEFAULT_CLUSTER_N;
    protected int _clusterPointOption = DEFAULT_POINT_OPTION;

    // User name
    protected String _username = null;


    /**
     * Reads user's parameters (attribute names and values) from the request
     * @param params request parameters
     */
    public ClusteringParameters(Map<String, Object> params) {
        // Attribute definitions
        try{
            // A missing key yields null. A value of another type throws ClassCastException, which
            // is caught, so the field stays null in that case too.
            this._modelDefinition = (ModelDefinition) params.get(MODEL_DEFINITION);
        }
        catch(Exception e){
            
        }
        try{
            this._attributeSetDefinition = (AttributeSetDefinition) params.get(ATTRIBUTE_SET_DEFINITION);
        }
        catch(Exception e){
            
        }
        try{
            this._attributeDefinition = (AttributeDefinition) params.get(ATTRIBUTE_DEFINITION);
        }
        catch(Exception e){
            
        }
        
        try {
            this._distinctModelDefinition = (ModelDefinition) params.get(DISTINCT_MODEL_DEFINITION);
        }
        catch(Exception e){
            // no distinct model definitions received
        }
        try {
            this._distinctAttributeSetDefinition = (AttributeSetDefinition) params.get(DISTINCT_ATTRIBUTE_SET_DEFINITION);
        }
        catch(Exception e){
            // no distinct attribute definition received
        }
        try{
            this._distinctAttributeDefinition = (AttributeDefinition) params.get(DISTINCT_ATTRIBUTE_DEFINITION);
        }
        catch(Exception e){
            // no distinct attribute definition received
        }

        // Cluster parameters
        try{
            // A missing key makes toString() throw. The exception is caught and the default value
            // stays.
            this._clusterDistance = Numbers.getDouble(params.get(CLUSTER_DISTANCE).toString());
        }
        catch(Exception e){
            // no cluster distance received
        }
        try {
            this._clusterN = Numbers.getInteger(params.get(CLUSTER_NUM_PTS).toString(), _clusterN);
        } catch(Exception e) {
            // no minimum number of features per cluster received
        }
        try {
            this._clusterPointOption = Numbers.getInteger(params.get(CLUSTER_REF_POINT).toString(), _clusterPointOption);
        } catch(Exception e) {
            // no point option received
        }
        try {
            // Get user name
            this._username = (params.get(USERNAME).toString());
            // An empty user name is treated as none, so saveModels leaves the descriptor's user
            // name unset.
            if (_username.isEmpty()){
                _username = null;
            }
        } catch(Exception e) {
            // Could not find username
        }
    }

    /**
     * Returns the children result file associated to the clusters file
     * @param targetFile clusters result file
     * @return file named after the target file with the "_children" suffix, in the same folder
     */
    protected static File getTargetFileChildren(File targetFile){
        // The name must contain a dot; otherwise lastIndexOf gives -1 and substring throws. The
        // suffix goes before the last dot, so result.ovf becomes result_children.ovf and a.b.ovf
        // becomes a.b_children.ovf.
        String nameWithoutExt = targetFile.getName();
        String childrenName = nameWithoutExt.substring(0, nameWithoutExt.lastIndexOf(".")) +
                "_children" + nameWithoutExt.substring(nameWithoutExt.lastIndexOf("."));
        return new File(targetFile.getParentFile(), childrenName);
    }

}
