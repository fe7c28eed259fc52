package com.torvibex.tool.wizard2;

import com.torvibex.tool.wizard2.container.NavigationComponent;
import com.torvibex.tool.wizard2.container.OverviewComponent;

import javax.swing.JComponent;

/**
 * A wizard made of a list of steps, shown by its context. Finishing or cancelling informs the
 * steps ("stoppedWizard" or "cancelledWizard") and asks the context to close the wizard.
 */
public class StandardWizard implements I_Wizard {

	/**
	 * Shows the wizards.
	 */
	public interface Context {
		/**
		 * Show a wizard.
		 * @param wizard the wizard
		 * @param component the component to show, or null to close the wizard
		 */
		void showWizard(StandardWizard wizard, JComponent component);

		/** @return true if the wizard is being shown */
		boolean isShowingWizard(StandardWizard wizard, JComponent parent);
	}

	private Context context;
	private String internalName;
	private String userName;
	private JComponent helpComponent;
	private WizardEventManager eventManager;
	private WizardStepList stepList;
	private I_WizardStep[] steps = new I_WizardStep[0];
	private NavigationComponent navigationComponent;
	private JComponent component;

	/**
	 * @param context the context showing the wizard
	 * @param internalName the name identifying the wizard
	 * @param userName the name shown to the user
	 * @param helpComponent the help shown beside the wizard, or null
	 */
	public StandardWizard(Context context, String internalName, String userName, JComponent helpComponent) {
		this.context = context;
		this.internalName = internalName;
		this.userName = userName;
		this.helpComponent = helpComponent;
		eventManager = new WizardEventManager();
		stepList = new WizardStepList(this);
		navigationComponent = new NavigationComponent(this);
		component = WizardStyle.wizardPanel(this, new OverviewComponent(this), navigationComponent);
	}

	/** Set the steps of the wizard */
	public void setSteps(I_WizardStep[] steps) {
		this.steps = steps;
		stepList.clear();
		for (I_WizardStep step : steps) stepList.add(step);
		eventManager.fireStepConfigurationChange();
	}

	public I_WizardStep[] getSteps() {
		return steps;
	}

	public NavigationComponent getNavigationComponent() {
		return navigationComponent;
	}

	@Override
	public void start() {
		eventManager.fireStepConfigurationChange();
		if (stepList.size() > 0) stepList.setStepIndex(0);
	}

	@Override
	public void finish() {
		stepList.fireEvent("stoppedWizard", null);
		context.showWizard(this, null);
	}

	@Override
	public void cancel() {
		stepList.fireEvent("cancelledWizard", null);
		context.showWizard(this, null);
	}

	@Override
	public WizardStepList getStepList() {
		return stepList;
	}

	@Override
	public WizardEventManager getEventManager() {
		return eventManager;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public String getInternalName() {
		return internalName;
	}

	@Override
	public JComponent getHelpComponent() {
		return helpComponent;
	}

	@Override
	public JComponent getComponent() {
		return component;
	}
}
