package com.torvibex.app.torvibex.tool.buffer;

import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.selection.DataSetSelectionBox;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Step 3 in the buffer wizard: Selecting objects for further processing.
 */
public class MakeSelectionStep implements DataSetSelectionBox.Listener, I_WizardStep, ActionListener {
    
    private final String tag = "MakeSelectionStep";
    private String userName,title,description;
    /**
     * The selection types and dataset types share the values 10 and 20, so a value means nothing
     * without knowing which getter returned it.
     */
    public static final int TYPE_INSIDE = 10;
    public static final int TYPE_OUTSIDE = 20;
    public static final int DATASET_VISIBLE = 10;
    public static final int DATASET_SELECTED = 20;
    public static final int DATASET_CHOSEN = 30;
    private JPanel panel;
    private boolean accessible =  false;
    /**
     * completed is only ever set to true, by the select button; nothing in this class resets it.
     */
    private boolean completed =  false;
    private JButton  selectButton;
    private JPanel objectsPanel;
    private JRadioButton insideButton, outsideButton;
    private I_Wizard wizard;
    private ArrayList<Listener> listeners;
    private JComboBox ringComboBox;
    private DataSetSelectionBox selectionBox;
    private JRadioButton visibleDatasetsButton, selectedDatasetButton, datasetButton;
    
    /**
     * Interface to get notified when the user presses the 'Select objects' button.
     */
    public static interface Listener {
        /**
         * Select objects within the buffer according to the wizard settings.
         * Selection may take place on selected or all visible objects.
         * Selection includes the option of selecting objects beyond one or none of the buffer rings.
         */
        public void selectObjectsWithinBuffer();
    }
    
