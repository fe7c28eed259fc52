/*
 * Shows a round dial and turns mouse presses and drags into an angle, with zero pointing right and
 * angles growing counter-clockwise. A press or drag turns the pointer position into an angle with
 * atan2 and stores it through setRad, which also repaints. Each mouse change then sends one
 * ActionEvent to every registered ActionListener. The degree and gon accessors convert through
 * Angles and share the one radian field, so a value set in any unit can be read in any other.
 * Setting the angle in code repaints the dial but never notifies the listeners.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.tool.Angles;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * A round dial to pick an orientation with the mouse. The angle counts counter-clockwise from the
 * east (right) direction. Each change made with the mouse is sent to the action listeners.
 */
public class DialComponent extends JComponent {

	/**
	 * Preferred and minimum edge length in pixels; the dial may grow larger, and painting always
	 * uses the shorter side of the actual size.
	 */
	private static final int SIZE = 32;

	/** The angle in radians, in [0, 2*PI) */
	private double angle;

	/**
	 * Creates a dial pointing east.
	 */
	public DialComponent() {
		setPreferredSize(new Dimension(SIZE, SIZE));
		setMinimumSize(new Dimension(SIZE, SIZE));
		// One adapter is registered for both plain mouse events and motion events, so a press and
		// a drag both go through pick.
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) { pick(e); }
			@Override
			public void mouseDragged(MouseEvent e) { pick(e); }
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	/**
	 * A disabled dial ignores the mouse but still paints its current angle, in a lighter outline
	 * colour.
	 */
	private void pick(MouseEvent e) {
		if (!isEnabled()) return;
		double dx = e.getX() - getWidth() / 2.0;
		// Screen y grows downward, so dy is flipped to make "up" positive; for a press 10 px right
		// of and 10 px above the centre, dx = 10, dy = 10 and atan2 gives PI/4 (45 degrees).
		double dy = getHeight() / 2.0 - e.getY();
		// A press exactly on the centre has no direction, and atan2(0, 0) would snap the dial
		// east, so it is ignored and nothing is fired.
		if (dx == 0 && dy == 0) return;
		setRad(Math.atan2(dy, dx));
		// Listeners are told after setRad, so getRad in their handler already returns the new
		// angle.
		fireActionPerformed();
	}

	public void addActionListener(ActionListener listener) {
		listenerList.add(ActionListener.class, listener);
	}

	public void removeActionListener(ActionListener listener) {
		listenerList.remove(ActionListener.class, listener);
	}

	private void fireActionPerformed() {
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "dial");
		for (ActionListener listener : listenerList.getListeners(ActionListener.class)) {
			listener.actionPerformed(event);
		}
	}

	public double getRad() { return angle; }

	/**
	 * The value is stored after passing through Angles.rad, so atan2 results in (-PI, PI] and
	 * values set from code are kept in the field's documented range.
	 */
	public void setRad(double rad) {
		angle = Angles.rad(rad);
		repaint();
	}

	public double getDeg() { return Angles.radToDeg(angle); }

	public void setDeg(double deg) { setRad(Angles.degToRad(deg)); }

	public double getGon() { return Angles.radToGon(angle); }

	public void setGon(double gon) { setRad(Angles.gonToRad(gon)); }

	@Override
	protected void paintComponent(Graphics g) {
		// Drawing goes to a copy so the antialiasing hint and the wide stroke do not leak into the
		// Graphics that Swing passes on; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The circle uses the shorter side minus 2 so its outline is not clipped; at the default
		// 32x32, d = 30 and the circle starts at (1, 1).
		int d = Math.min(getWidth(), getHeight()) - 2;
		int x0 = (getWidth() - d) / 2;
		int y0 = (getHeight() - d) / 2;
		Color background = UIManager.getColor("TextField.background");
		g2.setColor(background == null ? Color.WHITE : background);
		g2.fillOval(x0, y0, d, d);
		g2.setColor(isEnabled() ? Color.DARK_GRAY : Color.LIGHT_GRAY);
		g2.drawOval(x0, y0, d, d);
		double cx = getWidth() / 2.0;
		double cy = getHeight() / 2.0;
		// The needle stops 2 px inside the outline; at 32x32 it is 13 px long.
		double r = d / 2.0 - 2;
		g2.setStroke(new BasicStroke(2f));
		// The sine is subtracted because screen y points down, so 90 degrees draws the needle
		// straight up.
		g2.drawLine((int) cx, (int) cy, (int) Math.round(cx + r * Math.cos(angle)), (int) Math.round(cy - r * Math.sin(angle)));
		g2.dispose();
	}

}
