package com.torvibex.app.torvibex.tool.buffer;

import com.torvibex.app.framework.Application;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionGroup;
import com.torvibex.orbitx.interactive.fence.function.AddRemovePartFunction;
import com.torvibex.orbitx.interactive.fence.function.FenceFunctionGroup;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.util.FenceTool;
import com.torvibex.orbitx.uif.util.selection.DataSetModelSelectionBox;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Wizard step where the buffer source is picked from a drawn fence, the selected objects, or all
 * objects of a model. The step counts as completed only while that choice yields a mode other than
 * SOURCE_NOTSET.
 */
public class SelectSourceStep implements ObjectListListener, FenceTool.Listener, DataSetModelSelectionBox.Listener, I_WizardStep, ActionListener{
	
	
	private boolean selectionAvailable;
	private boolean fenceAvailable;
	private boolean accessible=false;
	private boolean completed=false;
	private String userName=Settings.getLanguage("uif.bufferwizard.source.username","Source");
	private String title=Settings.getLanguage("uif.bufferwizard.source.title","Choose Source Material");
	private String description=Settings.getLanguage("uif.bufferwizard.source.description","Choose Source Material");
	/**
	 * Holds one of the SOURCE_* constants below. Listeners receive these same values through
	 * sourceSet.
	 */
	private int sourceMode=SOURCE_NOTSET;
	public static final int SOURCE_NOTSET=1;
	public static final int SOURCE_FENCE=2;
	public static final int SOURCE_SELECTION=3;
	public static final int SOURCE_MODEL=4;
	private Application application;
	private String constructionTabName;
	
	private JPanel panel;
	private ButtonGroup buttonGroup;
	private JRadioButton fenceRadio;
	private JPanel fencePanel;
	private JButton drawFenceButton;
	private JRadioButton selectionRadio;
	private JRadioButton modelRadio;
	private JPanel modelPanel;
	private DataSetModelSelectionBox modelSelectionBox;
	private ArrayList<Listener> listeners;
	
	
	private I_Wizard wizard;

	private ToolAction toolAction;
	private DataSetList dataSetList;
	private ObjectList objectList;
	private FenceTool fenceTool;
	private DataSetEditor dataSetEditor;
	
	public SelectSourceStep(I_Wizard wizard, ToolAction toolAction, DataSetList dataSetList, ObjectList objectList, FenceTool fenceTool, DataSetEditor dataSetEditor, Application application, String constructionTabName){
		this.wizard=wizard;
		this.toolAction = toolAction;
		this.dataSetList = dataSetList;
		this.objectList = objectList;
		this.fenceTool = fenceTool;
		this.dataSetEditor = dataSetEditor;
		this.application=application;
		this.constructionTabName=constructionTabName;
		// The radios do not exist yet, so this only sets fenceAvailable. fenceTool must be
		// non-null here.
		updateFenceState();
		}
	
	
	/******************************************************************
	*                         Buffer Wizard Step Interface
	*------------------------------------------------------------------
	*
	*
	******************************************************************/
	
	/**
	 * On the clearing of the wizard step clear listeners
	 */
	public void clear(){
		Message.print("SelectSourceStep", "Clear");
		// Undoes the registration made in start(). Fence and model listeners are not touched here.
		objectList.removeListener(this);
		}

	/**
	 * On start wizard step add listeners
	 */
	public void start() {
		Message.print("SelectSourceStep", "Start");
		objectList.addListener(this);
		}
	/**
	 * Add a listener that is informed when the source mode is set.
	 * @param listener
	 */
	public void addListener(Listener listener) {
		if(listeners==null){
			listeners=new ArrayList<Listener>();
			}
		listeners.add(listener);
		}

	/**
	 * Remove a source listener
	 * @param listener
	 */
	public void removeListener(Listener listener) {
		if(listeners!=null){
			listeners.remove(listener);
			}
		}
	/**
	 * @return The selected model definition
	 */
	public ModelDefinition getSelectedModelDefinition() {
		// Valid only after getComponent() has built the model box, which needs a non-null
		// dataSetList. Before that this throws.
		return modelSelectionBox.getModel();
		}
	/**
	 * @return The fence tool
	 */
	public FenceTool getFenceTool() {
		return fenceTool;
		}
	/**
	 * @return Selected data set
	 */
	public I_DataSet getSelectedDataset() {
		return modelSelectionBox.getDataSet();
		}
	
	/**
	 * @return Selected objects in the dataset
	 */
	public ObjectList getSelection() {
		return objectList;
		}
	
