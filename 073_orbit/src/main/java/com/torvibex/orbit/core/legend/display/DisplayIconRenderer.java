/*
 * Draws the legend icon of one display item into a device rectangle. render picks a shape from the
 * item's own comma-separated type list or, failing that, from the model's spatial object type. For
 * a point, line or area it builds a sample object in the fixed system box and draws it with a
 * fresh renderer configured from the item's parameter values. For an image it paints a plain
 * framed rectangle. renderWith maps the system box onto the rectangle through the graphics
 * transform and always restores the caller's transform. createImage runs the same path on a
 * transparent offscreen image.
 */
package com.torvibex.orbit.core.legend.display;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUnit;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ParameterContentType;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.AreaRenderer;
import com.torvibex.orbit.core.render.renderer.LineRenderer;
import com.torvibex.orbit.core.render.renderer.PointRenderer;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * DisplayIconRenderer draws the icon of a legend display item: a point, a line or an area drawn
 * by the matching renderer with the parameter values of the item, or a framed image symbol.
 * The icon shows the system box of SYSTEM_WIDTH x SYSTEM_HEIGHT, in which the sizes of the
 * items are given (see SizeNormalizer).
 *
 */
public final class DisplayIconRenderer
{
	/** The spatial types of a model definition: point, image, line, area */
	private static final int TYPE_POINT = 1;
	/**
	 * These values equal the spatial object types of a model definition, so a model's type can be
	 * used directly as the icon type.
	 */
	private static final int TYPE_IMAGE = 3;
	private static final int TYPE_LINE = 5;
	private static final int TYPE_AREA = 6;

	/**
	 * Not constructible
	 */
	private DisplayIconRenderer()
	{
	}

	/**
	 * Render the icon of an item, of the item type or, without type, of the spatial type of
	 * the model
	 *
	 * @param item the legend display item
	 * @param modelDefinition the model definition of the item (may be null)
	 * @param vg the graphics
	 * @param x left of the icon (device)
	 * @param y top of the icon (device)
	 * @param width width of the icon
	 * @param height height of the icon
	 */
	public static void render(LegendDisplayItem item, ModelDefinition modelDefinition, ViewGraphics vg, double x, double y, double width, double height)
	{
		// A type of 0, or any value such as the legacy path type 2, matches no branch and nothing
		// is drawn.
		int type = getIconType(item, modelDefinition);
		if (type == TYPE_POINT)
		{
			// Each call creates a new renderer and sample object, so no modifier state carries
			// over from one icon to the next.
			renderWith(new PointRenderer(), createPoint(), item, modelDefinition, vg, x, y, width, height);
		}
		else if (type == TYPE_LINE)
		{
			renderWith(new LineRenderer(), createLine(), item, modelDefinition, vg, x, y, width, height);
		}
		else if (type == TYPE_AREA)
		{
			renderWith(new AreaRenderer(), createArea(), item, modelDefinition, vg, x, y, width, height);
		}
		else if (type == TYPE_IMAGE)
		{
			renderImageIcon(vg, x, y, width, height);
		}
	}

	public static void renderPoint(LegendDisplayItem item, ViewGraphics vg, int x, int y, int width, int height)
	{
		// The int variants pass no model definition, so only the renderer defaults and the item
		// parameter values apply, whatever the item's type list says.
		renderWith(new PointRenderer(), createPoint(), item, null, vg, x, y, width, height);
	}

	public static void renderLine(LegendDisplayItem item, ViewGraphics vg, int x, int y, int width, int height)
	{
		renderWith(new LineRenderer(), createLine(), item, null, vg, x, y, width, height);
	}

	public static void renderArea(LegendDisplayItem item, ViewGraphics vg, int x, int y, int width, int height)
	{
		renderWith(new AreaRenderer(), createArea(), item, null, vg, x, y, width, height);
	}

	public static void renderImage(LegendDisplayItem item, ViewGraphics vg, int x, int y, int width, int height)
	{
		// The item is not used; every image icon looks the same.
		renderImageIcon(vg, x, y, width, height);
	}

