/*
 * Turns a JSlider into a two-thumb range selector: the model's value is the lower end, and value
 * plus extent is the upper end. setValue and setUpperValue each move one end while holding the
 * other, and keep value plus extent within the maximum. The nested UI places a second thumb
 * rectangle at the upper value and paints the band between the two thumbs. It also lets a drag
 * move whichever thumb was pressed nearest.
 */
package com.torvibex.tool.ui.component;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * A horizontal slider selecting a range with two thumbs: the value is the lower end of the range
 * and the upper value its upper end (value plus extent).
 */
public class ORangeSlider extends JSlider {

	/** The color of the thumb of the lower value */
	public static final Color LOWER_THUMB_COLOR = new Color(49, 121, 195);
	/** The color of the thumb of the upper value */
	public static final Color UPPER_THUMB_COLOR = new Color(237, 146, 34);

	/** True for the look over a dark view */
	private boolean hud;

	public ORangeSlider(int minimum, int maximum) {
		super(minimum, maximum);
		// The JSlider constructor leaves the value mid-range with extent 0. For 0 to 100,
		// setValue(0) makes value 0 and extent 50, and setUpperValue(100) then makes extent 100.
		setValue(minimum);
		setUpperValue(maximum);
	}

	@Override
	public void updateUI() {
		// Installing the range UI here, instead of the look and feel's own UI, keeps the second
		// thumb after a look and feel change.
		setUI(new RangeSliderUI(this));
		updateLabelUIs();
	}

	/** Set the lower value, keeping the upper value */
	@Override
	public void setValue(int value) {
		int oldValue = getValue();
		// The old upper end stays fixed: the new lower end is clamped between minimum and upper,
		// and the extent is recomputed. With 10 to 60 shown, setValue(70) gives 60 to 60.
		if (oldValue == value) return;
		int upper = oldValue + getExtent();
		int newValue = Math.min(Math.max(getMinimum(), value), upper);
		getModel().setRangeProperties(newValue, upper - newValue, getMinimum(), getMaximum(), getValueIsAdjusting());
	}

	public int getUpperValue() {
		return getValue() + getExtent();
	}

	/** Set the upper value, keeping the lower value */
	public void setUpperValue(int value) {
		int lower = getValue();
		// The extent is clamped to at least 0 and at most maximum minus lower. With lower 20 and
		// maximum 100, 150 gives extent 80 and 10 gives extent 0.
		setExtent(Math.min(Math.max(0, value - lower), getMaximum() - lower));
	}

	/** Switch to the look over a dark view */
	public void showHudUI(boolean hud) {
		this.hud = hud;
		setForeground(hud ? Color.WHITE : null);
		repaint();
	}

	/**
	 * Paints both thumbs and the selected range, and drags the thumb nearest to the press.
	 */
	private static final class RangeSliderUI extends BasicSliderUI {

		private final ORangeSlider slider;
		private Rectangle upperThumbRect = new Rectangle();
		/** True while the upper thumb is dragged */
		private boolean upperDragging;

		RangeSliderUI(ORangeSlider slider) {
			super(slider);
			this.slider = slider;
		}

		@Override
		protected TrackListener createTrackListener(JSlider s) {
			return new RangeTrackListener();
		}

		@Override
		protected void calculateThumbLocation() {
			super.calculateThumbLocation();
			upperThumbRect.setSize(thumbRect.width, thumbRect.height);
			// Centres the upper thumb on the pixel of the upper value, at the same height as the
			// lower thumb.
			upperThumbRect.setLocation(xPositionForValue(slider.getUpperValue()) - thumbRect.width / 2, thumbRect.y);
		}

		@Override
		protected void calculateThumbSize() {
			super.calculateThumbSize();
			upperThumbRect.setSize(thumbRect.width, thumbRect.height);
		}

		@Override
		public void paintTrack(Graphics g) {
			Graphics2D g2 = (Graphics2D) g;
			int cy = trackRect.y + trackRect.height / 2;
			g2.setColor(slider.hud ? new Color(255, 255, 255, 120) : Color.LIGHT_GRAY);
			g2.fillRect(trackRect.x, cy - 2, trackRect.width, 4);
			int x0 = thumbRect.x + thumbRect.width / 2, x1 = upperThumbRect.x + upperThumbRect.width / 2;
			g2.setColor(slider.hud ? Color.WHITE : Color.GRAY);
			// The full track is a 4 pixel band, and the selected part runs between the two thumb
			// centres.
			g2.fillRect(x0, cy - 2, x1 - x0, 4);
		}

		@Override
		public void paintThumb(Graphics g) {
			paintThumb(g, thumbRect, LOWER_THUMB_COLOR);
			paintThumb(g, upperThumbRect, UPPER_THUMB_COLOR);
		}

		private void paintThumb(Graphics g, Rectangle r, Color color) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Draws a circle 2 pixels smaller than the thumb's shorter side, centred; the copied
			// Graphics keeps the antialiasing hint away from the caller.
			int d = Math.min(r.width, r.height) - 2;
			g2.setColor(slider.isEnabled() ? color : Color.GRAY);
			g2.fillOval(r.x + (r.width - d) / 2, r.y + (r.height - d) / 2, d, d);
			g2.dispose();
		}

		/**
		 * Moves the thumb nearest to the press.
		 */
		private final class RangeTrackListener extends TrackListener {

			@Override
			public void mousePressed(MouseEvent e) {
				if (!slider.isEnabled()) return;
				int x = e.getX();
				// Distances are measured to the thumb centres. For example, with both centres at
				// 50, a press at 53 drags the upper thumb and one at 47 the lower, so the range
				// opens toward the press.
				int dl = Math.abs(x - (thumbRect.x + thumbRect.width / 2));
				int du = Math.abs(x - (upperThumbRect.x + upperThumbRect.width / 2));
				// Equal distances (thumbs on top of each other) take the upper thumb right of it
				upperDragging = du < dl || (du == dl && x > upperThumbRect.x + upperThumbRect.width / 2);
				slider.setValueIsAdjusting(true);
				// Calling mouseDragged moves the chosen thumb to the press at once; adjusting
				// stays true until release.
				mouseDragged(e);
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (!slider.isEnabled()) return;
				int value = valueForXPosition(e.getX());
				// Each thumb is clamped at the other, so the thumbs can meet but never cross.
				if (upperDragging) slider.setUpperValue(Math.max(value, slider.getValue()));
				else slider.setValue(Math.min(value, slider.getUpperValue()));
				slider.repaint();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				slider.setValueIsAdjusting(false);
				upperDragging = false;
				slider.repaint();
			}

			@Override
			public void mouseMoved(MouseEvent e) {
			}
		}
	}
}
