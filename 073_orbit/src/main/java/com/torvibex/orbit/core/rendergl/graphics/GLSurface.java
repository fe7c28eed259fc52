/*
 * Turns the results of one rendered frame into a surface that can be queried for colour, depth,
 * picked objects and z ranges. renderedFrame stores the graphics context, view definition, layer
 * list and per-layer render requests. Later queries walk the layers in list order, pair
 * layers.get(i) with requests[i], and merge what each layer returns. Width, height and projection
 * come from the view definition and fall back to 0 or null before a frame is stored. Colour is
 * read back through the graphics context, while depth, picking and z-range queries are answered by
 * the layers themselves.
 */
package com.torvibex.orbit.core.rendergl.graphics;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.MapObjectReference;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ColorBuffer;
import com.torvibex.orbit.core.render.buffer.ColorSurface;
import com.torvibex.orbit.core.render.buffer.DepthBuffer;
import com.torvibex.orbit.core.render.buffer.DepthSurface;
import com.torvibex.orbit.core.render.buffer.ViewSurface;
import com.torvibex.orbit.core.render.display.DisplaySurfaceMono;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.tool.buffers.Int8Buffer;
import com.torvibex.tool.message.Message;

import java.awt.Rectangle;
import java.util.ArrayList;

public final class GLSurface implements ColorSurface, DepthSurface, ViewSurface, DisplaySurfaceMono
{
	private static final String SUB_SYSTEM = "GLSurface";

	private GLGraphics graphics = null;
	private ViewDefinition definition = null;
	private ArrayList<ViewLayer> layers = null;
	private RenderRequest[] requests = null;

	/**
	 * Replaces all frame state in one call. requests must hold at least one entry per layer,
	 * because every query indexes it in parallel with layers. The list and array are kept by
	 * reference.
	 */
	public final void renderedFrame(GLGraphics graphics, ViewDefinition definition, ArrayList<ViewLayer> layers, RenderRequest[] requests)
	{
		this.graphics = graphics;
		this.definition = definition;
		this.layers = layers;
		this.requests = requests;
	}

	/**
	 * The class implements every surface interface itself, so this getter and the colour and depth
	 * getters all return this.
	 */
	public final ViewSurface getViewSurface()
	{
		return this;
	}

	public final ViewDefinition getDefinition()
	{
		return definition;
	}

	public final ViewProjection getProjection()
	{
		if (definition == null) return null;
		return definition.getProjection();
	}

	public final int getWidth()
	{
		if (definition == null) return 0;
		return definition.getViewWidth();
	}

	public final int getHeight()
	{
		if (definition == null) return 0;
		return definition.getViewHeight();
	}

	public final ColorSurface getColorSurface() {
		return this;
	}

	public final DepthSurface getDepthSurface() {
		return this;
	}

	/**
	 * Requires renderedFrame to have run first, because layers is read here without a null check.
	 * Invisible layers are skipped, and a layer that returns null adds nothing. The results keep
	 * layer order, and an object found by two layers appears twice.
	 */
	public final ArrayList<DataSetObject> findObjects(Rectangle rect)
	{
		Message.print(SUB_SYSTEM, "Finding objects in pixel area " + rect);

		// Initialize.

		ArrayList<DataSetObject> result = new ArrayList<>();

		// Go through the layers.

		for (int index = 0; (index < layers.size()); index++)
		{
			// Get the layer.

			ViewLayer layer = layers.get(index);

			Message.print(SUB_SYSTEM, "Checking layer '" + layer.getResourceName() + "'");

			// If it is visible, add objects.

			if (!layer.isVisible()) Message.print(SUB_SYSTEM, "Skipped: layer is not visible.");
			else
			{
				// Find the objects.

				ArrayList<DataSetObject> layerObjects = layer.findObjects(requests[index], rect);

				// If a list was found, add it.

				if (layerObjects != null)
				{
					// Add the objects.

					Message.print(SUB_SYSTEM, "Found " + layerObjects.size() + " objects");
					for (DataSetObject dataSetObject : layerObjects) result.add(dataSetObject);
				}
			}
		}

		Message.print(SUB_SYSTEM, "Found " + result.size() + " objects in pixel area " + rect);

		// Return the result.

		return result;
	}

