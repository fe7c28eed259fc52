/*
 * Carries a render result back to a client as a data object: a tiled view image, an optional tiled
 * depth buffer, the view definition and an int transparent color. Values come in through the
 * constructors, or, when the reply is rebuilt, through the initializer constructor, which hands
 * this object to the initializer so it can fill the fields via setPropertyValue. getPropertyValue
 * and setPropertyValue dispatch on the four static definitions in PROPERTIES, so a new property
 * needs an entry there and a branch in both methods.
 */
package com.torvibex.orbitx.server.request;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.image.transfer.TiledImage;

/**
The RenderReply data object is initialized and sent by the server to a connected client as response to
a RenderRequest request.
It contains the rendering results for view, for example the view image as data tiles and
the depth buffer (which may be null).
*/

public final class RenderReply extends ServerReply
{
	/**
	 * The view image and the depth buffer share the TiledImage type name, so only the definition
	 * instance tells them apart in the dispatch methods.
	 */
	private static final DataPropertyDefinition VIEW_IMAGE = 
				new DataPropertyDefinition("ViewImage", "i", TiledImage.class.getName(), false);
	private static final DataPropertyDefinition DEPTH_BUFFER = 
				new DataPropertyDefinition("DepthBuffer", "d", TiledImage.class.getName(), false);
	private static final DataPropertyDefinition VIEW_DEFINITION = 
				new DataPropertyDefinition("ViewDefinition", "v", ViewDefinition.class.getName(), false);
	private static final DataPropertyDefinition TRANSPARENT_COLOR = 
				new DataPropertyDefinition("TransparentColor", "t", "4", false);
	private static final DataPropertyDefinition[] PROPERTIES = {VIEW_IMAGE, DEPTH_BUFFER, VIEW_DEFINITION, TRANSPARENT_COLOR};

	private TiledImage viewImage;
	private TiledImage depthBuffer;
	private ViewDefinition viewDefinition;
	/**
	 * This value is held as a plain int and goes through setInt and getInt, not through the object
	 * accessors.
	 */
	private int transparentColor;

	public RenderReply(TiledImage viewImage, TiledImage depthBuffer, ViewDefinition viewDefinition, int transparentColor)
	{
		this.viewImage = viewImage;
		this.depthBuffer = depthBuffer;
		this.viewDefinition = viewDefinition;
		this.transparentColor = transparentColor;
	}

	/**
	 * This builds a reply without depth data, so depthBuffer is null and callers of getDepthBuffer
	 * must handle null.
	 */
	public RenderReply(TiledImage viewImage, ViewDefinition viewDefinition, int transparentColor)
	{
		this(viewImage, null, viewDefinition, transparentColor);
	}

	/**
	 * The fields start at null and 0 and keep those values for any property the initializer does
	 * not set.
	 */
	public RenderReply(I_DataObjectInitializer initializer) throws Exception
	{
		initializer.setPropertyValues(this);
	}

	/**
	 * Each call creates a new list object, but every list shares the same static PROPERTIES array.
	 */
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
	}

	/**
	 * Definitions are matched by reference with ==, so only the static instances are recognized,
	 * and any other instance throws PropertyNotFoundException even if it has the same name.
	 */
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException
	{
		if(propertyDefinition == VIEW_IMAGE) propertyValueSetter.setObject(viewImage);
		else if(propertyDefinition == DEPTH_BUFFER) propertyValueSetter.setObject(depthBuffer);
		else if(propertyDefinition == VIEW_DEFINITION) propertyValueSetter.setObject(viewDefinition);
		else if(propertyDefinition == TRANSPARENT_COLOR) propertyValueSetter.setInt(transparentColor);
		else throw new PropertyNotFoundException(propertyDefinition);
	}

	/**
	 * Because of the casts, a value of the wrong class fails with ClassCastException rather than
	 * InvalidPropertyValueException.
	 */
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if(propertyDefinition == VIEW_IMAGE) viewImage = (TiledImage) propertyValueGetter.getObject();
		else if(propertyDefinition == DEPTH_BUFFER) depthBuffer = (TiledImage) propertyValueGetter.getObject();
		else if(propertyDefinition == VIEW_DEFINITION) viewDefinition = (ViewDefinition) propertyValueGetter.getObject();
		else if(propertyDefinition == TRANSPARENT_COLOR) transparentColor = propertyValueGetter.getInt();
		else throw new PropertyNotFoundException(propertyDefinition);
	}

	public final TiledImage getViewImage() { return viewImage; }

	public final TiledImage getDepthBuffer() { return depthBuffer; }

	public final ViewDefinition getViewDefinition() { return viewDefinition; }

	public final int getTransparentColor() { return transparentColor; }
}
