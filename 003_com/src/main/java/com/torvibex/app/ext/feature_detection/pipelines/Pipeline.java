/*
 * Represents one detected pipeline as an ordered chain of segments and turns it into a detection
 * result. Segments are appended in order. createRepresentationLine joins their geometry into one
 * centre line, and setFeatureLegend computes the mean diameter and inclination; both must run
 * before getFeature or getModelLegend read those values. getFeature wraps the transformed line and
 * the legend attributes in a DetectedFeature under a model chosen by name. deleteHalfArc trims a
 * trailing arc to the half nearer the first point of the preceding segment's line.
 */
package com.torvibex.app.ext.feature_detection.pipelines;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.util.unit.UnitManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class Pipeline implements DetectionFeature.I_DetectionFeature {
	/** Feature id */
	private int featureId;
	/** Sub Pipelines */
	private List<PipelineSegment> segments = new ArrayList<PipelineSegment>();
	/** Center line of the pipeline */
	private SpatialLine representationLine;
	/** Pipeline legend information */
	private double meanDiameter;
	private double meanInclination;
	
	/**
	 * Constructor
	 * @param segment First segment.
	 */
	public Pipeline(PipelineSegment segment){
		// A pipeline is always created with one segment, so the list is never empty.
		segments.add(segment);
	}

	/**
	 * Add a segment to the pipeline
	 * @param segment
	 */
	protected void addSegment(PipelineSegment segment){
		segments.add(segment);
	}

	/**
	 * Create the representation line
	 */
	protected void createRepresentationLine(){
		// Each segment contributes one part, in list order. A part that fails to add is printed
		// and skipped, and the line is built from the remaining parts.
		SPath spath = new SPath(CoordinateModel.CM_3D);
		for(PipelineSegment segment : segments ){
			try { spath.addPart(segment.getSPart()); } catch(Exception e){ e.printStackTrace(); }
		}
		representationLine = new SpatialLine(spath);
	}
	/**
	 * Set pipeline legend values
	 * @param outputCRS 
	 */
	protected void setFeatureLegend(String outputCRS){
		// Example: straight segments with diameters 0.2 and 0.4 plus one arc give a mean of 0.3
		// before unit conversion, because arcs are skipped.
		meanDiameter = 0;
		meanInclination = 0;		
		int N = 0;
		int NInclination = 0;
		for(PipelineSegment segment : segments){
			if(segment.isArc()) {
				/** Arcs are not counted */
			} else { 
				meanDiameter += segment.getDiameter();
				N++;
				double inc;
				// A segment with NaN inclination still counts toward the diameter mean but not
				// toward the inclination mean, which is why there are two counters.
				if(!Double.isNaN(inc = segment.getInclination())){
					meanInclination += segment.getInclination(); NInclination++; 					
				}
			}
		}
		meanDiameter /= 1.0 * N;
		meanInclination /= 1.0 * NInclination;
		// Only the diameter goes through UnitManager for the output CRS; the inclination stays as
		// computed.
		meanDiameter = UnitManager.getNewValue(0, meanDiameter, outputCRS);
	}

	@Override
	public DetectedFeature getFeature(String outputCRS, String dataCRS, String outputModelName) {
		// The model kind follows outputModelName, and its first attribute set is filled with the
		// legend values. setFeatureLegend must have run first, or the legend holds zeros.
		Model model = getModel(outputModelName);
		AttributeSet fds = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0, getModelLegend(outputModelName), true);
		TreeMap<String, Object> properties = new TreeMap<String, Object>();
		// Requires createRepresentationLine to have run, because representationLine is null until
		// then.
		SpatialLine sln = (SpatialLine)representationLine.transformCRS(outputCRS, dataCRS);
		SpatialInformationObject spio = SpatialInformationObject.create(featureId, sln, fds);
		// The properties map stays empty, and the last argument is fixed at 100.
		DetectedFeature df = new DetectedFeature(model.getDefinition(), dataCRS, spio, properties, 100);
		return df;
	}

	/**
	 * Get a model corresponding to the attribute definitions
	 * @param oModelDefinitionName
	 * @return
	 */
	protected static Model getModel(String oModelDefinitionName) {
		DetectionAttributes.getAttributeSetDefinition();
		AttributeSetDefinition asd0 =  null;		
		// Detector-type names use the shared detection attribute set. Any other name gets a fresh
		// default set holding the diameter and inclination definitions.
		if (DetectionFeature.modelTypeDetector(oModelDefinitionName)) {
			asd0 = DetectionAttributes.getAttributeSetDefinition();
		} else {
			asd0 = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
			AttributeDefinition[] definitionList =  getAttributeDefinitionList();
			for(AttributeDefinition definition : definitionList) { asd0.add(definition); }
		}
		AttributeSetDefinition asd = asd0;
		Model model = Model.create(ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 5, 1, new AttributeSetDefinition[] { asd }));
		return model;
	}


	/**
	 * Get the list of attributes definition
	 * @return
	 */
	protected static AttributeDefinition[] getAttributeDefinitionList() {		
		// The order matches the non-detector legend array in getModelLegend: diameter first,
		// inclination second.
		return new AttributeDefinition[] {
				FeatureAttributes.DIAMETER_ATTRIBUTE,								
				FeatureAttributes.INCLINATION_ATTRIBUTE
		};		
	}

	@Override
	public DetectedFeature[] getFeatures(String outputCRS, String dataCRS, String outputModelName) {
		return null;
	}
	@Override
	public Object[] getModelLegend(String outputModelName) {
		Object[] legendAttributes = null;		
		// For detector models the two means are written as strings into a single legend object.
		// Otherwise the raw doubles are returned in attribute order.
		if (DetectionFeature.modelTypeDetector(outputModelName)) {
			List legendAttributesDefinitions = new ArrayList();
			List<String> legendAttributesValues = new ArrayList<String>();
			legendAttributesDefinitions.add(DetectionAttributes.getFD(FeatureAttributes.DIAMETER));
			legendAttributesValues.add("" + meanDiameter); 
			legendAttributesDefinitions.add(DetectionAttributes.getFD(FeatureAttributes.INCLINATION));
			legendAttributesValues.add("" + meanInclination);
			legendAttributes = new Object[] { DetectionFeature.createFeatureLegend(legendAttributesDefinitions, legendAttributesValues) };
		} else {
			legendAttributes = new Object[] { meanDiameter, meanInclination };
		}
		return legendAttributes;
	}
	@Override
	public Object[] getModelLegend(String outputModelName, int index) {
		return null;
	}

	@Override
	public void getIntermediateResults(	ArrayList<DetectedFeature> lastProfiles, ArrayList<SpatialInformationObject> lastSPIO,
			ArrayList<SpatialPoint> selectedPoints, ArrayList<SpatialLine> selectedLines, ArrayList<SpatialArea> selectedPlanes) {
		// Appends each segment's intermediate geometry to the caller's lists, in segment order.
		if(segments != null){
			for(PipelineSegment segment : segments){ 
				segment.getIntermediateResults(lastProfiles, lastSPIO, selectedPoints, selectedLines, selectedPlanes);

			}
		}
	}

	@Override
	public void setFeatureID(int id) {
		featureId = id;		
	}

	@Override
	public int getFeatureID() { return featureId; }


	protected void deleteHalfArc(){
		if(segments == null || segments.isEmpty()) return;
		// Precondition: a trailing arc needs a segment before it, since index size-2 is read.
		PipelineSegment lastSegment = segments.get(segments.size()-1);
		if(lastSegment.isArc()){
			PipelineSegment segmentBefore = segments.get(segments.size()-2);
			OLine3D segmentBeforeline = segmentBefore.getLine();
			Coordinate[] arcCoordinates = lastSegment.getArc().listCoordinates();
			// Integer division keeps half the points, rounded down, so an arc of 7 coordinates
			// keeps 3.
			Coordinate[] result = new Coordinate[arcCoordinates.length/2];
			double D1 = CoordinateUtils.distance3D(arcCoordinates[0], segmentBeforeline.getPoint1().getCoordinate());
			double D2 = CoordinateUtils.distance3D(arcCoordinates[arcCoordinates.length-1], segmentBeforeline.getPoint1().getCoordinate());
			// The arc end closer to the preceding segment's first point decides which half is
			// kept. For a 6-point arc, D1 < D2 keeps indices 0..2; otherwise it keeps indices
			// 3..5.
			if(D1 < D2){
				/** Keep only the first points */
				for(int i = 0; i<result.length; i++ ){ result[i] = arcCoordinates[i]; }
			} else {
				/** Keep only the last points */
				for(int i = 0; i<result.length; i++ ){  result[i] = arcCoordinates[arcCoordinates.length - result.length + i]; }
			}
			// The trimmed coordinates replace the segment's arc, so a later
			// createRepresentationLine uses the shorter arc.
			lastSegment.setArc(SPart.fromCoordinates(result, false));
		}
	}
}
