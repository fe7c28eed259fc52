package com.torvibex.orbitx.server.request;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.login.RetryLoginRequest;

/**
The WriteImageRequest data object is initialized and sent by the client to the connected server to ask it to render the given map
and save the resulting image in a given directory.
The server then sends the result as a WriteImageReply reply.
*/

public final class WriteImageRequest extends ServerRequest implements RetryLoginRequest
{
	/**
	 * Each definition below is matched by identity in getPropertyValue and setPropertyValue, so
	 * callers must pass these exact instances.
	 */
	private static final DataPropertyDefinition LOGIN_IDENTIFIER = 
				new DataPropertyDefinition("LoginIdentifier", "i", "9", false);
	private static final DataPropertyDefinition VIEW_DEFINITION = 
				new DataPropertyDefinition("ViewDefinition", "v", ViewDefinition.class.getName(), false);
	private static final DataPropertyDefinition LAYER_LIST = 
				new DataPropertyDefinition("LayerList", "l", LayerList.class.getName(), false);
	private static final DataPropertyDefinition IMAGE_DIRECTORY = 
				new DataPropertyDefinition("ImageDirectory", "d", "9", false);
	private static final DataPropertyDefinition IMAGE_NAME_PREFIX = 
				new DataPropertyDefinition("ImageNamePrefix", "p", "9", false);
	/**
	 * The getter and setter handle exactly these five definitions. A property added here needs a
	 * branch in both, or it raises PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition[] PROPERTIES = {LOGIN_IDENTIFIER, VIEW_DEFINITION, LAYER_LIST, IMAGE_DIRECTORY, IMAGE_NAME_PREFIX};

	private String loginIdentifier;
	private ViewDefinition viewDefinition;
	private LayerList layerList;
	private String imageDirectory;
	private String imageNamePrefix;

	/**
	Constructor.
	@param loginIdentifier The identifier associated with the login from which the request is sent.
	@param viewDefinition The definition of the view.
	@param layerList The list of layers to render.
	@param imageDirectory The directory in which the image file will be saved.
	@param imageNamePrefix The prefix of the image file name.
	*/

	public WriteImageRequest(String loginIdentifier, ViewDefinition viewDefinition, LayerList layerList,
				String imageDirectory, String imageNamePrefix)
	{
		this.loginIdentifier = loginIdentifier;
		this.viewDefinition = viewDefinition;
		this.layerList = layerList;
		this.imageDirectory = imageDirectory;
		this.imageNamePrefix = imageNamePrefix;
	}

	/**
	Constructor used by the data object initializer.
	*/

	public WriteImageRequest(I_DataObjectInitializer initializer) throws Exception
	{
		// Properties the initializer leaves unset stay null, including the image directory and the
		// name prefix.
		initializer.setPropertyValues(this);
	}

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException
	{
		if(propertyDefinition == LOGIN_IDENTIFIER) propertyValueSetter.setString(loginIdentifier);
		else if(propertyDefinition == VIEW_DEFINITION) propertyValueSetter.setObject(viewDefinition);
		else if(propertyDefinition == LAYER_LIST) propertyValueSetter.setObject(layerList);
		else if(propertyDefinition == IMAGE_DIRECTORY) propertyValueSetter.setString(imageDirectory);
		else if(propertyDefinition == IMAGE_NAME_PREFIX) propertyValueSetter.setString(imageNamePrefix);
		else throw new PropertyNotFoundException(propertyDefinition);
	}

	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		// The casts for the view definition and layer list throw ClassCastException, not
		// InvalidPropertyValueException, when the getter returns an object of another type.
		if(propertyDefinition == LOGIN_IDENTIFIER) loginIdentifier = propertyValueGetter.getString();
		else if(propertyDefinition == VIEW_DEFINITION) viewDefinition = (ViewDefinition) propertyValueGetter.getObject();
		else if(propertyDefinition == LAYER_LIST) layerList = (LayerList) propertyValueGetter.getObject();
		else if(propertyDefinition == IMAGE_DIRECTORY) imageDirectory = propertyValueGetter.getString();
		else if(propertyDefinition == IMAGE_NAME_PREFIX) imageNamePrefix = propertyValueGetter.getString();
		else throw new PropertyNotFoundException(propertyDefinition);
	}

	public final String getLoginIdentifier() { return loginIdentifier; }

	public final ViewDefinition getViewDefinition() { return viewDefinition; }

	public final LayerList getLayerList() { return layerList; }

	public final String getImageDirectory() { return imageDirectory; }

	public final String getImageNamePrefix() { return imageNamePrefix; }

	/**
	 * Only the login identifier changes. The view, layers, directory and prefix are kept as they
	 * were.
	 */
	@Override
	public final void resetLoginIdentifier(String loginIdentifier) { this.loginIdentifier = loginIdentifier; }
}
