package com.torvibex.orbitx.server.render;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSParameters;
import com.torvibex.orbit.core.render.RenderMonitor;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbitx.server.OrbitServerContext;
import com.torvibex.orbitx.server.data.DataManager;
import com.torvibex.orbitx.server.data.UserDataManager;
import com.torvibex.orbitx.server.login.LoginManager;
import com.torvibex.orbitx.server.request.RenderReply;
import com.torvibex.orbitx.server.request.RenderRequest;
import com.torvibex.orbitx.server.request.WriteImageReply;
import com.torvibex.orbitx.server.request.WriteImageRequest;
import com.torvibex.services.login.publics.Login;
import com.torvibex.tool.buffer.IntBufferCache;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.transfer.TiledImage;
import com.torvibex.tool.image.transfer.Transfer;
import com.torvibex.tool.image.util.ColorMap;
import com.torvibex.tool.login.UnknownLoginException;
import com.torvibex.tool.memory.MemoryUse;
import com.torvibex.tool.message.Message;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Responsible for the rendering operations in a datamanager
 *
 */

public final class RenderManager {
	
	// Render monitor
	private static final RenderMonitor renderMonitor = new RenderMonitor("EOS");
	
	public static RenderMonitor getRenderMonitor() { return renderMonitor; }
	
	// Variables
	private OrbitServerContext context;
	private float jpegQuality;
	private IntBufferCache bufferCache;
	
	// Constructor
	public RenderManager(OrbitServerContext context) {
		this.context = context;
		
		// Defaults to 0.75 and is clamped to [0, 1]. A non-numeric value throws
		// NumberFormatException and stops construction. A value of NaN passes both checks
		// unchanged.
		jpegQuality = Float.parseFloat(
				context.getStartProperties().getProperty("jpeg.quality", "0.75"));

		if (jpegQuality < 0) {
			jpegQuality = 0;
		} else if (jpegQuality > 1) {
			jpegQuality = 1;
		}
		
		bufferCache = new IntBufferCache( 0);
	}
	
	// Cleanup
	public final void close() {}
	
	// Format a string array
    private static String formatNames(String[] names) {
    	StringBuilder builder = new StringBuilder();
    	builder.append("[");
    	
    	for (int i = 0; i < names.length; i++) {
    		if (i > 0) {
    			builder.append(",");
    		}
    		builder.append(names[i]);
    	}
    	
    	builder.append("]");
    	return builder.toString();
    }

    // Convert ViewDefinition and argb into memory image
    private TiledImage toTiledImage(ViewDefinition definition, int[] argb) throws Exception {
		int width = definition.getViewWidth();
		int height = definition.getViewHeight();
		
		// Only true-colour images are coded with jpegQuality; all others are coded with quality
		// 1.0.
		boolean allowJpeg = ColorMap.isTrueColor(argb, width, height);
		TiledImage tiledImage = Transfer.code(argb, width, height, (allowJpeg ? jpegQuality : 1.0f));
		
		return tiledImage;
	}

