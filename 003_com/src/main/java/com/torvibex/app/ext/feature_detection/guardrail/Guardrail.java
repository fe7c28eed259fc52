package com.torvibex.app.ext.feature_detection.guardrail;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**Guardrail feature built from a series of collected profiles.
 *
 */
public class Guardrail implements DetectionFeature.I_DetectionFeature {

    /**The list of collected profiles.
     */
    private List<Profile> profiles;

    /** The reference profile.
     */
    private Profile refProfile;


    /**The list of points which the guardrail may anchor.
     */
    private List<Coord3dDouble> anchorCoordinates;

    /**The ID of this guardrail.
     */
    private int featureID;

    private Coord3dDouble[][] coordinateLines;

    private boolean closed;

    /**Total length of the profiles in the given list.
     *
     */
    private double totalLength;


    /**Constructor.
     * @param refProfile Reference profile.
     */
    public Guardrail(Profile refProfile){
        this.refProfile = refProfile;
        this.profiles = new ArrayList<>();
        this.anchorCoordinates = new ArrayList<>();
        this.addProfile(refProfile);
        // The reference profile alone adds no length in addProfile, so zeroing here after that
        // call loses nothing.
        totalLength = 0D;
    }




    /**Return the last profile in the guardrail.
     * @return Last profile.
     */
    protected Profile getLastProfile(){
        int nbProfiles = profiles.size();
        // Never empty, because the constructor always adds the reference profile.
        return profiles.get(nbProfiles - 1);
    }

    /**Return whether the guardrail has no lines.
     * @return If no guardrail line exists.
     */
    protected boolean isNull(){
        if(coordinateLines == null || coordinateLines.length == 0){
            return true;
        } else {
            return false;
        }
    }

    /**Return the reference profile.
     * @return Reference profile.
     */
    protected Profile getRefProfile(){
        return refProfile;
    }



    /**Add a new profile to the guardrail.
     * @param profile New profile.
     */
    protected void addProfile(Profile profile){
        Coord3dDouble[] pois;
        profiles.add(profile);
        // Anchor points are kept for the intermediate results. A null POI array adds none, but the
        // profile is still appended.
        if((pois = profile.getPOIs(refProfile)) != null) {
            for (int i = 0; i < pois.length; i++) {
                anchorCoordinates.add(pois[i]);
            }
        }
        OPoint3D last, secondLast;
        last = null;
        secondLast = null;
        try {
            // With a single profile the index size - 2 is -1 and get throws. The exception is
            // swallowed, secondLast stays null and no length is added.
            secondLast = (profiles.get(profiles.size() - 2)).getCenter();
        } catch (Exception e){
        }
        try {
            last = (profiles.get(profiles.size() - 1)).getCenter();
        } catch (Exception e){
        }
        if(last != null && secondLast != null) {
            // totalLength sums the distances between consecutive profile centres. For example,
            // centres (0,0,0), (3,4,0) and (3,4,12) give 5 + 12 = 17.
            this.totalLength += secondLast.getDistance(last);
        }
    }

    /**Return the vector of the direction of the guardrail, in the plane of the
     * profile.
     * If no direction could be found, return null.
     * @param length Length of the vector to return.
     * @return Vector.
     */
    protected OPoint3D getNextVector(double length){
        OPoint3D c2;
        if(profiles == null || profiles.size() < 2) return null;
        // Direction from the second-last to the last centre, scaled to length. For example,
        // centres (0,0,0) and (3,4,0) with length 10 give (6,8,0).
        c2 = Utils.getVector((profiles.get(profiles.size() - 2)).getCenter(),
                (profiles.get(profiles.size() - 1)).getCenter());
        c2 = c2.normalize();
        c2 = c2.scale(length);
        return c2;
    }

    /**Return whether the feature is compatible.
     * @param featureLength Length of a profile to check.
     * @return True if feature is compatible.
     */
    protected boolean checkFeatureLength(double featureLength){
        //Check feature length.
        if(featureLength == 0) return false;
        // Compatible when a non-zero featureLength does not exceed the accumulated totalLength.
        // With totalLength 17, a length of 10 passes and 20 fails.
        if(featureLength <= this.totalLength)  return true;
        return false;
    }

