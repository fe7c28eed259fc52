/*
 * Restricts typing and pasting to number characters through a document filter, and converts
 * between the text and double values. Values are written with a DecimalFormat that uses US symbols
 * and are read back with Double.parseDouble. Text that does not parse reads as 0.
 */
package com.torvibex.tool.ui.component;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

/**
 * A text field for numbers: only digits, a sign, a decimal point and an exponent can be typed.
 */
public class ONumericTextField extends JTextField {

	/** Formats the values with at most the given number of decimals */
	private DecimalFormat format;

	/**
	 * @param columns the width in columns
	 * @param decimals the maximum number of decimals shown
	 */
	public ONumericTextField(int columns, int decimals) {
		super(columns);
		// US symbols keep the decimal separator a point in any default locale, matching the filter
		// and parseDouble. The pattern has no grouping, so with 2 decimals 12345.678 shows as
		// 12345.68.
		format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
		format.setMaximumFractionDigits(Math.max(0, decimals));
		setHorizontalAlignment(RIGHT);
		((PlainDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
				// The whole insert is rejected if any character is not allowed, so pasting 1,5
				// inserts nothing.
				if (isNumeric(text)) super.insertString(fb, offset, text, attr);
			}

			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
				if (isNumeric(text)) super.replace(fb, offset, length, text, attrs);
			}
		});
	}

	/* Only the characters of a number are accepted */
	private static boolean isNumeric(String text) {
		// Null passes, so a replace with no text still deletes the selection. Only the characters
		// are checked, so text such as 1-2 can be typed and then reads as 0.
		return text == null || text.matches("[0-9eE+\\-.]*");
	}

	/** Show a value */
	public void setValue(double value) {
		setText(format.format(value));
	}

	/**
	 * @return the value, or 0 if the text is no number
	 */
	public double getValue() {
		return getDouble();
	}

	public double getDouble() {
		try {
			return Double.parseDouble(getText().trim());
		}
		catch (NumberFormatException e) {
			return 0.0;
		}
	}

	public float getFloat() {
		return (float) getDouble();
	}

	/** @return the value rounded to an integer */
	public int getInteger() {
		// Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
		return (int) Math.round(getDouble());
	}
}
