package com.torvibex.detection.detector.function;

import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.DetectionManager;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.functions.AttributeFunction;
import com.torvibex.orbit.core.functions.AttributeFunctionManager;
import com.torvibex.orbit.core.functions.Expression;
import com.torvibex.orbit.core.functions.FunctionDefinition;
import com.torvibex.orbit.core.functions.OneTimeFunctionLibrary;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.tool.extension.Extension;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;

/**
 * This library of functions evaluates the detector attribute
 * functions. They use the globally set detection context or
 * manager variable. So it is needed to set the
 * context variable using the method setGlobalContext().
 * The context variable must provide the detected features.
 */
public final class DetectorAttributeFunctionLibrary implements OneTimeFunctionLibrary, Extension {

	// ***********************************************************
	// Private data
	// ***********************************************************
	
	/** The function definitions */
	private static ArrayList<FunctionDefinition> functionDefinitions = new ArrayList<FunctionDefinition>();
	
	/** The detection context variable */
	private static DetectionManager detectionManager = null;

	/** Set this variable to true in order to ignore the one-time actions */
	public static boolean IGNORE_ONE_TIME_ACTION = false;
	
	/** The attribute name prefix */
	public static String PREFIX = "FD";

	/**
	 * Get the global context instance (detection
	 * manager instance)
	 * 
	 * @return The global context instance
	 */
	public static DetectionManager getGlobalContext() {
		// The context is static and shared by every instance and every caller.
		return detectionManager;
	}
	
	/**
	 * Set the global context instance (detection
	 * manager instance).
	 * 
	 * @param context The context to set
	 */
	public static void setGlobalContext(DetectionManager context) {
		detectionManager = context;
	}

	/**
	 * Add the given attribute definition
	 * 
	 * @param attributeDefinition The attribute definition
	 */
	public static void addAttributeDefinition(AttributeDefinition attributeDefinition) {
		// Null definitions are ignored without a warning.
		if(attributeDefinition == null) {
			return;
		}
		synchronized (functionDefinitions) {
			if(!functionDefinitions.contains(attributeDefinition)) {
				DetectorAttributeFunction function = new DetectorAttributeFunction(attributeDefinition);
				// The list keeps the derived function definition (name, type, user name as
				// description), not the attribute definition itself.
				functionDefinitions.add(function.getDefinition());
			}
		}
	}

	/**
	 * Clear the attribute definitions
	 */
	public static void clearAttributeDefinitions() {
		synchronized (functionDefinitions) {
			functionDefinitions.clear();
		}
	}

	/**
	 * Test if the function library has the function with the
	 * given name
	 * 
	 * @param name The function name
	 * @return Return true if the function library has the function with the given name
	 */
	public static boolean hasAttributeDefinition(String name) {
		if(name == null) {
			return false;
		}
		synchronized (functionDefinitions) {
			for (int i = 0; i < functionDefinitions.size(); i++) {
				// The match here is exact and case-sensitive, while getFunction and createFunction
				// ignore case. A name can therefore be found by createFunction yet not reported
				// here.
				if(functionDefinitions.get(i).getName().equals(name)) {
					return true;
				}
			}	
		}
		return false;
	}
	
	/**
	 * Get the detector function with the given name
	 * 
	 * @param name The function name
	 * @return The associated function or null
	 */
	public static DetectorAttributeFunction getFunction(String name) {
		for (int i = 0; i < functionDefinitions.size(); i++) {
			// A function object is built for every entry scanned. A null name never matches,
			// because equalsIgnoreCase(null) is false, so null is returned.
			DetectorAttributeFunction function = new DetectorAttributeFunction(functionDefinitions.get(i));
			if(function.getName().equalsIgnoreCase(name)) {
				return function;
			}
		}
		return null;
	}
	
	/*
	 * @see com.torvibex.orbit.core.functions.AttributeFunctionLibrary#getPrefix()
	 */
	@Override
	public String getPrefix() {
		return PREFIX;
	}
	
	/*
	 * @see com.torvibex.orbit.core.functions.AttributeFunctionLibrary#getFunctionDefinitions()
	 */
	@Override
	public FunctionDefinition[] getFunctionDefinitions() {
		// This returns a snapshot array, so later additions or a clear do not change it.
		return functionDefinitions.toArray(new FunctionDefinition[0]);
	}

