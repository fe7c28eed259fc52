package com.torvibex.app.torvibex.tool.buffer;

import com.torvibex.app.framework.Application;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.util.ChildWindow;
import com.torvibex.orbitx.uif.util.FenceTool;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * <b>BufferWizard</b>
 * <p/>
 * The buffer wizard. Goes through all the steps to create a buffer.
 * <p/>
 * This class is not synchronized.
 */
public class BufferWizard implements I_Wizard {

	/**
	 * The class name used for error handling.
	 */
	private final String className = "BufferWizard";

	/**
	 * The application we're currently working in.
	 */
	private Application application;

	/**
	 * The option of this wizard.
	 */
	private String option;

	/**
	 * The event manager.
	 */
	private WizardEventManager eventManager;

	/**
	 * The step list.
	 */
	private WizardStepList stepList;

	/**
	 * The wizard component.
	 */
	private JComponent component;

	/**
	 * The internal name of this wizard.
	 */
	private final String internalName = "BufferWizard";

	/**
	 * The user readable name of the buffer wizard.
	 */
	private final String userName = Settings
			.getLanguage("wizard.buffercreation.username",
					"Create a buffer around a selection.");

	/**
	 * The step where we select the source of our input data.
	 */
	private SelectSourceStep selectSourceStep;

	/**
	 * The step used to get the distance information.
	 */
	private SelectDistanceStep selectDistanceStep;

	/**
	 * The step where we do the buffer process.
	 */
	private MakeBufferStep makeBufferStep;

	/**
	 * The step where we have the user input his output request. And where we
	 * also decide which tasks to run.
	 */
	private SelectOutputStep selectOutputStep;

	/**
	 * The step where we dump our information to a result set.
	 */
	private MakeSelectionStep makeSelectionStep;

	/**
	 * The tool action this wizard is called from.
	 */
	private ToolAction toolAction;

	/**
	 * The dataset list with the dataset in. We need this when we finally
	 * produce the dataset unit.
	 */
	private DataSetList dataSetList;

	/**
	 * The object list which has the objects we buffer.
	 */
	private ObjectList objectList;

	/**
	 * The dataset editor this tool was called from.
	 */
	private DataSetEditor dataSetEditor;

	/**
	 * We use this to do most of the actual thinking for us.
	 */
	private BufferWizardLogic wizardLogic;

	/**
	 * The child window we're living in.
	 */
	private ChildWindow childWindow;

	/**
	 * Creates the wizard.
	 * <p/>
	 *
	 * @param childWindow
	 *            The child window we live in.
	 * @param useTabBackground
	 *            If the next/prev/cancel buttons should have a tab panel
	 *            background.
	 * @param toolAction
	 *            The tool action this wizard is called from.
	 * @param dataSetList
	 *            The dataset list with the datasets in.
	 * @param objectList
	 *            The object list with the spatial information objects.
	 * @param dataSetEditor
	 *            The dataset editor.
	 * @param application
	 *            The application this wizard was created in.
	 * @param option
	 *            The option which type of wizard we have created.
	 * @throws Exception
	 *             If the steps could not be prepared for some reason.
	 */
	public BufferWizard(ChildWindow childWindow, boolean useTabBackground,
			ToolAction toolAction, DataSetList dataSetList,
			ObjectList objectList, DataSetEditor dataSetEditor,
			Application application, String option) throws Exception {

		// We make the usual assignments.
		this.childWindow = childWindow;
		// The fields are assigned before prepareSteps because the steps are built from them.
		this.toolAction = toolAction;
		this.objectList = objectList;
		this.dataSetList = dataSetList;
		this.dataSetEditor = dataSetEditor;
		this.application = application;
		this.option = option;

		// And now we do our preparation.
		this.eventManager = new WizardEventManager();
		// The step list must exist before prepareSteps, which clears and fills it.
		this.stepList = new WizardStepList(this);
		this.prepareSteps();
		// The wizard panel is built only after the steps are in place.
		component = WizardStyle.wizardPanel(this, useTabBackground);
	}

