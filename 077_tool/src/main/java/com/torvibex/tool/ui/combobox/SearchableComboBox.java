package com.torvibex.tool.ui.combobox;

import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.ui.OrbitColor;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;

/**
 * This class is a jcombobox replacement where the editor
 * is a JTextField.
 *
 */
public class SearchableComboBox implements ActionListener,
										   FocusListener,
										   KeyListener,
										   MouseListener,
										   MouseMotionListener {
	
	/**
	 * Combobox listener
	 */
	private SearchableComboBoxListener listener;

	/**
	 * This is the main panel holding all
	 * the components.
	 */
	private JPanel panel;
	
	/**
	 * Editor displayed as a combo box editor,
	 * used for selection.
	 */
	private JTextField textField;
	
    /**
     * We are using a custom text field
     * so that we can add a default text
     * place holder.
     */
    private SearchTextField searchField;
    
	private JButton arrowButton;
	private JWindow popupWindow;
	private JList resultList;
	private JScrollPane scrollPane;
	private JScrollBar scrollBar;
	
	/**
	 * All search's results with title used for selection
	 * and user object
	 */
	private List<ItemHolder> holders;
	/**
	 * List of titles, we dont want to repeat ourselves.
	 */
	private List<String> titles;
	
	/**
	 * Title under the mouse or arrow-key cursor, or null when none. commitSelection copies it into
	 * the text field.
	 */
	private String hoverItem;
	
	/**
	 * When all focus is lost for a while, close the popup list  
	 */
	private Timer hideTimer;
	
	/**
	 * Every time the user type, we restart this timer, we only reload
	 * the result list if any suit the text typed.
	 */
	private Timer searchTimer;
	
	/**
	 * If true the listener is also notified with {@code null}
	 * when no item matches the text field.
	 */
	private boolean notifyEmpty;
	
	/**
	 * createWindow must be called before any popup action, because popupWindow is only built
	 * there.
	 */
	public SearchableComboBox(SearchableComboBoxListener listener, boolean notifyEmpty, int width) {
		this.listener = listener;
		this.notifyEmpty = notifyEmpty;
		
		textField = OrbitComponents.createTextField();
		searchField = new SearchTextField();		
		textField.setUI(searchField);
			
		// Height 22 matches the arrow button so the two line up in the flow layout.
		textField.setPreferredSize(new Dimension(width, 22));
		
		textField.addKeyListener(this);
		textField.addMouseListener(this);
		textField.addFocusListener(this);
		arrowButton = OrbitComponents.createButton(
				Resources.getImageIcon("arrow_down.png"));
		arrowButton.setPreferredSize(new Dimension(20, 22));
		arrowButton.addActionListener(this);
		arrowButton.addMouseListener(this);
		
		resultList = OrbitComponents.createList();
		resultList.addMouseMotionListener(this);
		resultList.addMouseListener(this);
		resultList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		resultList.setCellRenderer(new SearchListRenderer( this));
		scrollPane = OrbitComponents.createScrollPane(resultList);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollBar = scrollPane.getVerticalScrollBar();
		scrollBar.addMouseListener(this);
		
		panel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		panel.add(textField);
		panel.add(arrowButton);
		
		// Created here so clearing works before any holders are set.
		titles = new ArrayList<String>();
		
		// Both timers use this as listener, and actionPerformed tells them apart by source. The
		// popup hides 1200 ms after the pointer leaves.
		hideTimer = new Timer(1200, this);
		/**
		 * We wait 600 ms before we start to refilter the list
		 * while users keep on typing
		 */
		searchTimer = new Timer(600, this);
	}
	
	public void createWindow(Window parent) {
		popupWindow = new JWindow(parent);		
		JComponent cp = (JComponent) this.popupWindow.getContentPane();
		cp.setOpaque(true);
		cp.setBackground(OrbitColor.GRAY_7);
		JPanel ip = OrbitComponents.createPanel(new BorderLayout());
		ip.setBorder(BorderFactory.createLineBorder(Color.black));
		ip.add(scrollPane, BorderLayout.CENTER);
		popupWindow.add(ip);
	}
	
	/**
	 * Set combo box data list
	 */
	public void setHolders(List<ItemHolder> holders) {
		if(holders==null) return;
		
		this.holders = holders;
		// titles parallels holders by index and is rebuilt whenever holders is replaced. A null
		// argument keeps the previous list.
		titles.clear();
		for(int idx=0;idx<this.holders.size(); ++idx) {
			ItemHolder holder = this.holders.get(idx);
			titles.add(holder.getTitle());
		}
	}

	/**
	 * Remove all items from the selection list
	 */
	public void clearHolders() {
		textField.setText("");
		holders = null;
		titles.clear();
	}
	
	/**
	 * If the user object registered in one of the ItemHolder instance 
	 * is equals to the given userObject, this method returns the item holder, 
	 * this ItemHolder must be one of the holder added to this combo box.   
	 * @param userObject Object registered in one of the ItemHolder managed
	 * by this component. A call to the toString() method of this object will 
	 * verify the the call to the equals()
	 * @return ItemHolder instance matching the user object
	 */
	public ItemHolder getHolder(String userObject) {
		// Compares the toString of each user object, and the first match wins. Holders with a null
		// object are skipped.
		if(userObject==null) return null;
		
		if(holders!=null) {
			for(int idx=0;idx<holders.size(); ++idx) {
				ItemHolder holder = holders.get(idx);
				Object uo = holder.getObject();
				if(uo!=null) {
					String us = uo.toString();
					if(us.equals(userObject)) return holder;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Get the panel containing all visible GUI components
	 * of this combobox
	 */
	public JPanel getComponent() {
		return panel;
	}
	
	/**
	 * Enable this component
	 * @param state
	 */
	public void setEnabled(boolean state) {
		textField.setEnabled(state);
		arrowButton.setEnabled(state);
	}
	
	/**
	 * Set a ToolTip Text for this view component
	 * @param tt Tooltip text
	 */
	public void setToolTipText(String tt) {
		textField.setToolTipText(tt);
		arrowButton.setToolTipText(tt);
	}
	
	/**
	 * Update the search field content with the specified string 
	 * @param text 
	 */
	public void setSearchText(String text){
		searchField.setText(text);
	}
	
	public String getSelectedItem() {
		if(holders==null) return null;
		String itemTitle=textField.getText();
		if(itemTitle==null) return null;
		if(itemTitle.trim().length()==0) return null;

		for(int idx=0;idx<holders.size(); ++idx) {
			ItemHolder holder = holders.get(idx);
			String title = holder.getTitle();
			// This is an exact, case-sensitive match, unlike notifySelection, which ignores case.
			// The cast requires the user object to be a String.
			if(title.equals(itemTitle)) {
				return (String)holder.getObject();
			}
		}
		return null;
	}
	
	/**
	 * Select the specified item in the list. If not exists or null
	 * this component selected item is set to an empty single
	 * item.
	 * @param uo
	 */
	public void setSelectedItem(String uo) {
		// Cleared first, so an unknown, null or blank value leaves the field empty.
		textField.setText("");
		if(holders==null) return;
		
		if( (uo==null) || (uo.trim().length()==0) )return;
		
		for(int idx=0;idx<holders.size(); ++idx) {
			ItemHolder holder = holders.get(idx);
			// Assumes every user object is a String. A null object throws here.
			String curUs = (String)holder.getObject();
			if(curUs.equals(uo)) {
				textField.setText(holder.getTitle());
				return ;
			}
		}
	}
	
	/**
	 * Notify the listener of the item holder whose title
	 * matches the text field content.
	 */
	private void notifySelection() {
		if(listener==null) return;
		if(holders==null) {
			if(notifyEmpty) listener.itemHolderStateChanged(null);
			return;
		}
		
		String itemTitle=textField.getText();
		if(itemTitle==null) {
			if(notifyEmpty) listener.itemHolderStateChanged(null);
			return;
		}
		if(itemTitle.trim().length()==0) {
			if(notifyEmpty) listener.itemHolderStateChanged(null);
			return;
		}
		
		for(int idx=0;idx<holders.size(); ++idx) {
			ItemHolder holder = holders.get(idx);
			String title = holder.getTitle();
			// Case-insensitive. When titles differ only by case, the first one in the list wins.
			if(title.equalsIgnoreCase(itemTitle)) {
				//-- Notify change
				listener.itemHolderStateChanged(holder);
				return;
			}
		}
		
		//-- Item not found, notify
		if(notifyEmpty) listener.itemHolderStateChanged(null);
	}
		
	/**
	 * Return the title of the item holder where the hover
	 * is located.
	 */
	protected String getHoverItem() {
		return hoverItem;
	}
	
	/**
	 * Search item containing the given string
	 * @param filter Filter string
	 */
	private void filterList(String filter) {
		DefaultListModel lm = new DefaultListModel();
		if(filter==null) {
			for(int idx=0;idx<titles.size(); ++idx) {
				lm.addElement(titles.get(idx));
			}
		}else{
			if(filter.trim().length()==0) {
				for(int idx=0;idx<titles.size(); ++idx) {
					lm.addElement(titles.get(idx));
				}		
			}else{
				// Filter syntax: a leading % matches suffixes, a trailing % matches prefixes,
				// otherwise any substring. Only one % is stripped, so "%ab%" becomes "ab%" and is
				// matched as a suffix. A lone "%" is a plain substring.
				boolean begin = false;
				boolean end = false;
				if(filter.length()>=2) {
					begin = filter.startsWith("%");
					end = filter.endsWith("%");
					if(begin) {
						filter = filter.substring(1, filter.length());
					}else if(end) {
						filter = filter.substring(0, filter.length()-1);
					}
				}
				// Both sides are lower-cased, so matching ignores case.
				filter = filter.toLowerCase();
				for(String title : titles) {
					if(begin) {
						if(title.toLowerCase().endsWith(filter)) {
							lm.addElement(title);
						}
					}else if(end) {
						if(title.toLowerCase().startsWith(filter)) {
							lm.addElement(title);
						}
					}else{
						if(title.toLowerCase().indexOf(filter)>=0) {
							lm.addElement(title);
						}
					}
				}
			}
		}
		Message.print("SearchableComboBox", "Number of items in search list = "+lm.getSize());
		resultList.setModel(lm);
	}
	
	/**
	 * Resize the popup with the current list model
	 * @return Number of PX max before the end
	 */
	private int resizePopup() {
		// Combined width of the text field and the button. A non-empty popup is never narrower
		// than this.
		int cw = textField.getPreferredSize().width
							+ arrowButton.getPreferredSize().width;
		
		Dimension d = resultList.getPreferredSize();
		int w = d.width;
		if(w>0) {
			if(scrollBar.isVisible()) {
				w +=scrollBar.getPreferredSize().width;
			}
			if(w<cw) w = cw;
		}
			
		int h = d.height;
		
		// Two extra pixels for the top and bottom of the popup's line border.
		if(h>0) h += 2;
		
		// Capped at 300 pixels each way, and the scroll pane handles overflow.
		if(w>300) w = 300;
		if(h>300) h = 300;
		popupWindow.setSize(w, h);
		
		// How far the popup is wider than the control. positionPopup shifts left by it so the
		// right edges align, e.g. 300 - (200 + 20) = 80.
		return w-cw;
	}
	
	/**
	 * Position the popup window just under the text field
	 * @param maxPX Max number of PX before the end of the list, based on
	 * the pre popup size rendering
	 */
	private void positionPopup(int maxPX) {
		Point p = textField.getLocationOnScreen();
		int px = p.x - maxPX;
		int py = p.y+textField.getHeight();
		
		popupWindow.setLocation(px, py);
	}
	
	private void moveHover(boolean down) {
		// filterList and the reset paths install a DefaultListModel, and this cast relies on that.
		DefaultListModel lm = (DefaultListModel)resultList.getModel();
		int len = lm.getSize();
		if(len<=0) return;
		
		// Starting at -1 means Down with no hover picks the first item, and Up does nothing.
		// indexOf also gives -1 when the hover item is no longer listed.
		int idx = -1;
		if(hoverItem!=null) {
			idx = lm.indexOf(hoverItem);
		}
		if(down) {
			idx++;
			if(idx>=lm.getSize()) return;
			hoverItem = (String) resultList.getModel().getElementAt(idx);
			resultList.ensureIndexIsVisible(idx);
			resultList.repaint();			
		}else{
			idx--;
			if(idx<0) return;
			hoverItem = (String) resultList.getModel().getElementAt(idx);
			resultList.ensureIndexIsVisible(idx);
			resultList.repaint();			
		}
	}
	
	private void commitSelection() {
		// The hover item is still read after the list is emptied, so this order is safe.
		resultList.setModel(new DefaultListModel());		
		popupWindow.setVisible(false);
		searchTimer.stop();
		if(hoverItem!=null) {
			textField.setText(hoverItem);
			hoverItem = null;
		}
		notifySelection();
	}
	
	private void scheduleHide() {
		// Restarting pushes the hide back by the full delay.
		if(hideTimer.isRunning()) {
			hideTimer.restart();
		}else{
			hideTimer.start();
		}
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Arrow and Enter keys act at once. Any other key restarts the 600 ms search delay, so
		// filtering runs only after typing pauses.
		if(textField==e.getSource()) {
			int keyCode = e.getKeyCode();
			if(keyCode==KeyEvent.VK_DOWN) {
				moveHover(true);
				return;
			}else if(keyCode==KeyEvent.VK_UP) {
				moveHover(false);
				return;
			}else if(keyCode==KeyEvent.VK_ENTER) {
				commitSelection();
				return;
			}
			
			if(searchTimer.isRunning()) {
				searchTimer.restart();
			}else{
				searchTimer.start();
			}
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if(resultList==e.getSource()) {
			Point p = e.getPoint();
			// The hover item is updated only when the pointer maps to an item.
			int idx = resultList.locationToIndex(p);
			if(idx>=0) {
				hoverItem = (String) resultList.getModel().getElementAt(idx);
				resultList.repaint();
			}
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {		
	}

	@Override
	public void mousePressed(MouseEvent e) {

	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if(resultList==e.getSource()) {
			// Releasing over the list commits only if an item is hovered.
			if(hoverItem!=null) {
				commitSelection();
			}
		}		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if( (textField==e.getSource()) 
			|| (arrowButton==e.getSource()) 
					|| (resultList==e.getSource()) 
								|| (scrollBar==e.getSource()) ) {
			// Entering any part stops the hide. Leaving any part restarts it, so the popup closes
			// only after the pointer stays away 1200 ms.
			hideTimer.stop();
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if(resultList==e.getSource()) {
			// Clears the hover on leaving, so a later Enter commits only the typed text.
			hoverItem = null;
			resultList.repaint();
			
			scheduleHide();
		}else if(textField==e.getSource()) {
			scheduleHide();
		}else if(arrowButton==e.getSource()) {
			scheduleHide();
		}else if(scrollBar==e.getSource()) {
			scheduleHide();
		}
	}

	@Override
	public void focusGained(FocusEvent e) {
		if(textField==e.getSource()) {
			// Repaints on focus change so the placeholder appears or disappears.
			textField.repaint();
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		if(textField==e.getSource()) {
			textField.repaint();
		}
	}
	
	/**
	 * Search based on text
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(hideTimer==e.getSource()) {
			hideTimer.stop();
			// The model is emptied whenever the popup is hidden.
			resultList.setModel(new DefaultListModel());
			popupWindow.setVisible(false);
		}else if(searchTimer==e.getSource()) {
			searchTimer.stop();
			hoverItem = null;
			filterList(textField.getText());
			// Shown only when the filter matches something; otherwise the popup is hidden.
			if(resultList.getModel().getSize()>0) {
				popupWindow.setVisible(true);
				positionPopup(resizePopup());
			}else{
				popupWindow.setVisible(false);
			}
			// Returns focus to the field so typing continues while the popup is open.
			textField.requestFocus();
		}else if(arrowButton==e.getSource()) {	
			// The arrow button toggles the popup. Opening it filters by the current text.
			if(popupWindow.isVisible()) {			
				resultList.setModel(new DefaultListModel());		
				popupWindow.setVisible(false);
			}else{
				hoverItem = null;
				filterList(textField.getText());
				if(resultList.getModel().getSize()>0) {
					popupWindow.setVisible(true);
					positionPopup(resizePopup());
				}
				textField.requestFocus();
			}
		}
	}
}
