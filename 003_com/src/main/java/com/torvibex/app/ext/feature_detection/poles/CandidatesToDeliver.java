package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.tool.Numbers;

import java.util.Map;

/**
 * Holds one switch per rejection criterion. A switch decides whether a pole rejected for that
 * reason gets a legend and is passed to detector.addCandidatePole.
 */
public class CandidatesToDeliver {
	
	/** 
	List of properties of the candidates rejected criteria
	 */	
	
	/* Determines whether a rejection due to the pole height
	is reported for the candidate.
	 */
	private boolean _reportPoleHeight =false;

	/* Determines whether a rejection due to the total
	number of 3D points associated with the pole is reported
	for the candidate.
	 */
	
	private boolean _reportNumPointsPole =false;

	/* Determines whether a rejection due to the percentage
	of circles deemed invalid is reported for the candidate.
     */
	
	private boolean _reportPercentBadCircles = true;

	/* Determines whether a rejection due to the pole width
	is reported for the candidate.
     */
	
	private boolean _reportPoleWidth = true;

	/* Determines whether a rejection due to the similarity
	of consecutive slices in vertical direction is reported
	for the candidate.
	 */
	
	private boolean _reportSimilarityConsecutiveSlices = true;

	/* Determines whether a rejection because the pole is
	too thin is reported for the candidate.
     */
	
	private boolean _reportPoleTooThin = false;

    /* Determines whether a rejection because the neighborhood
    of the pole is too large is reported for the candidate.
     */
	
	private boolean _reportNeighborhoodTooLarge = true;

    /* Determines whether a rejection due to the distance of
    the pole to the floor is reported for the candidate.
     */
	private boolean _reportDistanceToFloor= false;

    /* Determines whether a rejection because the candidate
    was found to be a fence is reported for the candidate.
     */
	
	private boolean _reportFoundFence = false;

    /* Determines whether a rejection because the candidate
    was found to be a tree is reported for the candidate.
     */
	private boolean _reportFoundTree = true;

    /* Determines whether a rejection because the candidate
    was found to be a traffic sign is reported for the candidate.
     */
	private boolean _reportFoundTrafficSign = false;
	
	/* Determines whether a rejection because the pole's height
	exceeds a maximum value is reported for the candidate.
	Default is set to TRUE.
	 */
	
	private boolean _reportPoleHeightMax=true;
	
	private PoleDetector detector=null;
	