	/**
	 * Walks the layers the same way as findObjects but collects map object references.
	 */
	public final ArrayList<MapObjectReference> findMapObjects(Rectangle rect)
	{
		Message.print(SUB_SYSTEM, "Finding map objects in pixel area " + rect);

		// Initialize.

		ArrayList<MapObjectReference> result = new ArrayList<>();

		// Go through the layers.

		for (int index = 0; (index < layers.size()); index++)
		{
			// Get the layer.

			ViewLayer layer = layers.get(index);

			Message.print(SUB_SYSTEM, "Checking layer '" + layer.getResourceName() + "'");

			// If it is visible, add objects.

			if (!layer.isVisible()) Message.print(SUB_SYSTEM, "Skipped: layer is not visible.");
			else
			{
				// Find the objects.

				ArrayList<MapObjectReference> layerObjects = layer.findMapObjects(requests[index], rect);

				// If a list was found, add it.

				if (layerObjects != null)
				{
					// Add the objects.

					Message.print(SUB_SYSTEM, "Found " + layerObjects.size() + " map objects");
					for (MapObjectReference mapObject : layerObjects) result.add(mapObject);
				}
			}
		}

		Message.print(SUB_SYSTEM, "Found " + result.size() + " map objects in pixel area " + rect);

		// Return the result.

		return result;
	}

	public final ColorBuffer bufferColorArea(int left, int top, int width, int height)
	{
		// If the surface has been closed, return null.

		if (graphics == null) return null;

		// A null layers means no frame has been stored yet.
		if (layers == null) return null;

		// Note.

		Message.print(SUB_SYSTEM, "Getting GL colors (" + left + "," + top + "," + width + "," + height + ")");

		// Read the pixels, three bytes per pixel.

		graphics.pixelStore(501, 1);
		// The index arithmetic below assumes rows of exactly width * 3 bytes with no padding
		// between them.
		Int8Buffer glColorBuffer = (Int8Buffer)graphics.readPixels(left, top, width, height, 302, 401);

		// Convert to Java-style buffer, flipping the rows.

		int[] jColorBuffer = new int[width * height];

		for (int y = 0; (y < height); y++)
		{
			// Source rows run bottom-up while output rows run top-down. With height 4, output row
			// 0 starts at source byte 3 * width * 3.
			int index = ((height - 1 - y) * width) * 3;
			for (int x = 0; (x < width); x++)
			{
				// Packs each pixel as opaque ARGB with the first byte as red. The & 0xFF mask
				// stops a negative byte such as -1 from sign-extending over the other channels.
				jColorBuffer[(y * width) + x] =
					0xFF000000 |
					((glColorBuffer.get(index++) & 0xFF) << 16) |
					((glColorBuffer.get(index++) & 0xFF) << 8) |
					((glColorBuffer.get(index++) & 0xFF));
			}
		}

		// Note and return the buffer.

		Message.print(SUB_SYSTEM, "Got " + jColorBuffer.length + " colors");

		// left and top keep the area's origin alongside the pixels.
		return new ColorBuffer(jColorBuffer, width, height, left, top);
	}

	/**
	 * Starts from a zero-filled float array and lets each layer, in list order, fill the shared
	 * buffer. Visibility is not checked here.
	 */
	public final DepthBuffer bufferDepthArea(int left, int top, int width, int height)
	{
		// If the surface has been closed, return null.

		if (graphics == null) return null;

		if (layers == null) return null;

		// Create the result.

		DepthBuffer result = new DepthBuffer(new float[width * height], width, height, left, top);

		// Go through the objects.

		for (int vlIndex = 0; (vlIndex < layers.size()); vlIndex++)
		{
			ViewLayer layer = layers.get(vlIndex); layer.fillDepthBuffer(requests[vlIndex], result);
		}

		// Return the result.

		return result;
	}

	/**
	 * Appends to the caller's list without clearing it. Does nothing when graphics or layers is
	 * null.
	 */
	public final void addSurfaceIntersections(int screenX, int screenY, ArrayList<OLine3D> result)
	{
		if (graphics == null) return;

		if (layers == null) return;

		for (int index = 0; (index < layers.size()); index++)
		{
			layers.get(index).getObjectNormals(requests[index], screenX, screenY, result);
		}
	}

	/**
	 * Hands the same Range to every layer in turn, so it collects all the layers' contributions
	 * around (systemX, systemY).
	 */
	public final void addZRangeXY(double systemX, double systemY, double size, Range result)
	{
		if (graphics == null) return;

		if (layers == null) return;

		for (int index = 0; (index < layers.size()); index++)
		{
			layers.get(index).addZRangeXY(requests[index], systemX, systemY, size, result);
		}
	}
}
