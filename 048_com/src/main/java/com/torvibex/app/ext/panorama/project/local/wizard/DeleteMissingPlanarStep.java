/*
 * Builds a wizard page that lists each group of missing planar files that MappingUtil reports for
 * the project directory, with a Delete button and a file count per group. A click starts a
 * background thread that runs deleteMissingFile with the group's type string, which travels as the
 * button's action command. That method disables every button, processes the first entry whose type
 * matches, and saves the image configuration. It then queues a list rebuild on the Swing event
 * thread. The deleting flag is shared by the worker thread, the queued rebuild and activatedStep,
 * so reopening the step mid-deletion does not replace the array the worker is iterating.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.mapping.model.MissingFile;
import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectChecks;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Wizard step listing missing planar files and deleting them on request.
 *
 */
public final class DeleteMissingPlanarStep implements I_WizardStep2, ActionListener  {
    
    /** The Panorama Viewer. */
    private PanoramaViewer panoramaViewer;
    
    /** Root Panel. */
    private JPanel rootPanel;
    
    /** Files Panel */
    private JPanel filesPanel;
    
    /**
     * Missing files to delete
     */
    private MissingFile[] missingFiles;
    
    /** Deleting running. */
    private boolean deleting;
    
    
    /**
     * Constructor.
     * 
     * @param viewer
     *        The Panorama Viewer
     */
    public DeleteMissingPlanarStep(final PanoramaViewer viewer) {
        
        super();
        
        panoramaViewer = viewer;
        
        // Root panel.
        rootPanel = WizardStyle.getPanel();
        
        // Title.
        WizardStyle.stepTitle(rootPanel, getDescription());
        
        
        // Files panel.
        filesPanel = OrbitComponents.createPanel(new VerticalLayout());
        // The 10-pixel left inset indents the file rows relative to the step title added above.
        filesPanel.setBorder(new EmptyBorder(0, 10, 0, 0));
        
        // Add components.
        WizardStyle.component(rootPanel, filesPanel, 15);
    }

    @Override
    public String getUserName() {
        return Settings.getLanguage("ext_panorama.generic.delete_missing_planar.name", "Planars");
    }

