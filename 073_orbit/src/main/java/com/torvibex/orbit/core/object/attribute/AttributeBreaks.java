/*
 * Computes class break values for a sorted list of distinct attribute values, each paired with the
 * number of instances that carry it. The constructor checks the value and count arrays once.
 * calculateBreaks then applies equal interval, equal amount or natural breaks and returns breaks+1
 * boundaries running from the first value to the last. Numeric results go through convertToValues,
 * which rounds them for integral types and converts them back to the value type. String data
 * supports only equal amount, and createRanges turns the boundaries into low/high pairs.
 */
package com.torvibex.orbit.core.object.attribute;

import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.mutable.MLong;

public final class AttributeBreaks {

	// *************************************************************************
	// Break calculation methods
	// *************************************************************************

	public static final int EQUAL_INTERVAL = 1;
	/**
	 * Method codes, together with EQUAL_INTERVAL, that calculateBreaks accepts and
	 * getAvailableMethods lists.
	 */
	public static final int EQUAL_AMOUNT = 2;
	public static final int NATURAL_BREAKS = 3;

	// *************************************************************************
	// Private attributes
	// *************************************************************************

	private int valueType;
	/**
	 * Distinct values in ascending order; index i lines up with valueCounts[i], the number of
	 * instances that have that value.
	 */
	private Object[] values;
	private long[] valueCounts;

	// *************************************************************************
	// Class constructor
	// *************************************************************************

	public AttributeBreaks(int valueType, Object[] values, long[] valueCounts) {
		// The null checks run first so that the length, type and sort checks never dereference a
		// null array; each failure throws IllegalArgumentException.
		if (values == null)
			throw new IllegalArgumentException("AttributeBreaks : No data values");
		if (valueCounts == null)
			throw new IllegalArgumentException("AttributeBreaks : No data value instance counts");
		if (values.length != valueCounts.length)
			throw new IllegalArgumentException(
					"AttributeBreaks : The number of data values and instance counts do not match");
		if (!checkValueTypes(valueType, values))
			throw new IllegalArgumentException("AttributeBreaks : Data contains invalid typed values");
		if (!areSorted(values))
			throw new IllegalArgumentException("AttributeBreaks : Data values are not sorted");
		if (hasNegativeCounts(valueCounts))
			throw new IllegalArgumentException("AttributeBreaks : Instance counts contain negative values");
		// The arrays are kept as given, not copied, so changing them later bypasses the checks
		// above.
		this.valueType = valueType;
		this.values = values;
		this.valueCounts = valueCounts;
	}

	public final int getValueType() {
		return valueType;
	}

	public final Object[] getValues() {
		return values;
	}

	public final long[] getValueCounts() {
		return valueCounts;
	}

