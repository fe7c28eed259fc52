/*
 * Holds a titled JLabel with a lowered bevel inside a BorderLayout panel, the unit StatusBar
 * creates for each text status. The panel's preferred size carries the nominal width and the
 * label's preferred height. StatusBar.componentResized hands spare width to its first holder
 * through addDrawSize.
 */
package com.torvibex.orbitx.uif.statusbar;

import com.torvibex.tool.Components;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * A StatusHolder contains a JLabel inside a panel.
 *
 */
class StatusHolder implements I_StatusHolder{
	
	private JPanel panel;
	private JLabel label;
	private int width;
	private String title;
	
	StatusHolder(String title ,int width,String text){
		this.title = title;
		this.width = width;
		label = OrbitComponents.createLabel(text);
		label.setBorder(new BevelBorder(BevelBorder.LOWERED));
		Components.setPreferredHeight(label, 20);
		// Read only after the preferred height is set, so the panel takes the label's 20-pixel
		// height.
		int height = (int) label.getPreferredSize().getHeight();
		panel = OrbitComponents.createPanel(new BorderLayout());
		panel.add(label,BorderLayout.CENTER);
		panel.setPreferredSize(new Dimension(this.width, height));
	}

	@Override
	public JComponent getComponent() {
		return panel;
	}
	
	@Override
	public JLabel getLabel() {
		return label;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public int getWidth() {
		return width;
	}
	

	@Override
	public void setText(String text) {
		label.setText(text);		
	}

	@Override
	public void addDrawSize(int size) {
		
		// The base width never changes, so each call replaces the previous extra rather than
		// adding to it: width 200 with size 48 gives 248 on every call.
		int height2 = (int) label.getPreferredSize().getHeight();
		panel.setPreferredSize(new Dimension(width + (size), height2));
		// Marks the panel dirty so StatusBar's following panel.validate lays it out at the new
		// size.
		panel.invalidate();
		
	}
	
	/**
	 * The toString method returns the title 
	 * @return The title of the current StatusHolder
	 */
	@Override
	public String toString(){
		return this.title;
	}

}
