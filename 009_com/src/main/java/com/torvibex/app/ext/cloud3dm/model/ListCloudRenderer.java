/*
 * Renders each list item as a label showing the ItemHolder's title, which also serves as its
 * tooltip. Selected items use the list's selection colours and others use its normal colours. One
 * instance is reused for every cell, so each call resets opacity and colours. Errors are logged
 * and the label is still returned.
 */
package com.torvibex.app.ext.cloud3dm.model;

import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public final class ListCloudRenderer extends JLabel 
	implements ListCellRenderer<ItemHolder> {

	@Override
	public Component getListCellRendererComponent(JList list,
			ItemHolder value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {
		try {
			ItemHolder cloudName = value;
			setText(cloudName.getTitle());
			
			if (isSelected) {
				setOpaque(true);
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setOpaque(false);
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			String toolTip = cloudName.getTitle();
			setToolTipText(toolTip);
		} catch (Exception e) {
			Message.printError("ListCloudRenderer", e,
					"Error while rendering cloud list");
		}
		return this;
	}
}
