/*
 * Renders server-side images for callers holding an IOrbitServer and a Login: map views of a set
 * of datasets, and a legend image that stacks the legend entries of several datasets. View
 * requests reach the server through process() as a RenderRequest whose graphics draw into the
 * caller's int ARGB array. Legend data comes from two DataSetOperationRequest round trips per
 * dataset, through executeOperation. Every method is static and keeps no state between calls.
 */
package com.torvibex.orbitx.server.publics;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.display.DisplayComponent;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.dataset.operation.DataSetOperation;
import com.torvibex.orbit.system.dataset.operation.DataSetOperationResult;
import com.torvibex.orbit.system.dataset.operation.GetLegendOperation;
import com.torvibex.orbit.system.dataset.operation.GetLegendResult;
import com.torvibex.orbit.system.dataset.operation.GetModelDefinitionsOperation;
import com.torvibex.orbit.system.dataset.operation.GetModelDefinitionsResult;
import com.torvibex.orbitx.server.request.DataSetOperationReply;
import com.torvibex.orbitx.server.request.DataSetOperationRequest;
import com.torvibex.orbitx.server.request.RenderRequest;
import com.torvibex.services.login.publics.Login;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.buffer.IntBufferImage;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Utility class to perform various complicated server rendering operations.
 * 
 */
public class RenderUtil {

	// Render a view on the server with the specified datasets.
	// Note: Current implementation creates an image with the same aspect ratio
	//       as the spatial bounds of the datasets and then scales it to fit into
	//       the user-specified viewport (upscaling or downscaling).
	public static void renderViewAspect(IOrbitServer server, int[] argb,
			int viewWidth, int viewHeight,
			Color transparentColor,
			String[] dataSetIdentifiers,
			SpatialBounds spatialBounds,
			Login login,
			String epsg,
			String viewName) throws Exception
	{
		// With no bounds there is nothing to measure, so renderView just fills the viewport with
		// the transparent colour.
		if (spatialBounds == null) {
			// empty contents: leave alone
			renderView(server, argb, viewWidth, viewHeight, transparentColor,
					dataSetIdentifiers, spatialBounds, login, epsg, viewName);
			return;
		}
		
		// Rendered aspect ratio same as datasets.
		double scale = Math.min(viewWidth/spatialBounds.getSizeX(), viewHeight/spatialBounds.getSizeY());
		int width = (int)Math.round(spatialBounds.getSizeX()*scale);
		int height = (int)Math.round(spatialBounds.getSizeY()*scale);
		
		// When both rounded sizes match the viewport, the caller's array is drawn into directly
		// and no temporary buffer or resize is needed.
		if (width == viewWidth && height == viewHeight) {
			// viewport already at the same aspect ratio as required: scale factor = 1
			renderView(server, argb, width, height, transparentColor,
					dataSetIdentifiers, spatialBounds, login, epsg, viewName);
			return;
		}
		
		// Holds width*height pixels, row by row, for the rendered image before it is resized into
		// the caller's viewWidth*viewHeight array.
		int[] localArgb = new int[width*height];
		
		Message.print("ServiceRenderer", "Rendering aspect view ("+width+","+height+") of ("+viewWidth+","+viewHeight+")");
		
		renderView(server, localArgb, width, height, transparentColor,
				dataSetIdentifiers, spatialBounds, login, epsg, viewName);
		
		// Copies the width x height render into the full viewport. In the 400x200 example this
		// targets 400x300.
		ImageUtil.resize(localArgb, width, height, argb, viewWidth, viewHeight);
	}
	
