package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import java.math.BigDecimal;

import javax.swing.JTextField;

/**
 * This textfield is designed to show <b>Double</b> values with an adjustable
 * <b>scale</b>.<br>
 * <p/>
 * Any values which are not castable to <b>Double</b> will be displayed as they
 * are. Even when an external error is generated.
 * 
 */
class DoubleTextField extends JTextField {

	private static int defaultRoundingMode = BigDecimal.ROUND_HALF_UP;

	private static int defaultDecimals = 2;

	private static int initialRoundingMode = defaultRoundingMode;

	private int scale;

	private int roundingMode;

	/**
	 * Defaults to 2 decimals with half-up rounding, so "3" is shown as "3.00".
	 */
	DoubleTextField() {
		this(defaultDecimals, initialRoundingMode);
	}

	private DoubleTextField(int scale, int roundingMode) {
		this.scale = scale;
		this.roundingMode = roundingMode;
	}


	@Override
	public void setText(String text) {
		// Text that does not parse as a Double, null included, is shown unchanged.
		try {
			setText(new Double(text), this.scale, this.roundingMode);
		} catch (Exception e) {
			super.setText(text);
		}

	}

	/**
	 * Sets text to a new <b>Double</b> value with an adjustable scale
	 * 
	 * @param rounding
	 *            <b>BigDecimal</b> rounding mode. For example:<br>
	 *            <blockquote>
	 * 
	 *            <pre>
	 *             BigDecimal.ROUND_HALF_UP
	 *            </pre>
	 * 
	 *            </blockquote>
	 * 
	 * @param scale
	 *            <b>int</b>, number of decimals
	 */
	public void setText(Double value, int scale, int rounding) {
		// BigDecimal rejects NaN and infinity; in that case the plain Double text is shown.
		try {
			super.setText(new BigDecimal(value.doubleValue()).setScale(scale,
					rounding).toString());
		} catch (Exception e) {
			super.setText(value.toString());
		}

	}
}
