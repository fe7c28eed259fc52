package com.torvibex.tool.image;

import javax.swing.JComponent;
import java.util.Properties;

/**
 * A component editing the write properties of an image writer.
 */
public interface WriteOptionsEditor {

	/** The editing component. */
	public JComponent getComponent();

	/** The edited write properties. */
	public Properties getProperties();

	/** Show the write properties in the editor. */
	public void setProperties(Properties properties);

	/** Enable or disable the editing components. */
	public void enabledComponents(boolean enabled);

	/** Add a listener told of every property change. */
	public void addWriteOptionsEditorListener(WriteOptionsEditorListener listener);
}
