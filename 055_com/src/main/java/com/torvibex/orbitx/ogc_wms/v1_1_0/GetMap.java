/*
 * Answers a WMS GetMap request by reading the query parameters, resolving the CRS, bounding box,
 * image size, background and output format, then rendering the requested layers into an int pixel
 * array through RenderUtil and encoding it with ImageOutput into a RawResponse. CRS and BBOX
 * problems are only recorded in local variables while parsing goes on. They are reported once size
 * and format are known, either drawn into an image or as an XML report. Bad sizes throw instead.
 * The server given to the constructor is used both for rendering and by runDataSetOperation, which
 * forwards a data set task under the caller's login id.
 */
package com.torvibex.orbitx.ogc_wms.v1_1_0;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.orbitx.server.publics.IOrbitServer;
import com.torvibex.orbitx.server.publics.RenderUtil;
import com.torvibex.orbitx.server.request.DataSetOperationReply;
import com.torvibex.orbitx.server.request.DataSetOperationRequest;
import com.torvibex.plugin.wms.orbit.Exceptions;
import com.torvibex.plugin.wsc.util.CRSUtil;
import com.torvibex.services.login.publics.Login;
import com.torvibex.tool.http.HTTPMessage;
import com.torvibex.tool.http.query.HTTPQuery;
import com.torvibex.tool.http.query.Parameter;
import com.torvibex.tool.http.query.ParameterDefinition;
import com.torvibex.tool.http.streams.RequestHeaderReader;
import com.torvibex.tool.image.images.WrapperIntArray;
import com.torvibex.tool.image.util.ImageOutput;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.network.I_ServiceContainer;
import com.torvibex.tool.stream.BufferOutputStream;

import java.awt.Color;
import java.io.InputStream;

/**
 * Implements the WMS GetMap request.
 * 
 */
public class GetMap extends AbstractService 
{
	private static final ParameterDefinition LAYERS = 
		new ParameterDefinition("LAYERS", false);
	private static final ParameterDefinition STYLES = 
		new ParameterDefinition("STYLES", false);
	private static final ParameterDefinition CRS = 
		new ParameterDefinition("CRS", false);
	private static final ParameterDefinition SRS = 
		new ParameterDefinition("SRS", false);
	private static final ParameterDefinition BBOX = 
		new ParameterDefinition("BBOX", false);
	private static final ParameterDefinition WIDTH = 
		new ParameterDefinition("WIDTH", false);
	private static final ParameterDefinition HEIGHT = 
		new ParameterDefinition("HEIGHT", false);
	private static final ParameterDefinition FORMAT = 
		new ParameterDefinition("FORMAT", false);
	private static final ParameterDefinition TRANSPARENT = 
		new ParameterDefinition("TRANSPARENT", true, "FALSE");
	private static final ParameterDefinition BGCOLOR = 
		new ParameterDefinition("BGCOLOR", true, "0xFFFFFF");
	private static final ParameterDefinition EXCEPTIONS = 
		new ParameterDefinition("EXCEPTIONS", true, "application/vnd.ogc.se_xml");
	
	private static final ParameterDefinition TIME = 
		new ParameterDefinition("TIME", true);
	private static final ParameterDefinition ELEVATION = 
		new ParameterDefinition("ELEVATION", true);
	private static final ParameterDefinition SLD = 
		new ParameterDefinition("SLD", true);
	private static final ParameterDefinition WFS = 
		new ParameterDefinition("WFS", true);
	
	// The server.
	private IOrbitServer server;
	
	/**
	 * Construct the named service with the service container.
	 */
	public GetMap(
		String name, 
		I_ServiceContainer container, 
		IOrbitServer server) 
	{
		super(name, container);
		
		// Kept for the rendering call in doOperation and for runDataSetOperation; neither checks
		// it for null.
		this.server = server;
	}
	
	/**
	 * Does the request header accept to move forward.
	 */
	public boolean acceptsRequest( 
		RequestHeaderReader reader, 
		HTTPQuery query,
		String version ) 
	throws Exception 
	{
		// Accepts only when the superclass accepts and the version argument equals "GetMap"
		// ignoring case, so "getmap" passes and anything else is refused.
		boolean suitable = 
			super.acceptsRequest(reader, query, version);
		if (suitable) 
		{
			if (version.equalsIgnoreCase("GetMap")) 
				return true;
		}
		return false;
	}

