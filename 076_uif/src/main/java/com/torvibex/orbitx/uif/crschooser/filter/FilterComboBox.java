package com.torvibex.orbitx.uif.crschooser.filter;

import com.torvibex.orbit.core.coordinate.system.CRSElement;
import com.torvibex.orbitx.uif.crschooser.CRSUtil;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * This class wraps a combo box list associated to an I_CRSElementFilter, 
 * for which each category is an ItemHolder. 
 * When a category is selected, the listeners receive the CRSElements that correspond
 * to the selected category.
 */
public class FilterComboBox implements ActionListener {
    private JComboBox<ItemHolder> comboBox;
    private I_CRSElementFilter filter;
    private List<Listener> listeners = new ArrayList<Listener>();

    /**
     * Constructs a FilterComboBox. Create this combo box list and attach an action listener to it.
     */
    public FilterComboBox() {
	comboBox = OrbitComponents.createComboBox();
	// Every change of the selection runs actionPerformed, including one caused by removing or
	// adding items.
	comboBox.addActionListener(this);
    }
    
    /**
     * Adds a listener
     * @param listener the listener to add
     */
    public void addListener(Listener listener){
    	// Duplicates are allowed: a listener added twice is notified twice, and removeListener
    	// drops only one occurrence.
    	listeners.add(listener);
    }
    
    /**
     * Removes a listener
     * @param listener the listener to remove
     */
    public void removeListener(Listener listener){
    	listeners.remove(listener);
    }

    /**
     * Returns the filter that is associated to the combo box list.
     * @return the filter associated to this FilterComboBox
     */
    public I_CRSElementFilter getFilter(){
    	return filter;
    }

    /**
     * Sets the filter and fills the combo box list with all the category from this filter.
     * @param filter the filter to associate to this FilterComboBox
     */
    public void setFilter(I_CRSElementFilter filter) {
    	// The filter is assigned before the items change, because clearing and refilling the combo
    	// box can fire actionPerformed, which reads it.
    	this.filter = filter;
    	comboBox.removeAllItems();
    	filter.getCategories();
    	for(ItemHolder holder: filter.getCategories()) {
    		comboBox.addItem(holder);
    	}
        // The cast needs the model made by OrbitComponents.createComboBox to be a
        // DefaultComboBoxModel.
        Components.sortItemHolderList((DefaultComboBoxModel) comboBox.getModel(), true);
    }

    /**
     * Returns the combo box.
     * @return the combo box
     */
    public JComponent getComponent() {
	return comboBox;
    }

    /**
     * Handles the ActionEvent (i.e. the selection of a category in the combo box).
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Needs a filter to be set. A null selection gives an empty array from the filters shown
        // here; listeners are called in the order they were added.
        CRSElement[] elements = filter.getCRSElements((ItemHolder)comboBox.getSelectedItem());
        for(Listener listener: listeners){
        	listener.projectionsSelected(elements);
        }
    }
    
    /**
     * Selects a category in the combo box list according to its code.
     * @param code the code of the category
     */
    public void selectCategoryByCode(int code) {
    	CRSUtil.selectItemHolderWithCode(comboBox, code);
	}
    
    /**
     * The interface Listener is notified when a category is selected in the combo box. 
     */
    public interface Listener {
	
    	/**
         * Called when a list of CRSElement has been selected.
         * @param elements the list of CRSElement selected
         */
        public void projectionsSelected(CRSElement[] elements);
    }
}