	/**
	 * Sets the enabled state of all the buttons in a panel. Recursive.
	 * <p/>
	 *
	 * @param panel
	 *            The panel to work on.
	 * @param isEnabled
	 *            The enabled state of all buttons in the panel.
	 */
	public static void setPanelEnabled(JPanel panel, boolean isEnabled) {
		// Only JPanel children are descended into; any other container is enabled or disabled
		// itself while its children stay as they are.
		Component[] components = panel.getComponents();
		for (int index = 0; index < components.length; index++) {
			if (components[index] instanceof JPanel) {
				setPanelEnabled((JPanel) components[index], isEnabled);
			} else {
				Component component = components[index];
				component.setEnabled(isEnabled);
			}
		}
	}

	/**
	 * Starts the wizard.
	 * <p/>
	 */
	public void start() {

		// We'll starte the first step.
		selectSourceStep.start();

		// We adjust the buttons.
		this.getEventManager().fireStepConfigurationChange();
		// The source step is started and the buttons updated before the wizard moves to step 0.
		this.eventManager.fireCanCancel(true);

		// We go to the first step.
		stepList.setStepIndex(0);

	}

	/**
	 * Prepares all the different steps.
	 * <p/>
	 *
	 * @throws Exception
	 *             If something went wrong.
	 */
	public void prepareSteps() throws Exception {

		// We start the fence tool.
		FenceTool fenceTool = FenceTool.getInstance();
		// The shared fence tool is opened on the editor before the source step is created. The
		// source step then listens for its fences.
		fenceTool.open(dataSetEditor);

		// The first step.
		selectSourceStep = new SelectSourceStep(this, toolAction, dataSetList,
				objectList, fenceTool, dataSetEditor, application, option);
		fenceTool.addListener(selectSourceStep);

		// Create all the other steps.
		selectDistanceStep = new SelectDistanceStep(this);
		makeBufferStep = new MakeBufferStep(this);
		selectOutputStep = new SelectOutputStep(this);
		makeSelectionStep = new MakeSelectionStep(this, dataSetList);

		// We create the wizard logic, so we can call it.
		wizardLogic = new BufferWizardLogic(this, selectSourceStep,
				selectDistanceStep, makeBufferStep, selectOutputStep,
				makeSelectionStep, dataSetEditor, objectList, dataSetList);

		// We add them to the step list.
		stepList.clear();
		// The order of these adds is the step order: source, distance, buffer, output, selection.
		// Index 0, used by start, is the source step.
		stepList.add(selectSourceStep);
		stepList.add(selectDistanceStep);
		stepList.add(makeBufferStep);
		stepList.add(selectOutputStep);
		stepList.add(makeSelectionStep);

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.torvibex.tool.wizard2.I_Wizard#clear()
	 */
	public void clear() {
		// wizardLogic is null until prepareSteps has run, which is why clear checks for it.
		if (wizardLogic != null)
			wizardLogic.clear();
	}

	/**
	 * Cancels the wizard.
	 * <p/>
	 */
	public void cancel() {

		Message.print(className, "Cancelling..");
		// Unlike clear, cancel assumes prepareSteps has completed.
		wizardLogic.clear();
		selectSourceStep.clear();

		// A wizard without a child window is only cleared, not hidden.
		if (childWindow != null)
			childWindow.setVisible(false);

	}

	/**
	 * Finishes the wizard.
	 * <p/>
	 */
	public void finish() {
		// Finishing does exactly what cancelling does: it clears the state and hides the window.
		cancel();
	}

	/**
	 * Returns this wizard's internal name.
	 *
	 * @return The internal wizard name.
	 */
	public String getInternalName() {
		return internalName;
	}

	/**
	 * Returns this wizard's user readable name.
	 *
	 * @return The user readable name of the wizard.
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Returns the step list.
	 *
	 * @return The wizard step list.
	 */
	public WizardStepList getStepList() {
		return stepList;
	}

	/**
	 * Returns the wizard component.
	 *
	 * @return The wizard component.
	 */
	public JComponent getComponent() {
		return component;
	}

	/**
	 * Returns a help component for this wizard. Since this doesn't use one we
	 * make sure to return null.
	 *
	 * @return null.
	 */
	public JComponent getHelpComponent() {
		return null;
	}

	/**
	 * Returns the event manager.
	 *
	 * @return The wizard's event manager.
	 */
	public WizardEventManager getEventManager() {
		return eventManager;
	}

}
