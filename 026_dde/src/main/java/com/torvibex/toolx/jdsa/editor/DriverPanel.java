/*
 * The driver counterpart of DataSourcePanel. Each entry shows its name and class name, and a
 * two-field form produces a new DataSourceDriver that is handed to the configuration's driver
 * methods.
 */
package com.torvibex.toolx.jdsa.editor;

import com.torvibex.tool.connection.DataSourceDriver;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.jdsa.JDSAConfiguration;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Edits the JDBC drivers of the JDSA configuration: name and driver class.
 */
public final class DriverPanel extends ListEditorPanel<DataSourceDriver>
{
	DataSourceDriver[] getItems(JDSAConfiguration config)
	{
		return config.getDrivers();
	}

	String describe(DataSourceDriver item)
	{
		return item.getName() + " (" + item.getClassName() + ")";
	}

	DataSourceDriver edit(DataSourceDriver item)
	{
		JTextField name = new JTextField(item == null ? "" : item.getName(), 30);
		JTextField className = new JTextField(item == null ? "" : item.getClassName(), 30);
		// Cancel or a blank name gives null, meaning no change. A blank class name is accepted.
		if (!showForm(Settings.getLanguage("toolx.jdsa.driver.title", "Driver"),
			new String[]{Settings.getLanguage("toolx.jdsa.driver.name", "Name"),
				Settings.getLanguage("toolx.jdsa.driver.class", "Driver class")},
			new JComponent[]{name, className}) || name.getText().trim().length() == 0)
			return null;
		// Both values are trimmed. The item being edited is left untouched, and updateDriver swaps
		// in this new object.
		return new DataSourceDriver(name.getText().trim(), className.getText().trim());
	}

	void add(JDSAConfiguration config, DataSourceDriver item)
	{
		config.addDriver(item);
	}

	void update(JDSAConfiguration config, DataSourceDriver oldItem, DataSourceDriver newItem)
	{
		config.updateDriver(oldItem, newItem);
	}

	void delete(JDSAConfiguration config, DataSourceDriver item)
	{
		config.deleteDriver(item);
	}
}
