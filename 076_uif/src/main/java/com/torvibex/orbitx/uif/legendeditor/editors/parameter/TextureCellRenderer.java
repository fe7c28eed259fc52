/*
 * Draws each combo box entry that holds a texture as an icon slot of MAX_WIDTH by MAX_HEIGHT, 40
 * by 40, followed by the entry's title. An entry whose object is null shows a transparent 1 by 1
 * image, so rows without a texture keep the same layout. One renderer instance is reconfigured and
 * returned for every row.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A component for the cell that will hold a texture in the comboBox list...
 */
class TextureCellRenderer extends JPanel implements ListCellRenderer<ItemHolder> {
	
	private JLabel titleLabel;
	private JLabel iconLabel;

	/**
	 * Public and static, so a change here affects every renderer from its next cell on.
	 */
	public static int MAX_WIDTH=40;
	public static int MAX_HEIGHT=40;
	
	private Image emptyImage;
	
	public TextureCellRenderer(){
		// Shared static border, reassigned by each new renderer and used whenever a cell does not
		// have focus.
		noFocusBorder = new EmptyBorder(1, 1, 1, 1);
		setOpaque(true);
		setBorder(noFocusBorder);
		emptyImage=new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB);
		titleLabel=OrbitComponents.createLabel();
		iconLabel=OrbitComponents.createLabel();
		setOpaque(false);
		setLayout(new HorizontalLayout(0,0.5f));
		add(iconLabel);
		add(titleLabel,HorizontalLayout.place(5));
		iconLabel.setHorizontalAlignment(SwingUtilities.CENTER);
		titleLabel.setVerticalAlignment(SwingUtilities.CENTER);
		titleLabel.setVerticalTextPosition(SwingUtilities.CENTER);
	}

	@Override
	public Component getListCellRendererComponent( JList list, ItemHolder value, int index, boolean isSelected, boolean cellHasFocus) {
		//to be sure we don't mess with the size of our iconLabel
		iconLabel.setPreferredSize(new Dimension(MAX_WIDTH, MAX_HEIGHT));
		
		
		ItemHolder cbi =  value ;
		
		
			// The holder's object must be a BufferedImage or null; any other type makes this cast
			// throw a ClassCastException.
			BufferedImage cur_icon=(BufferedImage) cbi.getObject();


			titleLabel.setText(cbi.getTitle());

			iconLabel.setBackground(Color.white);
			iconLabel.setOpaque(false);
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setEnabled(list.isEnabled());

			setFont(list.getFont());


			// The focused cell gets the look-and-feel's list focus border; other cells get the
			// shared empty border of 1 pixel on each side.
			setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);



			if (cur_icon != null) {

				ImageIcon icon= new ImageIcon();
				icon.setImage(cur_icon);

				iconLabel.setIcon(new ImageIcon(cur_icon));



			}

			//no texture: show an empty image
			else{
				iconLabel.setIcon(new ImageIcon(emptyImage));
				
			}

		return this;
	}
	
	protected static Border noFocusBorder;
	
	
	
	
	

}
