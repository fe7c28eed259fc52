/*
 * Publishes four one-time attribute functions (creation date, creation date-time, creation user
 * and unique id) under the "ST" prefix. AttributeFunctionManager adds or removes the library by
 * class name. checkOneTimeFunctions walks every attribute of every set definition in the model and
 * calls the matching static generator for each argument-less expression. isFunctionName and create
 * match the same four names case-insensitively.
 */
package com.torvibex.orbit.core.functions.attribute;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.functions.AttributeFunction;
import com.torvibex.orbit.core.functions.AttributeFunctionManager;
import com.torvibex.orbit.core.functions.Expression;
import com.torvibex.orbit.core.functions.FunctionDefinition;
import com.torvibex.orbit.core.functions.OneTimeFunctionLibrary;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.tool.Strings;
import com.torvibex.tool.extension.Extension;

import java.util.ArrayList;
import java.util.List;

public final class StandardAttributeFunctions implements
		OneTimeFunctionLibrary, Extension {

	/**
	 * The array is built once, in the order date, date-time, user, unique id. The same array
	 * instance is returned to every caller.
	 */
	private final static FunctionDefinition[] definitions;

	static {
		List<FunctionDefinition> list = new ArrayList<FunctionDefinition>();
		list.add(CreationDateFunction.definition);
		list.add(CreationDateTimeFunction.definition);
		list.add(CreationUserFunction.definition);
		list.add(UniqueIdFunction.definition);
		definitions = list.toArray(new FunctionDefinition[0]);
	}

	@Override
	public final String getPrefix() {
		return "ST";
	}

	@Override
	public final FunctionDefinition[] getFunctionDefinitions() {
		return definitions;
	}

	@Override
	public final AttributeFunction createFunction(String name) {
		return create(name);
	}

	@Override
	public final void checkOneTimeFunctions(DataSet dataSet,
			ModelDefinition modelDefinition, Model model,
			SpatialInformationObject object) throws Exception {
		// Every set definition of the model is scanned, not just the sets present on the object.
		// Each generator then picks the object's matching sets itself.
		for (int j = 0; j < modelDefinition.getAttributeSetCount(); j++) {
			AttributeSetDefinition attributeSetDefinition = modelDefinition
					.getAttributeSet(j);
			for (int i = 0; i < attributeSetDefinition.size(); i++) {
				AttributeDefinition attributeDefinition = attributeSetDefinition
						.get(i);
				Expression parsedExpression = attributeDefinition
						.getParsedExpression();
				// Only expressions with no arguments trigger generation. Expressions with
				// arguments, and functions of any other class, fall through without effect.
				if (parsedExpression != null
						&& parsedExpression.getArguments().length <= 0) {
					AttributeFunction function = parsedExpression
							.getFunction();
					// The unique-id generator alone also receives the data set and model, because
					// it needs the current maximum value to number new objects.
					if (function instanceof UniqueIdFunction)
						UniqueIdFunction.generateUniqueId(dataSet, model,
								object, attributeSetDefinition, i);
					else if (function instanceof CreationDateFunction)
						CreationDateFunction.generateDate(object,
								attributeSetDefinition, i);
					else if (function instanceof CreationDateTimeFunction)
						CreationDateTimeFunction.generateDateTime(object,
								attributeSetDefinition, i);
					else if (function instanceof CreationUserFunction)
						CreationUserFunction.generateUser(object,
								attributeSetDefinition, i);
				}
			}
		}
	}

	public final String getDescription() {
		return "The standard attribute functions of the Orbit API";
	}

	public final void register() throws Exception {
		// The library is registered by its class name rather than by this instance.
		AttributeFunctionManager.addLibrary(StandardAttributeFunctions.class
				.getName());
	}

	public final void unregister() throws Exception {
		AttributeFunctionManager.removeLibrary(StandardAttributeFunctions.class
				.getName());
	}

	/**
	 * Names are compared ignoring case, so "uniqueid" matches "UniqueId". This check accepts
	 * exactly the names that create can build.
	 */
	public static boolean isFunctionName(String name) {
		if (Strings.equalsIgnoreCase(name, CreationDateFunction.definition
				.getName()))
			return true;
		if (Strings.equalsIgnoreCase(name, CreationDateTimeFunction.definition
				.getName()))
			return true;
		if (Strings.equalsIgnoreCase(name, CreationUserFunction.definition
				.getName()))
			return true;
		if (Strings
				.equalsIgnoreCase(name, UniqueIdFunction.definition.getName()))
			return true;
		return false;
	}

	/**
	 * A new function instance is returned on every call, or null for an unknown name, which
	 * createFunction passes on unchanged.
	 */
	public static AttributeFunction create(String name) {
		if (Strings.equalsIgnoreCase(name, CreationDateFunction.definition
				.getName()))
			return new CreationDateFunction();
		if (Strings.equalsIgnoreCase(name, CreationDateTimeFunction.definition
				.getName()))
			return new CreationDateTimeFunction();
		if (Strings.equalsIgnoreCase(name, CreationUserFunction.definition
				.getName()))
			return new CreationUserFunction();
		if (Strings
				.equalsIgnoreCase(name, UniqueIdFunction.definition.getName()))
			return new UniqueIdFunction();
		return null;
	}

}