	/*
	 * @see com.torvibex.orbit.core.functions.AttributeFunctionLibrary#createFunction(java.lang.String)
	 */
	@Override
	public AttributeFunction createFunction(String name) {
		// Lookup ignores case and only finds names registered through addAttributeDefinition.
		// Unknown or null names give null.
		for (int i = 0; i < functionDefinitions.size(); i++) {
			DetectorAttributeFunction function = new DetectorAttributeFunction(functionDefinitions.get(i));
			if(function.getName().equalsIgnoreCase(name)) {
				return function;
			}
		}
		return null;
	}
	
	/**
	 * Get the column value for the given column definition
	 * 
	 * @param column The column definition
	 * @return The column value
	 * @throws Exception The exception
	 */
	public static Object getColumnValue(AttributeDefinition column) throws Exception {
		// The shared context is read once into a local, so the null check and the later use see
		// the same instance even if setGlobalContext runs meanwhile.
		DetectionManager context = detectionManager;
		Object value = null;
		if(context == null) {
			Message.printWarning("DetectorAttributeFunctionLibrary", "The global detection 'Context' instance has not been set for the detector functions");
			value = AttributeTypes.getDefaultValue(column.getType());
		}
		else {
			String functionName = getDetectorFunctionName(column);
			if(functionName == null) {
				Message.printWarning("DetectorAttributeFunctionLibrary", "No detection function name found");
				value = AttributeTypes.getDefaultValue(column.getType());
			}
			else {
				// Only the first detected feature is used. An empty list yields the type's default
				// value and a warning.
				ArrayList<DetectedFeature> features = context.getMeasureDetectedFeatures();
				if(features.size() == 0) {
					Message.printWarning("DetectorAttributeFunctionLibrary", "No detected features");
					value = AttributeTypes.getDefaultValue(column.getType());
				}
				else {
					DetectedFeature feature = features.get(0);
					// The first feature is processed
					value = DetectionAttributes.getDetectorAttributeValue(feature.getModel(), feature.getObject(), functionName);
					// A missing detector value falls back to the column type's default. Either
					// value is then converted when its type does not fit the column.
					if(value == null) {
						value = AttributeTypes.getDefaultValue(column.getType());
						Message.print("DetectorAttributeFunctionLibrary", "Get default value '"+value+"'");
					}
					if(!column.isTypeCompatible(value)) {
						value = AttributeValue.convert(value, column.getType(), null);
					}
				}
			}
		}
		return value;
	}

	/**
	 * Get the value for the attribute of the given attribute definition
	 * 
	 * @param modelDefinition The model definition
	 * @param object SpatialInformationObject The object that holds the attributes
	 * @param attribute The attribute definition
	 * @return The value of the attribute or null
	 * @throws Exception The exception
	 */
	public static Object getAttributeValue(ModelDefinition modelDefinition, SpatialInformationObject object, AttributeDefinition attribute) throws Exception {
		// Unlike getColumnValue, every missing input here returns null with a warning rather than
		// a type default.
		if(modelDefinition == null) {
			Message.printWarning("DetectorAttributeFunctionLibrary", "No detected model definition");
			return null;
		}
		if(object == null) {
			Message.printWarning("DetectorAttributeFunctionLibrary", "No detected spatial information object");
			return null;
		}
		if(attribute == null) {
			Message.printWarning("DetectorAttributeFunctionLibrary", "No attribute definition");
			return null;
		}
		// The value is looked up under the detector function name in the set named "Attributes".
		// That name can differ from the attribute's own name when the attribute carries an
		// expression.
		String functionName = getDetectorFunctionName(attribute);
		if(functionName == null) {
			Message.printWarning("DetectorAttributeFunctionLibrary", "No detection function name found for attribute : "+attribute.getName());
			return null;
		}
		// Get the attribute value
		Object value = object.getAttribute(modelDefinition, "Attributes", functionName);
		if(value == null) {
			Message.printWarning("DetectorAttributeFunctionLibrary", "No value for attribute : "+attribute.getName());
			return null;
		}
		if(!attribute.isTypeCompatible(value)) {
			value = AttributeValue.convert(value, attribute.getType(), null);
		}
		return value;
	}
	
