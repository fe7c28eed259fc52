package com.torvibex.app.ext.feature_detection.cross_sections;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.detection.multiset.publics.MultisetWriteSimplified;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * class to detect potholes in road profile cross sections
 */

public class PotholeDetector {

    /**
     * Supplies the output parameters and the CRS names used by every method here.
     */
    private CrossSectionsDetector detector;

    /**
     * Create a new PotholeDetector
     */

    public PotholeDetector (CrossSectionsDetector d) {

	   this.detector = d;

    }



    /**
     * method for computing the slopes of the segments of each profile
     *
     * @param sections the CrossSections, stripped out of the MultiSet
     */

    protected void detectPotholesJVE(List<CrossSection> sections) {

	// This input should be used for detection

	String targetCRS = detector.params._targetCRS;
	String extensionDir = detector.params._extensionDir;
	String targetVectorDir = detector.params._targetDir;

	// Geometry is built in DETECTOR_CRS and transformed to targetCRS on output, so targetCRS falls
	// back to the point cloud CRS when unset.
	if (targetCRS == null) targetCRS = detector.POINTCLOUD_CRS; // first, default to the point cloud crs

	File targetVectorFile = new File(targetVectorDir);
	// Created up front because every output file below is placed under this directory.
	if (!targetVectorFile.exists()) targetVectorFile.mkdirs();

	// Each created and detected section gets its own project and output file; other sections
	// produce no output.
	for (int i=0; i < sections.size(); i++) {

	    CrossSection section = sections.get(i);

	    if (section.isCreated() && section.getProfile().isDetected()) {

		// The 3D and in-plane arrays are indexed in parallel, so the plane array must hold at
		// least as many points as the 3D one.
		Coordinate[] coordinatePositionsAbsolute = section.getProfile().getCoordinatesProfile3D();
			    /* only needed if doing angles in the plane */ Coordinate[] coordinatePositionsInPlane = section.getProfile().getCoordinatesProfilePlane();

		// A fresh definition per project. Its attribute order (angle, then absolute angle) must
		// match the Object[] values passed to AttributeSet.create.
		ModelDefinition modelDefinition = createModelDefinition();
		DetectedProject project = new DetectedProject(modelDefinition, targetCRS);
		project.setExtensionDirectory(extensionDir);
		// add line objects, coordinates transformed to the target crs
		for (int k = 0; k < (coordinatePositionsAbsolute.length-1); k++) {
		    // The angle in degrees comes from the in-plane 2D segment, while the stored geometry
		    // is the matching 3D segment.
		    OLine2D line2D = OLine2D.fromCoordinates(coordinatePositionsInPlane[k],coordinatePositionsInPlane[k+1]);
		    double angle = Math.toDegrees(line2D.getAngle()); // angle of this segment in the plane

		    // create a line from the coordinates
		    SpatialLine segmentLine = new SpatialLine(SPath.fromPart(SPart.fromCoordinates(new Coordinate[]{coordinatePositionsAbsolute[k],coordinatePositionsAbsolute[k+1]}, false)));

		    // add as object to the project file, with attributes
		    project.addObject(SpatialInformationObject.create(
			k+1,
			(SpatialLine) segmentLine.transformCRS(detector.DETECTOR_CRS, targetCRS),
			AttributeSet.create(modelDefinition.getAttributeSet(0), 0L, new Object[]{angle, Math.abs(angle)}, true)
		    ));
		}

		// save the project to the same directory as the CrossSection, with an unique filename
		File vectorFile = MultisetWriteSimplified.getProjectSubFile(targetVectorFile, "sections", section.getID(), "potholes.ovf");
		// write the file to the directory
		MultisetWriteSimplified.addVectorDataToProject(vectorFile, project);
		 }
	}
    }


    /**
     * method for detecting potholes by comparing slopes of adjacent profile
     * using angles to project points between successive pairs of profiles
     *
     * @param sections the CrossSections, stripped out of the MultiSet
     */

