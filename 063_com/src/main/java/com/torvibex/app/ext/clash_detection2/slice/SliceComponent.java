package com.torvibex.app.ext.clash_detection2.slice;

import com.torvibex.app.ext.clash_detection2.ClashDetectionExtension;
import com.torvibex.app.ext.clash_detection2.datatype.ClashDetectionDataType;
import com.torvibex.app.ext.clash_detection2.slice.publics.ISliceListener;
import com.torvibex.app.framework.Application;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Manage the position shape action and its panel.
 */
public class SliceComponent implements ToolAction.Listener {
	
	
    private ClashDetectionExtension extension;
    /* Action panel */
    private JPanel panel;
    private SliceViewer viewer;
    /* Action PositionShape On Path */
    private ToolAction positionShapeAction;
    private JToggleButton positionShapeButton;
    /* Current mode */
    private String mode;
    /* Listener for update the shape views */
    private ISliceListener listener;
    /* Owning application */
    private Application application;
    
    
    /**
     * Order matters: the button must exist before enabledComponents, and the viewer and panel must
     * exist before updateLayout. The button starts disabled until enabledComponents(true) finds
     * loaded data.
     */
    public SliceComponent(ClashDetectionExtension extension) {
    	this.extension = extension;	
    	this.application = extension.getApplication();
    	 
    	
    	/* Action PositionShape On Path */
        positionShapeAction = ToolActionFactory.create("", "clash_detection.slice.action.position.shape", "Position Shape on Path", "", this);
        positionShapeButton = positionShapeAction.createToggleButton(false, true, false, true);
        
        /* Main panel */
        viewer = new SliceViewer(application, this);
        panel = OrbitComponents.createPanel(new BorderLayout());
        // Mode is still null here, so the panel starts empty.
        updateLayout();

        /* Disable the button */
        enabledComponents(false);
    }
    
    
    /**
     * Return the main component
     *
     * @return Main component
     */
    public JComponent getComponent() {   	 
        return panel;
    }
    
    
    /**
     * Add a listener for update the shape view.
     *
     * @param listener Shape view listener
     */
    public void addSlicePathListener(ISliceListener listener) {
        // Only one listener is kept; adding another replaces it.
        this.listener = listener;
    }
    

    /**
     * Remove the listener for update the shape view.
     */
    public void removeSlicePathListener() {
        this.listener = null;
    }
    
    
    /**
     * 	Notify the listener that the position shape mode changed.
     * 
     * @param isActivate True if the mode is activated
     */
    private void notifyPositionShapeActivated(boolean isActivate) {
        if (listener != null) {
            listener.activatedPositionShape(isActivate);
        }
    }
    
    
    /**
     * 	get the data type
     * 
     * @return Data type, or null without listener
     */
    public ClashDetectionDataType getDataType() {
        if (listener != null) {
            return listener.getDataType();
        }
        return null;
    }
    
    
    /**
     * Asks for update the shape view active.
     */
    private void notifyRefresh() {
        if (listener != null) {
            listener.refreshSelectedShape(isModePositionShapeActivated());
        }
    }
    
    /**
     * Without a listener the new position is dropped.
     */
    public void setNewShapePosition(int shapeId) {
        if (listener != null) {
            listener.setNewShapePosition(shapeId);
        }	
    }
    
    
    /**
     * 	Update the layout for the different state.
     */
    private void updateLayout() {
        panel.removeAll();
        if (mode != null && mode.equals("PositionShape")) {
            panel.add(viewer.getTopPanel(), BorderLayout.NORTH);
            panel.add(viewer.getViewPanel(), BorderLayout.CENTER);
        } 
        panel.revalidate();
        panel.repaint();
    }
    
    
    /**
     * Return the JToggleButton for create a slice.
     * 
     * @return positionShapeButton
     */
    public JToggleButton getToggleButtonPositionShape() {
    	return positionShapeButton;
    }
    
    
    /**
     * Update the enable state for all component.
     * @param enable
     */
    public void enabledComponents(boolean enable) {

    	
    	// Disabling needs no data check; it always succeeds.
    	if(!enable) {
    		positionShapeButton.setEnabled(false);
    		return;
    	}else {
    		/*
             * Enable only if the data type is loaded and if the shape has a loaded path.
             */
            ClashDetectionDataType dataType = getDataType();
            boolean enablePositionShape;
            // Enabling requires a listener to supply the data type, plus a shape manager, a shape
            // and a trajectory.
            if (dataType == null || dataType.getShapeManager() == null || !dataType.hasShape() || !dataType.hasTraject()) {
                enablePositionShape = false;
            } else {
            	enablePositionShape = true;
            }
            if(!enablePositionShape) {
            	positionShapeButton.setEnabled(false);
            	return;
            }
            positionShapeButton.setEnabled(true);
            
            // Without a parent CRS the slice cannot be positioned, so the button is disabled again
            // and an error is logged.
            if(viewer.getParentCRS() == null) {
            	Message.printError("SliceComponent", "No parent CRS"); 
            	positionShapeButton.setEnabled(false);
            	return;
            }
            positionShapeButton.setEnabled(true);
            
            return;
    	}
    }
    
   
    /**
     * Check state of detection action.
     * @return True if the position shape mode is active
     */
    public boolean isModePositionShapeActivated() {
        if (mode == null) {
            return false;
        } else if (mode.equals("PositionShape")) {
            return true;
        }
        return false;
    }
     
    
    /**
     * Activates the position mode of a shape according to the value of canPerform.
     * <br>If <code>false</code>, the position mode ends.
     * @param canPerform
     */
    private void setPositionShapeMode(boolean canPerform) {
        if (canPerform) {
        	// mode is set before updateLayout and notifyRefresh so both see the mode as active:
        	// the viewer panels get added, and the listener is told to refresh in position mode.
        	application.getWorkspace().setLayoutDefault();
        	viewer.selectPositionShapeOnPath();
            mode = "PositionShape";
            notifyPositionShapeActivated(true);
            positionShapeButton.setText(Settings.getLanguage("clash_detection.slice.action.position.shape.done", "Done"));
            
            updateLayout();
            notifyRefresh();
            
            if(viewer.getParentCRS() != null) {   
            	// The slice is built only when a parent CRS exists, using the panel height at this
            	// moment.
            	viewer.createVerticalSlice(panel.getHeight());	
            }
            viewer.getParentViewer().getViewComponent().render(true);  
        } else {	 	
        	viewer.deselectPositionShapeOnPath();
            // Clearing mode first makes updateLayout empty the panel and the refresh report the
            // mode as inactive.
            mode = null;
            notifyPositionShapeActivated(false);
            positionShapeButton.setText(Settings.getLanguage("clash_detection.slice.action.position.shape.name", "Position Shape on Path"));

            updateLayout();
            notifyRefresh();
            
            viewer.getParentViewer().getViewComponent().render(true);  
        }
    }
        
    
    /**
     * Manage the event.
     */
    @Override
    public void actionPerformed(ToolAction action) {
		/*
		 * 	PositionShape On Path to create a slice.
		 */
    	if (positionShapeAction == action) {
    		Message.print("SliceComponent", "Position Shape on Path");
            // The toggle's selected state, not the current mode, decides whether to enter or leave
            // position mode.
            if (positionShapeButton.isSelected()) {
                setPositionShapeMode(true);
            } else {
                setPositionShapeMode(false);
            }
		}
	}

	
}
