/*
 * A split button: the center button shows the selected item's text, icon and tooltip and clicks
 * that item when pressed, and the arrow button opens or closes a popup listing all items. The
 * items list and the popup's children are kept in step by index, and mousePressed depends on this
 * to map a pressed entry back to its button. busy is set while the popup is hidden, so a press
 * arriving during that call is ignored.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.tool.Components;
import com.torvibex.tool.LookAndFeel;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

public class JPickBox2 extends JPanel implements ActionListener, MouseListener {


	private JButton centerButton;
	private JButton selectedButton;
	private JButton arrowButton;
	private JPopupMenu popupMenu;
	private List<JButton> items;
	/**
	 * -1 means no item is selected.
	 */
	private int selectedIndex=-1;
	private boolean busy=false;
	/**
	 * Largest maximum width seen, so the center button's preferred width only grows as items are
	 * added.
	 */
	private int maxWidth=0;
	public JPickBox2() {
		items=new ArrayList<JButton>();
		buildLayout(false);
	}
	
	public JPickBox2(boolean stacked) {
		items=new ArrayList<JButton>();
		buildLayout(stacked);
	}

	private void buildLayout(boolean stacked) {

		setOpaque(false);		
		popupMenu=OrbitComponents.createPopupMenu();
		

		arrowButton=OrbitComponents.createButton();
		
		centerButton=OrbitComponents.createButton();
		centerButton.addActionListener(this);
		centerButton.setMargin(new Insets(0,0,0,0));
		// Stacked mode puts the text right of the icon, centred vertically; otherwise the content
		// is left-aligned.
		if(!stacked){
			centerButton.setHorizontalAlignment(SwingConstants.LEFT);
		}else{
			centerButton.setVerticalTextPosition(AbstractButton.CENTER);
			centerButton.setHorizontalTextPosition(AbstractButton.RIGHT);
		}
		
		

		arrowButton.setIcon(Resources.getImageIcon("jpickbox_arrow.gif"));
		arrowButton.setMargin(new Insets(0,2,0,2)); //top,left,bottom,right
		arrowButton.addMouseListener(this);

		setLayout(new BorderLayout(0,0));
		add(centerButton,BorderLayout.CENTER);
		add(arrowButton,BorderLayout.EAST);
		if (LookAndFeel.isQuaQuaLookAndFeel()) {
			centerButton.putClientProperty("Quaqua.Button.style","bevel");
			arrowButton.putClientProperty("Quaqua.Button.style","bevel");
		}	
		
	}
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		centerButton.setEnabled(enabled);
		arrowButton.setEnabled(enabled);

		// Popup entries are enabled or disabled along with the buttons.
		for(Component item : popupMenu.getComponents()) {
			item.setEnabled(enabled);
		}
	}
	
	public int getSelectedIndex()
	{
		return this.selectedIndex;
	}
	
	public void setSelectedIndex(int Index){
		// Out-of-range indexes are ignored and the selection stays as it was.
		if(Index >-1 && Index <items.size())
			selectButton(items.get(Index));
	}
	public void addItem(JButton item){
		
		items.add(item);
		// The new item is selected first so the center button is measured with its text and icon.
		selectButton(item);
		
		if(centerButton.getMaximumSize().width>maxWidth){
			maxWidth=centerButton.getMaximumSize().width;
			Components.setPreferredWidth(centerButton, maxWidth);
			
			
			}
		
		JMenuItem itMenu=OrbitComponents.createMenuItem(item.getText());
		itMenu.setHorizontalAlignment(SwingConstants.LEFT);		
		itMenu.setText(item.getText());
		itMenu.setIcon(item.getIcon());
		itMenu.setToolTipText(item.getToolTipText());
		itMenu.addMouseListener(this);
		popupMenu.add(itMenu);
		// Entries with an icon take the icon's height.
		if(itMenu.getIcon() != null)
			Components.setPreferredHeight(itMenu, itMenu.getIcon().getIconHeight());
		
		// The first item is reselected after every add, so adding A and then B leaves A shown with
		// index 0.
		selectButton(items.get(0));
		
		
		
		
	}
	
	public int getItemCount(){
		return items.size();
	}
	
	public JButton getItem(int Index){
		if(Index<0 || Index>=items.size())
			return null;
		return items.get(Index);
	}
	
	public void removeItem(int Index){
		if(Index>=0 && Index<items.size()){
			// Both lists drop the same index so later popup positions still match items.
			items.remove(Index);
			popupMenu.remove(Index);
		}
	}
	public void clearItems(){
		items.clear();
		popupMenu.removeAll();
		// Clearing returns the selection to the no-item state.
		selectedButton=null;
		selectedIndex=-1;
	}
	public boolean hasItem(JButton item){
		return (items.indexOf(item)!=-1);
	}
	public int findItem(JButton item){
		return items.indexOf(item);
	}
	
	private void selectButton(JButton newButton){
		
		selectedButton=newButton;
		
			centerButton.setText(selectedButton.getText());
			centerButton.setIcon(selectedButton.getIcon());
			centerButton.setToolTipText(selectedButton.getToolTipText());
		
		
		// indexOf gives -1 for a button not in the list; updateUI reapplies the look after the
		// content change.
		selectedIndex=items.indexOf(newButton);
		updateUI();
	}
	

	public JButton getArrowButton(){
		return arrowButton;
	}

	public JButton getCenterButton(){
		return centerButton;
	}

	public void mouseClicked(MouseEvent ev) {	}
	public void mouseEntered(MouseEvent ev) {	}
	public void mouseExited(MouseEvent ev) {}

	public void mousePressed(MouseEvent ev){
		
		// Presses that arrive while the popup is being hidden are ignored.
		if(busy)
			return;
		
		if (ev.getSource() == arrowButton) {

			if(!arrowButton.isEnabled())
				return;
			
			if(popupMenu.isVisible()){
				busy=true;
				popupMenu.setVisible(false);
				busy=false;
			}
			else
			{
				// The popup opens under the panel, aligned with its left edge.
				popupMenu.show(JPickBox2.this,0,getHeight());
			}
			return;
		}

		// A popup menu item was pressed: select and fire the matching button.
		Object source = ev.getSource();
		// Any source other than the arrow is a popup entry, and its position in the popup equals
		// its button's index in items.
		int indice=popupMenu.getComponentIndex((Component)source);
		JButton but=items.get(indice);
		selectButton(but);
		but.doClick();
		selectedIndex=indice;

		popupMenu.setVisible(false);
	}

	public void mouseReleased(MouseEvent ev) {}



	public void handleMouseOver(Object source) {}
	public void handleMouseOut(Object source) {}

	/**
	 * A click on the center button is passed on to the selected item's button; with nothing
	 * selected it does nothing.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		if(selectedButton!=null)
			selectedButton.doClick();

	}
}