    @Override
    public String getDescription() {
        return Settings.getLanguage(
        		"ext_panorama.generic.delete_missing_planar.tooltip", "Delete missing Planars");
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

    /**
     * The list is rebuilt on every activation, except while a deletion is running; in that case
     * the rebuild queued at the end of deleteMissingFile refreshes it instead.
     */
    @Override
    public void activatedStep() {
        
    	// Check missing files.
        if(!deleting) refreshMissingFiles();
        
    }
    
    @Override
    public boolean canProceed() {
        return true;
    }
    
    @Override
    public void processEvent(String eventName, Object eventData) { }
    
    /**
     * Refresh missing files.
     */
    private void refreshMissingFiles() {
    	
    	// Clear files.
    	filesPanel.removeAll();
    	
    	// The array is replaced on each refresh, and deleteMissingFile reads the same field, which
    	// is why a refresh must not run while a deletion is still iterating it.
    	missingFiles = MappingUtil.getMissingPlanarFiles(panoramaViewer.getProject().getProjectDirectory());
    	
    	for (int i = 0; i < missingFiles.length; i++) {
			
    		final String description = missingFiles[i].getDescription();
    		JLabel label = OrbitComponents.createLabel(description);
    		JButton delete = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.generic.delete_missing_planar.button", "Delete"));
    		// The type string doubles as the action command; actionPerformed forwards it, and
    		// deleteMissingFile compares it with getType to pick the matching entry and branch.
    		delete.setActionCommand(missingFiles[i].getType());
    		delete.addActionListener(this);
    		JPanel panel1 = OrbitComponents.createPanel(new HorizontalLayout());
    		panel1.add(label,HorizontalLayout.place(0));
    		JPanel panel2 = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
    		panel2.add(delete);
    		// Shows the number of affected files next to the button, for example "(# 3)" when
    		// countFiles returns 3.
    		panel2.add(OrbitComponents.createLabel("(# " + missingFiles[i].countFiles() + ")"));
    		JPanel panel3 = OrbitComponents.createPanel(new VerticalLayout());
    		panel3.add(panel1,VerticalLayout.place(0));
    		panel3.add(panel2,VerticalLayout.place(2, true));
    		filesPanel.add(panel3,VerticalLayout.place(10, true));
    		// Each entry keeps its own label and button so deleteMissingFile can recolor and
    		// disable the widgets through the entry rather than searching the panel.
    		missingFiles[i].setLabel(label);
    		missingFiles[i].setButton(delete);
    		
		}
    	// With nothing reported, a blank label above and below the message pads the empty state to
    	// a similar height as a filled row.
    	if(missingFiles.length == 0) {
    		filesPanel.add(OrbitComponents.createLabel(" "),VerticalLayout.place(0));
    		JLabel label = OrbitComponents.createLabel(Settings.getLanguage(
    				"ext_panorama.generic.delete_missing_planar.label.nothing", "Nothing to delete."));
    		filesPanel.add(label,VerticalLayout.place(0));
    		filesPanel.add(OrbitComponents.createLabel(" "),VerticalLayout.place(0));
    	}
    	
    	// Revalidate.
    	filesPanel.revalidate();
    	// Revalidate and repaint are required after removeAll and add, otherwise Swing keeps
    	// showing the old rows until some other layout pass happens.
    	filesPanel.repaint();
    	
    }
    
    /**
     * Delete missing file.
     * 
     * @param type
     *            The type.
     */
    protected final void deleteMissingFile(final String type) {
    	
    	// Runs on the worker thread started by actionPerformed; the file and dataset work stays
    	// off the Swing event thread while the busy cursor is shown.
    	try {
    		
    		CursorManager.setBusyCursor();
    		
    		// Set before any work so a concurrent activatedStep skips its refresh; it is cleared
    		// only by the queued rebuild or by the catch block.
    		deleting = true;
    		
        	// Panaroma Data Type.
    		final MoMaDataType panoramaDataType = panoramaViewer.getContext().getProjectDataType();
    		
        	// Project.
    		final Project project = panoramaDataType.getProject();
    		
        	// Project Directory.
        	final File projectDirectory = project.getProjectDirectory();
        	Message.print("DeleteMissingPlanarStep", "Project directory : " + projectDirectory.getAbsolutePath());
        	
        	// Disable Buttons.
        	for (int i = 0; i < missingFiles.length; i++) {
        		// All buttons are disabled, not just the clicked one, so no second deletion can
        		// start from this list while this one runs.
        		missingFiles[i].setButtonEnabled(false);
    		}
        	
        	Message.print("DeleteMissingPlanarStep", "Number of Missing-Files : " + missingFiles.length);
        	
        	// Stops at the first entry whose type matches; duplicate types after it are not
        	// processed in this call.
        	for (int i = 0; i < missingFiles.length; i++) {
        		
        		final MissingFile missingFile = missingFiles[i];
        		
        		if(type.equals(missingFile.getType())) {
        			
        			// The label is highlighted only for the duration of this entry's branch and
        			// reset right after it.
        			missingFile.setLabelColor(true);
            		
            		// Each of the four known types selects one branch; an unknown type matches
            		// none, but the label is still toggled and the configuration still saved.
            		if(type.equals("missing_original_planar_photo_positions.txt")) {
            			
                        // File.listFiles returns null when the path is not a readable directory;
                        // the loop then throws, and the outer catch logs the error and resets the
                        // flag and cursor.
                        final File[] projectSubDirectories = projectDirectory.listFiles();
                        
                        for (int j = 0; j < projectSubDirectories.length; j++) {
                            
                            final File xmlDirectory = projectSubDirectories[j];
                            
                            if(MappingUtil.isImagePlanarDirectory(xmlDirectory)) {
                            	
                                // Image files are looked up in the "original" subfolder of each
                                // planar directory, resolved through checkLinkDirectory, and
                                // matched using the project's photo extension.
                                final File targetDirectory = MappingUtil.checkLinkDirectory(new File(xmlDirectory, "original"), false);
                            	
                            	final String extension = project.getPhotoFileExtension();
                            	
                            	MappingUtil.deleteImageFilesOnDisk(missingFile, targetDirectory, extension);
                            	
                            }
                        }
            			
            		}
            		else if(type.equals("missing_processed_planar_photo_positions.txt")) {
            			
                        final File[] projectSubDirectories = projectDirectory.listFiles();
                        
                        for (int j = 0; j < projectSubDirectories.length; j++) {
                            
                            final File xmlDirectory = projectSubDirectories[j];
                            
                            if(MappingUtil.isImagePlanarDirectory(xmlDirectory)) {
                            	
                                final File targetDirectory = MappingUtil.checkLinkDirectory(new File(xmlDirectory, "processed"), false);
                            	
                            	// Processed images use the static processed extension from Project
                            	// rather than the per-project photo extension used in the original
                            	// branch.
                            	final String extension = Project.getProcessedPhotoFileExtension();
                            	
                            	MappingUtil.deleteImageFilesOnDisk(missingFile, targetDirectory, extension);
                            	
                            }
                        }
            		}
            		else if(type.equals("missing_original_planar_image_files.txt")) {
            			
                        final File[] projectSubDirectories = projectDirectory.listFiles();
                        
                        for (int j = 0; j < projectSubDirectories.length; j++) {
                            
                            final File xmlDirectory = projectSubDirectories[j];
                            
                            if(MappingUtil.isImagePlanarDirectory(xmlDirectory)) {
                            	
                            	// For missing image files, the photo position records are removed
                            	// from the planar directory's dataset rather than deleting
                            	// anything from disk.
                            	MappingUtil.deletePhotoPositionsInDataSet(missingFile, xmlDirectory);
                            	
                            }
                        }
                        
                        // Called once after every planar directory has been handled, not per
                        // directory.
                        panoramaDataType.resetResources(true);
            			
            		}
            		else if(type.equals("missing_processed_planar_image_files.txt")) {
            			
                        final File[] projectSubDirectories = projectDirectory.listFiles();
                        
                        for (int j = 0; j < projectSubDirectories.length; j++) {
                            
                            final File xmlDirectory = projectSubDirectories[j];
                            
                            if(MappingUtil.isImagePlanarDirectory(xmlDirectory)) {
                            	
                            	MappingUtil.deletePhotoPositionsInDataSet(missingFile, xmlDirectory);
                            	
                            }
                        }
                        
                        panoramaDataType.resetResources(true);
            			
            		}
            		
            		// Restores the label color before leaving the loop; if a branch throws, this
            		// line is skipped and the highlight remains.
            		missingFile.setLabelColor(false);
            		
            		break;
        			
        		}
        		
    		}
        	
        	// Saved after the loop whether or not any entry matched the type.
        	ProjectChecks.saveImageConfiguration(panoramaDataType.getProject(), null);
        	
        	// The rebuild touches Swing components, so it is queued onto the event thread instead
        	// of running here on the worker.
        	SwingUtilities.invokeLater(new Runnable() {
        		
        		@Override
        		public void run() {
        			
        			// Enable Buttons.
        			for (int j = 0; j < missingFiles.length; j++) {
        				// Re-enables the current buttons first; refreshMissingFiles then replaces
        				// them with new ones built from a fresh scan.
        				missingFiles[j].setButtonEnabled(true);
        			}
        			
        			refreshMissingFiles();
        			
        			// Cleared only after the refresh, so an activatedStep arriving in between
        			// still skips its own rebuild.
        			deleting = false;
        		}
        	});
        	
        	// The busy cursor is cleared on the worker, which can happen before the queued rebuild
        	// has run.
        	CursorManager.clearBusyCursor();
    		
    	}
    	catch (Exception e) {
    		
    		// On failure the buttons stay disabled and no rebuild is queued; resetting the flag
    		// lets the next step activation rebuild the list.
    		Message.printError("DeleteMissingPlanarStep",
    				e, "Error while delete missing file.");
    		
    		deleting = false;
    		
    		CursorManager.clearBusyCursor();
			
		}
    	
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        
        // Only button clicks carry a type; any other event source is ignored.
        if(e.getSource() instanceof JButton) {
            
            final JButton button = (JButton) e.getSource();
            
            final String actionCommand = button.getActionCommand();
            
            Message.print("DeleteMissingPlanarStep", "Type : " + actionCommand);

            // A button without an action command has no type to match, so no deletion thread is
            // started.
            if(actionCommand == null) return;
            
            // Each click gets its own thread so disk and dataset work does not block the event
            // thread.
            new Thread(new Runnable() {
				
				@Override
				public void run() {
					deleteMissingFile(actionCommand);
				}
			} ).start();
            
        }
        
    }
    

}
