package com.torvibex.app.ext.panorama.project.wizard;

import com.torvibex.app.ext.mapping.request.ListRunsReply;
import com.torvibex.app.ext.mapping.request.ListRunsRequest;
import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.tool.Files;
import com.torvibex.tool.Strings;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.io.FileSystem;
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
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Wizard-Step that presents the form to choose a list of runs, to be opened or removed.
 * <br/>This step is used with two situations: 1) it's opened when the button 'opening run' is selected, in this case the top label
 * 'Opening run' is presented; 2) it's opened when the button 'removing run' is selected, in this case the top label will be
 * 'Removing run' and multiple run-select and remove functionality is enabled.
 *
 */
public final class ChooseRunStep extends AbstractWizardStep implements I_WizardStep2, ActionListener, MouseListener, ListSelectionListener {

    /**Action-mode when step is used to open a run. */
    public static final int ACTION_OPEN_RUN = 1;
    /** Action-mode when step is used to remove a run. */
    public static final int ACTION_REMOVE_RUN = 2;

    /**
     * Both titles default to the same text but use separate language keys.
     */
    private static final String openRunTitle = Settings.getLanguage("ext_panorama.run.open.name","Select Run");
    private static final String removeRunTitle = Settings.getLanguage("ext_panorama.run.remove.name","Select Run");


    private I_Wizard wizard;
    /** Module owning the current step. */
    private PanoramaViewer viewer;
    /** Action-mode, see constants. */
    private int action;

    private JTextField searchText;
    /** List of runs. */
    private JList<ItemHolder> runList;
    /** The main activating button. */
    private JButton actionButton;
    private JButton replaceButton;
    /** Detail sub-panel shown underneath the list.  */
    private JPanel detailPanel;
    /** Title label shown in the detail-panel. */
    private JLabel titleLabel;
    /** Detail label shown in the detail-panel. */
    private JLabel detailLabel;
    /** List of available run-declarations. */
    private ArrayList<ProjectDeclaration> declarations;


    /**
     * Initialize the step.
     * @param wizard The wizard owning this step.
     * @param viewer The viewer opening the step.
     * @param action Opening action-mode, see constants.
     */
    public ChooseRunStep(I_Wizard wizard, PanoramaViewer viewer, int action){
	// Any action other than ACTION_OPEN_RUN gets the remove title and tooltip.
	this( wizard, viewer, action==ACTION_OPEN_RUN?openRunTitle:removeRunTitle,
	        action==ACTION_OPEN_RUN?viewer.getMappingLanguage("run.open.tooltip","Open Mobile Mapping Run"):
                        viewer.getMappingLanguage("run.remove.tooltip","Remove Mobile Mapping Run"),
	        action);
    }

