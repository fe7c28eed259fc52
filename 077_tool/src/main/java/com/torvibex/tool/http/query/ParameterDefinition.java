/*
 * Names a query parameter and its default value, which HTTPQuery reads through the package-private
 * getDefaultValue; a null default means the parameter has none.
 */
package com.torvibex.tool.http.query;

/**
 * Definition of an HTTP query parameter: its name (matched in any case), whether it is optional
 * (for the reader of the definition) and its default value.
 */
public final class ParameterDefinition {

	private final String name;
	private final String defaultValue;

	public ParameterDefinition(String name, boolean optional) {
		this(name, optional, null);
	}

	public ParameterDefinition(String name, boolean optional, String defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
	}

	public String getName() {
		return name;
	}

	String getDefaultValue() {
		return defaultValue;
	}

}