    protected void detectPotholesKDU1(List<CrossSection> sections) {


        // This input should be used for detection

        String targetCRS = detector.params._targetCRS;
        String extensionDir = detector.params._extensionDir;
        String targetVectorDir = detector.params._targetDir;

        if (targetCRS == null) targetCRS = detector.POINTCLOUD_CRS;

        File targetVectorFile = new File(targetVectorDir);
        if (!targetVectorFile.exists()) targetVectorFile.mkdirs();

        // Works on adjacent pairs (i, i+1). With fewer than two sections nothing is written, and
        // the last section only serves as the second of a pair.
        for (int i=0; i < sections.size()-1; i++) {

            // for each pair of adjacent profiles, compare slopes at each point
    	CrossSection section_vi = sections.get(i);
    	CrossSection section_vip = sections.get(i+1);

    	if (section_vi.isCreated() && section_vip.isCreated() &&
    		section_vi.getProfile().isDetected() && section_vip.getProfile().isDetected()) {

    		Coordinate[] coordinatePositionsAbsolute_1 = section_vi.getProfile().getCoordinatesProfile3D();
    		Coordinate[] coordinatePositionsAbsolute_2 = section_vip.getProfile().getCoordinatesProfile3D();

        	ModelDefinition modelDefinition = createModelDefinition();
		DetectedProject project = new DetectedProject(modelDefinition, targetCRS);
		project.setExtensionDirectory(extensionDir);

    		// for each point in s_i, project onto the polyline of s_i+1
		// and find the angle

		for (int k = 0; k < coordinatePositionsAbsolute_1.length; k++) {

		    // project the point onto the next profile
		    Coordinate c1 = coordinatePositionsAbsolute_1[k];
		    Coordinate c2 = projectOntoPolyline(c1, coordinatePositionsAbsolute_2);

		    if (c2 == null) { // this point does not hit the next profile
			continue;
		    }

		    OLine3D line1 = OLine3D.fromCoordinates(c1,c2);
		    // linev runs from c1 to the point over or under c2 at c1's height. The angle between
		    // line1 and linev is therefore the inclination from c1 to c2 against the horizontal.
		    OLine3D linev = OLine3D.fromCoordinates(c1, new Coord3dDouble(
			    c2.getX(), c2.getY(), c1.getZ()));

		    // Kept in radians here, so both attributes of this output hold radian values.
		    Double radianAngle = line1.getAngle(linev);

		    if (radianAngle == null) { // no intersection
			continue;
		    }

		    // create a line from the coordinates
		    SpatialLine segmentLine = new SpatialLine(SPath.fromPart(SPart.fromCoordinates(new Coordinate[]{c1, c2}, false)));

		    // add as object to the project file, with attributes
		    project.addObject(SpatialInformationObject.create(
				k+1,
				(SpatialLine) segmentLine.transformCRS(detector.DETECTOR_CRS, targetCRS),
				AttributeSet.create(modelDefinition.getAttributeSet(0), 0L, new Object[]{radianAngle, Math.abs(radianAngle.doubleValue())}, true)
		    ));
		}

		// save the project to the same directory as the section, with a specific filename
		File vectorFile = MultisetWriteSimplified.getProjectSubFile(targetVectorFile, "sections", section_vi.getID(), "potholesKDU.ovf");
		// write the file to the directory
		MultisetWriteSimplified.addVectorDataToProject(vectorFile, project);
    	 }
    	}
    }


    /**
     * method for detecting potholes by comparing slopes of adjacent profile
     * using angles to project points between successive pairs of profiles
     *
     * @param sections the CrossSections, stripped out of the MultiSet
     */