	/**
	 * Types 2 to 8 are the only ones calculateBreaks and getAvailableMethods accept; for any other
	 * type they return null.
	 */
	public static boolean isValidType(int type) {
		// Numeric types (2-7) and the string type (8)
		switch (type) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				return true;
			default:
				return false;
		}
	}

	private static final boolean checkValueTypes(int valueType, Object[] values) {
		for (int index = 0; index < values.length; index++) {
			if (!AttributeTypes.isTypeCompatible(valueType, values[index]))
				return false;
		}
		return true;
	}

	private static final boolean areSorted(Object[] values) {
		if (values.length == 0)
			return true;
		Object value;
		Object prevValue = values[0];
		for (int index = 1; index < values.length; index++) {
			// Equal neighbours pass, so only a strictly descending pair fails; the offending pair
			// is printed before returning.
			if (AttributeValue.compare(value = values[index], prevValue) < 0) {
				Message.print("AttributeBreaks", "Value '" + value + "' < '" + prevValue + "'");
				return false;
			}
			prevValue = value;
		}
		return true;
	}

	private static final boolean hasNegativeCounts(long[] valueCounts) {
		for (int index = 0; index < valueCounts.length; index++) {
			if (valueCounts[index] < 0)
				return true;
		}
		return false;
	}

	private boolean isIntegerType() {
		// Integral value types (2-5)
		switch (valueType) {
		case 2:
		case 3:
		case 4:
		case 5:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Rounds in place for integral types so the converted values are whole; for example, 2.5 and
	 * 7.5 become 3.0 and 8.0.
	 */
	private Object[] convertToValues(double[] doubles) {
		if (isIntegerType()) {
			for (int index = 0; index < doubles.length; index++)
				doubles[index] = Math.round(doubles[index]);
		}
		Object[] values = new Object[doubles.length];
		Object defVal = AttributeTypes.getDefaultValue(valueType);
		for (int index = 0; index < doubles.length; index++)
			values[index] = AttributeValue.convert(new Double(doubles[index]), valueType, defVal);
		return values;
	}

	/**
	 * Splits the span from the first value to the last into equal steps and ignores counts; for
	 * example, 0..10 with 4 breaks gives 0, 2.5, 5, 7.5, 10, or 0, 3, 5, 8, 10 for an integral
	 * type.
	 */
	private Object[] equalIntervalBreaks(int breaks) {
		double minVal = ((Number) values[0]).doubleValue();
		double maxVal = ((Number) values[values.length - 1]).doubleValue();
		double span = (maxVal - minVal) / breaks;
		double[] breakVal = new double[breaks + 1];
		breakVal[0] = minVal;
		breakVal[breaks] = maxVal;
		for (int index = 1; index < breaks; index++)
			breakVal[index] = minVal + (index * span);
		return convertToValues(breakVal);
	}

	/**
	 * posRef holds the next unconsumed value and countRef the instances consumed so far; both
	 * carry over between calls, so targets are cumulative. The value at the cursor is always
	 * consumed, then further values while the running total stays within count. The break is the
	 * first value not consumed, clamped to the last one, and once the cursor is past the end the
	 * break is the last value.
	 */
	private void assignDoubleBreak(double[] breakVal, int breakNum, int count, MInteger posRef, MLong countRef) {
		int pos = posRef.get();
		if (pos >= values.length) {
			breakVal[breakNum] = ((Number) values[values.length - 1]).doubleValue();
			return;
		}
		long intervalCount = countRef.get() + valueCounts[pos++];
		while ((pos < valueCounts.length) && (intervalCount + valueCounts[pos] <= count))
			intervalCount += valueCounts[pos++];
		breakVal[breakNum] = ((Number) values[Math.min(pos, values.length - 1)]).doubleValue();
		posRef.set(pos);
		countRef.set(intervalCount);
	}

	/**
	 * Example: values 1, 2, 3, 4, each with count 5, and 2 breaks give a total of 20 and a target
	 * of 10 for break 1; values 1 and 2 reach 10, adding 3 would exceed it, so the result is 1, 3,
	 * 4.
	 */
	private Object[] equalAmountBreaks(int breaks) {
		double minVal = ((Number) values[0]).doubleValue();
		double maxVal = ((Number) values[values.length - 1]).doubleValue();
		int valCount = 0;
		for (int index = 0; index < valueCounts.length; index++)
			valCount += valueCounts[index];
		// The target for break i is round(i * span) instances counted from the start, not per
		// interval.
		double span = (double) valCount / (double) breaks;
		MInteger posRef = new MInteger(0);
		MLong countRef = new MLong(0);
		double[] doubles = new double[breaks + 1];
		doubles[0] = minVal;
		doubles[breaks] = maxVal;
		for (int index = 1; index < breaks; index++)
			assignDoubleBreak(doubles, index, (int) Math.round(index * span), posRef, countRef);
		return convertToValues(doubles);
	}

	/**
	 * Follows the same walk as assignDoubleBreak, but the break is the last value consumed (pos -
	 * 1) rather than the next one.
	 */
	private void assignStringBreak(String[] breakVal, int breakNum, int count, MInteger posRef, MLong countRef) {
		int pos = posRef.get();
		if (pos >= values.length) {
			breakVal[breakNum] = (String) values[values.length - 1];
			return;
		}
		long valCount = countRef.get() + valueCounts[pos++];
		while ((pos < valueCounts.length) && (valCount + valueCounts[pos] <= count))
			valCount += valueCounts[pos++];
		breakVal[breakNum] = (String) values[pos - 1];
		posRef.set(pos);
		countRef.set(valCount);
	}

	private Object[] equalAmountStringBreaks(int breaks) {
		String minVal = (String) values[0];
		String maxVal = (String) values[values.length - 1];
		int valCount = 0;
		for (int index = 0; index < valueCounts.length; index++)
			valCount += (int) valueCounts[index];
		// valCount / breaks is integer division, so span is whole; for example, a, b, c, d with
		// count 5 each and 2 breaks give span 10, consume a and b, and yield a, b, d.
		double span = valCount / breaks;
		MInteger posRef = new MInteger(0);
		MLong countRef = new MLong(0);
		String[] strings = new String[breaks + 1];
		strings[0] = minVal;
		strings[breaks] = maxVal;
		for (int index = 1; index < breaks; index++)
			assignStringBreak(strings, index, (int) (index * span), posRef, countRef);
		return strings;
	}

	/**
	 * Returns null for an invalid type, no values, a non-positive break count, an unknown method,
	 * or natural breaks that find none; a null value throws RuntimeException.
	 */
	public final Object[] calculateBreaks(int method, int breaks) {

		// Check the number type
		if (!isValidType(this.valueType))
			return null;

		// Check the existence of values
		if (this.values.length == 0)
			return null;

		// Check the null values
		boolean nullFound = false;
		for (Object obj : this.values) {
			if (obj == null) {
				nullFound = true;
				break;
			}
		}
		if (nullFound)
			throw new RuntimeException("AttributeBreaks : Data contains null values");

		// Check the number of breaks
		if (breaks <= 0)
			return null;
		// More classes than distinct values cannot be filled, so the break count is capped at the
		// number of values.
		if (breaks > this.values.length)
			breaks = this.values.length;

		// Calculate the breaks
		if (method == EQUAL_INTERVAL)
			return equalIntervalBreaks(breaks);
		else if (method == EQUAL_AMOUNT)
			if (valueType == 8)
				return equalAmountStringBreaks(breaks);
			else
				return equalAmountBreaks(breaks);
		else if (method == NATURAL_BREAKS) {
			NaturalBreaks naturalBreaks = new NaturalBreaks(this.values, this.valueCounts, breaks);
			if (!naturalBreaks.hasBreaks())
				return null;
			else
				return naturalBreaks.getBreakValues();
		}
		return null;
	}

	/**
	 * The string type 8 gets only EQUAL_AMOUNT, which matches the string branch in
	 * calculateBreaks.
	 */
	public static int[] getAvailableMethods(int type) {
		if (!isValidType(type))
			return null;
		if (type == 8)
			return new int[] { EQUAL_AMOUNT };
		else
			return new int[] { EQUAL_INTERVAL, EQUAL_AMOUNT, NATURAL_BREAKS };
	}

	/**
	 * Pairs consecutive break values, so n values give n - 1 ranges. For integral types, every
	 * range except the last has its high end lowered by one: breaks 0, 3, 5, 8, 10 give [0,2],
	 * [3,4], [5,7], [8,10].
	 */
	public final Object[][] createRanges(Object[] breakValues) {
		Object def = AttributeTypes.getDefaultValue(valueType);
		Object[][] generatedRanges = new Object[breakValues.length - 1][];
		int pos = 0;
		while (pos < generatedRanges.length) {
			Object low = breakValues[pos];
			Object high = breakValues[pos + 1];

			if (isIntegerType() && (pos < generatedRanges.length - 1)) {
				long lowLong = ((Number) low).longValue();
				long highLong = ((Number) high).longValue();

				// When two breaks are equal, the high end stays as it is, so the range is [a, a]
				// and never a to a - 1.
				if (highLong > (lowLong)) { //go not from a to a
					long longHigh = ((Number) high).longValue() - 1;
					high = AttributeValue.convert(new Long(longHigh), valueType, def);
				}
			}
			generatedRanges[pos++] = new Object[] { low, high };
		}
		return generatedRanges;
	}
}
