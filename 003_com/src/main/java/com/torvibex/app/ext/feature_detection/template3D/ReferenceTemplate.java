package com.torvibex.app.ext.feature_detection.template3D;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class contains the outputs of templates.
 */

public class ReferenceTemplate {
	
	//Names
	public static String SHAPE_FILENAME = "template_shape.ovf";
	public static String ANCHORPTS_FILENAME = "anchorpts.ovf";
	public static String DIRECTION_FILENAME = "direction.ovf";
	
	/**
	 * lines and tolerances are parallel: tolerances[i] is the match distance for lines[i], and
	 * both arrays are filled together when loaded.
	 */
	private OLine3D[] lines;
	private double[] tolerances;
	/**
	 * Null when the template folder has no anchor file; an empty anchor file gives an empty array,
	 * not null.
	 */
	private OPoint3D[] anchorPoints;
	private OLine2D direction;
	private String templateId;
		
	//Params
	private double max2DDistance = 0D; //Max 2D distance between any two points
		
	/**
	 * Constructor which creates a template from data
	 */
	public ReferenceTemplate(String templateId, OLine3D[] lines, double[] tolerances, OPoint3D[] anchorPoints, OLine2D direction) {
		this.templateId = templateId;
		this.lines = lines;
		this.tolerances = tolerances;
		this.anchorPoints = anchorPoints;
		this.direction = direction;
	}
	
	/**
	 * Returns the ID of this template.
	 * (usually equal to the name of the folder)
	 */
	protected String getTemplateID() {
		return templateId;
	}
	
	/**
	 * Returns the larges 2D distance between any two points of this template.
	 */
	protected double get2DMaxDistance(double defaultVal) {
		//If not yet computed
		if(max2DDistance == 0D) {
			List<Coordinate> coords = new ArrayList<Coordinate>();
			//Get all points
			for (OLine3D line : lines) {
				coords.add(line.getPoint0().getCoordinate());
				coords.add(line.getPoint1().getCoordinate());
			}
			//Compute distance (2D)
			double maxdist = 0D;
			// Every ordered pair is compared, so each distance is computed twice. For example, 3
			// lines give 6 coordinates and 30 distance calls. Shared endpoints are counted once
			// per segment.
			for(int i = 0; i < coords.size(); i++) {
				for(int j = 0; j < coords.size(); j++) {
					if(i != j) {
						double dist = CoordinateUtils.distance2D(coords.get(i), coords.get(j));
						if(dist > maxdist) {
							maxdist = dist;
						}
					}
				}
			}
			//Set as new max
			max2DDistance = maxdist;
		}
		// Once stored, the default is kept, so later calls return the first default even if they
		// pass a different one.
		if(max2DDistance == 0D) {
			max2DDistance = defaultVal;
		}
		return max2DDistance;
	}
	
	/**
	 * Computes and returns an estimate of the best first projection of the template
	 */
	protected Projection getFirstProjection(Coord3dDouble refPoint, List<Coord3dDouble> coords, 
			double progressmax, TemplateDetector manager) {
		//Params
		double maxDist = manager.params._stepLine; //Max possible distance between coords 
		double angleStep = manager.params._stepAngle0; //In degrees

		//Output
		OLine3D[] best_lines = null;
		OPoint3D[] best_anchors = null;
		OLine2D best_direction = null;
		double bestQuality = 0D; //0-1, where 1 is complete matching
		OPoint3D refPoint3D = OPoint3D.fromCoordinate(refPoint, true);
		
		//Loop through all starting positions of all lines (stops when stopped or cancelled)
		double progInLoop = progressmax / (1D * lines.length);
		for (int i = 0; i < lines.length && !manager.monitorStopOrCancel(); i++) {
			//Get line, distance step
			OLine3D l = lines[i];
			// line_step is a fraction of line i, 0 to 1. With a step of 0.1 there are 10 start
			// positions, each reporting 2.5 progress in that example.
			double line_step = LineUtils.convertToLineDistance(l, 2D * maxDist); //Convert 'maxDist' into a distance along the line
			//Progress
			double distInLoop = progInLoop * line_step;		
			
			//Loop along line
			for (double pos = 0D; pos < 1D && !manager.monitorStopOrCancel(); pos+=line_step) {
				//Move line to starting position
				OPoint3D lineStart = l.getPoint(pos);
				// The same vector moves the lines, anchors and direction, so the three stay
				// aligned with each other for every candidate.
				OPoint3D transl = Utils.getVector(lineStart, refPoint3D);
				OLine3D[] tlines = RepositioningUtils.move(lines, transl);
				//Check if contains nearby point
				double qLine = RepositioningUtils.matchSegments(tlines[i], tolerances[i], line_step, coords);
				//If not, skip to next loop (will save computation time)
				if(qLine < 0.5) {
					//Progress
					manager.updateMonitorBy(distInLoop);
					// A candidate is skipped when line i alone matches under half of its samples,
					// which avoids scoring the full template and all its rotations.
					continue;
				}
				OPoint3D[] tstartingpoints = RepositioningUtils.move(anchorPoints, transl); //Translated starting points
				OLine2D tdirection = RepositioningUtils.move(direction, transl); //Translated direction
				//Register input as best rotation so far
				double q = RepositioningUtils.matchSegments(tlines, tolerances, maxDist * 2D, coords);
				if (q > bestQuality) {
					bestQuality = q;
					best_lines = tlines;
					best_anchors = tstartingpoints;
					best_direction = tdirection;
				}
				
				//Loop along different rotations
				for (double angle = angleStep; angle < 360D; angle+=angleStep) {
					//Rotate template
					OLine3D[] rlines = RepositioningUtils.rotate(tlines, tlines[i], angle);
					//Log quality
					q = RepositioningUtils.matchSegments(rlines, tolerances, maxDist * 2D, coords);
					// Rotation is about the axis of the translated line i through its first point.
					// For example, an angleStep of 30 tries 11 extra angles per start position.
					if (q > bestQuality) {
						bestQuality = q;
						best_lines = rlines;
						// Anchors and direction are rotated only when a new best is found, using
						// the same axis and angle as the lines.
						best_anchors = RepositioningUtils.rotate(tstartingpoints, tlines[i], angle); //Translated starting points
						best_direction = RepositioningUtils.rotate(tdirection, tlines[i], angle); //Translated direction
					}
				}
				//Progress
				manager.updateMonitorBy(distInLoop);
			}
		}
		
		//Check for cancellation
		if (manager.monitorCancel())
			return null;
		
		//If no line has a matching
		if(best_lines == null) {
			// Reached when every candidate scored 0, when there are no lines, or when work stopped
			// before any match. A stop that is not a cancel still returns the best found so far.
			return null;
		}
		
		//Set coordinates.
		return new Projection(best_lines, tolerances, best_anchors, best_direction, templateId);
	}
	
