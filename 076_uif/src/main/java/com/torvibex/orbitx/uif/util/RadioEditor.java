/*
 * Makes a radio button serve as a combo box editor, showing the current item's text and, for
 * button items, their enabled state. The button handles its own clicks by re-selecting its item in
 * the box, so the action listeners the box tries to attach are ignored. When the item is a
 * component, the editor listens to its property changes and refreshes the display from them.
 */
package com.torvibex.orbitx.uif.util;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * A radio button used as a combo box editor: it shows the selected item, and a click on it picks
 * that item again, so the combo box fires its action event.
 */
class RadioEditor extends JRadioButton implements PropertyChangeListener, ComboBoxEditor {

	private Object item;

	RadioEditor(final JComboBox box) {
		super();
		setHorizontalAlignment(LEFT);
		super.addActionListener(e -> {
			// The button is kept selected, so a second click does not clear the radio mark.
			setSelected(true);
			// Until setItem has run there is no item, so a click only selects the button.
			if (item != null) box.setSelectedItem(item);
		});
	}

	/**
	 * The combo box's own listener is not added; clicks reach it through setSelectedItem.
	 */
	@Override
	public void addActionListener(ActionListener l) {
	}

	@Override
	public void removeActionListener(ActionListener l) {
	}

	@Override
	public Component getEditorComponent() {
		return this;
	}

	private void updateDisplay() {
		if (item instanceof AbstractButton) {
			setText(((AbstractButton) item).getText());
			setEnabled(((AbstractButton) item).isEnabled());
		} else {
			setText(item == null ? "" : item.toString());
		}
	}

	@Override
	public Object getItem() {
		return item;
	}

	@Override
	public void setItem(Object anObject) {
		// Null items are ignored, so the editor keeps showing the last item.
		if (anObject == null) return;
		// The listener moves from the old item to the new one, so only the item on display updates
		// the display.
		if (item instanceof JComponent) ((JComponent) item).removePropertyChangeListener(this);
		item = anObject;
		updateDisplay();
		if (item instanceof JComponent) ((JComponent) item).addPropertyChangeListener(this);
	}

	@Override
	public void selectAll() {
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		updateDisplay();
	}

}
