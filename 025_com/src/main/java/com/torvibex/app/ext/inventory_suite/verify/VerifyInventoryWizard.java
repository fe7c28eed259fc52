/*
 * Runs a one-step wizard that puts the client into verify mode around a single VerifyStep. start
 * switches the mode on, builds or reuses the step, fills its theme list, starts verification and
 * adds navigation keystrokes. cancel and finish undo the same changes in the same order and differ
 * only in the event name sent to the step list. The step and the keystroke handler are created in
 * start, so cancel, finish, getComponent and setInventoryTheme need start to have run first.
 */
package com.torvibex.app.ext.inventory_suite.verify;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.orbitx.uif.viewport.NavigationKeystrokeWizard;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;

import javax.swing.JComponent;

public class VerifyInventoryWizard implements I_Wizard {

	private InventorySuiteClient client;
	private WizardStepList stepList;
	private WizardEventManager eventManager;
	private VerifyStep verifyStep;
        
        // Key Navigation Dialog
        private NavigationKeystrokeWizard navigationKeystrokeWizard;
	
	public VerifyInventoryWizard(InventorySuiteClient client) {
		this.client = client;
		this.stepList = new WizardStepList(this);
		this.eventManager = new WizardEventManager();
		this.verifyStep = null;
	}
	
	@Override
	public void start() {
		this.client.setVerifyInventory(true);
		this.client.getInventarisatiePanel().getDetailPanel().setWizardAssistantPanel(false);
		// The step is created on the first start and reused on later starts, and the list is
		// cleared before it is added so that repeated starts never hold it twice.
		if (this.verifyStep == null) {
			String name = Settings.getLanguage("inventarisatie_suite.verify.inventory.step.name", "Verify");
			String description = Settings.getLanguage("inventarisatie_suite.verify.inventory.step.tooltip", "Verify the objects");
			this.verifyStep = new VerifyStep(this.client, this, name, description);
		}
		this.stepList.clear();
		this.stepList.add(this.verifyStep);
		// A new keystroke handler is made on each start, replacing the one whose keystrokes the
		// previous cancel or finish removed.
		this.navigationKeystrokeWizard = new NavigationKeystrokeWizard(client.getKeyboardManager(), this);
		this.getEventManager().fireStepConfigurationChange();
		this.verifyStep.fillThemesComboModel();
		this.verifyStep.startVerification();
		this.getEventManager().fireCanCancel(true);
		this.getEventManager().fireCanFinish(true);
		this.getStepList().setStepIndex(0);
                this.navigationKeystrokeWizard.addKeystrokes();
                this.client.setExtraFunctions(true);
	}

	@Override
	public void cancel() {
		this.client.setVerifyInventory(false);
		this.client.getInventarisatiePanel().getDetailPanel().setWizardAssistantPanel(true);
		// Sends cancelledWizard to the step list before stopping verification; finish sends
		// stoppedWizard at the same point.
		this.getStepList().fireEvent("cancelledWizard", null);
		this.verifyStep.stopVerification();
		this.client.getWorkspace().setWizard(null);
                this.navigationKeystrokeWizard.removeKeystrokes();
                this.client.setExtraFunctions(false);
	}

	@Override
	public void finish() {
		this.client.setVerifyInventory(false);
		this.client.getInventarisatiePanel().getDetailPanel().setWizardAssistantPanel(true);
		this.getStepList().fireEvent("stoppedWizard", null);
		this.verifyStep.stopVerification();
		this.client.getWorkspace().setWizard(null);
                this.navigationKeystrokeWizard.removeKeystrokes();
                this.client.setExtraFunctions(false);
	}

	@Override
	public String getInternalName() {
		return "VerifyInventoryWizard";
	}

	@Override
	public String getUserName() {
		return Settings.getLanguage("inventarisatie_suite.verify.inventory.user.name", "Verify Inventory");
	}

	@Override
	public WizardStepList getStepList() {
		return this.stepList;
	}

	/**
	 * Returns the keystroke handler's component, which exists only after start has run.
	 */
	@Override
	public JComponent getComponent() {
		return this.navigationKeystrokeWizard.getWizardComponent();
	}
	
	@Override
	public JComponent getHelpComponent() {
		return null;
	}

	@Override
	public WizardEventManager getEventManager() {
		return this.eventManager;
	}
	
	public void setInventoryTheme(String inventoryTheme) {
		this.verifyStep.setInventoryTheme(inventoryTheme);
	}
}