    /**
     * Constructor internally used to setup the step.
     * @param wizard The wizard owning this step.
     * @param viewer The viewer opening the step.
     * @param title The title of the step.
     * @param tooltip The tooltip of the step.
     * @param action Opening action-mode, see constants.
     */
    public ChooseRunStep(I_Wizard wizard, PanoramaViewer viewer, String title, String tooltip, int action){

        // Basic initialize
        super( wizard, title, tooltip);
        // The step needs the viewer for its server, project and run operations.
        if (viewer==null)throw new IllegalArgumentException("ChooseRunStep : The panorama module is null");
        this.wizard = wizard;
        this.viewer = viewer;
        this.action = action;
        declarations = new ArrayList<ProjectDeclaration>();


        // Create sub components
        final ChooseRunStep step = this;

        // Search text-field
        JPanel panel = null;
        panel = WizardStyle.stepPanel();

        searchText = OrbitComponents.createSearchTextFieldBig();
        searchText.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // The list is filtered again after every key release.
                step.doSearch();
            }
        });
        WizardStyle.components(panel, new JComponent[]{searchText}, 10);

        // List of available runs.
        runList = OrbitComponents.createList();
        runList.addListSelectionListener(step);
        // Open mode allows one run to be selected; every other mode allows several, for removal.
        if (step.action==ACTION_OPEN_RUN)runList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        else runList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        runList.addMouseListener(step);
        panel.add(OrbitComponents.createScrollPane(runList), VerticalLayout.place(5, true, true));

        // The main activating button.
        if (step.action==ACTION_OPEN_RUN)actionButton = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.run.open.button","Open"));
        else actionButton = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.run.remove.button","Remove"));
        actionButton.addActionListener(step);
        WizardStyle.button(panel, actionButton, 5);

        // Top status label.
        titleLabel = OrbitComponents.createLabel("");
        WizardStyle.components(panel, new JComponent[]{titleLabel}, 0);

        // Detail label.
        detailLabel = OrbitComponents.createLabel("");
        WizardStyle.components(panel, new JComponent[]{detailLabel}, 0);

        // The replace run button
        replaceButton = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.run.replace.button", "Replace Run"));
        replaceButton.addActionListener(step);

        // The detail panel to show label and button to open project
        detailPanel = OrbitComponents.createPanel(new BorderLayout());
        WizardStyle.components(panel, new JComponent[]{detailPanel}, 5);

        // Set the outer panel
        JPanel outerPanel = super.generateBasicComponent();
        // Add the main panel
        WizardStyle.component( outerPanel, panel, VerticalLayout.place(5, true, true));
        // Finally set the outer panel
        super.setComponent(outerPanel);

    }

    /**
     * Check if the panel can proceed to next step.
     * @return Always true.
     */
    public final boolean canProceed(){

        // The step never blocks moving on; finishing and cancelling are driven through the event
        // manager instead.
        return true;
    }


    public final void setFocus() {
        searchText.requestFocus();;
    }

    /**
     * Populate the list of runs, read from the list of run in the Panorama module.
     */
    private void populateRunList(){

        try{
            searchText.setText("");
            declarations.clear();
            I_Service service = viewer.getContext().getExtensionServer();
            String loginId = viewer.getContext().getApplication().getServerLogin().getLoginId();
            ListRunsReply reply = (ListRunsReply) service.process(new ListRunsRequest(loginId,false));
            ProjectDeclaration[] list = reply.getProjectDeclarations();

            // Check if there is an already opened run
            int index = -1;
            // Finds the first declaration whose project file, after meta mappings are replaced,
            // equals the open project's path, ignoring case. Its index is valid for the list
            // because the model below is filled from the same array in the same order.
            for(int i=0; i<list.length; i++){
                ProjectDeclaration declaration = list[i];
                Project project = viewer.getContext().getProject();
                boolean open = project!=null && declaration!=null && project.getProjectFile()!=null
                        && Settings.replaceMetaMappings(declaration.getProjectFile()).equalsIgnoreCase(project.getProjectFile().getPath());
                if (open){
                    index = i;
                    break;
                }
            }

            // Set the models
            DefaultListModel m = new DefaultListModel();
            for(ProjectDeclaration d : list){

                File f = new File(d.getProjectFile());
                File parent = f.getParentFile();
                // Each entry shows the run name without its extension and the grandparent folder
                // of the project file. Example: ".../runs/Run01/project.omr" shows "Run01" and
                // ".../runs".
                m.addElement(new ItemHolder(d, Files.trimExtension(d.getName()), parent.getParent()));
                // The full list is kept so that doSearch can filter it without asking the server
                // again.
                declarations.add(d);
            }
            runList.setModel(m);

            // Set selection index
            if (index>=0){
                // Selecting fires valueChanged, which enables the action button; without an open
                // run the button stays disabled until the user selects one.
                runList.setSelectedIndex(index);
                runList.ensureIndexIsVisible(index);
            }
            else{
                actionButton.setEnabled(false);
            }
        }
        catch(Exception e){
            // On failure the error is logged and the step stays usable with the list as it was
            // left.
            Message.printError("ChooseRunStep",e, "Error while filling the list of runs");
        }
    }

    /**
     * Process the search text and change the list accordingly.
     */
    protected final void doSearch(){

        // Initialize
        String search = searchText.getText().trim();
        // Matching is a case-insensitive substring test, and an empty search shows every run.
        // Example: "run0" matches "Run01.omr".
        String searchLow = search.toLowerCase();
        DefaultListModel m = new DefaultListModel();

        // Add the matching runs to the model
        for(int i=0; i<declarations.size(); i++){
            ProjectDeclaration d = declarations.get(i);
            String name = d.getName();
            String nameLow = name.toLowerCase();
            if (searchLow.length()==0 || nameLow.contains(searchLow)){
                File f = new File(d.getProjectFile());
                String parent = f.getParentFile().getParent();
                m.addElement(new ItemHolder(d, Files.trimExtension(name), parent));
            }
        }
        // A new model replaces the filtered list, and the current selection is cleared with it.
        runList.setModel(m);
    }

    /**
     * Open the currently selected run.
     */
    private void openSelectedRun(){

        try{

            // Clearing the labels first matters: the later checks on the title text treat a
            // non-empty title as "an error message was already shown during this call".
            showStatus(2, null, "", "", false);

            // Retrieve the declaration.
            ItemHolder item = runList.getSelectedValue();
            if (item==null) return;
            ProjectDeclaration d = (ProjectDeclaration) item.getObject();

            Project p = null;

            // Open the project
            if (d!=null){
                Message.print("ChooseRunStep", "Opening run '" + d.getName() + "'");
            }
            else{
                Message.print("ChooseRunStep", "Clearing run");
            }
            // An already open run is not opened again; the user only gets a message.
            if (ChooseRunGroupStep.isDeclarationOpen(viewer, d)){
                Message.print("ChooseRunStep", "Run '" + d.getName() + "' already open");
                showStatus(0, null, Settings.getLanguage("ext_panorama.step.run.already.open.label","The run is already opened"), "", false);
            }
            else if (!FileSystem.fileExists(d.getProjectFile())){
                Message.print("ChooseRunStep", "Run '" + d.getProjectFile() + "' not existing!");
                // Passing true with a non-empty detail shows the replace button, so the user can
                // point the run to another location.
                showStatus(0, null, Settings.getLanguage("ext_panorama.step.data_path.not_found.label","The run data path cannot be found") + " : ", d.getProjectFile(), true);
            }
            else{
                // The project-file flag of the declaration is refreshed before it is read, so the
                // check reflects the disk now.
                d.updateProjectFileExists();
                if (!d.getProjectFileExists()){
                    Message.print("ChooseRunStep", "Project-file '" + d.getProjectFile() + "' not existing!");
                    showStatus(0, null,
                            Settings.getLanguage("ext_panorama.step.run.not.existing.project.file.label","Project-file cannot be found!"),
                            Settings.getLanguage("ext_panorama.step.run.not.existing.project.file.label2","Re-import the run or contact your supplier."), true);
                }
                else{
                    p = ChooseRunGroupStep.openProject(viewer,d,true,true);
                    // Write down the log object (used to log down opening actions)
                    if (p!=null){
                        String user = this.viewer.getContext().getApplication().getUserLoginName();
                        MappingUtil.writeOpenLogObject(p.getProjectDirectory(), user);
                        // The open is logged into the project directory before the "OptimizeRun"
                        // wizard is opened.
                        this.viewer.getContext().openWizard("OptimizeRun",null);
                    }
                }
            }

            // A failed open leaves the wizard cancelable but not finishable; a successful open
            // allows finishing and blocks cancelling.
            if (p==null){
                wizard.getEventManager().fireCanFinish(false);
                wizard.getEventManager().fireCanCancel(true);
                wizard.getEventManager().fireStepStatesChange();
            }
            else{
                wizard.getEventManager().fireCanFinish(true);
                wizard.getEventManager().fireCanCancel(false);
                wizard.getEventManager().fireStepStatesChange();
            }

            if (p==null){
                // A non-empty title means one of the branches above already reported why the open
                // failed, so that message is kept instead of the generic failure.
                if (titleLabel.getText().length()!=0) return; // Error occurred
                showStatus(1, null, "", "", false);
            }
            else{
                // Additional checking for local projects
                if (p.getType() instanceof LocalProject){
                    // A local project with no data bounds is reported as open but without data,
                    // unless an error was already shown.
                    if (viewer.getProjectDataType().getDataBounds()==null){
                        if (titleLabel.getText().length()!=0) return; // Error occurred
                        showStatus(0, null, "Run is open.", "But no data found!", false);
                        return;
                    }
                }
                // Success is shown only when no message was set during this call.
                if (titleLabel.getText().length()==0) showStatus(0, p, "", "", false);
            }
        }
        catch(Exception e){
            Message.printError("ChooseRunStep",e, "Error while opening run");
            // Any exception ends with the generic failure message.
            showStatus(1, null, "", "", false);
        }
    }

    public final void processEvent(String event, Object data) {


        // A step is getting loaded
        if (event.equals("activatedStep")){

            // The list is reloaded from the server and the search text cleared every time the step
            // is activated.
            populateRunList();

            // Update the detail panel
            showStatus(2, null, "", "", false);
        }

        // When a step is removed
        if (event.equals("deactivatedStep")){
        }

        // The wizard is cancelled
        if (event.equals("cancelledWizard")){

        }

        // The wizard is finished
        if (event.equals("stoppedWizard")){
        }


    }

    @Override
    public final void actionPerformed(ActionEvent ae) {

        // The activating button is pressed
        if (ae.getSource()==actionButton){
            if (action==ACTION_OPEN_RUN) openSelectedRun();
            // Remove the selected run(s)
            if (action==ACTION_REMOVE_RUN){

                try{

                    showStatus(2, null, "", "", false);

                    // Get the list of selected declarations
                    List<ItemHolder> selhold = runList.getSelectedValuesList();
                    for(int i=0; i<selhold.size(); i++){
                        ItemHolder holder = selhold.get(i);
                        Object o = holder.getObject();
                        if (o==null) continue;
                        ProjectDeclaration d = (ProjectDeclaration) o;
                        // Remove the run
                        Message.print("ChooseRunStep", "Removing run '" + d.getName() + "'");

                        // Run already open?
                        if (ChooseRunGroupStep.isDeclarationOpen(viewer, d)){
                                Message.print("ChooseRunStep", "Run '" + d.getName() + "' is open");
                                String t = Settings.getLanguage("ext_panorama.remove.run.title","Remove run");
                                String mess = Settings.getLanguage("ext_panorama.remove.run.message1","You are about to remove the currently opened run.");
                                mess +="\n";
                                mess +=Settings.getLanguage("ext_panorama.remove.run.message2","If continued this run will be closed and removed.");
                                int res = MessageDialog.showQuestionDialog(viewer.getComponent(), mess, t, 2);
                                // Only a result of 1 goes ahead. Any other answer skips this run
                                // alone, and the remaining selected runs are still processed.
                                if (res!=1) continue;
                                Message.print("ChooseRunStep", "Closing the current run");
                                viewer.closeCurrentProject();
                        }
                        viewer.removeRun(d);
                    }
                    // Finishing is enabled and cancelling disabled after the loop, even when every
                    // selected run was skipped.
                    wizard.getEventManager().fireCanFinish(true);
                    wizard.getEventManager().fireCanCancel(false);
                    wizard.getEventManager().fireStepStatesChange();
                    populateRunList();
                    // This must follow populateRunList, because re-selecting the open run there
                    // fires valueChanged, which clears the detail panel again.
                    showStatus(3, null, "", "", false);
                }
                catch(Exception e){
                    Message.printError("ChooseRunStep",e, "Error while removing run");
                    // On failure the wizard buttons keep their state and the detail panel stays
                    // cleared.
                    return;
                }
            }
        }
        if (ae.getSource()==replaceButton){
            // Ask for a run location.
            String selFile = FileSelection.selectReadFile(Settings.getLanguage("ext_panorama.run.replace.dialog.title", "Replace run"), null, null, null);
            if (selFile==null){
                return;
            }
            File selFile2 = new File(selFile);
            String selFileName = selFile2.getName();
            // Only files with the extension ".omr" (any case) or exactly named
            // "panorama_positions.ovf" are accepted as run locations.
            if (selFileName.toLowerCase().endsWith(".omr") || selFileName.equals("panorama_positions.ovf")){
                // Get the current selected run declaration.
                ItemHolder item = runList.getSelectedValue();
                // The replace button is only placed in the detail panel after opening the selected
                // run failed, and any selection change clears that panel through valueChanged, so
                // the failed run is still the selection here.
                ProjectDeclaration dec = (ProjectDeclaration) item.getObject();
                if (dec==null){
                    Message.printError("ChooseRunStep", "No run declaration");
                    showStatus(1, null, "", "", false);
                    return;
                }

                ProjectDeclaration[] runs = viewer.getRuns();
                if (runs==null){
                    Message.printError("ChooseRunStep", "No existing runs");
                    showStatus(1, null, "", "", false);
                    return;
                }

                // Checks that the location of the selected run is not already in use
                File f = selFile2.getParentFile();
                // The folder of the chosen file becomes the name of the new run. Example:
                // ".../Run02/panorama_positions.ovf" gives "Run02".
                String fname = f.getName();
                for (int i = 0; i<runs.length; i++){
                    ProjectDeclaration d = runs[i];
                    String dname = d.getName();
                    // The location check only runs when an existing run already has the same name
                    // as the new folder.
                    if (!dname.equalsIgnoreCase(fname)) continue;
                    String root = viewer.isLocationRunAlreadyInUse(runs, selFile2.getPath());
                    if (root!=null){
                        Message.printError("ChooseRunStep", "The location of the run already in use.");
                        showStatus(0, null, Settings.getLanguage("ext_panorama.step.run.already_in_use.label","The location of the run already in use."), "", false);
                        return;
                    }
                }

                // Replace the run whose name matches the folder of the selected declaration.
                String projFile = dec.getProjectFile();
                // The run to replace is found by the folder that holds its project file, compared
                // case-insensitively with the run names. Example: a project file
                // ".../Run01/project.omr" gives "Run01".
                String projFileName = new File(projFile).getParentFile().getName();
                for (int i = 0; i<runs.length; i++){
                    ProjectDeclaration d = runs[i];
                    String dname = d.getName();
                    if (!dname.equalsIgnoreCase(projFileName)) continue;
                    // If the run is open then close it first.
                    Project proj = viewer.getProject();
                    if (proj!=null && proj.getProjectFile().getPath().equals(d.getProjectFile())){
                        // Close the run
                        viewer.closeProject();
                    }

                    // Memorizes the run-groups of the current run.
                    ArrayList runGroups = viewer.getRunGroupsWithRunNameInRunList(dname);
                    Message.print("ChooseRunStep", "Number of run-groups with run-name in run-list : " + runGroups.size());

                    //update the run list
                    viewer.removeRun(d);
                    Properties pr = new Properties();
                    pr.setProperty("ProjectFile", selFile2.getPath());
                    // The new declaration carries only the project file; its name is the folder
                    // name, not the name of the replaced run.
                    ProjectDeclaration newDec = new ProjectDeclaration(fname, pr);
                    Message.print("ChooseRunStep", "Adding declaration");
                    viewer.addRun(newDec,true);

                    populateRunList();
                    int size = runList.getModel().getSize();
                    // The list was rebuilt, so the new run is found again by its folder name,
                    // compared case-sensitively here, and selected so openSelectedRun opens it. If
                    // nothing matches, the selection left by populateRunList stays.
                    for (int j = 0; j < size; j++){
                        item = runList.getModel().getElementAt(j);
                        ProjectDeclaration dd = (ProjectDeclaration) item.getObject();
                        if (dd==null) continue;
                        File ff = new File(dd.getProjectFile());
                        String ffname = ff.getParentFile().getName();
                        if (fname.equals(ffname)){
                            runList.setSelectedIndex(j);
                            break;
                        }
                    }

                    viewer.addRunNameToRunGroups(fname, runGroups);
                    openSelectedRun();
                    // Only the first run with a matching name is replaced.
                    return;
                }
                // When no run name matches the folder, nothing is replaced and no status is shown.
                return;
            }
            else{
                Message.printError("ChooseRunStep", "Cann't open the selected run location.");
                showStatus(0, null, Settings.getLanguage("ext_panorama.step.run.can_not_open.label","Can't open the selected run location."), "", false);
            }
        }
    }

    /**
     * Update the activation button.
     */
    @Override
    public final void valueChanged(ListSelectionEvent lse) {

        // Remove the notification panel to have open/remove in its original place.
        showStatus(2, null, "", "", false);

        // In multiple-selection mode this is the first selected entry, so the button is enabled as
        // soon as any run is selected.
        ItemHolder item = runList.getSelectedValue();
        if (item==null){
            actionButton.setEnabled(false);
            return;
        }
        // Entries without a declaration cannot be opened or removed, so the button stays disabled.
        ProjectDeclaration d = (ProjectDeclaration) item.getObject();
        if (d==null){
            actionButton.setEnabled(false);
            return;
        }
        actionButton.setEnabled(true);
    }

    /**
     * Run opened when double clicking a declaration.
     */
    @Override
    public final void mouseClicked(MouseEvent me) {
        // Double-click opens only in open mode and never removes runs.
        if (me.getClickCount()==2 && action==ACTION_OPEN_RUN) openSelectedRun();
    }
    @Override
    public final void mouseEntered(MouseEvent me) {}
    @Override
    public final void mouseExited(MouseEvent me) {}
    @Override
    public final void mousePressed(MouseEvent me) {}
    @Override
    public final void mouseReleased(MouseEvent me) {}


    /**
     * Update the detail panel, for instance to report error messages.
     * @param status The type of status shown: 0 shows the given message or the result of opening the project,
     * 1 a failure, 3 a success; any other value clears the labels.
     * @param project The opened project, or null.
     * @param message The label of the status report.
     * @param detail Optional detailed message.
     * @param error True to show the detail together with the replace button.
     */
    private void showStatus(int status, Project project, String message, String detail, boolean error){

        // Removing all also takes away the replace button, so it is visible only right after an
        // error that asked for it.
        detailPanel.removeAll();
        JLabel l;
        JPanel p;

        // Show the activating button
        actionButton.setVisible(true);

        if (status==0){
            if (project==null){
                // Error message (run): show the detail and the replace button
                if (error && detail.trim().length()>0){
                    titleLabel.setText(message);
                    detailLabel.setText("");
                    // The detail is wrapped as HTML at 50 characters per line so long paths do not
                    // widen the panel.
                    detail = Strings.getTooltipInHTMLWithMaxLineLength(detail,50);

                    l = OrbitComponents.createLabel(detail);
                    detailPanel.add(l, BorderLayout.CENTER);

                    p = OrbitComponents.createPanel(new FlowLayout());
                    p.add(replaceButton);
                    detailPanel.add(p, BorderLayout.SOUTH);

                    actionButton.setVisible(false);

                }
                else{
                    titleLabel.setText(message);
                    detailLabel.setText(detail);
                }
            }
            else{
                // Successful open message
                ProjectDeclaration dec = project.getDeclaration();
                if (dec==null){
                    titleLabel.setText(Settings.getLanguage("ext_panorama.step.not.success.label", "Operation not successful"));
                    detailLabel.setText("");
                }
                else{
                    File f = new File(dec.getProjectFile());
                    // The outcome depends on whether the project file of the opened declaration
                    // exists on disk.
                    if (!f.exists()){
                        // Error message (data path)
                        titleLabel.setText(Settings.getLanguage("ext_panorama.step.not.success.label", "Operation not successful"));
                        detailLabel.setText("");
                    }
                    else{
                        titleLabel.setText(Settings.getLanguage("ext_panorama.step.success.label.operation", "Operation successful"));
                        detailLabel.setText("");
                    }
                }
            }
        }
        else if (status==1){
            // Failure message
            titleLabel.setText(Settings.getLanguage("ext_panorama.step.not.success.label", "Operation not successful"));
            detailLabel.setText("");
        }
        else if (status==3){
            titleLabel.setText(Settings.getLanguage("ext_panorama.step.success.label.operation", "Operation successful"));
            detailLabel.setText("");
        }
        else {

            // No status message
            titleLabel.setText("");
            // Status 2 is the value passed to clear the panel; any value other than 0, 1 or 3 has
            // the same effect.
            detailLabel.setText("");


        }

        // Components were added or removed, so the panel is laid out and painted again.
        detailPanel.revalidate();
        detailPanel.repaint();
    }

}
