/*
 * Shows a font sample that can be edited by clicking. The stored font is drawn as the word "Font"
 * on a white box; a click opens the shared modal FontChooser with this display as its listener, so
 * dialog edits reach fontChanged while it is open, and the dialog's final font is passed to
 * fontChanged once more when it closes.
 */
package com.torvibex.orbitx.uif.util.chooser;

import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Display a font
 */
public class FontDisplay extends JComponent implements FontChooser.Listener, MouseListener {
	private JFrame frame;
	private Font font;
	private ActionListener actionListener;
	

	/** Create a font display */
	public FontDisplay (JFrame frame, ActionListener actionListener) {
		this.frame = frame;
		// Borrows a text field's border so the display looks like an input field, and its insets
		// size and place the content.
		setBorder ( OrbitComponents.createTextField(1).getBorder() );
		addMouseListener (this);
		this.actionListener = actionListener;
	}

	public FontDisplay (JFrame frame) {
		this(frame, null);
	}
	
	/**
	 * Returns preferred size
	 */
	@Override
	public Dimension getPreferredSize () {
		Insets insets = getInsets();
		// Content area of 100 by 17 pixels, widened by the border insets on each side.
		int width = insets.left+100+insets.right;
		int height = insets.top+17+insets.bottom;

		return new Dimension (width, height);
	}
	
	
	/**
	 * Set the font of the component
	 * @param font	Font
	 */
	public void set (Font font) {
		this.font=font;
		repaint();
	}


	/**
	 * Return the font
	 * @return Font
	 */
	public Font get () {
		return font;
	}

	
	/**
	 * Paint the component
	 */
	@Override
	protected void paintComponent (Graphics g) {
		// Border
		Insets insets = getInsets();
		// Background
		g.setColor( Color.white );
		int width = getWidth()-insets.left-insets.right;
		int height = getHeight()-insets.top-insets.bottom;
		g.fillRect(insets.left, insets.top, width, height);

		if (font==null) return;

		// Text
		g.setColor(Color.black);
		g.setFont(font);
		// The baseline sits one font size below the top inset, so the text roughly fills the first
		// line.
		g.drawString ("Font", insets.left+2, insets.top+font.getSize());
	}

	
	/**
	 * Mouse clicked event
	 */
	@Override
	public void mouseClicked (MouseEvent e) {
		if (font==null) return;
		// Blocks until the modal dialog closes.
		Font newFont = FontChooser.chooseFont(frame, font, this);
		fontChanged(newFont);
	}

	
	/**
	 * Mouse pressed event
	 */
	@Override
	public void mousePressed (MouseEvent e) {}


	/**
	 * Mouse released event
	 */
	@Override
	public void mouseReleased (MouseEvent e) {}


	/**
	 * Mouse entered event
	 */
	@Override
	public void mouseEntered (MouseEvent e) {}


	/**
	 * Mouse exited event
	 */
	@Override
	public void mouseExited (MouseEvent e) {}


	/**
	 * Font changed
	 */
	@Override
	public void fontChanged (Font font) {
		if (font!=null) {
			// Compared before the assignment, so the listener fires only on a real change: the
			// final call with a font already applied live fires nothing.
			boolean changed = !font.equals(this.font);
			this.font = font;
			repaint();
			if (changed && actionListener!=null) {
				actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
			}
		}
		getRootPane().repaint();
	}

	
}
