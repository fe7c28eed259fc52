/*
 * Builds the Swing panel for the blurring delivery step. The user picks a scope (current image or
 * all images), an action (process into omi or export to jpg) and an overwrite flag, and uses a
 * start/stop button with a progress bar. A start press goes through actionPerformed to
 * startProcessing or startExport. Each checks the viewer, project and write options on the calling
 * thread, then runs ProcessImagery or ExportImagery on a new thread. While it runs, the processing
 * or exporting flag makes busy() true, and that flag decides which button setDeliverPanel shows
 * and which controls setEnabled leaves active. Blurring on a local project is switched on for the
 * run and set back to its old value afterwards.
 */
package com.torvibex.app.ext.blurring.deliver;

import com.torvibex.app.ext.blurring.control.ControlCenter;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectType;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.progress.DefaultProgressMonitor;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.image.I_ImageWriter;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.WriteOptionsEditor;
import com.torvibex.tool.image.WriteProgress;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.StatusList;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * This class is for the deliver tab for project
 * 
 */
public final class DeliverImageryStep implements ActionListener {
	
	/**
	 * Value of the "type" write option for process runs, set by buildWriteOptions(false).
	 */
	protected final static String PROCESSED_FILE_FORMAT = "omi";
    /**
     * Used twice: as the extension of the file name that picks the image writer in
     * updateTargetFormatOptions, and as the "type" write option for export runs.
     */
    protected final static String EXPORTED_FILE_FORMAT = "jpg";
	
	/**
	 * Supplies the project, the panorama viewer and the blurring manager, and is told to refresh
	 * its components and delivery labels when a run starts or ends.
	 */
	private ControlCenter controlCenter;
	
	private JButton startButton;
	
	private JButton stopButton;
	
	/**
	 * Read once when a run starts and passed to the imagery call, so changing it during a run has
	 * no effect on that run.
	 */
	private JCheckBox overwriteCheckBox;
	
	/**
	 * Chosen action. It is selected at construction, and setEnabled may switch the selection to
	 * exportRadio when the current image is already processed.
	 */
	private JRadioButton processRadio;
	
	private JRadioButton exportRadio;
	
	private ButtonGroup actionGroup;
	
	/**
	 * Scope radios. At construction neither is selected; setComponents(null) selects this one.
	 */
	private JRadioButton currentImageRadio;
	
	private JRadioButton allImagesRadio;
	
	private ButtonGroup scopeGroup;
	
	/**
	 * Its monitor carries the progress messages, the cancel request read by the worker threads and
	 * the finish signal.
	 */
	private ToolProgressBar progressBar;
	
	private JPanel mainPanel;
	
	private JPanel buttonPanel;
	
	/**
	 * Holds the jpg write options editor component once updateTargetFormatOptions has run; until
	 * then it is empty.
	 */
	private JPanel optionsPanel;
	
	/**
	 * Null until updateTargetFormatOptions finds an editor for jpg, and it may become null again
	 * on a later call; buildWriteOptions then falls back to fixed defaults.
	 */
	private WriteOptionsEditor writeOptionsEditor;
	
	/**
	 * Set true and false only inside the worker thread of startProcessing; together with exporting
	 * it decides busy().
	 */
	private boolean processing;
	
	private boolean exporting;
	
	/**
	 * One instance created here and passed to every process and export run.
	 */
	private WriteProgress writeProgress;
	
    /**
     * Creates an instance
     * 
     * @param controlCenter ControlCenter
     */
    public DeliverImageryStep(ControlCenter controlCenter) {
    	
    	this.controlCenter = controlCenter;
    	
    	// Created empty and placed first in mainPanel, so that updateTargetFormatOptions can swap
    	// its contents without rebuilding the layout.
    	optionsPanel = OrbitComponents.createPanel(new BorderLayout());
        
    	writeProgress = new WriteProgress();
    	
		// Both buttons report to this listener. The constructor adds neither one to buttonPanel;
		// setDeliverPanel adds the one that matches the busy state.
		startButton = ManageProjectUtils.getStartButton(this);
		stopButton = ManageProjectUtils.getStopButton(this);
		buttonPanel = ManageProjectUtils.getButtonPanel();
		
		progressBar = new ToolProgressBar();
		
		currentImageRadio = OrbitComponents.createRadioButton(Settings.getLanguage("blurring.radiobutton.delivery.current.image", "Current"));
		currentImageRadio.addActionListener(this);
		allImagesRadio = OrbitComponents.createRadioButton(Settings.getLanguage("blurring.radiobutton.delivery.all.images", "All Images"));
		allImagesRadio.addActionListener(this);
		// The ButtonGroup allows at most one scope to be selected, and nothing here selects
		// either, so isCurrentImage() returns false until a scope is chosen.
		scopeGroup = new ButtonGroup();
		scopeGroup.add(currentImageRadio);
		scopeGroup.add(allImagesRadio);
		
		processRadio = OrbitComponents.createRadioButton(Settings.getLanguage("blurring.radiobutton.action.process", "Process"));
		processRadio.addActionListener(this);
		exportRadio = OrbitComponents.createRadioButton(Settings.getLanguage("blurring.radiobutton.action.export", "Export"));
		exportRadio.addActionListener(this);
		actionGroup = new ButtonGroup();
		actionGroup.add(processRadio);
		actionGroup.add(exportRadio);
		// Process is the default action.
		processRadio.setSelected(true);
		
		overwriteCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("blurring.button.delivery.checkbox.overwrite", "Overwrite existing files"));
		// Overwriting existing files is on by default.
		overwriteCheckBox.setSelected(true);
		