	/**
	 * Create an image (with transparency) holding the icon of an item
	 *
	 * @param width the image width
	 * @param height the image height
	 * @param item the legend display item
	 * @param modelDefinition the model definition of the item (may be null)
	 * @return the icon image
	 */
	public static BufferedImage createImage(int width, int height, LegendDisplayItem item, ModelDefinition modelDefinition)
	{
		// ARGB keeps the pixels outside the drawn shape transparent. The graphics is disposed only
		// after render has returned, so the image is complete on return.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		ViewGraphics vg = new ViewGraphics(image);
		render(item, modelDefinition, vg, 0, 0, width, height);
		vg.dispose();
		return image;
	}

	// The icon type: the first known type of the item type list, else the model spatial type
	private static int getIconType(LegendDisplayItem item, ModelDefinition modelDefinition)
	{
		String type = item.getType();
		if (type != null)
		{
			// Entries are trimmed and tried in order, and the first recognized one wins, so
			// "label, line" gives the line icon.
			for (String t : type.split(","))
			{
				t = t.trim();
				if (t.equals(LegendDisplayItem.TYPE_POINT)) return TYPE_POINT;
				if (t.equals(LegendDisplayItem.TYPE_LINE)) return TYPE_LINE;
				if (t.equals(LegendDisplayItem.TYPE_AREA)) return TYPE_AREA;
				if (t.equals(LegendDisplayItem.TYPE_IMAGE)) return TYPE_IMAGE;
			}
		}
		// The model's spatial object type is used unchanged. With no model and no recognized entry
		// the result is 0.
		return modelDefinition == null ? 0 : modelDefinition.getSpatialObjectType();
	}

	private static SpatialObject createPoint()
	{
		// A single point at the centre of the system box.
		return SpatialPoint.create(CoordinateModel.CM_2D, new Coord2dDouble(0.5 * LegendDisplayItem.SYSTEM_WIDTH, 0.5 * LegendDisplayItem.SYSTEM_HEIGHT));
	}

	private static SpatialObject createLine()
	{
		// An inset of two pixel sizes keeps the line ends off the box border; the line runs at
		// mid-height.
		double m = LegendDisplayItem.PIXEL_SIZE * 2;
		SPath path = new SPath(CoordinateModel.CM_2D);
		path.moveTo(new Coord2dDouble(m, 0.5 * LegendDisplayItem.SYSTEM_HEIGHT));
		path.lineTo(new Coord2dDouble(LegendDisplayItem.SYSTEM_WIDTH - m, 0.5 * LegendDisplayItem.SYSTEM_HEIGHT));
		return new SpatialLine(path);
	}

	private static SpatialObject createArea()
	{
		double m = LegendDisplayItem.PIXEL_SIZE * 2;
		// The same inset on all four sides, closed so the area renderer receives a ring.
		SPath path = new SPath(CoordinateModel.CM_2D);
		path.moveTo(new Coord2dDouble(m, m));
		path.lineTo(new Coord2dDouble(LegendDisplayItem.SYSTEM_WIDTH - m, m));
		path.lineTo(new Coord2dDouble(LegendDisplayItem.SYSTEM_WIDTH - m, LegendDisplayItem.SYSTEM_HEIGHT - m));
		path.lineTo(new Coord2dDouble(m, LegendDisplayItem.SYSTEM_HEIGHT - m));
		path.close();
		return new SpatialArea(path);
	}

	/**
	 * The modifiers of the parameter values of an item. Sizes and doubles with a unit are given
	 * in system units of the icon box, as SizeNormalizer writes them.
	 */
	private static ModifierSet createModifierSet(Renderer renderer, ParameterValueList list)
	{
		ModifierSet modifierSet = new ModifierSet();
		if (list == null)
		{
			// No parameter values yield an empty set, and the renderer then draws with its
			// defaults.
			return modifierSet;
		}
		for (int i = 0; i < list.size(); i++)
		{
			ParameterValue value = list.get(i);
			ParameterDescription pd = renderer.getParameterManager().find(value.getParameterName());
			if (pd == null)
			{
				// Names the renderer does not know are skipped without a message.
				continue;
			}
			Object parameterValue = pd.valueFromString(value.getParameterValue());
			// Single-valued sizes are marked SCALED in SYSTEM units, so they are measured in the
			// icon box the way SizeNormalizer wrote them. Single-valued doubles with a unit keep
			// their declared value type but also use SYSTEM units. Everything else, including any
			// multi-valued parameter, is passed untyped.
			if (!pd.hasMultipleValues() && pd.getContentType().isInstanceOf(ParameterContentType.SIZE))
			{
				modifierSet.add(Modifier.createTyped(pd, parameterValue, "SCALED", "SYSTEM"));
			}
			else if (!pd.hasMultipleValues() && pd.getContentType().isInstanceOf(ParameterContentType.DOUBLE) && pd.getValueUnit() != null)
			{
				modifierSet.add(Modifier.createTyped(pd, parameterValue, pd.getValueType(), "SYSTEM"));
			}
			else
			{
				modifierSet.add(Modifier.create(pd, parameterValue));
			}
		}
		return modifierSet;
	}

