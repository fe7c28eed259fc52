package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.app.ext.feature_detection.detection.SeedPoint;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A cluster of 3D points that may be a pole. scan vets it and, when every check passes, hands a
 * Pole to the detector. The other methods reshape the point set before or after that.
 */
public class Candidate {

	private List<Coord3dDouble>   points;    // the points of the Candidate
	private SpatialBounds bounds;    // the boundary of the Candidate
	private PoleDetector  detector;
	
	public Candidate(List<Coord3dDouble> points, PoleDetector detector) {
		
		// The list is kept by reference, not copied. scan, removeAttachments and trimCandidate
		// remove from it in place, so the caller's list shrinks with them.
		this.points=points;
		this.detector=detector;
		
		// bounds is set here and otherwise only in extend. scan, removeAttachments and
		// trimCandidate change points without recomputing it.
		bounds=Utils.getBounds(this.points);
		
	}


    /*******************************************************************
    @fn scan
    @brief This function processes the Candidate for detection
    @param sbCell = active grid cell (may be null)
           maxDistToFloor = maximum distance to the floor
           val = conditions used to vet the Candidate
           candidateRejectionDescription = receives rejection messages (may be null)
           seedPointInfo = seed point of the detection (may be null)
    @return
      true = the detection was successful
      false = the detection was not successful
    *******************************************************************/
	protected boolean scan(SpatialArea sbCell, double maxDistToFloor, Conditions val,
						   List<String> candidateRejectionDescription, SeedPoint seedPointInfo) {
		
		double _sliceWidth=detector.params._poleSliceZRange;		
		
		boolean isSeedPointDetection= (seedPointInfo!=null);

		/**
		 * calculate the overlap between the shape "this" and the active grid cell
		 */
		
		if (sbCell!=null) {
			
			if (sbCell.hasOverlap(bounds)) {

                // determine if the bounding box is completely contained or if only part of the points are within the grid

                boolean isEntireCandidateInside = true;

                // Only the XY footprint corners are tested. If all four lie in the cell, the whole
                // candidate is inside in plan and no per-point clipping is needed.
                Coord2dDouble[] boundingBoxPoints = {
                        new Coord2dDouble(bounds.getMinX(), bounds.getMinY()), // Vertex 0 = lower left
                        new Coord2dDouble(bounds.getMaxX(), bounds.getMinY()), // Vertex 1 = lower right
                        new Coord2dDouble(bounds.getMaxX(), bounds.getMaxY()), // Vertex 2 = upper right
                        new Coord2dDouble(bounds.getMinX(), bounds.getMaxY())  // Vertex 3 = upper left
                };
                for (int i=0; i<4; i++) {
                    Coord2dDouble coordinate = boundingBoxPoints[i];
                    SpatialBounds point = SpatialBounds.fromCoordinate(coordinate, 0, 0, 0);
                    if (!sbCell.hasOverlap(point)) {
                        isEntireCandidateInside = false;
                        break;
                    }
                }
        				
				/* only scan the points within the cell */
				if (!isEntireCandidateInside) {
					// Removals are collected first and applied after the loop, so the list is not
					// changed while it is being iterated.
					List<Coord3dDouble> pointsToRemove=new ArrayList<Coord3dDouble>();
					Iterator it=points.iterator();		
					while(it.hasNext()) {
						Coord3dDouble coord=(Coord3dDouble)it.next();
						
						SpatialBounds point = SpatialBounds.fromCoordinate(coord, 0, 0, 0);
						
						if (!sbCell.hasBoundingBoxOverlap(point)) {
							pointsToRemove.add(coord);
						}	
						
					}
					
					points.removeAll(pointsToRemove);					
				}
				
				
			} else {
			
				/* the bounds of the points is not located within the grid cell */
				
				points.clear();
			}
		}		
		
		
		
		if (bounds.isInvalid()) {
			/*
			 * the Candidate is invalid: stops 
			 * the detection procedure and sets an alert
			 */
			if (candidateRejectionDescription!=null) {
				ErrorMessages.candidateBoundsInvalid(points.size(), candidateRejectionDescription, isSeedPointDetection);
			}
			
			return false;		
		} /*
		 * verify the height of the candidate
		 */
		else if (!val.checkCellHeight(bounds, candidateRejectionDescription, isSeedPointDetection)) {
			return false;
		}


        /********************************
         * Slicing the candidate,
			* we divide it in slices with height equal to "sliceWidth"
        *******************************/

		List<Circle> circleSlices = new ArrayList<Circle>();
		
		// _poleSliceZRange must be greater than 0, or this loop never ends. For example, Z from 0
		// to 1.0 with width 0.25 gives slices starting at 0, 0.25, 0.5 and 0.75.
		for (double sliceInitWidth = bounds.getMinZ(); sliceInitWidth < bounds.getMaxZ(); sliceInitWidth += _sliceWidth) {

			List<Coord3dDouble> slice=Utils.getHorizontalSlice(points, sliceInitWidth, sliceInitWidth+_sliceWidth);
			
			if(slice.isEmpty()){
				
				circleSlices.add(null);				
				
			}			
			circleSlices.add(Circle.fitCircle(slice));
		}
		

		/*
		 * Restricts the bounds of the candidates to a region in which we have 
		 * at least "poleMinZRange" of real points.
		 */

		List<Circle> bestRun=selectBestCircleRun(circleSlices, val, candidateRejectionDescription, isSeedPointDetection);
		
		if(bestRun==null){
			return false;
		}

		// The checks run in this order and the first failure returns false. So at most one of
		// these checks adds a rejection message per call.
		if (!val.checkMinNumPts(bestRun, candidateRejectionDescription, isSeedPointDetection)) {
			return false;
		} else if (!val.checkCirclesDiams(bestRun, candidateRejectionDescription, isSeedPointDetection)) {
			/*
			 * verify the diameter of the circle fitted to each slice
			 * (this calculation is done with the coordinates of the slice)
			 */
			return false;
		} else if (!val.checkPoleWidth(bestRun, candidateRejectionDescription, isSeedPointDetection)) {
			//verify the width of the "pole"
			return false;
		} else if (!val.checkMatchSobreposition(bestRun, candidateRejectionDescription, isSeedPointDetection)) {
			// verify the similarity between 2 consecutive slices
			return false;
		} else {		
			/*
			 * Prepares a Pole object with the points of the Candidate that
			 * successfully passed the vetting procedure.	 		
			 */
			
			this.points=Utils.getCoordinates(bestRun);
			
			// By this point points holds only the coordinates of the best run, so the neighborhood
			// and floor checks see the trimmed candidate.
			if(!val.checkNeighborhood(this, candidateRejectionDescription, isSeedPointDetection)){
				
				return false;
			}
										
			if(detector.params._removeFarFromGround) {
				/**
				 * verify if the points of the circle are close to the ground. 
				 */
				if(!val.checkDistanceFloor(this,maxDistToFloor, candidateRejectionDescription, isSeedPointDetection)) {
					return false;
				}
			}			
			 	
		}

		/*
		 * if all verifications were concluded with successes, the pole is 
		 * marked as detected
		 */		
		
		Pole poleDetected=new Pole(this);

		
		/********************************
		 * verify the height of the pole and vetting the Candidate as pole(!)
		 *******************************/		
		
		poleDetected.calculateWidthAndInclination(detector.params._poleSliceZRange);		
		
		// Width and inclination are computed before this check, and the Pole is built from the
		// already trimmed points.
		if(!val.checkPoleHeightAfterScanningRange(poleDetected, candidateRejectionDescription, isSeedPointDetection)) {
			
			return false;
		}
				
		/********************************
		 * 
		 * Vetting the Pole with other removal filters.		 
		 *******************************/

		/*
		 *  if the Pole been identified as a fence, it should be excluded
		 *   from the detected poles and the FALSE information returned.
		 */ 
		
		FenceFilter fence=new FenceFilter(detector);		
		
		// The fence filter always runs. The tree and sign filters below run only when their
		// parameter is set. A filter returning true means the candidate is rejected.
		if(fence.filter(poleDetected,candidateRejectionDescription, isSeedPointDetection)) {
			
			return false;
		}
		
		/*
		 * if the element was not removed by the Fence Filter, send it the
		 * Tree Filter, which verify trees, shrubs and bushes			
		 * If the Pole been identified as a tree, it should be excluded
		 * from the detected poles and the FALSE information returned
		 */

		TreeFilter treeFilter=new TreeFilter(detector);
		// Short-circuit evaluation: the filter is created every time but only runs when
		// _removeTrees is set.
		if (detector.params._removeTrees && treeFilter.filter(poleDetected, candidateRejectionDescription, isSeedPointDetection)){
			return false;
		}
		
		/*
		 * if the element was not removed by the Tree Filter, it should be 
		 * send it the Sign Filter
		 * If the Pole been identified as a traffic sign, it should be excluded
		 * from the detected poles and the FALSE information returned
		 */

		SignFilter sign=new SignFilter(detector);
		if (detector.params._removeSigns && sign.filter(poleDetected,candidateRejectionDescription, isSeedPointDetection)){
			return false;
		}
		
		if (seedPointInfo!=null) {
			poleDetected.setSeedPointInfo(seedPointInfo);
		}

		/********************************
		 * 
		 * verification finalized
		 * this pole not required more verification.
		 * add this pole in the set of vetted poles (ACCEPTED POLE)
		 *******************************/
		
		detector.addPole(poleDetected);
		// Unlike the rejection calls, this call is made even when candidateRejectionDescription is
		// null.
		ErrorMessages.featureIsDetected(candidateRejectionDescription);
		
		return true;	
		
	}
	