	/**
	 * Get the service name.
	 */
	public String getName() 
	{
		return "GetMap";
	}

	/**
	 * Handles the GetMap request.
	 */
	protected Object doOperation( 
		String version, 
		Login login, 
		RequestHeaderReader reader, 
		HTTPQuery query, 
		InputStream bodyStream, 
		MInteger httpStatusCode )
	throws Exception 
	{
		// These record the last detected problem. If both the CRS and BBOX are bad, the BBOX code
		// and text overwrite the CRS ones and only that error is reported.
		boolean returnError = false; 
		String exceptionCode = null; 
		String exceptionText = null; 

        // C) Get the format for exception reporting.   
        String inException = 
        	query.getParameterValue(EXCEPTIONS);
        // The resolved exception format decides later whether an error is drawn into the image or
        // returned as XML.
        String exFormat = Exceptions.getFormat(inException);

        // Get the layers.        
        Parameter layersParam = 
        	query.findParameter(LAYERS);
        // Every LAYERS value is handed to the renderer as a layer name, in the order given.
        String [] layerNames = 
            layersParam.getValues();
               
        // Want to keep but not use yet.        
        Parameter stylesParam = 
            query.findParameter(STYLES);
        String [] styles = 
        	(stylesParam != null)
        	? stylesParam.getValues()
        	: null;
        
        // Get the CRS
        Parameter srsParam = query.findParameter(SRS);
        Parameter crsParam = query.findParameter(CRS);
        // SRS is parsed after CRS, so when a request carries both, the SRS value wins. A null
        // result from either parse, or the absence of both, leads to the InvalidSRS error.
        String crs = null;
        if (crsParam != null) 
        	crs = CRSUtil.parseOrbitCRS(crsParam.getRawValue());
        if (srsParam != null)
        	crs = CRSUtil.parseOrbitCRS(srsParam.getRawValue());
        
        if (crs == null) 
        {
        	returnError = true;
            exceptionCode = "InvalidSRS";
            exceptionText = 
            	"Invalid SRS.  This server only supports " +
            	"EPSG codes specified as EPSG:<code>.";
        }
        
        // Get the bounding box.
        Parameter bboxParam = query.findParameter(BBOX);
        // The four BBOX values are parsed as doubles in the order given. A non-numeric value
        // throws NumberFormatException instead of producing an exception report.
        SpatialBounds spatialBounds = 
        	SpatialBounds.fromXY(
        		Double.parseDouble(bboxParam.getValue(0)),
        		Double.parseDouble(bboxParam.getValue(1)),
        		Double.parseDouble(bboxParam.getValue(2)),
        		Double.parseDouble(bboxParam.getValue(3))
        	);
        if (!spatialBounds.isValid()) 
        {
			returnError = true; 
			exceptionCode = "InvalidDimensionValue"; 
			exceptionText =
				"BBOX parameter contains an invalid dimension value.";
		// The bounds are cleared along with the error flag. The error branch below returns before
		// rendering, so the null never reaches the renderer.
		spatialBounds = null;}
        
        // Mandatory.
        // TODO: accept floats and convert.
        Parameter pWidth = query.findParameter(WIDTH); 
		// Integer.parseInt rejects values such as "256.0" by throwing, and so does the HEIGHT
		// parse below.
		int iWidth = Integer.parseInt(pWidth.getValue(0));
		
		// Mandatory.
		// TODO: accept floats and convert.
        Parameter pHeight = query.findParameter(HEIGHT);  
        int iHeight = Integer.parseInt(pHeight.getValue(0));
        
        // The product is taken in long so that it cannot wrap around. For example 50000 by 50000
        // gives 2,500,000,000, which is above Integer.MAX_VALUE (2,147,483,647) and is rejected,
        // whereas int arithmetic would have overflowed before the comparison.
        if (iWidth <= 0 || iHeight <= 0 || 
        	(long)iWidth * (long)iHeight > Integer.MAX_VALUE) 
        {
        	throw new IllegalArgumentException(
        		"WIDTH and HEIGHT must be positive and describe " +
        		"an image of at most " + Integer.MAX_VALUE + " pixels.");
        }
        
        // C) background colour
        Parameter pBGColour = 
        	query.findParameter(BGCOLOR);
        // White is used when BGCOLOR is absent and is also passed to getHTTPColor as its fallback.
        Color defaultBGColor = Color.white;
        Color bgColor = 
        	(pBGColour == null)
        	? defaultBGColor
        	: HTTPMessage.getHTTPColor(
        		pBGColour.getValue(0), 
        		defaultBGColor);
        
        // C) transparency
        boolean bTransparent = 
        	query.getBooleanParameterValue(TRANSPARENT);
        // Only the alpha is set to zero; the red, green and blue of the chosen background stay, so
        // a transparent request with BGCOLOR 0xFF0000 yields a fully transparent red.
        if (bTransparent) 
        	bgColor =
        		new Color(
        			bgColor.getRed(), 
        			bgColor.getGreen(), 
        			bgColor.getBlue(), 0); 
        
        // Get the image format.
        String format = query.findParameter(FORMAT.getName()).getValue(0);
        // The same MIME type encodes both the normal map and an error image, so FORMAT must be
        // present even when an error is being reported.
        String mimeType = ImageOutput.getMIMEType(format);
        
        // Exceptions.
        if (returnError) 
        {
        	// On-map reporting returns an image of the requested size with the error drawn into
        	// it, so a client expecting a picture still gets one.
        	if (Exceptions.isOnMap(exFormat)) 
        	{
        		int[] pixels = new int[iWidth*iHeight];
        		// The drawing style always comes from the "inimage" format, whatever exFormat was.
        		String inImageFormat = Exceptions.getFormat("inimage");
           		Exceptions.showErrorOnMap(
        			inImageFormat, 
        			exceptionCode, exceptionText, 
        			pixels, iWidth, iHeight, 
        			bgColor);
           		
               BufferOutputStream bos = 
                   new BufferOutputStream(16*1024);
               ImageOutput.write(
                   mimeType, 
                   new WrapperIntArray(pixels, iWidth, iHeight), 
                   80, bgColor, bos);
               return new RawResponse(mimeType, bos.getBuffer());
           }
        	else
        	 return 
        		 new RawResponse(
        			 "text/xml", 
        			 Exceptions.getErrorReport(
        				 exFormat, exceptionCode, exceptionText));
        }
        
        // OK! Now let's build the map.
		int[] pixels = new int[iWidth*iHeight];
		
	    // The renderer fills the pixel array in place for the given layers, bounds, CRS and login.
	    // The "WMSView" argument is passed through unchanged.
	    RenderUtil.renderViewAspect(
	    	server, 
	    	pixels, 
	    	iWidth, 
	    	iHeight, 
	    	bgColor, 
	    	layerNames, 
	    	spatialBounds, 
	    	login, 
	    	crs,
	    	"WMSView");
        
        BufferOutputStream bos = 
        	new BufferOutputStream(16*1024);
        // Encodes the filled pixels with the same MIME type, background and settings as the error
        // image.
        ImageOutput.write(
        	mimeType, 
        	new WrapperIntArray(pixels, iWidth, iHeight), 
        	80, 
        	bgColor, bos); 
               
		return new RawResponse(mimeType, bos.getBuffer());
	}
	
	/**
	 * Performs an operation on a data set. 
	 */
	public DataSetOperationResult  runDataSetOperation( 
		Login login, DataSetOperation task ) 
	throws Exception 
	{
		// The request carries only the login id and the task; the server's process call does the
		// work.
		DataSetOperationRequest request = 
			new DataSetOperationRequest(login.getLoginId(), task);
		// The reply is cast without a check, so any other reply type throws ClassCastException
		// here.
		DataSetOperationReply reply = 
        	(DataSetOperationReply)server.process(request); 
	    
	    DataSetOperationResult result = 
	    	reply.getResult();
	    
		return result;
	}
}