	private static void renderView(IOrbitServer server, int[] argb,
			int viewWidth, int viewHeight,
			Color transparentColor,
			String[] dataSetIdentifiers,
			SpatialBounds spatialBounds,
			Login login,
			String epsg,
			String viewName) throws Exception
	{
		// The fill writes viewWidth*viewHeight entries row by row, so argb must hold at least that
		// many.
		if (spatialBounds == null) {
			// empty contents: early return using simple filling
			int rgb = transparentColor.getRGB();
			int c = 0;
			for (int y = 0; y < viewHeight; y++) {
				for (int x = 0; x < viewWidth; x++) {
					argb[c++] = rgb;
				}
			}
			return;
		}
		
		// Each layer is inserted at index 0, so the layer list ends up in the reverse order of
		// dataSetIdentifiers: the last identifier is first.
		LayerList layerList = new LayerList();
		for (int i = 0; i < dataSetIdentifiers.length; i++) {
			String dataSetIdentifier = dataSetIdentifiers[i];
			// Note: Do not specify or overwrite existing styles.
			layerList.addAt(0, new DataSetLayer(dataSetIdentifier, null));
		}

		ViewDefinition definition = new ViewDefinition(viewWidth, viewHeight, 0, 3571.428571428571);
		definition.setCRS(epsg);
		definition.setBackground(transparentColor);
		definition.setFillBackground(true);
		// The view box is the dataset bounds, so the render covers the full extent given by the
		// caller.
		definition.setBoxSystemArea(spatialBounds.getMinX(), spatialBounds.getMinY(), spatialBounds.getMaxX(), spatialBounds.getMaxY(), 0);
		
		// Callers read the pixels back from argb once this method returns, so the image is created
		// over that same array.
		BufferedImage bufferedImage = BufferedImageFactory.createARGBInt(viewWidth, viewHeight, argb, false);
		Graphics2D g2 = bufferedImage.createGraphics();
		
		String loginId = login.getLoginId();
		RenderRequest request =
					new RenderRequest(loginId, viewName, definition, layerList, new ViewGraphics(g2));
		
		// Render to buffer.
		server.process(request);

		// Disposed only after process() has returned, because the request's ViewGraphics draws
		// through g2.
		g2.dispose();
	}
	
	// Compose a legend into an image on the server.
	public static IntBufferImage renderLegend(IOrbitServer server, String[] dataSetIdentifiers, String[] keyNames, Login login)
		throws Exception
	{
		// Collect all legend elements from all datasets.
		ArrayList<DisplayComponent> legendElements = new ArrayList<DisplayComponent>();
		
		// Each dataset needs two server round trips, for its model definitions and then its
		// legend. DisplayComponent.create uses both, and its elements are appended in dataset
		// order.
		for (int i = 0; i < dataSetIdentifiers.length; i++) {
			String dataSetIdentifier = dataSetIdentifiers[i];
			
			GetModelDefinitionsOperation getModelDefinitionsOperation = new GetModelDefinitionsOperation(dataSetIdentifier);
			GetModelDefinitionsResult getModelDefinitionsResult =
				(GetModelDefinitionsResult)executeOperation(server, login, getModelDefinitionsOperation);
			ModelDefinition[] inputModelDefinitions = getModelDefinitionsResult.getModelDefinitions();

			GetLegendOperation getLegendOperation = new GetLegendOperation(dataSetIdentifier);
			GetLegendResult getLegendResult =
				(GetLegendResult)executeOperation(server, login, getLegendOperation);
			Legend legend = getLegendResult.getLegend();

			DisplayComponent[] displayElements = DisplayComponent.create(legend, inputModelDefinitions);

			for (int j = 0; j < displayElements.length; j++) {
				legendElements.add(displayElements[j]);
			}
		}
		
		// Measure available space.
		DisplayComponent[] displayElements = legendElements.toArray(new DisplayComponent[0]);
		// The extra column on the width gives room past the rounded-up size. Example: a measured
		// size of 120.3 x 45.7 gives a 122 x 46 image.
		double[] size = DisplayComponent.getSize(displayElements);
		int width = (int)Math.ceil(size[0]) + 1;
		int height = (int)Math.ceil(size[1]);
		
		// Argb filled with white = transparent color.
		int[] argb = new int[width*height];
		for (int i = 0; i < argb.length; i++) {
			// -1 sets every bit, which in ARGB is opaque white.
			argb[i] = -1;
		}
		
		IntBufferImage bufferedImage = new IntBufferImage(201, argb,
					width, height);
		Graphics2D g2 = bufferedImage.asBufferedImage().createGraphics();
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		// Translation always at origin.
		Point2D.Double translate = new Point2D.Double();

		// All elements are drawn with the same origin and black as the colour, onto one shared
		// graphics.
		for (int i = 0; i < displayElements.length; i++) {
			displayElements[i].render(new ViewGraphics(g2), translate, Color.BLACK);
		}

		g2.dispose();
		
		return bufferedImage;
	}

	/**
	 * Wraps a dataset operation in a request under the caller's login id. The reply is cast to
	 * DataSetOperationReply, and callers cast the result to the subtype their operation produces.
	 */
	private static DataSetOperationResult executeOperation(IOrbitServer server, Login login, DataSetOperation operation) throws Exception
	{
		DataSetOperationRequest request =
			new DataSetOperationRequest(login.getLoginId(), operation);
		DataSetOperationReply reply = (DataSetOperationReply)server.process(request);
		DataSetOperationResult result = reply.getResult();
				
		return result;
	}
}
