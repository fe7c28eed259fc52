/*
 * Renders local-resource list items as a reused label, with the item's title as both text and
 * tooltip. Each ItemHolder must wrap a LocalResource. An unselected item whose resource is already
 * uploaded is drawn in grey, while a selected item always uses the list's selection colours. Any
 * error, such as an item wrapping another type, is logged, and the label is returned with whatever
 * state it already had.
 */
package com.torvibex.app.ext.cloud3dm.model;

import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitColor;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public final class ListLocalRenderer extends JLabel 
	implements ListCellRenderer<ItemHolder> {

	public ListLocalRenderer() {
	}

	@Override
	public Component getListCellRendererComponent(JList list,
			ItemHolder value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {
		try {
			ItemHolder localName = value;
			LocalResource localResource = (LocalResource) value.getObject();
			boolean uploaded = localResource.alreadyUploaded();
			
			setText(localName.getTitle());
		
			if (isSelected) {
				setOpaque(true);
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setOpaque(false);
				setBackground(list.getBackground());
				if (uploaded == false) {
					setForeground(list.getForeground());
				} else {
					setForeground(OrbitColor.GRAY_4);
				}
			}
			String toolTip = localName.getTitle();
			setToolTipText(toolTip);
		} catch (Exception e) {
			Message.printError("ListLocalRenderer", e,
					"Error while rendering local list");
		}
		return this;
	}
}
