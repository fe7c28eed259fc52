/*
 * Represents one cross section of a point cloud: a center point, the polygon area it covers and a
 * vertical plane, with left and right end points that are either supplied for a free section or
 * derived later. getSelection uses CrossSectionFormula to write a selection file that flags points
 * inside the area and within a height band, and getPointCloud turns that selection into an OPC
 * file, so it must run after getSelection. A CrossSectionProfile is then built by detectProfile or
 * loaded by updateProfile, and it supplies the left, center and right profile points. Angles to
 * neighbouring sections are set from outside, local slopes come from calculateAnglesProfile, and
 * all of them are exported by getSpatialInformationObjectPoint as attributed points.
 */
package com.torvibex.app.ext.feature_detection.cross_sections;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.detection.util.cross_section.SectionUtils;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.tool.message.Message;

import java.io.File;

public class CrossSection {

    private int sectionId;
    /**
     * point is the section center; pointLeft and pointRight start null and are filled either by
     * setFreeSectionPoints or by updateProfilePoints from the area boundary.
     */
    protected OPoint3D point, pointLeft, pointRight;
    /**
     * False from the constructor and set true only by setFreeSectionPoints.
     */
    protected boolean isFreeSection;
    protected SPath areaPath;
    protected OPlane3D verticalPlane;
    /**
     * These fields record the file and the filter settings of the last getSelection call.
     */
    protected String selectionFileCrossSection;
    protected double currentSectionHeight;
    protected Integer[] currentClassesInclude;
    protected Integer[] currentClassesExclude;
    protected String selectionFileProfile;
    private String pointCloudFile;
    private CrossSectionProfile profile;
    /**
     * Every angle starts as MISSING_VALUE, so any angle that was never set or calculated is
     * exported as missing.
     */
    private double angleNextLeft = FeatureAttributes.MISSING_VALUE, angleNextCenter = FeatureAttributes.MISSING_VALUE, angleNextRight = FeatureAttributes.MISSING_VALUE;
    private double anglePreviousLeft = FeatureAttributes.MISSING_VALUE, anglePreviousCenter = FeatureAttributes.MISSING_VALUE, anglePreviousRight = FeatureAttributes.MISSING_VALUE;
    private double angleLeft = FeatureAttributes.MISSING_VALUE, angleRight = FeatureAttributes.MISSING_VALUE, angleLeftToCenter = FeatureAttributes.MISSING_VALUE, angleRightToCenter = FeatureAttributes.MISSING_VALUE;

    public static String PROFILE_POSITION_LEFT = "Left";
    public static String PROFILE_POSITION_RIGHT = "Right";
    public static String PROFILE_POSITION_CENTER = "Center";

    /**
     * The constructor leaves pointLeft, pointRight and profile null, so the section counts as
     * created (it has an area path) but not detected.
     */
    public CrossSection(int Id,OPoint3D point,SPath areaPath,OPlane3D verticalPlane){
        this.sectionId = Id;
        this.point = point;
        this.areaPath = areaPath;
        this.verticalPlane = verticalPlane;
        this.isFreeSection = false;
    }

    protected boolean isCreated(){
        // A section counts as created only when it has an area path; the point getters and
        // exporters check this first.
        if(areaPath!=null)return true;
        else return false;
    }

    protected boolean isDetected(){
        // Without a profile, which exists only after detectProfile or a successful updateProfile,
        // the section is never detected.
        if(profile==null)return false;
        else return profile.isDetected();
    }

    protected int getID(){
        return sectionId;
    }

    //
    // Geometric descriptions
    // ----------------------

