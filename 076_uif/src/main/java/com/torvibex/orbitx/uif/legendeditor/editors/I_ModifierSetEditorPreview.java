/*
 * A preview supplies one Swing component and can be closed.
 */
package com.torvibex.orbitx.uif.legendeditor.editors;

import javax.swing.JComponent;

public interface I_ModifierSetEditorPreview {
	
	public JComponent getComponent();
	
	public void close();

}
