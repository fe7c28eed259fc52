package com.torvibex.orbitx.uif.util.textfield;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFormattedTextField;

/**
 * @see JFormattedTextField
 */
public class DateJTextField extends JFormattedTextField {

	private final String className="DateJTextField";

	/**
	 * Constructor Constructs a {@link JFormattedTextField}
	 * 
	 * the context (dd/MM/yyyy)
	 */
	public DateJTextField() {
		// The default pattern puts the day first, then the month, then a four-digit year.
		super(new SimpleDateFormat("dd/MM/yyyy"));
	}

	/**
	 * Constructor Constructs a {@link JFormattedTextField} from a defined
	 * context
	 * 
	 * the date pattern, the date
	 */
	public DateJTextField(String context, Date date) {
		// The pattern goes to SimpleDateFormat unchecked, so an invalid pattern throws
		// IllegalArgumentException here.
		super(new SimpleDateFormat(context));
		setValue(date);
	}
}
