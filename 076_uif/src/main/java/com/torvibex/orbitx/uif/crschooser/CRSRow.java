package com.torvibex.orbitx.uif.crschooser;

import com.torvibex.orbit.core.coordinate.system.CRSDescription;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of a crs.
 * <br/>
 * 4 fields define a crs : 
 * - Code
 * - Name
 * - Type
 * - Area
 */
public class CRSRow {

	private CRSModel model;
	private Object[] data;
	private CRSDescription description;
	private List<Listener> listeners;

	/**
	 * Create empty crs.
	 * 
	 * @param model
	 *            Default description of the crs.
	 */
	public CRSRow(CRSModel model) {
		this.model = model;
		this.listeners = new ArrayList<Listener>();
	}

	/**
	 * Create a crs from values.
	 * 
	 * @param model
	 *            Default description of the crs
	 * @param description
	 *            Description
	 * @param data
	 *            Data
	 * @see <code>CRSDescription</code> for the description format.
	 */
	public CRSRow(CRSModel model, CRSDescription description, Object[] data) {
		this(model);
		this.description = description;
		// Null data is allowed and makes an empty row. Otherwise the array must hold exactly one
		// value per model attribute, or this throws.
		if (data != null && data.length != model.getAttributeCount()) {
			throw new IllegalArgumentException(
					"CRSRow : Number of data-fields " + data.length
							+ " not equals of " + model.getAttributeCount());
		}
		this.data = data;
	}

	/**
	 * Check if the CRSRow is empty.<br/>
	 * Return true means that the status CRSRow is empty.
	 * 
	 * @return If the CRS row is empty.
	 */
	public boolean isEmpty() {
		// A row built with the model-only constructor is always empty, and every getField or
		// setField call on it throws.
		if (data == null || data.length == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Get a CRS model.
	 * 
	 * @return The model
	 */
	public CRSModel getCRSModel() {
		return model;
	}

	/**
	 * Get a description of this CRS.
	 * 
	 * @return Description
	 * @see <code>CRSDescription</code>
	 */
	public CRSDescription getCRSDescription() {
		return description;
	}

	/**
	 * Return the data for the <code>index</code> field.
	 * 
	 * @param index
	 *            Index of the field
	 * @return Data
	 */
	public Object getField(int index) {
		if (data == null) {
			throw new RuntimeException("CRSRow : No data found");
		}
		// Valid indexes run from 0 to length - 1. Anything else throws instead of returning null.
		if (index < 0 || index > data.length - 1) {
			throw new RuntimeException("CRSRow : Wrong field index " + index
					+ " (" + data.length + " fields)");
		}

		return data[index];
	}

	/**
	 * Returns the data for the field called <code>name</code>.
	 * 
	 * @param name
	 *            Name of the field
	 * @return Data
	 * @see <code>CRSModel</code> for the list of field names.
	 */
	public Object getField(String name) {
		if (data == null) {
			throw new RuntimeException("CRSRow : No data found");
		}

		int fieldIndex = model.indexOf(name);
		if (fieldIndex < 0) {
			throw new RuntimeException("CRSRow : No field found : '" + name
					+ "'");
		} else {
			Object object = data[fieldIndex];

			// Do not display dynamic or negative CRS codes
			if (name.equals(CRSModel.CODE[0])) {
				String string = (String) object;
				int code = Integer.parseInt(string);
				if (CRSFactory.isDynamicCRS(code) || code<0) {
					return "";
				}
			}
			// Same value as object. Only the CODE check above can replace it.
			return data[fieldIndex];
		}
	}

	
	/**
	 * Get the field of the code element.<br/>
	 * @param name
	 *            Name of the field
	 * @return Data string of the code element
	 */
	public Object getFieldCode(String name) {
		// Same lookup as getField(String), but dynamic and negative codes are never hidden, so the
		// real code can be used for matching.
		if (data == null) {
			throw new RuntimeException("CRSRow : No data found");
		}

		int fieldIndex = model.indexOf(name);
		if (fieldIndex < 0) {
			throw new RuntimeException("CRSRow : No field found : '" + name
					+ "'");
		} else {
			return data[fieldIndex];
		}
	}

	/**
	 * Set field data of this crs.
	 * 
	 * @param index
	 *            Index of the field
	 * @param value
	 *            Data
	 */
	public void setField(int index, Object value) {
		// This overload always notifies listeners.
		setField(index, value, true);
	}

	/**
	 * Set field data of this crs.
	 * 
	 * @param name
	 *            Name of the field
	 * @param value
	 *            Data
	 */
	public void setField(String name, Object value) {
		int index = model.indexOf(name);

		if (index < 0) {
			throw new RuntimeException("CRSRow : No field found : '" + name
					+ "'");
		} else {
			setField(index, value, true);
		}

	}

	/**
	 * Set field data of this crs.
	 * 
	 * @param index
	 *            Index of the field
	 * @param value
	 *            Data
	 * @param fire
	 *            Notify the change or not
	 */
	public void setField(int index, Object value, boolean fire) {
		if (data == null) {
			throw new RuntimeException("CRSRow : No data found");
		}
		if (index < 0 || index > data.length - 1) {
			throw new RuntimeException("CRSRow : Wrong field index " + index
					+ " (" + this.data.length + " fields)");
		}

		// Stored without a type check. CODE values are later cast to String, so they must be
		// Strings.
		this.data[index] = value;

		if (fire) {
			fireChangedListener(index);
		}
	}

	/**
	 * Register a listener that will be notify when values change.
	 * 
	 * @param listener
	 */
	public void addListener(Listener listener) {
		// Adding a listener that is already registered does nothing, so each listener is notified
		// at most once per change.
		if (listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
	}

	/**
	 * Remove a listener that was driving value change of the element.
	 * 
	 * @param listener
	 */
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	/**
	 * Notify the CRS change.
	 * 
	 * @param index
	 *            Index of the field that notifies changes
	 */
	public void fireChangedListener(int index) {
		for (int i = 0; i < listeners.size(); i++) {
			// Listeners are called in the order they were added, on the caller's thread.
			listeners.get(i).changedCRS(this, index);
		}
	}

	/**
	 * Verifies and returns a short description of the CRS (code, name, type,
	 * area)
	 * 
	 * @see <code>java.lang.Object.toString()</code>
	 * @return Verification and description of the data fields
	 */
	@Override
	public String toString() {
		// Rows with null or zero-length data print a fixed marker instead of fields.
		if (isEmpty()) {
			return "The data is NULL or EMPTY";
		}
		String show = "";
		CRSModel attr = getCRSModel();
		for (int i = 0; i < data.length; i++) {
			show += ("[" + attr.getAttributeTitle(i) + "=" + data[i] + "]");
		}

		return show;
	}

	/**
	 * Notify a change of CRS Row.
	 * 
	 */
	public static interface Listener {

		/**
		 * CRS changed notification.
		 * 
		 * @param row
		 *            changed row
		 * @param index
		 *            modified column index.
		 */
		public void changedCRS(CRSRow row, int index);
	}
}
