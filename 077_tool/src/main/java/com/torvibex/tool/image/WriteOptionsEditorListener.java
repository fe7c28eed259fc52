package com.torvibex.tool.image;

/**
 * Listener of the property changes of a write options editor.
 */
public interface WriteOptionsEditorListener {

	/** A property of the editor changed. */
	public void propertyChanged(WriteOptionsEditor source);
}
