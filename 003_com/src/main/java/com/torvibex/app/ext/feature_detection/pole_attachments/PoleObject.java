package com.torvibex.app.ext.feature_detection.pole_attachments;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Percents;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.LineFinder;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.tool.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class contains the information of a detected / given pole
 */
public class PoleObject {
    private int objectId;
    private  Coord3dDouble centerCoordinate;
    /** The minimum z of the pole */
    private Double minZ;
    /** The maximum z of the pole */
    private Double maxZ;
    /** The average width of the pole */
    private Double width;
    /** The inclination associated to the pole */
    private OLine3D poleInclination;
    /** The original object */
    private SpatialInformationObject sourceObject;
    /** The list of attachments detected on the pole */
    private Attachment[] attachments;
    /** The position of the top of the pole */
    private CRSCoordinate topCoordinate;
    /** The position of the bottom / grounding of the pole */
    private CRSCoordinate bottomCoordinate;

    /**Boolean to determine if the minimum and maximum z of this pole are known*/
    private boolean detected;

    /** The output value of the minimum z of the pole, or the default */
    private double zMinimum;
    /** The output value of the maximum z of the pole, or the default */
    private double zMaximum;
    /** The output value of the z range of the pole, or the default */
    private double zRange;
    /** The output value of the average width of the pole, or the default */
    private double widthValue;
    /** The inclination of the pole in degrees, or the default */
    private double inclinationAngle;
    /** The number of attachments by pole or the default */
    private int attachmentCount;
    /** The comma-separated attachment types by pole */
    private String attachmentTypes;
    /** The comma-separated attachment clearances by pole */
    private String clearances;

    /** The parent id written to the feature */
    private int parentId = -1;

    /** The child type written to the feature */
    private String childType = "";

    /** Whether the feature could be detected and segmented */
    private int featureDetectedFlag;

    /**
     * The number of cables attached on this pole (get this information on cable attachment first)
     */
    private int cableCount = 0;

    /**
     * The clearances of all the cables attached on this pole (get this information on cable attachment first)
     */
    private String cableClearances;

    /**
     * The number of unknown objects related to this pole (get this information on unknown attachment first)
     */
    private int unknownCount = 0;

    /**
     * The clearances of all the unknown objects attached on this pole (get this information on unknown attachment first)
     */
    private String unknownClearances;

    /**
     * PoleObject constructor
     *
     * @param loc      The coordinate of the pole in selected CRS
     * @param objectId The ID of the pole in the input file
     */
    public PoleObject(Coord3dDouble loc, int objectId) {
        // This constructor leaves sourceObject null, so buildFeatureValues prepends no source
        // values and setID cannot be used.
        this.objectId = objectId;
        this.centerCoordinate = loc;
    }

    /**
     * PoleObject constructor
     *
     * @param loc    The coordinate of the pole
     * @param object The given pole object
     */
    public PoleObject(Coord3dDouble loc, SpatialInformationObject object) {
        // objectId stays 0 until setID or getPolesFromFile assigns it.
        this.sourceObject = object;
        this.centerCoordinate = loc;
    }

    /**
     * Sets the ID of the pole given by the user
     *
     * @param attributeSetIndex    The optional attribute set to consider in the input file
     * @param attributeIndex       The attribute index to consider in the attribute set
     */
    protected void setID(int attributeSetIndex, int attributeIndex) {
        AttributeSet attrs = sourceObject.getAttributeSetAt(attributeSetIndex);
        // The raw value must be an Integer, or a ClassCastException is thrown. This needs
        // sourceObject, so it only works for poles built from a source object.
        this.objectId = (Integer) attrs.getRawObject(attributeIndex);
    }

