/*
 * Provides a wizard page for the project's display envelope, a single closed area stored in the
 * view CRS with the project. Reprocess deletes the stored envelope file and has the project
 * recompute it, and Focus zooms the desktop to the envelope dataset's bounds. Editing runs through
 * a FenceEditor: opening it loads the stored area, transformed into the 2D view CRS, as the fence,
 * and a Save or a fence callback hands a closed single-part path to writeEnvelope. Step events
 * from processEvent register the workspace and measure listeners; deactivation, cancel and stop
 * remove them again through stopEditing. Visible buttons switch between a browse set and an edit
 * set, chosen by displayEnvelope and fence visibility.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.orbit.publics.Fence;
import com.torvibex.app.ext.orbit.publics.FenceEditor;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.viewer.action.ZoomBoundsAction;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureListener;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.Files;
import com.torvibex.tool.application.ToolWorkspace;
import com.torvibex.tool.application.WorkspaceElementListener;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Wizard step for display envelope definition.
 *
 */
public final class EnvelopeStep implements FenceEditor.Context, FenceEditor.Listener, MeasureListener, WorkspaceElementListener, I_WizardStep2, ActionListener {
    
    /** The Panorama Viewer. */
    private PanoramaViewer panoramaViewer;
    
    /** Root Panel. */
    private JPanel rootPanel;
    
    /** Measure manager for spatial input. */
    private MeasureManager measureManager;
    
    /** Fence editor for spatial input. */
	private FenceEditor fenceEditor;
    
	/** The button panel. */
    private JPanel buttonPanel;
    
    /** Dataset reprocess button. */
    private JButton reprocessButton;
    
    /** Dataset focus button. */
    private JButton focusButton;
    
    /** Edit button, activates the 2D edit with a fence. */
    private JButton fenceButton;
    
    /** Display the 2D edition save button. */
    private JButton save2DButton;
    
    /** Edit button. */
    private JButton editButton;
    
    /** Display the 3D edition save button. */
    private JButton save3DButton;
    
    /** Action cancel button. */
    private JButton cancelButton;
    
    /** The currently selected display envelope. */
    private CRSSpatialObject displayEnvelope;
    
    
    /**
     * Constructor.
     * 
     * @param viewer
     *        The Panorama Viewer
     */
    public EnvelopeStep(final PanoramaViewer viewer) {
        
        super();
        
        panoramaViewer = viewer;
        
        // Root panel.
        rootPanel = WizardStyle.getPanel();
        
        // Title.
        WizardStyle.stepTitle(rootPanel, getDescription());
        
        // Text.
        WizardStyle.text(rootPanel, Settings.getLanguage("ext_panorama.generic.envelope.text", "Edit resource envelope, used as coverage on reference view at small scales."), 5);
        
        // Configure the button panel
        buttonPanel = OrbitComponents.createPanel(new HorizontalLayout(0, 0.5f));
        // Every button shares this listener; actionPerformed tells them apart by comparing the
        // event source with each field.
        reprocessButton = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.generic.envelope.button.reprocess", "Reprocess"));
        reprocessButton.addActionListener(this);
        focusButton = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.generic.envelope.button.focus", "Focus"));
        focusButton.addActionListener(this);
        editButton = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.generic.envelope.button.edit", "Edit"));
        editButton.addActionListener(this);
        save3DButton = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.generic.envelope.button.save", "Save"));
        save3DButton.addActionListener(this);
        save2DButton = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.generic.envelope.button.save", "Save"));
        save2DButton.addActionListener(this);
        cancelButton = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.generic.envelope.button.cancel", "Cancel"));
        cancelButton.addActionListener(this);
        
        // Initialize the fence editor.
        fenceEditor = new FenceEditor(panoramaViewer.getContext().getApplication(), this);
        // The fence starts hidden, so the first updateButtonVisibility shows the browse set unless
        // a measured envelope is already held.
        fenceEditor.getFence().setVisible(false);
        fenceEditor.setClearPrevious(false);
        fenceEditor.setMovePointActionActive(true);
        
        // Add components.
        WizardStyle.components(rootPanel, new JComponent[] { buttonPanel }, 8);
        
        // Setup fence listener.
        fenceEditor.setFenceListener(this);
        
    }
    