    protected void detectPotholesKDU(List<CrossSection> sections) {


        // This input should be used for detection

        String targetCRS = detector.params._targetCRS;
        String extensionDir = detector.params._extensionDir;
        String targetVectorDir = detector.params._targetDir;

        if (targetCRS == null) targetCRS = detector.POINTCLOUD_CRS;

        File targetVectorFile = new File(targetVectorDir);
        if (!targetVectorFile.exists()) targetVectorFile.mkdirs();

        // Collected across all section pairs and written once, to a single file, after the loop.
        List<Coord3dDouble> issuePoints = new ArrayList<Coord3dDouble>();

        for (int i=0; i < sections.size()-1; i++) {


            // for each pair of adjacent profiles, compare slopes at each point
    	CrossSection section_vi = sections.get(i);
    	CrossSection section_vip = sections.get(i+1);

    	if (section_vi.isCreated() && section_vip.isCreated() &&
    		section_vi.getProfile().isDetected() && section_vip.getProfile().isDetected()) {

    		Coordinate[] coordinatePositionsAbsolute_1 = section_vi.getProfile().getCoordinatesProfile3D();
    		Coordinate[] coordinatePositionsAbsolute_2 = section_vip.getProfile().getCoordinatesProfile3D();

        	ModelDefinition modelDefinition = createModelDefinition();
		DetectedProject project = new DetectedProject(modelDefinition, targetCRS);
		project.setExtensionDirectory(extensionDir);

    		// for each point in s_i, project onto the polyline of s_i+1
		// and find the angle

		double[] angles = new double[coordinatePositionsAbsolute_1.length];

		// Every slot of angles is filled. Points with no projection or no angle get 0.0, and those
		// zeros still count in the median below.
		for (int k = 0; k < coordinatePositionsAbsolute_1.length; k++) {

		    // project the point onto the next profile
		    Coordinate c1 = coordinatePositionsAbsolute_1[k];
		    Coordinate c2 = projectOntoPolyline(c1, coordinatePositionsAbsolute_2);

		    if (c2 == null) { // this point does not hit the next profile
			angles[k] = 0.0;
			System.out.println(" **** continue, proj2 == null, j " + k);
			continue;
		    }

		    OLine3D line1 = OLine3D.fromCoordinates(c1,c2);
		    OLine3D linev = OLine3D.fromCoordinates(c1, new Coord3dDouble(
			    c2.getX(), c2.getY(), c1.getZ()));

		    Double angle = line1.getAngle(linev);

		    if (angle == null) {
		    	// A null angle with parallel lines means c1 and c2 share a height, so the
		    	// inclination is zero.
		    	if (linev.isParallel(line1)) angle = 0.0;
		    }

		    if (angle == null) {
			System.out.println(" **** continue, angle == null, j " + k);
			angles[k] = 0.0;
			continue;
		    }

		    angles[k] = Math.toDegrees(angle);

		    // create a line from the coordinates
		    SpatialLine segmentLine = new SpatialLine(SPath.fromPart(SPart.fromCoordinates(new Coordinate[]{c1, c2}, false)));

		    // add as object to the project file, with attributes
		    project.addObject(SpatialInformationObject.create(
				k+1,
				(SpatialLine) segmentLine.transformCRS(detector.DETECTOR_CRS, targetCRS),
				AttributeSet.create(modelDefinition.getAttributeSet(0), 0L, new Object[]{angle, Math.abs(angle.doubleValue())}, true)
		    ));
		}

		// save the project to the same directory as the section, with a specific filename
		File vectorFile = MultisetWriteSimplified.getProjectSubFile(targetVectorFile, "sections", section_vi.getID(), "potholesKDU2.ovf");
		// write the file to the directory
		MultisetWriteSimplified.addVectorDataToProject(vectorFile, project);

		// after computing all angles, flag the points whose angle differs from the median by more than 2 degrees
		double medianAngle = Statistics.getMedian(angles);
		// The standard deviation is only printed; flagging uses the median alone.
		double sDev = Statistics.getSDev(angles);
		System.out.println("***** median "+medianAngle+"   sdev = "+sDev);
		Statistics.getAmplitude(angles);

		for (int k = 0; k < coordinatePositionsAbsolute_1.length; k++) {

		    // Example: with a median of 1.5 degrees, an angle of 4.0 is flagged (difference 2.5),
		    // while 3.4 is not (1.9).
		    if (Math.abs(angles[k]-medianAngle) > 2.0) {
			// The projection is recomputed here with the same inputs as in the first loop.
			Coordinate c1 = projectOntoPolyline(coordinatePositionsAbsolute_1[k], coordinatePositionsAbsolute_2);
			// midpoint between the point and its projection on the next profile
			double x = 0.5*(coordinatePositionsAbsolute_1[k].getX()+c1.getX());
			double y = 0.5*(coordinatePositionsAbsolute_1[k].getY()+c1.getY());
			double z = 0.5*(coordinatePositionsAbsolute_1[k].getZ()+c1.getZ());
			// Midpoints are converted to targetCRS before collection, matching the CRS passed when
			// the file is written.
			issuePoints.add(CRSTransform.transformCoordinate(new Coord3dDouble(x,y,z),detector.DETECTOR_CRS,targetCRS));
		    }
		}
    	 }
    	}

        // Called even when no point was flagged.
        FileUtils.printCoordinates(issuePoints, MultisetWriteSimplified.getProjectVectorFile(targetVectorFile,"potholes_point_issues.ovf").getAbsolutePath() ,targetCRS,null);

    }


    /**
     * Shared by the per-section outputs; the two attributes fix the value order as angle, then
     * absolute angle.
     */
    private static ModelDefinition createModelDefinition() {

    	// define ModelDefinition
    	AttributeSetDefinition attributes = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
    	attributes.add(FeatureAttributes.ANGLE_ATTRIBUTE);
    	attributes.add(FeatureAttributes.ABSOLUTE_ANGLE_ATTRIBUTE);


    	// need to create a definition to store the ObjectFeature
    	return ModelDefinition.create(
    	    1L,
    	    "Model",
    	    CoordinateModel.CM_3D,
    	    5,
    	    1,
    	    new AttributeSetDefinition[] {attributes});
        }