	public CandidatesToDeliver(PoleDetector detector, Map<String,Object> info) {
		
		this.detector=detector;
				
		// Without info, every switch listed here is turned off. _reportPoleHeightMax is not reset
		// and keeps its default of true.
		if(info==null) {
			
			_reportPoleHeight=false;
			_reportNumPointsPole=false;		
			_reportPercentBadCircles = false;
			_reportPoleWidth=false;			
			_reportSimilarityConsecutiveSlices=false;
			_reportPoleTooThin=false;
			_reportNeighborhoodTooLarge=false;
			_reportDistanceToFloor=false;
			_reportFoundFence=false;
			_reportFoundTree=false;
			_reportFoundTrafficSign=false;
			
			return;
		}				
		
		// Each key is read in its own try block, so one bad or missing entry does not block the
		// others. A missing key makes toString throw, which is swallowed, leaving the field's
		// default. CANDIDATE_POLEHEIGHTMAX is never read from info.
		try {			
			
			_reportPoleHeight = Numbers.getBoolean(info.get(ErrorMessages.CANDIDATE_POLEHEIGHT).toString(),_reportPoleHeight);
			
		}catch(Exception e) { }		
		
		try {
			
			_reportNumPointsPole= Numbers.getBoolean(info.get(ErrorMessages.CANDIDATE_NUMPOINTSPOLE).toString(),_reportNumPointsPole);
					
		}catch(Exception e) { }
		
		try {
			
			_reportPercentBadCircles=Numbers.getBoolean(info.get(ErrorMessages.CANDIDATE_PERCENTBADCIRCLES).toString(),_reportPercentBadCircles);
			
		}catch(Exception e) { }
		
		try {
			
			_reportPoleWidth = Numbers.getBoolean(info.get(ErrorMessages.CANDIDATE_POLEWIDTH).toString(),_reportPoleWidth);
			
		}catch(Exception e) { }
		
		try {
			
			_reportSimilarityConsecutiveSlices = Numbers.getBoolean(info.get(ErrorMessages.CANDIDATE_SIMILARITYCONSECUTIVESLICES).toString(),_reportSimilarityConsecutiveSlices);
			
		}catch(Exception e) { }
		
		try {
			
			_reportPoleTooThin = Numbers.getBoolean(info.get(ErrorMessages.CANDIDATE_POLETOOTHIN).toString(),_reportPoleTooThin);
			
		}catch(Exception e) { }
		
		try {
			
			_reportNeighborhoodTooLarge = Numbers.getBoolean(info.get(ErrorMessages.CANDIDATE_POLENEIGHBORHOODTOOLARGE).toString(),_reportNeighborhoodTooLarge);
			
		}catch(Exception e) { }
		
		try {
			
			_reportDistanceToFloor = Numbers.getBoolean(info.get(ErrorMessages.CANDIDATE_DISTANCETOFLOOR).toString(),_reportDistanceToFloor);
			
		}catch(Exception e) { }
		
		try {
			
			_reportFoundFence = Numbers.getBoolean(info.get(ErrorMessages.CANDIDATE_FOUNDFENCE).toString(),_reportFoundFence);
			
		}catch(Exception e) { }
		
		try {
			
			_reportFoundTree = Numbers.getBoolean(info.get(ErrorMessages.CANDIDATE_FOUNDTREE).toString(),_reportFoundTree);
			
		}catch(Exception e) { }
		
		try {
			
			_reportFoundTrafficSign = Numbers.getBoolean(info.get(ErrorMessages.CANDIDATE_FOUNDTRAFFICSIGN).toString(),_reportFoundTrafficSign);
			
		}catch(Exception e) { }
	}

