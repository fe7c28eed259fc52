/*
 * Builds and drives a Swing sidebar for configuring and running ContextInsights jobs. The user
 * either picks a target directory for a new job or loads an existing ".oci" job file, then picks a
 * job type, a detector location and either a mapping run or a point cloud. Each choice is copied
 * into the single CCInsightDataType held in `dataType`, and `enabledComponents` recomputes which
 * controls are usable after every change. A job can run at once through `analyzer` and the
 * progress bar, or be delegated: `delegateTo` saves the data type's properties under a task id,
 * and `processTask` later rebuilds a separate data type from those properties and runs
 * `AnalyzeCCInsight.analyze`. The `ignoreEvents` flag is raised around selections the code makes
 * itself, so `actionPerformed` does not react to them.
 */
package com.torvibex.app.ext.cc_insight.control;

import com.torvibex.app.ext.cc_insight.CCInsightExtension;
import com.torvibex.app.ext.cc_insight.analyze.AnalyzeCCInsight;
import com.torvibex.app.ext.cc_insight.datatype.CCInsightDataType;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaExtension;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IProjectListener;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultPreferencePanel;
import com.torvibex.detection.insight.InsightDetector;
import com.torvibex.detection.insight.InsightDetectorManager;
import com.torvibex.detection.insight.detector.model.ContextInsightsDetector;
import com.torvibex.detection.insight.publics.InsightUtil;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.task.manager.IDelegateJobListener;
import com.torvibex.orbitx.uif.task.manager.ITaskListener;
import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.DropTextField;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Control panel.
 */

public final class ControlPanel implements IProjectListener, DataSetList.Listener, IDelegateJobListener, ITaskListener, DropTextField.TargetListener, ActionListener {

    /**
     * Dialog title running Context Insights
     */
    public static final String CC_INSIGHT_DIALOG_TITLE = Settings.getLanguage("cc_insight.dialog.title", "ContextInsights");

    /**
     * Label for running Context Insights
     */
    public static final String CC_INSIGHT_LABEL = Settings.getLanguage("cc_insight.label", "Insights");

    /**
     * Context Insights name
     */
    public static final String CC_INSIGHT_NAME = Settings.getLanguage("cc_insight.name", "ContextInsights");
    
    /**
     * Owner extension.
     */
    private CCInsightExtension extension;

    /**
     * Data type for ContextInsights.
     */
    private CCInsightDataType dataType;
    
    /**
     * Analyze CCInsight.
     */
    private AnalyzeCCInsight analyzer;

    
    // HEADER
    
    /**
     * Main panel.
     */
    private JPanel mainPanel;
        
    /**
     * Button show preferences.
     */
    private JButton preferencesButton;
    
    /**
     * Preferences label.
     */
    private JLabel preferencesLabel;    
    
    /**
     * Status label.
     */
    private JLabel statusLabel;    
    
    /**
     * Radio button for open new job.
     */
    private JRadioButton newJobRadio;
    
    /**
     * Radio button for open existing job.
     */
    private JRadioButton openJobRadio;
    
    /**
     * Job type combo box.
     */
    private JComboBox<ItemHolder> jobTypeCombo;
    
    /**
     * Detector combo box.
     */
    private JComboBox<ItemHolder> detectorCombo;    
    
    /**
     * Mapping Run combo box.
     */
    private JComboBox<ItemHolder> mappingRunCombo;
    
    /**
     * Point Cloud combo box.
     */
    private JComboBox<ItemHolder> pointCloudCombo;
    
    /**
     * Target text field.
     */
    private JTextField targetField;
    
    /**
     * Button target selection.
     */
    private JButton targetButton;
    
    /**
     * Job file text field.
     */
    private JTextField jobFileField;
    
    /**
     * Button job file selection.
     */
    private JButton jobFileButton;    
    
    /**
     * Progress bar.
     */
    private ToolProgressBar progressBar;
    
    /**
     * Procedure button.
     */
    private JButton openProcedureButton;
    
    /**
     * File location button.
     */
    private JButton openFileLocationButton;
    
    
    
    
    /**
     * Target panel.
     */
    private JPanel targetPanel;
    
    /**
     * Job panel.
     */
    private JPanel jobPanel;
    
    /**
     * Detector combo holder panel.
     */
    private JPanel detectorComboHolder;
    
    /**
     * Detector panel.
     */
    private JPanel detectorPanel;
    
    /**
     * Run combo holder panel.
     */
    private JPanel runComboHolder;
    
    /**
     * Source panel.
     */
    private JPanel sourcePanel;
    
    
    

    /**
     * Task manager.
     */
    private TaskManager taskManager;
    