    /**
     * Sets the attachments of the pole
     *
     * @param attachments The attachments
     * @param det         The detector holding the parameters
     */
    protected void setAttachments(Attachment[] attachments, Detector det) {
        //get detection parameters to link the attachments to a pole
        double bufLinkAttachments = det.detector.params._proxDist;
        // Only points within 30% of the search radius are used for the line fit, e.g. a search
        // radius of 2 gives 0.6. Points are then kept only within _proxDist of the fitted line.
        double rMaxLinkAttachments = .3 * det.detector.params._searchRadius;
        boolean attachmentPole = det.detector.params._snapAttachmentToPole;
        //check if any attachment point has been found
        if (attachments == null || attachments.length == 0) {
            // Null or empty input leaves every count at 0 and both clearance strings empty rather
            // than null.
            this.attachments = new Attachment[0];
            this.cableCount = 0;
            this.unknownCount = 0;
            this.cableClearances = "";
            this.unknownClearances = "";
            return;
        }
        //loop over each of the attachments
        for (int i = 0; i < attachments.length; i++) {
            Attachment attachment = attachments[i];
            //find the line fitted to the attachment
            OLine2D line2D = Utils.fitLine2D(attachment.getCoordinates(), centerCoordinate, rMaxLinkAttachments);
            //remove points which are far from the attachment line
            if (line2D != null) {
                List<Coord3dDouble> coords = new ArrayList<>();
                for (Coord3dDouble coord : attachment.getCoordinates()) {
                    if (line2D.getDistance(OPoint2D.fromCoordinate(coord, true)) <= bufLinkAttachments) {
                        coords.add(coord);
                    }
                }
                attachment.setCoordinates(coords);
            }
            double clearanceFactor = 1;
            //when snapping to the pole no offset from the pole is used
            if (attachmentPole) {
                clearanceFactor = 0;
            }
            double clearance;
            // If a line was fitted we find the clearance point along that line
            if (line2D != null) {
                // The inclination-based clearance is used only when getInclination has already set
                // poleInclination. If setAttachments runs first, the pole center is projected
                // instead.
                if (poleInclination == null) {
                    clearance = line2D.getProjection(OPoint2D.fromCoordinate(centerCoordinate, true));
                } else {
                    //find the closest coordinates of the attachment to the inclination
                    Coord3dDouble crds = findClosestCoordinate(attachment.getCoordinates());
                    OPoint2D projectedPoint = poleInclination.getProjectionPoint(OPoint3D.fromCoordinate(crds, true)).to2D();
                    clearance = line2D.getProjection(projectedPoint);
                }
                double d = LineUtils.convertToLineDistance(line2D, clearanceFactor);
                //get the average point of the attachment to determine the side of the bearer
                OPoint2D avgAttachmentPoint = OPoint2D.fromCoordinate(Utils.getAverage(attachment.getCoordinates()), true);
                //get the clearance point on the side of the attachment
                OPoint2D centerClearance;
                // The side is chosen from the attachment's average point. If it projects before
                // the clearance parameter, d is subtracted, otherwise it is added, so the
                // clearance point lies on the attachment's side of the pole.
                if (line2D.getProjection(avgAttachmentPoint) < clearance) {
                    centerClearance = line2D.getPoint(clearance - d);
                } else {
                    centerClearance = line2D.getPoint(clearance + d);
                }
                //set the pole clearance coordinate
                Coord3dDouble newRepCoord = null;
                double minDist = 0;
                // Picks the attachment coordinate nearest in 2D to the clearance point. If the
                // distance filter above removed every coordinate, newRepCoord stays null and null
                // is stored.
                for (Coord3dDouble coord : attachment.getCoordinates()) {
                    double dist = CoordinateUtils.distance2D(coord, centerClearance.getCoordinate());
                    if (newRepCoord == null || dist < minDist) {
                        newRepCoord = coord;
                        minDist = dist;
                    }
                }
                attachments[i].setRepresentationCoordinate(newRepCoord);
            } else {
                attachments[i].setRepresentationCoordinate(centerCoordinate, clearanceFactor);
            }
        }
        //set the attachment to the pole object
        this.attachments = attachments;
        //determine the number of cables and find their clearances
        List<Double> cables = new ArrayList<>();
        List<Double> unknownClearanceList = new ArrayList<>();
        this.cableCount = 0;
        this.unknownCount = 0;
        for (Attachment attach : attachments) {
            // Only cable and unknown attachments are counted and listed here. Attachments of other
            // types stay in the array but affect neither count.
            if (attach.isType(AttachmentDefinitions.TYPE_CABLE)) {
                //increment the cable count
                cableCount++;
                //add the clearance
                cables.add(Percents.convertToNDecimalPlaces(attach.getClearance(), 2));
            } else if (attach.isType(AttachmentDefinitions.TYPE_UNKNOWN)) {
                //increment the unknown count
                unknownCount++;
                //add the clearance
                unknownClearanceList.add(Percents.convertToNDecimalPlaces(attach.getClearance(), 2));
            }

        }
        //now rearrange min to max values
        //numbers to sort
        int nbOfClearances = 0;
        //index in the vector
        int extraClearances=0;
        //find the number of non null clearances
        for (Double clearance : cables) {
            if ((clearance != null)) {
                nbOfClearances++;
            }
        }
        //create a vector with those clearances
        double[] clearances = new double[nbOfClearances];
        //fill the vector
        for (Double clearance : cables) {
            if ((clearance != null)) {
                clearances[extraClearances++] = clearance;
            }
        }
        //sort the clearances
        Arrays.sort(clearances);
        //loop over the values of the vector and concatenate the clearances into a string
        this.cableClearances = "";
        // cableClearances ends up ascending, e.g. 5.2 and 4.1 become "4.1", then COMA_SEPARATION,
        // then "5.2". The clearances string built in getFeature keeps attachment order instead.
        for (double clearance : clearances) {
            if (cableClearances.isEmpty()) {
                cableClearances = cableClearances + clearance;
            } else {
                cableClearances = cableClearances + AttachmentDefinitions.COMA_SEPARATION + clearance;
            }
        }
        nbOfClearances = 0;
        extraClearances=0;
        //find the number of non null clearances
        for (Double clearance : unknownClearanceList) {
            if ((clearance != null)) {
                nbOfClearances++;
            }
        }
        //create a vector with those clearances
        double[] unknownClearances = new double[nbOfClearances];
        //fill the vector
        for (Double clearance : unknownClearanceList) {
            if ((clearance != null)) {
                unknownClearances[extraClearances++] = clearance;
            }
        }
        //sort the clearances
        Arrays.sort(unknownClearances);
        //loop over the values of the vector and concatenate the clearances into a string
        this.unknownClearances = "";
        for (double clearance : unknownClearances) {
            if (this.unknownClearances.isEmpty()) {
                this.unknownClearances = this.unknownClearances + clearance;
            } else {
                this.unknownClearances = this.unknownClearances + AttachmentDefinitions.COMA_SEPARATION + clearance;
            }
        }
    }

    /**
     * Returns the number of attachments detected on the pole
     *
     * @return The number of attachments
     */
    protected int getNumberOfAttachments() {
        if (attachments == null) {
            return 0;
        }
        return attachments.length;
    }