	// Render a view
	public final RenderReply render(LoginManager loginManager,
			DataManager dataManager, RenderRequest request) throws Exception
    {
    	// check license
    	if (context.hasValidLicense() == false) {
    		throw new RuntimeException("RenderManager : Server does not render datasets due to license failure");
    	}
    	
		// read the user login
		Login login = loginManager.find(request.getLoginIdentifier());
		
		if (login == null) {
			throw new UnknownLoginException(request.getLoginIdentifier());
		}

		// read and copy the view definition
		// Note: The definition must not be edited without making a copy first
		ViewDefinition definition = request.getViewDefinition();
		// adjustViewDefinition below edits whichever definition is chosen here. Without graphics
		// or graphics3D, that is the request's own instance.
		boolean replyDefinition =
			((request.getGraphics() != null) || (request.getGraphics3D() != null));
		
		if (replyDefinition == true) {
			// make a copy of the view definition
			definition = definition.copy();
		}
		
		// read the datasetgroup and datathread for the login
		LayerList layers = request.getLayerList();
		// Unlike groupLayers, a null entry in layers throws here.
		String[] dataSetIdentifiers = getDataSetNames(layers);
				
   		// Note: Datasets are not opened by the client.
		UserDataManager userDataManager = dataManager.getUserDataManager(
				login, dataSetIdentifiers, false, "Render request");
		
		Message.print("RenderManager",
				"Rendering view '"+request.getViewName()+
				"' ("+definition.getViewWidth()+","+definition.getViewHeight()+")"+
				" (crs "+definition.getCRS()+")"+
				" (3D:"+definition.is3D()+")"+
				" for user '"+login.getUserName() + "' " + formatNames(dataSetIdentifiers));

		
		// check if the view box exists, if not find and set a default view box
		// given the users presets
		boolean adjustSystemArea = (definition.hasSystemArea() == false);
		// adjustSystemArea has to be read before this call, which may fill in the view box. The
		// adjusted definition is sent back only when the request had no box.
		userDataManager.adjustViewDefinition(definition, layers);

		
		// Check the options
		TiledImage local_tiledImage = null;
		TiledImage local_tiledRaster = null;

		// Supplied 2D graphics take precedence over the 3D flag. In that case the reply carries no
		// image.
		ViewGraphics g2 = request.getGraphics();
		if (g2 != null) {
			// 2D render operation to static viewgraphics
			Renderer.paintLayers(userDataManager, request.getViewName(), definition, layers, g2);
				
		} else if (definition.is3D() == false) {
			// Render operation to argb buffer
			int[] local_argb = Renderer.renderToArgbBuffer( bufferCache,
					userDataManager, request.getViewName(), definition, layers);

			local_tiledImage = toTiledImage(definition, local_argb);
			// The buffer goes back to the cache only after Transfer.code has consumed it, since a
			// cached buffer may be handed out again.
			bufferCache.release(local_argb);
			
		} else {
			// 3D render operation.
			
			// determine how the graphics3D should be accessible:
			//    direct if available as local-resource
			//    given to the renderer
			//    given to the local client itself if it-self is a server
			
			CRS crs = CRSParameters.requestCRS(definition.getCRS(),
					request.getCRSParameters(), definition);
			try {

			// Buffer can be passed directly, if the client is accessible to the
			// server and if the client has chosen to pass the buffer as a resource.
			ViewBuffer local_viewBuffer = request.getGraphics3D();
			
			// With a supplied view buffer the renderer draws into it directly, and no image or
			// raster is coded for the reply.
			if (local_viewBuffer != null) {
				Message.print("RenderManager", "Local render of 3D view");									
			}

			
			DisplayBufferMono local_displayBuffer = Renderer.renderToDisplayBuffer(
					userDataManager, request.getViewName(), definition, layers,
					local_viewBuffer);

			if (local_viewBuffer == null) {
				// The ViewBuffer has been copied to a DisplayBuffer.
				// Encode the views.
				
				local_tiledImage = toTiledImage(definition,
						local_displayBuffer.getViewBuffer().getColorBuffer().getBuffer());
				// The depth buffer is coded separately from the colour buffer and returned as the
				// reply's raster.
				local_tiledRaster = Transfer.codeRaster(
							local_displayBuffer.getViewBuffer().getDepthBuffer().getBuffer(),
							definition.getViewWidth(), definition.getViewHeight());
			}
			} finally {
				// Release original CRS.
				CRSParameters.releaseCRS(definition.getCRS(), request.getCRSParameters(), crs);
			}
		}
		// Null when the request already had a view box.
		ViewDefinition local_adjustedDefinition = (adjustSystemArea ? definition: null);
		RenderReply replyException =
			new RenderReply(local_tiledImage, local_tiledRaster, local_adjustedDefinition, 0);
		return replyException;
	}
	
