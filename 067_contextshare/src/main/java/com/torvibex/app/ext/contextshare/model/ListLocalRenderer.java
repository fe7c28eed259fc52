/*
 * Renders each list entry as a label whose ItemHolder wraps a LocalResource. The holder's title
 * becomes both the text and the tooltip, and the colors follow the selection and upload state. One
 * JLabel instance is reconfigured and returned for every cell.
 */
package com.torvibex.app.ext.contextshare.model;

import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitColor;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * This is the list cell renderer.
 * 
 */
public final class ListLocalRenderer extends JLabel implements ListCellRenderer<ItemHolder> {
	
	/**
	 * Creates the object.
	 */
	public ListLocalRenderer() {}

	@Override
	public final Component getListCellRendererComponent(JList paramJList, 
												  ItemHolder paramObject, 
												  int paramInt, 
												  boolean isSelected, 
												  boolean cellHasFocus) {
		
		try {
			ItemHolder itemHolder = paramObject;
			// The cast requires every holder in the list to carry a LocalResource. Any failure is
			// logged, and the label is returned still holding the state of the previous cell.
			LocalResource localResource = (LocalResource)itemHolder.getObject();
			boolean alreadyUploaded = localResource.alreadyUploaded();
			setText(itemHolder.getTitle());
			if (isSelected) {
				setOpaque(true);
				setBackground(paramJList.getSelectionBackground());
				setForeground(paramJList.getSelectionForeground());
			} else {
				setOpaque(false);
				setBackground(paramJList.getBackground());
				if (!alreadyUploaded) setForeground(paramJList.getForeground());
				else {
					setForeground(OrbitColor.GRAY_4);
				}
			}
			setToolTipText(itemHolder.getTitle());
		} catch (Exception ex) {
			Message.printError("ListLocalRenderer", ex, "Error while rendering local list");
		}
		return this;
	}
	
}
