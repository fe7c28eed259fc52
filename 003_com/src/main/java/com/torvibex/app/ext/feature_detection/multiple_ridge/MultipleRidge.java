/*
 * Holds one multi-line ridge as an ordered list of cross-section segments, each with one entry per
 * parallel line, and turns it into one feature per line. Segments are appended at the end (head)
 * or inserted at the front (tail), each reoriented to match its neighbour first, and the points of
 * interest of added segments are gathered on the way. Calls run in order: creation, segment
 * additions, createSingleRidges, setFeatureIDs, then getFeatures. Before createSingleRidges runs,
 * getFeatures returns null.
 */
package com.torvibex.app.ext.feature_detection.multiple_ridge;

import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.List;

public class MultipleRidge {
	private List<DRSegment> segments = new ArrayList<DRSegment>();
	private List<Coord3dDouble> intermediateResults = new ArrayList<Coord3dDouble>();
	/**
	 * Taken from the first segment and used as the line-index range for every segment and for
	 * srid.
	 */
	private int linesCount;
	private SingleRidge[] srid;
	private OLine3D direction;
	private SegmentProfile pro;
	private boolean closed;
	
	public MultipleRidge(DRSegment segment , OLine3D dir) {
		segments.add(segment);
		linesCount = segment.getLinesCount();
		direction  = dir;
	}
	
	/**
	 * For each line index, a ridge line fills original[x] and any other line fills perpend[x] with
	 * its point of interest, leaving the other array's slot null; the profile is built from both.
	 */
	protected static MultipleRidge create(Coord3dDouble[] nplanes,RSegment[] data,OLine3D dir,boolean borders){
		MultipleRidge rid = new MultipleRidge(DRSegment.create(nplanes, data, dir) , dir) ;
		
		DRSegment segment = rid.getFirstSegment(0); OPoint3D poi[] = new OPoint3D[segment.getLinesCount()];
		for( int x = 0 ; x < segment.getLinesCount() ; x ++){
			poi[x] = OPoint3D.fromCoordinate(segment.getLine(x).getPOI() , true);
		}
		OLine3D[] original = new OLine3D[segment.getLinesCount()];
		OPoint3D[] perpend = new OPoint3D[segment.getLinesCount()];
		for(int x = 0 ; x < original.length ; x++){
			if(segment.getLine(x).isRidge()){
				/* Set line */
				original[x] = segment.getLine(x).getLine();
			}else{
				perpend[x] = OPoint3D.fromCoordinate(segment.getLine(x).getPOI(), true);
			}
		}
		rid.pro = new SegmentProfile( original , perpend , borders  );
		return rid;
	}
	
	protected void addStart(Coord3dDouble[] nplanes){
		RSegment[] start = new RSegment[nplanes.length];
		for( int i = 0 ; i < nplanes.length ; i++){
			start[i]  = new RSegment(OPoint3D.fromCoordinate(nplanes[i], true));
		}
		// Start points go in front of all segments but, unlike addSegment, are not added to the
		// intermediate results.
		segments.add(0 , new DRSegment(start));
	}
	
	protected DRSegment getFirstSegment(int id){
		try{
			 return segments.get(0 + id);
		}catch(IndexOutOfBoundsException e){
			return null;
		}
	}
	
	/**
	 * Counts from the end, so id 0 is the last segment and id 1 the one before it; an empty list
	 * or an out-of-range id gives null.
	 */
	protected DRSegment getLastSegment(int id){
		try{ 
			return segments.get((segments.size()-1) - id );
		}catch(IndexOutOfBoundsException e){
			return null;
		}
	}
	
	protected DRSegment getSegment(int id){
		return segments.get(id);
	}

	/**
	 * Only ridge lines contribute, so the result can hold fewer than linesCount points. With dist
	 * 0.3 the line parameter is 1.2 at the head and -0.2 at the tail.
	 */
	protected Coord3dDouble[] getSearchPts(double dist , boolean head){
		List<Coord3dDouble> findat = new ArrayList<Coord3dDouble>();
		RSegment[] lines;
		if(head){
			for(RSegment line : (lines = segments.get(segments.size()-1).getLines())){
				if(line != null && line.isRidge()){
					findat.add(line.getLineCoord(1.5 - dist ));
				}
			}
		}else{
			for(RSegment line : (lines = segments.get(0).getLines())){
				if(line != null && line.isRidge()){
					findat.add(line.getLineCoord(0.5-1.0 + dist));
				}
			}
		}
		return findat.toArray(new Coord3dDouble[findat.size()]);
	}
	
	/**
	 * diff pushes the parameter further out: dist 0.3 and diff 1 give 2.2 at the head and -1.2 at
	 * the tail.
	 */
	protected Coord3dDouble[] getSearchPts(double dist , boolean head , int diff){
		List<Coord3dDouble> findat = new ArrayList<Coord3dDouble>(); RSegment[] lines;
		if(head){
			for(RSegment line : (lines = segments.get(segments.size()-1).getLines())){
				if(line != null && line.isRidge()){
					findat.add(line.getLineCoord(1.5 + diff - dist ));
				}
			}

		}else{
			for(RSegment line : (lines = segments.get(0).getLines())){
				if(line != null && line.isRidge()){
					findat.add(line.getLineCoord(0.5-1.0 - diff  + dist));
				}
			}
		}
		return findat.toArray(new Coord3dDouble[findat.size()]);
	}
	
