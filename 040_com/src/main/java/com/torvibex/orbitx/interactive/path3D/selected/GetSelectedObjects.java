/*
 * Lets the user capture the current map selection as either two line objects or one area object,
 * depending on the mode given at construction. The constructor registers the instance on the
 * desktop's selected-object list, so changedObjects runs on each selection change. It clears the
 * held CRS and geometry, keeps them only when the selection fits the mode, and informs the
 * listener. Pressing the button is the second step: actionPerformed hands the held geometry and
 * its CRS to the listener. setEnabled ties the button to whether a matching selection is currently
 * held.
 */
package com.torvibex.orbitx.interactive.path3D.selected;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class GetSelectedObjects implements ObjectListListener, ActionListener 
{	
	private UIFDesktop desktop;
	/**
	 * One of GetSelectedObjectsUtils.MODE_2_LINES or MODE_1_AREA; any other value keeps the button
	 * disabled and makes selections be ignored.
	 */
	private int mode;
	private IGetSelectedObjects listener;
	
	private JButton button;
	
	/**
	 * Non-null only while a valid two-line selection is held; setEnabled and actionPerformed test
	 * it, and firstLine and secondLine are set together with it.
	 */
	private String lineCrs;
	private SpatialLine firstLine;
	private SpatialLine secondLine;	
	
	/**
	 * Plays the same role as lineCrs for the single-area mode.
	 */
	private String areaCrs;
	private SpatialArea area;
	
	//****************************************************************
	// Initialization
	//****************************************************************
	
	public GetSelectedObjects(UIFDesktop desktop, int mode, IGetSelectedObjects listener) {	
		this.desktop = desktop;
		this.mode = mode;
		this.listener = listener;
		
		// Tools
		
		button = OrbitComponents.createButton(OrbitNaming.getGetSelectedObjectsText());
		button.addActionListener(this);				
		
		desktop.getSelectedObjectList().addListener(this);
	}	
	
	//****************************************************************
	// Utils
	//****************************************************************	
	
	public JButton getButton() {
		return button;
	}

	/**
	 * Passing true enables the button only when the current mode has a held selection; false, or
	 * an unknown mode, always disables it.
	 */
	public void setEnabled(boolean enabled) {		
		if (enabled) {
			if (mode == GetSelectedObjectsUtils.MODE_2_LINES) {
				button.setEnabled((lineCrs != null));
				return;
				
			} else if (mode == GetSelectedObjectsUtils.MODE_1_AREA) {
				button.setEnabled((areaCrs != null));
				return;
			}
		}
		
		button.setEnabled(false);
	}
	
	//****************************************************************
	// Listeners
	//****************************************************************

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == button) {			
			if (mode == GetSelectedObjectsUtils.MODE_2_LINES) {
				if (lineCrs != null) {
					String crs = lineCrs;
					// The listener receives copy() results rather than the held references, which
					// the next selection change drops.
					SpatialLine firstLine1 = (SpatialLine)firstLine.copy();
					SpatialLine secondLine1 = (SpatialLine)secondLine.copy();
					
					listener.setNewLineObjectsGetSelectedObjects(this, crs, firstLine1, secondLine1);	
					listener.updateStateGetSelectedObjects(this);
				}
				
			} else if (mode == GetSelectedObjectsUtils.MODE_1_AREA) {
				if (areaCrs != null) {
					String crs = areaCrs;
					SpatialArea area1 = (SpatialArea)area.copy();
					
					listener.setNewAreaObjectGetSelectedObjects(this, crs, area1);	
					listener.updateStateGetSelectedObjects(this);
				}
			}
		}	
	}
	
	@Override
	public void changedActiveObject(ObjectList list) {
		// Do nothing
	}

	@Override
	public void changedObjects(ObjectList list) {				
		// The listener can veto updates; when it does, the previously held selection and the
		// button state stay as they were.
		if (!listener.canSelectNewObjects(this))
			return;
		
		try {					
			// All held state is reset first, so a selection that fails any check below leaves
			// nothing to commit.
			lineCrs = null;
			firstLine = null;
			secondLine = null;
			
			areaCrs = null;
			area = null;
			
			// Mode 2 lines
			
			if (mode == GetSelectedObjectsUtils.MODE_2_LINES) {
				if (list.size() == 2) {
					ObjectWrapper modelObject = list.get(0);
					I_DataSet dataSet = modelObject.getDataSet();
					if (dataSet != null) {
						String dsCRS = dataSet.getDataSetDescription().getCRS();
						if (dsCRS != null) {
							ModelDefinition modelDefinition = modelObject.getModelDefinition();
							int spatialObjectType = modelDefinition.getSpatialObjectType();
							// 5 = line objects
							if (spatialObjectType == SpatialLine.TYPE) {
								// listDataSet must return exactly the two selected objects, so
								// both lines have to come from the same dataset as the first one.
								ObjectWrapper[] modelObjects = list.listDataSet(modelObject.getDataSetName());
								if (modelObjects.length == 2) {
									lineCrs = dataSet.getDataSetDescription().getCRS();
									
									firstLine = (SpatialLine)modelObjects[0].getObject().getSpatialObject();
									secondLine = (SpatialLine)modelObjects[1].getObject().getSpatialObject();
									
									// Only a reset with null values is sent here; the actual
									// geometry reaches the listener only when the button is
									// pressed.
									listener.setNewLineObjectsGetSelectedObjects(this, null, null, null);
								}
							}
						}
					}
				}
				
			// Mode 1 area
			
			} else if (mode == GetSelectedObjectsUtils.MODE_1_AREA) {
				// Exactly one selected object is required; selecting two areas leaves no area
				// held.
				if (list.size() == 1) {
					ObjectWrapper modelObject = list.get(0);
					I_DataSet dataSet = modelObject.getDataSet();
					if (dataSet != null) {
						String dsCRS = dataSet.getDataSetDescription().getCRS();
						if (dsCRS != null) {
							ModelDefinition modelDefinition = modelObject.getModelDefinition();
							int spatialObjectType = modelDefinition.getSpatialObjectType();
							// 6 = area objects
							if (spatialObjectType == SpatialArea.TYPE) {										
								areaCrs = dataSet.getDataSetDescription().getCRS();
								area = (SpatialArea)modelObject.getObject().getSpatialObject();
								
								listener.setNewAreaObjectGetSelectedObjects(this, null, null);
							}
						}
					}
				}				
			}
			
			// Runs after every change the listener allowed, whether or not the selection fit the
			// mode.
			listener.updateStateGetSelectedObjects(this);			
			
		} catch (Exception ex) {
			Message.printError("GetSelectedObjects", ex, 
					"Error while updating the temp objects.");
		}		
	}
}
