package com.torvibex.tool.ui.combobox;

import com.torvibex.tool.message.Message;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * This class is the default renderer of for result found by the
 * combobox.
 *
 */
public final class SearchListRenderer extends JLabel implements ListCellRenderer {
	
	/**
	 * Search ComboBox instance being used
	 */
	private SearchableComboBox comboBox;
	
	/**
	 * Create an instance of this renderer
	 * @param comboBox Combobox instance being used
	 */
	public SearchListRenderer(SearchableComboBox comboBox) {
		this.comboBox = comboBox;
	}
	
	/**
	 * Render the item
	 */
	@Override
	public final Component getListCellRendererComponent(JList list,
			Object value, int index, boolean isSelected,
			boolean hasFocus) {
		try {
			// The cast expects the list to hold only titles as Strings. Any failure is logged, and
			// the renderer is returned as last configured.
			String itemTitle = (String)value;
			setText(itemTitle);
		    
			boolean isHover = false;
			
			String hoverItem;
			// The highlight follows the combo box hover item, not isSelected. Equal titles are all
			// highlighted together.
			if((hoverItem=comboBox.getHoverItem())!=null) {
				if(hoverItem.equals(itemTitle))isHover=true;				
			}
			if(isHover) {
				setOpaque(true);
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}else{
				// Not opaque when not hovered, so the list background shows through.
				setOpaque(false);
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setToolTipText(itemTitle);
		}catch(Exception e) {
			Message.printError("SearchListRenderer", e,
					"Error while rendering search list");
		}
		return this;
	}	
}
