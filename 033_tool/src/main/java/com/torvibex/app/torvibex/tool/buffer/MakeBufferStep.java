package com.torvibex.app.torvibex.tool.buffer;

import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Step two in the Buffer wizard: Creating the buffers around objects.
 */
public class MakeBufferStep implements I_WizardStep, ActionListener {
    
    private String tag = "MakeBufferStep";
    private String  userName,title,description;
    private JPanel panel;
    private JButton  createButton, cancelButton;
    private JPanel buttonPanel;
    private ToolProgressBar progressBar;
    private I_Wizard wizard;
    /**
     * ready true means idle, so the create button shows. False shows the progress bar and cancel
     * button instead.
     */
    private boolean ready = true;
    private boolean bufferRequested = false;
    private ArrayList<Listener> listeners;
    private boolean accessible = false;
    private boolean completed =false;
        
    /**
     * Interface to get notified when the user presses the 'Create Buffer' button.
     */
    public static interface Listener {
        /**
         * Actions to realize when the user presses the 'Create Buffer' button.
         * @param monitor : a progress monitor to follow the operation
         */
        public void makeBufferRequested(ProgressMonitor monitor);
        
        /**
         * Action to realize to clear all generated buffer geometries
         */
        public void clearRequested();
    }
    
    /**
     * Create a new Make Buffer step of the Buffer wizard.
     * @param w wizard this step belongs to
     */
    public MakeBufferStep(I_Wizard w) {
        userName = Settings.getLanguage("uif.bufferwizard.create.username","Create");
        title = Settings.getLanguage("uif.bufferwizard.create.title","Create Buffer");
        description = Settings.getLanguage("uif.bufferwizard.create.description","Press the button for create a buffer");
        this.wizard = w;
    }
    
    /**
     * Add a <code>Listener</code> to this object that will be notified when to make or to clear
     * @param l <code>Listener</code> implementation
     */
    public void addListener(Listener l) {
        if (listeners==null) {
            listeners = new ArrayList<Listener>();
        }
        listeners.add(l);
    }
    
    /**
     * Remove a <code>Listener</code> from this object so it will no longer be notified.
     * @param l <code>Listener</code> implementation
     */
    public void removeListener(Listener l) {
        if (listeners!=null) {
            listeners.remove(l);
        }
    }
    
    // update the completed state and notify the wizard
    private void updateState(){

    	// has to call fireStepStatesChanges and fireCanFinish(completed);
    	
    	if(!accessible) completed = false;
    	else completed = bufferRequested;
        // completed is true only while the step is accessible and a buffer has been requested.
        // Since bufferRequested is never reset, regaining access restores completion.
        wizard.getEventManager().fireStepStatesChange();
        wizard.getEventManager().fireCanFinish(completed);    	
    }
    
    // update the button panel
    private void updateButtonPanel(){
        // The panel is emptied before refilling so repeated state changes do not stack components.
        // buttonPanel exists only after getComponent.
        buttonPanel.removeAll();
        if (ready) {
            buttonPanel.add(createButton);
        } else {
            buttonPanel.add(progressBar.getComponent());
            buttonPanel.add(cancelButton);
        }
        buttonPanel.revalidate();
        buttonPanel.repaint();
    }
    
    /**
     * Tell this step whether it is accessible. It enables / disables
     * its create button accordingly.
     */
    public void setAccessible(boolean accessible) {
    	this.accessible = accessible;
    	updateState();
    	// The create button is built lazily in getComponent, so it may still be null here.
    	if(createButton!=null) createButton.setEnabled(this.accessible);
    }
    
    /**
     * Set accessible from the distance step state: accessible unless the state is 3.
     * @param distanceStep : state of distance step
     */
    public void setAccessibleFromDistance(int distanceStep){ 
    	// Distance step state 3 makes this step inaccessible; every other state makes it
    	// accessible.
    	setAccessible(distanceStep!=3);
    	}

    /**
     * Inform whether the step is currently busy
     * @param ready boolean <code>is ready</code>, i.e. not doing something
     */
    public void setRunning(boolean ready) {
        // Here true means idle. cancelButton is used without a null check, so getComponent must
        // run first.
        this.ready = ready;
        if (createButton!=null) {
            createButton.setEnabled(accessible && ready);
        }
        cancelButton.setEnabled(!ready);
        updateButtonPanel();
    }
    
 
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == createButton) {
            // The cancel flag is reset before listeners start, so an earlier cancel cannot stop
            // the new run. At least one listener must be added first.
            progressBar.getMonitor().resetCancel();
            for (int i=0;i<listeners.size();i++) {
                listeners.get(i).makeBufferRequested(progressBar.getMonitor());
            }
            // This is set after all listeners return and is never cleared in this class.
            bufferRequested = true;

        } else if (e.getSource() == cancelButton) {
            progressBar.getMonitor().requestCancel();
        }
		updateState();
    }
    
    /**
     * Get the name to display in the navigator for this step
     * @return name (String)
     */
    public String getUserName() {
        return userName;
    }
    
    /**
     * Get the description for this step
     * @return description (String)
     */
    public String getDescription() {
        return description;
    }
    
    /**
     * Get the <code>JComponent</code> for this step in the Buffer wizard.
     * @return <code>JComponent</code> panel
     */
    public JComponent getComponent() {
        // The panel is built once on first call; the buttons, progress bar and button panel are
        // null until then.
        if (panel==null) {
            panel = WizardStyle.getPanel();
            WizardStyle.setOuterBorder(panel);
            
            createButton = OrbitComponents.createButton(Settings.getLanguage("uif.bufferwizard.create.button.create","Create Buffer"));
            createButton.addActionListener(this);
            // The initial enabled state follows ready only; accessibility is applied by later
            // setAccessible or setRunning calls.
            createButton.setEnabled(ready);
            
            cancelButton = OrbitComponents.createButton(Settings.getLanguage("uif.bufferwizard.create.button.cancel","Cancel"));
            cancelButton.addActionListener(this);
            cancelButton.setEnabled(!ready);
            
            progressBar = new ToolProgressBar();
            buttonPanel = OrbitComponents.createPanel(new VerticalLayout(5,0.5f));
            buttonPanel.setBorder(new EmptyBorder(40,25,50,0));
            updateButtonPanel();
            
            WizardStyle.stepTitle(panel,title);
            WizardStyle.text(panel,description, 5);
            WizardStyle.component(panel,buttonPanel);
        }
        return panel;
    }
    
    /**
     * Get the help <code>JComponent</code> for this step. This may be
     * null if help info is not provided.
     * @return help <code>JComponent</code>
     */
    public JComponent getHelpComponent() {
        return null;
    }
    
    /**
     * Check if this step is enabled, i.e. if it is clickable in the navigator panel
     * @return boolean <code>true</code> if the step is accessible
     */
    public boolean isEnabled() {
        return accessible;
    }
    
    /**
     * Check if this step has been completed
     * @return boolean <code>true</code> if the step has been completed
     */
    public boolean isCompleted() {
       return completed;
    }

    
  	/**
  		 * The wizard has just made this the active step.
  	 */
  	public void activatedStep(){
		updateState();
    }
}
