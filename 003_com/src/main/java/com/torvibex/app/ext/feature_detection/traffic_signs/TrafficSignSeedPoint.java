/*
 * Holds one seed point together with the outcome of trying to detect a traffic sign there: a found
 * sign, a rejected candidate, or an error message. getSpatialInformationObject turns that state
 * into an output record. It first fills the scratch fields, either from the sign or from
 * attribute-type defaults. It then writes them into an array laid out by the model's "Attributes"
 * set, seeded with the seed point's own attribute values. Finally it places the record at the
 * sign's center or the seed coordinate, converted between CRSs. The add and set methods must run
 * before getSpatialInformationObject for their results to appear in the record.
 */
package com.torvibex.app.ext.feature_detection.traffic_signs;

import com.torvibex.app.ext.feature_detection.detection.SeedPoint;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;

import java.util.List;

public class TrafficSignSeedPoint {

    /**
     * Serves as both the ID attribute value and the id of the SpatialInformationObject returned
     * below.
     */
    private int index;
    protected SeedPoint seedPoint;

    private TrafficSign detectedFeature;
    private TrafficSignCandidate detectedCandidate;
    private String errorMessage;

    /**
     * Scratch copies, overwritten on every getSpatialInformationObject call; typed Object so each
     * can hold either a sign's value or a type default.
     */
    private Object _id;
    private Object _legend_num_points;
    private Object _legend_height;
    private Object _legend_width;
    private Object _legend_intens_threshold;
    private Object _legend_num_high_points;
    private Object _legend_percent_intens;
    private Object _legend_max_intens;
    private Object _normal_x;
    private Object _normal_y;
    private Object _normal_z;
    private Object _legend_shape;
    private Object _feature_detected;
    private Object _error;

    public TrafficSignSeedPoint(int index, SeedPoint seedPoint) {
        this.index = index;
        this.seedPoint = seedPoint;
    }


    protected Coord3dDouble getCoordinate(){
        if(seedPoint == null) return null ;
        return seedPoint.getCoordinate();
    }

    protected void addDetectedFeature(TrafficSign sign){
        this.detectedFeature = sign;
    }

    protected void addDetectedCandidate(TrafficSignCandidate candidate){
        this.detectedCandidate = candidate;
    }

    /**
     * Keeps only the first message; an empty list leaves any earlier message in place, and a null
     * list throws NullPointerException.
     */
    protected void setErrorMessage(List<String> errors){
        if(!errors.isEmpty()) {
            errorMessage = errors.get(0);
        }
    }

    /**
     * Gives an empty string rather than null when no message was stored.
     */
    protected String getError(){
        if(errorMessage != null){
            return errorMessage;
        }
        else {
            return "";
        }
    }

    /**
     * Prefers the detected sign's center; falls back to the seed coordinate when there is no sign,
     * when getCenter throws, or when it returns null. The fallback itself is null when seedPoint
     * is null.
     */
    private SpatialPoint getSpatialPosition(){

        Coord3dDouble coord = null;
        if(detectedFeature != null){
            try{
                coord = detectedFeature.getCenter();
            }catch(Exception e){
                //pass
            }
        }
        if(coord == null){
            coord = getCoordinate();
        }

        return SpatialPoint.create(CoordinateModel.CM_3D, coord);
    }

    /**
     * True only after addDetectedFeature received a non-null sign.
     */
    protected boolean isDetected(){
        if(detectedFeature != null){
            return true;
        }
        else{
            return false;
        }
    }

    protected TrafficSign getFeature(){
        return detectedFeature;
    }