	/**
	 * Groups the non-null slice circles, in slice order from bottom to top, into runs of
	 * neighbouring circles. It then drops runs that fail checkPoleHeight and returns the tallest
	 * remaining run. It returns null when no run is left.
	 */
	private List<Circle> selectBestCircleRun(List<Circle> circleSlices, Conditions val, List<String> candidateRejectionDescription, boolean isSeedPointDetection) {
		List<Coord3dDouble> coordinates=new ArrayList<Coord3dDouble>();
		Circle circle;
		for(int i=0;i<circleSlices.size();i++){
			circle=circleSlices.get(i);
			if(circle!=null){
				coordinates.addAll(circle.getCoordinates()); 								
			}					
		}
		
		SpatialBounds polyBounds=null;
		double candidateHeight=0.0; 
		
		// If the bounds cannot be computed, the height becomes 0. Then every ratio below is
		// Infinity or NaN (0/0), so every pair of circles splits.
		try{
			polyBounds=Utils.getBounds(coordinates);
			candidateHeight=polyBounds.getSizeZ();			
		}catch(Exception e){
			candidateHeight=0.0;
		}  
		                                                                                                   				
		List<List<Circle>> candidates=new ArrayList<List<Circle>>(); 
		List<Circle> candidate=new ArrayList<Circle>();				
				
		for(int i=0;i<circleSlices.size();i++){
			
			if(circleSlices.get(i)!=null){
				if(candidate.isEmpty()){					
					
					candidate.add(circleSlices.get(i));
					
				}else{
					// Null slices are skipped without ending a run. Only this distance, taken
					// relative to the height of all fitted points, decides where a run ends.
					double centerDist=Points3D.distance(new ArrayList(candidate.get(candidate.size()-1).getCoordinates()),
										new ArrayList(circleSlices.get(i).getCoordinates()),CoordinateModel.CM_3D).doubleValue();
				
					// Example: a distance of 0.5 over a height of 2.0 gives 0.25. The run ends if
					// this is greater than or equal to _poleMaxEmptySpacePercent_p.
					double percentage=centerDist/candidateHeight;
				
					if(Double.isNaN(percentage)||percentage>=detector.params._poleMaxEmptySpacePercent_p){                                                                              
						// The circle that caused the split is not placed in the new run. The next
						// non-null circle starts it.
						candidates.add(candidate);					
						candidate=new ArrayList<Circle>();					
					}else{						
						candidate.add(circleSlices.get(i));											
					}					
				}
			}				
		}
		
		// The last open run is never closed by a split, so it is added here.
		if(!candidate.isEmpty()) {
			candidates.add(candidate);
			candidate=new ArrayList<Circle>();			
		}
		
		// This happens only when there are no non-null circles at all.
		if(candidates.isEmpty()){
			
			if (candidateRejectionDescription!=null) {
				ErrorMessages.zeroCandidatesToBestPole(detector.params._poleMinZRange, detector.params._poleMaxEmptySpacePercent_p, candidateRejectionDescription, isSeedPointDetection);
			}
			
			return null;
		}		
		
		/*
		 * Each Candidate that is Not verified for minimum height "poleMinZRange"
		 *  should be removed from the list 
		 */		
		
		List<List<Circle>> candidatesToRemove=new ArrayList<List<Circle>>();			
		
		for(int i=0; i<candidates.size(); i++){
			
			List<Coord3dDouble> verifyList=new ArrayList<Coord3dDouble>();
			
			List slice=candidates.get(i); 
			
			for(int j=0; j<slice.size(); j++){
				
				verifyList.addAll(((Circle)slice.get(j)).getCoordinates());							
			}			
						
			if(!val.checkPoleHeight(verifyList, candidateRejectionDescription, isSeedPointDetection)){
				candidatesToRemove.add(slice);					
			}			
		}
		
		candidates.removeAll(candidatesToRemove);		
		
		if(candidates.isEmpty() && candidateRejectionDescription!=null) {
			ErrorMessages.zeroCandidatesToBestPole(detector.params._poleMinZRange, detector.params._poleMaxEmptySpacePercent_p, candidateRejectionDescription, isSeedPointDetection);		
		}		
		
		if(candidates.isEmpty()){
			return null;
		}
		
		// With a single surviving run, the tallest-run search is skipped.
		if(candidates.size()==1){
		
			return candidates.get(0);
		}		
		
		List bestPole=null;
		double poleHeight=0.0;
		

        /******************************* Seleção das melhores Candidates
        *******************************/

		/* Caso mais de duas Candidates atenda aos requisitos iniciais, apenas o que possuir maior altura será selecionado
		   para prosseguir nas verificações. */		
		 
		for(int i=0; i<candidates.size();i++){			
			
			List<Coord3dDouble> verifyList=new ArrayList<Coord3dDouble>();			
			
			for(int j=0;j<candidates.get(i).size();j++){
				Circle circle2=candidates.get(i).get(j);
				verifyList.addAll(circle2.getCoordinates());
			}
			
			SpatialBounds bb=Utils.getBounds(verifyList);
			double height=bb.getSizeZ();			
			
			// The comparison is strict, so on equal heights the lower run, found earlier, is kept.
			if(bestPole==null || height>poleHeight) {
				bestPole=candidates.get(i);
				poleHeight=height;				
			}						
		}
				
		return bestPole;	
	}

