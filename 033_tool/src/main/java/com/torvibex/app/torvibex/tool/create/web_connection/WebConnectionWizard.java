/*
 * Runs a three-step wizard (resource, configuration, finish) and, on finish, saves the configured
 * definitions as a text file chosen by the user. A temporary client opens that file so a
 * descriptor can be written beside it. The main client then opens the dataset, and the dataset is
 * selected and shown in the dataset list. The resource step reports completeness through the
 * listener callback, which enables Finish and unlocks the later steps. The start method must be
 * called to reset the steps before the wizard is shown.
 */
package com.torvibex.app.torvibex.tool.create.web_connection;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.WizardEventManager;
import com.torvibex.tool.wizard2.WizardStepList;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JComponent;

public class WebConnectionWizard implements ResourceStep.Listener, I_Wizard {

	/**
	 * Used as the source tag in every log and error message of this class.
	 */
	private static String internalName = "WebConnectionWizard";

	/**
	 * Used for both the default file name and the chooser filter; the descriptor path is derived
	 * from the chosen name by swapping this extension for "ord".
	 */
	public static String WEB_EXTENSION = "otm";
	public static String WEB_DESCRIPTION = "Orbit Tile Map Service format";

	private I_OrbitClient orbitClient;
	private DataSetList dataSetList;
	private UIFDesktop desktop;
	private ToolAction toolAction;

	private WizardEventManager eventManager;
	private WizardStepList stepList;

	private Component parentComponent;

	// Steps
	private ResourceStep resourceStep;
	private ConfigurationStep configurationStep;
	private FinishStep finishStep;

	public WebConnectionWizard(I_OrbitClient orbitClient, DataSetList dataSetList, //
			UIFDesktop desktop, ToolAction toolAction) {
		this.orbitClient = orbitClient;
		this.dataSetList = dataSetList;
		this.desktop = desktop;
		this.toolAction = toolAction;
		eventManager = new WizardEventManager();
		stepList = new WizardStepList(this);

		// The resource step must exist before the configuration step, which is built on it and
		// reads from it.
		resourceStep = new ResourceStep(this, orbitClient, desktop);
		resourceStep.addListener(this);
		configurationStep = new ConfigurationStep(this, resourceStep);
		finishStep = new FinishStep(this, toolAction);

		// Initialize wizard
		stepList.clear();
		// The order of these adds fixes the step indices, so index 0 selected in start is the
		// resource step.
		stepList.add(resourceStep);
		stepList.add(configurationStep);
		stepList.add(finishStep);
	}

	public void setParentComponent(Component parent) {
		this.parentComponent = parent;
	}

	/**
	 * Called by the resource step; false both disables Finish and locks the configuration and
	 * finish steps again.
	 */
	@Override
	public void dispatchCompleted(boolean completed) {
		// Can finish
		eventManager.fireCanFinish(completed);

		// Set accessible
		configurationStep.setAccessible(completed);
		finishStep.setAccessible(completed);
	}

	public void start() {
		// All three steps are cleared before the configuration-change event so listeners redraw
		// from an empty state.
		resourceStep.clearStep();
		configurationStep.clearStep();
		finishStep.clearStep();
		getEventManager().fireStepConfigurationChange();
		eventManager.fireCanCancel(true);
		stepList.setStepIndex(0);
	}

	/**
	 * Has no body; finish calls it after a successful save.
	 */
	public void cancel() {
	}

	/**
	 * Opens the file for writing, so an existing file is replaced by these lines. Each line ends
	 * with the platform separator. Errors are only logged, so the caller
	 * continues after a failed write.
	 */
	private static void writeLines(File file, String[] lines) {
		try {
			BufferedOutputStream bos = //
			new BufferedOutputStream(new FileOutputStream(file, false));

			// Write lines
			if (lines != null) {
				for (int i = 0; i < lines.length; i++) {
					// getBytes uses the platform default charset.
					bos.write((lines[i]).getBytes());
					bos.write(System.getProperty("line.separator").getBytes());
				}
			}
			bos.flush();
			bos.close();
		} catch (Exception e) {
			Message.printError(internalName, e, //
			"Error while write omt file.");
		}
	}

