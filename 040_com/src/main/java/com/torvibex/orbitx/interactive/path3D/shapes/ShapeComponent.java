/*
 * Wraps a combo box that lists the shape datasets found in the listener's shapes directory, each
 * shown with a rendered icon. fillComboBoxShapes scans the folder, builds ShapeDataSet items and
 * their labels, loads the labels into the renderer cache and then swaps in a new model. Selection
 * helpers pick an item by position or file path, and each newly selected item triggers
 * shapeChanged on the listener.
 */
package com.torvibex.orbitx.interactive.path3D.shapes;

import com.torvibex.detection.util.shape.ShapeDataSet;
import com.torvibex.detection.util.shape.ShapeParameters;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ShapeComponent implements ItemListener {
	private IShapeListener shapeListener;
	
	// Tools

    private JPanel panel;
	private JComboBox<ShapeDataSet> comboBox;
	
	// Renderer
	
	private ShapeComboBoxRenderer renderer;

	//****************************************************************
	// Initialization
	//****************************************************************
	
	public ShapeComponent(IShapeListener shapeListener) {
		this.shapeListener = shapeListener;		
		
		// Tools
		
		comboBox = OrbitComponents.createComboBox();
		renderer = new ShapeComboBoxRenderer();
		comboBox.setRenderer(renderer);
		// Selection changes reach itemStateChanged, including those made through the selection
		// helpers below.
		comboBox.addItemListener(this);		
				
		panel = OrbitComponents.createPanel(new HorizontalLayout());
		panel.add(comboBox,
		          HorizontalLayout.place(0, false, true));
	}
	
	//****************************************************************
	// Utils
	//****************************************************************	
	
	public JPanel getComponent() {
		return panel;
	}	
	
	/**
	 * Rebuilds the whole list on each call; errors are printed, not thrown.
	 */
	public void fillComboBoxShapes() {		
		try {
			Message.print("ShapeComponent", "- Fill in the combobox with shapes -");
			
			ArrayList<ShapeDataSet> list = new ArrayList<ShapeDataSet>();
			ArrayList<JLabel> labels = new ArrayList<JLabel>();
			
			// Files from the shapes 
			
			I_OrbitClient orbitClient = OrbitClientFactory.create();
			orbitClient.open();
						
			File path = shapeListener.getShapesDirectory();
			if (path != null && path.exists()) {
				Message.print("ShapeComponent", "Shapes directory = " + path.getAbsolutePath());
				
				// Only direct children are scanned, and directories are skipped.
				File[] files = path.listFiles();
				Message.print("ShapeComponent", "Number of files = " + files.length);
				
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (file.isDirectory())
						continue;
					
					String shortName = ShapeParameters.getShortName(file);
					if (shortName != null) {
						// A file is listed only when getShortName returns a name and correctShape
						// returns null.
						if (ShapeParameters.correctShape(file) == null) {
							I_DataSet dataSet = orbitClient.openDataSet(file.getAbsolutePath());
                            if(dataSet!=null){
							    // list and labels grow together, so index i in one matches index i
							    // in the other when the cache is filled below.
							    list.add(new ShapeDataSet(dataSet,false));
							    labels.add(ShapeComboBoxRenderer.createLabel(dataSet, shortName));
							    // The dataset is closed as soon as its icon has been drawn.
							    orbitClient.closeDataSet(file.getAbsolutePath());
                            }
                        }
					}				
				}
			}			
			
			orbitClient.close();			
			
			// The cache is cleared first, and the new labels are stored before setModel, so the
			// first render of the new model finds them.
			renderer.clear();			
			int size = labels.size();					
			Message.print("ShapeComponent", "Number of shapes : " + size);
			if (size > 0) {				
				DefaultComboBoxModel<ShapeDataSet> model = new DefaultComboBoxModel(list.toArray(new ShapeDataSet[0]));
				for (int i = 0; i < labels.size(); i++)
					renderer.set(list.get(i), labels.get(i));				
				comboBox.setModel(model);
				
			} else {
				// With no shapes, the placeholder label is cached under null, the key the renderer
				// looks up when the empty combo box has no selection.
				renderer.set(null, new JLabel("<empty>"));
				comboBox.setModel(new DefaultComboBoxModel(new ShapeDataSet[0]));
			}	
			
		} catch (Exception e) {
			Message.printError("ShapeComponent", e, 
					"Error while fill in the combobox with shapes.");
		}		
	}
	
	public void enabledComponents(boolean enabled) {
		comboBox.setEnabled(enabled);
	}
	
	/**
	 * Returns null when nothing is selected or the selected item is not a ShapeDataSet.
	 */
	public ShapeDataSet getSelectedShapeDataSet() {
		Object item = comboBox.getSelectedItem();
		if (item != null) {
		    if(item instanceof ShapeDataSet){
			    return (ShapeDataSet) item;
            }
        }
		return null;		
	}	
	
	/**
	 * Selects index 0 when the combo box has items and does nothing when it is empty.
	 */
	public void selectFirstShapeInComboBox() {
		int position = -1;
		int count = comboBox.getItemCount();			
		if (count > 0) {
			position = 0;
		}
		
		if (position < 0) 
			return;
		
		int modelSize = comboBox.getModel().getSize();
		if (modelSize > 0) {
			position = 0;
		} else {
			return;
		}
		// setSelectedIndex fires item events, so the listener's shapeChanged runs if the selection
		// actually changes.
		comboBox.setSelectedIndex(position);
		comboBox.repaint();
	}	
	
	public boolean setShapeInComboBox(String path) {
		return setShapeInComboBox(new File(path));
	}
	
	/**
	 * Matching uses the exact path string: the dataset name is turned into a File and compared
	 * with shapeFile.getPath(), so an absolute and a relative form of the same file do not match.
	 * Returns false when no item matches.
	 */
	public boolean setShapeInComboBox(File shapeFile) {		
		DefaultComboBoxModel model = (DefaultComboBoxModel) comboBox.getModel();
		if (model != null) {			
			for (int i = 0; i < model.getSize(); i++) {				
				Object e = model.getElementAt(i);
				if (e != null) {
					ShapeDataSet sds = (ShapeDataSet) e;
					
					File file = new File(sds.getDataSetName());
					if (file.getPath().equals(shapeFile.getPath())) {															
						comboBox.setSelectedIndex(i);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	//****************************************************************
	// Listeners
	//****************************************************************	
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		// JComboBox reports a change as a DESELECTED event for the old item and a SELECTED event
		// for the new one; ignoring the first gives one shapeChanged call per change.
		if (e.getStateChange() == ItemEvent.DESELECTED) 
			return;
		
		if (comboBox == e.getSource()) {
			shapeListener.shapeChanged();
			
		}		
	}
	
}