	// Write an image to file (no transportation via network).
	public final WriteImageReply writeImage(LoginManager loginManager,
			DataManager dataManager,
			WriteImageRequest writeImageRequest) throws Exception
    {
    	// check license
    	if (context.hasValidLicense() == false) {
    		throw new RuntimeException("RenderManager : Server does not render images due to license failure");
    	}
    	
		// read the user login
		Login login = loginManager.find(writeImageRequest.getLoginIdentifier());
		
		if (login == null) {
			throw new UnknownLoginException(writeImageRequest.getLoginIdentifier());
		}

		// read the view definition
		ViewDefinition definition = writeImageRequest.getViewDefinition();
		
		// read the datasetgroup for the login
		LayerList layers = writeImageRequest.getLayerList();
		String[] dataSetIdentifiers = getDataSetNames(layers);
				
   		// Note: Datasets are not opened by the client.
		UserDataManager userDataManager =
			dataManager.getUserDataManager(login, dataSetIdentifiers, false, "Write image request");
		
		Message.print("RenderManager",
			"Writing view ("+definition.getViewWidth()+","+definition.getViewHeight()+") " +
			"for user '" + login.getUserName() + "' " + formatNames(dataSetIdentifiers));

		// check if the view box exists, if not find and set a default view box
		// given the users presets
		boolean adjustSystemArea = (definition.hasSystemArea() == false);
		userDataManager.adjustViewDefinition(definition, layers);

		// get the image directory and name prefix
		String local_imageDirectory = writeImageRequest.getImageDirectory();
		String local_imageNamePrefix = writeImageRequest.getImageNamePrefix();
		
		// 2D render operation to file-based image.
		// Render operation to argb buffer
		
		int[] local_argb = Renderer.renderToArgbBuffer(
				bufferCache, userDataManager, local_imageNamePrefix, definition, layers);
		
		int width = definition.getViewWidth();
		int height = definition.getViewHeight();
		
		boolean allowJpeg = ColorMap.isTrueColor(local_argb, width, height);
		// The file type follows the same true-colour test used for JPEG coding.
		String suffix = (allowJpeg ? "jpg" : "gif");
		String imageFileName = local_imageNamePrefix + "." + suffix;

		// Write Argb-Buffer to disk.
		File file = new File(local_imageDirectory, imageFileName);
		// new File(null, name) resolves name alone. A null directory is therefore checked against
		// the working directory.
		File baseDirectory = (local_imageDirectory != null ? new File(local_imageDirectory) : new File(""));
		// This check must run before anything is written to disk.
		if (!isInsideDirectory(baseDirectory, file)) {
			throw new IllegalArgumentException("RenderManager : Image name '" + imageFileName + "' is not inside the image directory");
		}

		BufferedImage image = BufferedImageFactory.createRGBInt( width, height,
				local_argb, false);

		Properties properties = new Properties();
		properties.setProperty("type", suffix);
		
		ImageWriteManager.write(file.getPath(), image, properties, null);
		bufferCache.release(local_argb);

		ViewDefinition local_adjustedDefinition = (adjustSystemArea ? definition : null);
		WriteImageReply writeImageReply =
			new WriteImageReply(imageFileName, local_adjustedDefinition);
		return writeImageReply;
	}

	private static boolean isInsideDirectory(File directory, File file) throws Exception {
		java.nio.file.Path base = directory.getCanonicalFile().toPath();
		java.nio.file.Path target = file.getCanonicalFile().toPath();
		// Canonical paths remove "." and ".." before comparing. Path.startsWith compares whole
		// name elements, so /img2/a.jpg is not inside /img. A name that resolves to the directory
		// itself is rejected.
		return target.startsWith(base) && !target.equals(base);
	}

	/**
	 * Duplicates are dropped, keeping first-appearance order. A null name is kept as a single
	 * entry.
	 */
	private static String[] getDataSetNames(LayerList layers) {
		ArrayList<String> arguments = new ArrayList<String>();
		
		for (int i = 0; i < layers.size(); i++) {
			String name = layers.get(i).getDataSetName();
			
			if (arguments.contains(name) == false) {
				arguments.add(name);
			}
		}
		
		String[] dataSetIdentifiers = arguments.toArray(new String[0]);
		return dataSetIdentifiers;
	}
	
	public final void changedConfiguration() throws Exception {
	}

	public final void addMemoryUse( MemoryUse use)
	{
		bufferCache.addMemoryUse( use, "viewBuffer");
	}

}
