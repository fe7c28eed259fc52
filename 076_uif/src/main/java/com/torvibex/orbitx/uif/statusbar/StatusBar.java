package com.torvibex.orbitx.uif.statusbar;

import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * StatusBar of TorviBex 
 * With this StatusBar easily JLabels or other components (like a workIndication GUI) 
 * can be added with a specific width. 
 */

public class StatusBar implements ComponentListener{
	/**'Standard' Status Title */
	public static final String STANDARD = "Standard";
	
	/**
	 * List order is the left-to-right order in the panel. Index 0 is the standard holder:
	 * setStandard writes to it and componentResized gives it the spare width.
	 */
	private ArrayList<I_StatusHolder> holders = new ArrayList<I_StatusHolder>();
	private JPanel panel;

	/**
	 * Creates a new StatusBar with a standard JLabel 
	 * @param standardWidth Width of the Standard Label
	 * @param standardText Text that is standard shown in the StatusBar 
	 */
	public StatusBar(int standardWidth,String standardText ){
		I_StatusHolder p = new StatusHolder(STANDARD,standardWidth,standardText);
		holders.add(p);
		initialize();
	}

	/**
	 * Creates a new StatusBar with a standard JLabel 
	 * @param statusHolder This StatusHolder will be added as the standard Holder 
	 */
	public StatusBar(StatusHolder statusHolder){
		holders.add(statusHolder);
		initialize();	
	}
	
	/**
	 * Creates a new StatusBar without a standard JLabel 
	 */
	public StatusBar(){
		initialize();	
	}
	
	private void initialize(){
		panel = OrbitComponents.createPanel(new HorizontalLayout(0,1.0F));
		panel.addComponentListener(this);
		rebuildLayout();
	}
	

	/**
	 * Removes every child and adds all holders again in list order, so each add rebuilds the whole
	 * bar.
	 */
	private void rebuildLayout(){
		panel.removeAll();
		for(I_StatusHolder holder:holders){
			panel.add(holder.getComponent(),HorizontalLayout.place(0,0.0F));
			
		}
		panel.validate();
		panel.repaint();
	}
	
	/**
	 * Gets this StatusBar as an individual JComponent to add into a main GUI
	 * @return StatusBar JComponent
	 */
	public JComponent getComponent(){
		return panel;
	}
	
	/**
	 * Gets the Index of the Status with the given title
	 * @param title Title of the Status to searh for
	 * @return Index of the StatusHolder or -1 when not found
	 */
	public int getIndex(String title){
		// If titles repeat, the last match wins because the loop keeps overwriting index. A null
		// title never matches, and component holders (null title) are never found.
		int index = -1;
		if(holders==null||holders.size()==0)return -1;
		for(int i=0;i<holders.size();i++){
			// component holders have no title
			String holderTitle = holders.get(i).getTitle();
			if( holderTitle!=null && holderTitle.equals(title)){
				 index = i;
			}
		}
		return index;
	}
	
	
	/**
	 * Sets the text of the standard Label 
	 * @param text New Text of the Standard Label.
	 */
	public void setStandard(String text){
		// Needs at least one holder: with the no-arg constructor and nothing added this throws
		// IndexOutOfBoundsException. If index 0 is a component holder, the call does nothing.
		holders.get(0).setText(text);
	}

	/**
	 * Gets the Label of the StatusHolder that fits to the given title
	 * @param title Title of the StatusHolder
	 * @return Label or <code>null</code> when the title was not found or 
	 * an Object than a JLabel is formerly stored.
	 */
	public JLabel getLabel(String title){
		int index;
		if((index=getIndex(title))>=0){
			 return holders.get(index).getLabel();
		}
		return null;
		
	}	
	
	/**
	 * Sets the text of the label that fits to the given title
	 * @param title Title of the StatusHolder 
	 * @param text New Text that will be displayed in the StatusBar
	 */
	public void setText(String title, String text){
		int index ;
		// Unlike getLabel, which returns null, an unknown title here is logged and then rejected
		// with an exception.
		if(((index=getIndex(title))==-1)){
			Message.print("StatusBar","There is no status with title '" +title+"' in de StatusBar");
			throw new IllegalArgumentException("Title Argument is invalid");
		}
		
		holders.get(index).setText(text);
	}
	
	/**
	 * Adds a new Label to this StatusBar with the given title, 
	 * and a standardwidth of the label
	 * A standardwidth is the width of the Label that will be taken
	 * When there is enough space left, the space is distributed over al StatusHolders
	 *  
	 * @param title Title to set the new StatusHolder
	 * @param width width of the new Holder
	 * @param text Text of the new Holder
	 * @return The JLabel of the new added StatusHolder.
	 */
	public JLabel addStatus(String title,int width,String text){
		StatusHolder p = new StatusHolder(title,width,text);
		holders.add(p);
		rebuildLayout();		
		return p.getLabel();
	}
	
	/**
	 * Adds a JComponent as a new StatusHolder
	 * @param comp Component to add
	 * @param width The width of the component to add.
	 * @param name Not used.
	 */
	public void addStatus(JComponent comp, int width, String name){
		// The name is dropped and the holder has no title, so this component can't be reached
		// later by getIndex, getLabel or setText.
		holders.add(new StatusComponentHolder(comp,width));
		rebuildLayout();	
	}
	

	

	

	@Override
	public void componentHidden(ComponentEvent arg0) {
		
	}

	@Override
	public void componentMoved(ComponentEvent arg0) {
		
	}

	@Override
	public void componentResized(ComponentEvent arg0) {
		// Guard needed because holders.get(0) below would fail on an empty bar.
		if(holders.isEmpty()){
			return;
		}
		Dimension dim;
		// Spare width is the panel width minus the sum of the base widths. Example: panel 500,
		// holders 200 + 100 gives 200 spare, and the first holder gets addDrawSize(198), two
		// pixels held back. When there is no spare width, no call is made and the first holder
		// keeps whatever size it last got.
		int width1 =  (int) (dim = panel.getSize()).getWidth();
		int width2 = 0;
		for(int i=0;i<holders.size();i++){
			width2+=  holders.get(i).getWidth(); 
		}
		
		int w;
		// the remaining space goes to the first holder
		if((w=width1-width2)>0){
			holders.get(0).addDrawSize(w-2);
		}
		panel.validate();
		holders.get(0).getComponent().getWidth();
		panel.repaint();
		
	}

	@Override
	public void componentShown(ComponentEvent arg0) {
		
	}
	
}
