/*
 * Callback that receives the editor and parameter name of a change.
 */
package com.torvibex.orbitx.uif.legendeditor.editors;

public interface I_ModifierSetEditorListener {
	
	public void modifierChanged(I_ModifierSetEditor editor, String parameterName);

}
