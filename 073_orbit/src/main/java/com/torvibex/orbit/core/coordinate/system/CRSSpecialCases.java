package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.orbit.core.coordinate.system.projection.NLRdTrans2008;
import com.torvibex.orbit.core.coordinate.system.projection.ProjectionGrid;
import com.torvibex.orbit.core.coordinate.system.vertical.GenericVerticalGrid;
import com.torvibex.orbit.core.coordinate.system.vertical.NLNap;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

/**
 * Helper class for a special CRS cases
 */
final class CRSSpecialCases {
    // no instance, static class
	private CRSSpecialCases() {
		
	}
	
	/**
	 * Order matters. A projection grid is attached first. With the NL setting on, code 28992 gets
	 * the NLRdTrans2008 operation and the method returns, skipping the vertical checks. For a
	 * vertical CRS a generic grid is attached, then NLNap if its datum is supported. Grid load
	 * errors are logged, not thrown.
	 */
	static void attachSpecialCases(CRS crs) {
		// check if the CRS has a projection grid
	    if (crs.isProjected()==true) {
		    if (ProjectionGrid.hasGrid(crs.getStringCode())==true) {
		    	try {
                    ProjectionGrid.attachToCRS(crs);
		    	}
		    	catch(Exception e) {
					Message.printError("CRSSpecialCases",e,"Error while loading projection grid");
		    	}
		    }
	    }
	    
	    // enable all custom grids in the netherlands
		boolean enableNL = Settings.get("enable.custom.nl.rd.nap.grids", "false").equalsIgnoreCase("true");
		
		// enable special nl grid for rd central
		if (enableNL==true) {
		    // The setting is read on every call; only "true", in any case, enables it.
		    if (crs.getCode()==28992) {
				if (NLRdTrans2008.isAvailable()==true) {
					Message.print("CRSSpecialCases","Using the RdNapTrans2008 transformation for RD projection (crs "+crs.getCode()+")");
					// use the RdNapTrans2008 operation from 28992 to 4978
					NLRdTrans2008 operationMethod = new NLRdTrans2008();
    				crs.setTransformationToWGS(new Operation(0,
    					operationMethod.getName(),3,
    					28992,4978,
              	        0,operationMethod));
					// done handling
					return;
				}
		    }
		}
		
		// is this a vertical crs
		if (crs.isVertical()) {
			// attach a vertical grid if one is available
	        if (GenericVerticalGrid.hasGrid(crs.getStringCode())==true) {
			    	try {
	                    GenericVerticalGrid.attachToCRS(crs);	                	
			    	}
			    	catch(Exception e) {
						Message.printError("CRSSpecialCases",e,"Error while loading vertical grid");
			    	}
	        }

	        // use Nap for all CRSs associated with a NAP datum
			if (enableNL==true) {
	    	    NLNap napModel = new NLNap();
	    		if (napModel.supportsVerticalDatum(crs.getDatum().getCode())) {
	    			if (NLRdTrans2008.isAvailable()==true) {
	    				Message.print("CRSSpecialCases","Using the RdNapTrans2008 transformation for Nap correction (crs "+crs.getCode()+")");
	    				// Set after any generic vertical grid attached above.
	    				crs.setVerticalModel(new NLNap());
	    				return;
	    			}
	    		}
			}		
		}
	}
		
}