    // Model definition of polygonal areas
    //
    protected static ModelDefinition getModelDefinitionAreas() {
        //---------------------
        // Attribute sets
        //---------------------
        AttributeSetDefinition as0 = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        //--------------
        // Model
        //--------------
        return  ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 6, 2
                        , new AttributeSetDefinition[]{as0}
        );
    }

    //
    // Geometry of section area
    //
    protected SpatialInformationObject getSpatialInformationObjectArea(ModelDefinition model, String oCRS, String iCRS) {

        // With no area there is no polygon to export, so callers get null instead of an object.
        if (areaPath == null) return null;
        return SectionUtils.getSpatialInformationObjectSections(model, sectionId, areaPath, oCRS, iCRS);
    }

    //
    // Selection file
    // --------------

    //
    // Selection of cloud points
    //
    protected void getSelection(String selectionPath, CrossSectionsDetector params0) {
        // The height and the class filters come from the detector's parameters and are also stored
        // in fields, so the settings behind the current selection file can be read later.
        double height = params0.params._crossSectionHeight;
        Integer[] includeClasses = params0.params._classificationInclude;
        Integer[] excludeClasses = params0.params._classificationExclude;
        selectionFileCrossSection = selectionPath;
        currentSectionHeight = height;
        currentClassesInclude = includeClasses;
        currentClassesExclude = excludeClasses;
        Message.print(CrossSectionsDetector.MODULE, "Getting selection of cross section: " + sectionId + " with height: " + height + " m.");
        // The formula keeps points inside areaPath in plan view whose height is within half the
        // section height of the center; for a center at z 100 and a height of 2 m, that is z from
        // 99 to 101.
        CrossSectionFormula selectFormula = new CrossSectionFormula(areaPath, point, height, params0.DETECTOR_CRS, params0.POINTCLOUD_CRS, includeClasses, excludeClasses);
        try {
            // If writing the selection fails, the file name is cleared, so getPointCloud later
            // returns without doing anything.
            OPCFile.createSelectionFile(params0.pointCloud.getFileName(), selectionFileCrossSection, selectFormula.getAttribute(), selectFormula, null);
        } catch (Exception sf) {
            selectionFileCrossSection = null;
            sf.printStackTrace();
        }
        // close runs whether or not the selection succeeded, because the catch block does not
        // rethrow.
        selectFormula.close();
    }

    //
    // Create OPC cloud point file from selection
    //
    protected void getPointCloud(String opcFile, String layerId, CrossSectionsDetector p) {
        // This depends on a successful getSelection; when the selection failed or was deleted,
        // pointCloudFile stays unchanged.
        if (selectionFileCrossSection == null) return;
        pointCloudFile = opcFile;
        try {
            // Builds an OPC file from the original cloud and the selection flags; if this fails,
            // pointCloudFile is set to null.
            FileUtils.createOPCfromOPS(p.pointCloud.getFileName(), selectionFileCrossSection, pointCloudFile, layerId, p.getProgressMonitor());
        } catch (Exception poc) {
            pointCloudFile = null;
            poc.printStackTrace();
        }
    }
    //
    // Delete selection file
    //
    protected void deleteSelectionFile() {
        // Once the field is cleared, getPointCloud becomes a no-op until getSelection runs again.
        FileUtils.deleteFile(selectionFileCrossSection);
        selectionFileCrossSection = null;
    }

    //
    // Getters / Setters
    // -----------------
    protected String getSelectionFile(){
        return selectionFileCrossSection;
    }

    protected String getPointCloudFile(){
        return pointCloudFile;
    };


    //
    // Profile detection
    // -----------------
    protected void detectProfile(File fileDSM, String layerId, CrossSectionsDetector p) {

        // Each call replaces any earlier profile, including one loaded by updateProfile.
        profile = new CrossSectionProfile(this);
        profile.detect(fileDSM, layerId, p);
    }

    protected SpatialPoint getProfilePoint(String oCRS, String iCRS) {

        // Returns null unless a profile exists and reports itself as detected, and also when it
        // has no center point.
        if (profile == null || profile.isDetected() == false) return null;

        OPoint3D point3DCenter = profile.getPoint3DCenter();
        if (point3DCenter == null) return null;
        // The center is converted from oCRS to iCRS; this is the same argument order as in
        // getSpatialInformationObjectPoint.
        SpatialPoint spoint = SpatialPoint.create(CoordinateModel.CM_3D, CRSTransform.transformCoordinate(point3DCenter.getCoordinate(), oCRS, iCRS));

        return spoint;
    }

    protected OPoint3D getPoint3D(){
        // Like the left and right getters below, this gives null unless the section has an area
        // and a detected profile.
        if(this.isCreated()==false ||this.isDetected()==false) return null;
        else return profile.getPoint3DCenter();
    }

    protected OPoint3D getPoint3DLeft(){
        if(this.isCreated()==false ||this.isDetected()==false) return null;
        else return profile.getPoint3DLeft();
    }

    protected OPoint3D getPoint3DRight(){
        if(this.isCreated()==false ||this.isDetected()==false) return null;
        else return profile.getPoint3DRight();
    }

    /**
     * The next and previous angles are supplied from outside for each of the three profile
     * positions, and are exported as the ANGLE_NEXT and ANGLE_PREVIOUS attributes.
     */
    protected void setAngleNext(double left, double center, double right){
        this.angleNextLeft = left;
        this.angleNextCenter = center;
        this.angleNextRight = right;
    }
    protected void setAnglePrevious(double left, double center, double right){
        this.anglePreviousLeft = left;
        this.anglePreviousCenter = center;
        this.anglePreviousRight = right;
    }
    /**
     * Has the profile compute its slopes and then caches the four resulting angles; when the
     * section is not detected, the fields keep their earlier values.
     */
    protected void calculateAnglesProfile(){
        //Calculate Angles only if the profile exists
        if(this.isCreated()==false || this.isDetected()==false) return;
        else{
            profile.calculateSlopeLeftRight();

            angleLeft = profile.getAngleLeft();
            angleRight = profile.getAngleRight();
            angleLeftToCenter = profile.getAngleLeftToCenter();
            angleRightToCenter = profile.getAngleRightToCenter();
        }
    }

    protected void updateProfile(File fileProfile, String oCRS){
        // A missing file drops the profile, so isDetected becomes false for this section.
        if(fileProfile==null || !fileProfile.exists()){
            profile = null;
            return;
        }
        // Coordinates and CRS are both read from the file; an empty coordinate list or an
        // unreadable CRS also drops the profile.
        Coord3dDouble[] arrayProfile = FileUtils.getCoordinates3DFromFile(fileProfile.getAbsolutePath());
        String iCRS = null;
        try{
            iCRS = DataSetCRS.getResourceCRS(fileProfile.getAbsolutePath());
        }
        catch (Exception e){
            iCRS = null;
            e.printStackTrace();
        }
        if(arrayProfile==null || arrayProfile.length==0 || iCRS==null){
            profile = null;
            return;
        }
        else{
            // An existing profile object is reused and only its points are replaced; a new one is
            // created only when none exists.
            if(profile==null)profile = new CrossSectionProfile(this);
            profile.updateProfile(arrayProfile, iCRS, oCRS);
            return;
        }
    }
    protected CrossSectionProfile getProfile(){
        return profile;
    }

    //
    // Annotations/Attributes
    // ----------------------

    //
    // List of attributes for points
    //
    protected static AttributeDefinition[] getAttributesPoints() {
        // getSpatialInformationObjectPoint fills these six attributes, in this order, at positions
        // 1 to 6 of its value array, after the section id at position 0.
        AttributeDefinition[] attrList = new AttributeDefinition[6];
        attrList[0]=FeatureAttributes.ANGLE_NEXT_ATTRIBUTE;
        attrList[1]=FeatureAttributes.ANGLE_PREVIOUS_ATTRIBUTE;
        attrList[2]=FeatureAttributes.ANGLE_LEFT_ATTRIBUTE;
        attrList[3]=FeatureAttributes.ANGLE_RIGHT_ATTRIBUTE;
        attrList[4]=FeatureAttributes.PROFILE_POSITION_ATTRIBUTE;
        attrList[5]=FeatureAttributes.FEATURE_DETECTED_ATTRIBUTE;

        return attrList;
    }

    /**
     * Builds one exported point for the requested position. The Left position puts
     * angleLeftToCenter in the right-angle column and leaves the left one missing. The Center
     * position uses angleLeft and angleRight. The Right position puts angleRightToCenter in the
     * left-angle column and leaves the right one missing. The last value is the detected flag.
     */
    protected SpatialInformationObject getSpatialInformationObjectPoint(ModelDefinition model, String oCRS, String iCRS, String ProfilePosition, int pointID) {

        AttributeSet attr = null;
        OPoint3D point3D = null;
        Object[] objList = null;

        if (isCreated() && isDetected()) {
            // Positions are compared by reference, so callers must pass the PROFILE_POSITION
            // constants themselves.
            if (ProfilePosition == PROFILE_POSITION_LEFT) {
                objList = new Object[7];
                objList[0] = sectionId;
                objList[1] = angleNextLeft;
                objList[2] = anglePreviousLeft;
                objList[3] = FeatureAttributes.MISSING_VALUE;
                objList[4] = angleLeftToCenter;
                objList[5] = PROFILE_POSITION_LEFT;
                objList[6] = 1;
            } else if (ProfilePosition == PROFILE_POSITION_CENTER) {
                objList = new Object[7];
                objList[0] = sectionId;
                objList[1] = angleNextCenter;
                objList[2] = anglePreviousCenter;
                objList[3] = angleLeft;
                objList[4] = angleRight;
                objList[5] = PROFILE_POSITION_CENTER;
                objList[6] = 1;
            } else if (ProfilePosition == PROFILE_POSITION_RIGHT) {
                objList = new Object[7];
                objList[0] = sectionId;
                objList[1] = angleNextRight;
                objList[2] = anglePreviousRight;
                objList[3] = angleRightToCenter;
                objList[4] = FeatureAttributes.MISSING_VALUE;
                objList[5] = PROFILE_POSITION_RIGHT;
                objList[6] = 1;
            }
        }
        else{
            // A section that is not detected still exports its position, with every angle missing
            // and the detected flag set to 0.
            objList= new Object[7];
            objList[0] = sectionId;
            objList[1] = FeatureAttributes.MISSING_VALUE;
            objList[2] = FeatureAttributes.MISSING_VALUE;
            objList[3] = FeatureAttributes.MISSING_VALUE;
            objList[4] = FeatureAttributes.MISSING_VALUE;
            objList[5] = ProfilePosition;
            objList[6] = 0;
        }

        // The detected profile point for the position is used first.
        if (profile != null && profile.isDetected()) {
            if (ProfilePosition == PROFILE_POSITION_LEFT) point3D = profile.getPoint3DLeft();
            else if (ProfilePosition == PROFILE_POSITION_CENTER) point3D = profile.getPoint3DCenter();
            else if (ProfilePosition == PROFILE_POSITION_RIGHT) point3D = profile.getPoint3DRight();
        }

        // If the profile gave no point, the section's own center, left or right point is used
        // instead.
        if (point3D == null) {
            if (ProfilePosition == PROFILE_POSITION_LEFT) point3D = pointLeft;
            else if (ProfilePosition == PROFILE_POSITION_CENTER) point3D = point;
            else if (ProfilePosition == PROFILE_POSITION_RIGHT) point3D = pointRight;
            // When a detected profile lacks this particular point, the fallback point is marked
            // undetected (0) even though its angles were filled in.
            if (profile != null && profile.isDetected()) {
                objList[objList.length - 1] = 0;
            }
        }

        attr = AttributeSet.create(model.getAttributeSet(0), 0L, objList, true);
        // If there is no fallback point either, for example left and right before they are
        // derived, no object is returned.
        if (point3D == null) return null;
        return SpatialInformationObject.create(pointID,
                SpatialPoint.create(CoordinateModel.CM_3D, CRSTransform.transformCoordinate(point3D.getCoordinate(), oCRS, iCRS)), attr);
    }

    /**
     * A free section gets all three points from the caller, so updateProfilePoints skips deriving
     * the end points.
     */
    protected void setFreeSectionPoints(OPoint3D pleft, OPoint3D pcenter, OPoint3D pright){
        this.isFreeSection = true;
        this.pointLeft = pleft;
        this.point = pcenter;
        this.pointRight = pright;
    }

    protected void updateProfilePoints(double sectionWidth, CrossSectionsDetector p){
        // Missing end points are derived as follows: the center is moved into the vertical plane's
        // 2D coordinates, a line is drawn through it with a second point one unit further along X
        // at the same Y, both points are mapped back to world coordinates at plane height 0 and
        // reduced to 2D, and this line is clipped to the area.
        if(pointLeft==null || pointRight==null){
            // Horizontal line
            OPoint3D p0 = PlaneUtils.convertToPlanePoint(verticalPlane, point);
            //The Cross Section line passes through the center and has to be horizontal: same Y
            OLine2D crossSectionLine = new OLine2D(p0.to2D(),new OPoint2D(p0.getX()+1.0,p0.getY(),true),true);
            //Translate the horizontal line in planar coordinates back to world coordinates
            OPoint2D point3D1 = PlaneUtils.convertFromPlanePoint(verticalPlane,  crossSectionLine.getPoint0().to3D(0.0)).to2D();
            OPoint2D point3D2 = PlaneUtils.convertFromPlanePoint(verticalPlane,  crossSectionLine.getPoint1().to3D(0.0)).to2D();
            OLine2D polyLine = new OLine2D(point3D1, point3D2, true);

            // The clipped line's first point becomes pointLeft and its second pointRight.
            OLine3D croosSecPolyLine =  Utils.trimLineToPath(polyLine, areaPath);

            // If the line and the area give no result, the end points stay null.
            if(croosSecPolyLine!=null){
                pointLeft = croosSecPolyLine.getPoint0();
                pointRight = croosSecPolyLine.getPoint1();
            }
        }
        // The profile's own end points are updated only when a detected profile exists.
        if(isDetected()){
            profile.updateProfilePoints(pointLeft, pointRight, sectionWidth, p);
        }
    }
}