    /**
     * Display in button panel the step buttons.
     */
    private void resetButtonPanel() {
    	// All buttons are placed in the panel here. Which ones show is handled through their
    	// visibility flags.
    	buttonPanel.removeAll();
    	// The row is cleared and refilled on each call, so calling it again on activation or on a
    	// view switch never duplicates buttons; fenceButton is whatever addFenceButton last
    	// stored.
    	buttonPanel.add(reprocessButton, HorizontalLayout.place(0));
    	buttonPanel.add(focusButton, HorizontalLayout.place(1));
    	buttonPanel.add(editButton, HorizontalLayout.place(2));
    	buttonPanel.add(fenceButton, HorizontalLayout.place(3));
    	buttonPanel.add(save3DButton, HorizontalLayout.place(4));
    	buttonPanel.add(save2DButton, HorizontalLayout.place(5));
    	buttonPanel.add(cancelButton, HorizontalLayout.place(6));
    	buttonPanel.revalidate();
    	buttonPanel.repaint();
    }
    
    /**
     * Update Buttons Visibility.
     */
    private void updateButtonVisibility() {
    	// Edit mode is either a measured area or a visible fence; for example, a visible fence
    	// with displayEnvelope null still shows Save, Save and Cancel and hides the other four.
    	boolean isEdit = displayEnvelope != null;
    	boolean isFence = fenceEditor.getFence().isVisible();
    	isEdit = isEdit || isFence;
    	if(isEdit) {
    		reprocessButton.setVisible(false);
    		focusButton.setVisible(false);
    		editButton.setVisible(false);
    		fenceButton.setVisible(false);
    		save3DButton.setVisible(true);
    		save2DButton.setVisible(true);
    		cancelButton.setVisible(true);
    	}
    	else {
    		reprocessButton.setVisible(true);
    		focusButton.setVisible(true);
    		editButton.setVisible(true);
    		fenceButton.setVisible(true);
    		save3DButton.setVisible(false);
    		save2DButton.setVisible(false);
    		cancelButton.setVisible(false);
    	}
    }

    @Override
    public String getUserName() {
        return Settings.getLanguage("ext_panorama.envelope.name", "Envelope");
    }

    @Override
    public String getDescription() {
        return Settings.getLanguage("ext_panorama.envelope.description", "Edit Envelope");
    }

    @Override
    public JComponent getComponent() {
        return rootPanel;
    }

    @Override
    public JComponent getHelpComponent() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isCompleted() {
        return true;
    }

    @Override
    public void activatedStep() {
        
    }
    
    @Override
    public boolean canProceed() {
        return true;
    }
    
    /**
     * Returns the CRS of the current view.
     * 
     * @param viewer
     *        The Panorama Viewer
     * 
     * @return The CRS of the current view.
     */
    private static String getViewCRS(final PanoramaViewer viewer) {
    	
    	// A null result means there is no 2D viewport or view definition; callers then skip the
    	// transform or the write entirely.
    	I_ViewportComponent twoDView = viewer.getViewportComponent2D();
    	if(twoDView == null) return null;
    	ViewDefinition viewDefinition = twoDView.getViewDefinition();
    	if(viewDefinition == null) return null;
    	return viewDefinition.getCRS();
    	
    }
    
    /**
     * Returns the spatial object of the envelope dataset.
     * 
     * @param dataSet
     *        The dataset containing the file extent.
     * 
     * @return The spatial object.
     */
    private static SpatialObject getEnvelopeObject(final I_DataSet dataSet) {
    	
    	// Only the first object of model 1 is read, and it is accepted only when it is a
    	// SpatialArea; an empty model or any other geometry yields null.
    	if(dataSet == null) return null;
    	
    	try {
    		
    		final Model model = dataSet.getModel(1L);
    		
    		if(model == null) return null;
    		
    		if(model.getObjectCount() == 0) return null;
    
    		final SpatialInformationObject object = model.getObject(0);
    		
    		final SpatialObject spatialObject = object.getSpatialObject();
    		
    		if(spatialObject == null || !(spatialObject instanceof SpatialArea)) {
    			return null;
    		}
    		
    		return spatialObject;
        	
    	}
    	catch (Exception e) {
    		
    		Message.printError("EnvelopeStep",
    				e, "Error while get spatial object of the display envelope dataset");
    		
    		return null;
    		
		}
    	
    }
    
    /**
     * Returns the display envelope dataset of the project.
     * 
     * @param viewer
     *        The Panorama Viewer
     * 
     * @return The dataset, or null when the project has no display envelope.
     */
    private static I_DataSet getEnvelopeDataSet(final PanoramaViewer viewer) {
    	
    	try {
    		
    		// The envelope dataset is looked up by the name "DisplayEnvelope"; any exception on
    		// the way is logged and turned into null.
    		return viewer.getContext().getProjectDataType().getProject().getDataSet("DisplayEnvelope");
    		
    	}
    	catch (Exception e) {
    		
    		Message.printError("EnvelopeStep",
    				e, "Error while get the display envelope dataset");
    		
    		return null;
    		
		}
    	
    }
    
