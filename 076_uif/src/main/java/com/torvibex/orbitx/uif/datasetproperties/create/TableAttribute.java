package com.torvibex.orbitx.uif.datasetproperties.create;

/**
 * This is the representation of an attribute in a table structure.
 *
 */
public class TableAttribute {
	
	/** AttributeModel */
	private AttributeModel model;
	
	/** Current values */
	private Object[] values;
	
	/**
	 * Construct a TableAttribute with a model and values.
	 */
	public TableAttribute(AttributeModel model, Object[] values) {
		this.model = model;
		this.values = values;
	}

	/** return true if values is empty. */
	public boolean isEmpty() {
		// A null array and a zero-length array both count as empty; toString then returns null.
		return (values == null || values.length == 0);
	}
	
	/**
	 * Get the attribute model.
	 */
	public AttributeModel getAttributeModel() {
		return model;
	}
	
	/**
	 * Get a field by its index.
	 */
	public Object getField(int i) {
		if (values == null) {
			return null;
		}
		// An out-of-range index gives null instead of throwing.
		if (i >= 0 && i <= values.length -1) {
			return values[i];
		}
		return null;
	}
	
	/**
	 * Get a field by its name.
	 */
	public Object getField(String name) {
		if (values == null) {
			return null;
		}
		// A name the model doesn't know gives null.
		int index = model.indexOf(name);
		if (index >= 0) {
			return values[index];
		} else {
			return null;
		}
	}

	/** 
	 * Set a field by its index.
	 */
	public void setField(int index, Object value) {
	    setField(index, value, true);
	}
	
	/** 
	 * Set a field by its name.
	 */
	public void setField(String name, Object value) {
	    int index = model.indexOf(name);
	    if (index < 0) {
	    	return;
	    }
	    setField(index, value, true);
	}

    /**
     * Writes into the array given to the constructor, so the caller's array sees the change. A
     * null array or an out-of-range index leaves everything unchanged.
     */
    public void setField(int index, Object value, boolean update) {
	    if (values == null) {
	    	return;
	    }
	    if (index >= 0 && index <= values.length -1) {
	    	values[index] = value;
	    } else {
	    	return;
	    }
	}
	
	/**
	 * Generate a string representation of the values.
	 */
	public String toString() {
		if (isEmpty()) {
			return null;
		}
		String s = "";
		AttributeModel model = getAttributeModel();
		int index;
		for (index = 0; index < values.length; index++) {
			// Needs a title for every index of values. Two values give, for example, "[A=1][B=x]".
			s += "[" + model.getAttributeTitle(index) + "=" + values[index] + "]"; 
		}
		return s;
	}
}
