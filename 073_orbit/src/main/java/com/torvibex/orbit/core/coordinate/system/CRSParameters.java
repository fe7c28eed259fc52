package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.tool.argument.PropertyLine;
import com.torvibex.tool.message.Message;

import java.util.Properties;

public final class CRSParameters {
    private CRSParameters() {
    	
    }

    /**
     * Returns the parameters of the chosen CRS as a string, or null if it has none
     */
    public static String getParameters(String textChosenCRS) {
        // get the crs
        CRS crs = CRSFactory.getCRS(textChosenCRS);
        Properties params = null;

        // create the proper parameters
        if (crs != null && crs.getProjection() != null &&
            crs.getProjection().getMethod() instanceof LocalGeoGraphicPlane) {
            LocalGeoGraphicPlane localGridProjection = (LocalGeoGraphicPlane) crs.getProjection().getMethod();
            params = new Properties();
            params.setProperty("Type", "LocalGeoGraphicPlane");
            params.setProperty("BaseCRS", localGridProjection.getBaseCRS());
            params.setProperty("Lat0", ""+localGridProjection.getLat0());
            params.setProperty("Lon0", ""+localGridProjection.getLon0());
        }

        // if no parameters, done
        if (params==null) {
            return null;
        }

        // write the parameters
        String text = PropertyLine.write(params, "=", ";");
        Message.print("CRSParameters","Created CRS parameters '" + text+"' for '"+textChosenCRS+"'");
        return text;
    }

    /**
     * Returns the CRS for the chosen CRS and its parameters
     */
	public static CRS requestCRS(String textChosenCRS, String textParameters, ViewDefinition view) {
    	// check
		if (textParameters == null) return CRSFactory.getCRS(textChosenCRS);

		// read the parameters
		Properties params = PropertyLine.read(textParameters, ";", "=");
	    // A missing Type reads as empty and falls through to the warning branch.
	    String CRSType = params.getProperty("Type", "");

		CRS crs = null;
    	// create a local geo graphic plane
        if (CRSType.equalsIgnoreCase("LocalGeoGraphicPlane") == true) {
            String textBaseCRS = params.getProperty("BaseCRS");
            // parseDouble throws on a missing or malformed Lat0 or Lon0; nothing here catches it.
            double lat0 = Double.parseDouble(params.getProperty("Lat0"));
            double lon0 = Double.parseDouble(params.getProperty("Lon0"));
        	// Longitude comes before latitude in this call, the reverse of the key order used
        	// above.
        	crs = LocalGeoGraphicPlane.createLocalCRS("LocalGeoGraphicPlane",CRSFactory.getCRS(textBaseCRS),lon0,lat0,true);
        	Message.print("CRSParameters","Created 'LocalGeoGraphicPlane' "+crs.getCode()+" from  CRS parameters '"+textParameters+"'");
        	// store the local CRS in the view
        	if (view != null) {
        		// The view is given the new local CRS's code, not textChosenCRS.
        		view.setCRS(""+crs.getCode());
        	}
        }
        else {
        	// check if a standard CRS can be found
            Message.printWarning("CRSParameters","Unknown CRS parameter type '"+CRSType+"' from  CRS parameters '"+textParameters+"'");
        	crs = CRSFactory.getCRS(textChosenCRS);        	
        }

        // done
		return crs;        
	}
	

    /**
     * Releases a CRS that was created on the fly
     */
	public static void releaseCRS(String textChosenCRS, String textParameters, CRS dataCRS) {
    	// check
    	if (textParameters == null) return;
    	// Only local planes are dropped; pass the same parameters that were given to requestCRS
    	// for this CRS.
    	if (dataCRS == null) return;

    	// read the parameters
		Properties params = PropertyLine.read(textParameters, ";", "=");
	    String CRSType = params.getProperty("Type", "");
        
	    // drop a local geo graphic plane
        if (CRSType.equalsIgnoreCase("LocalGeoGraphicPlane") == true) {
        	Message.print("CRSParameters","Dropping 'LocalGeoGraphicPlane' '"+dataCRS.getCode()+"'");
        	LocalGeoGraphicPlane.dropLocalCRS(dataCRS, true);
        }
     } 

	
}