    /**
     * Returns the path of the envelope dataset.
     * 
     * @param viewer
     *        The Panorama Viewer
     *        
     * @param dataSet
     *        The dataset containing the file extent.
     * 
     * @return The path.
     */
    private static SPath getEnvelopePath(final PanoramaViewer viewer,final I_DataSet dataSet) {
    	
    	try {
    		
    		// Produces the stored envelope in view coordinates for the fence editor, or null
    		// whenever it cannot be shown as one outline.
    		SpatialObject spatialObject = getEnvelopeObject(dataSet);
    		
    		if(spatialObject == null) return null;
    		
    		SpatialArea spatialArea = (SpatialArea) spatialObject;
    		
    		SPath path = spatialArea.getPath();
    		
    		// An area with more than one part, such as an outline plus a hole, is rejected, so the
    		// fence opens empty instead.
    		if(path.getPartCount() != 1) return null;
    		
    		String crsView = getViewCRS(viewer);
    		
    		if(crsView == null) return null;
    		
    		final String crsDataSet = dataSet.getDataSetDescription().getCRS();
    		
    		if(crsDataSet == null) return null;
    		
    		// The transform goes from the dataset's CRS to the view's CRS, matching writeEnvelope,
    		// which stores paths tagged with the view CRS.
    		CRSTransform crsTransform = new CRSTransform(crsDataSet, crsView);
    		
    		// The transform is applied to the result of copy(true) rather than to the path
    		// obtained from the dataset's model.
    		SPath returnPath = path.copy(true);
    		
    		returnPath.transform(crsTransform,false);
    		
    		return returnPath;
    		
    	}
    	catch (Exception e) {
    		
    		Message.printError("EnvelopeStep",
    				e, "Error while get spath of the display envelope dataset");
    		
    		return null;
    		
		}
    	
    }
    
    /**
     * Stop editing envelope.
     */
    private void stopEditing() {
    	
    	// Ends any edit in progress and undoes the registrations made in processEvent on
    	// "activatedStep", then recomputes visibility, which returns to the browse set.
    	if(fenceEditor.isActive()) fenceEditor.deactivate();
        fenceEditor.getFence().setVisible(false);
        fenceEditor.getFence().clearPath();
        
        panoramaViewer.getContext().getApplication().getWorkspace().removeElementListener(this);
        getMeasureManager2().removeMeasureListener(this);
        getMeasureManager2().stop();
        displayEnvelope = null;
        
        updateButtonVisibility();
    }
    
    /**
     * Looks up the existing display envelope file of the project.
     */
    private void openDisplayEnvelopeFile() {
    	
    	try {
    		
    		final MoMaDataType panoramaDataType = panoramaViewer.getContext().getProjectDataType();
    		
        	final Project project = panoramaDataType.getProject();
    		
        	Project.getExistingDisplayEnvelopeFile(project.getProjectFileName());
            
    	}
    	catch (Exception e) {
    		
    		Message.printError("EnvelopeStep",
    				e, "Error while open display envelope dataset");
			
		}
    	
    }
    
    private MeasureManager getMeasureManager2() {
        // The measure manager is fetched lazily from the desktop and cached, so the add, remove
        // and stop calls all work on the same instance.
        if(measureManager == null) measureManager = panoramaViewer.getDesktop().getMeasureManager();
        return measureManager;
    }
    
    @Override
    public void processEvent(final String eventType, final Object eventData) {
    	
    	// Listener setup happens here rather than in the empty activatedStep method; each
    	// activation adds the listeners that stopEditing later removes.
    	if(eventType.equals("activatedStep")) {
    		
    		resetButtonPanel();
    		updateButtonVisibility();
    		openDisplayEnvelopeFile();
    		panoramaViewer.getContext().getApplication().getWorkspace().addElementListener(this);
    		getMeasureManager2().addMeasureListener(this);
    		
    	}
    	else if(eventType.equals("deactivatedStep")) {
    		
    		// Deactivation, wizard cancel and wizard stop share the same teardown.
    		stopEditing();
    		
    	}
    	else if(eventType.equals("cancelledWizard")) {
    		
    		stopEditing();
    		
    	}
    	else if(eventType.equals("stoppedWizard")) {
    		
    		stopEditing();
    		
    	}
    	
    }