    /**Return whether the feature is closed.
     * @param profile Profile to check.
     * @param maxDistance Maximum distance to the linestring.
     * @return True if feature is closed.
     */
    protected boolean checkClosed(Profile profile, double maxDistance){
        OPoint3D c, p, q;
        c = profile.getCenter();
        if(c == null) return false;
        // A profile can only close a track of at least three profiles. The loop runs only while i
        // < size - 3, so three profiles test no segment and four test only the segment from
        // profile 0 to profile 1.
        if(profiles.size() < 3) return false;

        //Check bounds.
        for(int i = 0; i < profiles.size() - 3; i+=2){
            // Only segments from an even index i to i + 1 are tested, so segments such as 1 to 2
            // are never checked. A segment matches when the centre projects inside it (0 to 1) and
            // lies closer than maxDistance.
            p = null;
            q = null;
            try {
                p = (profiles.get(i)).getCenter();
            } catch (Exception e){
            }

            try{
                q = (profiles.get(i + 1)).getCenter();
            } catch (Exception e){
            }
            if(p != null && q != null) {
                OLine3D edge = new OLine3D(p, q, false);
                double proj = edge.getProjection(c);
                if(proj < 0) continue;
                if(proj > 1) continue;
                if(edge.getDistance(c) < maxDistance){
                    // closed is reset on every match, and getFeatures later passes it on when
                    // building each part. A true return alone only means the new profile lies back
                    // on the existing track.
                    closed = false;
                    //Check angle.
                    Profile start, end;
                    Coord3dDouble[] startCoord, endCoord, startCoord1, endCoord1;
                    startCoord1 = null;
                    endCoord1 = null;
                    start = profiles.get(0);
                    end = profiles.get(profiles.size() - 1);
                    startCoord = start.getRefCoordinate();
                    endCoord = end.getRefCoordinate();

                    try {
                        startCoord1 = (profiles.get(1)).getRefCoordinate();
                    } catch (Exception e){
                    }

                    try {
                        endCoord1 = (profiles.get(profiles.size() - 2)).getRefCoordinate();
                    } catch (Exception e){
                    }
                    if(startCoord1 != null && endCoord1 != null) {
                        // Both lines run in travel direction through index 0 of the reference
                        // coordinates: first to second profile, and second-last to last. closed
                        // becomes true only if they differ by under 10 degrees.
                        OLine3D startLine = OLine3D.fromCoordinates(startCoord[0], startCoord1[0]);
                        OLine3D endLine = OLine3D.fromCoordinates(endCoord1[0], endCoord[0]);
                        Double angle = startLine.getAngle(endLine);
                        if (angle != null) {
                            double angleDegrees = Math.toDegrees(angle);
                            if (angleDegrees < 10){
                                closed = true;
                            }
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**Finish the guardrail.
     * Construct line strings coord.
     */
    protected void finish(GuardrailDetector guardrailDetector){
        List<Coord3dDouble> pois;
        List<List<Coord3dDouble>> linePoints;
        List<Coord3dDouble[]> coordList;
        int countLines;
        Coord3dDouble[] ptsArray;

        linePoints = new ArrayList<>();
        // There is one output line per anchor point of the reference profile. Every profile's
        // getPOIs(refProfile) must return at least this many entries, or the indexing below fails.
        countLines = refProfile.countAnchorPts();
        for(int i = 0; i < countLines; i++){
            linePoints.add(new ArrayList<Coord3dDouble>());
        }
        for(Profile p: profiles){
            Coord3dDouble[] profilePois = p.getPOIs(refProfile);
            for(int i = 0; i < countLines; i++){
                Coord3dDouble poi;
                poi = profilePois[i];
                linePoints.get(i).add(poi);
            }
        }
        coordList = new ArrayList<>();
        for(int i = 0; i < countLines; i++){
            pois = linePoints.get(i);
            pois = LineUtils.generatePointsLine(pois, guardrailDetector
                    .params._distLinePoints);
            pois = LineUtils.linearSmoothing(pois, guardrailDetector.params._distLinePoints,
                    guardrailDetector.params._smoothMargin);
            // Lines left empty after smoothing are dropped, so coordinateLines can hold fewer
            // lines than anchor points, and its indices then no longer match anchor indices. If
            // every line is dropped, coordinateLines stays null and isNull reports true.
            if(!pois.isEmpty()){
                ptsArray = new Coord3dDouble[pois.size()];
                ptsArray = pois.toArray(ptsArray);
                coordList.add(ptsArray);
            }
        }
        if(!coordList.isEmpty()){
            coordinateLines = new Coord3dDouble[coordList.size()][];
            for(int i = 0; i < coordList.size(); i++){
                coordinateLines[i] = coordList.get(i);
            }
        }

    }

    @Override
    /**Return a list of spatial objects presenting the intermediate results of the detection.
     * @param detectedFeatures Detected features.
     * @param informationObjects Objects with attributes.
     * @param points Point locations.
     * @param lines Line location.
     * @param areas Area locations.
     */
    public void getIntermediateResults(ArrayList<DetectedFeature>
       detectedFeatures, ArrayList<SpatialInformationObject> informationObjects, ArrayList<SpatialPoint>
        points, ArrayList<SpatialLine> lines, ArrayList<SpatialArea> areas) {
        SpatialPoint spatialPoint;
        if(anchorCoordinates != null && !anchorCoordinates.isEmpty()){
            for(Coord3dDouble cd: anchorCoordinates){
                spatialPoint = SpatialPoint.create(CoordinateModel.CM_3D, cd.copy());
                points.add(spatialPoint);
            }

        }

    }

    @Override
    /**Set the identifier given to this feature.
     * @param featureID Feature ID.
     */
    public void setFeatureID(int featureID) {
        this.featureID = featureID;
    }




    @Override
    /**Get the identifier given to this feature.
     * @return Feature ID.
     */
    public int getFeatureID() {
        return featureID;
    }

    @Override
    /**Return an array of legend.
     * Each element corresponds to an attribute of the model.
     * @param modelType Type of the model.
     * @return Array of features.
     */
    public Object[] getModelLegend(String modelType) {
        if(DetectionFeature.modelTypeDetector(modelType)) {
            // getFeatures also passes this array as the values of its attribute set, so the
            // detector model type gets one legend entry and any other type gets none.
            return new Object[]{DetectionFeature.createFeatureLegend(null, null)};
        } else {
            return new Object[]{};
        }

    }

    @Override
    /**Return an array of legend.
     * Each element corresponds to an attribute of the model.
     * @param modelType Type of the model.
     * @param attr Attribute index.
     * @return Always null.
     */
    public Object[] getModelLegend(String modelType, int attr) {
        return null;
    }


    /**Return the guardrail model.
     * @param modelType Type of the model.
     * @return Guardrail model.
     */
    protected static Model getModel(String modelType){
        AttributeSetDefinition attributeSetDefinition;
        if(DetectionFeature.modelTypeDetector(modelType)){
            // The detector model type uses the shared detection attributes. Any other type gets a
            // new set with the default ID, named Attributes.
            attributeSetDefinition = DetectionAttributes.getAttributeSetDefinition();
        } else {
            attributeSetDefinition = new AttributeSetDefinition(
                    AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        }
        ModelDefinition definition = ModelDefinition.create(1L, "Model",
                CoordinateModel.CM_3D, 5, 1, new AttributeSetDefinition[]
                                {attributeSetDefinition});
        Model model = Model.create(definition);
        return model;
    }

    @Override
    /**Return a detected feature.
     * @param sourceCRS Source crs.
     * @param targetCRS Target crs.
     * @param modelType Type of the model.
     * @return Detected feature.
     */
    public DetectedFeature getFeature(String sourceCRS, String targetCRS, String modelType) {
        return null;
    }

    @Override
    /**Return an array of detected features, corresponding to this object.
     * @param sourceCRS Source crs.
     * @param targetCRS Target crs.
     * @param modelType Type of the model.
     * @return Array of detected features.
     */
    public DetectedFeature[] getFeatures(String sourceCRS, String targetCRS, String modelType) {
        DetectedFeature[] features;
        DetectedFeature feature;
        Model model;
        SpatialInformationObject spatialInformationObject;
        SPart spart;
        SPath spath;
        SpatialObject spatialObject, spatialObjectTarget;
        AttributeSet set;
        AttributeSetDefinition definition;
        TreeMap<String, Object> properties = new TreeMap<>();


        model = getModel(modelType);
        definition = model.getDefinition().getAttributeSet(0);
        set = AttributeSet.create(definition, 0l, getModelLegend
                (modelType), true);
        features = new DetectedFeature[coordinateLines.length];

        // Expects finish to have set coordinateLines. Each line becomes its own feature with ID
        // featureID + i, all sharing one attribute set and one properties map, at confidence 100.
        // clone copies only the array, so the Coord3dDouble objects stay shared with
        // coordinateLines.
        for(int i = 0; i < coordinateLines.length; i++) {

            //Create a spatial object.
            spart = SPart.fromCoordinates(coordinateLines[i].clone(), this.closed);
            spath = SPath.fromPart(spart);
            spatialObject = new SpatialLine(spath);
            spatialObjectTarget = spatialObject.transformCRS(sourceCRS, targetCRS);
            spatialInformationObject = SpatialInformationObject.create(this
                    .featureID + i, spatialObjectTarget, set);
            feature = new DetectedFeature(model.getDefinition(), targetCRS,
                    spatialInformationObject, properties, 100.0D);
            features[i] = feature;
        }
        return features;
    }

    /**Return the list of generic attribute definitions we attach to the guardrail feature.
     * @return Definition list, empty.
     */
    public static AttributeDefinition[] getAttributeDefinitionList(){
        AttributeDefinition[] definitions = new AttributeDefinition[0];
        return definitions;
    }


}