    /**
     * Returns the number of cable attachments detected on the pole
     *
     * @return The number of cables
     */
    protected int getNumberOfCableAttachments() {
        return cableCount;
    }

    /**
     * Returns the pole coordinate in the detector's CRS
     *
     * @return The pole coordinate
     */
    protected Coord3dDouble getCenterCoordinate() {
        return centerCoordinate;
    }

    /**
     * Returns the maxZ of the pole if available, null otherwise
     *
     * @return The maxZ
     */
    protected Double getMaxZ() {
        return maxZ;
    }

    /**
     * Returns the ID of the pole given by the user
     *
     * @return The ID of the pole
     */
    protected int getID() {
        return objectId;
    }

    /**
     * Gets the feature corresponding to the parameters
     *
     * @param model     The existing model
     * @param fileCRS   the file CRS
     * @param objectCRS the object CRS
     * @param crs       The value deciding the execution scenario
     *
     * @return The Detected feature
     */
    protected DetectedFeature getFeature(Model model, String fileCRS, String objectCRS, String crs) {
        // Each height is taken at the pole center, with z read through fileCRS and objectCRS,
        // before getNewValue is applied.
        if (minZ == null) {
            this.zMinimum = ((Double) FeatureAttributes.Z_MINIMUM_ATTRIBUTE.getDefaultValue());
        } else {
            this.zMinimum = UnitManager.getNewValue(3, DisplayCRSUtil.getPointZ(fileCRS,
                    new OPoint3D(centerCoordinate.getX(), centerCoordinate.getY(), minZ, true), objectCRS), objectCRS);
        }
        if (maxZ == null) {
            this.zMaximum = ((Double) FeatureAttributes.Z_MAXIMUM_ATTRIBUTE.getDefaultValue());
        } else {
            this.zMaximum = UnitManager.getNewValue(3, DisplayCRSUtil.getPointZ(fileCRS,
                    new OPoint3D(centerCoordinate.getX(), centerCoordinate.getY(), maxZ, true), objectCRS), objectCRS);
        }
        // zRange falls back to its default whenever either converted bound equals its default
        // value.
        if (this.zMinimum == ((Double) FeatureAttributes.Z_MINIMUM_ATTRIBUTE.getDefaultValue())
                || this.zMaximum == ((Double) FeatureAttributes.Z_MAXIMUM_ATTRIBUTE.getDefaultValue())) {
            this.zRange = ((Double) FeatureAttributes.Z_RANGE_ATTRIBUTE.getDefaultValue());
        } else {
            // The range uses the raw minZ and maxZ, not the converted zMinimum and zMaximum.
            this.zRange = UnitManager.getNewValue(0, maxZ - minZ, fileCRS);
        }
        if (width == null) {
            this.widthValue = ((Double) FeatureAttributes.WIDTH_ATTRIBUTE.getDefaultValue());
        } else {
            this.widthValue = UnitManager.getNewValue(0, width, fileCRS);
        }
        if (poleInclination != null) {
            OPoint3D inc0 = poleInclination.getPoint0();
            // This is a unit vertical segment from the inclination's first point, and the angle to
            // it is the tilt. E.g. a line from (0,0,0) to (1,0,1) gives 45 degrees.
            OLine3D vertical = new OLine3D(inc0, new OPoint3D(inc0.getX(), inc0.getY(), inc0.getZ() + 1, true), true);
            this.inclinationAngle = Math.toDegrees(poleInclination.getAngle(vertical));
        } else {
            this.inclinationAngle = ((Double) FeatureAttributes.INCLINATION_ATTRIBUTE.getDefaultValue());
        }
        if (attachments == null) {
            this.attachmentCount = ((Integer) FeatureAttributes.COUNT_ATTRIBUTE.getDefaultValue());
        } else {
            this.attachmentCount = attachments.length;
        }
        this.attachmentTypes = "";
        if (attachments != null) {
            for (Attachment attach : attachments) {
                if (attachmentTypes.isEmpty()) {
                    this.attachmentTypes = attachmentTypes + attach.getType();
                } else {
                    this.attachmentTypes = attachmentTypes + AttachmentDefinitions.COMA_SEPARATION + attach.getType();
                }
            }
        }
        this.clearances = "";
        if (attachments != null) {
            for (Attachment attach : attachments) {
                // These per-attachment clearances follow array order and include every attachment
                // type, unlike the sorted cable and unknown lists.
                double clearance = UnitManager.getNewValue(0, Percents.convertToNDecimalPlaces(attach.getClearance(), 2), fileCRS);
                if (this.clearances.isEmpty()) {
                    this.clearances = this.clearances + clearance;
                } else {
                    this.clearances = this.clearances + AttachmentDefinitions.COMA_SEPARATION + clearance;
                }
            }
        }
        // The flag is 1 only when minZ is known and an inclination line exists. A known maxZ alone
        // does not count.
        if (this.minZ != null && this.poleInclination != null) {
            this.featureDetectedFlag = 1;
        } else {
            this.featureDetectedFlag = 0;
        }

        Model dmodel = getModel(model, crs);
        TreeMap<String, Object> detectionvalues = new TreeMap<String, Object>();
        //set the values
        AttributeSet as = AttributeSet.create(dmodel.getDefinition().getAttributeSet(0), 0L, buildFeatureValues(crs), true);
        SpatialInformationObject sio = SpatialInformationObject.create(objectId,
                ((SpatialPoint) new SpatialPoint(CoordinateModel.CM_3D, new Coord3dDouble[]{centerCoordinate})
                        .transformCRS(fileCRS, objectCRS)),
                as);
        // detectionvalues is passed empty, and the feature is created with a fixed value of 100.0.
        return new DetectedFeature(dmodel.getDefinition(), objectCRS, sio, detectionvalues, 100.0);
    }