    /**
     * Returns the point of the polyline nearest to c, searching only the segments next to the
     * vertex closest in 2D. Needs at least two vertices, since polyline[1] or polyline[length-2]
     * is read.
     */
    private static Coordinate projectOntoPolyline( Coordinate c, Coordinate[] polyline) {

	OPoint3D p = OPoint3D.fromCoordinate(c,true);

	// find the closest point of the polyline
	int iClosest = 0;
	double dClosest = Double.MAX_VALUE;

	for (int i=0; i< polyline.length; i++) {
	    // This distance ignores height. Ties keep the earlier vertex because the comparison is
	    // strict.
	    double distance = CoordinateUtils.distance2D(c,polyline[i]);
	    if (distance < dClosest) {
		dClosest = distance;
		iClosest = i;
	    }
	}

	// At an end vertex only one neighbouring segment exists, so the point is projected onto it
	// alone.
	if (iClosest == 0) {
	    OLine3D seg = OLine3D.fromCoordinates(polyline[0],polyline[1]);
	    return seg.getProjectionPoint(p).getCoordinate();
	}
	if (iClosest == polyline.length-1) {
	    OLine3D seg = OLine3D.fromCoordinates(polyline[polyline.length-2],polyline[polyline.length-1]);
	    return seg.getProjectionPoint(p).getCoordinate();
	}

	OLine3D seg0 = OLine3D.fromCoordinates(polyline[iClosest-1],polyline[iClosest]);
	OLine3D seg1 = OLine3D.fromCoordinates(polyline[iClosest],polyline[iClosest+1]);

	// seg0 ends and seg1 starts at the closest vertex. The first test and the fallback therefore read
	// p0 against 1 and p1 against 0, both meaning that shared vertex.
	double p0 = seg0.getProjection(p);
	double p1 = seg1.getProjection(p);

	// segment between p0 and p1 contain the closest point
	if (p0 <= 1 && p1 < 0)
	    return seg0.getPoint(p0).getCoordinate();

	if (p0 > 1 && p1 <= 1)
	    return seg1.getPoint(p1).getCoordinate();

	// Otherwise pick the segment whose parameter lies nearer the shared vertex. For example, p0 =
	// 0.9 and p1 = 0.2 give 0.1 against 0.2, so seg0 is used.
	if (Math.abs(1-p0) < Math.abs(p1))
	    return seg0.getPoint(p0).getCoordinate();
	else
	    return seg1.getPoint(p1).getCoordinate();


    }

    /**
     * Test method to verify slopes algorithm
     *
     * @param section the CrossSection whose profile slopes are written
     * @param detector the detector providing the parameters and CRS
     */

