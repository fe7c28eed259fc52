/*
 * Contract for an editor of a ModifierSet: it exposes its context and configuration, holds the set
 * it edits, supplies Swing components for editing, preview and label, switches editing on or off,
 * and can be copied and closed.
 */
package com.torvibex.orbitx.uif.legendeditor.editors;

import com.torvibex.orbit.core.render.modifier.ModifierSet;

import javax.swing.JComponent;
import javax.swing.JLabel;

public interface I_ModifierSetEditor {
	
	public EditorContext getContext();
	
	public EditorConfiguration getConfiguration();
	
	public String[] getParameterNames(boolean multipleValuesOnly);
	
	public ModifierSet getModifierSet();

	public void setModifierSet(ModifierSet modifierSet);
	
	public void updateModifierSet();
	
	public JComponent getEditorComponent();
	
	public JComponent getPreviewComponent();

	public boolean isEditingEnabled();

	public void setEditingEnabled(boolean b);
	
	public JLabel getLabel();
	
	public void setLabel(JLabel l);
	
	public I_ModifierSetEditor copy();
	
	public void close();

}