	@Override
	public void actionPerformed(final ActionEvent e) {
		
		// Reprocess removes the stored envelope file, when one exists, and has the project
		// recompute both envelopes before resources are reset.
		if(reprocessButton == e.getSource()) {
			
			try {
				
				final MoMaDataType panoramaDataType = panoramaViewer.getContext().getProjectDataType();
	    		
	        	final Project project = panoramaDataType.getProject();
	    		
	    		final String displayEnvelopeFileName = Project.getExistingDisplayEnvelopeFile(project.getProjectFileName());
				
				if(displayEnvelopeFileName != null) {
					
					Files.deleteFile(new File(displayEnvelopeFileName),false);
					
				}
				
				// These checks run even when no file existed, so reprocessing also creates an
				// envelope for a project that had none.
				project.checkEnvelope(true);
				project.checkDisplayEnvelope();
				
				panoramaDataType.resetResources();
				
				openDisplayEnvelopeFile();
				
				
			} catch (Exception ex) {
				Message.printError("EnvelopeStep",
						ex, "Error while do reprocess");
			}
			
			
		}
		else if(focusButton == e.getSource()) {
			
			try {
				
	    		final I_DataSet envelopeDataSet = getEnvelopeDataSet(panoramaViewer);
	    		
	    		// Bounds stay null if the dataset is missing, closed or has no CRS; zoomToBounds
	    		// is still called with that null value.
	    		CRSSpatialBounds bounds = null;
	    		
	    		if(envelopeDataSet != null) {
	    			
	    			if(!envelopeDataSet.isClosed()) {
	    				
	    				String dataSetCRS = envelopeDataSet.getDataSetDescription().getCRS();
	    				
	    				if(dataSetCRS != null) {
	    					
	    					bounds = new CRSSpatialBounds(dataSetCRS, envelopeDataSet.getBounds());
	    					
	    				}
	    				
	    			}
	    			
	    		}
	    		
	    		// The zoom is handed to the desktop rather than the 2D viewport, with bounds
	    		// tagged by the dataset's CRS.
	    		ZoomBoundsAction.zoomToBounds(panoramaViewer.getDesktop(), bounds);
				
			} catch (Exception ex) {
				Message.printError("EnvelopeStep",
						ex, "Error while do the focus to the display envelope");
			}
		}
		else if(editButton == e.getSource()) {
			
		}
		else if(save3DButton == e.getSource()) {
			
			try {
				
				if(displayEnvelope == null) return;
				
			}
			catch (Exception ex) {
	    		
	    		Message.printError("EnvelopeStep",
	    				ex, "Error while do save 3D");
	    		
			}
			
		}
		else if(save2DButton == e.getSource()) {
			
			try {
				
				// Save in 2D takes the fence editor's path, tears down the fence, then writes the
				// copy.
				SPath path = fenceEditor.getPath();
				
				if(path != null) {
					
					// The copy is taken before clearPath runs below, so writeEnvelope receives the
					// drawn shape.
					SPath copy = path.copy(true);
					
					if(fenceEditor.isActive()) fenceEditor.deactivate();
			        fenceEditor.getFence().setVisible(false);
			        fenceEditor.getFence().clearPath();
					
					// Visibility is updated before writing, so the page returns to browse mode
					// even when writeEnvelope rejects the path.
					updateButtonVisibility();
					
					writeEnvelope(copy);
					
				}
				
			}
			catch (Exception ex) {
	    		
	    		Message.printError("EnvelopeStep",
	    				ex, "Error while do save 2D");
	    		
			}
			
		}
		else if(cancelButton == e.getSource()) {
			
			// Cancel does the same teardown as stopEditing but keeps the workspace and measure
			// listeners registered, since the step remains active.
			if(fenceEditor.isActive()) fenceEditor.deactivate();
	        fenceEditor.getFence().setVisible(false);
	        fenceEditor.getFence().clearPath();
	        
	        getMeasureManager2().stop();
	        displayEnvelope = null;
	        
	        updateButtonVisibility();
			
		}
		
	}
	