	/*
	 * @see com.torvibex.orbit.core.functions.OneTimeFunctionLibrary#checkOneTimeFunctions(com.torvibex.orbit.core.dataset.DataSet, com.torvibex.orbit.core.model.definition.ModelDefinition, com.torvibex.orbit.core.model.Model, com.torvibex.orbit.core.object.SpatialInformationObject)
	 */
	@Override
	public void checkOneTimeFunctions(DataSet dataset,
			ModelDefinition modelDefinition, Model model, SpatialInformationObject object) throws Exception {
		
		// While this public static flag is true, no detector values are written for any dataset.
		if(IGNORE_ONE_TIME_ACTION) {
			Message.print("DetectorAttributeFunctionLibrary", "Ignore one-time action!");
			return;
		}
		
		checkOneTimeDetectorFunctions(modelDefinition, object);
	}
		
	/**
	 * Check the one-time actions of detector functions
	 * 
	 * @param modelDefinition The model definition
	 * @param object The spatial information object
	 * @throws Exception The exception
	 */
	public void checkOneTimeDetectorFunctions(ModelDefinition modelDefinition, SpatialInformationObject object) throws Exception {
		boolean settings = Settings.isDebug();
		if(settings) {
			Message.print("DetectorAttributeFunctionLibrary", "-Checking the one-time detector functions");
		}
		DetectionManager context = detectionManager;
		// With debug off, a missing context takes the else branch, and the inner null check skips
		// the work silently. The warning only appears in debug mode.
		if(settings && context == null) {
			Message.printWarning("DetectorAttributeFunctionLibrary", "The global detection 'Context' instance has not been set for the detector functions");
		}
		else {
			if(context != null) {
				// Get all detected features
				ArrayList<DetectedFeature> features = context.getMeasureDetectedFeatures();
				if(features.size() > 0) {
					Message.print("DetectorAttributeFunctionLibrary", "Number of detected features = "+features.size());
					// Only the first feature is used. The values are forced (forceCheck true) with
					// no attribute set, so every matching row of the target object is overwritten
					// whatever it holds.
					DetectedFeature feature = features.get(0);
					// The first feature is processed
					setDetectorValues(feature.getModel(), feature.getObject(), modelDefinition, object, null, true);
				}
			}
		}
	}
	
	/**
	 * Get the detector function name of the given attribute
	 * 
	 * @param attribute The attribute definition
	 * @return The detector function name or null
	 * @throws Exception The exception
	 */
	private static String getDetectorFunctionName(AttributeDefinition attribute) throws Exception {
		String attributeName = null;
		// The name comes from the parsed expression's function when there is one, otherwise from
		// the attribute's own name. Only names accepted by DetectionAttributes.startWithFD are
		// returned; any other gives null, so callers skip the attribute.
		Expression expression = attribute.getParsedExpression();
		if(expression != null) {
			attributeName = expression.getFunction().getName();
		}
		// Use the attribute name
		if(attributeName == null) {
			attributeName = attribute.getName();
		}
		// Test if it is a detector function
		if(DetectionAttributes.startWithFD(attributeName)) {
			return attributeName;
		}
		return null;
	}

