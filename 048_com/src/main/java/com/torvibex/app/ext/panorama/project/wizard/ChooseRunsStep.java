/*
 * Presents the runs known to the extension server as a filterable Swing list inside a wizard step.
 * Depending on the action constant, it opens one selected run or removes the selected runs through
 * the panorama viewer. On step activation, reloadRuns fetches the declarations into
 * allDeclarations and into the list model. Typing in the search field makes doSearch rebuild a
 * filtered model from allDeclarations. Selection changes flow through handleSelectionChanged into
 * selectedRunNames, which holds full declaration names, survives filtering and decides whether the
 * step is completed; the action button's outcome is reported through updateStatus.
 */
package com.torvibex.app.ext.panorama.project.wizard;

import com.torvibex.app.ext.mapping.request.ListRunsReply;
import com.torvibex.app.ext.mapping.request.ListRunsRequest;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.tool.Components;
import com.torvibex.tool.Files;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Choose run wizard step. Allows the user to select a run from a list.
 */
public final class ChooseRunsStep extends AbstractWizardStep implements I_WizardStep2, ActionListener
{
	/** Open a run */
	public static final int ACTION_OPEN_RUN = 1;
	
	/** Remove a run */
	public static final int ACTION_REMOVE_RUN = 2;
	
	/** Select a run */
	public static final int ACTION_SELECT_RUNS = 3;
	
	/**
	 * Parent wizard, used to fire can-finish, can-cancel and step-state events after an open or a
	 * remove.
	 */
	private I_Wizard wizard;
	/**
	 * Viewer that supplies the server context and login, and that opens, checks and removes runs.
	 */
	private PanoramaViewer viewer;
	
	/**
	 * One of the ACTION_ constants; it chooses the explanatory text, the button and what a click
	 * on the button does.
	 */
	private int action;
	private boolean multiSelect;
	
	/**
	 * Filter input; its trimmed, lowercased text is matched as a substring of each run's full
	 * name.
	 */
	private JTextField searchField;
	private JList<ItemHolder> runList;
	private JButton actionButton;
	private JLabel statusLabel;
	private JLabel detailLabel;
	
	/** Selected runs */
	private ArrayList<String> selectedRunNames;
	/**
	 * Shows the no-selection text or the count of selectedRunNames, which can exceed the rows
	 * visibly selected while a filter hides some of them.
	 */
	private JLabel selectionLabel;
	/**
	 * Full, unfiltered declarations from the last reload, in server order; doSearch filters from
	 * it and getProjectFile looks names up in it.
	 */
	private ArrayList<ProjectDeclaration> allDeclarations;
	