    /**
     * Builds the feature values considering the execution scenario.
     *
     * @param crs The value deciding the execution scenario
     *
     * @return the feature values
     */
    private Object[] buildFeatureValues(String crs) {
        //get the values
        Object[] values;
        if (DetectionFeature.modelTypeAttributes(crs)) {
            List<Object> newObject = new ArrayList<>();
            if (sourceObject != null) {
                for (Object o : sourceObject.getAttributeSetAt(0).getRawObjects()) {
                    newObject.add(o);
                }
            }
            // Values are appended in the same order as getAttributesToAdd, after any raw values
            // from the source object's first attribute set. Changing one order without the other
            // shifts every attribute.
            newObject.add(zMinimum);
            newObject.add(zMaximum);
            newObject.add(zRange);
            newObject.add(widthValue);
            newObject.add(inclinationAngle);
            newObject.add(attachmentCount);
            newObject.add(attachmentTypes);
            newObject.add(clearances);
            newObject.add(parentId);
            newObject.add(childType);
            newObject.add(featureDetectedFlag);
            //set the values
            values = newObject.toArray(new Object[newObject.size()]);
        } else {
            List attrs = new ArrayList<>();
            List<String> vals = new ArrayList<>();
            attrs.add(DetectionAttributes.getFD(FeatureAttributes.Z_MINIMUM));
            vals.add(zMinimum + "");
            attrs.add(DetectionAttributes.getFD(FeatureAttributes.Z_MAXIMUM));
            vals.add(zMaximum + "");
            attrs.add(DetectionAttributes.getFD(FeatureAttributes.Z_RANGE));
            vals.add(zRange + "");
            attrs.add(DetectionAttributes.getFD(FeatureAttributes.WIDTH));
            vals.add(widthValue + "");
            attrs.add(DetectionAttributes.getFD(FeatureAttributes.INCLINATION));
            vals.add(inclinationAngle + "");
            attrs.add(DetectionAttributes.getFD(FeatureAttributes.COUNT));
            vals.add(attachmentCount + "");
            attrs.add(DetectionAttributes.getFD(FeatureAttributes.TYPES));
            vals.add(attachmentTypes + "");
            attrs.add(DetectionAttributes.getFD(FeatureAttributes.CLEARANCES));
            vals.add(clearances + "");
            attrs.add(DetectionAttributes.getFD(FeatureAttributes.PARENT_SOID));
            vals.add(parentId + "");
            attrs.add(DetectionAttributes.getFD(FeatureAttributes.CHILD_TYPE));
            vals.add(childType + "");
            attrs.add(DetectionAttributes.getFD(FeatureAttributes.FEATURE_DETECTED));
            vals.add(featureDetectedFlag + "");
            //create the feature legend
            values = new Object[]{DetectionFeature.createFeatureLegend(attrs, vals)};
        }
        return values;
    }

