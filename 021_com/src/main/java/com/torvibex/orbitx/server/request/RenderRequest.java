package com.torvibex.orbitx.server.request;

import com.torvibex.orbit.core.coordinate.system.CRSParameters;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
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
The RenderRequest data object is initialized and sent by the client to the connected server that
is in charge of rendering the maps as images.
The server then sends the result as a RenderReply response.
*/

public final class RenderRequest extends ServerRequest implements RetryLoginRequest
{
	/**
	 * As in the reply classes, these definitions are matched by identity, so callers must pass
	 * these exact instances.
	 */
	private static final DataPropertyDefinition LOGIN_IDENTIFIER = 
				new DataPropertyDefinition("LoginIdentifier", "i", "9", false);
	private static final DataPropertyDefinition VIEW_NAME = 
				new DataPropertyDefinition("ViewName", "n", "9", false);
	private static final DataPropertyDefinition VIEW_DEFINITION = 
				new DataPropertyDefinition("ViewDefinition", "v", ViewDefinition.class.getName(), false);
	private static final DataPropertyDefinition CRS_PARAMETERS = 
				new DataPropertyDefinition("CRSParameters", "c", "9", false);
	private static final DataPropertyDefinition LAYER_LIST = 
				new DataPropertyDefinition("LayerList", "l", LayerList.class.getName(), false);
	/**
	 * graphics and graphics3D are not listed here, so getPropertyValue never hands them out. An
	 * instance built from an initializer always has both null.
	 */
	private static final DataPropertyDefinition[] PROPERTIES = {LOGIN_IDENTIFIER, VIEW_NAME, VIEW_DEFINITION, CRS_PARAMETERS, LAYER_LIST};

	private String loginIdentifier;
	private String viewName;
	private ViewDefinition viewDefinition;
	private String crsParameters;
	private LayerList layerList;
	/**
	 * These are transient, so Java serialization skips them as well.
	 */
	private transient ViewGraphics graphics;
	private transient ViewBuffer graphics3D;

	/**
	Constructor.
	@param loginIdentifier The identifier associated with the login from which the request is sent.
	@param viewName The name of the view.
	@param viewDefinition The definition of the view.
	@param layerList The list of layers to render.
	*/

	public RenderRequest(String loginIdentifier, String viewName, ViewDefinition viewDefinition, LayerList layerList)
	{
		// The cast selects the ViewGraphics overload. A bare null would match both five-argument
		// constructors and fail to compile.
		this(loginIdentifier, viewName, viewDefinition, layerList, (ViewGraphics) null);
	}

	/**
	Constructor.
	@param loginIdentifier The identifier associated with the login from which the request is sent.
	@param viewName The name of the view.
	@param viewDefinition The definition of the view.
	@param layerList The list of layers to render.
	@param graphics The current state of the ViewGraphics.
	*/

	public RenderRequest(String loginIdentifier, String viewName, ViewDefinition viewDefinition, LayerList layerList, ViewGraphics graphics)
	{
		this.loginIdentifier = loginIdentifier;

		this.viewName = viewName;
		this.viewDefinition = viewDefinition;
		this.layerList = layerList;
		this.graphics = graphics;

		// Throws NullPointerException when viewDefinition is null. The CRS parameters are derived
		// only here and are carried as their own property. Setting VIEW_DEFINITION through
		// setPropertyValue does not recompute them.
		crsParameters = CRSParameters.getParameters(viewDefinition.getCRS());
	}

	/**
	Constructor.
	@param loginIdentifier The identifier associated with the login from which the request is sent.
	@param viewName The name of the view.
	@param viewDefinition The definition of the view.
	@param layerList The list of layers to render.
	@param graphics3D The current state of the ViewBuffer.
	*/

	public RenderRequest(String loginIdentifier, String viewName, ViewDefinition viewDefinition, LayerList layerList, ViewBuffer graphics3D)
	{
		// Each public constructor sets at most one of graphics and graphics3D, and the other stays
		// null.
		this.loginIdentifier = loginIdentifier;

		this.viewName = viewName;
		this.viewDefinition = viewDefinition;
		this.layerList = layerList;
		this.graphics3D = graphics3D;

		// Same derivation and null rule as the ViewGraphics constructor.
		crsParameters = CRSParameters.getParameters(viewDefinition.getCRS());
	}

	/**
	Constructor used by the data object initializer.
	*/

	public RenderRequest(I_DataObjectInitializer initializer) throws Exception
	{
		// Properties the initializer leaves unset stay null. This includes crsParameters, because
		// the CRS derivation runs only in the other constructors.
		initializer.setPropertyValues(this);
	}

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException
	{
		// A property added to PROPERTIES needs a branch here and in setPropertyValue.
		if(propertyDefinition == LOGIN_IDENTIFIER) propertyValueSetter.setString(loginIdentifier);
		else if(propertyDefinition == VIEW_NAME) propertyValueSetter.setString(viewName);
		else if(propertyDefinition == VIEW_DEFINITION) propertyValueSetter.setObject(viewDefinition);
		else if(propertyDefinition == CRS_PARAMETERS) propertyValueSetter.setString(crsParameters);
		else if(propertyDefinition == LAYER_LIST) propertyValueSetter.setObject(layerList);
		else throw new PropertyNotFoundException(propertyDefinition);
	}

	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if(propertyDefinition == LOGIN_IDENTIFIER) loginIdentifier = propertyValueGetter.getString();
		else if(propertyDefinition == VIEW_NAME) viewName = propertyValueGetter.getString();
		else if(propertyDefinition == VIEW_DEFINITION) viewDefinition = (ViewDefinition) propertyValueGetter.getObject();
		else if(propertyDefinition == CRS_PARAMETERS) crsParameters = propertyValueGetter.getString();
		else if(propertyDefinition == LAYER_LIST) layerList = (LayerList) propertyValueGetter.getObject();
		else throw new PropertyNotFoundException(propertyDefinition);
	}

	public final String getLoginIdentifier() { return loginIdentifier; }

	public final String getViewName() { return viewName; }

	public final ViewDefinition getViewDefinition() { return viewDefinition; }

	public final String getCRSParameters() { return crsParameters; }

	public final LayerList getLayerList() { return layerList; }
	
	public final ViewGraphics getGraphics() { return graphics; }

	public final ViewBuffer getGraphics3D() { return graphics3D; }

	/**
	 * Only the login identifier changes, and every other property is kept as it was.
	 */
	@Override
	public final void resetLoginIdentifier(String loginIdentifier) { this.loginIdentifier = loginIdentifier; }
}