    protected static void createSlopesFromProfile(CrossSection section, CrossSectionsDetector detector) {
	// This input should be used for detection

	String targetCRS = detector.params._targetCRS;
	String extensionDir = detector.params._extensionDir;
	String targetVectorDir = detector.params._targetDir;

	if (targetCRS == null) targetCRS = detector.POINTCLOUD_CRS; // first, default to the point cloud crs

	File targetVectorFile = new File(targetVectorDir);
	if (!targetVectorFile.exists()) targetVectorFile.mkdirs();


	// Returns only after the output directory exists, so it is created even for sections that
	// produce no file.
	if (!section.isCreated()) return;

	if (!section.getProfile().isDetected()) return;


	Coordinate[] coordinatePositionsAbsolute = section.getProfile().getCoordinatesProfile3D();
		    /* only needed if doing angles in the plane */ Coordinate[] coordinatePositionsInPlane = section.getProfile().getCoordinatesProfilePlane();

	ModelDefinition modelDefinition = createModelDefinition();
	DetectedProject project = new DetectedProject(modelDefinition, targetCRS);
	project.setExtensionDirectory(extensionDir);
	// add line objects, coordinates transformed to the target crs
	for (int i = 0; i < (coordinatePositionsAbsolute.length - 1); i++) {
	    OLine2D seg = null;
	    // A segment whose 2D line cannot be built is skipped. Object ids still follow i+1, so they
	    // can have gaps.
	    try {
	      seg = OLine2D.fromCoordinates(coordinatePositionsInPlane[i], coordinatePositionsInPlane[i + 1]);
	    } catch (Exception e) {}

	    if (seg!=null) {
		double angled = Math.toDegrees(seg.getAngle()); // angle of this segment in the plane

		// create a line from the coordinates
		SpatialLine segmentLine = new SpatialLine(SPath.fromPart(SPart.fromCoordinates(new Coordinate[]{
		    coordinatePositionsAbsolute[i], coordinatePositionsAbsolute[i + 1]}, false)));

		// add as object to the project file, with attributes
		project.addObject(SpatialInformationObject.create(
		    i + 1,
		    (SpatialLine) segmentLine.transformCRS(detector.DETECTOR_CRS, targetCRS),
		    AttributeSet.create(modelDefinition.getAttributeSet(0), 0L, new Object[]{angled, Math.abs(angled)}, true)
		));
	    }
	}

	// save the project to the same directory as the section, with a specific filename
	File vectorFile = MultisetWriteSimplified.getProjectSubFile(targetVectorFile, "sections", section.getID(), "profile_slopes.ovf");
	// write the file to the directory
	MultisetWriteSimplified.addVectorDataToProject(vectorFile, project);

	// slopes from the first point to the section center and from the center to the last point
        AttributeSetDefinition attributes1 = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        attributes1.add(FeatureAttributes.ANGLE_ATTRIBUTE);
        attributes1.add(FeatureAttributes.ABSOLUTE_ANGLE_ATTRIBUTE);
        // A third attribute is added, so this project uses its own definition instead of
        // createModelDefinition.
        attributes1.add(FeatureAttributes.ANGLE_FROM_CENTER_ATTRIBUTE);
        // need to create a definition to store the ObjectFeature
        ModelDefinition modelDefinition2 = ModelDefinition.create(
            1L, "Model", CoordinateModel.CM_3D, 5, 1, new AttributeSetDefinition[]{attributes1});
        DetectedProject project2 = new DetectedProject(modelDefinition2, targetCRS);
        project2.setExtensionDirectory(extensionDir);

        OPoint3D planeCenter = section.getPoint3D();
        OPoint2D planeCenter2 = null;
        // The center is converted into the plane's 2D frame, so its angles are measured in the
        // same frame as the profile points.
        if (planeCenter!=null) planeCenter2 = PlaneUtils.convertToPlanePoint(section.verticalPlane, planeCenter).to2D();
        OLine2D lineboucle0 = null;
        // If the section has no 3D point, planeCenter2 is null and this call throws. The catch
        // then leaves lineboucle0 null, so no object is added.
        try {
          lineboucle0 = OLine2D.fromCoordinates(coordinatePositionsInPlane[0], planeCenter2.getCoordinate());
        } catch (Exception e) {}
        if (lineboucle0!=null) {
	        // The first half stores its negated angle as angle-from-center. For an angle of 3.0
	        // the values are 3.0, 3.0 and -3.0.
	        double angledd = Math.toDegrees(lineboucle0.getAngle());// angle of this segment in the plane

            // create a line from the coordinates
            SpatialLine segmentLinev = new SpatialLine(SPath.fromPart(SPart.fromCoordinates(new Coordinate[]{
                    coordinatePositionsAbsolute[0], planeCenter.getCoordinate()}, false)));

            // add as object to the project file, with attributes
            project2.addObject(SpatialInformationObject.create(
                1L,
                (SpatialLine) segmentLinev.transformCRS(detector.DETECTOR_CRS, targetCRS),
                AttributeSet.create(modelDefinition2.getAttributeSet(0), 0L, new Object[]{angledd, Math.abs(angledd), (angledd * -1)},
                true)));
        }
        OLine2D lineboucle1 = null;
        try {
          lineboucle1 = OLine2D.fromCoordinates(planeCenter2.getCoordinate(), coordinatePositionsInPlane[coordinatePositionsInPlane.length-1]);
        } catch (Exception e) {}
        if (lineboucle1 != null) {
            // The center-to-last-point half keeps its angle unchanged as angle-from-center, unlike
            // the first half.
            double angle = Math.toDegrees(lineboucle1.getAngle()); // angle of this segment in the plane

            // create a line from the coordinates
            SpatialLine segmentLine1 = new SpatialLine(SPath.fromPart(SPart.fromCoordinates(new Coordinate[]{
                    planeCenter.getCoordinate(), coordinatePositionsAbsolute[coordinatePositionsAbsolute.length - 1]}, false)));

            // add as object to the project file, with attributes
            project2.addObject(SpatialInformationObject.create(
                2L,
                (SpatialLine) segmentLine1.transformCRS(detector.DETECTOR_CRS, targetCRS),
                AttributeSet.create(modelDefinition2.getAttributeSet(0), 0L, new Object[]{angle, Math.abs(angle), (angle)}, true)));

      }
      // Written even when neither half could be built.
      File vectorFile2 = MultisetWriteSimplified.getProjectSubFile(targetVectorFile, "sections", section.getID(), "profile_slopes_simplified.ovf");
      MultisetWriteSimplified.addVectorDataToProject(vectorFile2, project2);
    }
}
