/*
 * Returns to a client the name of the image file written for a request, together with the view
 * definition that was used, as a data object with two properties. Both properties are read and
 * written by reference to the static definitions in PROPERTIES. The reply is either built directly
 * with both values or rebuilt by the initializer constructor, which lets the initializer fill the
 * fields through setPropertyValue.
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

/**
The WriteImageReply data object is initialized and sent by the server to the connected client
that sent a WriteImageRequest request.
*/

public final class WriteImageReply extends ServerReply
{
	private static final DataPropertyDefinition IMAGE_FILE_NAME = 
				new DataPropertyDefinition("ImageFileName", "f", "9", false);
	private static final DataPropertyDefinition VIEW_DEFINITION =	
				new DataPropertyDefinition("ViewDefinition", "v", ViewDefinition.class.getName(), false);
	/**
	 * A property added to this array also needs a branch in getPropertyValue and in
	 * setPropertyValue, or both methods throw PropertyNotFoundException for it.
	 */
	private static final DataPropertyDefinition[] PROPERTIES = {IMAGE_FILE_NAME, VIEW_DEFINITION};

	private String imageFileName;
	private ViewDefinition viewDefinition;

	public WriteImageReply(String imageFileName, ViewDefinition viewDefinition)
	{
		this.imageFileName = imageFileName;
		this.viewDefinition = viewDefinition;
	}

	/**
	 * Both fields stay null until the initializer sets them.
	 */
	public WriteImageReply(I_DataObjectInitializer initializer) throws Exception
	{
		initializer.setPropertyValues(this);
	}

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
	}

	/**
	 * Definitions are compared with ==, so a distinct instance with the same name is not found and
	 * throws PropertyNotFoundException.
	 */
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException
	{
		if(propertyDefinition == IMAGE_FILE_NAME) propertyValueSetter.setString(imageFileName);
		else if(propertyDefinition == VIEW_DEFINITION) propertyValueSetter.setObject(viewDefinition);
		else throw new PropertyNotFoundException(propertyDefinition);
	}

	/**
	 * The cast throws ClassCastException if the getter returns an object that is not a
	 * ViewDefinition.
	 */
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if(propertyDefinition == IMAGE_FILE_NAME) imageFileName = propertyValueGetter.getString();
		else if(propertyDefinition == VIEW_DEFINITION) viewDefinition = (ViewDefinition) propertyValueGetter.getObject();
		else throw new PropertyNotFoundException(propertyDefinition);
	}

	public final String getImageFileName() { return imageFileName; }

	public final ViewDefinition getViewDefinition() { return viewDefinition; }
}
