/*
 * Adapts an I_ModifierSetEditor so a ComponentWindow can show it, supplying the title given at
 * construction and the editor's component.
 */
package com.torvibex.orbitx.uif.legendeditor.editors;

import com.torvibex.orbitx.uif.util.ComponentWindow;

import java.awt.Cursor;

import javax.swing.JComponent;

public final class WindowableEditor implements ComponentWindow.Content {
	
	private I_ModifierSetEditor editor;
	private String windowTitle;
	/**
	 * Null until addedToWindow is called.
	 */
	private ComponentWindow componentWindow;
	
	public WindowableEditor(I_ModifierSetEditor editor, String windowTitle) {
		this.editor = editor;
		this.windowTitle = windowTitle;
	}
	
	@Override
	public final void addedToWindow(ComponentWindow window) {
		componentWindow = window;
	}

	@Override
	public final ComponentWindow getComponentWindow() {
		return componentWindow;
	}
	
	@Override
	public final String getWindowTitle() {
		return windowTitle;
	}

	@Override
	public final JComponent getWindowComponent() {
		// Fetched from the editor on each call instead of being stored.
		return editor.getEditorComponent();
	}

	@Override
	public final Cursor getWindowCursor() {
		// Returns null, so this content supplies no cursor.
		return null;
	}

}
