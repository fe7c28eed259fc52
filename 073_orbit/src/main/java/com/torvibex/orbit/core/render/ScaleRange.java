/*
 * Holds optional scale denominators that bound where something is shown in a 2D view, and exposes
 * them as two string properties of the data object framework. Text values accept "1/n", "1.0/n" or
 * plain n and store n; null means no bound on that side. isVisible accepts every 3D view and
 * otherwise compares the view scale with the inverted bounds.
 */
package com.torvibex.orbit.core.render;

import com.torvibex.tool.Strings;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * An object holding a smallest scale and a largest scale.
 */
public final class ScaleRange implements I_DataObject {

	/**
	 * The getters and setters match these instances by identity, so callers must pass these exact
	 * definitions.
	 */
	private static final DataPropertyDefinition LARGEST_DEFINITION = new DataPropertyDefinition("Largest", "l", "9", false);
	private static final DataPropertyDefinition SMALLEST_DEFINITION = new DataPropertyDefinition("Smallest", "s", "9", false);

	private static final DataPropertyDefinition[] PROPERTY_DEFINITIONS = { LARGEST_DEFINITION, SMALLEST_DEFINITION, };

	private Double largestScale;
	private Double smallestScale;

	/**
	 * Starts with both bounds null and lets the initializer fill the properties.
	 */
	public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
		return initializer.setPropertyValues(new ScaleRange(null, null));
	}

	public ScaleRange(Double smallestScale, Double largestScale) {
		this.smallestScale = smallestScale;
		this.largestScale = largestScale;
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, PROPERTY_DEFINITIONS, null, null);
	}

	/**
	 * A null bound is handed to the setter as null; any other definition throws
	 * PropertyNotFoundException.
	 */
	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException {
		if (definition == LARGEST_DEFINITION) {
			valueSetter.setString(formatScale(largestScale));
		} else if (definition == SMALLEST_DEFINITION) {
			valueSetter.setString(formatScale(smallestScale));
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (definition == LARGEST_DEFINITION) {
			this.largestScale = parseScale(valueGetter.getString());
		} else if (definition == SMALLEST_DEFINITION) {
			this.smallestScale = parseScale(valueGetter.getString());
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}

	private static String formatScale(Double scale) {
		if (scale == null)
			return null;
		return Strings.toString(scale);
	}

	/**
	 * Null or empty text clears the bound; "1/25000", "1.0/25000" and "25000" all give 25000.0.
	 * Text that is not a number makes Double.valueOf throw NumberFormatException.
	 */
	private static Double parseScale(String scale) {
		if (scale == null || Strings.getLength(scale) == 0)
			return null;
		if (Strings.startsWith(scale, "1/"))
			return Double.valueOf(Strings.substringFrom(scale, 2));
		if (Strings.startsWith(scale, "1.0/"))
			return Double.valueOf(Strings.substringFrom(scale, 4));
		return Double.valueOf(scale);
	}

	public Double getSmallestScale() {
		return smallestScale;
	}

	public void setSmallestScale(Double smallestScale) {
		this.smallestScale = smallestScale;
	}

	public Double getLargestScale() {
		return largestScale;
	}

	public void setLargestScale(Double largestScale) {
		this.largestScale = largestScale;
	}

	/**
	 * scale is a fraction such as 1/10000 = 0.0001. With smallest 50000 and largest 1000 the
	 * visible range is 0.00002 to 0.001 inclusive, so 0.0001 passes and 0.00001 fails the smallest
	 * test; a null bound skips its test.
	 */
	public boolean isVisible2D(double scale) {
		if (smallestScale != null) {
			if (scale < 1.0 / smallestScale)
				return false;
		}
		if (largestScale != null) {
			if (scale > 1.0 / largestScale)
				return false;
		}
		return true;
	}

	/**
	 * 3D views are always visible; only 2D views are checked against the range.
	 */
	public boolean isVisible(ViewDefinition viewDefinition) {
		if (viewDefinition.is3D())
			return true;
		return isVisible2D(viewDefinition.getScale());
	}

	public ScaleRange copy() {
		return new ScaleRange(smallestScale, largestScale);
	}

	@Override
	public String toString() {
		return "[ScaleRange:smallest_scale=1/" + smallestScale + ",largest_scale=1/" + largestScale + "]";
	}

}