    /**
     * Create a new Make Selection step for selecting objects up against a buffer shape.
     * @param w wizard this step belongs to
     * @param newSelectionBox dataset list to select a dataset from
     */
    public MakeSelectionStep(I_Wizard w, DataSetList newSelectionBox) {
        userName = Settings.getLanguage("uif.bufferwizard.select.username","Select");
        title = Settings.getLanguage("uif.bufferwizard.select.title","Select Objects");
        description = Settings.getLanguage("uif.bufferwizard.select.description", "Select Objects");
        
        wizard = w;
        panel = WizardStyle.getPanel();
        WizardStyle.setOuterBorder(panel);
        WizardStyle.stepTitle(panel, title);
        WizardStyle.text(panel, description,5);
        
        selectButton = OrbitComponents.createButton(Settings.getLanguage("uif.bufferwizard.select.button.select","Select Objects"));
        ringComboBox = OrbitComponents.createComboBox();
        // The selection box calls back into this step, but dataSetSelected does nothing. The
        // chosen dataset is read on demand in getChosenDataset.
        selectionBox = new DataSetSelectionBox(newSelectionBox,this);
        
        insideButton =  OrbitComponents.createRadioButton(Settings.getLanguage("uif.bufferwizard.select.radiobutton.inside","Inside"));
        outsideButton = OrbitComponents.createRadioButton(Settings.getLanguage("uif.bufferwizard.select.radiobutton.outside","Outside"));
        visibleDatasetsButton = OrbitComponents.createRadioButton(Settings.getLanguage("uif.bufferwizard.select.radiobutton.visible.datasets"
            ,"All visible datasets"));
        selectedDatasetButton = OrbitComponents.createRadioButton(Settings.getLanguage("uif.bufferwizard.select.radiobutton.selected.datasets","Selected dataset"));
        datasetButton = OrbitComponents.createRadioButton(Settings.getLanguage("uif.bufferwizard.select.radiobutton.dataset","Dataset") + " : ");
       
        // The two groups keep inside/outside and the dataset source mutually exclusive. The
        // defaults are inside and the selected dataset.
        ButtonGroup bgSelection = new ButtonGroup();
        bgSelection.add(insideButton);
        bgSelection.add(outsideButton);
        insideButton.setSelected(true);
        ButtonGroup bgData = new ButtonGroup();
        bgData.add(visibleDatasetsButton);
        bgData.add(selectedDatasetButton);
        bgData.add(datasetButton);
        selectedDatasetButton.setSelected(true);
                
        // The dataset radio buttons register no listener here. Inside and outside clicks only
        // toggle the busy cursor in actionPerformed.
        insideButton.addActionListener(this);
        outsideButton.addActionListener(this);
        selectButton.addActionListener(this);
        
        JPanel ringPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT));
        ringPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.bufferwizard.select.label.buffer.ring","Buffer Ring # ")));
        ringPanel.add(ringComboBox);
        
        JPanel insideOutsidePanel = OrbitComponents.createPanel(new HorizontalLayout());
        insideOutsidePanel.add(insideButton,HorizontalLayout.place(0));
        insideOutsidePanel.add(outsideButton,HorizontalLayout.place(15));
        insideOutsidePanel.add(ringPanel,HorizontalLayout.place(15));
        
        // objects
        objectsPanel = WizardStyle.getPanel();
        WizardStyle.component(panel, OrbitComponents.createLabel(Settings.getLanguage("uif.bufferwizard.select.label.objects","Objects that are") + " : "));
        // objectsPanel is reused: it first holds the inside/outside row, then gets replaced by the
        // dataset source panel, which is the one kept in the field.
        WizardStyle.component(objectsPanel, insideOutsidePanel);
        WizardStyle.addIndentation(objectsPanel,1);
        WizardStyle.component(panel, objectsPanel);
        
        // dataset selection
        objectsPanel = WizardStyle.getPanel();
        WizardStyle.component(panel,OrbitComponents.createLabel(Settings.getLanguage("uif.bufferwizard.select.label.select.objects","Select objects from") + " : "));
        WizardStyle.component(objectsPanel,visibleDatasetsButton);
        WizardStyle.component(objectsPanel,selectedDatasetButton);
                
        // Get the combobox from selection Box that manages JComboBox and listener
        JPanel dbpanel =OrbitComponents.createPanel(new HorizontalLayout(0,0.5f));
        dbpanel.add(datasetButton);
        dbpanel.add(selectionBox.getComboBox());
        
        WizardStyle.component(objectsPanel,dbpanel);
        WizardStyle.addIndentation(objectsPanel,1);
        WizardStyle.component(panel, objectsPanel);
        WizardStyle.component(panel, selectButton);
    }
    
    /**
     * Method invoked when the distance step state changes
     * @param distanceStep : state of the distance step; the step is accessible unless it is 3
     */
    public void distanceSet(int distanceStep){
 	// This follows the same rule as MakeBufferStep: state 3 disables the step. A later
 	// setAccessible or bufferReady call overrides it.
 	accessible = distanceStep!=3;
    	fireStateChange();
    }
    
    private void fireStateChange(){
        wizard.getEventManager().fireStepStatesChange(); 
    }
    
    /**
     * Make this step accessible or not.
     * Invoked from parent step
     * @param enable: <code>true</code> when the buffer is ready
     */
    public void bufferReady(boolean enable){
        setAccessible(enable);
    }
    /**
     * Inform this step whether it is enabled, i.e. if it is clickable by user.
     * @param accessible <code>boolean</code> accessible
     */
    public void setAccessible(boolean accessible) {
        this.accessible = accessible;
        fireStateChange();
    }
    
    /**
     * Get the type of selection. Selection may either go for objects within
     * the buffer (<code>TYPE_INSIDE</code>) or outside the buffer
     * (<code>TYPE_OUTSIDE</code>).
     * @return type of selection (<code>TYPE_INSIDE</code> or <code>TYPE_OUTSIDE</code>)
     */
    public int getSelectionType() {
        // Any state other than inside counts as outside.
        if (insideButton.isSelected()) {
            return TYPE_INSIDE;
        }
        return TYPE_OUTSIDE;
    }
    
    /** 
     * Returns the buffer ring that should determine whether objects are selected.
     * @return buffer number (<code>int</code>, starting with 0)
     */
    public int getRing() { 
        // The index starts at 0 while the items start at 1, so ring item 1 gives 0. An empty model
        // gives -1.
        return ringComboBox.getSelectedIndex();
    }
    
    /**
     * Get the type of dataset. Selection may go for objects from all visible data sets,
     * from the selected data set or from the chosen data set.
     * @return type of dataset (<code>DATASET_VISIBLE</code>, <code>DATASET_SELECTED</code>
     * or <code>DATASET_CHOSEN</code>)
     */
    public int getDatasetType() {
        // If neither the selected nor the visible option is chosen, the chosen dataset is used.
        if (selectedDatasetButton.isSelected()) {
            return DATASET_SELECTED;
        } else if (visibleDatasetsButton.isSelected()){
            return DATASET_VISIBLE;
        } 
        return DATASET_CHOSEN;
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
    public void activatedStep() {
        fireStateChange();
    }
            
    @Override
    public void actionPerformed(ActionEvent e) {
        // The busy cursor is set for every action and cleared at the end. Exceptions from the
        // select handling are caught and logged, so the cursor is always cleared.
        CursorManager.setBusyCursor();
        if (e.getSource()==selectButton) {
       try{
            if(e.getSource()==selectButton){
                // Completion is marked before the listeners run, so it stays true even if a
                // listener throws.
                completed=true;
                wizard.getEventManager().fireStepStatesChange();
                for (int i=0;i<listeners.size();i++) {
                    listeners.get(i).selectObjectsWithinBuffer();
                }
                
                
            }
            
       }catch(Exception ex){
            Message.printError(tag,ex,"Error while processing action event");
        } 
        }
        CursorManager.clearBusyCursor();
    }
    
    /**
     * Add a <code>Listener</code> to this object that will be notified when the
     * user wants to select objects.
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
    
    /**
     * No other dataset is needed for this step.
     */
    public void dataSetSelected(DataSetSelectionBox box, I_DataSet dataSet) {
        
    }
    
    /**
     * Get the <code>I_DataSet</code> that was chosen by the user from the
     * dataset combobox.
     * @return chosen dataset
     */
    public I_DataSet getChosenDataset() {
        return selectionBox.getDataSet();
    }

    /**
     * Set the number of rings and reset the combobox choices
     * @param rings number of rings, or -1 for none
     */
	public void setRings(int rings) {
		// For example, rings 3 gives the items 1, 2 and 3. A value of -1 leaves the list empty.
		Message.print(tag,"made : "+rings);
            DefaultComboBoxModel cbModel = new DefaultComboBoxModel();
            if(rings!=-1){
	            for (int i=1;i<=rings;i++) {
	            	cbModel.addElement(i);
	            }
            }
            ringComboBox.setModel(cbModel);
            // The box can only be changed with two or more rings; a single ring shows 1, disabled.
            ringComboBox.setEnabled(rings>1);
	}
  }
