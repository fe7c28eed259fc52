/*
 * Holds the definition of one theme attribute and converts it to and from an eight-slot
 * DataObject. The DataObject constructor and getDataObject use the same slot order, so a value
 * written by one is read back by the other. Only typeAttribuut can change after construction.
 */
package com.torvibex.app.ext.inventory_suite.thema;

import com.torvibex.app.edl.util.DataObject;
import com.torvibex.orbit.core.model.definition.AttributeValueList;
import com.torvibex.orbit.core.model.definition.AttributeValueListProvider;

public class ThemaAttribuut {

	private String name;
	private String username;
	private String type;
	private boolean search;
	private String expression;
	private AttributeValueList attributeValueList;
	private AttributeValueListProvider allowedValuesProvider;
	private String typeAttribuut;
	
	public ThemaAttribuut(String name, String username, String type, boolean search,
			String expression, AttributeValueList attributeValueList,
			AttributeValueListProvider allowedValuesProvider, String typeAttribuut) {
		super();
		this.name = name;
		this.username = username;
		this.type = type;
		this.search = search;
		this.expression = expression;
		this.attributeValueList = attributeValueList;
		this.allowedValuesProvider = allowedValuesProvider;
		this.typeAttribuut = typeAttribuut;
	}
	
	/**
	 * Reads slots 0 to 7 in the order getDataObject writes them. Slots 5 and 6 are cast, so an
	 * object of another type there throws ClassCastException.
	 */
	public ThemaAttribuut(DataObject dataObject) {
		this.name = dataObject.getString(0);
		this.username = dataObject.getString(1);
		this.type = dataObject.getString(2);
		this.search = dataObject.getBoolean(3);
		this.expression = dataObject.getString(4);
		this.attributeValueList = (AttributeValueList) dataObject.getIDataObject(5);
		this.allowedValuesProvider = (AttributeValueListProvider) dataObject.getIDataObject(6);
		this.typeAttribuut = dataObject.getString(7);
	}

	/**
	 * Writes the fields into a new eight-slot DataObject. Adding a field means extending both this
	 * layout and the DataObject constructor at the same index.
	 */
	public DataObject getDataObject() {
		DataObject output = new DataObject(8);
		output.setString(0, name);
		output.setString(1, username);
		output.setString(2, type);
		output.setBoolean(3, search);
		output.setString(4, expression);
		output.setIDataObject(5, attributeValueList);
		output.setIDataObject(6, allowedValuesProvider);
		output.setString(7, typeAttribuut);
		return output;
	}
	
	public String getName() {
		return name;
	}
	
	public String getUsername() {
		return username;
	}
	
	public String getType() {
		return type;
	}

	public boolean isSearch() {
		return search;
	}

	public String getExpression() {
		return expression;
	}

	public AttributeValueList getAttributeValueList() {
		return attributeValueList;
	}

	public AttributeValueListProvider getAllowedValuesProvider() {
		return allowedValuesProvider;
	}

	public String getTypeAttribuut() {
		return typeAttribuut;
	}
	
	/**
	 * This is the only setter, so typeAttribuut is the one value that can differ from what was
	 * passed in or read from the DataObject.
	 */
	public void setTypeAttribuut(String typeAttibuut) {
		this.typeAttribuut = typeAttibuut;
	}
}