    /**
     * Builds the output record in three steps: the scratch fields, then the attribute array, then
     * the transformed position. detectorCRS and fileCRS are passed to transformCRS in that order,
     * which converts the position from detector coordinates into the file's coordinates.
     */
    protected SpatialInformationObject getSpatialInformationObject(ModelDefinition model, String detectorCRS, String fileCRS){

        this._id = index;
        if(detectedFeature != null){
            this._legend_num_points = detectedFeature._legend_num_points;
            this._legend_height = detectedFeature._legend_height;
            this._legend_width = detectedFeature._legend_width;
            this._legend_intens_threshold = detectedFeature._legend_intens_threshold;
            this._legend_num_high_points = detectedFeature._legend_num_high_points;
            this._legend_percent_intens = detectedFeature._legend_percent_intens;
            this._legend_max_intens = detectedFeature._legend_max_intens;
            this._normal_x = detectedFeature._normal_x;
            this._normal_y = detectedFeature._normal_y;
            this._normal_z = detectedFeature._normal_z;
            this._legend_shape = detectedFeature._legend_shape;
            // A found sign always reports detected = 1 and the default error value, even if a
            // candidate or an error message was also stored.
            this._feature_detected = 1;
            this._error = AttributeTypes.getDefaultValue(FeatureAttributes.ERROR_ATTRIBUTE.getType());

        }
        else{
            this._legend_num_points =   AttributeTypes.getDefaultValue(FeatureAttributes.POINTS_COUNT_ATTRIBUTE.getType());
            this._legend_height =  AttributeTypes.getDefaultValue(FeatureAttributes.Z_RANGE_ATTRIBUTE.getType());
            this._legend_width =  AttributeTypes.getDefaultValue(FeatureAttributes.WIDTH_ATTRIBUTE.getType());
            this._legend_intens_threshold =  AttributeTypes.getDefaultValue(FeatureAttributes.INTENSITY_THRESHOLD_ATTRIBUTE.getType());
            this._legend_num_high_points =  AttributeTypes.getDefaultValue(FeatureAttributes.HIGH_INTENSITTY_POINTS_COUNT_ATTRIBUTE.getType());
            this._legend_percent_intens =  AttributeTypes.getDefaultValue(FeatureAttributes.HIGH_INTENSITY_POINTS_PERCENTAGE_ATTRIBUTE.getType());
            this._legend_max_intens =  AttributeTypes.getDefaultValue(FeatureAttributes.INTENSITY_MAXIMUM_ATTRIBUTE.getType());
            this._normal_x =  AttributeTypes.getDefaultValue(FeatureAttributes.NORMAL_X_ATTRIBUTE.getType());
            this._normal_y =  AttributeTypes.getDefaultValue(FeatureAttributes.NORMAL_Y_ATTRIBUTE.getType());
            this._normal_z =  AttributeTypes.getDefaultValue(FeatureAttributes.NORMAL_Z_ATTRIBUTE.getType());
            this._legend_shape =  AttributeTypes.getDefaultValue(FeatureAttributes.SHAPE_ATTRIBUTE.getType());
            this._feature_detected = 0;

            // Error precedence when nothing was found: the candidate's selected message first,
            // then the stored message, then the type default. A candidate therefore hides any
            // message set through setErrorMessage.
            if(detectedCandidate != null){
                this._error =  detectedCandidate.selectErrorMessage();
            }
            else if (errorMessage != null){
                this._error = errorMessage;
            }
            else{
                this._error = AttributeTypes.getDefaultValue(FeatureAttributes.ERROR_ATTRIBUTE.getType());
            }
        }
        //Save as attributes set.
        AttributeSetDefinition attrDef = model.getAttributeSet(0);
        Object[] values;


        AttributeSetDefinition detector = model.findAttributeSet("Attributes");
        // The array is sized from the "Attributes" set, while the record below is created from the
        // model's first attribute set. The seed point's values are copied by position, so that
        // copy relies on both using the same attribute order.
        values = new Object[detector.list().length];
        Object[] seedPointAttr;
        if(seedPoint!= null && (seedPointAttr = this.seedPoint.getAttributes())!= null){
            for(int i=0; i<seedPointAttr.length; i++){
                values[i] = seedPointAttr[i];
            }
        }
        // This local shadows the index field. indexOf gives a negative result for a name absent
        // from the set, and that attribute is then skipped, leaving the seed point's value or null
        // in place.
        int index;
        if((index = detector.indexOf(FeatureAttributes.ID)) >= 0){
            // The field is read through this._id because the local index variable hides it.
            values[index] = this._id;
        }
        if((index = detector.indexOf(FeatureAttributes.POINTS_COUNT_ATTRIBUTE.getName())) >= 0){
            values[index] = this._legend_num_points;
        }
        if((index = detector.indexOf(FeatureAttributes.Z_RANGE_ATTRIBUTE.getName())) >= 0){
            values[index] = this._legend_height;
        }
        if((index = detector.indexOf(FeatureAttributes.WIDTH_ATTRIBUTE.getName())) >= 0){
            values[index] = this._legend_width;
        }
        if((index = detector.indexOf(FeatureAttributes.INTENSITY_THRESHOLD_ATTRIBUTE.getName())) >= 0){
            values[index] = this._legend_intens_threshold;
        }
        if((index = detector.indexOf(FeatureAttributes.HIGH_INTENSITTY_POINTS_COUNT_ATTRIBUTE.getName())) >= 0){
            values[index] = this._legend_num_high_points;
        }
        if((index = detector.indexOf(FeatureAttributes.HIGH_INTENSITY_POINTS_PERCENTAGE_ATTRIBUTE.getName())) >= 0){
            values[index] = this._legend_percent_intens;
        }
        if((index = detector.indexOf(FeatureAttributes.INTENSITY_MAXIMUM_ATTRIBUTE.getName())) >= 0){
            values[index] = this._legend_max_intens;
        }
        if((index = detector.indexOf(FeatureAttributes.NORMAL_X_ATTRIBUTE.getName())) >= 0){
            values[index] = this._normal_x;
        }
        if((index = detector.indexOf(FeatureAttributes.NORMAL_Y_ATTRIBUTE.getName())) >= 0){
            values[index] = this._normal_y;
        }
        if((index = detector.indexOf(FeatureAttributes.NORMAL_Z_ATTRIBUTE.getName())) >= 0){
            values[index] = this._normal_z;
        }
        if((index = detector.indexOf(FeatureAttributes.SHAPE_ATTRIBUTE.getName())) >= 0){
            values[index] = this._legend_shape;
        }
        if((index = detector.indexOf(FeatureAttributes.FEATURE_DETECTED_ATTRIBUTE.getName())) >= 0){
            values[index] = this._feature_detected;
        }
        if((index = detector.indexOf(FeatureAttributes.ERROR_ATTRIBUTE.getName())) >= 0){
            values[index] = this._error;
        }
        //Save as attributes set.
        AttributeSet attrSet = AttributeSet.create(attrDef, 0L, values, true);

        // The position is taken in detector coordinates and only converted at the end, matching
        // the CRS the trajectory lines are moved into.
        SpatialPoint point = getSpatialPosition();
        SpatialPoint detectorPoint = (SpatialPoint)point.transformCRS(detectorCRS, fileCRS);

        //Save the feature as a SpatialInformationObject.
        return SpatialInformationObject.create(this.index, detectorPoint, attrSet);
    }


}