	/**
	 * Set the detector function values 
	 * 
	 * @param model The detected model
	 * @param spatialObject The detected spatial information object
	 * @param modelDefinition The target model definition
	 * @param targetObject The target spatial information object
	 * @param attributeSet The target attribute set
	 * @param forceCheck Force the checking (true=do not check if the value is not null)
	 * @throws Exception The exception
	 */
	public static void setDetectorValues(ModelDefinition model,
			SpatialInformationObject spatialObject, ModelDefinition modelDefinition,
			SpatialInformationObject targetObject, AttributeSet attributeSet, boolean forceCheck) throws Exception {
		// createFunction is an instance method, so a throwaway instance is used. It only reads the
		// shared static list.
		DetectorAttributeFunctionLibrary library = new DetectorAttributeFunctionLibrary();
		// Every attribute of every set is scanned. The attribute's index within its set doubles as
		// the column index when rows are read and written.
		final int setCount = modelDefinition.getAttributeSetCount();
		for (int set = 0; set < setCount; set++) {
			AttributeSetDefinition attributeSetDefinition = modelDefinition.getAttributeSet(set);
			final int attributeCount = attributeSetDefinition.size();
			for (int attribute = 0; attribute < attributeCount; attribute++) {
				AttributeDefinition attributeDefinition = attributeSetDefinition.get(attribute);
				String functionName = getDetectorFunctionName(attributeDefinition);
				if(functionName != null) {
					Message.print("DetectorAttributeFunctionLibrary", "Try to find detector function with name '"+functionName+"'");
					// Names that pass the prefix test but were never registered through
					// addAttributeDefinition give null and are skipped.
					DetectorAttributeFunction function = (DetectorAttributeFunction)library.createFunction(functionName);
					if(function != null) {
						Message.print("DetectorAttributeFunctionLibrary", "Found detector function '"+functionName+"'");
						// The value is read from the detected model and object, and written to the
						// target object or attribute set.
						Object value = DetectionAttributes.getDetectorAttributeValue(model, spatialObject, functionName);
						Message.print("DetectorAttributeFunctionLibrary", "Got attribute value '"+value+"' (detector)");
						if(value == null) {
							value = AttributeTypes.getDefaultValue(attributeDefinition.getType());
							Message.print("DetectorAttributeFunctionLibrary", "Get default value '"+value+"' (detector)");
						}
						if(!attributeDefinition.isTypeCompatible(value)) {
							value = AttributeValue.convert(value, attributeDefinition.getType(), null);
						}
						// Only a passed set whose definition id matches the scanned set is written
						// on its own. If the set is null or belongs to another definition, every
						// row of the target object with the scanned definition id is written
						// instead.
						boolean applyToAttributeSet = false;
						if(attributeSet != null) {
							if(attributeSet.getSetDefinitionId() == attributeSetDefinition.getId()) {
								applyToAttributeSet = true;
							}
						}
						// If the function's value is applied on a dataset's attribute set 
						if(applyToAttributeSet) {
							// Check if the value is not null
							Object currentValue = null;
							// Only check the current value if mandatory
							if(!forceCheck) {
								// Get the current value
								currentValue = attributeSet.getObjectAt(targetObject, attributeSetDefinition, 
										attributeDefinition, attribute, null);
								// If the value is the default value for that type of attribute, it is like 
								// if there is no current value
								if(AttributeValue.compare(currentValue, AttributeTypes.getDefaultValue(attributeDefinition.getType())) == 0) {
									// A stored value equal to the type default counts as empty and
									// is overwritten. Any other stored value is kept unless
									// forceCheck is true.
									currentValue = null;
								}
							}
							if(currentValue == null) {
								// Set the value in the attribute set
								attributeSet.setObject(attributeSetDefinition, attribute, value);
								Message.print("DetectorAttributeFunctionLibrary", "Applied the detector function value to attribute row");
							}
						}
						else {
							// Apply the value to each row of the target object
							for (int row = 0; row < targetObject.getAttributeSetCount(); row++) {
								// Each entry is one row of the target object. Rows of other set
								// definitions are left untouched.
								AttributeSet attributes = targetObject.getAttributeSetAt(row);
								// Only proceed with the attributes of the current attribute set
								if(attributes.getSetDefinitionId() == attributeSetDefinition.getId()) {
									// Check if the value is not null
									Object currentValue = null;
									// Only check the current value if mandatory
									if(!forceCheck) {
										// Get the current value
										currentValue = attributes.getObjectAt(targetObject, attributeSetDefinition, 
												attributeDefinition, attribute, null);
										// If the value is the default value for that type of attribute, it is like 
										// if there is no current value
										if(AttributeValue.compare(currentValue, AttributeTypes.getDefaultValue(attributeDefinition.getType())) == 0) {
											// This applies the same rule as the single-set branch:
											// a type default counts as empty, other values are
											// kept unless forceCheck is true.
											currentValue = null;
										}
									}
									if(currentValue == null) {
										// Set the value in the attribute set
										attributes.setObject(attributeSetDefinition, attribute, value);
										Message.print("DetectorAttributeFunctionLibrary", "Applied the detector function value to attribute row "+row);
									}
								}
							}
						}
					}
				}
			}
		}
	}


	/*
	 * @see com.torvibex.tool.extension.Extension#getDescription()
	 */
	@Override
	public String getDescription() {
		return "The detector functions";
	}

	/*
	 * @see com.torvibex.tool.extension.Extension#register()
	 */
	@Override
	public void register() throws Exception {
		// Registration is by class name, so register and unregister must pass the same name.
		AttributeFunctionManager.addLibrary(DetectorAttributeFunctionLibrary.class.getName());
	}

	/*
	 * @see com.torvibex.tool.extension.Extension#unregister()
	 */
	@Override
	public void unregister() throws Exception {
		AttributeFunctionManager.removeLibrary(DetectorAttributeFunctionLibrary.class.getName());
	}

}