	/*******************************************************************
	@fn getCoordinates
	@brief Get the coordinates related to this object
	@param none
	@return List<Coord3dDouble> points = points related to this object
	*******************************************************************/
	protected List<Coord3dDouble> getCoordinates() {
		
		return points;
	}
	
	/**
	 * A copy is passed, so whatever Utils.getDiam does to its argument leaves points unchanged.
	 */
	protected double getMaxDiam() {
		
		List<Coord3dDouble> tmpPoints=new ArrayList<Coord3dDouble>(this.points);
		
		OLine2D diam=Utils.getDiam(tmpPoints);
		
		return diam.getLength();
		
	}

    /*******************************************************************
    @fn extend
    @brief This function extends the Candidate with outlier nearby points
    @param List<Coord3dDouble> overPoints	= points of the over height grid
          double pointSpaceMeters		= space of the over height grid
    @return none
    *******************************************************************/
    protected void extend(List<Coord3dDouble> overPoints, double pointSpaceMeters) {
			
		/*
		 * This method performs the slicing of the area where the candidate is located, besides this any point of overPoints
		 * which is nearby the Candidate slice points is moved from overPoints to the Candidate.
		 * This method is designed to catch outliers that are nearby the Candidate.
		 */		

		double _sliceWidth=detector.params._poleSliceZRange;
		
		List<Coord3dDouble> finalPoints=new ArrayList<Coord3dDouble>();       
		
		for (double i=bounds.getMinZ(); i<bounds.getMaxZ(); i+=_sliceWidth) {
			
			List<Coord3dDouble> pointsGrid=Utils.getHorizontalSlice(points, i, i+_sliceWidth);			
			List<Coord3dDouble> overGrid=Utils.getHorizontalSlice(overPoints, i, i+_sliceWidth);
			
			// A slice is skipped only when it has neither candidate points nor over-height points.
			if(pointsGrid.isEmpty() && overGrid.isEmpty()) {
		    	
		    	continue;
		    }		
			
			SpatialBounds sb=Utils.getBounds(pointsGrid);
						
			boolean go=true;
			
			// Region growing: each pass widens the search box by pointSpaceMeters and accepts
			// over-points within pointSpaceMeters in 3D of any current slice point. Accepted
			// points join pointsGrid, so the next pass can reach further from them. Every pass
			// that continues removes at least one point from overPoints, so the loop ends.
			while(!overPoints.isEmpty() && go) {
				
				sb.extendMargin(pointSpaceMeters, false);
				
				List<Coord3dDouble> overForCheck=Utils.getPointsBounds(overPoints, sb);				
				
				List<Coord3dDouble> outliersToAdd=new ArrayList<Coord3dDouble>();
				
				for(Coord3dDouble coord2:overForCheck) {																	
					
					for(Coord3dDouble coord1:pointsGrid) {						
						
						
						if (CoordinateUtils.distance3D(coord1, coord2)<=pointSpaceMeters) {
							
							outliersToAdd.add(coord2);
							
							break;
						}
					}					
				}
				
				if (outliersToAdd.isEmpty()) {
					
					go=false;
					
				} else {
											
					overPoints.removeAll(outliersToAdd);
					
					pointsGrid.addAll(outliersToAdd);										
				}				
			}
			
			finalPoints.addAll(pointsGrid);
		}
		
		// If no slice produced points, the candidate keeps its previous points and bounds.
		if (!finalPoints.isEmpty()) {
			
			points=new ArrayList<Coord3dDouble>(finalPoints);
			
			// Recomputed because later slicing and checks depend on the extended extent.
			bounds=Utils.getBounds(points);	
		}
		
		return;
	}