	/** Reentrant call of handler */
	private boolean searching;
	
	
	/**
	 * Constructior for creating the wizard step
	 *
	 * @param wizard Parent wizard
	 * @param panoramaViewer Panorama viewer
	 * @param action Action constant
	 * @param multiSelect Allow multi-select
	 */
	public ChooseRunsStep(I_Wizard wizard, IPanoramaViewer panoramaViewer, int action, boolean multiSelect)
	{
		// Delegates to the full constructor, with the title and tooltip taken from language keys.
		this(wizard,
				panoramaViewer,
				Settings.getLanguage("ext_panorama.runs.choose.name", "Select Run"),
				Settings.getLanguage("ext_panorama.runs.choose.tooltip", "Choose a panorama run"),
				action,
				multiSelect);
	}
	
	
	/**
	 * Constructior for creating the wizard step. Use this constructor to set a custom name and description
	 *
	 * @param wizard Parent wizard
	 * @param panoramaViewer Panorama viewer
	 * @param stepName The step title
	 * @param stepDescription The step description
	 * @param action Action constant
	 * @param multiSelect Allow multi-select
	 */
	public ChooseRunsStep(I_Wizard wizard, IPanoramaViewer panoramaViewer, String stepName, String stepDescription, int action, boolean multiSelect)
	{
		super(wizard, stepName, stepDescription);
		
		if(panoramaViewer == null)
		{
			throw new IllegalArgumentException("ChooseRunsStep : The panorama module is null");
		}
		
		this.wizard = wizard;
		// Any viewer other than a PanoramaViewer makes this cast throw ClassCastException, so
		// callers must pass that concrete type.
		this.viewer = (PanoramaViewer)panoramaViewer;
		this.action = action;
		this.multiSelect = multiSelect;
		
		this.allDeclarations = new ArrayList<ProjectDeclaration>();
		this.selectedRunNames = new ArrayList<String>();
		
		// Captured reference through which the anonymous listeners below call back into this step.
		final ChooseRunsStep step = this;
		
		JPanel panel = WizardStyle.stepPanel();
		
		String str = Settings.getLanguage("ext_panorama.runs.choose.text", "Choose the run(s) from the list below:");
		
		WizardStyle.text(panel, str, 10);
		
		// The search field
		searchField = OrbitComponents.createSearchTextFieldBig();
		
		// Every key release re-filters the list, so deletions and edits take effect at once;
		// programmatic setText calls do not pass through this listener.
		searchField.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				step.doSearch();
			}
		});
		
		WizardStyle.components(panel, new JComponent[] {searchField}, 5);
		
		// Create the list of runs
		runList = OrbitComponents.createList();
		
		runList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Intermediate events fired while the selection is still being changed are
				// skipped; only the final state updates the stored names.
				if(e.getValueIsAdjusting())
				{
					return;
				}
				
				step.handleSelectionChanged();
			}
		});
		
		// The selection label
		selectionLabel = OrbitComponents.createLabel("");
		// Initial call with an empty list and no stored names: it sets the label to the
		// no-selection text and marks the step not completed.
		step.handleSelectionChanged();
		
		// Opening works on a single run only
		if(this.action == ACTION_OPEN_RUN)
		{
			// Opening needs exactly one selected row (see actionPerformed), so the list is limited
			// to single selection; for other actions the list keeps the mode it was created with.
			runList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		
		panel.add(OrbitComponents.createScrollPane(runList), VerticalLayout.place(5, true, true));
		
		// Number of selected runs
		panel.add(Components.assembleColumn(null, 1.0F, false, selectionLabel), VerticalLayout.place(5, true, false));
		
		if(this.action == ACTION_OPEN_RUN)
		{
			str = Settings.getLanguage("ext_panorama.runs.choose.text1", "Press the button below to open the run(s).");
			WizardStyle.text(panel, str, 10);
		}
		else if(action == ACTION_REMOVE_RUN)
		{
			str = Settings.getLanguage("ext_panorama.runs.choose.text2", "Press the button below to remove the run(s).");
			WizardStyle.text(panel, str, 10);
		}
		
		// Only open and remove get a button; for ACTION_SELECT_RUNS actionButton stays null, the
		// check below skips wiring it, and the step only collects names for getSelectedRunNames.
		if(this.action == ACTION_OPEN_RUN)
		{
			String buttonText = Settings.getLanguage("ext_panorama.runs.choose.run.open.button", "Open");
			
			actionButton = OrbitComponents.createButton(buttonText);
		}
		else if(this.action == ACTION_REMOVE_RUN)
		{
			String buttonText = Settings.getLanguage("ext_panorama.runs.choose.run.remove.button", "Remove");
			
			actionButton = OrbitComponents.createButton(buttonText);
		}
		
		if(actionButton != null)
		{
			actionButton.addActionListener(this);
			WizardStyle.button(panel, actionButton, 10);
		}
		
		statusLabel = OrbitComponents.createLabel("");
		WizardStyle.components(panel, new JComponent[] {statusLabel}, 0);
		
		detailLabel = OrbitComponents.createLabel("");
		WizardStyle.components(panel, new JComponent[] {detailLabel}, 0);
		
		WizardStyle.components(panel, new JComponent[] {OrbitComponents.createPanel(new BorderLayout())}, 5);
		
		// The content panel goes into the base component built by the superclass, which then
		// becomes this step's visible component.
		JPanel component = super.generateBasicComponent();
		
		WizardStyle.component(component, panel, VerticalLayout.place(5, true, true));
		
		super.setComponent(component);
	}
	
	
	/**
	 * Take over the selection changes from the list.
	 */
	protected final void handleSelectionChanged()
	{
		// While doSearch swaps the model and restores the selection, the resulting selection
		// events are ignored; otherwise the stored names would be rebuilt from a partial, filtered
		// list in the middle of the swap.
		if(searching == true)
		{
			return;
		}
		
		ArrayList<String> newSelectedRunNames = new ArrayList<String>();
		
		List<ItemHolder> selectedItems = runList.getSelectedValuesList();
		
		// With nothing stored yet, or with no filter text, the visible selection simply replaces
		// the stored names.
		if(this.selectedRunNames.size() == 0 || searchField.getText().trim().length() == 0)
		{
			for(int i=0; i < selectedItems.size(); i++)
			{
				ItemHolder item = selectedItems.get(i);
				
				ProjectDeclaration runItem = (ProjectDeclaration)item.getObject();
				
				newSelectedRunNames.add(runItem.getName());
			}
		}
		else
		{
			for(int i=0; i < selectedItems.size(); i++)
			{
				ItemHolder itemHolder = selectedItems.get(i);
				
				ProjectDeclaration selRunItem = (ProjectDeclaration)itemHolder.getObject();
				
				newSelectedRunNames.add(selRunItem.getName());
			}
			
			
			// With a filter active, stored names that are not rows of the current filtered model
			// are kept, so selections hidden by the filter survive. Example: stored {A, B}, the
			// filter shows A and C, and the user selects C. C comes from the list, A is dropped
			// because it is visible but unselected, and B is kept because it is hidden, giving {C,
			// B}.
			ListModel model = runList.getModel();
			
			for(int i=0; i < this.selectedRunNames.size(); i++)
			{
				String prevRunName = this.selectedRunNames.get(i);
				
				boolean found = false;
				
				for(int j=0; j < model.getSize(); j++)
				{
					ItemHolder itemHolder = (ItemHolder)model.getElementAt(j);
					
					ProjectDeclaration decl = (ProjectDeclaration)itemHolder.getObject();
					
					String runName = decl.getName();
					
					if(prevRunName.equals(runName))
					{
						found = true;
						
						break;
					}
				}
				
				if(found == false)
				{
					newSelectedRunNames.add(prevRunName);
				}
			}
		}
		
		this.selectedRunNames = newSelectedRunNames;
		
		Message.print("ChooseRunsStep", "Number of selected runs : "+this.selectedRunNames.size());
		
		if(this.selectedRunNames.size() == 0)
		{
			String text = Settings.getLanguage("ext_panorama.runs.choose.run.noselection", "No selection.");
			
			selectionLabel.setText(text);
		}
		else
		{
			String text = Settings.getLanguage("ext_panorama.runs.choose.run.selection", "Selected {1} runs.");
			text = text.replace("{1}", ""+this.selectedRunNames.size());
			
			selectionLabel.setText(text);
		}
		
		// The step counts as completed whenever at least one name is stored, including names kept
		// only because a filter hides them.
		setCompleted(this.selectedRunNames.size() > 0);
	}
	
	
	/**
	 * Set the selected run names (if a valid subset of the runs available through the viewer).
	 * 
	 * @param runNames Sub-set of runs names
	 */
	public final void setSelectedRuns(String[] runNames)
	{
		// Replaces the stored names; a null array leaves them empty. The names are matched
		// case-insensitively against full run names when reloadRuns runs on step activation.
		this.selectedRunNames.clear();
		
		if(runNames == null)
		{
			return;
		}
		
		Message.print("ChooseRunsStep", "Set Runs : "+this.selectedRunNames.size());
		
		for(int i=0; i < runNames.length; i++)
		{
			Message.print("ChooseRunsStep", " - Run =  "+runNames[i]);
			
			this.selectedRunNames.add(runNames[i]);
		}
	}
	
	
	/**
	 * This step can always proceed
	 */
	public final boolean canProceed()
	{
		return true;
	}
	
	
	/**
	 * Linear, case-insensitive search by full name that returns the array position, or -1 after
	 * logging. Callers rely on the array having the same order as the list model, so the position
	 * is also a row index.
	 */
	private static int indexOfRun(ProjectDeclaration[] declarations, String runName)
	{
		for(int i=0; i < declarations.length; i++)
		{
			if(declarations[i].getName().equalsIgnoreCase(runName) == true)
			{
				return i;
			}
		}
		
		Message.print("ChooseRunsStep", "Run '"+runName+"' not found");
		
		return -1;
	}
	
	
	/**
	 * Reload the runs into the list
	 */
	private void reloadRuns()
	{
		try
		{
			// Clearing the filter first means the model below holds every run, and
			// handleSelectionChanged at the end takes the list's selection as the stored names.
			searchField.setText("");
			
			allDeclarations.clear();
			
			I_Service service = this.viewer.getContext().getExtensionServer();
			
			String login = this.viewer.getContext().getApplication().getServerLogin().getLoginId();
			
			// Asks the extension server for the run declarations of the current login; the reply
			// is cast, so a reply of another type throws and lands in the catch below.
			ListRunsReply reply = (ListRunsReply)service.process(new ListRunsRequest(login, false));
			
			ProjectDeclaration[] declarations = reply.getProjectDeclarations();
			
			DefaultListModel<ItemHolder> model = new DefaultListModel<ItemHolder>();
			
			for(ProjectDeclaration decl : declarations)
			{
				String runName = decl.getName();
				
				// Rows show the name without its extension, while the declaration keeps the full
				// name used for matching and for the stored selection.
				runName = Files.trimExtension(runName);
				
				ItemHolder itemHolder = new ItemHolder(decl, runName);
				
				model.addElement(itemHolder);
				
				this.allDeclarations.add(decl);
			}
			
			runList.setModel(model);
			
			// Try to set the selection
			if(this.selectedRunNames.size() > 0)
			{
				// Stored names are mapped to row indices, which works because rows were added in
				// the order of the declarations array; names with no matching run are skipped.
				ArrayList<Integer> indices = new ArrayList<Integer>();
				
				for(int i=0; i < selectedRunNames.size(); i++)
				{
					int idx = indexOfRun(declarations, this.selectedRunNames.get(i));
					
					if(idx >= 0)
					{
						indices.add(idx);
					}
				}
				
				int[] ints = new int[indices.size()];
				
				for(int i=0; i < ints.length; i++)
				{
					ints[i] = indices.get(i);
				}
				
				runList.setSelectedIndices(ints);
			}
			
			// Recomputes the stored names, the label and the completed state from the list's
			// selection, since the search field is empty at this point.
			handleSelectionChanged();
		}
		catch(Exception e)
		{
			// A failure while fetching or filling is only logged; allDeclarations was already
			// cleared, so it may be empty or partly filled afterwards.
			Message.printError("ChooseRunsStep", e, "Error while filling the list of runs");
		}
	}
	
	
	/**
	 * Get the project file based on the object name
	 * 
	 * @param runName The name of the run
	 * @return The file of the run
	 */
	public final File getProjectFile(String runName)
	{
		// Case-insensitive lookup of a full run name in the last reloaded declarations; returns
		// null when no run matches, including before the first reload.
		for(int i=0; i < this.allDeclarations.size(); i++)
		{
			ProjectDeclaration decl = this.allDeclarations.get(i);
			
			String declRunName = decl.getName();
			
			if(declRunName.equalsIgnoreCase(runName) == true)
			{
				return new File(decl.getProjectFile());
			}
		}
		
		return null;
	}
	
	
	/**
	 * Do search in the list of runs
	 */
	protected final void doSearch()
	{
		// Set for the whole rebuild so that handleSelectionChanged ignores the events caused by
		// replacing the model and restoring the selection; reset at the end.
		searching = true;
		
		String searchText = searchField.getText().trim();
		
		String search = searchText.toLowerCase();
		
		ArrayList<ProjectDeclaration> declarations = new ArrayList<ProjectDeclaration>();
		
		DefaultListModel<ItemHolder> model = new DefaultListModel<ItemHolder>();
		
		for(int i=0; i < allDeclarations.size(); i++)
		{
			ProjectDeclaration decl = allDeclarations.get(i);
			
			String runName = decl.getName();
			
			String compName = runName.toLowerCase();
			
			// An empty filter keeps every run; otherwise the lowercased full name, extension
			// included, must contain the filter text. Example: typing "Nord" gives "nord", which
			// matches "Nordline.prj".
			if(search.length() > 0 && compName.contains(search) == false)
			{
				continue;
			}
			
			File file = new File(decl.getProjectFile());
			
			File parent = file.getParentFile();
			
			runName = Files.trimExtension(runName);
			
			// Unlike reloadRuns, filtered rows also receive the path of the directory two levels
			// above the project file.
			ItemHolder itemHolder = new ItemHolder(decl, runName, parent.getParent());
			
			model.addElement(itemHolder);
			
			declarations.add(decl);
		}
		
		runList.setModel(model);
		
		if(selectedRunNames.size() > 0)
		{
			ArrayList<Integer> indices = new ArrayList<Integer>();
			
			for(int i=0; i < selectedRunNames.size(); i++)
			{
				// Stored names are looked up only among the filtered runs, whose list mirrors the
				// new model's rows; names hidden by the filter get -1 and stay stored without
				// being selected in the list.
				int idx = indexOfRun(declarations.toArray(new ProjectDeclaration[0]), selectedRunNames.get(i));
				
				if(idx >= 0)
				{
					indices.add(idx);
				}
			}
			
			int[] ints = new int[indices.size()];
			
			for(int i=0; i < ints.length; i++)
			{
				ints[i] = indices.get(i);
			}
			
			runList.setSelectedIndices(ints);
		}
		
		searching = false;
	}
	
	
	/**
	 * Remove the selected run-groups.
	 */
	private void removeSelectedRuns()
	{
		try
		{
			// Works on the rows selected in the current model, so with a filter active only the
			// visible selected runs are removed, not stored names hidden by it. With no selection,
			// nothing happens.
			int[] indices = runList.getSelectedIndices();
			
			if(indices.length <= 0)
			{
				return;
			}
			
			ProjectDeclaration[] delRunItems = new ProjectDeclaration[indices.length];
			
			for(int i=0; i < delRunItems.length; i++)
			{
				ItemHolder itemHolder = runList.getModel().getElementAt(indices[i]);
				
				delRunItems[i] = (ProjectDeclaration)itemHolder.getObject();
			}
			
			Message.print("ChooseRunsStep", "Removing "+delRunItems.length+" runs");
			
			// After the viewer removes the runs, the wizard may finish but no longer cancel, and
			// the step states are refreshed.
			viewer.removeRuns(delRunItems);
			
			this.wizard.getEventManager().fireCanFinish(true);
			this.wizard.getEventManager().fireCanCancel(false);
			this.wizard.getEventManager().fireStepStatesChange();
			
			String text = Settings.getLanguage("ext_panorama.step.not.success.label", "Operation successful");
			updateStatus(0, null, text, "");
			
			// Reloading rebuilds the list from the server; names of removed runs no longer match a
			// row and drop out of the stored selection.
			reloadRuns();
		}
		catch(Exception e)
		{
			Message.printError("ChooseRunsStep", e, "Error while removing runs");
		}
	}
	
	
	public final String[] getSelectedRunNames()
	{
		// Returns a new array of full declaration names, which can include runs currently hidden
		// by the filter; it is empty when nothing is selected.
		return this.selectedRunNames.toArray(new String[0]);
	}
	
	
	public final void setFocus()
	{
		// Puts keyboard focus in the search field so that typing filters the list straight away.
		searchField.requestFocus();
	}
	

	/**
	 * Handle the wizard events.
	 */
	public final void processEvent(String eventName, Object source)
	{
		// Activation reloads the runs from the server and clears the status labels. Cancelling or
		// stopping the wizard clears the stored names, so a later use starts without a selection.
		// Deactivation does nothing.
		if(eventName.equals("activatedStep") == true)
		{
			reloadRuns();
			updateStatus(2, null, "", "");
		}
		else if(eventName.equals("deactivatedStep") == true)
		{
			;
		}
		else if(eventName.equals("cancelledWizard") == true)
		{
			this.selectedRunNames.clear();
		}
		else if(eventName.equals("stoppedWizard") == true)
		{
			this.selectedRunNames.clear();
		}
	}
	
	
	/**
	 * Take over the button action.
	 */
	public final void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		
		// Only the step's own button is handled; the action constant decides between opening and
		// removing.
		if(source == actionButton)
		{
			if(this.action == ACTION_OPEN_RUN)
			{
				ChooseRunsStep step = this;
				
				try
				{
					int[] indices = step.runList.getSelectedIndices();
					
					// Opening proceeds only with exactly one selected row; with none or with
					// several, the click does nothing.
					if(indices.length == 1)
					{
						ItemHolder itemHolder = step.runList.getModel().getElementAt(indices[0]);
						
						ProjectDeclaration decl = (ProjectDeclaration)itemHolder.getObject();
						
						PanoramaViewer panoramaViewer = step.viewer;
						
						if(decl != null)
						{
							Message.print("ChooseRunsStep", "Opening run '"+decl.getName()+"'");
						}
						else
						{
							Message.print("ChooseRunsStep", "Clearing run");
						}
						
						Project project = null;
						
						// An already open run is not opened again; only a status message is shown.
						if(ChooseRunGroupStep.isDeclarationOpen(panoramaViewer, decl) == true)
						{
							Message.print("ChooseRunsStep", "Run '"+decl.getName()+"' already open");
							
							String text = Settings.getLanguage("ext_panorama.step.run.already.open.label", "Run is already open");
							
							step.updateStatus(0, null, text, "");
						}
						else
						{
							File projectFile = new File(decl.getProjectFile());
							
							File runDir = projectFile.getParentFile();
							
							// The run directory is the parent of the project file. If it is
							// missing, or else if the project file itself is missing, a status and
							// a hint are shown instead of opening.
							if(runDir.exists() == false)
							{
								Message.print("ChooseRunsStep", "Run '"+runDir.getPath()+"' not existing!");
								
								String text = Settings.getLanguage("ext_panorama.step.run.not.existing.label", "Run not existing!");
								String text2 = Settings.getLanguage("ext_panorama.step.run.not.existing.label2", "Re-import the run or contact your supplier.");
								
								step.updateStatus(0, null, text, text2);
							}
							else
							{
								projectFile = new File(decl.getProjectFile());
								
								if(projectFile.exists() == false)
								{
									Message.print("ChooseRunsStep", "Project-file '"+projectFile.getPath()+"' not existing!");
									
									String text = Settings.getLanguage("ext_panorama.step.run.not.existing.project.file.label", "Project-file not existing!");
									String text2 = Settings.getLanguage("ext_panorama.step.run.not.existing.project.file.label2", "Re-import the run or contact your supplier.");
									
									step.updateStatus(0, null, text, text2);
								}
								else
								{
									// Opens through the helper in ChooseRunGroupStep; project
									// stays null on every branch that does not reach this call.
									project = ChooseRunGroupStep.openProject(panoramaViewer, decl, true, true);
								}
							}
						}
						
						Project proj = project;
						
						// Finishing is enabled after any attempt, successful or not. The success
						// status is set only when a project came back, and updateStatus then
						// checks that its declared project file exists.
						step.wizard.getEventManager().fireCanFinish(true);
						step.wizard.getEventManager().fireStepStatesChange();
						
						if(proj != null)
						{
							step.updateStatus(0, proj, "", "");
						}
					}
				}
				catch(Exception e2)
				{
					// Any exception during the checks or the open shows the not-successful status.
					Message.printError("ChooseRunsStep", e2, "Error while opening run");
					
					step.updateStatus(1, null, "", "");
				}
			}
			
			// The same button triggers removal when the step was created with ACTION_REMOVE_RUN.
			if(action == this.ACTION_REMOVE_RUN)
			{
				removeSelectedRuns();
			}
		}
	}
	
	
	/**
	 * Update the status depending on success or not.
	 *
	 * @param success Success or not? (0 = success, 1 = not success, 2 = no status, 3 = success message)
	 */
	private void updateStatus(int success, Project project, String status, String detail)
	{
		// Codes: 0 shows the given texts or judges the given project, 1 shows not successful, 3
		// shows successful, and anything else, such as 2, clears both labels. Example:
		// updateStatus(0, null, "Run is already open", "") shows that text with an empty detail
		// line.
		if(success == 0)
		{
			if(project == null)
			{
				statusLabel.setText(status);
				detailLabel.setText(detail);
			}
			else
			{
				// With a project, success means it has a declaration whose project file exists on
				// disk; otherwise the not-successful text is shown and the passed texts are
				// ignored.
				ProjectDeclaration decl = project.getDeclaration();
				
				if(decl != null)
				{
					File projFile = new File(decl.getProjectFile());
					
					if(projFile.exists() == true)
					{
						String stat = Settings.getLanguage("ext_panorama.step.success.label.operation", "Operation successful");
						
						statusLabel.setText(stat);
						detailLabel.setText("");
					}
					else
					{
						String stat = Settings.getLanguage("ext_panorama.step.not.success.label", "Operation not successful");
						
						statusLabel.setText(stat);
						detailLabel.setText("");
					}
				}
				else
				{
					String stat = Settings.getLanguage("ext_panorama.step.not.success.label", "Operation not successful");
					
					statusLabel.setText(stat);
					detailLabel.setText("");
				}
			}
		}
		else if(success == 1)
		{
			String stat = Settings.getLanguage("ext_panorama.step.not.success.label", "Operation not successful");
			
			statusLabel.setText(stat);
			detailLabel.setText("");
		}
		else if(success == 3)
		{
			String stat = Settings.getLanguage("ext_panorama.step.success.label.operation", "Operation successful");
			
			statusLabel.setText(stat);
			detailLabel.setText("");
		}
		else
		{
			statusLabel.setText("");
			detailLabel.setText("");
		}
	}
	
}
