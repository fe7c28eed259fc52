/*
 * Lets the user choose a target name and directory for consolidating the current MoMa run, then
 * either runs the consolidation at once on a worker thread or saves it as a deferred task. The
 * constructor builds the Swing controls and registers the panel as listener for key releases, the
 * checkboxes and the file button, and as the delegate job listener whose start, delegate and
 * cancel calls arrive through delegateTo, startNow and cancelNow. refreshState recomputes which
 * controls are enabled after every edit, job start and job end. That result depends on whether the
 * task manager reports this panel as processing and whether the control center holds an adjusted
 * run. executeRun copies the field values on the event thread and passes them to
 * ConsolidateRun.process on a worker thread. The worker posts finishedMonitor, failedMonitor or
 * cancelledMonitor back through SwingUtilities.invokeLater.
 */
package com.torvibex.app.ext.consolidation.control;

import com.torvibex.app.ext.consolidation.manager.OpenListManager;
import com.torvibex.app.ext.consolidation.process.ConsolidateRun;
import com.torvibex.app.ext.mapping.util.CreateGeoreferenceFile;
import com.torvibex.app.ext.mapping.util.GeoreferenceObject;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbitx.pointcloud.tool.trajectory.TAdjustments;
import com.torvibex.orbitx.uif.task.manager.IDelegateJobListener;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.util.FileOptionsMenuSideBar;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.progress.DefaultProgressMonitor;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.ui.component.OMenuButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * ProcessPanel
 * - isRunAtLocation(Project run,String path,String runName)
 * - canDelegateToOrStartNow()
 * - delegateTo()
 * - startNow()
 * - cancelNow()
 * - stopNow()
 * - finishedMonitor()
 * - failedMonitor()
 * - cancelledMonitor()
 * - executeRun()
 * - saveConsolidation()
 *
 */
public final class ProcessPanel implements IDelegateJobListener,ActionListener,KeyListener {
    //GUI
    private ControlCenter controlCenter;

    /**
     * Root component returned by getComponent; it stacks the target-run sidebar, the options panel
     * and the process panel vertically.
     */
    private JPanel mainPanel;

    /**
     * Supplies runNameField and hosts the options button that carries the existing-consolidations
     * menu.
     */
    private FileOptionsMenuSideBar fileOptionsSideBar;
    /**
     * Name of the target run directory; it is joined with locationField as location/name wherever
     * the target path is built.
     */
    private JTextField runNameField;
    /**
     * Its popup is filled by openListManager, which is rebuilt in setPanel and emptied in
     * clearPanel.
     */
    private JMenu recentRunsMenu;

    private JLabel locationLabel;
    /**
     * Parent directory for the target run; refreshState requires this directory to exist before
     * job controls are enabled.
     */
    private JTextField locationField;
    private JButton fileSelectionButton;

    /**
     * Every branch of refreshState disables this box, and its tick is set from whether
     * location/name already exists, so it reports a replacement rather than taking input.
     */
    private JCheckBox replaceRunCheckBox;
    /**
     * actionPerformed keeps archive and remove mutually exclusive, so ticking one unticks the
     * other.
     */
    private JCheckBox archiveRunCheckBox;
    private JCheckBox removeRunCheckBox;
    private JCheckBox moveImagesCheckBox;
    /**
     * Its monitor is shared with the worker thread: progress is reported into it and cancel
     * requests are read from it.
     */
    private ToolProgressBar progressBar;

    //Object for managing the list of open project
    private OpenListManager openListManager;