    /*******************************************************************
    @fn removeAttachments
    @brief Removes attachments from candidates on the poles.
    @param none
    @return none
    *******************************************************************/
	protected void removeAttachments() {		
		
		if (bounds.isInvalid()) {
			return;
		}
		
		double _sliceWidth=detector.params._poleSliceZRange;
		
		double _paCellSize=detector.params._maskCellSize;
		// Step = width × (1 − overlap). For example, width 0.5 with overlap 0.5 gives a step of
		// 0.25, so each Z level falls in two slices. _poleSliceOverlap_p must be below 1, or the
		// loop never advances.
		double slicePercentageOverlap = (1-detector.params._poleSliceOverlap_p);		/* percentage of the slice width used as increment for each slice */
		
		Mask old=null;
		Mask ca=null;
		double sumOverlap=0;
		int countOverlap=0;
		List<Double> diams=new ArrayList<Double>();
		List<Integer> numPos=new ArrayList<Integer>();
		List<Mask> lst=new ArrayList<Mask>();
		List<Coord2dDouble> centers=new ArrayList<Coord2dDouble>();
		int countSlices=0;
		int numLargeSlices=0;						
		
		/*
		 * Iterates the slices in the direction of Z, using the 
		 * method Utils.getHorizontalSlice(points, sliceInitWidth, sliceInitWidth+sliceWidth)
		 */ 
		
		for(double sliceInitWidth=bounds.getMinZ(); sliceInitWidth<bounds.getMaxZ();
			sliceInitWidth+=_sliceWidth*slicePercentageOverlap ) {
			
			List<Coord3dDouble> slicePoints=Utils.getHorizontalSlice(points, sliceInitWidth, sliceInitWidth+_sliceWidth);			 
			
			// Empty slices do not reset old, so the next non-empty slice is compared with the last
			// non-empty mask.
			if (slicePoints.isEmpty()) {			
				
				continue;
			}				
			
			countSlices++;
			
			/*
			 * The slices are sorted in Z direction, so the "old" 
			 * mask is the mask of the previous slice.
			 * It is compared with the points of the current slice.
			 */
			
			if(old!=null) {				
				
				double f=old.getMatchPercentage(slicePoints);							
				
				// NaN matches are left out of both the sum and the count, so they do not pull the
				// average down.
				if(!Double.isNaN(f)) {					
					
					//sum the similarity of the consecutive slices to create the average
					sumOverlap+=f;
					
					//found the number of valid slices
					countOverlap++;
				}
			} 			
			
			/*
			 * Calculates a 2D Mask for the "points"
			 * with "paCellSize" (cell size) unity in the 2D grid
			 */						
			
			ca=Mask.createMask(slicePoints, _paCellSize);
			
			old=ca;
			
			/*
			 * Perform the inventory "ca"
			 *  number of nonempty cells within the grid		 
			 */					
			
			int numCellsRegistered=ca.getNumPositives();
		
			numPos.add(numCellsRegistered);																			
			
			/*
			 * Calculate the Diameter of the slice	 
			 */						
			
			OLine2D diam=Utils.getDiam(new ArrayList<Coord3dDouble>(slicePoints));
						
			// A slice with no diameter still counts in countSlices, but it adds to neither
			// numLargeSlices nor the diameter and center averages.
			if (diam==null) {				
				continue;
			}		
			
			if (diam.getLength()>=detector.params._poleMaxDiam) {
				
				/*
				 * the slice is too wide; these 
				 * points may be branches and leaves of vegetation
				 */								
				
				numLargeSlices++;								
				
			} else {
			
				/*
				 * Add the diameter found in a vector of diameters that will be
				 * averaged later
				 */				
				
				diams.add(diam.getLength());
				
				/*
				 * Add the slice center to the center vector that will 
				 * be averaged to calculate the center of the points
				 */				
				
				centers.add(Utils.getCenterAverage2D(new ArrayList<Coord3dDouble>(slicePoints)));
			}			
		}
		
		lst.add(ca);
		
		// With no valid comparison this is 0/0 = NaN. NaN < 0.8 is false, so this test does not
		// stop the method in that case.
		double avgSimSlices = sumOverlap/(1.0*countOverlap);		
		
		if (avgSimSlices<0.8) {						
			
			return;
		}
		
		// Example: 3 too-wide slices out of 6 gives 0.5, which is treated as vegetation and stops
		// the removal.
		double ratioW = (numLargeSlices*1.0)/(1.0*countSlices);			
		
		if (ratioW>=0.5) {					
			
			return;			
		}		
		
		double[] di=new double[diams.size()];		
		
		for(int i=0;i<diams.size();i++) {
			
			  di[i]=diams.get(i);  
		}
	
		Coord2dDouble center = Utils.getCenterAverage2D(new ArrayList<>(centers));
		
		if(center==null) {
			
			return;
		}
		
		// The mean diameter, not the radius, is used as the distance limit. For example, a mean of
		// 0.3 removes points more than 0.3 from the center in XY.
		double average=Statistics.getAverage(di);		
	
		/*
		 * Removal of points further from the center
		 */		
				
		List<Coord3dDouble> aux=new ArrayList<Coord3dDouble>();		
		
		// Every slice uses the same center and limit, so this slicing only decides which points
		// are examined. Overlapping slices may visit a point twice with the same result.
		for(double i=bounds.getMinZ(); i<bounds.getMaxZ();i+=_sliceWidth*slicePercentageOverlap) {
			
			List<Coord3dDouble> lp=Utils.getHorizontalSlice(points, i, i+_sliceWidth);			
									
			if(lp!=null && !lp.isEmpty()) {
				
				List<Coord3dDouble> toRemove=new ArrayList<Coord3dDouble>();				
				
				for(Coord3dDouble coord : lp) {
					
					//calculates the distance from the coordinate to the center
					
					double dist=CoordinateUtils.distance2D(coord, center);
					
					if(dist>average) {
						
						toRemove.add(coord);
					}
				}
				
				aux.addAll(new ArrayList<Coord3dDouble>(toRemove));
				
				points.removeAll(toRemove);				
			}
		}		
		
		return;
	}
	
	protected Coord3dDouble getBottomPoint() {
		
		if(points==null || points.isEmpty())
		{
			return null;
		}
		
		Coord3dDouble bottom=null;
		
		for(Coord3dDouble coord : points )
		{
			// With <=, a tie on Z resolves to the last such point in the list.
			if( bottom == null || coord.getZ()<=bottom.getZ())
			{
				bottom=coord;
			}			
		}
		
		return bottom;		
	}
		
	protected void trimCandidate(double limitStartZ, double limitEndZ) {
		
		if(points==null || points.isEmpty()) {
			
			return;			
		}
		
		List<Coord3dDouble> toRemove = new ArrayList<Coord3dDouble>();
		
		for(Coord3dDouble coord : points) {
			
			// Both limits are inclusive. bounds is not recomputed after trimming.
			if(coord.getZ()<limitStartZ || coord.getZ()>limitEndZ) {
				
				toRemove.add(coord);				
			}			
		}		
		
		points.removeAll(toRemove);		
	}	
}