	// Draw an object of the icon box with a renderer and the item parameter values
	private static void renderWith(Renderer renderer, SpatialObject spatialObject, LegendDisplayItem item, ModelDefinition modelDefinition, ViewGraphics vg, double x, double y, double width, double height)
	{
		// Sizes are rounded up to whole pixels, so 15.2 x 9.0 becomes 16 x 9. An empty rectangle
		// returns before anything is touched.
		int w = (int) Math.ceil(width);
		int h = (int) Math.ceil(height);
		if (w <= 0 || h <= 0)
		{
			return;
		}
		// The caller's transform is saved here and put back after the try, whether rendering
		// succeeds or an exception is reported.
		AffineTransform transform = vg.getTransform();
		try
		{
			// A view of w x h device pixels at 96 DPI. Its device transform is the caller's
			// transform shifted to (x,y), and its system area is the whole system box, so the
			// sample object fills the icon rectangle.
			ViewDefinition view = new ViewDefinition(w, h, CoordinateUnit.METER, ViewDefinition.getResolutionFromDPI(96.0, CoordinateUnit.METER));
			AffineTransform deviceTransform = new AffineTransform(transform);
			deviceTransform.translate(x, y);
			view.setDeviceTransform(deviceTransform);
			view.setBoxSystemArea(0.0, 0.0, LegendDisplayItem.SYSTEM_WIDTH, LegendDisplayItem.SYSTEM_HEIGHT, 0.0);

			RenderManager renderManager = RenderManager.createForView(view);
			// Modifiers are reset and then the item's set is applied, both before the render
			// object is created and drawn.
			renderer.resetModifiers(renderManager);
			renderer.prepareForModifierSet(renderManager, createModifierSet(renderer, item.getParameterValueList()));
			// The sample object gets id 1 and no attributes; it exists only for this icon.
			SpatialInformationObject object = new SpatialInformationObject(1, spatialObject, null);
			RenderObject renderObject = RenderObject.create(renderManager, null, modelDefinition, object, null);
			// The sample object is in system coordinates, so the graphics transform is replaced by
			// the view's system-to-device mapping for the render call.
			vg.setTransform(view.getWorkSet().getSystemToDeviceTransform());
			renderer.render(renderObject, vg);
		}
		catch (Exception e)
		{
			// Any exception is reported and not rethrown, so render returns normally and the
			// transform is still restored.
			Message.printError("DisplayIconRenderer", e, "Error while rendering legend icon");
		}
		vg.setTransform(transform);
	}

	// An image icon: a light frame
	private static void renderImageIcon(ViewGraphics vg, double x, double y, double width, double height)
	{
		// The inset is a ninth of the width, at least 1, and the same inset is used vertically.
		// Width 32 gives floor(3.56) = 3 and a frame 26 wide; width 8 gives 1.
		double m = Math.max(1.0, Math.floor(width / 9.0));
		Rectangle2D.Double frame = new Rectangle2D.Double(x + m, y + m, width - 2 * m, height - 2 * m);
		// The current colour is saved and restored, so the caller's drawing colour is unchanged
		// afterwards.
		Color color = vg.getColor();
		vg.setColor(new Color(0xE0E8F0));
		vg.fillShape(frame);
		vg.setColor(Color.GRAY);
		vg.drawShape(frame);
		vg.setColor(color);
	}
}
