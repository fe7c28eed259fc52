/*
 * Supplies the data-source parts of ListEditorPanel. It reads the list from JDSAConfiguration,
 * shows each entry as its name followed by its URL, and builds a five-field form. The result is
 * forwarded to the configuration's add, update or delete call. edit builds a new DataSource and
 * leaves the one passed in unchanged, which is why an update passes both the old and the new
 * object.
 */
package com.torvibex.toolx.jdsa.editor;

import com.torvibex.tool.connection.DataSource;
import com.torvibex.tool.connection.DataSourceDriver;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.jdsa.JDSAConfiguration;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Edits the data sources of the JDSA configuration: name, driver, JDBC URL, user and password.
 */
public final class DataSourcePanel extends ListEditorPanel<DataSource>
{
	DataSource[] getItems(JDSAConfiguration config)
	{
		return config.getDataSources();
	}

	String describe(DataSource item)
	{
		return item.getName() + " (" + item.getURL() + ")";
	}

	DataSource edit(DataSource item)
	{
		JTextField name = new JTextField(item == null ? "" : item.getName(), 30);
		JComboBox<String> driver = new JComboBox<String>();
		driver.setEditable(true);
		for (DataSourceDriver d : JDSAConfiguration.getInstance().getDrivers())
			driver.addItem(d.getName());
		// The combo box offers the current driver names but is editable, so a name that is not
		// listed can be typed. A new item starts with no selection.
		driver.setSelectedItem(item == null ? null : item.getDriverName());
		// A new data source starts with the URL prefix "jdbc:".
		JTextField url = new JTextField(item == null ? "jdbc:" : item.getURL(), 30);
		JTextField user = new JTextField(item == null ? "" : item.getUser(), 30);
		JPasswordField password = new JPasswordField(item == null ? "" : item.getPassword(), 30);
		// Cancel or a blank name returns null, which the base panel treats as no change. All the
		// other fields may be left blank.
		if (!showForm(Settings.getLanguage("toolx.jdsa.datasource.title", "Connection"),
			new String[]{Settings.getLanguage("toolx.jdsa.datasource.name", "Name"),
				Settings.getLanguage("toolx.jdsa.datasource.driver", "Driver"),
				Settings.getLanguage("toolx.jdsa.datasource.url", "URL"),
				Settings.getLanguage("toolx.jdsa.datasource.user", "User"),
				Settings.getLanguage("toolx.jdsa.datasource.password", "Password")},
			new JComponent[]{name, driver, url, user, password}) || name.getText().trim().length() == 0)
			return null;
		Object driverName = driver.getSelectedItem();
		// The name, driver, URL and user are trimmed. The password is kept exactly as typed,
		// spaces included, and a missing driver selection becomes "".
		return new DataSource(name.getText().trim(), driverName == null ? "" : driverName.toString().trim(), url.getText().trim(),
			user.getText().trim(), new String(password.getPassword()));
	}

	void add(JDSAConfiguration config, DataSource item)
	{
		config.addDataSource(item);
	}

	void update(JDSAConfiguration config, DataSource oldItem, DataSource newItem)
	{
		config.updateDataSource(oldItem, newItem);
	}

	void delete(JDSAConfiguration config, DataSource item)
	{
		config.deleteDataSource(item);
	}
}