	/**
	 * Once accessible, all three radios must already exist, because they are read without null
	 * checks. The checks run in order fence, selection, model. A selected radio whose source is
	 * empty falls through to SOURCE_NOTSET.
	 */
	private void updateSourceMode(){
		int newMode;
		if(accessible){
			if(fenceRadio.isEnabled() && fenceRadio.isSelected()){
				newMode=SOURCE_FENCE;
				}
			else if(selectionRadio.isSelected() && getSelection().size()!=0){
				newMode=SOURCE_SELECTION;
				}
			else if(modelRadio.isSelected() && getSelectedModelDefinition()!=null){
				newMode=SOURCE_MODEL;
				}
			else{
				newMode=SOURCE_NOTSET;
				}
			}
		else{
			newMode=SOURCE_NOTSET;
			}
		sourceMode=newMode;
		
		// Listeners are told on every call, even when the mode has not changed.
		if(listeners!=null){
			for(int i=0;i<listeners.size();i++){
				listeners.get(i).sourceSet(sourceMode);
				}
			}
		// The wizard re-reads isCompleted()/isEnabled() after this event, so completed must be set
		// before firing it.
		completed=sourceMode!=SOURCE_NOTSET;
		wizard.getEventManager().fireStepStatesChange();
		}
	
	
	
	
	
	/**
	 * The [Select from Selected Objects] Selection Option should be available if the ObjectList is not empty
	 */
	private void updateSelectionState() {
		// Computed even before the radio exists, so the value is ready when getComponent() builds
		// it.
		selectionAvailable=objectList.size()!=0;
		if(selectionRadio!=null){
			selectionRadio.setEnabled(selectionAvailable);
			}
		}
			
	/**
	 * The [Fence] Selection Option should be available if the FenceTool path has parts
	 */
	private void updateFenceState() {
		// A fence with zero parts disables the fence radio. A disabled radio can never produce
		// SOURCE_FENCE.
		fenceAvailable=fenceTool.getPath().getPartCount()>0;
		if(fenceRadio!=null){
			fenceRadio.setEnabled(fenceAvailable);
			}
		}	
	/**
	 * The task has been accessed
	 * @param accessible
	 */
	public void setAccessible(boolean accessible){
		// Passing false forces SOURCE_NOTSET and marks the step not completed.
		this.accessible=accessible;
		updateSourceMode();
		}
	
	/******************************************************************
	*                         Action Listener Interface
	*------------------------------------------------------------------
	*
	*
	******************************************************************/
	/**
	 * All the source Radios and Draw Fence Box need to fire the updateSourceMode() method
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Every branch except an early return from the draw-fence branch ends in
		// updateSourceMode().
		if(e.getSource()==fenceRadio) {
			//The Fence Source has been clicked
			//Enable the fence panel
			BufferWizard.setPanelEnabled(fencePanel, true);
			//Disable the model panel
			BufferWizard.setPanelEnabled(modelPanel, false);
			}
		else if(e.getSource()==selectionRadio) {
			//The Selection Source has been clicked
			
			//Disable the model panel
			BufferWizard.setPanelEnabled(modelPanel, false);
			}
		else if(e.getSource()==modelRadio) {
			//The Model radio has been clicked
			if(!modelRadio.isSelected() && getSelectedModelDefinition()!=null) {
				//A model is selected but the radio is not: click the radio again
				modelRadio.doClick();
				}
			else {
				//enable the model panel
				BufferWizard.setPanelEnabled(modelPanel, true);
				}
			}
		else if(e.getSource()==drawFenceButton) {
			//The draw fence button has been clicked
			//Get the Fence Functions
			Message.print("SelectSourceStep", "Draw Fence Button");
			AddRemovePartFunction arPart;
			// With no add/remove-part function, the method returns without updating the source
			// mode.
			if((arPart=getFenceFunctionGroup().getAddRemovePart())==null){
				return;
				}
			//Enable and run the start action
			ToolAction startAction;
			(startAction=arPart.getStartAction()).setEnabled(true);
			startAction.doAction();
			//Show the Construction Tab
			Message.print("SelectSourceStep", "Set tab 'construction' : " + constructionTabName);
			// With no application, the construction tab is simply not shown.
			if(application!=null) {
				application.getWorkspace().setElementVisible(constructionTabName);
				}
			//Select the fence source
			fenceRadio.setSelected(true);
			}
		//Update source mode
		updateSourceMode();
		}
	/**
	 * @return The edit function group of the data set editor
	 */
	public EditFunctionGroup getEditFunctionGroup(){
		ViewportFunctionManager functionManager;
		return (EditFunctionGroup) (functionManager=dataSetEditor.getFunctionManager()).findFunctionGroup("EditFunctionGroup");
		}


	
	
	
	/**
	 * @return The fence function group of the data set editor
	 */
	public FenceFunctionGroup getFenceFunctionGroup() {
		ViewportFunctionManager functionManager;
		return (FenceFunctionGroup) (functionManager=dataSetEditor.getFunctionManager()).findFunctionGroup("FenceFunctionGroup");
		}
	/******************************************************************
	*                         Get Panel Component
	*------------------------------------------------------------------
	*
	*
	******************************************************************/
	/**
	 * @return The step panel; its components are created on the first call.
	 */
	public JComponent getComponent() {
		// Built once on the first call. Each radio is created only when its collaborator is
		// non-null; for example, no fence radio exists without a toolAction.
		if(panel==null){
			buttonGroup=new ButtonGroup();
			panel = WizardStyle.getPanel();
			WizardStyle.setOuterBorder(panel);
			WizardStyle.stepTitle(panel, title);
			WizardStyle.text(panel, description,5);
			if(toolAction!=null){
				//Create the Draw Fence Button
				drawFenceButton=toolAction.createButton();
				drawFenceButton.addActionListener(this);
				//Create the fence radio button
				fenceRadio=OrbitComponents.createRadioButton(Settings.getLanguage("uif.bufferwizard.source.fence.radio","Start from fence"));
				fenceRadio.addActionListener(this);
				buttonGroup.add(fenceRadio);
				WizardStyle.component(panel, fenceRadio);
				//Create a Button Panel for the Draw Fence Button
				fencePanel=WizardStyle.getPanel();
				WizardStyle.addIndentation(fencePanel, 1);
				WizardStyle.component(fencePanel,drawFenceButton);
				//Add the Fence Panel to the step panel
				WizardStyle.component(panel,fencePanel);
				}
			if(objectList!=null){
				selectionRadio=OrbitComponents.createRadioButton(Settings.getLanguage("uif.bufferwizard.source.selection.radio","Start from Selected Objects"));
				selectionRadio.addActionListener(this);
				buttonGroup.add(selectionRadio);
				JPanel p = WizardStyle.getFlowPanel(0,0);
				p.add(selectionRadio);
				WizardStyle.component(panel, p);
				}
			if(dataSetList!=null){
				// Passing this makes modelSelected() run whenever the user picks a model.
				modelSelectionBox=new DataSetModelSelectionBox(dataSetList, this, true);
				modelSelectionBox.setHideImageTypes(true);
				
				
				modelRadio=OrbitComponents.createRadioButton(Settings.getLanguage("uif.bufferwizard.source.model.radio","Start from all objects in Model"));
				modelRadio.addActionListener(this);
				buttonGroup.add(modelRadio);
				WizardStyle.component(panel, modelRadio);
				//Create the Model Panel
				modelPanel=WizardStyle.getPanel();
				WizardStyle.addIndentation(modelPanel, 1);
				WizardStyle.component(modelPanel, modelSelectionBox.getComboBox());
				WizardStyle.component(panel,modelPanel);
				}
			// Applies the availability flags now that the radios exist.
			updateSelectionState();
			updateFenceState();
			}
		
		return panel;
		}

	
	/******************************************************************
	*                         Text Information
	*------------------------------------------------------------------
	*
	*
	******************************************************************/
	/**
	 * @return The Step Name
	 */
	public String getUserName() {
		return userName;
		}
	/**
	 * @return The Step Description
	 */
	public String getDescription() {
		return description;
		}

