/*
 * A shared Swing list editor: a single-selection JList plus Add, Edit and Delete buttons. The
 * buttons run the subclass's edit form and then its add, update or delete on the JDSAConfiguration
 * singleton. The panel never changes its model directly. It listens to the configuration and
 * rebuilds the whole list on every notification, including those for the other kind of item.
 * Subclasses supply getItems, describe, edit and the three mutators.
 */
package com.torvibex.toolx.jdsa.editor;

import com.torvibex.tool.connection.DataSource;
import com.torvibex.tool.connection.DataSourceDriver;
import com.torvibex.tool.setting.Settings;
import com.torvibex.toolx.jdsa.I_JDSAConfigurationListener;
import com.torvibex.toolx.jdsa.JDSAConfiguration;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A list of items of the JDSA configuration with buttons to add, edit and delete them. It follows
 * the changes of the configuration.
 */
abstract class ListEditorPanel<T> implements I_JDSAConfigurationListener
{
	private final DefaultListModel<T> model = new DefaultListModel<T>();
	private final JList<T> list = new JList<T>(model);
	private final JPanel panel = new JPanel(new BorderLayout(5, 5));

	ListEditorPanel()
	{
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Each cell is a new JLabel. It is opaque only when selected, so the selection background
		// shows only on the selected row.
		list.setCellRenderer((l, item, index, selected, focus) -> {
			JLabel label = new JLabel(describe(item));
			label.setOpaque(selected);
			label.setBackground(l.getSelectionBackground());
			label.setForeground(selected ? l.getSelectionForeground() : l.getForeground());
			return label;
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton add = new JButton(Settings.getLanguage("toolx.jdsa.add", "Add..."));
		add.addActionListener(e -> {
			// edit(null) opens an empty form for a new item.
			T item = edit(null);
			if (item != null)
				add(JDSAConfiguration.getInstance(), item);
		});
		JButton edit = new JButton(Settings.getLanguage("toolx.jdsa.edit", "Edit..."));
		edit.addActionListener(e -> {
			T selected = list.getSelectedValue();
			// With no row selected nothing happens, since the form never opens.
			T item = selected == null ? null : edit(selected);
			if (item != null)
				update(JDSAConfiguration.getInstance(), selected, item);
		});
		JButton delete = new JButton(Settings.getLanguage("toolx.jdsa.delete", "Delete"));
		delete.addActionListener(e -> {
			T selected = list.getSelectedValue();
			if (selected != null)
				delete(JDSAConfiguration.getInstance(), selected);
		});
		buttons.add(add);
		buttons.add(edit);
		buttons.add(delete);
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		// refresh, and therefore getItems, runs during this constructor, before subclass fields
		// are set. getItems must not depend on subclass instance state.
		JDSAConfiguration.getInstance().addListener(this);
		refresh();
	}

	public JComponent getComponent()
	{
		return panel;
	}

	/**
	 * The items of the configuration.
	 */
	abstract T[] getItems(JDSAConfiguration config);

	/**
	 * The text of an item in the list.
	 */
	abstract String describe(T item);

	/**
	 * Asks for the values of a new item (or of the item edited); null if cancelled.
	 */
	abstract T edit(T item);

	abstract void add(JDSAConfiguration config, T item);

	abstract void update(JDSAConfiguration config, T oldItem, T newItem);

	abstract void delete(JDSAConfiguration config, T item);

	/**
	 * Shows a form of labelled fields; true if accepted.
	 */
	boolean showForm(String title, String[] labels, JComponent[] fields)
	{
		// GridLayout(0, 2) takes any number of rows in two columns. fields is indexed by the
		// length of labels, so it needs at least as many entries.
		JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
		for (int i = 0; i < labels.length; i++)
		{
			form.add(new JLabel(labels[i]));
			form.add(fields[i]);
		}
		// Cancel, or closing the dialog, returns false.
		return JOptionPane.showConfirmDialog(panel, form, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
	}

	private void refresh()
	{
		// Clearing and refilling the model also drops the current selection after every
		// configuration change.
		model.clear();
		for (T item : getItems(JDSAConfiguration.getInstance()))
			model.addElement(item);
	}

	/**
	 * Every callback rebuilds from getItems, whichever list changed.
	 */
	public void jdsaConfigurationLoaded(JDSAConfiguration config)
	{
		refresh();
	}

	public void jdsaDataSourceAdded(JDSAConfiguration config, DataSource ds)
	{
		refresh();
	}

	public void jdsaDataSourceDeleted(JDSAConfiguration config, DataSource ds)
	{
		refresh();
	}

	public void jdsaDataSourceUpdated(JDSAConfiguration config, DataSource ds1, DataSource ds2)
	{
		refresh();
	}

	public void jdsaDriverAdded(JDSAConfiguration config, DataSourceDriver dd)
	{
		refresh();
	}

	public void jdsaDriverDeleted(JDSAConfiguration config, DataSourceDriver dd)
	{
		refresh();
	}

	public void jdsaDriverUpdated(JDSAConfiguration config, DataSourceDriver dd1, DataSourceDriver dd2)
	{
		refresh();
	}
}
