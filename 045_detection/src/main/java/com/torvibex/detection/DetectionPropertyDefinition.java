/*
 * Holds the definition of one detector parameter in fields set once by the constructor and read
 * through getters, with no setters. The shorter constructors all chain to the full one and fill
 * what they omit with null or false, so readers must expect null for the method, unit, disable
 * options, items and dependent names.
 */
package com.torvibex.detection;

import com.torvibex.tool.layout.ItemHolder;

import java.util.List;

/**
 * Definition of one input parameter of a feature detector: the detection method it belongs to
 * ("automated", "semi_automated", ...), its parameter type ("algorithm", "output", ...), its name,
 * its type code ("1" boolean, "4" integer, "7" double, "9" text, "10" word list, "104" file, ...),
 * its default value and unit, and how it is shown.
 */
public final class DetectionPropertyDefinition {
	private String method;
	private String parameterType;
	/**
	 * Stored as given; getDisableOptions returns this same array.
	 */
	private String[] disableOptions;
	private String name;
	private String type;
	/**
	 * Any object; nothing here checks its runtime class against the type code.
	 */
	private Object value;
	private String unit;
	private boolean editable;
	private boolean indent;
	/**
	 * Kept by reference like both arrays, so changes made through a getter's result change this
	 * definition.
	 */
	private List<ItemHolder> items;
	private String[] dependentParameterNames;

	/**
	 * Full definition.
	 * 
	 * @param method Detection method.
	 * @param parameterType Parameter type, e.g. "algorithm" or "output".
	 * @param disableOptions Options that disable this parameter, or null.
	 * @param name Parameter name.
	 * @param type Type code.
	 * @param value Default value.
	 * @param unit Unit abbreviation, or null.
	 * @param editable True when the user may change the value.
	 * @param indent True when the parameter is shown indented.
	 * @param items Items of a list parameter, or null.
	 * @param dependentParameterNames Names of the parameters that depend on this one, or null.
	 */
	public DetectionPropertyDefinition(String method,String parameterType,String[] disableOptions,String name,String type,Object value,String unit,boolean editable,boolean indent,List<ItemHolder> items,String[] dependentParameterNames) {
		this.method=method;
		this.parameterType=parameterType;
		this.disableOptions=disableOptions;
		this.name=name;
		this.type=type;
		this.value=value;
		this.unit=unit;
		this.editable=editable;
		this.indent=indent;
		this.items=items;
		this.dependentParameterNames=dependentParameterNames;
	}

	/**
	 * Definition with disable options, not indented, without items or dependents.
	 */
	public DetectionPropertyDefinition(String method,String parameterType,String[] disableOptions,String name,String type,Object value,String unit,boolean editable) {
		this(method,parameterType,disableOptions,name,type,value,unit,editable,false,null,null);
	}

	/**
	 * Plain definition.
	 */
	public DetectionPropertyDefinition(String method,String parameterType,String name,String type,Object value,String unit,boolean editable) {
		this(method,parameterType,null,name,type,value,unit,editable,false,null,null);
	}

	/**
	 * List definition without a method and unit.
	 */
	public DetectionPropertyDefinition(String parameterType,String name,String type,Object value,boolean editable,List<ItemHolder> items) {
		// The method is null for this form, so code grouping definitions by method has to accept a
		// null.
		this(null,parameterType,null,name,type,value,null,editable,false,items,null);
	}

	public final String getMethod() { return this.method; }
	public final String getParameterType() { return this.parameterType; }
	public final String[] getDisableOptions() { return this.disableOptions; }
	public final String getName() { return this.name; }
	public final String getType() { return this.type; }
	public final Object getValue() { return this.value; }
	public final String getUnit() { return this.unit; }
	public final boolean isEditable() { return this.editable; }
	public final boolean isIndent() { return this.indent; }
	public final List<ItemHolder> getItems() { return this.items; }
	public final String[] getDependentParameterNames() { return this.dependentParameterNames; }
}