    /**
     * True for ignore events.
     */
    private boolean ignoreEvents;

    


    
    /**
     * Create a new ControlPanel.
     * @param extension ContextInsightsExtension
     */
    public ControlPanel(CCInsightExtension extension) {
        // The extension must be stored first, because `getDesktop()` on the next line reads the
        // desktop through it.
        this.extension = extension;
        
        // Register as task listener.
        this.taskManager = getDesktop().getTaskManager();
        // Registers this panel for the task manager's callbacks (`getLabel`, `processTask`,
        // `removeTask`); `close()` performs the matching removal.
        this.taskManager.addTaskListener(this);
        // The button receives this panel as its listener, and `actionPerformed` answers it by
        // opening the extension preference page.
        this.preferencesButton = OrbitLookAndFeel.createButtonShowPreferences(this);
        this.preferencesLabel = OrbitComponents.createLabel(Settings.getLanguage("cc_insight.label.preferences", "ContextInsights Preferences"));
        // Starts with a placeholder; `refreshPanel` hides this dot or shows it with the
        // detectors-directory warning as its tooltip.
        this.statusLabel = ManageProjectUtils.getRedDotLabelWithTooltip(" - ");
        
        // Create new job radio button.
        this.newJobRadio = OrbitComponents.createRadioButton(Settings.getLanguage("cc_insight.radiobutton.new", "Create new job"));
        // New-job mode is the default, so `updateVisibility` first shows the target panel and
        // hides the job-file panel.
        this.newJobRadio.setSelected(true);
        // Both radios report to `actionPerformed`, which handles each source separately to swap
        // panels and recompute the target location.
        this.newJobRadio.addActionListener(this);
        
        // Create open job radio button.
        this.openJobRadio = OrbitComponents.createRadioButton(Settings.getLanguage("cc_insight.radiobutton.open", "Open existing job"));
        this.openJobRadio.addActionListener(this);
        
        // The group makes the two radios mutually exclusive, so code elsewhere tests only
        // `newJobRadio.isSelected()` to tell the two modes apart.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(this.newJobRadio);
        buttonGroup.add(this.openJobRadio);
        
        // All four combos share this panel as their listener. Code that sets a selection itself
        // wraps the call in `ignoreEvents`, so the resulting action events are dropped in
        // `actionPerformed`.
        this.jobTypeCombo = OrbitComponents.createComboBox();
        this.jobTypeCombo.addActionListener(this);
        this.detectorCombo = OrbitComponents.createComboBox();
        this.detectorCombo.addActionListener(this);
        this.mappingRunCombo = OrbitComponents.createComboBox();
        this.mappingRunCombo.addActionListener(this);
        this.pointCloudCombo = OrbitComponents.createComboBox();
        this.pointCloudCombo.addActionListener(this);
        this.targetField = OrbitLookAndFeel.getFileSelectionTextField();
        // Wraps the target field so text dropped on it is reported to `dropText`, which accepts it
        // only when it names a directory.
        new DropTextField(this.targetField, this);
        this.targetButton = OrbitLookAndFeel.getFileSelectionButton();
        this.targetButton.addActionListener(this);
        this.jobFileField = OrbitLookAndFeel.getFileSelectionTextField();
        // The job-file field gets the same drop wrapper; `dropText` tells the two fields apart by
        // identity.
        new DropTextField(this.jobFileField, this);
        this.jobFileButton = OrbitLookAndFeel.getFileSelectionButton();
        this.jobFileButton.addActionListener(this);

        // The progress bar's monitor is shared by `startNow`, `cancelNow` and `stopNow` and by the
        // four analyzing callbacks that report the outcome.
        this.progressBar = new ToolProgressBar();
        // These two buttons also report to `actionPerformed`; `enabledComponents` enables them
        // from `canOpenAnnotationsStep()` and `hasResult()` of the data type.
        this.openProcedureButton = ManageProjectUtils.getOpenProcedureButton(this);
        this.openFileLocationButton = ManageProjectUtils.getOpenFileLocationButton(this);
        
        // HEADER
        
        JPanel tmp1 = OrbitComponents.createPanel(new HorizontalLayout());
        // Header row: preferences button, label and status dot in horizontal slots 0 to 2.
        tmp1.add(this.preferencesButton, HorizontalLayout.place(0));        
        tmp1.add(this.preferencesLabel, HorizontalLayout.place(1));        
        tmp1.add(this.statusLabel, HorizontalLayout.place(2));
        JPanel p0 = OrbitLookAndFeel.createSideBarPanel();
        // Each section is first wrapped in a sidebar panel (p0 to p8). The last block then wraps
        // those in the titled section panels from ManageProjectUtils.
        p0.add(tmp1, VerticalLayout.place(0, true));
        
        tmp1 = OrbitComponents.createPanel(new VerticalLayout());
        // The radios sit in vertical slots 0 and 2, leaving slot 1 as a gap.
        tmp1.add(this.newJobRadio, VerticalLayout.place(0));
        tmp1.add(this.openJobRadio, VerticalLayout.place(2));
        JPanel p1 = OrbitLookAndFeel.createSideBarPanel();
        p1.add(tmp1, VerticalLayout.place(0, true));
        
        // Field and chooser button are combined into one file-selection row; the job-file row
        // below is built the same way.
        tmp1 = OrbitLookAndFeel.getFileSelectionPanel(this.targetField, this.targetButton);
        JPanel p2 = OrbitLookAndFeel.createSideBarPanel();
        p2.add(tmp1, VerticalLayout.place(0, true));
        
        tmp1 = OrbitLookAndFeel.getFileSelectionPanel(this.jobFileField, this.jobFileButton);
        JPanel p3 = OrbitLookAndFeel.createSideBarPanel();
        p3.add(tmp1, VerticalLayout.place(0, true));
        
        // JOB TYPE COMBO HOLDER
        
        tmp1 = OrbitComponents.createPanel(new BorderLayout());
        // The job-type combo is placed in the holder permanently, unlike the detector and source
        // combos, which are swapped in and out.
        tmp1.add(this.jobTypeCombo, BorderLayout.CENTER);
        JPanel p4 = OrbitLookAndFeel.createSideBarPanel();
        p4.add(tmp1, VerticalLayout.place(0, true));
        
        // DETECTOR COMBO HOLDER
        
        this.detectorComboHolder = OrbitComponents.createPanel(new BorderLayout());
        // The holder starts empty. `refreshDetectorPanel` adds `detectorCombo` to it only while a
        // data type exists.
        JPanel p5 = OrbitLookAndFeel.createSideBarPanel();
        p5.add(this.detectorComboHolder, VerticalLayout.place(0, true));
        
        // RUN COMBO HOLDER
        
        this.runComboHolder = OrbitComponents.createPanel(new BorderLayout());
        // `refreshRunPanel` fills this holder with either `mappingRunCombo` or `pointCloudCombo`,
        // depending on what the current data type asks for.
        JPanel p6 = OrbitLookAndFeel.createSideBarPanel();
        p6.add(this.runComboHolder, VerticalLayout.place(0, true));

        // PROCESS PANEL

        tmp1 = this.taskManager.getDelegateJobPanel(this, this.progressBar, true, null, true, false);
        // The task manager builds this section with this panel as its IDelegateJobListener and
        // with the shared progress bar. Its enabled state is later set by
        // `getTaskManager().enabledComponents(this, ...)`.
        JPanel p7 = tmp1;
        
        // IMPORT PANEL
        
        JPanel tmp2 = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        tmp2.add(this.openProcedureButton);
        // `tmp1` and `tmp3` each end up holding one centered button: procedure first, then file
        // location.
        tmp1 = tmp2;
        tmp2 = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        tmp2.add(this.openFileLocationButton);
        JPanel tmp3 = tmp2;
        JPanel p8 = OrbitLookAndFeel.createSideBarPanel();
        p8.add(tmp1, VerticalLayout.place(0, true));
        // The two action buttons are stacked in slots 0 and 2 of the import section.
        p8.add(tmp3, VerticalLayout.place(2, true));

        // MAIN PANEL

        this.mainPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.5f));
        this.mainPanel.add(ManageProjectUtils.getPanelPreferences(p0), VerticalLayout.place(0, true));
        this.mainPanel.add(ManageProjectUtils.getPanelAction(p1), VerticalLayout.place(2, true));
        
        // `targetPanel` and `jobPanel` are never visible together; the selected radio decides
        // which one shows.
        this.targetPanel = ManageProjectUtils.getPanelTarget(p2);
        this.mainPanel.add(this.targetPanel, VerticalLayout.place(2, true));

        this.jobPanel = ManageProjectUtils.getPanelOrbitContextInsightsJob(p3);
        this.mainPanel.add(this.jobPanel, VerticalLayout.place(2, true));
        
        this.mainPanel.add(ManageProjectUtils.getPanelAnnotationType(p4), VerticalLayout.place(2, true));
        
        // `detectorPanel` and `sourcePanel` are shown only while `dataType` is non-null.
        this.detectorPanel = ManageProjectUtils.getPanelDetector(p5);
        this.mainPanel.add(this.detectorPanel, VerticalLayout.place(2, true));
        
        this.sourcePanel = ManageProjectUtils.getPanelSource(p6);
        this.mainPanel.add(this.sourcePanel, VerticalLayout.place(2, true));
        
        this.mainPanel.add(ManageProjectUtils.getPanelAnalyze(p7), VerticalLayout.place(2, true));
        this.mainPanel.add(ManageProjectUtils.getPanelImport(p8), VerticalLayout.place(2, true));
        
        // Set job type combo box model.
        ArrayList<ContextInsightsDetector> detectors = this.extension.getContextInsightsDetectors();
        // The job-type list holds the placeholder plus only the job types for which at least one
        // of the extension's detectors is usable.
        setJobTypeModel(detectors);
        
        // Create analyzer.
        this.analyzer = new AnalyzeCCInsight(this);
        
        // Fill combo boxes.
        fillDetectors((ArrayList<ContextInsightsDetector>)null);
        // `dataType` is still null at this point, so the detector combo gets only its placeholder.
        // The mapping-run combo lists the projects already open in the panorama viewers.
        fillMappingRuns(this.extension.getPanoramaExtensions());
        
        // This must run after `analyzer` is created, because `refreshPanel` calls `isBusy()`, and
        // that reads `analyzer.busy()`.
        refreshPanel(false, false);        
        
        // Register listeners (Project, DataSetList).
        registerListeners();
    }
    
    /**
     * Get extension directory.
     * @return Extension directory
     */
    public File getExtensionDirectory() {
        // Delegates to the owning extension; `CCInsightDataType` and `AnalyzeCCInsight` receive
        // this panel and can reach the extension's directories through it.
        return this.extension.getExtensionDirectory();
    }
    
    /**
     * Close control panel.
     */
    public void close() {
        // Undoes the task-listener registration made in the constructor.
        this.taskManager.removeTaskListener(this);
    }
    
    /**
     * Refresh sidebar.
     * @param reloadDataType True for reload data type
     */
    public void refreshSidebar(boolean reloadDataType) {
        // Rebuilds the job-type and detector lists from the extension while keeping the earlier
        // selections where they still exist. When the old job type is gone and exactly one
        // remains, that one is selected and a new data type is built; otherwise the data type is
        // closed. Example: the old type "X" disappears and the new model is [Choose, Y], so Y is
        // selected and `reloadDataType` runs.
        if (reloadDataType==true) {
            // Get selected job-type.
            String selectedJobType = null;
            // The selection must be read before `setJobTypeModel` replaces the model, because the
            // new model starts on its placeholder.
            InsightDetector detector = getSelectedJobDetector();
            if (detector!=null) selectedJobType = detector.getJobType();

            // Reset job type combo model using extension.
            ArrayList<ContextInsightsDetector> detectors = this.extension.getContextInsightsDetectors();
            setJobTypeModel(detectors);
            
            // Set same selection state to job types combo-box.
            int index = indexOfJobType(selectedJobType);
            // The flag stops `actionPerformed` from calling `reloadDataType`, so the existing data
            // type and its settings survive a rebuild that keeps the same job type.
            if (index>=0) {
                this.ignoreEvents = true;
                this.jobTypeCombo.setSelectedIndex(index);
                this.ignoreEvents = false;
            }
            else {
                // A size of 2 means the placeholder plus exactly one real job type, so that single
                // choice is picked automatically.
                if (this.jobTypeCombo.getModel().getSize()==2) {
                    this.ignoreEvents = true;
                    this.jobTypeCombo.setSelectedIndex(1);
                    this.ignoreEvents = false;
                    // Reload data type.
                    reloadDataType();
                }
                else closeDataType();
            }
            
            // Get selected detector-location.
            String selectedDetectorLocation = getSelectedDetectorLocation();
            
            // Reset detector combo model using extension.
            fillDetectors(detectors);
            
            // Set same selection state to detectors combo box.
            index = indexOfDetectorLocation(selectedDetectorLocation);
            // `fillDetectors` filters by the current data type; if it was just closed, the list
            // holds only the placeholder and nothing can match.
            if (index>=0) {
                this.ignoreEvents = true;
                this.detectorCombo.setSelectedIndex(index);
                this.ignoreEvents = false;
            }
            else {
                // Same auto-pick as for job types: with one usable detector next to the
                // placeholder, it is selected without user action.
                if (this.detectorCombo.getModel().getSize()==2) {
                    this.ignoreEvents = true;
                    this.detectorCombo.setSelectedIndex(1);
                    this.ignoreEvents = false;
                }
            }
            
            // Copy detector-location to data type.
            if (this.dataType!=null) this.dataType.setDetectorLocation(getSelectedDetectorLocation());
        }
        
        // Refresh panel.
        refreshPanel(false, false);
    }
    
    /**
     * Register listeners.
     */
    private void registerListeners() {
        // Each viewer reports project changes to `changedProject`, which refills the mapping-run
        // list; viewers are taken from the extension at registration time only.
        IPanoramaExtension[] panoramaExtensions = this.extension.getPanoramaExtensions();
        if (panoramaExtensions!=null) {
            for (int i=0; i<panoramaExtensions.length; i++) {
                IPanoramaExtension panoramaExtension = panoramaExtensions[i];
                IPanoramaViewer panoramaViewer = panoramaExtension.getPanoramaViewer();
                panoramaViewer.addProjectListener(this);
            }
        }
        
        // Register as DataSetList listener.
        DataSetList dataSetList = this.extension.getDesktop().getDataSetList();
        // List changes arrive at `changedItems`, which refills the point-cloud combo.
        dataSetList.addListener(this); 
    }
    
    /**
     * Return true if at least one detector can be used for the job type.
     * @param jobType Job type
     * @return Returns true if the job type has at least one usable detector
     */
    private static boolean hasUsableDetector(String jobType, ArrayList<ContextInsightsDetector> detectors) {
        // Returns true at the first detector that `InsightUtil.canBeUsed` accepts for the job
        // type. A null or empty list gives false, which hides that job type from the combo.
        if (detectors!=null) {
            for (int i=0; i<detectors.size(); i++) {
                if (InsightUtil.canBeUsed(jobType,detectors.get(i))) return true;
            }
        }
        return false;
    }

    /**
     * Create job type combo box model.
     * @return Job type combo box model
     */
    private static DefaultComboBoxModel<ItemHolder> createJobTypeModel(ArrayList<ContextInsightsDetector> detectors) {
        // Index 0 always holds a placeholder whose object is null. `getSelectedJobDetector` maps
        // that to null, the index-of lookups skip it, and every "size()==2" check counts on
        // exactly one placeholder.
        DefaultComboBoxModel<ItemHolder> model = new DefaultComboBoxModel<>();
        try {
            ItemHolder itemChoose = new ItemHolder(null, Settings.getLanguage("cc_insight.combobox.type.choose", "- Choose Annotation Type -"));
            model.addElement(itemChoose);
            // Walks every registered InsightDetector and skips, with a warning, each job type the
            // manager rejects or that no detector of this extension can serve.
            ArrayList<InsightDetector> jobs = InsightDetectorManager.getDetectors();
            for (int i=0; i<jobs.size(); i++) {
                InsightDetector detector = jobs.get(i);
                String jobType = detector.getJobType();
                if (!InsightDetectorManager.detectorCanBeUsed(jobType)) {
                    Message.printWarning(ControlPanel.class.getSimpleName(), "Job type '"+jobType+"' can't be used!");
                    continue;
                }
                if (!hasUsableDetector(jobType,detectors)) {
                    Message.printWarning(ControlPanel.class.getSimpleName(), "Job type '"+jobType+"' has no detector available!");
                    continue;
                }
                // The entry carries the InsightDetector itself, so lookups compare on
                // `getJobType()` while the combo shows `getName()`.
                ItemHolder item = new ItemHolder(detector, detector.getName());
                model.addElement(item);
            }
        }
        catch (Exception e) {
            // On an exception the model keeps the entries added so far and is still returned and
            // installed.
            Message.printError(ControlPanel.class.getSimpleName(), e, "Error while add job types to model.");
        }
        return model;
    }
    
    /**
     * Set job type combo-box model.
     */
    private void setJobTypeModel(ArrayList<ContextInsightsDetector> detectors) {
        // A fresh DefaultComboBoxModel selects the first element added, here the placeholder, so
        // any earlier selection is lost; callers that need it read it beforehand.
        DefaultComboBoxModel<ItemHolder> model = createJobTypeModel(detectors);
        this.jobTypeCombo.setModel(model);        
    }    
    
    /**
     * Fill detector combo box.
     * @param detectors ArrayList of ContextInsightsDetector
     */
    private void fillDetectors(ArrayList<ContextInsightsDetector> detectors) {
        // Each entry holds a detector location string shown by display name. Entries are added
        // only when a data type exists and the list is non-null, and only for detectors the data
        // type accepts for its job type. If an exception is thrown, the combo keeps its old model
        // because `setModel` is never reached.
        try {
            DefaultComboBoxModel<ItemHolder> model = new DefaultComboBoxModel<ItemHolder>();
            
            // Add 'Choose' item to list.
            ItemHolder item = new ItemHolder(null,OrbitNaming.getTextChooseDetector2());
            model.addElement(item);            
            
            // Add other items to list.
            if (this.dataType!=null && detectors!= null) {
                for (int i=0; i<detectors.size(); i++) {
                    ContextInsightsDetector detector = detectors.get(i);
                    // Rejected detectors are logged and left out, so the later size-2 auto-pick
                    // counts only usable ones.
                    if (!this.dataType.canUseThisDetectorForJobType(detector)) {
                        Message.print(ControlPanel.class.getSimpleName(), "Detector '"+detector.getDisplayName()+"' can't be used for selected job type!");
                        continue;
                    }
                    
                    String location = detector.getLocation();
                    String name = detector.getDisplayName();
                    item = new ItemHolder(location, name);
                    model.addElement(item);
                }
            }
            this.detectorCombo.setModel(model);
        }
        catch (Exception e) {
            Message.printError(ControlPanel.class.getSimpleName(), e, "Error while fill detectors.");
        }
    }
    
    /**
     * Fill mapping runs.
     * @param panoramaExtensions IPanoramaExtension array
     */
    private void fillMappingRuns(IPanoramaExtension[] panoramaExtensions) {
        // Adds one entry per panorama viewer that currently has a project, keyed by project file
        // name and shown by project name; viewers without a project add nothing.
        try {
            DefaultComboBoxModel<ItemHolder> model = new DefaultComboBoxModel<ItemHolder>();
            
            // Add 'Choose' item to list.
            ItemHolder item = new ItemHolder(null,OrbitNaming.getTextChooseMappingRun2());
            model.addElement(item);            
            
            // Add other items to list.
            if (panoramaExtensions!= null) {
                for (int i=0; i<panoramaExtensions.length; i++) {
                    IPanoramaExtension panoramaExtension = panoramaExtensions[i];
                    IPanoramaViewer panoramaViewer = panoramaExtension.getPanoramaViewer();
                    Project project = panoramaViewer.getProject();
                    if (project==null) continue;
                    
                    // The file name is the key that `indexOfMappingRun`, `changedProject` and
                    // `setOmrFileName` work with.
                    String location = project.getProjectFileName();
                    String name = project.getName();
                    item = new ItemHolder(location, name);
                    model.addElement(item);
                }
            }
            this.mappingRunCombo.setModel(model);
        }
        catch (Exception e) {
            Message.printError(ControlPanel.class.getSimpleName(), e, "Error while fill mapping runs.");
        }
    }
    
    /**
     * Fill point clouds.
     * @param dataSetList DataSetList
     */
    private void fillPointClouds(DataSetList dataSetList) {
        // Does nothing unless a data type exists and it asks for a point cloud. The current
        // selection is read first because replacing the model resets it to the placeholder.
        if (this.dataType==null) return;
        if (!this.dataType.choosePointCloud()) return;
        String selectedPointCloud = getSelectedPointCloud();
        
        try {
            DefaultComboBoxModel<ItemHolder> model = new DefaultComboBoxModel<ItemHolder>();
            
            // Add 'Choose' item to list.
            ItemHolder item = new ItemHolder(null,OrbitNaming.getTextChoosePointCloud2());
            model.addElement(item);            
            
            // Add other items to list.
            if (dataSetList!= null) {
                // Walks every data set in the list and keeps only those `ResourceUtils` identifies
                // as point clouds.
                for (int i=0; i<dataSetList.size(); i++) {
                    DataSetItem dataSetItem = dataSetList.get(i);
                    I_DataSet dataSet = dataSetItem.getDataSet();
                    
                    if (ResourceUtils.isPointCloudDataSet(dataSet)==false) continue;
                    
                    // The key is the data set name; the label is the description's user name,
                    // falling back to the file part of the name. Example: no description and name
                    // "/data/scan.opc" give the label "scan.opc".
                    String location = dataSet.getDataSetName();
                    String name = null;
                    DataSetDescription desc = dataSet.getDataSetDescription();
                    if (desc==null) name = new File(dataSet.getDataSetName()).getName();
                    else {
                        name = desc.getUserName();
                        if (name==null) name = new File(dataSet.getDataSetName()).getName();
                    }
                    item = new ItemHolder(location, name);

                    model.addElement(item);
                }
            }
            this.pointCloudCombo.setModel(model);
        }
        catch (Exception e) {
            Message.printError(ControlPanel.class.getSimpleName(), e, "Error while fill point clouds.");
        }
        
        // Set same selection state to point clouds combo box.
        int index = indexOfPointCloud(selectedPointCloud);
        // The earlier point cloud is restored when still listed. Only when nothing was selected
        // before and exactly one point cloud exists is that one picked automatically; a vanished
        // selection leaves the placeholder.
        if (index>=0) {
            this.ignoreEvents = true;
            this.pointCloudCombo.setSelectedIndex(index);
            this.ignoreEvents = false;
        }
        else {
            if (selectedPointCloud==null && this.pointCloudCombo.getModel().getSize()==2) {
                this.ignoreEvents = true;
                this.pointCloudCombo.setSelectedIndex(1);
                this.ignoreEvents = false;
            }
        }
        
        // The data type always mirrors the combo afterwards, receiving null while the placeholder
        // is selected.
        this.dataType.setOpcFileName(getSelectedPointCloud());
        
        // Enabled components.
        enabledComponents();       
    }
    
    /**
     * Update visibility.
     */
    private void updateVisibility() {
        // The radio decides which location panel shows, and the presence of a data type decides
        // whether the detector and source sections show.
        if (this.newJobRadio.isSelected()) {
            this.targetPanel.setVisible(true);
            this.jobPanel.setVisible(false);
        }
        else {
            this.targetPanel.setVisible(false);
            this.jobPanel.setVisible(true);
        }
        
        if (this.dataType==null) {
            this.detectorPanel.setVisible(false);
            this.sourcePanel.setVisible(false);
        }
        else {
            this.detectorPanel.setVisible(true);
            this.sourcePanel.setVisible(true);
        }
    }
    
    /**
     * Refresh detector panel.
     */
    private void refreshDetectorPanel() {
        // The combo is removed and re-added each time. `revalidate` and `repaint` are needed after
        // this structural change, or the holder keeps its old layout on screen.
        this.detectorComboHolder.removeAll();
        if (this.dataType!=null) {
            this.detectorComboHolder.add(this.detectorCombo, BorderLayout.CENTER);
        }
        this.detectorComboHolder.revalidate();
        this.detectorComboHolder.repaint();
    }
    
    /**
     * Refresh source (mapping feature) panel.
     */
    private void refreshRunPanel() {
        // A data type asking for a mapping run takes precedence over one asking for a point cloud;
        // point clouds are refilled each time their combo is shown. With neither, or with no data
        // type, the holder stays empty.
        this.runComboHolder.removeAll();
        if (this.dataType!=null) {
            if (this.dataType.chooseMappingRun()) {
                this.runComboHolder.add(this.mappingRunCombo, BorderLayout.CENTER);
            }
            else if (this.dataType.choosePointCloud()) {
                DataSetList dataSetList = this.extension.getDesktop().getDataSetList();
                fillPointClouds(dataSetList);
                this.runComboHolder.add(this.pointCloudCombo, BorderLayout.CENTER);
            }
        }
        this.runComboHolder.revalidate();
        this.runComboHolder.repaint();
    }
    
    /**
     * Return the component of panel.
     * @return ControlPanel component
     */
    public JComponent getComponent() {
        return this.mainPanel;
    }
    
    /**
     * Return the Application.
     * @return Application
     */
    public Application getApplication() {
        return this.extension.getApplication();
    }
    
    /**
     * Return UIFDesktop.
     * @return UIFDesktop
     */
    public UIFDesktop getDesktop() {
        return this.extension.getDesktop();        
    }
    
    /**
     * Return task manager.
     * @return TaskManager
     */
    public TaskManager getTaskManager() {
        return this.taskManager; 
    }
    
    /**
     * Return data type.
     * @return CCInsightDataType
     */
    public CCInsightDataType getDataType() {
        return this.dataType;
    }
     
    /**
     * Return directory of detectors.
     * @return Detectors directory
     */
    public File getDetectorsDirectory() {
        return this.extension.getDetectorsDirectory();
    }
    
    /**
     * Return a warning string for user.
     * @return Warning string
     */
    private String getDirectoryWarning() {
        // Returns null when a detectors directory is configured; otherwise it returns a text that
        // `refreshPanel` puts on the status dot's tooltip.
        File dir = getDetectorsDirectory();
        if (dir==null) return Settings.getLanguage("cc_insight.directory.text.detetcors", "Select directory with detectors in preference panel");
        return null;
    }
    
    /**
     * Return selected job detector.
     * @return InsightDetector
     */
    private InsightDetector getSelectedJobDetector() {
        // Returns null both when nothing is selected and when the placeholder, whose object is
        // null, is selected.
        ItemHolder item = null;
        
        Object obj = this.jobTypeCombo.getSelectedItem();
        if (obj==null) return null;
        
        item = (ItemHolder)obj;
        InsightDetector detector = null;

        obj = item.getObject();
        if (obj==null) return null;
        detector = (InsightDetector)obj;
        
        return detector;
    }    
    
    /**
     * Get index job type.
     * @param jobType Job type
     * @return Returns index of job type
     */
    private int indexOfJobType(String jobType) {
        // Matches job types with case-sensitive `equals`. A null argument or no match gives -1,
        // and the placeholder entry is skipped.
        if (jobType==null) return -1;
        DefaultComboBoxModel<ItemHolder> model = (DefaultComboBoxModel<ItemHolder>)this.jobTypeCombo.getModel();
        for (int i=0; i<model.getSize(); i++) {
            ItemHolder item = model.getElementAt(i);
            Object obj = item.getObject();
            if (obj!=null) {
                InsightDetector detector = (InsightDetector)obj;
                if (detector.getJobType().equals(jobType)) return i;
            }
        }
        return -1;
    }
    
    /**
     * Return selected detector location.
     * @return Detector location
     */
    private String getSelectedDetectorLocation() {
        // Same pattern as the job-type getter, but the entry object is the detector location
        // string.
        ItemHolder item = null;
        
        Object obj = this.detectorCombo.getSelectedItem();
        if (obj==null) return null;
        
        item = (ItemHolder)obj;
        String detectorLocation = null;

        obj = item.getObject();
        if (obj==null) return null;
        detectorLocation = (String)obj;
        
        return detectorLocation;
    }
    
    /**
     * Get index of location.
     * @param detectorLocation Detector location
     * @return Returns index of detector
     */
    private int indexOfDetectorLocation(String detectorLocation) {
        // Exact, case-sensitive match on location; -1 tells callers to keep whatever selection the
        // rebuilt model has.
        if (detectorLocation==null) return -1;
        DefaultComboBoxModel<ItemHolder> model = (DefaultComboBoxModel<ItemHolder>)this.detectorCombo.getModel();
        for (int i=0; i<model.getSize(); i++) {
            ItemHolder item = model.getElementAt(i);
            Object obj = item.getObject();
            if (obj!=null) {
                String location = (String)obj;
                if (location.equals(detectorLocation)) return i;
            }
        }
        return -1;
    }
    
    /**
     * Return current mapping run.
     * @return Mapping run location (filename)
     */
    private String getSelectedMappingRun() {
        // Returns the project file name of the selected run, or null for no selection or the
        // placeholder.
        ItemHolder item = null;
        
        Object obj = this.mappingRunCombo.getSelectedItem();
        if (obj==null) return null;
        
        item = (ItemHolder)obj;
        String mappingRun = null;

        obj = item.getObject();
        if (obj==null) return null;
        mappingRun = (String)obj;
        
        return mappingRun;
    }
    
    /**
     * Get index mapping run.
     * @param mappingRun Mapping run
     * @return Returns index of mapping run
     */
    private int indexOfMappingRun(String mappingRun) {
        // Unlike the detector lookup, this match ignores case, so "Run.OMR" finds an entry stored
        // as "run.omr".
        if (mappingRun==null) return -1;
        DefaultComboBoxModel<ItemHolder> model = (DefaultComboBoxModel<ItemHolder>)this.mappingRunCombo.getModel();
        for (int i=0; i<model.getSize(); i++) {
            ItemHolder item = model.getElementAt(i);
            Object obj = item.getObject();
            if (obj!=null) {
                String name = (String)item.getObject();
                if (mappingRun.equalsIgnoreCase(name)) return i;
            }
        }
        return -1;
    }
    
    /**
     * Return current opc filename.
     * @return Opc filename
     */
    private String getSelectedPointCloud() {
        // Returns the data set name stored as the point cloud's key, or null for no selection or
        // the placeholder.
        ItemHolder item = null;
        
        Object obj = this.pointCloudCombo.getSelectedItem();
        if (obj==null) return null;
        
        item = (ItemHolder)obj;
        String opcFileName = null;

        obj = item.getObject();
        if (obj==null) return null;
        opcFileName = (String)obj;
        
        return opcFileName;
    }
    
    /**
     * Get index point cloud.
     * @param opcFileName Filename of point cloud
     * @return Returns index of point cloud
     */
    private int indexOfPointCloud(String opcFileName) {
        // Case-insensitive match like the mapping-run lookup; a null name gives -1.
        if (opcFileName==null) return -1;
        DefaultComboBoxModel<ItemHolder> model = (DefaultComboBoxModel<ItemHolder>)this.pointCloudCombo.getModel();
        for (int i=0; i<model.getSize(); i++) {
            ItemHolder item = model.getElementAt(i);
            Object obj = item.getObject();
            if (obj!=null) {
                String name = (String)item.getObject();
                if (opcFileName.equalsIgnoreCase(name)) return i;
            }
        }
        return -1;
    }
    
    /**
     * Close data type.
     */
    private void closeDataType() {
        // Lets the old data type release its state before the field is dropped. With the field
        // null, the next `updateVisibility` hides the detector and source sections.
        if (this.dataType!=null) this.dataType.closeDataType();
        this.dataType = null;
    }
    
    /**
     * Refresh panel, combo holders, visibility and enabled state of components.
     * @param fillDetectors True for fill list with detectors
     * @param fillMappingRun True for auto-select the only mapping run
     */
    private void refreshPanel(boolean fillDetectors, boolean fillMappingRun) {
        // Always rebuilds both combo holders and recomputes visibility and enabled state, even
        // when the three-argument version returned early because a job is running.
        refreshPanel(false, fillDetectors, fillMappingRun);
        refreshDetectorPanel();
        refreshRunPanel();
        updateVisibility();
        enabledComponents();
    }
    
    /**
     * Refresh panel.
     * @param selectNewObjectType True for to use new object type selection.
     * @param fillDetectors True for fill list with detectors
     * @param fillMappingRun True for auto-select the only mapping run
     */
    private void refreshPanel(boolean selectNewObjectType, boolean fillDetectors, boolean fillMappingRun) {
        // While a task or analysis is running, the status dot and the selections are left
        // untouched.
        if (isBusy()) return;
        
        String label = getDirectoryWarning();
        if (label==null) {
            this.statusLabel.setToolTipText(null);
            this.statusLabel.setVisible(false);
        }
        else {
            this.statusLabel.setToolTipText(label);
            this.statusLabel.setVisible(true);
        }
        
        // With no data type there is nothing to fill. With `selectNewObjectType` and a single job
        // type, that type is picked and a data type built; otherwise the detector and mapping-run
        // combos fall back to their placeholders.
        if (this.dataType==null) {
            if (selectNewObjectType) {
                // Example: model [Choose, A] has size 2, so A is selected and `reloadDataType`
                // builds its data type. With [Choose, A, B] the user must choose.
                if (this.jobTypeCombo.getModel().getSize()==2) {
                    this.ignoreEvents = true;
                    this.jobTypeCombo.setSelectedIndex(1);
                    reloadDataType();
                    this.ignoreEvents = false;
                }
                else {
                    // These selections are not wrapped in `ignoreEvents`, but their
                    // `actionPerformed` branches return at once because `dataType` is null here.
                    this.detectorCombo.setSelectedIndex(0);
                    this.mappingRunCombo.setSelectedIndex(0);
                }
            }
            else {
                this.detectorCombo.setSelectedIndex(0);
                this.mappingRunCombo.setSelectedIndex(0);
            }
            
            ManageProjectUtils.clearProgressMonitor(this.progressBar);
            
            return;
        }
        
        // Rebuilds the detector list for the current job type. Because the auto-pick runs with
        // events ignored, the chosen location must be copied into the data type explicitly.
        if (fillDetectors==true) {
            ArrayList<ContextInsightsDetector> detectors = this.extension.getContextInsightsDetectors();
            fillDetectors(detectors);
            if (this.detectorCombo.getModel().getSize()==2) {
                this.ignoreEvents = true;
                this.detectorCombo.setSelectedIndex(1);
                this.ignoreEvents = false;
                this.dataType.setDetectorLocation(getSelectedDetectorLocation());
            }
        }
        
        // Runs only for data types that use a mapping run. The list itself is not rebuilt here; it
        // comes from `fillMappingRuns`, and only a lone run is auto-selected.
        if (fillMappingRun==true && this.dataType.chooseMappingRun()) {           
            if (this.mappingRunCombo.getModel().getSize()==2) {
                this.ignoreEvents = true;
                this.mappingRunCombo.setSelectedIndex(1);
                this.ignoreEvents = false;
                this.dataType.setOmrFileName(getSelectedMappingRun());
            }
        }
        
        // Clear progress monitor.
        ManageProjectUtils.clearProgressMonitor(this.progressBar);
    }     

    /**
     * Return true if data analyze is actived or job is delegated. 
     * @return True if data analyze is actived
     */
    private boolean isBusy() {
        // Busy means either the task manager is processing a job for this listener or the local
        // analyzer is running; both lock the panel.
        if (getTaskManager().isProcessing(this) || this.analyzer.busy()) return true;
        return false;
    }    
    
    /**
     * Set active or inactive all components.
     */
    public void enabledComponents() {
        // Disabled all components only if is busy.
        if (isBusy()) {
            // While busy, every own control is disabled, the preference components included. The
            // task manager's section is passed true so its controls stay usable.
            this.extension.enabledPreferenceComponents(false);
            this.newJobRadio.setEnabled(false);
            this.openJobRadio.setEnabled(false);
            this.jobTypeCombo.setEnabled(false);
            this.detectorCombo.setEnabled(false);
            this.mappingRunCombo.setEnabled(false);
            this.pointCloudCombo.setEnabled(false);
            this.targetField.setEnabled(false);
            this.targetButton.setEnabled(false);
            this.jobFileField.setEnabled(false);
            this.jobFileButton.setEnabled(false);
            
            // Enabled components.
            getTaskManager().enabledComponents(this, true);
            
            this.openProcedureButton.setEnabled(false);
            this.openFileLocationButton.setEnabled(false);

            return;
        }
        
        // When not busy, the radios and both location rows are enabled; everything below depends
        // on the location and the data type.
        this.extension.enabledPreferenceComponents(true);
        this.newJobRadio.setEnabled(true);
        this.openJobRadio.setEnabled(true);
        this.targetField.setEnabled(true);
        this.targetButton.setEnabled(true);
        this.jobFileField.setEnabled(true);
        this.jobFileButton.setEnabled(true);
        
        // Combo box job type
        
        boolean hasLocation = false;
        
        // A location exists when the field of the active mode has non-blank text. Example: a
        // target of "   " becomes null, so `hasLocation` is false and the job-type combo is
        // disabled.
        if (this.newJobRadio.isSelected()) {
            String target = this.targetField.getText();
            if (target!=null && target.trim().length()==0) target = null;
            hasLocation = target!=null;
        }
        else {
            String jobFile = this.jobFileField.getText();
            if (jobFile!=null && jobFile.trim().length()==0) jobFile = null;
            hasLocation = jobFile!=null;
        }
        
        this.jobTypeCombo.setEnabled(hasLocation);
        
        // Components using data type
        
        if (this.dataType==null) {
            // Without a data type, the downstream combos, the start controls and both action
            // buttons are disabled.
            this.detectorCombo.setEnabled(false);
            this.mappingRunCombo.setEnabled(false);
            this.pointCloudCombo.setEnabled(false);
            // Enabled/Disabled components.
            getTaskManager().enabledComponents(this, false);
            this.openProcedureButton.setEnabled(false);
            this.openFileLocationButton.setEnabled(false);
            return;
        }
        
        // A data type without a location gets the same fully disabled state as having no data
        // type.
        if (hasLocation==false) {
            this.detectorCombo.setEnabled(false);
            this.mappingRunCombo.setEnabled(false);
            this.pointCloudCombo.setEnabled(false);

            // Enabled/Disabled components.
            getTaskManager().enabledComponents(this, false);
            
            this.openProcedureButton.setEnabled(false);
            this.openFileLocationButton.setEnabled(false);
            return;
        }
        
        this.detectorCombo.setEnabled(true);

        // The mapping-run and point-cloud combos open only after a detector location has been
        // stored in the data type.
        boolean flag = this.dataType.getDetectorLocation()!=null;
        this.mappingRunCombo.setEnabled(flag);
        this.pointCloudCombo.setEnabled(flag);
        
        // Enabled components.
        getTaskManager().enabledComponents(this, this.dataType.canStartDetection());
        
        // The procedure button follows the data type's own rule for opening the annotations step,
        // and the file-location button follows whether a result exists.
        flag = this.dataType.canOpenAnnotationsStep();
        this.openProcedureButton.setEnabled(flag);
        
        flag = this.dataType.hasResult();
        this.openFileLocationButton.setEnabled(flag);
    }    
    
    /**
     * Finished analyzing.
     */
    public void finishedAnalyzing() {
        // Each of the four outcome callbacks updates the progress bar and then calls
        // `cancelProcess(this)` on the task manager in the same way.
        ManageProjectUtils.finishedAnalyzing(this.progressBar);
        
        // Enabled components.
        getTaskManager().cancelProcess(this);
    }
    
    /**
     * Failed analyzing.
     */
    public void failedAnalyzing() {
        // Failure case; same order as `finishedAnalyzing`: progress bar first, then the task
        // manager.
        ManageProjectUtils.failedAnalyzing(this.progressBar);
        
        // Enabled components.
        getTaskManager().cancelProcess(this);
    }
    
    /**
     * Cancelled analyzing.
     */
    public void cancelledAnalyzing() {
        // Cancel case, reached after `cancelNow` asked the monitor to cancel.
        ManageProjectUtils.cancelledAnalyzing(this.progressBar);
        
        // Enabled components.
        getTaskManager().cancelProcess(this);
    }
    
    /**
     * Stopped analyzing.
     */
    public void stoppedAnalyzing() {
        // Stop case, reached after `stopNow` asked the monitor to stop.
        ManageProjectUtils.stoppedAnalyzing(this.progressBar);
        
        // Enabled components.
        getTaskManager().cancelProcess(this);
    }
    
    /**
     * Update target location of data type.
     */
    private void updateTargetLocation() {
        // In new-job mode the target is the target field text; in open-job mode it is the
        // grandparent directory of the job file. Example: "/work/p/job1/a.oci" has parent
        // "/work/p/job1", so the target is "/work/p". Blank text becomes null.
        if (this.dataType==null) return;
        
        String target = null;
        
        if (this.newJobRadio.isSelected()) target = this.targetField.getText();
        else {
            String jobFile = this.jobFileField.getText();
            if (jobFile!=null && jobFile.trim().length()>0) {
                File file = new File(jobFile);
                File dir = file.getParentFile();
                target = dir.getParent();
            }
        }
        
        if (target!=null && target.trim().length()==0) target = null;
        this.dataType.setTargetLocation(target);
    }
    
    /**
     * Reload data type.
     */
    private void reloadDataType() {
        // Close last data type.
        closeDataType();
        
        // Create data type using selected detector.
        InsightDetector detector = getSelectedJobDetector();
        // The old data type is always closed first. A new one is built only when a real job type
        // is selected, so picking the placeholder leaves `dataType` null.
        if (detector!=null) {
            this.dataType = new CCInsightDataType(this,detector);
            // The target is copied right after creation so the following refresh already sees a
            // location when computing enabled states.
            updateTargetLocation();
        }
        
        // Refresh panel.
        refreshPanel(true, true);
    }
    
    /**
     * Load job file for continue job.
     * @param filename Job filename
     * @return Returns true if filename is loaded on intereface
     */
    private boolean loadJobFile(String filename) {
        // Accepts only names ending in ".oci" (case-sensitive). A false return at any step makes
        // both callers clear the job-file field and reset the job type to its placeholder.
        if (filename.endsWith(".oci")==false) return false;
        
        // Return properties for '.oci' file.
        Properties properties = InsightUtil.getPropertiesWithOciFile(filename);
        // Job type, detector, mapping run and point cloud are all read from these stored
        // properties.
        if (properties==null) return false;

        // Select job-type in combobox.
        String jobType = InsightUtil.getJobType(properties);
        if (jobType==null) return false;
        int index = indexOfJobType(jobType);
        // The job type must be present in the current combo, meaning it has a usable detector;
        // otherwise the file is refused.
        if (index<0) return false;
        // Events are ignored because `reloadDataType`, triggered by the handler, would build a
        // data type without the job directory; it is built by hand below instead.
        this.ignoreEvents = true;
        this.jobTypeCombo.setSelectedIndex(index);
        this.ignoreEvents = false;
        
        // Close current datatype.
        closeDataType();
        
        // Create data type using selected detector.
        InsightDetector detector = getSelectedJobDetector();
        if (detector!=null) {
            // The data type is tied to the folder holding the ".oci" file, and its target is that
            // folder's parent, the same rule `updateTargetLocation` uses.
            this.dataType = new CCInsightDataType(this,detector);
            // Fill target location of data type.
            File ociFile = new File(filename);
            File dir = ociFile.getParentFile();
            this.dataType.setSuccessfullyJobDirectory(dir);
            this.dataType.setTargetLocation(dir.getParent());
        }
        
        if (this.dataType==null) return false;
        
        // Fill job file field in interface.
        this.jobFileField.setText(filename);
                
        // Refresh panel.
        refreshPanel(true, false);

        // Select detector in combobox.
        String detectorLocation = InsightUtil.getDetectorLocation(properties);
        // The saved detector is selected when it is still listed. Otherwise the selection left by
        // the refresh above stands, either a lone auto-picked detector or the placeholder.
        index = indexOfDetectorLocation(detectorLocation);
        if (index>=0) {
            this.ignoreEvents = true;
            this.detectorCombo.setSelectedIndex(index);
            this.ignoreEvents = false;
        }
        
        // Copy detectorLocation to data type.
        this.dataType.setDetectorLocation(getSelectedDetectorLocation());
        
        // Select mapping run in combobox.
        String omrFilename = InsightUtil.getOmrFileName(properties);
        // Three outcomes for the mapping run: it is already listed and gets selected; it is blank
        // or missing on disk and the placeholder is selected; or it exists and a viewer able to
        // open it is asked to open the run.
        index = indexOfMappingRun(omrFilename);
        if (index>=0) {
            this.ignoreEvents = true;
            this.mappingRunCombo.setSelectedIndex(index);
            this.ignoreEvents = false;
        }
        else {
            // Example: an empty or whitespace-only name, or a path `File.exists()` rejects, both
            // land on the placeholder.
            if ((omrFilename==null || omrFilename.trim().length()==0)==true || new File(omrFilename).exists()==false) {
                this.ignoreEvents = true;
                this.mappingRunCombo.setSelectedIndex(0);
                this.ignoreEvents = false;
            }
            else {
                // Looks for a viewer whose runs include this project file; the run is opened only
                // if that viewer can open another run.
                IPanoramaViewer panoramaViewer = PanoramaExtensionUtils.getPanoramaViewerWithProjectFileNameWithCheckAllRuns(getApplication(),omrFilename);
                if (panoramaViewer==null || panoramaViewer.canOpenAnotherRunOrRunGroup(false)==false) {
                    this.ignoreEvents = true;
                    this.mappingRunCombo.setSelectedIndex(0);
                    this.ignoreEvents = false;
                }
                else {
                    // The name is stored before `openRun` so that `changedProject`, which
                    // reselects the run held in the data type, can match it once the viewer
                    // reports the new project.
                    this.dataType.setOmrFileName(omrFilename);
                    panoramaViewer.openRun(omrFilename, false);
                }
            }
        }
        
        // Copy mappingRun to data type.
        this.dataType.setOmrFileName(getSelectedMappingRun());
        
        
        // Select point cloud in combobox.
        String opcFilename = InsightUtil.getOpcFileName(properties);
        // Same pattern for the point cloud: if it is not listed but the file exists, the data set
        // is opened through the orbit client and looked up again by its data set name.
        index = indexOfPointCloud(opcFilename);
        if (index>=0) {
            this.ignoreEvents = true;
            this.pointCloudCombo.setSelectedIndex(index);
            this.ignoreEvents = false;
        }
        else {
            if ((opcFilename==null || opcFilename.trim().length()==0)==true || new File(opcFilename).exists()==false) {
                // Guards `setSelectedIndex(0)`, since the point-cloud model is empty until
                // `fillPointClouds` has installed one.
                if (this.pointCloudCombo.getModel().getSize()>0) {
                    this.ignoreEvents = true;
                    this.pointCloudCombo.setSelectedIndex(0);
                    this.ignoreEvents = false;
                }
            }
            else {
                try {
                    // Open point cloud dataset.
                    I_DataSet dataSet = getApplication().getOrbitClient().openDataSet(opcFilename);
                    if (dataSet!=null) {
                        // List keys are data set names, so the opened data set is matched by
                        // `getDataSetName()`; if it is not in the combo yet, the placeholder is
                        // selected.
                        index = indexOfPointCloud(dataSet.getDataSetName());
                        if (index>=0) {
                            this.ignoreEvents = true;
                            this.pointCloudCombo.setSelectedIndex(index);
                            this.ignoreEvents = false;
                        }
                        else {
                            if (this.pointCloudCombo.getModel().getSize()>0) {
                                this.ignoreEvents = true;
                                this.pointCloudCombo.setSelectedIndex(0);
                                this.ignoreEvents = false;
                            }
                        }
                    }
                    else {
                        if (this.pointCloudCombo.getModel().getSize()>0) {
                            this.ignoreEvents = true;
                            this.pointCloudCombo.setSelectedIndex(0);
                            this.ignoreEvents = false;
                        }
                    }
                }
                catch (Exception e) {
                    // A failed open is only logged; the combo selection is left as it was and the
                    // load still succeeds.
                    Message.printError(ControlPanel.class.getSimpleName(), e, "Open point cloud dataset.");
                }
            }
        }
        
        // Copy pointCloud to data type.
        this.dataType.setOpcFileName(getSelectedPointCloud());
        
        // All selections are final here, so enabled states are recomputed once.
        enabledComponents();
        
        return true;
    }
       
    /*********************/
    /* ACTION LISTENERS  */
    /*********************/
    
    /**
     * Action performed.
     * @param e ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Every selection the code makes itself while this flag is set is dropped here, so
        // handlers never rebuild state in the middle of another operation.
        if (this.ignoreEvents) return;
        
        if (this.preferencesButton==e.getSource()) {
            // Opens the extension's own entry in the preference dialog.
            this.extension.getApplication().openPreferenceItem(DefaultPreferencePanel.PREFERENCE_GROUP_EXTENSIONS, "context_insights");
        }
        else if (e.getSource()==this.newJobRadio) {
            // On switching to new-job mode with an empty target, the target is taken from the job
            // file's grandparent directory. Example: "/w/p/j/a.oci" fills the target field with
            // "/w/p".
            String target = this.targetField.getText();
            if (target==null || target.trim().length()==0) { 
                String jobFile = this.jobFileField.getText();
                if (jobFile!=null && jobFile.trim().length()>0) {
                    File file = new File(jobFile);
                    File dir = file.getParentFile();
                    target = dir.getParent();
                    this.targetField.setText(target);
                }
            }
            
            InsightDetector detector = getSelectedJobDetector();
            target = this.targetField.getText();
            // Once a target exists but no job type is chosen, a lone job type is auto-picked and
            // its data type built.
            if (detector==null && target!=null && target.trim().length()>0) {
                // Select first detector.
                if (this.jobTypeCombo.getModel().getSize()==2) {
                    this.ignoreEvents = true;
                    this.jobTypeCombo.setSelectedIndex(1);
                    // Reload data type.
                    reloadDataType();
                    this.ignoreEvents = false;
                }
            }
            
            
            // Update visibility.
            updateVisibility();
            
            // Update target location.
            updateTargetLocation();
            
            // Enabled components.
            enabledComponents();
        }
        else if (e.getSource()==this.openJobRadio) {
            // Update visibility.
            updateVisibility();
            
            // Update target location.
            updateTargetLocation();
            
            // Enabled components.
            enabledComponents();
        }
        else if (e.getSource()==this.jobFileButton) {
            // The file dialog starts in the folder of the last result when the data type has one,
            // and filters for "oci" files.
            String title = CC_INSIGHT_DIALOG_TITLE + " - " + Settings.getLanguage("cc_insight.select_job.title", "Select job file");
            String filename = null;
            
            // Get folder of last result file.
            String path = null;
            if (this.dataType!=null && this.dataType.hasResult()) path = this.dataType.getResultFile().getParent();
            
            // Get filename of job file.
            filename = FileSelection.selectReadFile(title, null, path, new String[] {"oci"}, new String[] {"Orbit ContextInsights"});
            // A null name means the dialog was dismissed, and nothing changes.
            if (filename!=null) {
                boolean flag = loadJobFile(filename);
                
                // On a refused file, the placeholder is selected with events ignored, and
                // `reloadDataType` then closes the data type because no detector is selected.
                if (flag==false) {
                    // Erase job file name in interface.
                    this.jobFileField.setText("");
                    
                    this.ignoreEvents = true;
                    this.jobTypeCombo.setSelectedIndex(0);
                    this.ignoreEvents = false;
                    
                    // Reload data type.
                    reloadDataType();
                }
            }                
        }
        else if (e.getSource()==this.jobTypeCombo) {
            // Any user change of job type discards the old data type and its detector, run and
            // point-cloud choices.
            reloadDataType();
        }
        else if (e.getSource()==this.detectorCombo) {
            // Copies the new location, then refreshes with `fillMappingRun` true so a lone mapping
            // run is picked as soon as a detector exists.
            if (this.dataType==null) return;
            
            String detectorLocation = getSelectedDetectorLocation();
            this.dataType.setDetectorLocation(detectorLocation);
            
            // Refresh panel.
            refreshPanel(false, false, true);
            
            enabledComponents();
        }
        else if (e.getSource()==this.mappingRunCombo) {
            // The chosen run, or null for the placeholder, goes straight into the data type before
            // enabled states are recomputed.
            if (this.dataType==null) return;
            
            String filename = getSelectedMappingRun();
            this.dataType.setOmrFileName(filename);
            
            // Refresh panel.
            refreshPanel(false, false, false);
            
            enabledComponents();
        }
        else if (e.getSource()==this.pointCloudCombo) {
            // Same as the mapping-run case, for the point-cloud file name.
            if (this.dataType==null) return;
            
            String filename = getSelectedPointCloud();
            this.dataType.setOpcFileName(filename);
            
            // Refresh panel.
            refreshPanel(false, false, false);
            
            enabledComponents();
        }
        else if (e.getSource()==this.targetButton) {
            // Blank text is turned into null so the directory dialog opens at its default location
            // instead of an empty path.
            String target = this.targetField.getText();
            if (target!=null && target.trim().length()==0) target = null;
            
            String filename = null;
            String title = CC_INSIGHT_DIALOG_TITLE + " - " + Settings.getLanguage("cc_insight.target_dir", "Choose target location");
            filename = FileSelection.selectDirectory(title, null, target);
            if (filename!=null) {
                // Remove last directory of data type.
                if (this.dataType!=null) this.dataType.setTargetLocation(null);
                
                // Reset target field
                this.targetField.setText("");
                
                boolean flag = false;
                File f = new File(filename);
                // Only an existing directory is accepted; its absolute path then goes to both the
                // data type and the field.
                if (f.exists() && f.isDirectory()) flag = true;
                
                // Copy target directory to data type.
                if (flag && this.dataType!=null) this.dataType.setTargetLocation(f.getAbsolutePath());
                
                if (flag) this.targetField.setText(f.getAbsolutePath());
                
                // Refresh panel.
                refreshPanel(true, true, true);
                
                // Enabled components.
                enabledComponents();
            }
        }
        else if (e.getSource()==this.openProcedureButton) {
            // Needs a stored mapping-run file and an open viewer for it; the result file is passed
            // to `editRun` only when it exists on disk, otherwise null.
            if (this.dataType==null) return;

            String filename = this.dataType.getOmrFileName();
            if (filename==null) return;
            
            IPanoramaViewer panoramaViewer = PanoramaExtensionUtils.getPanoramaViewerWithProjectFileName(getApplication(), filename);
            if (panoramaViewer==null) return;
 
            // Open run.
            boolean editObjects = this.dataType.openAnnotationsStep();
            boolean fromSegmentation = this.dataType.isSegmentationFile();
            File file = this.dataType.getResultFile();
            filename = null;
            if (file!=null && file.exists()) filename = file.getPath();
            panoramaViewer.editRun(editObjects, filename, fromSegmentation);
        }
        else if (e.getSource()==this.openFileLocationButton) {
            // Opens the folder containing the result file, and does so only while that file
            // exists.
            if (this.dataType==null) return;
            
            File file = this.dataType.getResultFile();
            if (file!=null && file.exists()) Document.openDocument(file.getParent());
        }
    }    
    
    /**************************/
    /*     TASK LISTENERS     */
    /**************************/

    @Override
    public String getLabel(ProcessTask task) {
        // Get task type.
        String type = null;
        
        // Returns null for other task types, so other listeners label them. For ContextInsights
        // tasks the checks run in order: blank detector location gives MESSAGE_1, a deleted
        // detector gives "Detector not available", missing saved properties give MESSAGE_10, and
        // otherwise MESSAGE_3. Any exception yields null.
        try {
            type = task.getTaskType();
            if (type.equals("ContextInsights")==false) return null;
            
            ImportTask importTask = task.getImportTask();
            if (importTask==null) return null;
            
            // Get detector location.
            String detectorLocation = importTask.getLocation();
            if (detectorLocation==null || detectorLocation.trim().length()==0) return TaskSeriesManager.MESSAGE_1;
            
            // Debug.
            Message.print(ControlPanel.class.getSimpleName(), "Detector location : " + detectorLocation);
            
            // Test if the detector location still exist (can be deleted by user).
            boolean flag = FileSystem.exists(detectorLocation);
            if (flag==false) return "Detector not available";
            
            // Get task Id.
            String taskId = importTask.getId();

            // Debug.
            Message.print(ControlPanel.class.getSimpleName(), "Task Id : " + taskId);
            
            // Get properties with taskId.
            Properties properties = TaskSeriesManager.getPropertiesWithTaskId(taskId);
            // The properties are the ones `delegateTo` saved under this task id.
            if (properties==null) return TaskSeriesManager.MESSAGE_10;
            
            return TaskSeriesManager.MESSAGE_3;
        }
        catch (Exception e) {
            Message.printError(ControlPanel.class.getSimpleName(), e, "Error while get label 'ContextInsights'");
        }
        
        return null;
    }

    /**
     * Runs a delegated job on its own. It rebuilds a local data type from the properties saved
     * under the task id and calls `AnalyzeCCInsight.analyze` with the task's monitor. Every
     * missing item sets PROGRESS_FAILED and returns, and an exception sets PROGRESS_ERROR. The
     * panel's `dataType` and combos are not touched.
     */
    @Override
    public void processTask(ProcessTask task) {
        // Get task type.
        String type = null;
        String detectorLocation = null;
        String taskId = null;
        Properties properties = null;
        String targetLocation = null;
        
        type = task.getTaskType();
        // Tasks of any other type are left to other listeners.
        if (type.equals("ContextInsights")==false) return;
        
        // Debug.
        Message.print(ControlPanel.class.getSimpleName(), "Process Task : " + type);
        
        ImportTask importTask = task.getImportTask();
        if (importTask==null) return;
        
        try {
            // Get task Id.
            taskId = importTask.getId();

            // Debug.
            Message.print(ControlPanel.class.getSimpleName(), "Task Id : " + taskId);
            
            // Get properties with taskId.
            properties = TaskSeriesManager.getPropertiesWithTaskId(taskId);
            // Without saved properties nothing can be rebuilt, so the task is marked failed.
            if (properties==null) {
                Message.printError(ControlPanel.class.getSimpleName(), "Properties not found!");
                // Set progress equals 'failed'.
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                return;
            }
            
            // Debug.
            Message.print(ControlPanel.class.getSimpleName(), "Properties = " + properties);
            
            // Get job-type from properties.
            String jobType = InsightUtil.getJobType(properties);
            // The job type selects which InsightDetector handles the task, so the task fails
            // without it.
            if (jobType==null) {
                Message.printError(ControlPanel.class.getSimpleName(), "Job Type not found in properties!");
                // Set progress equals 'failed'.
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                return;
            }
            
            // Debug.
            Message.print(ControlPanel.class.getSimpleName(), "Job Type = " + jobType);
            
            // Get detector location.
            detectorLocation = InsightUtil.getDetectorLocation(properties);
            // A detector location is required; it is later copied into the data type.
            if (detectorLocation==null) {
                Message.printError(ControlPanel.class.getSimpleName(), "Detector location not found in properties!");
                // Set progress equals 'failed'.
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                return;
            }
            
            // Debug.
            Message.print(ControlPanel.class.getSimpleName(), "Detector location = " + detectorLocation);
            
            // Test if the detector location still exist (can be deleted by user).
            boolean flag = FileSystem.exists(detectorLocation);
            // The location is checked on disk because it can be deleted between delegation and
            // processing.
            if (flag==false) {
                Message.printError(ControlPanel.class.getSimpleName(), "Detector location not exists!");
                // Set progress equals 'failed'.
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                return;
            }
            
            // Set target location.
            targetLocation = InsightUtil.getTargetLocation(properties);
            if (targetLocation==null) {
                Message.printError(ControlPanel.class.getSimpleName(), "Target location not found in properties!");
                // Set progress equals 'failed'.
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                return;
            }
            
            // Debug.
            Message.print(ControlPanel.class.getSimpleName(), "Target location = " + targetLocation);
            
            // Test if the target location still exist (can be deleted by user).
            flag = FileSystem.exists(targetLocation);
            // The target directory must still exist, since the analysis writes its results there.
            if (flag==false) {
                Message.printError(ControlPanel.class.getSimpleName(), "Target location not exists!");
                // Set progress equals 'failed'.
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                return;
            }
            
            // Find detector with job type.
            InsightDetector detector = InsightDetectorManager.findDetector(jobType);
            // The detector is looked up by job type at run time, so a job type no longer
            // registered fails here.
            if (detector==null) {
                Message.printError(ControlPanel.class.getSimpleName(), "Insight detector not available!");
                // Set progress equals 'failed'.
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                return;
            }
            
            // Debug.
            Message.print(ControlPanel.class.getSimpleName(), "Insight detector = " + detector.getName());
            
            // Create data type.
            CCInsightDataType dataType = new CCInsightDataType(this,detector);
            
            // Get OMR filename from properties file.
            String omrFilename = InsightUtil.getOmrFileName(properties);
            // Debug.
            Message.print(ControlPanel.class.getSimpleName(), "Omr filename = " + omrFilename);
            
            // Get OPC filename from properties file.
            String opcFilename = InsightUtil.getOpcFileName(properties);
            // Debug.
            Message.print(ControlPanel.class.getSimpleName(), "Opc filename = " + opcFilename);
            
            // Copy informations to data type.
            dataType.setDetectorLocation(detectorLocation);
            // The run and point-cloud names are copied as stored and may be null, depending on
            // which source the job type uses.
            dataType.setOmrFileName(omrFilename);
            dataType.setOpcFileName(opcFilename);
            dataType.setTargetLocation(targetLocation);
            
            // A null message means success; any returned text counts as failure.
            String message = AnalyzeCCInsight.analyze(this,dataType,task.getProgressMonitor());
            if (message==null) {
                // Set progress equals 'ready'.
                task.setProgress(TaskSeriesManager.PROGRESS_READY);
            }
            else {
                // Set progress equals 'failed'.
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
            }
        }
        catch (Exception e) {
            Message.printError(ControlPanel.class.getSimpleName(), e, "Error while process task 'ContextInsights'");
            // Set progress equals 'error'.
            task.setProgress(TaskSeriesManager.PROGRESS_ERROR);
        }
    }    
    
    @Override
    public void removeTask(ProcessTask task) {
        // Get task type.
        String type = null;
        
        type = task.getTaskType();
        if (type.equals("ContextInsights")==false) return;
    }  
    
    /**
     * Saves the current data type as a task named after the extension directory, with its detector
     * location and the current time, then writes its properties under the returned id. `getLabel`
     * and `processTask` read them back by that id. Returns false with no data type or no id, and
     * throws if the properties file cannot be written.
     */
    @Override
    public boolean delegateTo() {
        // Debug.
        Message.print(ControlPanel.class.getSimpleName(), "Save ContextInsights");

        // Save current data type.
        if (this.dataType!=null) {
            // Get extension name.
            String extensionName = this.dataType.getExtensionDirectory().getName();
            // Get detector location.
            String detectorLocation = this.dataType.getDetectorLocation();
            // Save task 
            String taskId = getTaskManager().saveTask(extensionName, "ContextInsights", detectorLocation, null, new Date());
            if (taskId==null) return false;
            
            // Save properties with taskId.
            File file = TaskSeriesManager.savePropertiesTaskIdFile(taskId, this.dataType.getProperties());
            // A task whose properties are missing could not be processed, so this is treated as
            // fatal instead of returning false.
            if (file==null) throw new RuntimeException(ControlPanel.class.getSimpleName() + " : Unable to save properties task-id file!");
            
            // Refresh task panel.
            this.taskManager.init();
            
            return true;
        }
        
        return false;
    }  
    
    /**
     * Runs the current data type at once on the panel's progress bar; returns false without a data
     * type.
     */
    @Override
    public boolean startNow() {
        // Debug.
        Message.print(ControlPanel.class.getSimpleName(), "Start ContextInsights");

        // Start analyze current data type.
        if (this.dataType!=null) {
            // Clearing first keeps the previous run's outcome off the bar; the analyzer must get
            // its attributes before `startAnalyze`.
            ManageProjectUtils.clearProgressMonitor(this.progressBar);
            this.analyzer.setAttributes(this.dataType, this.progressBar.getMonitor());
            this.analyzer.startAnalyze();
        }
        else return false;
        
        return true;
    }  
    
    /**
     * Only asks the monitor to cancel; the outcome later arrives through `cancelledAnalyzing`.
     */
    @Override
    public boolean cancelNow() {
        // Debug.
        Message.print(ControlPanel.class.getSimpleName(), "Cancel ContextInsights");

        // Cancel analyze current data type.
        if (this.dataType!=null) this.progressBar.getMonitor().requestCancel();
        else return false;
        
        return true;        
    }  
        
    /**
     * Only asks the monitor to stop; the outcome later arrives through `stoppedAnalyzing`.
     */
    @Override
    public boolean stopNow() {
        // Debug.
        Message.print(ControlPanel.class.getSimpleName(), "Stop ContextInsights");

        // Stop analyze current data type.
        if (this.dataType!=null) this.progressBar.getMonitor().requestStop();
        else return false;
        
        return true;
    }  

    /**
     * Always allows both actions; whether starting is possible is set instead through
     * `enabledComponents(this, canStartDetection())`.
     */
    @Override
    public boolean canDelegateToOrStartNow() {
        return true;
    }     

    /**************************/
    /* PROJECT LISTENERS      */
    /**************************/
    
    @Override
    public void changedProject(IPanoramaViewer panoramaViewer) {
        // The data type's run is remembered before `fillMappingRuns` replaces the model and resets
        // the selection to the placeholder.
        String mappingRun = null;
        if (this.dataType!=null) mappingRun = this.dataType.getOmrFileName();
        
        // Reset source (mapping-run) combobox model
        fillMappingRuns(this.extension.getPanoramaExtensions());
        
        // Search mappingRun in combo box.
        // If not found don't select nothing
        // else select this mappingRun in combo box.
        String name = null;
        // The first loop only checks whether the run is still listed, case-insensitively; the
        // second selects it.
        if (mappingRun!=null) {
            DefaultComboBoxModel<ItemHolder> model = (DefaultComboBoxModel<ItemHolder>)this.mappingRunCombo.getModel();
            for (int j=0; j<model.getSize(); j++) {
                ItemHolder item = model.getElementAt(j);
                if (item.getObject()!=null && mappingRun.equalsIgnoreCase((String)item.getObject())) {
                    name = (String)item.getObject();
                    break;
                }
            }
        }
        
        if (name!=null) {
            if (mappingRun!=null) {
                DefaultComboBoxModel<ItemHolder> model = (DefaultComboBoxModel<ItemHolder>)this.mappingRunCombo.getModel();
                for (int j=0; j<model.getSize(); j++) {
                    ItemHolder item = model.getElementAt(j);
                    if (item.getObject()!=null && mappingRun.equalsIgnoreCase((String)item.getObject())) {
                        // Not wrapped in `ignoreEvents`, so any action event raised here reaches
                        // the mapping-run branch of `actionPerformed`, which copies the same name
                        // into the data type again.
                        this.mappingRunCombo.setSelectedIndex(j);
                        break;
                    }
                }
            }
        }
        else {
            // If the run is no longer open in any viewer, the data type forgets it, which also
            // disables steps that need a run.
            if (this.dataType!=null) {
                this.dataType.setOmrFileName(null);
            }
        }
        
        
        // Refresh source (mapping-run) panel.
        refreshRunPanel();
        
        // Enabled components.
        enabledComponents();
    }    
    
    
    /**************************/
    /*  DROP TARGET LISTENERS */
    /**************************/
    
    @Override
    public boolean dropText(JTextField field) {
        // Busy.
        if (isBusy()) return false;
        
        // A dropped target is refused while busy, while the field is disabled, or when the text is
        // not a directory. Unlike the chooser button, the dropped text is left in the field as it
        // was dropped.
        if (this.targetField==field) {
            if (this.targetField.isEnabled()==false) return false;
            File file = new File(field.getText());
            if (!file.isDirectory()) return false;
            // Set target location to data type.
            if (this.dataType!=null) this.dataType.setTargetLocation(file.getAbsolutePath());
            
            // Refresh panel.
            refreshPanel(true, true, true);
            
            // Enabled components.
            enabledComponents();            
        }
        else if (this.jobFileField==field) {
            // A dropped job file must be an existing file. A failed load is reset the same way as
            // in the job-file chooser branch.
            if (this.jobFileField.isEnabled()==false) return false;
            File file = new File(field.getText());
            if (!file.isFile()) return false;
            boolean flag = loadJobFile(file.getAbsolutePath());
            
            if (flag==false) {
                this.jobFileField.setText("");
                this.ignoreEvents = true;
                this.jobTypeCombo.setSelectedIndex(0);
                this.ignoreEvents = false;
                // Reload data type.
                reloadDataType();                
            }
        }
        else return false;
        
        // True tells the caller the drop was taken; any field other than these two returns false.
        return true;
    }        
    
    
    /************************/
    /* DATA SET LIST LISTENER */
    /************************/
    
    @Override
    public void save(DataSetList dataSetList, DataSetListItem obj) {
        
    }
    
    public void changedItem(DataSetList dataSetList, DataSetListItem obj) {
        
    }
    
    /**
     * This listener does nothing with single-item changes; only `changedItems` refills the
     * point-cloud list.
     */
    @Override
    public void changedItem(DataSetList dataSetList, int index, DataSetListItem obj) {
        
    }
    
    @Override
    public void changedItems(DataSetList dataSetList) {
        // `fillPointClouds` returns at once unless the current data type uses a point cloud.
        fillPointClouds(dataSetList);
    }
    
    @Override
    public void changedSelectedItem(DataSetList dataSetList, DataSetListItem obj) {
        
    }
    
    @Override
    public void moved(DataSetList dataSetList, DataSetListItem obj) {
        
    }
    
    @Override
    public void changedRecordableItem(DataSetList dataSetList, DataSetListItem obj) {
        
    }
    
    @Override
    public void showContextMenu(DataSetList dataSetList, DataSetListItem dataSetItem, Component label, int x, int y) {
        
    }
    
}