	/**
	 * No Help Component is available
	 */
	public JComponent getHelpComponent() {
		return null;
		}

	/******************************************************************
	*                         Wizard Step State
	*------------------------------------------------------------------
	*
	*
	******************************************************************/
	/**
	 * @return This wizard step is accessible
	 */
	public boolean isEnabled() {
		return accessible;
		}
	/**
	 * @return This wizard step is completed;
	 */
	public boolean isCompleted() {
		return completed;
		}
	/******************************************************************
	*                         I_WizardStep INterface
	*------------------------------------------------------------------
	*
	*
	******************************************************************/

	/**
	 * Method is called to state that the wizard step has been activated.
	 */
	public void activatedStep() {
		// Availability is refreshed before the mode is computed, so the mode reflects fence and
		// selection changes made while the step was inactive.
		accessible=true;
		updateSelectionState();
		updateFenceState();
		updateSourceMode();
		}

	/******************************************************************
	*                         Object List Listener Interface
	*------------------------------------------------------------------
	*
	*
	******************************************************************/
	
	public void changedObjects(ObjectList list) {
		updateSelectionState();
		updateSourceMode();
		}
	public void changedActiveObject(ObjectList list) {
		//Do Nothing
		}
	
	
	/******************************************************************
	*                         Fence Listener Interface
	*------------------------------------------------------------------
	*
	*
	******************************************************************/
	
	/**
	 * On changing the fence update the fence state
	 */
	public void changedFence(FenceTool fenceTool) {
		// The reported tool replaces the stored one, so later getPath() calls use it.
		this.fenceTool=fenceTool;
		updateFenceState();
		updateSourceMode();
		}
	
	
	/******************************************************************
	*                         Model Listener
	*------------------------------------------------------------------
	*
	*
	******************************************************************/
	/**
	 * On selecting the model, update the source mode.
	 */
	public void modelSelected(DataSetModelSelectionBox box, I_DataSet dataset, ModelDefinition model) {
		updateSourceMode();
		}

	
	/**
	 * Receives one of the SOURCE_* constants. It may be called repeatedly with the same value.
	 */
	public static interface Listener{
		/**
		 * Buffer source has been set
		 * @param source
		 */
		public void sourceSet(int source);
		
		
		
		}
	
	
	
	
	}
