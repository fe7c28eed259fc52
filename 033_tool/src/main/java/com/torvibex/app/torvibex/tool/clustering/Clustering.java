package com.torvibex.app.torvibex.tool.clustering;

import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.Files;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Class for TorviBex feature clustering tool
 *
 */
public final class Clustering {
    public static final String MODULE = "Clustering";

    /**
     * Wraps every object in a Feature and keeps one list per group. Ids continue across groups
     * starting at 1, so they are unique in the whole run. For example, groups of 3 and 2 objects
     * get ids 1 to 3 and 4 to 5. These ids become the object ids in the children output.
     */
    private static List<List<Feature>> buildFeatures(List<List<SpatialInformationObject>> objectLists, ProgressMonitor progressMonitor) {
        List<List<Feature>> featureLists = new ArrayList<List<Feature>>();
        int id = 1;
        for (List<SpatialInformationObject> sios : objectLists) {
            // A stop or cancel request returns only the groups wrapped so far. The caller checks
            // the monitor again before clustering them.
            if (progressMonitor != null && (progressMonitor.shouldStop() || progressMonitor.shouldCancel())) {
                return featureLists;
            }
            List<Feature> features = new ArrayList<Feature>();
            for (SpatialInformationObject sio : sios) {
                features.add(new Feature(id, sio));
                id++;
            }
            featureLists.add(features);
        }
        return featureLists;
    }

    /**
     * Puts the objects of all models into one list, in model order, for the case where no grouping
     * attribute is given.
     */
    private static List<SpatialInformationObject> collectObjects(Model[] models) {
        List<SpatialInformationObject> objects = new ArrayList<SpatialInformationObject>();
        for (Model model : models) {
            for (int i = 0; i < model.getObjectCount(); i++) {
                objects.add(model.getObject(i));
            }
        }
        return objects;
    }

    private static int countObjects(List<List<SpatialInformationObject>> objectLists) {
        int count = 0;
        for (List<SpatialInformationObject> sios : objectLists) {
            count += sios.size();
        }
        return count;
    }

    /**
     * Clusters each group on its own, so features of different groups never share a cluster. All
     * clusters are then numbered 1 to N across groups. That number is written as the parent id of
     * each child feature and as the cluster's object id.
     */
    private static List<FeatureCluster> clusterFeatures(List<List<Feature>> featureLists, ClusteringParameters params, ProgressMonitor progressMonitor) {
        int totalFeatures = 0;
        int processedFeatures = 0;

        //Progress calculation
        for (List<Feature> features : featureLists) {
            totalFeatures += features.size();
        }

        List<FeatureCluster> clusteredFeatures = new ArrayList<FeatureCluster>();
        for (List<Feature> features : featureLists) {
            if (progressMonitor != null) {
                if (progressMonitor.shouldCancel() || progressMonitor.shouldStop()) {
                    return clusteredFeatures;
                }
            }
            // Cluster features by group
            List<FeatureCluster> clusteredGroupFeatures = clusterGroup(features, params, progressMonitor, totalFeatures, processedFeatures);

            // Add features to the final cluster list
            clusteredFeatures.addAll(clusteredGroupFeatures);
            // Calculate number of clustered features
            for (FeatureCluster cluster : clusteredGroupFeatures) {
                // processedFeatures is passed to clusterGroup by value, so the running total is
                // advanced here. Only features in kept clusters count, so when clusters below the
                // minimum size are dropped the position can end below 1.0.
                processedFeatures += cluster.getFeaturesCount();
            }
            // Update/end progress bar
            if (progressMonitor != null) {
                progressMonitor.position(1.0 * processedFeatures / (1.0 * totalFeatures));
            }
        }
        // Add unique id to each cluster
        for (int i = 0; i < clusteredFeatures.size(); i++) {
            clusteredFeatures.get(i).setFeatureID(i + 1);
        }
        return clusteredFeatures;
    }