    /**
     * getModel
     *
     * @param existingModel The exginsting model
     * @param crs           The value deciding the execution scenario
     * @return The model
     */
    protected static Model getModel(Model existingModel, String crs) {
        Model model=null;
        AttributeSetDefinition existingSet = null;
        if (existingModel != null) {
            existingSet = existingModel.getDefinition().findAttributeSet("Attributes").copy();
        }
        //create attribute set
        AttributeSetDefinition as;
        //check the execution scenario
        if (DetectionFeature.modelTypeAttributes(crs)) {
            // In this scenario the set holds any copied source attributes followed by the pole
            // attributes, in the order buildFeatureValues appends them.
            AttributeDefinition[] attributes = PoleObject.getAttributesToAdd();
            as = existingSet != null ? existingSet :
                    new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            for (AttributeDefinition attr : attributes) {
                as.add(attr);
            }
        } else {
            as = DetectionAttributes.getAttributeSetDefinition();
        }
        //add the attributes
        model = Model.create(
                ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0,
                        new AttributeSetDefinition[]{as}));
        return model;
    }

    /**
     * Returns all the attributes for a pole when enricting a dataset.
     *
     * @return The attributes
     */
    protected static AttributeDefinition[] getAttributesToAdd() {
        return new AttributeDefinition[]{FeatureAttributes.Z_MINIMUM_ATTRIBUTE, FeatureAttributes.Z_MAXIMUM_ATTRIBUTE,
            FeatureAttributes.Z_RANGE_ATTRIBUTE, FeatureAttributes.WIDTH_ATTRIBUTE, FeatureAttributes.INCLINATION_ATTRIBUTE,
            FeatureAttributes.COUNT_ATTRIBUTE, FeatureAttributes.TYPES_ATTRIBUTE,
            FeatureAttributes.CLEARANCES_ATTRIBUTE, FeatureAttributes.PARENT_SOID_ATTRIBUTE, FeatureAttributes.CHILD_TYPE_ATTRIBUTE,
            FeatureAttributes.FEATURE_DETECTED_ATTRIBUTE};
    }

    /**
     * Returns the given poles in the given opc file, converted to the given CRS
     *
     * @param pathToFile  The path to the given pole opc file
     * @param fileCrs     The crs of the given file
     * @param correctCrs  The crs to convert the result to
     * @param poleObjects The list to fill with PoleObject objects
     * @return The opc model of the given model file
     */
    protected static Model getPolesFromFile(String pathToFile, String fileCrs, String correctCrs, List<PoleObject> poleObjects) throws Exception {
        // A missing path returns null without touching poleObjects.
        if (pathToFile == null || pathToFile.isEmpty()) {
            return null;
        }
        //load the file
        MemoryDataSet dataSet = MemoryDataSet.loadFile(pathToFile);
        Model[] models;
        if ((models = dataSet.getModels()) == null || models.length == 0) {
            return null;
        }
        Model first = null;
        //loop over the models of the dataset
        for (Model model : models) {
            List polePositions = model.listObjects();
            for (int i = 0; i < polePositions.size(); i++) {
                SpatialInformationObject pos = (SpatialInformationObject) polePositions.get(i);
                Coord3dDouble c = (Coord3dDouble) pos.getSpatialObject().listCoordinates()[0];
                Coord3dDouble coord = CRSTransform.transformCoordinate(c, fileCrs, correctCrs);
                poleObjects.add(new PoleObject(coord, pos));
                // first is the first model that contained at least one object, and its attribute
                // layout is used for every pole.
                if (first == null) {
                    first = model;
                }
            }
        }
        if (first == null) {
            return null;
        }
        //check if attribute set "Attributes" exists
        AttributeSetDefinition[] prevAttributeSets = first.getDefinition().listAttributeSets();
        int setIndx = -1;
        for (int i = 0; i < prevAttributeSets.length; i++) {
            if (prevAttributeSets[i].hasName("Attributes")) {
                setIndx = i;
                break;
            }
        }
        //if not then null is returned
        if (setIndx == -1) {
            return null;
        }
        //if set exists then find the corresponding attributes
        AttributeDefinition[] attrs = first.getDefinition().getAttributeSet(setIndx).list();
        int nameIndx = -1;
        int minReadIndx = -1;
        int maxReadIndx = -1;
        int widthIndx = -1;
        for (int i = 0; i < attrs.length; i++) {
            // Attribute names match case-insensitively and the first match wins. Because of the
            // else-if chain, one attribute fills at most one slot.
            if (nameIndx == -1 && Strings.equalsIgnoreCase(attrs[i].getUserName(), FeatureAttributes.ID)) {
                nameIndx = i;
            } else if (minReadIndx == -1 && Strings.equalsIgnoreCase(attrs[i].getUserName(), FeatureAttributes.Z_MINIMUM_USERNAME)) {
                minReadIndx = i;
            } else if (maxReadIndx == -1 && Strings.equalsIgnoreCase(attrs[i].getUserName(), FeatureAttributes.Z_MAXIMUM_USERNAME)) {
                maxReadIndx = i;
            } else if (widthIndx == -1 && Strings.equalsIgnoreCase(attrs[i].getUserName(), FeatureAttributes.WIDTH)) {
                widthIndx = i;
            }
        }
        //add additional info from the attributes
        for (int i = 0; i < poleObjects.size(); i++) {
            PoleObject po = poleObjects.get(i);
            //check if name attribute exists
            if (nameIndx != -1) {
                po.setID(setIndx, nameIndx);
            } else {
                // Without an ID attribute the ID is the position in poleObjects, e.g. the third
                // pole gets 2.
                po.objectId = i;
            }
            //set minZ
            if (minReadIndx != -1) {
                AttributeSet attr1 = po.sourceObject.getAttributeSetAt(setIndx);
                // The attribute must hold a Double. Another type throws ClassCastException, and a
                // null value throws NullPointerException when unboxed.
                po.minZ = ((Double) attr1.getRawObject(minReadIndx)).doubleValue();
            }
            //set maxZ
            if (maxReadIndx != -1) {
                AttributeSet attr1 = po.sourceObject.getAttributeSetAt(setIndx);
                po.maxZ = ((Double) attr1.getRawObject(maxReadIndx)).doubleValue();
            }
            //set width
            if (widthIndx != -1) {
                AttributeSet attr1 = po.sourceObject.getAttributeSetAt(setIndx);
                po.width = ((Double) attr1.getRawObject(widthIndx)).doubleValue();
            }
        }
        return first;
    }

    /**
     * Finds the top, bottom and width of the pole and flags an empty point cloud selection in the map
     *
     * @param mainDetector    The pole detector
     * @param detectionvalues The attributes detected
     */
    protected void getPoleAttributes(AttachmentsDetector mainDetector, Map<String, Object> detectionvalues) {
        String pointCloudSelectionFile = mainDetector.params._pointCloudSelection;
        // Heights read from the input file take precedence. Top and bottom are then placed
        // vertically at the pole's x and y without sampling the point cloud.
        if (this.minZ != null && this.maxZ != null) {
            this.bottomCoordinate = new CRSCoordinate(mainDetector.DETECTOR_CRS,
                    new Coord3dDouble(centerCoordinate.getX(), centerCoordinate.getY(), this.minZ));
            this.topCoordinate = new CRSCoordinate(mainDetector.DETECTOR_CRS,
                    new Coord3dDouble(centerCoordinate.getX(), centerCoordinate.getY(), this.maxZ));
            return;
        }
        //if the zMin and zMax are null then we guess all the pole information
        //get the maximum distance around the predicted intended pole.
        double radius = 2 * mainDetector.params._proxDist;
        int minPoints = mainDetector.params._numpts;
        //get all points withing the buffer around the given point
        //this is necessary to determine limits of the pole
        List<Coord3dDouble> pointList = Utils.getPoints(mainDetector,
                SpatialBounds.fromCoordinate(centerCoordinate,
                        radius, radius, radius));
        //check if any point was returned by the pointcloud
        if (pointList == null || pointList.isEmpty()) {
            //PG opc is used and selection was empty
            if (pointCloudSelectionFile != null && detectionvalues != null) {
                detectionvalues.put("limit_point_cloud_selection", true);
                return;
            }
        } else {
            //set the bottom and up coordinate of the pole.
            Coord3dDouble coord2D = Utils.getCenter(pointList);

            //the top of the pole
            Double topPole = null;
            //set the top of the pole
            SpatialBounds bounds = PointsUtils.getBounds(pointList);
            // Scans upward from the pole's z in slabs of height radius. With _proxDist 0.5 the
            // radius is 1, so z 3 gives [3,4], [4,5] and so on. The top is the mean z of the last
            // slab holding at least _numpts points.
            for (double maxZ = this.centerCoordinate.getZ(); maxZ <= bounds.getMaxZ(); maxZ += radius) {
                List<Coord3dDouble> currentPoints = new ArrayList<Coord3dDouble>();
                //loop over all points of the pole
                for (Coord3dDouble point : pointList) {
                    //if the point is in the ragne
                    if (point.getZ() >= maxZ && point.getZ() <= maxZ + radius) {
                        currentPoints.add(point);
                    }
                }
                   //check if pole is big enough
                if (currentPoints.size() < minPoints) {
                    break;
                }
                topPole = Utils.getCenter(currentPoints).getZ();
            }
            if (topPole != null) {
                //set the top of the pole coordinate
                this.topCoordinate = new CRSCoordinate(mainDetector.DETECTOR_CRS,
                        new Coord3dDouble(coord2D.getX(), coord2D.getY(), topPole));
            }

            //the bottom of the pole
            Double bottomPole = null;
            //set the bottom of the pole
            bounds = PointsUtils.getBounds(pointList);
            // Same scan downward with slabs [z - radius, z]. The bottom is the mean z of the last
            // slab that was dense enough.
            for (double minZ = this.centerCoordinate.getZ(); minZ >= bounds.getMinZ(); minZ -= radius) {
                List<Coord3dDouble> currentPoints = new ArrayList<Coord3dDouble>();
                //loop over all points of the pole
                for (Coord3dDouble point : pointList) {
                    //if the point is in the ragne
                    if (point.getZ() >= minZ - radius && point.getZ() <= minZ) {
                        currentPoints.add(point);
                    }
                }
                //check if pole is big enough
                if (currentPoints.size() < minPoints) {
                    break;
                }
                bottomPole = Utils.getCenter(currentPoints).getZ();
            }
            if (bottomPole != null) {
                //set the bottom of the pole coordinate
                this.bottomCoordinate = new CRSCoordinate(mainDetector.DETECTOR_CRS,
                        new Coord3dDouble(coord2D.getX(), coord2D.getY(), bottomPole));
            }
            //set the heights of the pole
            if (bottomPole != null && topPole != null) {
                this.minZ = bottomPole;
                this.maxZ = topPole;
                this.width = Utils.getAverageWidth(pointList, radius, topPole, bottomPole);
            }
        }
    }

    /**
     * Returns the top coordinate of the pole
     *
     * @return The top coordinate
     */
    protected CRSCoordinate getTopCoordinate() {
        return this.topCoordinate;
    }

    /**
     * Returns the top coordinate of the pole in the given CRS
     *
     * @return The top coordinate
     */
    protected Coord3dDouble getTopCoordinate(String currentCRS) {
        if (this.topCoordinate == null) {
            return null;
        }
        return CRSTransform.transformCoordinate(this.topCoordinate.getCoordinate().copy(), this.topCoordinate.getCRS(), currentCRS);
    }

    /**
     * Returns the bottom coordinate of the pole
     *
     * @return The bottom coordinate
     */
    protected CRSCoordinate getBottomCoordinate() {
        return this.bottomCoordinate;
    }

    /**
     * Returns the bottom coordinate of the pole in the given CRS
     *
     * @return The bottom coordinate
     */
    protected Coord3dDouble getBottomCoordinate(String currentCRS) {
        if (this.bottomCoordinate == null) {
            return null;
        }
        return CRSTransform.transformCoordinate(this.bottomCoordinate.getCoordinate().copy(), this.bottomCoordinate.getCRS(), currentCRS);
    }

    /**
     * Returns all the attachment of the pole
     *
     * @return All the attachment of the pole
     */
    protected List<DetectedFeature> getAttachmentFeatures(String fileCRS, String objectCRS, String crs) {
        // attachments is assigned only in setAttachments and is null before that.
        List<DetectedFeature> list = new ArrayList<>();
        for (Attachment attachment : attachments) {
            list.add(attachment.getFeature(fileCRS, objectCRS, crs));
        }
        return list;
    }

    /**
     * Fits the inclination line of the pole through the centers of horizontal slices
     * and updates the top and bottom coordinates
     *
     * @param det The detector holding the parameters
     */
    protected void getInclination(Detector det) {
        double bufPole = det.detector.params._poleRadius;
        double hzSliceSize = det.detector.params._poleSlices;
        double zMin = det.detector.params._groundMargin;

        // Requires setDetected to have run after minZ and maxZ were known. Otherwise nothing is
        // fitted and the inclination stays unchanged.
        if(!this.isDetected())
            return;

        SpatialBounds bounds = SpatialBounds.fromCoordinate(centerCoordinate, bufPole, bufPole, 0);
        //get pole
        List<Coord3dDouble> oPole = Utils.getPoints(det.detector, bounds);
        if (oPole == null || oPole.isEmpty()) {
            return;
        }
        //determine the range of the z values in the pole
        SpatialBounds poleBoundZ = PointsUtils.getBounds(oPole);
        //find the inclination of this pole
        List<Coord3dDouble> sliceCenters = new ArrayList<>();
        // Slices start _groundMargin above the lowest point and step by _poleSlices, and empty
        // slices are skipped. E.g. lowest z 100, margin 0.5 and slice 1 give [100.5, 101.5],
        // [101.5, 102.5] and so on.
        for (double z = poleBoundZ.getMinZ() + zMin; z < poleBoundZ.getMaxZ(); z += hzSliceSize) {
            //get the points between zMin and zMax
            List<Coord3dDouble> ptPoly = Utils.getHorizontalSlice(oPole, z, z + hzSliceSize);
            //check that the polygon is not empty
            if (!ptPoly.isEmpty()) {
                sliceCenters.add(Utils.getAverage(ptPoly));
            }
        }
        OLine3D inclinationLine = null;
        try {
            inclinationLine = LineFinder.getLine(Utils.toOPoints(sliceCenters));
        }catch (Exception e){
            //no line could be fitted
        }
        // If no line could be fitted, any earlier inclination, top and bottom are kept. Otherwise
        // the line is trimmed to the projections of minZ and maxZ at the pole's x and y, so point0
        // is the bottom and point1 the top.
        if (inclinationLine == null) {
            return;
        }
        //find the bottom coordinate
        double t2 = inclinationLine.getProjection(
                new OPoint3D(centerCoordinate.getX(), centerCoordinate.getY(), this.minZ, true));
        //find the top coordinate
        double t1 = inclinationLine.getProjection(
                new OPoint3D(centerCoordinate.getX(), centerCoordinate.getY(), this.maxZ, true));
        //set the final inclination
        this.poleInclination = new OLine3D(inclinationLine.getPoint(t2), inclinationLine.getPoint(t1), true);
        //set the top and center coordinates
        this.topCoordinate = new CRSCoordinate(det.detector.DETECTOR_CRS, this.poleInclination.getPoint1().getCoordinate());
        //set the bottom and center coordinates
        this.bottomCoordinate = new CRSCoordinate(det.detector.DETECTOR_CRS, this.poleInclination.getPoint0().getCoordinate());
       }

    /**
     * Returns the pole Inclination or null
     *
     * @return The pole inclination
     */
    protected OLine3D getPoleInclination() {
        return this.poleInclination;
    }


    /**
     * Returns the coordinate of an attachment closest to the inclination line
     *
     * @param coords The points to use to find the cuclested point to the initial inclination line
     * @return The closest coordinate
     */
    private Coord3dDouble findClosestCoordinate(List<Coord3dDouble> coords) {
        // An empty list returns null. setAttachments calls this only when poleInclination is set,
        // so the 2D fallback serves other callers.
        double minDist;
        Coord3dDouble closestCoordinate = null;
        minDist = 0;
        if (poleInclination != null) {
            //loop over the attachment coordinates
            for (Coord3dDouble coord : coords) {
                //get the distance to the inclination line
                double dist = poleInclination.getDistance(
                        OPoint3D.fromCoordinate(coord, true));
                //set the closest coordinate
                if (closestCoordinate == null || dist < minDist) {
                    closestCoordinate = coord;
                    minDist = dist;
                }
            }
        } else {
            //loop over the attachment coordinates
            for (Coord3dDouble coord : coords) {
                //get the 2D distance to the pole center
                double dist = CoordinateUtils.distance2D(centerCoordinate, coord);
                //set the closest coordinate
                if (closestCoordinate == null || dist < minDist) {
                    closestCoordinate = coord;
                    minDist = dist;
                }
            }
        }
        return closestCoordinate;
    }

    /**
     * Returns the OLine3D of the pole or the inclination of already exists
     *
     * @return The OLine3D of the pole
     */
    protected OLine3D getPoleLine() {
        // Without an inclination, a vertical line from minZ to maxZ is built at the pole's x and
        // y, so maxZ must be set too. Returns null when there is neither an inclination nor a
        // minZ.
        if (this.poleInclination == null && this.minZ != null) {
            return new OLine3D(new OPoint3D(centerCoordinate.getX(), centerCoordinate.getY(), this.minZ, true),
                    new OPoint3D(centerCoordinate.getX(), centerCoordinate.getY(), this.maxZ, true), true);
        }
        return this.poleInclination;
    }

    /**
     * Creates the selection file of the pole and its attachments
     */
    protected void getSelection(String currentCRS, String selectionFile,Detector det) {
        //get the parameters
        boolean printPole = det.detector.params._printPole;
        boolean printPoleGround = det.detector.params._printPoleGround;
        boolean printPoleTop = det.detector.params._printPoleTop;
        boolean printAttachment = det.detector.params._printAttachments;
        // Parameters are read before this check, and poles that are not detected produce no
        // selection file.
        if(!this.isDetected())
            return;
        //print the pole
        SpatialBounds poleBounds = null;
        // Needs bottomCoordinate and topCoordinate to be set. The box covers the center,
        // bottom and top and is widened by width when it is known.
        if (printPole || printPoleGround || printPoleTop) {
            poleBounds = new SpatialBounds();
            poleBounds.addCoordinate(this.getCenterCoordinate());
            poleBounds.addCoordinate(CRSTransform.transformCoordinate(this.bottomCoordinate.getCoordinate(),
                    this.bottomCoordinate.getCRS(), det.detector.DETECTOR_CRS));
            poleBounds.addCoordinate(CRSTransform.transformCoordinate(this.topCoordinate.getCoordinate(),
                    this.topCoordinate.getCRS(), det.detector.DETECTOR_CRS));
            if (width != null) {
                poleBounds.extendMargin(width, false);
            }
        }
        SpatialBounds attachmentBounds = null;
        //print the attachments
        if (printAttachment) {
            attachmentBounds = new SpatialBounds();
            if (attachments != null) {
                for (Attachment attachment : attachments) {
                    attachmentBounds.add(attachment.getBounds());
                }
            }
        }
        //create the pole classifier
        PoleObjectClassifier poleClassifier = new PoleObjectClassifier(this, poleBounds, attachmentBounds,det);
        //create the selection file
        try {
            OPCFile.createSelectionFile(selectionFile, currentCRS,
                    poleClassifier.getAttribute(), poleClassifier, det.detector.getProgressMonitor());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        //close the pole classifier
        poleClassifier.close();
        // Runs even when creating the selection file failed, since that exception is only printed.
        if(attachments!=null){
            for(Attachment att:attachments){
                if(att.cableFormula!=null){
                    att.cableFormula.close();
                }
            }
        }
    }

    /**
     * Returns true if the given pixel is part of the pole, false otherwise
     *
     * @param p The pixel coordinate
     * @return True if part of the pole, false otherwise
     */
    protected boolean isCoordinatePole(Coord3dDouble p, String crs) {
        // Without an inclination or a width no point is classified as pole, even when minZ and
        // maxZ are known.
        if (this.poleInclination == null || this.width == null) {
            return false;
        }
        OPoint3D pointOnLine = OPoint3D.fromCoordinate(p, true);
        // A point counts only within 0.75 of the width from the inclination line, e.g. width 0.4
        // gives 0.3.
        double dist = poleInclination.getDistance(pointOnLine);
        //if p is too far from the pole line
        if (dist > 0.75 * this.width) {
            return false;
        }
        //get the projection parameter
        double t = poleInclination.getProjection(pointOnLine);
        // The point must project between the bottom and top parameters on the line. Both ends are
        // transformed into crs first.
        Coord3dDouble topPole = CRSTransform.transformCoordinate(this.topCoordinate.getCoordinate(),
                this.topCoordinate.getCRS(), crs);
        //if pixel is above the pole
        if (t > poleInclination.getProjection(OPoint3D.fromCoordinate(topPole, true))) {
            return false;
        }
        //if pixel is below the bottom of the pole
        Coord3dDouble bottomPole = CRSTransform.transformCoordinate(this.bottomCoordinate.getCoordinate(),
                this.bottomCoordinate.getCRS(), crs);
        if (t < poleInclination.getProjection(OPoint3D.fromCoordinate(bottomPole, true))) {
            return false;
        }
        return true;
    }

    /**
     * Returns true if the given point is a part of one of the attachment.
     * Using the bounding box to check if a point is closed to on of the attachment
     *
     * @param p The pixel coordinate
     * @return True if part of the pole, false otherwise
     */
    protected boolean isCoordinateAttachment(Coord3dDouble p, double radius, BlockIndex blockIndex, TileIndex tileIndex, CloudPoint point,Detector det) {
        if (attachments == null) {
            return false;
        }
        // The bounding box is checked first. The formula or the per-coordinate sphere test runs
        // only for points inside it.
        for (Attachment attachment : attachments) {
            //if the point is in the attachment bounding box
            if (attachment.getBounds().contains3D(p)) {
                if (attachment.cableFormula != null) {
                    // The value starts false, so a formula that throws leaves the point unmatched
                    // for this attachment and the loop continues.
                    AttributeValue value = new AttributeValue(false);
                    try {
                        attachment.cableFormula.getFormulaValue(blockIndex, tileIndex, point, value);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    if (value.getBoolean()) {
                        return true;
                    }
                } else {
                    ///if point is close enough to one of the attachment's coordinates
                    for (Coord3dDouble c : attachment.getCoordinates()) {
                        //if point in sphere of radius around the ann coordinate
                        if (CoordinateUtils.distance3D(c, p) <= radius) {
                            return true;
                        }
                    }
                    //else the point is NOT part of an attachment
                }
            }
        }
        return false;
    }

    /**
     * Returns all the attachments
     *
     * @return All the attachments
     */
    protected Attachment[] getAttachments() {
        return this.attachments;
    }

    /**
     * Sets the detected flag from the availability of the minimum and maximum z
     */
    protected void setDetected(){
        // Call after minZ and maxZ are filled by getPolesFromFile or getPoleAttributes.
        // getInclination and getSelection skip poles where this left false.
        if (this.minZ != null && this.maxZ != null) {
            this.detected=true;
        } else {
            this.detected=false;
        }
    }

    /**Gets the detected flag
     *
     * @return True if the pole is detected
     */
    protected boolean isDetected(){
        return this.detected;
    }

}