	/**
	 * Only the first ridge line of the last segment is tested; with no ridge line the result is
	 * false.
	 */
	protected boolean checkDirection(){
		if(direction == null)return true;
		for(RSegment line : segments.get(this.segments.size()-1).getLines()){
			if(line != null && line.isRidge()){
				if(LineUtils.checkDirection(this.direction, line.getLine())){
					return true;
				}else{
					break;
				}
			}
		}
		return false;
	}
	
	protected void addSegment(DRSegment segment,boolean head){
		if(head){
			// Orientation is checked against the current end segment before insertion, so the new
			// segment is compared with its future neighbour.
			if(!Utils.checkDirection(segments.get(segments.size()-1) , segment)){
				segment.swapDirection();
			}
			segments.add(segment);
		}else{
			if(!Utils.checkDirection(segments.get(0) , segment)){
				segment.swapDirection();
			}
			segments.add(0,segment);
		}
		try{
			for(RSegment line : segment.getLines()){
				if(line != null && line.getPOI() != null){
					this.intermediateResults.add(line.getPOI());
				}
			}
			
		}catch(Exception e){ }
	} 
	
	
	protected void createSingleRidges(MultipleRidgeDetector rd){
		srid = new SingleRidge[linesCount];
		for(int i = 0 ; i < linesCount; i++){
			srid[i]  = new SingleRidge();
		}
		
		// With a single segment each line is just its two end coordinates, built without smoothing
		// or a ridge flag.
		if(segments.size() == 1){
			DRSegment segment = segments.get(0);
			for( int j = 0 ; j < linesCount ; j++){
				srid[j].add(segment.getLine(j).getLineCoord(0));
				srid[j].add(segment.getLine(j).getLineCoord(1));
				srid[j].buildFinalPoints(rd ,closed);
			}
			return;
		}
		for(int i = 0 ; i < segments.size(); i++){
			DRSegment current = segments.get(i);

			for(int j = 0 ; j < linesCount ; j++){
				RSegment seg = current.getLine(j);

				if( seg != null ){

					if( j == 0 ){
						srid[j].isRidge(seg.isRidge() , seg.getPlanes());
					}

					// On ridge lines the first segment adds its start and the last its end, while
					// middle segments add the point of interest; other lines always add the point
					// of interest.
					if( seg.isRidge() ){

						/* PUNTO DE COORDENADA DE LA LINEA */
						if( i == 0 ){
							srid[j].add(seg.getLineCoord(0));
						}else if( i == segments.size()-1 ){
							srid[j].add(seg.getLineCoord(1));
						}else{							
							srid[j].add(seg.getPOI());
						}
					}else{
						srid[j].add(seg.getPOI());
					}
				}
			}
		}

		/* build final lines and detect closure on the first one */
		for( int i = 0 ; i < srid.length ; i++){

			
			srid[i].buildFinalPoints(rd,closed);
			srid[i].smoothLine(rd);
			if(!this.closed && i == 0){
				if(srid[i].shouldBeClosed(rd.params._radiusSearch)){
					closed = true;
				}
			}
			// Once set, closed marks this line and every later one.
			if(closed){
				srid[i].setClosed();
			}
		}
	}

	/**
	 * IDs are consecutive: start 10 with three lines gives 10, 11 and 12.
	 */
	protected void setFeatureIDs(int start){
		if(srid == null || srid.length == 0)return;
		for(int i = 0 ; i < srid.length ; i++){
			srid[i].setFeatureID(start + i);
		}
		
	}
	
	protected SegmentProfile getSegmentProfile(){
		return this.pro;
	}
	
	protected boolean hasDirection(){
		if(direction != null){
			return true;
		}
		return false;
	}

	protected int countSegments(){
		if(this.segments == null){
			return 0;
		}
		return this.segments.size();
	}
	
	protected int getNumLines(){
		return linesCount;
	}
	
	protected List<Coord3dDouble> getIntermediateResults(){
		return new ArrayList<Coord3dDouble>(this.intermediateResults);
	}
	
	/**
	 * Uses the first ridge line index of the new segment, or 0 if none, and compares its point of
	 * interest with the same line's point in each stored segment.
	 */
	protected boolean checkClosed(DRSegment segment,boolean head,double tolerance){
		if(segments == null || segments.isEmpty()){
			return false;
		}else{
			int nr = 0;
			for(int i=0;i<linesCount;i++){
				if(segment.getLine(i) != null && segment.getLine(i).isRidge() ){
					nr = i;
					break;
				}
			}
			Coord3dDouble poi = segment.getLine(nr).getPOI();
			SpatialBounds env = SpatialBounds.fromCoordinate(poi, tolerance, tolerance,tolerance);
			boolean match = false;
			for(int j=0;j<segments.size();j++){
				if(!env.contains3D(poi))
					continue;
				
				double diff = CoordinateUtils.distance3D(poi, segments.get(j).getLine(nr).getPOI());
					// A distance equal to the tolerance still counts as a match, e.g. tolerance 2
					// and distance 2.
					if(!(diff > tolerance)){
						match = true;
						break;
					}
				
			}
			if(match){
				return true;
			}else{
				return false;
			}
		}
	}
	
	protected boolean isClosed(){
		return closed;
	}

	/**
	 * One feature per line, in line-index order.
	 */
	protected ArrayList<DetectedFeature> getFeatures( String sourceCRS , String targetCRS , String modelType ){
		if(this.srid == null || this.srid.length == 0)return null;

		ArrayList<DetectedFeature> mupFeaturList = new ArrayList<DetectedFeature>();
		for(SingleRidge sr : this.srid){
			mupFeaturList.add(sr.getFeature(sourceCRS, targetCRS, modelType));
		}
		return mupFeaturList;
	}
}