    /**
     * Grows clusters by single linkage. A feature joins when it lies within the cluster distance
     * of any member, so a chain of close features forms one cluster even if its ends are far
     * apart. Centers must already be in the local CRS, since the 3D distance is taken between them
     * directly.
     */
    private static List<FeatureCluster> clusterGroup(List<Feature> features,
                                                     ClusteringParameters params, ProgressMonitor progressMonitor,
                                                     int totalFeatures, int processedFeatures) {

        // Define distance parameters
        double distance = params._clusterDistance;
        int n = params._clusterN;

        if (features == null || features.size() == 0) {
            return new ArrayList<FeatureCluster>();
        }

        int pf = 0;
        List<Feature> remainingFeatures = new ArrayList<Feature>(features);
        List<List<Feature>> clusteredFeatures = new ArrayList<List<Feature>>();

        // Get attribute definitions to compare features
        ModelDefinition md = params._distinctModelDefinition;
        AttributeSetDefinition asd = params._distinctAttributeSetDefinition;
        AttributeDefinition ad = params._distinctAttributeDefinition;

        // Try to find a cluster while there are unassigned features
        while (!remainingFeatures.isEmpty()) {
            // Stop cluster process, if required
            if (progressMonitor != null) {
                if (progressMonitor.shouldStop() || progressMonitor.shouldCancel()) {
                    // A stop request keeps the clusters already completed and discards the one
                    // being built.
                    break;
                }
            }
            // Declare list of features in the same cluster
            List<Feature> cluster = new ArrayList<Feature>();
            // The first unassigned feature seeds the next cluster and is removed at once, so it is
            // never compared with itself.
            Feature f = remainingFeatures.get(0);
            remainingFeatures.remove(0);

            // Get attribute value of the current feature to create a cluster based on distinct attributes
            Object oa = null;
            // With no distinct attribute configured, asd or ad is null and the exception from
            // getName() is caught here. oa then stays null, so any nearby feature may join.
            try {
                oa = f.getSIO().getAttribute(md, asd.getName(), ad.getName());
            } catch (Exception e) {
                // Feature does not respond to distinct attributes requirement
            }

            // Attribute value inside a cluster to group its features
            ArrayList<String> attributes = null;
            // The list only ever holds the seed's value; values of later members are not added.
            // Only features sharing the seed's value are kept out.
            if (oa != null) {
                attributes = new ArrayList<String>();
                attributes.add(oa.toString());
            }

            cluster.add(f);
            // The scan repeats until a pass adds nothing. Additions are applied after each pass,
            // so features reachable through a newly added member are found on the next pass.
            boolean changed = true;
            // Try to find near features to the main feature of the cluster
            while (changed) {
                changed = false;
                List<Feature> newFeatures = new ArrayList<Feature>();
                for (Feature cf : remainingFeatures) {
                    // Check the distinct attribute of the new feature against the cluster's one
                    if (attributes != null) {
                        // Get attributes of features to be compared
                        Object oaf = null;
                        try {
                            oaf = cf.getSIO().getAttribute(md, asd.getName(), ad.getName());
                        } catch (Exception e) {
                            // Feature does not respond to distinct attributes requirement
                        }

                        // A feature without a value for the distinct attribute is never excluded
                        // by it.
                        if (oaf != null) {
                            // Does not add to cluster if the feature has the same distinct attribute value
                            // as the cluster's main feature
                            if (containsString(attributes, oaf.toString())) {
                                continue;
                            }
                        }
                    }

                    // Check if new possible feature is close to any of the cluster features
                    for (Feature f2 : cluster) {
                        if (CoordinateUtils.distance3D(f2.getCenter(), cf.getCenter()) <= distance) {
                            newFeatures.add(cf);
                            changed = true;
                            break;
                        }
                    }
                }
                // Add new features to the same cluster
                cluster.addAll(newFeatures);
                // Remove feature from feature list
                remainingFeatures.removeAll(newFeatures);
            }
            // Verify if the cluster must be considered
            if (cluster.size() >= n) {
                // Clusters below the minimum size are dropped. Their features were already taken
                // from remainingFeatures, so they neither seed nor join another cluster. With the
                // default minimum of 1, every feature ends in some cluster.
                clusteredFeatures.add(cluster);
                pf += cluster.size();
                // Update/end progress bar
                if (progressMonitor != null) {
                    progressMonitor.position(1.0 * (processedFeatures + pf) / (1.0 * totalFeatures));
                }
            }
        }

        List<FeatureCluster> finalClusteredFeatures = new ArrayList<FeatureCluster>();
        for (List<Feature> cluster : clusteredFeatures) {
            finalClusteredFeatures.add(new FeatureCluster(cluster));
        }
        return finalClusteredFeatures;
    }