    /*******************************************************************
    @fn addCandidate
    @brief Adds the rejection legend to the pole and hands it to the
           detector as a candidate when that rejection is reported
    @param String reject = processing step in which the pole was rejected
           Pole candIdent = rejected pole
    @return none
    *******************************************************************/
	protected void addCandidate(String reject, Pole candIdent) {
		
		// The numeric codes are only tested for being greater than 0. Their values carry no other
		// meaning here.
		int hasOutput=0;
		
		// Matching ignores case. A reject string that matches no constant adds no legend and does
		// not reach the detector.
		if (reject.equalsIgnoreCase(ErrorMessages.CANDIDATE_POLEHEIGHT)) {
			
			if(_reportPoleHeight) {
				
				hasOutput=1;
							
				candIdent.addNotDetectedError(ErrorMessages.legendPoleHeight);			
			}			
		
		}  else if(reject.equalsIgnoreCase(ErrorMessages.CANDIDATE_NUMPOINTSPOLE)) {	
			
			if(_reportNumPointsPole) {
			
				hasOutput=2;											
			
				candIdent.addNotDetectedError(ErrorMessages.legendPoleNumPoints);				
			}
		
		} else if(reject.equalsIgnoreCase(ErrorMessages.CANDIDATE_PERCENTBADCIRCLES)) {
			
			if(_reportPercentBadCircles) {
			
				hasOutput=3;															
			
				candIdent.addNotDetectedError(ErrorMessages.legendPercentBadCircles);		
			}		
		
		} else if(reject.equalsIgnoreCase(ErrorMessages.CANDIDATE_POLEWIDTH)) {
			
			if(_reportPoleWidth) {
			
				hasOutput=4;
			
				candIdent.addNotDetectedError(ErrorMessages.legendPoleWidth);			
			}
		
		} else if(reject.equalsIgnoreCase(ErrorMessages.CANDIDATE_SIMILARITYCONSECUTIVESLICES)) {
			
			if(_reportSimilarityConsecutiveSlices) {
			
				hasOutput=5;
			
				candIdent.addNotDetectedError(ErrorMessages.legendSimilarityConsecutiveSlices);			
			}		
		
		} else if(reject.equalsIgnoreCase(ErrorMessages.CANDIDATE_POLETOOTHIN)) {
			
			if(_reportPoleTooThin) {
			
				hasOutput=6;
			
				candIdent.addNotDetectedError(ErrorMessages.legendTooThin);		
			}
		
		} else if(reject.equalsIgnoreCase(ErrorMessages.CANDIDATE_POLENEIGHBORHOODTOOLARGE)) {
			
			if(_reportNeighborhoodTooLarge) {
			
				hasOutput=7;
			
				candIdent.addNotDetectedError(ErrorMessages.legendNeighborhoodTooLarge);			
			}			
		
		} else if(reject.equalsIgnoreCase(ErrorMessages.CANDIDATE_DISTANCETOFLOOR)) {
			
			if(_reportDistanceToFloor) {
			
				hasOutput=8;
			
				candIdent.addNotDetectedError(ErrorMessages.legendDistanceToFloor);	
			}		
		
		} else if(reject.equalsIgnoreCase(ErrorMessages.CANDIDATE_FOUNDFENCE)) {
		
            if(_reportFoundFence) {

                hasOutput=9;

                candIdent.addNotDetectedError(ErrorMessages.legendFoundDence);

            }

        } else if(reject.equalsIgnoreCase(ErrorMessages.CANDIDATE_FOUNDTREE)) {
			
			if(_reportFoundTree) {
			
				hasOutput=10;												
			
				candIdent.addNotDetectedError(ErrorMessages.legendFoundTree);				
			}			
		
		} else if(reject.equalsIgnoreCase(ErrorMessages.CANDIDATE_FOUNDTRAFFICSIGN)) {
			
			if(_reportFoundTrafficSign) {
			
				hasOutput=11;							
			
				candIdent.addNotDetectedError(ErrorMessages.legendFoundTrafficSign);				
			}			
		}
		
		// This check sits outside the else-if chain, so it is evaluated whatever the earlier
		// branches did.
		if (reject.equalsIgnoreCase(ErrorMessages.CANDIDATE_POLEHEIGHTMAX)) {
			
			if(_reportPoleHeightMax) {
				
				hasOutput=12;
				
				candIdent.addNotDetectedError(ErrorMessages.legendPoleHeightMax);
			}
		}
		
		// The legend is attached before the hand-off, and only when the matching switch was on.
		if(hasOutput>0) {						
			
			detector.addCandidatePole(candIdent);			 
		}
	}

	/**********************************************
	 * This method will set the following properties true (activate)
	 *
	 * (1) Pole height
	 * (2) Number of points
	 * (3) Percentage of bad circles
	 * (4) Pole width
	 * (5) Verification of the similarity between consecutive slices
	 * (6) Verification of the Diameter of the pole
	 * (7) Size of the neighborhood
	 * (8) Verification of the distance to the floor
	 * (9) Verification of the Fence Filter
	 * (10) Verification of the Tree Filter
	 * (11) Verification of the Sign Filter
	 *********************************************/
	
	protected void setSemiAutomatedMethod() {
		
		// _reportPoleHeightMax is not set here. It is never set to false in this class, so it
		// stays true.
		_reportPoleHeight =true;
		
		_reportNumPointsPole =true;		
		_reportPercentBadCircles = true;
		_reportPoleWidth=true;
		_reportSimilarityConsecutiveSlices=true;
		_reportPoleTooThin=true;		 
		_reportNeighborhoodTooLarge=true;		 
		_reportDistanceToFloor=true;
		_reportFoundFence=true;
		_reportFoundTree=true;
		_reportFoundTrafficSign=true;						
	}	
}