	/**
	 * Any exception is logged and shown as a generic error dialog, and the finally block clears
	 * the busy cursor on every exit, including the early returns.
	 */
	public void finish() {
		try {
			Message.print(internalName, "Start creating web resource");

			// Get definitions
			String[] definitions = configurationStep.getDefinitions();
			// A null result means no usable definitions, so nothing is written and no file dialog
			// is shown.
			if (definitions == null) {
				Message.printError(internalName, "The web resource can't be created!");
				String title = Settings.getLanguage("uif.webresource.wizard.title", "Create new web resource");
				String message = Settings.getLanguage("uif.webresource.wizard.message", "The web resource can't be created!");
				MessageDialog.showErrorDialog(getComponent(), message, title);
				return;
			}

			// Get the name
			String name = resourceStep.getName();
			Message.print(internalName, "New name of the web resource is '" + name + "'");

			// Filename
			String filename;
			// For example, a last location "/data" and name "roads" gives "/data/roads.otm";
			// without a last location it is "roads.otm", relative to the working directory.
			String path = FileSelection.getLastLocation();
			if (path != null) {
				filename = path + "/" + name + "." + WEB_EXTENSION;
			} else {
				filename = name + "." + WEB_EXTENSION;
			}
			File file = new File(filename);

			// Create file selection
			String title = Settings.getLanguage("uif.webresource.wizard.title", //
			"Create new web resource");

			// Create extensions and descriptions
			String[] extensions = new String[] { WEB_EXTENSION };
			String[] descriptions = new String[] { WEB_DESCRIPTION };

			// Show dialog
			filename = FileSelection.selectWriteFile(//
			title, parentComponent, file.getPath(), extensions, descriptions);
			// A cancelled chooser returns quietly, with no message.
			if (filename == null) {
				return;
			}
			Message.print(internalName, "Create otm file = " + filename);

			// Create omt file
			file = new File(filename);
			// Stores the chosen folder so the next file selection starts there.
			FileSelection.setLastLocation(file.getParentFile());
			CursorManager.setBusyCursor();
			Message.print(internalName, "Write otm file with '" + definitions.length + "' definitions");
			writeLines(file, definitions);

			// Create temp client
			Message.print(internalName, "Create and open new temp client");
			// The separate client opens the new file only to read its description and model
			// definitions for the descriptor.
			I_OrbitClient client = OrbitClientFactory.create();
			client.open();

			// Open dataset
			Message.print(internalName, "Open new dataset");
			I_DataSet dataSet = client.openDataSet(filename);

			// Get crs and set crs
			String crs = resourceStep.getCRSDataSet();
			Message.print(internalName, "CRS is '" + crs + "'");
			// With a CRS, the code must resolve it; an unknown code throws, so the catch block
			// reports the failure after the file has already been written. Without a CRS, the else
			// branch writes the same descriptor without setting one.
			if (crs != null) {
				CRS foundedCRS = CRSFactory.findCRS(crs);
				if (foundedCRS == null) {
					throw new RuntimeException("WebConnectionWizard : Can't find the crs");
				}

				// Save desription
				String fileDesParam = Files.replaceExtension(filename, "ord");
				Message.print(internalName, "Saving resource descriptor '" + fileDesParam + "'");
				DataSetDescription desc = dataSet.getDataSetDescription();
				desc.setCRS(crs);

				// Set the user name
				String displayName = resourceStep.getDisplayName();
				// A blank display name keeps the user name already held by the description.
				if (displayName.trim().length() != 0) {
					desc.setUserName(displayName);
				}
				ResourceDescriptor.writeFile(fileDesParam, desc, dataSet.getModelDefinitions());
			} else {
				// Save desription
				String fileDesParam = Files.replaceExtension(filename, "ord");
				Message.print(internalName, "Saving resource descriptor '" + fileDesParam + "'");
				DataSetDescription desc = dataSet.getDataSetDescription();

				// Set the user name
				String displayName = resourceStep.getDisplayName();
				if (displayName.trim().length() != 0) {
					desc.setUserName(displayName);
				}

				ResourceDescriptor.writeFile(fileDesParam, desc, dataSet.getModelDefinitions());
			}

			// Open in orbit client
			Message.print(internalName, "Open dataset in orbit client");
			// The main client opens the dataset by the name the temporary client reported, after
			// the descriptor has been written.
			I_DataSet myDataset = orbitClient.openDataSet(dataSet.getDataSetName());

			// Close the temp client
			Message.print(internalName, "Close the temp client");
			client.close();

			// Fire change event
			Message.print(internalName, "Fire change event");
			myDataset.fireChangeEvent();

			// Show dataset
			Message.print(internalName, "Show dataset in datasetlist");
			// The dataset is selected and made visible only if a list was supplied and it holds an
			// item with that dataset name.
			if (dataSetList != null && myDataset != null) {
				name = myDataset.getDataSetName();
				if (name != null) {
					DataSetItem item = dataSetList.find(name);
					if (item != null) {
						Message.print(internalName, "DataSetItem '" + item.getDataSetName() + "' has found!");
						dataSetList.setSelected(item);
						item.setVisible(true);
						dataSetList.refreshDisplay();
					}
				}
			}

			cancel();

			// Done
			Message.print(internalName, "Creating web resource is done");

			// Launch the properties editor for the finish step editor
			if (finishStep.isOpenPropertiesChecked()) {
				finishStep.getOpenPropertiesAction().doAction();
			}
		} catch (Exception e) {
			Message.printError(internalName, e, "Error while saving web resource.");
			MessageDialog.showErrorDialog("Error saving web resource.");
		} finally {
			CursorManager.clearBusyCursor();
		}
	}

	public String getInternalName() {
		return internalName;
	}

	public String getUserName() {
		return Settings.getLanguage("wizard.web.resource.username", "Create new web resource connection");
	}

	@Override
	public WizardStepList getStepList() {
		return stepList;
	}

	public JComponent getComponent() {
		// Each call asks WizardStyle for a panel built around this wizard, without the option
		// given as false.
		return WizardStyle.wizardPanel(this, false);
	}

	public JComponent getHelpComponent() {
		return null;
	}

	@Override
	public WizardEventManager getEventManager() {
		return eventManager;
	}

}
