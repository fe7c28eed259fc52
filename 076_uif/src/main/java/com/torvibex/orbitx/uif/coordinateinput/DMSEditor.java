/*
 * Edits an angle in three numeric fields for degrees, minutes and seconds, each followed by a
 * suffix label in one horizontal row. getDms packs the fields into one signed DMS number, and
 * setDms splits such a number back into the fields. getDeg and setDeg go through Unit to convert
 * between that DMS number and decimal degrees, so they rely on the same packing. Key listeners are
 * added to or removed from all three fields together.
 */
package com.torvibex.orbitx.uif.coordinateinput;

import com.torvibex.orbit.core.coordinate.system.Unit;
import com.torvibex.orbitx.uif.util.textfield.NumericJTextField;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * DMS Editor used in the coordinate input
 */
public class DMSEditor {

	private NumericJTextField degreesField;
	private NumericJTextField minutesField;
	private NumericJTextField secondsField;
	private JLabel degreesLabel;
	private JLabel minutesLabel;
	private JLabel secondsLabel;
	private JPanel panel;

	public DMSEditor() {
		degreesField = new NumericJTextField(0.0, 6, 3);
		minutesField = new NumericJTextField(0.0, 3, 3);
		secondsField = new NumericJTextField(0.0, 6, 5);
		degreesLabel = OrbitComponents.createLabel("Â° ");
		minutesLabel = OrbitComponents.createLabel("' ");
		secondsLabel = OrbitComponents.createLabel("\" ");
		panel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
		panel.setOpaque(false);
		panel.add(degreesField);
		panel.add(degreesLabel, HorizontalLayout.place(2, 0.0f));
		panel.add(minutesField);
		panel.add(minutesLabel, HorizontalLayout.place(2, 0.0f));
		panel.add(secondsField);
		panel.add(secondsLabel, HorizontalLayout.place(2, 0.0f));
	}

	public JComponent getComponent() {
		return panel;
	}

	public void setSecondMaxDecimals(int maxDecimals) {
		secondsField.setMaximumFractionDigits(maxDecimals);
	}

	/**
	 * Only the panel and labels change; the three text fields keep their own opacity.
	 */
	public void setOpaque(boolean opaque) {
		panel.setOpaque(opaque);
		degreesLabel.setOpaque(opaque);
		minutesLabel.setOpaque(opaque);
		secondsLabel.setOpaque(opaque);
	}

	// Get DMS notation -- as a float.
	public double getDms() {
		double deg = degreesField.getDouble();
		// Minutes are read as an integer, so any fraction typed there is not part of the packed
		// value.
		int min = minutesField.getInteger();
		double sec = secondsField.getDouble();
		// Packs the three fields into one DMS number: 12° 30' 15" gives 12 + 0.30 + 0.0015 =
		// 12.3015. The sign comes only from the degrees field, -0 included.
		double dms = Math.abs(deg) + ((double) min) / 100.0 + sec / 10000.0;
		if (Double.compare(deg, 0.0) < 0) {
			dms = -dms;
		}
		return dms;
	}

	// Get decimal degree notation.
	public double getDeg() {
		return Unit.dmsToDeg(getDms());
	}

	// Set decimal degree notation.
	public void setDeg(double deg) {
		// The decimal value is first converted to packed DMS by Unit, then split into fields by
		// setDms.
		setDms(Unit.degToDms(deg));
	}

	// Set DMS notation (takes a float).
	public void setDms(double dms) {
		double absDms = Math.abs(dms);
		double deg = Math.floor(absDms);
		// Example: dms -12.3015 gives absDms 12.3015, deg 12, min 30 and sec about 15. Binary
		// floating point can leave a tiny error in sec. Only the degrees field gets the sign back.
		double min = Math.floor((absDms - deg) * 100.0);
		double sec = ((absDms - deg) - min / 100.0) * 10000.0;
		degreesField.setValue(dms < 0 ? -deg : deg);
		minutesField.setValue(min);
		secondsField.setValue(sec);
	}

	public int getDegrees() {
		return degreesField.getInteger();
	}

	public int getMinutes() {
		return minutesField.getInteger();
	}

	public double getSeconds() {
		return secondsField.getDouble();
	}

	/**
	 * A single listener sees key events from any of the three fields. Removing it needs the same
	 * instance.
	 */
	public void addKeyListener(KeyListener listener) {
		degreesField.addKeyListener(listener);
		minutesField.addKeyListener(listener);
		secondsField.addKeyListener(listener);
	}

	public void removeKeyListener(KeyListener listener) {
		degreesField.removeKeyListener(listener);
		minutesField.removeKeyListener(listener);
		secondsField.removeKeyListener(listener);
	}

}
