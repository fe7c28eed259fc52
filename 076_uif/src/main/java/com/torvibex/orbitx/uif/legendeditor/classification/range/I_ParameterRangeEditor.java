package com.torvibex.orbitx.uif.legendeditor.classification.range;

import javax.swing.JComponent;

/**
 * Interface that provide basic methods for parameter edition (applying a range)
 */
public interface I_ParameterRangeEditor
{
	/**
	 * Apply changes for a range row
	 * @param startRow interval start row
	 * @param endRow interval end row
	 */
	public void applyRequested(int startRow, int endRow);
	/**
	 * Get the editor title
	 * @return editor title
	 */
	public String getTitle();
	/**
	 * Set editor in use and return TRUE if there is editable parameters in use
	 * @param toUse boolean editor in use
	 * @return BOOLEAN TRUE if there is parameters to edit
	 */
	public boolean setInUse(boolean toUse);
	/**
	 * Get editor configuration interface
	 * @return editor configuration component
	 */
	public JComponent getComponent();
}