    /**
     * The task manager is reached through controlCenter, so controlCenter is assigned before
     * getDelegateJobPanel is called. Both text fields get this panel as KeyListener, so each key
     * release reruns refreshState, and the file button and all four checkboxes get it as
     * ActionListener.
     */
    public ProcessPanel(ControlCenter controlCenter) {
        this.controlCenter = controlCenter;

        final ProcessPanel processPanel = this;

        mainPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.f));

        // Labels come from Settings.getLanguage with an English fallback used when no translation
        // is found.
        this.locationLabel = OrbitComponents.createLabel(Settings.getLanguage("consolidation.location.label", "Location") + " : ");
        this.locationField = OrbitComponents.createTextField();
        OrbitLookAndFeel.setFixedSize(locationField);
        locationField.addKeyListener(processPanel);
        this.fileSelectionButton = OrbitLookAndFeel.getFileSelectionButton();
        fileSelectionButton.addActionListener(processPanel);
        JPanel selectionPanel = OrbitLookAndFeel.getFileSelectionPanel(locationField, fileSelectionButton);

        JPanel locationPanel = OrbitComponents.createPanel(new VerticalLayout());
        locationPanel.add(locationLabel, VerticalLayout.place(0));
        locationPanel.add(selectionPanel, VerticalLayout.place(2));

        OMenuButton optionsButton = OrbitLookAndFeel.createOptionsMenuButton();
        // The sidebar is titled with the localized "Target Run" text and combines the options
        // button with the location panel.
        this.fileOptionsSideBar = new FileOptionsMenuSideBar(
                Settings.getLanguage("consolidation.label.target.run", "Target Run"),optionsButton,locationPanel);

        this.runNameField = fileOptionsSideBar.getTextField();
        runNameField.addKeyListener(processPanel);

        this.recentRunsMenu = new JMenu(Settings.getLanguage("consolidation.menu.item.open.recent", "Existing Consolidations (Target Run)"));
        // The list manager works against the control center and fills the recent-runs popup
        // registered on the next line.
        this.openListManager = new OpenListManager(controlCenter);
        openListManager.addManagedPopup(recentRunsMenu.getPopupMenu());
        optionsButton.add(recentRunsMenu);

        this.progressBar = new ToolProgressBar();

        this.replaceRunCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("consolidation.checkbox.replace.target.run", "Replace target Run"));
        replaceRunCheckBox.addActionListener(processPanel);
        this.archiveRunCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("consolidation.checkbox.archive.original.run", "Archive original Run"));
        archiveRunCheckBox.addActionListener(processPanel);
        this.removeRunCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("consolidation.checkbox.remove.original.run", "Remove original Run"));
        removeRunCheckBox.addActionListener(processPanel);
        this.moveImagesCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("consolidation.checkbox.move.images", "Move images"));
        moveImagesCheckBox.addActionListener(processPanel);

        //***************************************************************************
        // Layout and Set
        //***************************************************************************

        JPanel optionsPanel = OrbitLookAndFeel.createSideBarPanel();
        optionsPanel.setLayout(new VerticalLayout());
        optionsPanel.add(replaceRunCheckBox, VerticalLayout.place(2, true));
        optionsPanel.add(archiveRunCheckBox, VerticalLayout.place(2, true));
        optionsPanel.add(removeRunCheckBox, VerticalLayout.place(2, true));
        optionsPanel.add(moveImagesCheckBox, VerticalLayout.place(2, true));

        // The task manager builds the start, delegate and cancel controls for this listener and
        // wires them to the given progress bar; enabledComponents later turns those controls on or
        // off.
        JPanel delegateJobPanel = getTaskManager().getDelegateJobPanel(processPanel, progressBar, true, true, false);

        mainPanel.add(fileOptionsSideBar.getComponent(),VerticalLayout.place(0, true));
        JPanel panelOptions = ManageProjectUtils.getPanelOptions(optionsPanel);
        mainPanel.add(panelOptions,VerticalLayout.place(2,true));
        JPanel panelProcess = ManageProjectUtils.getPanelProcess(delegateJobPanel);
        mainPanel.add(panelProcess,VerticalLayout.place(2, true));

    }

    //*******************************************************************************************************
    // Util
    //*******************************************************************************************************

    /**
     * Get the component of this panel
     * @return
     */
    public final JComponent getComponent() {
        return mainPanel;
    }

    /**
     * get the current task manager
     * @return
     *      the current task manager
     */
    public final TaskManager getTaskManager(){
        // Read from the control center on each call rather than cached, so every use sees its
        // current task manager.
        return controlCenter.getTaskManager();
    }

    /**
     * Set the run file
     * @param runFile
     */
    public final void setProjectFile(File runFile){
        // runFile is a file inside the run directory, so its parent gives the run name and the
        // grandparent gives the location. For example, /data/runs/RunA/project.xml gives name RunA
        // and location /data/runs. A null or nonexistent file clears both fields.
        if(runFile!=null && runFile.exists()){
            File target = runFile.getParentFile();
            runNameField.setText(target.getName());
            locationField.setText(target.getParentFile().getPath());
        }
        else {
            runNameField.setText("");
            locationField.setText("");
        }
        refreshState();
    }

    /**
     * Is a consolidation processing ?
     * @return
     */
    public final boolean isConsolidate(){
        // The panel keeps no running flag of its own; processing state is whatever the task
        // manager reports for this listener.
        return getTaskManager().isProcessing(this);
    }

    /**
     * Set the panel with the current consolidation
     */
    public final void setPanel(){
        // While a consolidation runs, nothing here is reset, so the fields and the recent list
        // stay as the job was started with.
        if(!isConsolidate()){
            Project moMaRun = controlCenter.getConsolidationExtension().getMoMaRun();
            // Called even when the run is null, which leaves the recent list built for no run.
            openListManager.createList(moMaRun);
            if(moMaRun!=null){
                boolean visible = controlCenter.getConsolidationExtension().isPluginPanelVisible();
                if(visible){
                    // The run is added to the recent-run manager only when the plugin panel is
                    // visible.
                    controlCenter.addRunToRecentManager(moMaRun.getProjectFileName());

                }
            }
            // Menu items are updated from the current processing state before the controls are
            // refreshed.
            controlCenter.enabledMenuItems(isConsolidate());
            refreshState();
            ManageProjectUtils.clearProgressMonitor(progressBar);
        }
    }

    /**
     * Resets to an idle, disabled state without checking isConsolidate. It clears the run name and
     * adjusted run in the control center, disables the job controls, empties both fields, unticks
     * all options and empties the recent list.
     */
    public final void clearPanel(){
        controlCenter.setRunName("");
        controlCenter.clearAdjustedRun();
        getTaskManager().enabledComponents(this,false);
        fileSelectionButton.setEnabled(false);
        runNameField.setEnabled(false);
        locationField.setEnabled(false);
        runNameField.setText("");
        locationField.setText("");
        ManageProjectUtils.clearProgressMonitor(progressBar);
        replaceRunCheckBox.setSelected(false);
        archiveRunCheckBox.setSelected(false);
        removeRunCheckBox.setSelected(false);
        moveImagesCheckBox.setSelected(false);

        openListManager.createList(null);
        recentRunsMenu.setEnabled(false);
    }

    /**
     * The controls end in one of three states. While processing, input is locked but the job
     * controls stay enabled. With no adjusted run, everything is disabled and cleared. With an
     * adjusted run, input is enabled and the job controls are enabled only for a valid, distinct
     * target.
     */
    private void refreshState(){
        if(isConsolidate()){
            fileSelectionButton.setEnabled(false);
            runNameField.setEnabled(false);
            locationField.setEnabled(false);
            // Job controls stay enabled during processing so the task manager's controls, such as
            // cancel, remain usable.
            getTaskManager().enabledComponents(this,true);
            replaceRunCheckBox.setEnabled(false);
            archiveRunCheckBox.setEnabled(false);
            removeRunCheckBox.setEnabled(false);
            moveImagesCheckBox.setEnabled(false);
            recentRunsMenu.setEnabled(false);
        }
        else {
            // The control center's run name follows the current MoMa run's declaration, or is
            // empty when there is none.
            Project moMaRun = controlCenter.getConsolidationExtension().getMoMaRun();
            if (moMaRun == null) {
                controlCenter.setRunName("");
            } else {
                ProjectDeclaration declaration = moMaRun.getDeclaration();
                controlCenter.setRunName(declaration.getName());
            }
            // Without an adjusted run there is nothing to consolidate, so fields and option ticks
            // are also cleared, not just disabled.
            if (!controlCenter.isAdjustedRun()) {
                getTaskManager().enabledComponents(this,false);
                replaceRunCheckBox.setEnabled(false);
                archiveRunCheckBox.setEnabled(false);
                removeRunCheckBox.setEnabled(false);
                moveImagesCheckBox.setEnabled(false);
                fileSelectionButton.setEnabled(false);
                runNameField.setEnabled(false);
                locationField.setEnabled(false);
                runNameField.setText("");
                locationField.setText("");
                recentRunsMenu.setEnabled(false);

                replaceRunCheckBox.setSelected(false);
                archiveRunCheckBox.setSelected(false);
                removeRunCheckBox.setSelected(false);
                moveImagesCheckBox.setSelected(false);
            }
            else {
                // Replace stays disabled even here; only its tick changes below.
                replaceRunCheckBox.setEnabled(false);
                archiveRunCheckBox.setEnabled(true);
                removeRunCheckBox.setEnabled(true);
                moveImagesCheckBox.setEnabled(true);
                fileSelectionButton.setEnabled(true);
                runNameField.setEnabled(true);
                locationField.setEnabled(true);
                String runName = runNameField.getText();
                String runLocation = locationField.getText();
                // A blank or whitespace-only name blocks starting or delegating.
                if(runName.trim().length()==0){
                    getTaskManager().enabledComponents(this,false);
                }
                else {
                    //check if the target directory exist
                    File targetDirectory = new File(runLocation);
                    // Only the location directory must exist; the run directory under it need not.
                    if(!targetDirectory.exists()){
                        getTaskManager().enabledComponents(this,false);
                    }
                    else {
                        //check if the target is the source run itself
                        boolean isRunName = isRunAtLocation(moMaRun,runLocation,runName);
                        if(isRunName){
                            getTaskManager().enabledComponents(this,false);
                        }
                        else {
                            getTaskManager().enabledComponents(this,true);
                        }
                    }
                }
                // The recent menu is enabled whenever an adjusted run exists, even if the typed
                // target is invalid.
                recentRunsMenu.setEnabled(true);
                // Because this runs on every key release, the replace tick tracks in real time
                // whether location/name already exists.
                boolean isReplace = isReplaceTargetRun(runLocation,runName);
                replaceRunCheckBox.setSelected(isReplace);
            }
        }
    }



    /**
     * Is a target Run to be overwritten
     * @param path
     * Target location
     * @param runName
     *
     * @return
     */
    public static boolean isReplaceTargetRun(String path,String runName){
        // Returns true only when both arguments are non-null, the name is not blank and location +
        // "/" + name exists. For example, path /data with name RunB checks /data/RunB.
        boolean replaceTargetRun = false;
        if(path!=null && runName!=null){
            if(runName.trim().length()==0) return replaceTargetRun;
            String pathToTargetRun = path+"/"+runName;
            File targetDirectory = new File(pathToTargetRun);
            return targetDirectory.exists();
        }
        return replaceTargetRun;
    }
    /**
     * Is there already a MoMa Run at this location
     * @param run
     * @param path
     * @param runName
     * @return
     */
    private static boolean isRunAtLocation(Project run,String path,String runName){
        // With no source run there can be no clash, so the answer is false.
        if(run==null) return false;
        File projectDirectory = run.getProjectDirectory();
        if(path!=null && runName!=null){
            if(runName.trim().length()==0) return false;
            String pathToRun = path+"/"+runName;
            File runDirectory = new File(pathToRun);
            // The match compares the getPath strings of the two File objects; no canonical path is
            // taken.
            return projectDirectory.getPath().equals(runDirectory.getPath());
        }
        else {
            return false;
        }
    }

    //update the status
    /**
     * job successfully finished
     */
    protected final void finishedMonitor(){
        // Runs on the event thread after a successful worker. resetCancel clears the flag so the
        // next run is not seen as cancelled. cancelProcess ends this listener's processing state
        // first, so the following isConsolidate and refreshState see the panel as idle and unlock
        // input.
        Message.print("ProcessPanel","Consolidation finished");
        progressBar.getMonitor().finishTask();
        progressBar.getMonitor().resetCancel();
        getTaskManager().cancelProcess(this);
        controlCenter.enabledMenuItems(isConsolidate());
        refreshState();
    }

    /**
     * job failed
     * @param message
     */
    protected final void failedMonitor(String message){
        // Same sequence as finishedMonitor, but it also shows the failed text and resets progress
        // to 0. The error dialog opens only after the controls are refreshed, and only when a
        // message is given.
        Message.print("ProcessPanel","Consolidation failed");
        progressBar.getMonitor().finishTask();
        progressBar.getMonitor().setMessage(OrbitNaming.getFailedText());
        progressBar.getMonitor().position(0.0);
        progressBar.getMonitor().resetCancel();
        getTaskManager().cancelProcess(this);
        controlCenter.enabledMenuItems(isConsolidate());
        refreshState();
        // A null message is possible from the worker when the first status has no detail; no
        // dialog is shown then.
        if(message!=null)
            MessageDialog.showErrorDialog(mainPanel,message,ControlCenter.CONSOLIDATION_DIALOG_TITLE);
    }

    /**
     * job cancelled
     */
    protected final void cancelledMonitor(){
        // Same clean-up as failedMonitor with the cancelled text, and no dialog.
        Message.print("ProcessPanel","Consolidation cancelled");
        progressBar.getMonitor().finishTask();
        progressBar.getMonitor().setMessage(OrbitNaming.getCancelledText());
        progressBar.getMonitor().position(0.0);
        progressBar.getMonitor().resetCancel();
        getTaskManager().cancelProcess(this);
        controlCenter.enabledMenuItems(isConsolidate());
        refreshState();
    }

    /**
     * Cancel the current consolidating
     * @return
     */
    private boolean cancelRun(){
        // Only raises the monitor's cancel flag. The worker reads that flag through shouldCancel
        // after ConsolidateRun.process returns, and cancelledMonitor finishes the clean-up.
        // Returns false only if the request threw.
        try {
            progressBar.getMonitor().requestCancel();
            return true;
        }
        catch (Exception e) {
            Message.printError("ProcessPanel",e,"Error while cancelling consolidate");
        }
        return false;
    }

    /**
     * Execute the run with a background thread
     * @return
     */
    private boolean executeRun(){
        // Checks, in order, for a viewer, a MoMa run, a non-blank name and a name not in use,
        // returning false at the first failure. It then reads either the georeference object or
        // the adjustments and starts a worker. True means the request was accepted, not that the
        // consolidation succeeded.
        try {
            final ProcessPanel processPanel = this;
            //get panorama viewer
            final IPanoramaViewer viewer = controlCenter.getConsolidationExtension().getPanoramaViewer();
            if(viewer==null) {
                Message.printError("ProcessPanel","No panorama viewer");
                return false;
            }
            //get moma run
            Project moMaRun = controlCenter.getConsolidationExtension().getMoMaRun();
            if(moMaRun==null) {
                Message.printError("ProcessPanel","No MoMa Run");
                return false;
            }
            //get new run name
            String runName = runNameField.getText();
            if(runName==null || runName.trim().length()==0) {
                Message.printError("ProcessPanel", "No name for new run");
                return false;
            }
            //check if the name of the run is allowed
            String currentRunName = viewer.checkRunAlreadyInUse(runName,true);
            // A non-null result means the name is taken; the reason is also shown on the progress
            // monitor.
            if(currentRunName!=null){
                Message.printError("ProcessPanel","This name is already in use : "+runName);
                progressBar.getMonitor().setMessage(Settings.getLanguage("consolidation.label.name.run.already.use","This name is already in use."));
                return false;
            }
            final Project sourceRun = moMaRun;
            if(sourceRun!=null){
                try {
                    //get the current moma run
                    final Project currentMoMaRun = controlCenter.getConsolidationExtension().getMoMaRun(sourceRun.getProjectFileName());
                    // In this case the error is only logged, no worker starts, and the method
                    // still returns true.
                    if(currentMoMaRun==null){
                        Message.printError("ProcessPanel","Error while get MoMa Run");
                    }
                    else {
                        final TAdjustments adjustments;
                        final GeoreferenceObject geoObject;

                        // Exactly one of the two inputs is passed on. A georeferenced source sends
                        // its georeference object with null adjustments; otherwise the extension's
                        // adjustments for its declaration are sent with a null geo object.
                        boolean georeferenced = CreateGeoreferenceFile.hasGeoreferenceFileFromResourceFile(currentMoMaRun.getProjectFile());
                        if(georeferenced){
                            //get the georeferenced object of the source run
                            geoObject = CreateGeoreferenceFile.readGeoreferenceFile(currentMoMaRun.getProjectFile());
                            adjustments = null;
                        }
                        else{
                            //get the panorama adjustments of the current MoMa run
                            adjustments = controlCenter.getConsolidationExtension().getAdjustments(currentMoMaRun.getDeclaration());
                            geoObject = null;
                        }

                        // Menus and controls are refreshed from the task manager's processing
                        // state before the worker starts.
                        controlCenter.enabledMenuItems(isConsolidate());
                        refreshState();
                        //create and execute a background thread
                        final DefaultProgressMonitor monitor = processPanel.progressBar.getMonitor();

                        // These finals copy every field and checkbox value on the event thread.
                        // The worker never reads Swing components, and later edits do not affect a
                        // running job.
                        final TAdjustments finalAdjustments = adjustments;
                        final GeoreferenceObject finalGeoObject = geoObject;
                        final String newRunName = processPanel.runNameField.getText();
                        final String newRunPath = processPanel.locationField.getText();
                        final String userName = controlCenter.getConsolidationExtension().getApplication().getUserLoginName();
                        final boolean replaceRun = processPanel.replaceRunCheckBox.isSelected();
                        final boolean archiveRun = processPanel.archiveRunCheckBox.isSelected();
                        final boolean removeRun = processPanel.removeRunCheckBox.isSelected();
                        final boolean moveImages = processPanel.moveImagesCheckBox.isSelected();
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // ConsolidateRun.process adds its problems to this list, so an
                                    // empty list after return means success.
                                    StatusList status = new StatusList();
                                    ConsolidateRun.process(viewer,currentMoMaRun,finalAdjustments,finalGeoObject,newRunName,newRunPath,
                                            status,monitor,userName,replaceRun,archiveRun,removeRun,moveImages);
                                    //run cancelled
                                    if(monitor.shouldCancel()){
                                        Message.print("ProcessPanel","Cancelled the run consolidating");
                                        // The monitor callbacks change Swing components, so they
                                        // are posted to the event thread instead of being called
                                        // from the worker.
                                        SwingUtilities.invokeLater(new Runnable() {
                                            @Override
                                            public void run() {
                                                cancelledMonitor();
                                            }
                                        });
                                    }
                                    else {
                                        //run failed
                                        if(status.size()!=0){
                                            Message.print("ProcessPanel","Consolidate run failed");
                                            // Only the first status entry's detail reaches the
                                            // error dialog.
                                            Status s = status.get(0);
                                            final String detail = s.getDetail();
                                            SwingUtilities.invokeLater(new Runnable() {
                                                @Override
                                                public void run() {
                                                    failedMonitor(detail);
                                                }
                                            });
                                        }
                                        //run succeeded
                                        else {
                                            Message.print("ProcessPanel","Successfully consolidated the run");
                                            SwingUtilities.invokeLater(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finishedMonitor();
                                                }
                                            });
                                        }
                                    }
                                }catch (Exception ex){
                                    // An exception thrown from the worker is logged and reported
                                    // as a failure.
                                    Message.printError("ProcessPanel",ex,"Error while executing");
                                    // Any exception from the worker becomes a failure with a
                                    // generic localized message.
                                    SwingUtilities.invokeLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            failedMonitor(Settings.getLanguage("consolidation.error0","Error while consolidate a new run"));
                                        }
                                    });
                                }
                            }
                        });
                        thread.start();
                    }
                }
                catch (Exception e){
                    Message.printError("ProcessPanel",e,"Error while executing");
                    // This catch runs on the event thread, so failedMonitor is called directly.
                    failedMonitor(Settings.getLanguage("consolidation.error0","Error while consolidate a new run"));
                }
            }
            return true;
        }
        catch (Exception e){
            Message.printError("ProcessPanel",e,"Error while consolidate run");
        }
        return false;
    }

    /**
     * Save the current consolidating
     * @return
     */
    private boolean saveConsolidation(){
        // Applies the same checks as executeRun, but stores a task instead of running one. The
        // parameters, in order, are the target path followed by the archive, remove and
        // move-images ticks as "true" or "false". For example, location /data, name RunB with only
        // archive ticked gives ["/data/RunB","true","false","false"]. The replace tick is not
        // saved.
        try {
            //get panorama viewer
            IPanoramaViewer viewer = controlCenter.getConsolidationExtension().getPanoramaViewer();
            if(viewer==null) {
                Message.printError("ProcessPanel","No panorama viewer");
                return false;
            }
            //get moma run
            Project momaRun = controlCenter.getConsolidationExtension().getMoMaRun();
            if(momaRun==null) {
                Message.printError("ProcessPanel","No MoMa Run");
                return false;
            }
            //get new run name
            String runName = runNameField.getText();
            if(runName==null || runName.trim().length()==0) {
                Message.printError("ProcessPanel","No name for new run");
                return false;
            }
            //check if the name of the run is allowed
            String currentRunName = viewer.checkRunAlreadyInUse(runName,true);
            // Unlike executeRun, a name clash here is only logged and not shown on the progress
            // monitor.
            if(currentRunName!=null){
                Message.printError("ProcessPanel","This name is already in use : "+runName);
                return false;
            }
            //get the project file path of the current source run
            String source = momaRun.getProjectFile().getPath();
            // The saved task is filed under the extension directory's name together with the task
            // name and the source project file path.
            String extensionName = controlCenter.getConsolidationExtension().getExtensionDirectory().getName();
            //create the target
            String path = locationField.getText();
            // Built with File(parent, child) rather than the path + "/" + name string used by the
            // checks above.
            File target = new File(path,runName);
            String taskName = "Consolidate_Run";
            boolean arch = archiveRunCheckBox.isSelected();
            boolean remove = removeRunCheckBox.isSelected();
            boolean move = moveImagesCheckBox.isSelected();
            String[] params = new String[]{target.getPath(),arch+"",remove+"",move+""};

            // The task is stamped with the current time when it is saved.
            controlCenter.getTaskManager().saveTask(extensionName,taskName,source,params,new Date());
            return true;
        }
        catch (Exception e){
            Message.printError("ProcessPanel",e,"Error while save the consolidation");
            return false;
        }
    }

    //*******************************************************************************************************
    // Action Listener
    //*******************************************************************************************************

    @Override
    public final void actionPerformed(ActionEvent ae) {
        // A cancelled chooser returns null and keeps the old location; the state is refreshed
        // either way.
        if(ae.getSource() == fileSelectionButton){
            String title = Settings.getLanguage("consolidation.execute.create.run.title","Choose new run directory");
            String newDirectory = FileSelection.selectWriteDirectory(title, getComponent(),null);
            if(newDirectory!=null){
                locationField.setText(newDirectory);
            }
            refreshState();
        }
        else if(ae.getSource() == archiveRunCheckBox){
            // Unticking archive leaves remove as it is; only a new tick clears the other box.
            if(archiveRunCheckBox.isSelected()) {
                removeRunCheckBox.setSelected(false);
            }
        }
        else if(ae.getSource() == removeRunCheckBox){
            if(removeRunCheckBox.isSelected()){
                archiveRunCheckBox.setSelected(false);
            }
        }
    }


    @Override
    public final void keyPressed(KeyEvent e) {

    }

    /**
     * Each key release in either text field recomputes enabling and the replace tick. keyPressed
     * and keyTyped do nothing.
     */
    @Override
    public final void keyReleased(KeyEvent e) {
        refreshState();
    }

    @Override
    public final void keyTyped(KeyEvent e) {

    }

    //*******************************************************************************************************
    // Delegate job Listener
    //*******************************************************************************************************

    @Override
    public final boolean delegateTo() {
        // Called from the delegate job controls to defer the job; the save result is returned to
        // the task manager.
        Message.print("ProcessPanel","Save Consolidation");
        return saveConsolidation();
    }

    @Override
    public final boolean startNow() {
        // Returns whether executeRun accepted the request; the outcome arrives later through the
        // monitor callbacks.
        Message.print("ProcessPanel","Start Consolidation");
        return executeRun();
    }

    @Override
    public final boolean cancelNow() {
        // Only requests cancellation; the running worker ends the job.
        Message.print("ProcessPanel","Cancel Consolidation");
        return cancelRun();
    }

    @Override
    public final boolean stopNow() {
        // No stop action is offered; this returns false without acting.
        return false;
    }

    @Override
    public final boolean canDelegateToOrStartNow() {
        // Always answers true; whether starting or delegating is possible is controlled instead
        // through enabledComponents in refreshState.
        return true;
    }
}
