package com.torvibex.orbitx.uif.statusbar;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A Holder for the StatusBar.  
 */
public interface I_StatusHolder {
	/**
	 * Gets the component of this StatusHolder to add into the StatusBar Panel.
	 * @return Component of this StatusHolder
	 */
	public JComponent getComponent();
	
	/**
	 * Gets the title to store 
	 * @return The title of this StatusHolder as String
	 */
	public String getTitle();
	
	/**
	 * Sets the text of the JLabel
	 * @param text The text of this StatusHolder
	 */
	public void setText(String text);
	
	/**
	 * Gets the JLabel if there is any.
	 * Otherwise when the StatusHolder is an component holder this method must return <code>null</code>.
	 * @return JLabel or <code>null</code> 
	 */
	public JLabel getLabel();
	
	/**
	 * Gets the width to draw the Label e.g. the standard width.
	 * The width is the (constant)size that is fixed by the Holder when there is
	 * space left  this is  distribured over the size of all holders. 
	 * @return The width of the JLabel or the JComponent
	 */
	public int getWidth();
	
	/**
	 * Adds the given size to the fixed size of the JLabel 
	 * @param size Size to add to the JLabel size.
	 */
	public void addDrawSize(int size);
}