    private static boolean containsObject(Model model, SpatialInformationObject sio) {
        for (int m = 0; m < model.getObjectCount(); m++) {
            if (model.getObject(m) == sio) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsString(List<String> values, String s) {
        for (String st : values) {
            if (Strings.areEqual(st, s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes two data sets: the cluster file with one object per cluster, and the children file
     * with one object per feature. Output models are indexed like the input models. Geometries are
     * transformed from crs, the local system, back to orgCrs.
     */
    private static void writeClusters(I_DataSet sourceDataSet,
                                      Model[] models,
                                      File outputFile,
                                      List<FeatureCluster> clusters,
                                      ClusteringParameters clusteringParams,
                                      String crs,
                                      String orgCrs,
                                      File olgFile) throws Exception {

        Model[] newModels = new Model[models.length];
        Model[] newInnerModels = new Model[models.length];

        // Iterate through list of clusters to add each cluster and its respective features into final structures
        for (FeatureCluster cluster : clusters) {
            for (int i = 0; i < models.length; i++) {
                Model model = models[i];
                ModelDefinition md = model.getDefinition();
                // Output models for index i are created when the first cluster is written and
                // stored back after it, so later clusters append to the same models.
                Model newModel = newModels[i];
                Model newInnerModel = newInnerModels[i];

                // Create models to receive new clusters and features
                if (newModel == null) {
                    // Each output attribute set copies the input one and appends the parent id
                    // attribute last. The value arrays built below must therefore put the cluster
                    // id at index oo.length. The same definitions serve both output models.
                    AttributeSetDefinition[] asdefs = new AttributeSetDefinition[md.listAttributeSets().length];
                    int c = 0;

                    // Add parent id attribute at the end of each attribute set definition
                    for (AttributeSetDefinition asd : md.listAttributeSets()) {
                        AttributeSetDefinition asdef = new AttributeSetDefinition(asd.getId(), asd.getName());
                        for (int j = 0; j < asd.getRawAttributeCount(); j++) {
                            asdef.add(asd.get(j));
                        }
                        asdef.add(FeatureAttributes.PARENT_SOID_ATTRIBUTE);
                        asdefs[c] = asdef;
                        c++;
                    }

                    // Create model for clusters
                    newModel = Model.create(ModelDefinition.create(
                            md.getId(),
                            md.getName(),
                            md.getCoordinateModel(),
                            1,
                            0,
                            asdefs));
                    // Create model for feature of each cluster
                    newInnerModel = Model.create(ModelDefinition.create(
                            md.getId(),
                            md.getName(),
                            md.getCoordinateModel(),
                            1,
                            0,
                            asdefs));
                }

                // Attribute sets are taken by index j, which relies on the output definitions
                // listing them in input order.
                ModelDefinition newdef =  newInnerModel.getDefinition();

                // Attribute sets of each child feature of this model, gathered over all sets
                Map<Feature, List<AttributeSet>> childAttsets = new LinkedHashMap<Feature, List<AttributeSet>>();
                for (Feature f : cluster.getFeatures()) {
                    if (containsObject(model, f.getSIO())) {
                        childAttsets.put(f, new ArrayList<AttributeSet>());
                    }
                }
                List<AttributeSet> clusterRows = new ArrayList<AttributeSet>();

                // Add geometries and their attributes to the respective models
                for (int j = 0; j < md.getAttributeSetCount(); j++) {
                    AttributeSetDefinition asd = md.getAttributeSet(j);
                    AttributeSetDefinition newasd = newdef.getAttributeSet(j);
                    ArrayList<AttributeSet> c1 = new ArrayList<AttributeSet>();

                    // Add points and attributes for each feature in the given cluster
                    for (Feature f : childAttsets.keySet()) {
                        // Scans the whole model for objects with the feature's object id. Their
                        // attribute sets, tagged with the cluster id, become the attribute rows of
                        // the cluster object.
                        for (int m = 0; m < model.getObjectCount(); m++) {
                            SpatialInformationObject msio = model.getObject(m);

                            // Add features to final geometries list, if it is a feature from the cluster
                            if (f.getSIO().getObjectId() == msio.getObjectId()) {
                                AttributeSet[] attsets = msio.getAttributeSets(sourceDataSet, md, asd);

                                // Get each attribute set of each attribute
                                for (int k = 0; k < attsets.length; k++) {
                                    AttributeSet as = attsets[k].copy();

                                     //Create attribute set and add parent id
                                    Object[] oo = as.getRawObjects();
                                    // One slot longer than the source values, to hold the parent
                                    // id. For example, values [a, b] become [a, b, clusterId].
                                    Object[] no = new Object[oo.length + 1];

                                    for (int n = 0; n < oo.length; n++) {
                                        no[n] = oo[n];
                                    }
                                    no[oo.length] = cluster.getFeatureID();

                                    AttributeSet a = AttributeSet.create(newasd, newasd.getId(), no, true);
                                    c1.add(a);
                                }
                            }


                        }
                        // Copy the original attribute sets of the feature with the parent id
                        AttributeSet[] attsets = f.getSIO().getAttributeSets(sourceDataSet, md, asd);
                        List<AttributeSet> newAttsets = childAttsets.get(f);

                        for (int k = 0; k < attsets.length; k++) {
                            AttributeSet as = attsets[k].copy();

                            //Create attribute set and add parent id
                            Object[] oo = as.getRawObjects();
                            Object[] no = new Object[oo.length + 1];

                            for (int n = 0; n < oo.length; n++) {
                                no[n] = oo[n];
                            }
                            no[oo.length] = cluster.getFeatureID();

                            AttributeSet a = AttributeSet.create(newasd, newasd.getId(), no, true);
                            newAttsets.add(a);
                        }
                    }

                    // Number the row ids of the attribute sets of the cluster
                    long pr = 0;
                    // Rows of the cluster are numbered from 0 in the order collected within each
                    // attribute set, so three rows get ids 0, 1 and 2.
                    for (int k = 0; k < c1.size(); k++) {
                        AttributeSet fas = c1.get(k);
                        fas.setRowId(pr);
                        clusterRows.add(fas);
                        pr++;
                    }
                }

                // Add feature to inner models
                for (Map.Entry<Feature, List<AttributeSet>> entry : childAttsets.entrySet()) {
                    Feature f = entry.getKey();
                    List<AttributeSet> newAttsets = entry.getValue();
                    SpatialObject so = f.getSpatialObject();
                    // The child object takes the Feature id, not the source object id, so
                    // child ids are unique across groups.
                    SpatialInformationObject sio = new SpatialInformationObject(f.getID(),
                            so.transformCRS(crs, orgCrs),
                            newAttsets.toArray(new AttributeSet[newAttsets.size()]));
                    newInnerModel.addNewObject(sio, true);
                }

                // Add cluster to newModels
                SpatialObject so = cluster.getSpatialObject(clusteringParams._clusterPointOption,
                        newModel.getDefinition().getCoordinateModel());
                // The cluster point is derived in the local system from _clusterPointOption
                // and the output coordinate model, then transformed back to the input CRS.
                SpatialInformationObject sio = new SpatialInformationObject(cluster.getFeatureID(),
                        so.transformCRS(crs, orgCrs),
                        clusterRows.toArray(new AttributeSet[clusterRows.size()]));
                newModel.addObject(sio, true);
                // Update saving models
                newModels[i] = newModel;
                newInnerModels[i] = newInnerModel;
            }
        }

        // Save clusters into output file
        saveModels(newModels,
                outputFile.getAbsolutePath(),
                orgCrs,
                clusteringParams._username,
                olgFile);

        // Save features into children output file
        File childrenFile = ClusteringParameters.getTargetFileChildren(outputFile);
        // The children file sits beside the output file with a _children suffix. Both files get
        // the input CRS and the same style file.
        saveModels(newInnerModels,
                childrenFile.getAbsolutePath(),
                orgCrs,
                clusteringParams._username,
                olgFile);
    }

    /**
     * Writes the models, then a descriptor carrying the CRS and, when given, the user name.
     */
    private static void saveModels(Model[] models,
                                   String path,
                                   String crs,
                                   String userName,
                                   File olgFile) throws Exception {

        MemoryDataSet mds = new MemoryDataSet(new DataSetDescription(path), DataSetPermissions.FULL_EDITING, models, null);
        mds.saveFile(path, false, false);

        // Add description file of the cluster
        DataSetDescription description = new DataSetDescription(path);
        description.setCRS(crs);
        if (userName != null) {
            description.setUserName(userName);
        }

        ModelDefinition[] modelDefs = new ModelDefinition[models.length];
        for(int i = 0; i < models.length; i++){
            modelDefs[i] = models[i].getDefinition();
        }
        ResourceDescriptor.writeFile(path, description, modelDefs);

        // Generate style (olg) file
        if (olgFile != null) {
            File styleFile = new File(Files.replaceExtension(path, "olg"));
            // An existing style file at the target is kept, not overwritten.
            if (!styleFile.exists()) {
                Files.copyFile(olgFile, styleFile, null);
            }
        }
        mds.close();
    }

    /**
     * Clusters features
     *
     * @param client             Orbit client used to open the input data set
     * @param inputFile          Block file of original features
     * @param outputFile         Block file with features clustered and parent ids in the attribute table
     * @param parametersMap      Parameters required to execute clustering tool
     * @param progressMonitor    Progress monitor
     * @return                   Execution status (true, if succeeded)
     */
    public static boolean clusteringData(I_OrbitClient client,
                                         File inputFile,
                                         File outputFile,
                                         Map<String, Object> parametersMap,
                                         ProgressMonitor progressMonitor) throws Exception {

        // Any exception below is logged and reported as false. Stop and cancel paths return true.
        boolean result = true;
        try {
            // Start progress monitor
            if (progressMonitor != null) {
                // The task spans 0 to 1, and positions are reported as the fraction of features
                // placed in clusters.
                progressMonitor.newTask(MODULE, 0, 1);
            }

            // Verify source block file
            Message.print(MODULE, "Getting features to cluster from file: " + inputFile.getAbsolutePath());
            Iterator<String> parametersIt = parametersMap.keySet().iterator();
            while (parametersIt.hasNext()) {
                Message.print(MODULE, "Request parameters: " + parametersIt.next() + " > " + parametersMap.toString());
            }

            // Clustering parameters and properties
            ClusteringParameters clusteringParams = new ClusteringParameters(parametersMap);

            // Model file
            MemoryDataSet mds = MemoryDataSet.loadFile(inputFile.getAbsolutePath());
            Model[] models = mds.getModels();

            // Get origin CRS
            String crs = DataSetCRS.getResourceCRS(inputFile.getAbsolutePath());

            // Generate a list of features based on distinct attributes
            List<List<SpatialInformationObject>> objectLists = new ArrayList<List<SpatialInformationObject>>();
            // Grouping applies only when all three grouping definitions are given. Otherwise all
            // features form one group.
            if (clusteringParams._modelDefinition != null &&
                    clusteringParams._attributeSetDefinition != null &&
                    clusteringParams._attributeDefinition != null) {

                Message.print(MODULE, "Attribute received to cluster features: " + clusteringParams._attributeDefinition.getName());
                // attributeList and objectLists are parallel: the value at index k names the group
                // at index k. Values are compared by their toString() text.
                List<String> attributeList = new ArrayList<String>();
                // A stop request ends the grouping and keeps the groups found so far
                collect:
                for (Model m : models) {
                    if (progressMonitor != null && (progressMonitor.shouldStop() || progressMonitor.shouldCancel())) {
                        break collect;
                    }
                    ModelDefinition md = m.getDefinition();
                    // The model and attribute set are matched by id, and the attribute by name
                    // within the matching set.
                    if (md.getId() == clusteringParams._modelDefinition.getId()) {

                        // Iterate through AttributeSetDefinitions of the model
                        AttributeDefinition ad;
                        AttributeSetDefinition as;
                        for (int i = 0; i < md.getAttributeSetCount(); i++) {
                            if (progressMonitor != null && (progressMonitor.shouldStop() || progressMonitor.shouldCancel())) {
                                break collect;
                            }
                            as = md.getAttributeSet(i);
                            if (as.getId() == clusteringParams._attributeSetDefinition.getId()) {
                                String asName = as.getName();
                                ad = as.find(clusteringParams._attributeDefinition.getName());
                                // Verify if the attribute set contains the required attribute
                                if (ad != null) {
                                    // Iterate through model features
                                    for (int j = 0; j < m.getObjectCount(); j++) {
                                        if (progressMonitor != null && (progressMonitor.shouldStop() || progressMonitor.shouldCancel())) {
                                            break collect;
                                        }
                                        // Objects with no value for the grouping attribute join no
                                        // group, so they are neither clustered nor written.
                                        SpatialInformationObject sio = m.getObject(j);
                                        // Get feature attribute value
                                        Object atv = sio.getAttribute(md,
                                                asName,
                                                clusteringParams._attributeDefinition.getName());
                                        // Verify if the attribute value was found
                                        if (atv != null) {
                                            boolean contains = false;
                                            // For the first iteration, the attribute list is empty
                                            for (int k = 0; k < attributeList.size(); k++) {
                                                // If the given attribute exists in attribute list, add current
                                                // feature to its list
                                                String att = attributeList.get(k);
                                                if (Strings.areEqual(att.toString(), atv.toString())) {
                                                    objectLists.get(k).add(sio);
                                                    contains = true;
                                                    break;
                                                }
                                            }
                                            if (!contains) {
                                                List<SpatialInformationObject> sios = new ArrayList<SpatialInformationObject>();
                                                sios.add(sio);
                                                objectLists.add(sios);
                                                attributeList.add(atv.toString());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                Message.print(MODULE, "No attribute received to cluster features.");
                // Add all features from all collections in a single list
                objectLists.add(collectObjects(models));
            }
            Message.print(MODULE, "Number of lists of features to cluster, based on attributes: " + objectLists.size());

            // Verify if the data file contains features or not
            if (objectLists.isEmpty() || countObjects(objectLists) == 0) {
                Message.print(MODULE, "End clustering: no features received.");
                return true;
            }

            // Verify if the clustering process must be stopped
            if (progressMonitor != null) {
                // Clustering process
                if (progressMonitor.shouldStop() || progressMonitor.shouldCancel()) {
                    return true;
                }
            }

            // Use the center of the first feature to project to a local system
            SpatialObject first = objectLists.get(0).get(0).getSpatialObject();
            // The local plane is centered on the first object of the first group. That object
            // exists because every group is created with one member and the count above is
            // non-zero. Cluster distances are then measured in this plane's units, not in the
            // input CRS.
            String localCrs = LocalGeoGraphicPlane.getLocalCRS(crs, first.getBoundingBox().getCenter3D());

            // Build list of features
            List<List<Feature>> features = buildFeatures(objectLists, progressMonitor);

            // Convert CRS of features to local
            for (List<Feature> groups : features){
                for (Feature f : groups) {
                    // Replaces each feature's geometry with its local copy. This must happen
                    // before clustering, because centers are cached on first use.
                    f.convertCRS(crs, localCrs);
                }
            }

            // Verify if the clustering process must be stopped
            if (progressMonitor != null) {
                // Clustering process
                if (progressMonitor.shouldStop() || progressMonitor.shouldCancel()) {
                    return true;
                }
            }

            // Identify features belonging to each cluster
            List<FeatureCluster> clusters = clusterFeatures(features, clusteringParams, progressMonitor);
            Message.print(MODULE, "Number of feature cluster identified: " + clusters.size());

            // Stop clustering process, if requested
            if (progressMonitor != null) {
                // Only cancel is checked here, so after a stop request the clusters found so far
                // are still written.
                if (progressMonitor.shouldCancel()) {
                    return true;
                }
            }

            I_DataSet ds = client.openDataSet(inputFile.getAbsolutePath());

            // A style file beside the input with the olg extension is copied to both outputs. When
            // it is absent, null skips the copy.
            File olgFile = new File(Files.replaceExtension(inputFile.getAbsolutePath(), "olg"));
            if (!olgFile.exists()) {
                olgFile = null;
            }

            // Write clusters into output file.
            writeClusters(ds, models, outputFile, clusters, clusteringParams, localCrs, crs, olgFile);

            if (progressMonitor != null) {
                progressMonitor.finishTask();
            }

        } catch (Exception e) {
            result = false;
            Message.printError(MODULE, e, "Error while clustering data");
        }
        return result;
    }

    /**
     * Main for testing
     *
     * @param as Command arguments.
     */
    public static void main(String[] as) throws Exception {
        try {
            Start.init(new Arguments(as));
            long time = System.currentTimeMillis();

            String inputFile = "D:\\DEV\\45 feature clustering\\1.1\\samplesite\\features_3.ovf";
            String outputFile = "D:\\DEV\\45 feature clustering\\1.1\\samplesite\\result_3\\result.ovf";
            ProgressMonitor progressMonitor = null;

            // The parameter map is empty, so defaults apply and no grouping or distinct attribute
            // is used.
            Map<String, Object> params = new TreeMap<String, Object>();

            I_OrbitClient client = OrbitClientFactory.create();
            client.open();
            clusteringData(client, new File(inputFile), new File(outputFile), params, progressMonitor);
            client.close();

            System.out.println(" **** Execution time: " + ((System.currentTimeMillis() - time) / 1000.0));


            Start.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
            Start.exit(1);
        }
    }
}