    	JPanel p1 = OrbitComponents.createPanel(new HorizontalLayout());
    	p1.add(currentImageRadio, HorizontalLayout.place(0));
    	p1.add(allImagesRadio, HorizontalLayout.place(10));
    	
    	JPanel p2 = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 15, 0));
    	p2.add(processRadio);
    	p2.add(exportRadio);
    	
    	// Top to bottom: write options, scope radios, overwrite box, action radios, then the
    	// progress bar with the button panel.
    	mainPanel = OrbitComponents.createPanel(new VerticalLayout());
        mainPanel.add(optionsPanel, VerticalLayout.place(0, true));
        mainPanel.add(p1, VerticalLayout.place(2, true));
        mainPanel.add(overwriteCheckBox, VerticalLayout.place(2, true));
        mainPanel.add(p2, VerticalLayout.place(2, true));
        mainPanel.add(ManageProjectUtils.getProgressPanel(buttonPanel, progressBar), VerticalLayout.place(2, true));
		
    }
    
    /**
     * Returns the panel built by the constructor; the same instance is returned on each call.
     */
    public final JPanel getPanel()
    {
    	return mainPanel;
    }
    
    /**
     * True while a worker thread of either action is running.
     */
    public final boolean busy()
    {
    	if( exporting || processing )
    	{
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * True when the scope is the images shown in the viewer rather than the whole project.
     */
    public final boolean isCurrentImage()
    {
    	return currentImageRadio.isSelected();
    }
    
	/**
	 * Update the options for the target format
	 */
	public final void updateTargetFormatOptions()
	{
		try
		{
			// Cleared first so repeated calls do not stack editor components.
			optionsPanel.removeAll();
			
			// The writer is chosen from the extension of a file name that is never written:
			// "dummy." plus "jpg" gives "dummy.jpg".
			I_ImageWriter writer = ImageWriteManager.createWriter("dummy."+EXPORTED_FILE_FORMAT); //$NON-NLS-1$
			if( writer != null )
			{
				// Replaces the previous editor, so buildWriteOptions uses the options of the most
				// recent call.
				writeOptionsEditor = writer.getWriteOptionsEditor(EXPORTED_FILE_FORMAT);
				
				if( writeOptionsEditor != null && writeOptionsEditor.getComponent() != null )
				{
					JComponent c = writeOptionsEditor.getComponent();
					OrbitLookAndFeel.setBackgroundColor(c);
					optionsPanel.add(c, BorderLayout.NORTH);
				}
			}
		}finally
		{
			// Done in finally so the panel is laid out again even if the writer lookup throws,
			// showing whatever is left after removeAll.
			optionsPanel.revalidate();
			optionsPanel.repaint();
			optionsPanel.doLayout();
		}
	}
	
	/**
	 * Build the properties to write images
	 * 
	 * @param isForExport true if is for export otherwise is for process
	 * @return Properties
	 */
	private Properties buildWriteOptions(boolean isForExport)
	{
		// Starts from the editor's properties when it has any, otherwise from defaults, and always
		// sets "type" to match the action.
		Properties properties;
		
		if( isForExport )
		{
			// With no editor properties, the export default is jpg at quality "90".
			if( writeOptionsEditor == null || writeOptionsEditor.getProperties() == null )
			{
				properties = new Properties();
				properties.put("type", EXPORTED_FILE_FORMAT); //$NON-NLS-1$
				properties.put("quality", "90"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else
			{
				// The editor's properties object is used as returned, with "type" forced to jpg;
				// its other entries are kept unchanged.
				properties = writeOptionsEditor.getProperties();
				properties.put("type", EXPORTED_FILE_FORMAT); //$NON-NLS-1$
			}
		}
		else
		{
			// Process runs reuse the jpg editor's options but rename them for the omi writer and
			// add fixed pixel size and compression values.
			if( writeOptionsEditor == null || writeOptionsEditor.getProperties() == null )
			{
				properties = new Properties();
				properties.put("type", PROCESSED_FILE_FORMAT); //$NON-NLS-1$
				properties.put("JPEGQuality", "90");
				properties.put("pixelsize", "24");
				properties.put("compression", "quality");
			}
			else
			{
				properties = writeOptionsEditor.getProperties();
				
				properties.put("type", PROCESSED_FILE_FORMAT); //$NON-NLS-1$
				// Example: editor properties {quality=75} become {type=omi, JPEGQuality=75,
				// pixelsize=24, compression=quality}; with no quality entry, JPEGQuality is set to
				// "90".
				Object o = properties.get("quality");
				
				if( o == null )
				{
					properties.put("JPEGQuality", "90");
				}
				else
				{
					properties.put("JPEGQuality", o);
					// The jpg key is removed so only the omi key carries the quality.
					properties.remove("quality");
				}
				
				properties.put("pixelsize", "24");
				properties.put("compression", "quality");
			}
		}
		
		return properties;
	}
	
	/**
	 * Set the deliver panel
	 */
	public final void setDeliverPanel()
	{
		// Set the button
		buttonPanel.removeAll();
		
		// A busy step shows the stop button and an idle one shows the start button; the panel
		// holds only one button at a time.
		if( busy() )
		{
			buttonPanel.add(stopButton);
		}
		else
		{
			buttonPanel.add(startButton);
		}
		
		buttonPanel.revalidate();
		buttonPanel.repaint();
	}
	
	/**
	 * Enabled or Disabled components
	 * 
	 */
	public final void setEnabled()
    {
		// The checks run in priority order, and each one returns early: a running job, then no
		// project in the blurring extension, then preview of blur erase, then the viewer and its
		// project, then the processed test for the current image.
		try
		{
			if( busy() )
			{
				if( writeOptionsEditor != null )
				{
					writeOptionsEditor.enabledComponents(false);
				}
				
				currentImageRadio.setEnabled(false);
				
				allImagesRadio.setEnabled(false);
				
				overwriteCheckBox.setEnabled(false);
	    		
	    		processRadio.setEnabled(false);
	    		
	    		exportRadio.setEnabled(false);
	    		
	    		// Let the people stop the exportation
	    		startButton.setEnabled(true);
	    		stopButton.setEnabled(true);
				
	            return;
			}
			
			// First project check. It uses the blurring extension's project; the radio checks
			// further down use the viewer's project instead.
			Project project = controlCenter.getBlurringExtension().getProject();
			
			if( project == null )
			{
				if( writeOptionsEditor != null )
				{
					writeOptionsEditor.enabledComponents(false);
				}
				
				currentImageRadio.setEnabled(false);
				
				allImagesRadio.setEnabled(false);
				
				overwriteCheckBox.setEnabled(false);
	    		
	    		processRadio.setEnabled(false);
	    		
	    		exportRadio.setEnabled(false);
	    		
	    		startButton.setEnabled(false);
	    		
	    		stopButton.setEnabled(false);
	    		
	    		return;
			}
	    	
	    	// While blur erase is previewed, every control is disabled, including both buttons.
	    	if( controlCenter.previewBlurErase() )
	    	{
	    		if( writeOptionsEditor != null )
				{
					writeOptionsEditor.enabledComponents(false);
				}
	    		
	    		currentImageRadio.setEnabled(false);
				
				allImagesRadio.setEnabled(false);
				
				overwriteCheckBox.setEnabled(false);
	    		
	    		processRadio.setEnabled(false);
	    		
	    		exportRadio.setEnabled(false);
	    		
	    		startButton.setEnabled(false);
	    		stopButton.setEnabled(false);
	    		
				return;
	    	}
	    	
	    	// From here the scope, overwrite and button controls are enabled; the action radios
	    	// are decided by the checks that follow.
	    	if( writeOptionsEditor != null )
			{
				writeOptionsEditor.enabledComponents(true);
			}
			
			currentImageRadio.setEnabled(true);
			
			allImagesRadio.setEnabled(true);
			
			overwriteCheckBox.setEnabled(true);
			
			startButton.setEnabled(true);
    		
    		stopButton.setEnabled(true);
	    	
	    	IPanoramaViewer viewer = controlCenter.getPanoramaViewer();
	    	
	    	if( viewer == null )
	    	{
	    		processRadio.setEnabled(false);
	    		
	    		exportRadio.setEnabled(false);
	    		
	    		return;
	    	}
	    	
	    	// The variable is reused for the viewer's project, which is what the processed test
	    	// below reads file names from.
	    	project = viewer.getProject();
	    	
	    	if( project == null )
	    	{
	    		processRadio.setEnabled(false);
	    		
	    		exportRadio.setEnabled(false);
	    		
	    		return;
	    	}
	    	
	    	if( currentImageRadio.isSelected() )
	    	{
	    		// Test if we can process the current image
	    		int count = viewer.getPhotoViewerCount();
	    		boolean found = false;
	    		
	    		// Looks at the first image file name of each photo viewer's object, with
	    		// backslashes turned to slashes. Example: "D:\run\processed\a.omi" becomes
	    		// "D:/run/processed/a.omi", which contains "/processed/". A single match in any
	    		// viewer is enough.
	    		for(int i=0; i<count; i++)
	    		{
	    			IPhotoViewer photoViewer = viewer.getPhotoViewer(i);
	    			ObjectWrapper wrapper = photoViewer.getMapObject();
	    			
	    			String[] names = project.getType().getPhotoImageFileNames(wrapper);
	    			if( names != null && names.length != 0 )
					{
						String path = names[0].replace('\\', '/');				
						if( path.indexOf("/processed/") >= 0 )
						{
							found = true;
							break;
						}
					}
	    		}
	    		
	    		if( found )
	    		{
	    			// This image is processed
	    			// the user just can export it
	    			exportRadio.setSelected(true);
	    			processRadio.setEnabled(false);
		    		exportRadio.setEnabled(true);
		    		return;
	    		}
	    	}
	    	
	    	// Reached when all images is selected or no shown image is processed; both actions are
	    	// then allowed.
	    	processRadio.setEnabled(true);
    		exportRadio.setEnabled(true);
    		
		}catch(Exception e)
		{
			// An exception is logged only; controls keep whatever state was set before it.
			Message.printError(this.getClass().getSimpleName(), e, "Error while enable/disable the actions");  //$NON-NLS-1$
    	}
    }
	
	/**
	 * Set some components
	 * 
	 * @param project Project
	 */
	public final void setComponents(Project project)
    {
		// Only a null project changes anything: the scope selection is reset to the current image.
		if( project == null )
		{	
			scopeGroup.clearSelection();
			
			currentImageRadio.setSelected(true);
		}
    }
	
	/**
	 * Set the progress label
	 * 
	 * @param count int
	 */
	public final void setLabelProgressbar(int count)
    {
		// 0 clears the monitor, 1 gives the singular label and any other count, negatives
		// included, gives "N images".
		if( count == 0 )
    	{
    		ManageProjectUtils.clearProgressMonitor(progressBar);
    	}
		else if( count == 1 )
		{
			progressBar.getMonitor().setMessage(count+" image");
		}
    	else
    	{
    		progressBar.getMonitor().setMessage(count+" images");
    	}
    }
	
	 /**
     * This method activated or desactivated the apply blurring 
     * 
     * @param project Project
     * @param value boolean
     * 
     * @return boolean the old value
     */
    protected static boolean activatedApplyBlurring(Project project, boolean value)
    {
        // Only a LocalProject type has a blurring switch. For any other type nothing changes and
        // false is returned, so restoring that false later also does nothing.
        ProjectType type = project.getType();
        if ( type instanceof LocalProject)
        {
            LocalProject localProjectType = (LocalProject)type;
            boolean old = localProjectType.isBlurringEnabled();
            localProjectType.setBlurringEnabled(value);
            return old;
        }
        
        return false;
    }
    
	/**
	 * Start the exportation
	 */
	private void startExport()
	{
		// A second call during an export asks the running worker to stop; this is how the stop
		// button cancels.
		if( exporting )
		{
			progressBar.getMonitor().requestCancel();
			return;
		}
		
		final IPanoramaViewer viewer = controlCenter.getPanoramaViewer();
		// Without a viewer, a project data type or a project, the call returns with no message.
		MoMaDataType type = viewer == null ? null : viewer.getProjectDataType();
		if( type == null )
		{
			return;
		}
		final Project project = type.getProject();
		if( project == null )
		{
			return;
		}
		
		Message.print(this.getClass().getSimpleName(), "Start the exporting of images for project '"+project.getProjectFileName()+"'"); //$NON-NLS-1$ //$NON-NLS-2$
		
		final Properties properties = buildWriteOptions(true);
		// The dialog here tells the user write options are missing and stops before any thread
		// starts.
		if( properties == null )
		{
			Message.print(this.getClass().getSimpleName(), "No write options"); //$NON-NLS-1$
			
			String title = Settings.getLanguage("blurring.generic.export.imagery.step.dialog.title", "Export"); //$NON-NLS-1$ //$NON-NLS-2$
			String t = Settings.getLanguage("blurring.generic.export.imagery.step.dialog.message6", "We need write options"); //$NON-NLS-1$ //$NON-NLS-2$
		
			MessageDialog.showInfoDialog(this.mainPanel, t, title);
			
			return;
		}
		else
		{
			Message.print(this.getClass().getSimpleName(), "The write options : "+properties.toString()); //$NON-NLS-1$
		}
		
		// Version 1 projects are refused with an information dialog.
		if( project.isVersion1() )
    	{
			Message.print(this.getClass().getSimpleName(), "Version of the project is 1"); //$NON-NLS-1$
			
			String title = Settings.getLanguage("blurring.generic.export.imagery.step.dialog.title", "Export"); //$NON-NLS-1$ //$NON-NLS-2$
    		String t = Settings.getLanguage("blurring.generic.export.imagery.step.dialog.message5", "Version of the project is 1"); //$NON-NLS-1$ //$NON-NLS-2$
    	
    		MessageDialog.showInfoDialog(this.mainPanel, t, title);
    		
    		return;
    	}
		
		final ArrayList<ObjectWrapper> wrappers = new ArrayList<ObjectWrapper>();
		// For the current image, the map object of each open photo viewer is collected. For all
		// images the list stays empty and exportProject reads the project itself.
		final boolean current = currentImageRadio.isSelected();
		if( current )
		{
			int count = viewer.getPhotoViewerCount();
			// With no open photo viewer there is nothing to export, so the user is told and
			// nothing starts.
			if( count == 0 )
			{
				Message.print(this.getClass().getSimpleName(), "No photos available for exporting"); //$NON-NLS-1$
				
				String title = Settings.getLanguage("blurring.generic.export.imagery.step.dialog.title", "Export"); //$NON-NLS-1$ //$NON-NLS-2$
	    		String t = Settings.getLanguage("blurring.generic.export.imagery.step.dialog.message7", "No photos available for exporting"); //$NON-NLS-1$ //$NON-NLS-2$
	    	
	    		MessageDialog.showInfoDialog(this.mainPanel, t, title);
	    		
	    		return;
			}
			for(int i=0; i<count; i++)
			{
				IPhotoViewer photoViewer = viewer.getPhotoViewer(i);
				ObjectWrapper wrapper = photoViewer.getMapObject();
				wrappers.add(wrapper);
			}
			
			Message.print(this.getClass().getSimpleName(), "Number of photo-objects for exporting '"+wrappers.size()+"'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		Message.print(this.getClass().getSimpleName(), "Export current image '"+current+"'"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// The scope, targets, overwrite flag, parent and monitor are captured as finals here, so
		// the worker does not read the widgets while it runs.
		final ObjectWrapper[] objects = wrappers.toArray(new ObjectWrapper[0]);
		
		final boolean overwrite = overwriteCheckBox.isSelected();
		final JPanel parent = this.mainPanel;
		final DefaultProgressMonitor monitor = progressBar.getMonitor();
		
		Thread t = new Thread(new Runnable(){
	    	 public void run()
	        {
	    		try
	    		{
	    			// The flag is raised inside the thread before the button panel is swapped, so
	    			// setDeliverPanel sees busy() and shows the stop button.
	    			exporting = true;
	    			setDeliverPanel();
	    			controlCenter.enabledComponents();
	             
	    			StatusList statusList = new StatusList();
	             
	    			// Activated the apply blurring of the project before export the images
	    			boolean old = activatedApplyBlurring(project, true);
             
	    			String label = null;
	    			// Scope picks the call: the whole project, or only the wrappers collected from
	    			// the open photo viewers.
	    			if( !current )
	    			{
	    				label = ExportImagery.exportProject(controlCenter, project, properties, statusList, monitor, writeProgress, overwrite);
	    			}
	    			else
	    			{
	    				label = ExportImagery.exportProjectWrappers(controlCenter, project, properties, objects, statusList, monitor, writeProgress, overwrite);
	    			}
            	     
	    			// Reset to the old value
	    			activatedApplyBlurring(project, old);
             
	    			Message.print(DeliverImageryStep.this.getClass().getSimpleName(), "Return label is : "+label); //$NON-NLS-1$
             
	    			// The cancel request is read after the export returns to pick the dialog text.
	    			// The returned label, when not null, is appended after "Exported images : ".
	    			if( monitor.shouldCancel() )
	    			{
	    				Message.print(DeliverImageryStep.this.getClass().getSimpleName(), "Cancelled the images exporting"); //$NON-NLS-1$
	    				
	    				String title = Settings.getLanguage("blurring.generic.export.imagery.step.dialog.title", "Export"); //$NON-NLS-1$ //$NON-NLS-2$
	    				String t = Settings.getLanguage("blurring.generic.export.imagery.step.dialog.message1", "Cancelled the images exporting"); //$NON-NLS-1$ //$NON-NLS-2$
	    				String t1 = Settings.getLanguage("blurring.generic.export.imagery.step.dialog.message4", "Exported images"); //$NON-NLS-1$ //$NON-NLS-2$
	    				
	    				if( label != null )
	    				{
	    					StringBuffer buf = new StringBuffer();
	    					buf.append(t);
	    					buf.append("\n"); //$NON-NLS-1$
	    					buf.append(t1);
	    					buf.append(" : "); //$NON-NLS-1$
	    					buf.append(label);
	    					
	    					MessageDialog.showInfoDialog(parent, buf.toString(), title);
	    				}
	    				else
	    				{
	    					MessageDialog.showInfoDialog(parent, t, title);
	    				}
	    				
	    				// Marks the monitor's task as done on each path, whether the run was
	    				// cancelled, succeeded or failed.
	    				monitor.finishTask();
	    			}
	    			else
	    			{
	    				Message.print(DeliverImageryStep.this.getClass().getSimpleName(), "Successfully exporting the images");	 //$NON-NLS-1$
	    				
	    				String title = Settings.getLanguage("blurring.generic.export.imagery.step.dialog.title", "Export"); //$NON-NLS-1$ //$NON-NLS-2$
	    				String t = Settings.getLanguage("blurring.generic.export.imagery.step.dialog.message2", "Successfully exported the images"); //$NON-NLS-1$ //$NON-NLS-2$
	    				String t1 = Settings.getLanguage("blurring.generic.export.imagery.step.dialog.message4", "Exported images"); //$NON-NLS-1$ //$NON-NLS-2$
	    				
	    				if( label != null )
	    				{
	    					StringBuffer buf = new StringBuffer();
	    					buf.append(t);
	    					buf.append("\n"); //$NON-NLS-1$
	    					buf.append(t1);
	    					buf.append(" : "); //$NON-NLS-1$
	    					buf.append(label);
	    					
	    					MessageDialog.showInfoDialog(parent, buf.toString(), title);
	    				}
	    				else
	    				{	    				
	    					MessageDialog.showInfoDialog(parent, t, title);
	    				}
	    				
	    				monitor.finishTask();
	    			}
	             
	    		}catch(Exception e)
	    		{
	    			// Any exception ends the run with an error dialog that includes the exception
	    			// message.
	    			Message.printError(DeliverImageryStep.this.getClass().getSimpleName(), e, "Error while exporting images");  //$NON-NLS-1$
	            	
	            	String title = Settings.getLanguage("blurring.generic.export.imagery.step.dialog.title", "Export"); //$NON-NLS-1$ //$NON-NLS-2$
	            	String t = Settings.getLanguage("blurring.generic.export.imagery.step.dialog.message3", "Error while exporting the images"); //$NON-NLS-1$ //$NON-NLS-2$
	            	
	            	MessageDialog.showErrorDialog(parent, t+" "+e.getMessage(), title);	//$NON-NLS-1$
	            	
	            	monitor.finishTask();
	    		}
    			
    			// Runs after success, cancel or failure alike: it clears the busy flag, puts the
    			// start button back and refreshes the control center's components and labels.
    			exporting = false;
    			setDeliverPanel();
        		controlCenter.enabledComponents();
        		
        		controlCenter.setLabelsDelivery();
        		
        		// Clears the cancel request so the next run does not read as cancelled from its
        		// start.
        		monitor.resetCancel();
	    	}
		});
		
		t.start();
	}
	
	/**
	 * Start the processing
	 */
	private void startProcessing()
	{
		// Mirrors startExport, but builds omi options, uses ProcessImagery and the process dialog
		// texts, and drives the processing flag. A second call during a run requests cancellation.
		if( processing )
		{
			progressBar.getMonitor().requestCancel();
			return;
		}
		
		final IPanoramaViewer viewer = controlCenter.getPanoramaViewer();
		MoMaDataType type = viewer == null ? null : viewer.getProjectDataType();
		if( type == null )
		{
			return;
		}
		final Project project = type.getProject();
		if( project == null )
		{
			return;
		}
		
		Message.print(this.getClass().getSimpleName(), "Start the processing of images for project '"+project.getProjectFileName()+"'"); //$NON-NLS-1$ //$NON-NLS-2$
		
		final Properties properties = buildWriteOptions(false);
		if( properties == null )
		{
			Message.print(this.getClass().getSimpleName(), "No write options"); //$NON-NLS-1$
			
			String title = Settings.getLanguage("blurring.generic.process.imagery.step.dialog.title", "Process"); //$NON-NLS-1$ //$NON-NLS-2$
			String t = Settings.getLanguage("blurring.generic.process.imagery.step.dialog.message6", "We need write options"); //$NON-NLS-1$ //$NON-NLS-2$
		
			MessageDialog.showInfoDialog(this.mainPanel, t, title);
			
			return;
		}
		else
		{
			Message.print(this.getClass().getSimpleName(), "The write options : "+properties.toString()); //$NON-NLS-1$
		}
		
		if( project.isVersion1() )
    	{
			Message.print(this.getClass().getSimpleName(), "Version of the project is 1"); //$NON-NLS-1$
			
			String title = Settings.getLanguage("blurring.generic.process.imagery.step.dialog.title", "Process"); //$NON-NLS-1$ //$NON-NLS-2$
    		String t = Settings.getLanguage("blurring.generic.process.imagery.step.dialog.message5", "Version of the project is 1"); //$NON-NLS-1$ //$NON-NLS-2$
    	
    		MessageDialog.showInfoDialog(this.mainPanel, t, title);
    		
    		return;
    	}
		
		final ArrayList<ObjectWrapper> wrappers = new ArrayList<ObjectWrapper>();
		final boolean current = currentImageRadio.isSelected();
		// Same target collection as the export: the open photo viewers' objects for the current
		// image, or an empty list for the whole project.
		if( current )
		{
			int count = viewer.getPhotoViewerCount();
			if( count == 0 )
			{
				Message.print(this.getClass().getSimpleName(), "No photos available for processing"); //$NON-NLS-1$
				
				String title = Settings.getLanguage("blurring.generic.process.imagery.step.dialog.title", "Process"); //$NON-NLS-1$ //$NON-NLS-2$
	    		String t = Settings.getLanguage("blurring.generic.process.imagery.step.dialog.message7", "No photos available for processing"); //$NON-NLS-1$ //$NON-NLS-2$
	    	
	    		MessageDialog.showInfoDialog(this.mainPanel, t, title);
	    		
	    		return;
			}
			for(int i=0; i<count; i++)
			{
				IPhotoViewer photoViewer = viewer.getPhotoViewer(i);
				ObjectWrapper wrapper = photoViewer.getMapObject();
				wrappers.add(wrapper);
			}
			
			Message.print(this.getClass().getSimpleName(), "Number of photo-objects for processing '"+wrappers.size()+"'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		Message.print(this.getClass().getSimpleName(), "Process current image '"+current+"'"); //$NON-NLS-1$ //$NON-NLS-2$
		
		final ObjectWrapper[] objects = wrappers.toArray(new ObjectWrapper[0]);
		
		final boolean overwrite = overwriteCheckBox.isSelected();
		final JPanel parent = this.mainPanel;
		final DefaultProgressMonitor monitor = progressBar.getMonitor();
		
		Thread t = new Thread(new Runnable(){
	    	 public void run()
	        {
	    		try
	    		{
	    			// Raised before setDeliverPanel so the stop button replaces the start button
	    			// for the length of the run.
	    			processing = true;
	    			setDeliverPanel();
	    			controlCenter.enabledComponents();
	             
	    			StatusList statusList = new StatusList();
	             
	    			// Activated the apply blurring of the project before process the images
	    			boolean old = activatedApplyBlurring(project, true);
             
	    			String label = null;
	    			if( !current )
	    			{
	    				label = ProcessImagery.processProject(controlCenter, project, properties, statusList, monitor, writeProgress, overwrite);
	    			}
	    			else
	    			{
	    				label = ProcessImagery.processProjectWrappers(controlCenter, project, properties, objects, statusList, monitor, writeProgress, overwrite);
	    			}
            	     
	    			// Reset to the old value
	    			activatedApplyBlurring(project, old);
             
	    			Message.print(DeliverImageryStep.this.getClass().getSimpleName(), "Return label is : "+label); //$NON-NLS-1$
             
	    			// The dialog text depends on whether a cancel was requested during the run;
	    			// the returned label, if any, follows "Processed images : ".
	    			if( monitor.shouldCancel() )
	    			{
	    				Message.print(DeliverImageryStep.this.getClass().getSimpleName(), "Cancelled the images processing"); //$NON-NLS-1$
	    				
	    				String title = Settings.getLanguage("blurring.generic.process.imagery.step.dialog.title", "Process"); //$NON-NLS-1$ //$NON-NLS-2$
	    				String t = Settings.getLanguage("blurring.generic.process.imagery.step.dialog.message1", "Cancelled the images processing"); //$NON-NLS-1$ //$NON-NLS-2$
	    				String t1 = Settings.getLanguage("blurring.generic.process.imagery.step.dialog.message4", "Processed images"); //$NON-NLS-1$ //$NON-NLS-2$
	    				
	    				if( label != null )
	    				{
	    					StringBuffer buf = new StringBuffer();
	    					buf.append(t);
	    					buf.append("\n"); //$NON-NLS-1$
	    					buf.append(t1);
	    					buf.append(" : "); //$NON-NLS-1$
	    					buf.append(label);
	    					
	    					MessageDialog.showInfoDialog(parent, buf.toString(), title);
	    				}
	    				else
	    				{
	    					MessageDialog.showInfoDialog(parent, t, title);
	    				}
	    				
	    				monitor.finishTask();
	    			}
	    			else
	    			{
	    				Message.print(DeliverImageryStep.this.getClass().getSimpleName(), "Successfully processing the images");	 //$NON-NLS-1$
	    				
	    				String title = Settings.getLanguage("blurring.generic.process.imagery.step.dialog.title", "Process"); //$NON-NLS-1$ //$NON-NLS-2$
	    				String t = Settings.getLanguage("blurring.generic.process.imagery.step.dialog.message2", "Successfully processed the images"); //$NON-NLS-1$ //$NON-NLS-2$
	    				String t1 = Settings.getLanguage("blurring.generic.process.imagery.step.dialog.message4", "Processed images"); //$NON-NLS-1$ //$NON-NLS-2$
	    				
	    				if( label != null )
	    				{
	    					StringBuffer buf = new StringBuffer();
	    					buf.append(t);
	    					buf.append("\n"); //$NON-NLS-1$
	    					buf.append(t1);
	    					buf.append(" : "); //$NON-NLS-1$
	    					buf.append(label);
	    					
	    					MessageDialog.showInfoDialog(parent, buf.toString(), title);
	    				}
	    				else
	    				{	    				
	    					MessageDialog.showInfoDialog(parent, t, title);
	    				}
	    				
	    				monitor.finishTask();
	    			}
	             
	    		}catch(Exception e)
	    		{
	    			Message.printError(DeliverImageryStep.this.getClass().getSimpleName(), e, "Error while processing images");  //$NON-NLS-1$
	            	
	            	String title = Settings.getLanguage("blurring.generic.process.imagery.step.dialog.title", "Process"); //$NON-NLS-1$ //$NON-NLS-2$
	            	String t = Settings.getLanguage("blurring.generic.process.imagery.step.dialog.message3", "Error while processing the images"); //$NON-NLS-1$ //$NON-NLS-2$
	            	
	            	MessageDialog.showErrorDialog(parent, t+" "+e.getMessage(), title);	//$NON-NLS-1$
	            	
	            	monitor.finishTask();
	    		}
    			
    			// Cleanup common to every outcome, followed by clearing the cancel request.
    			processing = false;
    			setDeliverPanel();
        		controlCenter.enabledComponents();
        		
        		controlCenter.setLabelsDelivery();
        		
        		monitor.resetCancel();
	    	}
		});
		
		t.start();
	}
	 
	/**
	 * Action performed
	 * 
	 * @param event ActionEvent
	 */
	public final void actionPerformed(ActionEvent event)
	{
		// Start first deactivates the blur function through the blurring manager, then runs the
		// selected action.
		if( event.getSource() == startButton )
    	{
			controlCenter.getBlurringManager().deactivatedBlurFunction();
			
			if( processRadio.isSelected() )
			{
				this.startProcessing();
			}
			else
			{
				this.startExport();
			}
    	}
		else if( event.getSource() == stopButton )
		{
			// Stop calls the same start method. When that action is running, the method only
			// requests cancellation; when it is idle, this starts a run.
			if( processRadio.isSelected() )
			{
				this.startProcessing();
			}
			else
			{
				this.startExport();
			}
		}
		else if( event.getSource() == allImagesRadio )
		{
			controlCenter.setLabelsDelivery();
			setEnabled();
		}
		else if( event.getSource() == currentImageRadio )
		{
			controlCenter.setLabelsDelivery();
			setEnabled();
		}
	}

}