	/**
	 * Write envelope.
	 * 
	 * @param path
	 *            The new value to set.
	 */
	private void writeEnvelope(final SPath path) {
		
		// Paths are rejected without a message when null, multi-part, open, or when no view CRS is
		// available; only a single closed outline is stored.
		if(path == null) return;
		
		try {
			
			if(path.getPartCount() != 1) return;
			
			if(!path.isClosed()) return;
			
			// The path is taken to be in the current view's coordinates, so it is tagged with the
			// view CRS instead of being transformed.
			String crsView = getViewCRS(panoramaViewer);
    		
    		if(crsView == null) return;
    		
			SpatialArea spatialArea = new SpatialArea(path);
			
			CRSSpatialObject crsSpatialObject = new CRSSpatialObject(crsView, spatialArea);
			
			final MoMaDataType panoramaDataType = panoramaViewer.getContext().getProjectDataType();
    		
        	final Project project = panoramaDataType.getProject();
        	
        	// The project stores the envelope, and the existing file is then looked up again.
        	project.writeDisplayEnvelope(crsSpatialObject);
        	
        	openDisplayEnvelopeFile();
			
		}
		catch (Exception e) {
    		
    		Message.printError("EnvelopeStep",
    				e, "Error while set a new spath");
    		
		}
		
	}

	@Override
	public void setFence(final Fence fence) {
		
		// A null fence is ignored; any fence given is written at once through the same checks as
		// the 2D Save.
		if(fence == null) return;
		
		try {
			
			writeEnvelope(fence.getPath());
			
		}
		catch (Exception e) {
    		
    		Message.printError("EnvelopeStep",
    				e, "Error while set a new fence");
    		
		}
		
	}
	
	@Override
	public void addFenceButton(final JButton button) {
		
		// The fence editor's button replaces the plain Edit button in the row and gets the same
		// "Edit" label key.
		fenceButton = button;
		
		if(fenceButton != null) {
			
			fenceButton.setText(Settings.getLanguage("ext_panorama.generic.envelope.button.edit", "Edit"));
			
		}
		
	}

	@Override
	public void closedFenceEditor() {
		
		// Hiding the fence before updating visibility lets the step return to browse mode unless a
		// measured envelope is still held.
		fenceEditor.getFence().setVisible(false);
		
		updateButtonVisibility();
		
	}

	@Override
	public void openedFenceEditor() {
		
		// The fence opens on the stored envelope transformed into view coordinates, or empty when
		// no single-part envelope can be produced.
		SPath path = getEnvelopePath(panoramaViewer, getEnvelopeDataSet(panoramaViewer));
		
		if(path != null) {
			
			fenceEditor.getFence().setPath(path);
			
		}
		else {
			
			fenceEditor.getFence().clearPath();
			
		}
		
		// The fence is made visible after its path is set, and visibility is recomputed, which
		// switches to the edit buttons.
		fenceEditor.getFence().setVisible(true);
		
		updateButtonVisibility();
		
	}

	@Override
	public void pressedFenceButton(final int shape) {
		
		
	}

	@Override
	public void changedWorkspaceElement(final ToolWorkspace workspace,
			final String type, final String name) {
		
		// Only "setElementVisible" events with a name matter; any other workspace change leaves
		// the step untouched.
		if(type.equals("setElementVisible") && name != null) {
			
			// Switching to either 3D map or to the 2D map drops any measured envelope and stops
			// measuring, then rebuilds the button row.
			if(name.equals("torvibex_map3D") || name.equals("torvibex_mapGL")) {
				
				resetButtonPanel();
				
				getMeasureManager2().stop();
				
				displayEnvelope = null;
				
				updateButtonVisibility();
				
			}
			else if(name.equals("torvibex_map")) {
				
				resetButtonPanel();
				
				getMeasureManager2().stop();
				
				displayEnvelope = null;
				
				updateButtonVisibility();
				
			}
			
		}
		
	}

	@Override
	public void measuredPositions(MeasureManager measureManager) {
		
		
	}

	@Override
	public void measuredObject(MeasureManager measureManager) {
		
		// A measurement is taken as the envelope only when it has a CRS and an object and the
		// object is an area; a line or a point is ignored.
		if(measureManager.getMeasureCRS() == null) return;
		
		if(measureManager.getMeasureObject() == null) return;
		
		SpatialObject spatialObject = measureManager.getMeasureObject();
		
		if(!(spatialObject instanceof SpatialArea)) return;
		
		// Holding the area in displayEnvelope is what switches the buttons to the edit set on the
		// next line.
		displayEnvelope = new CRSSpatialObject(measureManager.getMeasureCRS(), spatialObject);
		
		updateButtonVisibility();
		
	}

	@Override
	public void measuredPoint(MeasureManager measureManager,
			ViewerMeasurement pointTaken) {
		
		
	}

	@Override
	public void startedMeasure(MeasureManager measureManager) {
		
		
	}

	@Override
	public void stoppedMeasure(MeasureManager measureManager) {
		
		
	}

	@Override
	public void deactivatingMeasureFunction(MeasureManager measureManager) {
		
		
	}

	@Override
	public void replaceMeasure(MeasureManager measureManager) {
		
		
	}

}