	/**
	 * @return	Whether the template has anchor points or not
	 */
	protected boolean hasAnchorPoints() {
		if(anchorPoints == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * @return	Whether the template has a direction or not
	 */
	protected boolean hasDirection() {
		if(direction == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * @return The direction of this template (if defined, null otherwise)
	 */
	protected OLine2D getDirection() {
		return direction;
	}
	
	/**
	 * Loads and returns the templates from the specified folder
	 * @param path		
	 * @param manager
	 * @return	The list of templates
	 */
	protected static List<ReferenceTemplate> getTemplates(String path, TemplateDetector manager) {
		List<ReferenceTemplate> templates = new ArrayList<ReferenceTemplate>();
		//Get files in folder
		File folder = new File(path);
		if(!folder.exists() || !folder.isDirectory()) {
			return templates;
		}
		String[] folderSons = folder.list();
		// Only the first entry decides the layout. If it is a folder, each subfolder is loaded as
		// one template and plain files beside them are ignored. Otherwise the folder itself is one
		// template.
		if(folderSons.length > 0 && new File(path, folderSons[0]).isDirectory()) {
			//is a list of folder, one for each template
			for (String folderSon : folderSons) {
				File newFolder = new File(path, folderSon);
				if(newFolder.isDirectory()) {
					// Folders without usable shape lines give null and are skipped.
					ReferenceTemplate t = loadTemplate(newFolder, manager.DETECTOR_CRS);
					if(t != null) {
						templates.add(t);
					}
				}
			}
		}
		else {
			//The folder contains all the shapefiles
			folder = new File(path);
			if(folder.isDirectory()) {
				ReferenceTemplate t = loadTemplate(folder, manager.DETECTOR_CRS);
				if(t != null) {
					templates.add(t);
				}
			}
		}
		return templates;
	}
	
	
	
	//***************************** LOADING METHODS *****************************
	
	private static ReferenceTemplate loadTemplate(File folder, String crsTarget) {
		List<OLine3D> allLines = null;
		List<Double> tol = null;
		Coord3dDouble[] anchorpts = null;
		OLine2D direction = null;
		//Read folder
		for (String file : folder.list()) {
			
			// File names match without regard to case. A failing file is only printed, so a
			// template can still load without anchors or direction.
			if(file.equalsIgnoreCase(SHAPE_FILENAME)) {
				allLines = new ArrayList<OLine3D>();
				tol = new ArrayList<Double>();
				try {
					// If reading fails part way, the segments added before the failure are kept.
					loadShapeFile(folder.getAbsolutePath() + "//" + file, crsTarget, allLines, tol);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			else if(file.equalsIgnoreCase(ANCHORPTS_FILENAME)) {
				try {
					anchorpts = loadAnchorPoints(folder.getAbsolutePath() + "//" + file, crsTarget);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			else if(file.equalsIgnoreCase(DIRECTION_FILENAME)) {
				try {
					direction = loadDirection(folder.getAbsolutePath() + "//" + file, crsTarget);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		//If no lines have been added
		if(allLines == null || allLines.isEmpty()) {
			// At least one line segment is required; anchors and direction are optional.
			return null;
		}
		//Convert to array
		OLine3D[] lines = allLines.toArray(new OLine3D[allLines.size()]);
		//Convert list of tolerances into an array
		double[] tolerances = new double[tol.size()];
		for (int i = 0; i < tol.size(); i++) {
			tolerances[i] = tol.get(i);
		}
		//Convert starting points to OPoint3D
		OPoint3D[] anchorPoints = null;
		if(anchorpts != null) {
			anchorPoints = new OPoint3D[anchorpts.length];
			if(anchorpts != null && anchorpts.length != 0) {
				for (int i = 0; i < anchorpts.length; i++) {
					anchorPoints[i] = OPoint3D.fromCoordinate(anchorpts[i], true);
				}
			}
		}
		//Create Template
		return new ReferenceTemplate(folder.getName(), lines, tolerances, anchorPoints, direction);
	}
	
	/**
	 * Loads a shapefile into a list of linestring and converts it to CRS transform
	 * @param filepath
	 * @param crsTarget
	 * @param lines		Output list of lines
	 * @param tol		Output list of tolerances (should be parallel to lines)
	 * @throws Exception 
	 */
	private static void loadShapeFile(String filepath, String crsTarget, List<OLine3D> lines, List<Double> tol) throws Exception {
		String crs = DataSetCRS.getResourceCRS(filepath);
		MemoryDataSet ds = MemoryDataSet.loadFile(filepath);
		// Only the first model, and below only the first part of each object, are read.
		Model m = ds.getModels()[0];
		//Load
		for (int i = 0; i < m.getObjectCount(); i++) {
			SpatialInformationObject o = m.getObject(i);
			if(o == null) {
				continue;
			}
			//Get coordinates and tolerance
			SPart p = o.getSpatialObject().getPath().getFirstPart();
			Coordinate[] inputCoords = p.listCoordinates();
			//Transform
			for (int j = 0; j < inputCoords.length; j++) {
				inputCoords[j] = CRSTransform.transformCoordinate(inputCoords[j], crs, crsTarget);
			}
			// The tolerance is the first attribute of the object, parsed as a double. A
			// non-numeric value throws and ends loading of this file.
			double tolerance = Double.parseDouble(o.getAttributeSetAt(0).getRawObject(0).toString());
			
			//Add line segments
			for (int j = 0; j < inputCoords.length-1; j++) {
				// A polyline of n coordinates gives n-1 segments, each with the object's
				// tolerance. For example, 4 coordinates give 3 lines and 3 tolerance entries.
				lines.add(OLine3D.fromCoordinates(inputCoords[j], inputCoords[j+1]));
				tol.add(tolerance);
			}
		}
	}
	
	/**
	 * Loads anchor points from a shapefile
	 * @param filepath
	 * @param crsTarget
	 * @return
	 * @throws Exception 
	 */
	private static Coord3dDouble[] loadAnchorPoints(String filepath, String crsTarget) throws Exception {
		Coord3dDouble[] anchorPoints = FileUtils.getCoordinates3DFromFile(filepath);
		String crs = DataSetCRS.getResourceCRS(filepath);
		//Transform
		for (int j = 0; j < anchorPoints.length; j++) {
			anchorPoints[j] = CRSTransform.transformCoordinate(anchorPoints[j], crs, crsTarget);
		}
		return anchorPoints;
	}
	
	/**
	 * Loads a direction from a shapefile (1 linestring)
	 * @param filepath
	 * @param crsTarget
	 * @return
	 * @throws Exception 
	 */
	private static OLine2D loadDirection(String filepath, String crsTarget) throws Exception {
		String crs = DataSetCRS.getResourceCRS(filepath);
		MemoryDataSet ds = MemoryDataSet.loadFile(filepath);
		Model m = ds.getModels()[0];
		//Load
		SpatialInformationObject o = m.getObject(0);
		//Get first part
		SPart p = o.getSpatialObject().getPath().getFirstPart();
		//Get coordinates
		OLine2D line = OLine2D.fromCoordinates(p.getCoordinate(0), p.getCoordinate(1));
		// Only the first two coordinates of the first object's first part define the direction.
		Coord2dDouble l0 = line.getPoint0().getCoordinate();
		Coord2dDouble l1 = line.getPoint1().getCoordinate();
		//Transform
		Coord3dDouble l03D = CRSTransform.transformCoordinate(l0, crs, crsTarget);
		// The ends are transformed as 3D coordinates and then brought back to 2D, dropping Z.
		Coord3dDouble l13D = CRSTransform.transformCoordinate(l1, crs, crsTarget);
		return new OLine2D(OPoint2D.fromCoordinate(l03D, true), OPoint2D.fromCoordinate(l13D, true), true);
	}
	

}
