/*
 * Wraps an integer JSlider, 0 to 1000 steps by default, and maps its position linearly onto a
 * decimal range from left to right, which may run downward. Its panel holds optional end images,
 * the slider and a value label. Every slider change refreshes the label and is forwarded to this
 * object's own listeners. Changing the limits or the step counts keeps the current value wherever
 * the new range allows it.
 */
package com.torvibex.tool.ui.component;

import com.torvibex.tool.layout.HorizontalLayout;

import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A slider for decimal values. The value runs between two limits (the left and the right one,
 * which may be the larger); it is shown in a label, possibly scaled to display limits, and the
 * slider can show ticks, labels and an image at each end that moves the value to that end.
 */
public class OAdvancedSlider {

	private JPanel panel;
	private JSlider slider;
	private JLabel valueLabel;
	private JLabel leftIcon, rightIcon;
	/** The values at the left and right end */
	private double left = 0.0, right = 1.0;
	/** The values shown in the label at the left and right end */
	private Double displayLeft, displayRight;
	private DecimalFormat format = new DecimalFormat("0.00");
	private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

	public OAdvancedSlider() {
		// 1000 steps give a resolution of one thousandth of the value range; setInternalLimits
		// changes the step count.
		slider = new JSlider(0, 1000, 0);
		slider.setOpaque(false);
		valueLabel = new JLabel();
		leftIcon = new JLabel();
		rightIcon = new JLabel();
		leftIcon.setVisible(false);
		rightIcon.setVisible(false);
		leftIcon.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The minimum step is the left value and the maximum step the right one, whichever
				// of the two is larger.
				slider.setValue(slider.getMinimum());
			}
		});
		rightIcon.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				slider.setValue(slider.getMaximum());
			}
		});
		panel = new JPanel(new HorizontalLayout(2, 0.5f));
		panel.setOpaque(false);
		panel.add(leftIcon, HorizontalLayout.place(0));
		panel.add(slider, HorizontalLayout.place(0, false, true));
		panel.add(rightIcon, HorizontalLayout.place(0));
		panel.add(valueLabel, HorizontalLayout.place(5));
		// The label is refreshed before the listeners run, so they see it current. Iterating over
		// a copy lets a listener add or remove listeners during the call.
		slider.addChangeListener(e -> {
			updateLabel();
			ChangeEvent event = new ChangeEvent(this);
			for (ChangeListener l : new ArrayList<ChangeListener>(listeners)) l.stateChanged(event);
		});
		// Shows the starting value, which is the left limit, before any change.
		updateLabel();
	}

	public JComponent getComponent() {
		return panel;
	}

	/** Informed of every change of the value, with this slider as source */
	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	/** The source of the change events this slider sends: the slider itself */
	public Object getChangeEventSource() {
		return this;
	}

	public void setEnabled(boolean enabled) {
		slider.setEnabled(enabled);
		valueLabel.setEnabled(enabled);
	}

	public void setToolTipText(String text) {
		slider.setToolTipText(text);
	}

	/**
	 * Set the values at the ends of the slider.
	 * @param left the value at the left end
	 * @param right the value at the right end
	 */
	public void setLimits(double left, double right) {
		// The value is read with the old limits and set again with the new ones; JSlider clamps
		// any position that falls outside its range.
		double value = getValue();
		this.left = left;
		this.right = right;
		setValue(value);
	}

	/** Set the number of steps of the slider, as its integer range */
	public void setInternalLimits(int minimum, int maximum) {
		// Works like setLimits, except that the step range changes and the value range stays the
		// same.
		double value = getValue();
		slider.setMinimum(minimum);
		slider.setMaximum(maximum);
		setValue(value);
	}

	/** Show the value in the label scaled from the limits to these display limits */
	public void setDisplayLimits(double left, double right) {
		this.displayLeft = left;
		// Both values are set together, so updateLabel can rely on displayRight whenever
		// displayLeft is set.
		this.displayRight = right;
		updateLabel();
	}

	/** Set the number of decimals shown in the label */
	public void setLabelDecimals(int decimals) {
		format.setMinimumFractionDigits(decimals);
		format.setMaximumFractionDigits(decimals);
		updateLabel();
	}

	public void setShowLabel(boolean show) {
		valueLabel.setVisible(show);
	}

	/** Show the images at the ends of the slider */
	public void setShowBoundaryIcons(boolean show) {
		// An end image shows only if one was set.
		leftIcon.setVisible(show && leftIcon.getIcon() != null);
		rightIcon.setVisible(show && rightIcon.getIcon() != null);
	}

	public void setLeftImage(Image image) {
		leftIcon.setIcon(image != null ? new ImageIcon(image) : null);
		leftIcon.setVisible(image != null);
	}

	public void setRightImage(Image image) {
		rightIcon.setIcon(image != null ? new ImageIcon(image) : null);
		rightIcon.setVisible(image != null);
	}

	public void setSnapToTicks(boolean snap) {
		slider.setSnapToTicks(snap);
	}

	/**
	 * Set the spacing of the ticks, in values; 0 for none.
	 */
	public void setTrackTickSpacings(double major, double minor) {
		// Value spacings are turned into step counts; a spacing of 0 turns that kind of tick off.
		slider.setMajorTickSpacing(toSteps(major));
		slider.setMinorTickSpacing(toSteps(minor));
		slider.setPaintTicks(major > 0 || minor > 0);
	}

	/** Set labels along the track, keyed by value */
	public void setTrackLabels(Hashtable<? extends Number, ? extends JComponent> labels) {
		Hashtable<Integer, JComponent> table = new Hashtable<Integer, JComponent>();
		for (Map.Entry<? extends Number, ? extends JComponent> e : labels.entrySet())
			table.put(toPosition(e.getKey().doubleValue()), e.getValue());
		slider.setLabelTable(table);
		slider.setPaintLabels(true);
	}

	public void setValue(double value) {
		slider.setValue(toPosition(value));
	}

	public double getValue() {
		int range = slider.getMaximum() - slider.getMinimum();
		// Example: steps 0 to 1000 at 250, with left 10 and right 0, give f = 0.25 and a value of
		// 7.5. An empty step range counts as the left end.
		double f = range == 0 ? 0 : (slider.getValue() - slider.getMinimum()) / (double) range;
		return left + f * (right - left);
	}

	/* The slider position of a value */
	private int toPosition(double value) {
		// Equal limits put every value at the minimum step. Example: left 0, right 2, value 0.5
		// and steps 0 to 1000 give position 250.
		double f = right == left ? 0 : (value - left) / (right - left);
		return slider.getMinimum() + (int) Math.round(f * (slider.getMaximum() - slider.getMinimum()));
	}

	/* The number of slider steps of a value distance */
	private int toSteps(double distance) {
		if (distance <= 0 || right == left) return 0;
		// Using the absolute range keeps the spacing positive even when right is below left.
		// Example: a range from 10 to 0 with 1000 steps and a distance of 2 gives 200 steps.
		return (int) Math.round(distance / Math.abs(right - left) * (slider.getMaximum() - slider.getMinimum()));
	}

	private void updateLabel() {
		double value = getValue();
		// Example: limits 0 to 1, display limits 0 to 100 and a value of 0.25 show 25.00 with the
		// default two decimals.
		if (displayLeft != null && right != left)
			value = displayLeft + (value - left) / (right - left) * (displayRight - displayLeft);
		valueLabel.setText(format.format(value));
	}
}
