/*
 * Builds the volumes side bar and routes every button, radio, field and combo event through one
 * actionPerformed. The open project is held in dataType, which is null when none is open;
 * openProject replaces it, closeProject clears it, and both end in refreshProject. refreshProject
 * reloads the widgets from dataType, and enabledComponents then decides what is usable from
 * dataType and analyzer.busy(). Setting changes are written to the project at once, while
 * startAnalyze hands the analyzer a copy of the detector parameters and its callbacks drive the
 * progress bar. The report listener fills a volume report from the project's stored results.
 */
package com.torvibex.app.ext.volume.control;

import com.torvibex.app.ext.volume.VolumeExtension;
import com.torvibex.app.ext.volume.analyze.AnalyzeVolumeDetection;
import com.torvibex.app.ext.volume.datatype.VolumeDataType;
import com.torvibex.core.report.ReportManager;
import com.torvibex.core.report.model.ReportComponent;
import com.torvibex.core.report.publics.IReportListener;
import com.torvibex.detection.model.IParameterListener;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.interactive.path3D.FenceComponent;
import com.torvibex.orbitx.interactive.path3D.fence.FenceController;
import com.torvibex.orbitx.interactive.path3D.publics.IFenceListener;
import com.torvibex.orbitx.interactive.path3D.range.IRangeOfInterest;
import com.torvibex.orbitx.interactive.path3D.range.RangeOfInterestComponent;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.ONumericTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Date;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The side bar panel of the volumes extension: a project on the active point cloud, the area
 * where the volume is measured, the reference it is measured against (a ground height or a 3D
 * dataset), the colours of cut and fill, the detector parameters, the analysis and the volumes
 * found (cut, fill, net and total), and the volume report of them.
 */
public final class ControlPanel implements ActionListener, IParameterListener, IFenceListener, IRangeOfInterest, IReportListener {

    /**
     * Resolved once, at class load, from the language settings, with the data type's name as
     * fallback; the side bar menu entry is checked against it.
     */
    public static final String VOLUMES_NAME = Settings.getLanguage("volumes.name", VolumeDataType.USERNAME);
    public static final String VOLUMES_DIALOG_TITLE = Settings.getLanguage("volumes.dialog.title", VolumeDataType.NAME);

    private final VolumeExtension extension;
    /**
     * Created once per panel and shared; its busy() state gates starting, showing results and
     * nearly all enabling.
     */
    private final AnalyzeVolumeDetection analyzer;
    /**
     * Null whenever no project is open; readers either check for null or, like changedSettings and
     * hasArea, are only reached while it is set.
     */
    private VolumeDataType dataType;

    private final JPanel mainPanel;
    private final JLabel projectLabel;
    private final JButton newProjectButton, openProjectButton, closeProjectButton;
    private final RangeOfInterestComponent rangeComponent;
    private final FenceComponent fenceComponent;
    private final JRadioButton groundHeightRadio, dataSet3DRadio;
    private final ONumericTextField groundHeightField;
    private final JComboBox<String> dataSet3DCombo;
    private final JButton colorCutButton, colorFillButton;
    private final JPanel parameterHolder;
    private final JButton startButton, stopButton;
    private final ToolProgressBar progressBar;
    private final JLabel cutLabel, fillLabel, netLabel, sumLabel;
    private final JButton reportButton;

    /**
     * Builds five side bar sections in order: project, area, reference and colours, detector
     * parameters, and analysis with results and report.
     */
    public ControlPanel(VolumeExtension extension) {
        this.extension = extension;
        // The analyzer must exist before the final refreshProject call, because refreshResults and
        // enabledComponents query busy().
        this.analyzer = new AnalyzeVolumeDetection(this);

        projectLabel = OrbitComponents.createLabel(" - ");
        newProjectButton = button(Settings.getLanguage("volumes.button.new", "New"));
        openProjectButton = button(Settings.getLanguage("volumes.button.open", "Open"));
        closeProjectButton = button(Settings.getLanguage("volumes.button.close", "Close"));
        JPanel projectButtons = ManageProjectUtils.getButtonPanel();
        projectButtons.add(newProjectButton);
        projectButtons.add(openProjectButton);
        projectButtons.add(closeProjectButton);
        JPanel projectPanel = OrbitLookAndFeel.createSideBarPanel();
        projectPanel.add(projectLabel, VerticalLayout.place(0, true));
        projectPanel.add(projectButtons, VerticalLayout.place(5, true));

        // The range component is built first, because the fence component is constructed with it.
        rangeComponent = new RangeOfInterestComponent(this);
        fenceComponent = new FenceComponent(extension.getApplication(), rangeComponent, VOLUMES_DIALOG_TITLE);
        fenceComponent.addFenceListener(this);
        JPanel areaPanel = OrbitLookAndFeel.createSideBarPanel();
        areaPanel.add(rangeComponent.getComponent(), VerticalLayout.place(0, true));
        areaPanel.add(fenceComponent.getComponent(), VerticalLayout.place(5, true));

        // Ground height starts selected, and the ButtonGroup makes the two radios exclusive.
        groundHeightRadio = OrbitComponents.createRadioButton(Settings.getLanguage("volumes.radiobutton.ground_height", "Ground height"), true);
        dataSet3DRadio = OrbitComponents.createRadioButton(Settings.getLanguage("volumes.radiobutton.dataset_3d", "3D dataset"), false);
        ButtonGroup group = new ButtonGroup();
        group.add(groundHeightRadio);
        group.add(dataSet3DRadio);
        groundHeightRadio.addActionListener(this);
        dataSet3DRadio.addActionListener(this);
        groundHeightField = OrbitComponents.createNumericTextField(0.0, 8, 3);
        groundHeightField.addActionListener(this);
        // This listener is detached while refreshProject refills the list.
        dataSet3DCombo = OrbitComponents.createComboBox();
        dataSet3DCombo.addActionListener(this);
        colorCutButton = button(Settings.getLanguage("volumes.button.color_cut", "Cut"));
        colorFillButton = button(Settings.getLanguage("volumes.button.color_fill", "Fill"));
        JPanel heightPanel = OrbitComponents.createPanel(new HorizontalLayout());
        heightPanel.add(groundHeightRadio, HorizontalLayout.place(0));
        heightPanel.add(groundHeightField, HorizontalLayout.place(5));
        JPanel dataSetPanel = OrbitComponents.createPanel(new HorizontalLayout());
        dataSetPanel.add(dataSet3DRadio, HorizontalLayout.place(0));
        dataSetPanel.add(dataSet3DCombo, HorizontalLayout.place(5, false, true));
        JPanel colorPanel = OrbitComponents.createPanel(new HorizontalLayout());
        colorPanel.add(OrbitComponents.createLabel(Settings.getLanguage("volumes.label.colors", "Colors")), HorizontalLayout.place(0));
        colorPanel.add(colorCutButton, HorizontalLayout.place(5));
        colorPanel.add(colorFillButton, HorizontalLayout.place(5));
        JPanel referencePanel = OrbitLookAndFeel.createSideBarPanel();
        referencePanel.add(heightPanel, VerticalLayout.place(0, true));
        referencePanel.add(dataSetPanel, VerticalLayout.place(2, true));
        referencePanel.add(colorPanel, VerticalLayout.place(5, true));

        parameterHolder = OrbitComponents.createPanel(new BorderLayout());
        JPanel parameterPanel = OrbitLookAndFeel.createSideBarPanel();
        parameterPanel.add(parameterHolder, VerticalLayout.place(0, true));

        // Both buttons are given this panel as listener, and actionPerformed tells them apart by
        // identity.
        startButton = ManageProjectUtils.getStartButton(this);
        stopButton = ManageProjectUtils.getStopButton(this);
        progressBar = new ToolProgressBar();
        JPanel buttons = ManageProjectUtils.getButtonPanel();
        buttons.add(startButton);
        buttons.add(stopButton);
        cutLabel = OrbitComponents.createLabel(" ");
        fillLabel = OrbitComponents.createLabel(" ");
        netLabel = OrbitComponents.createLabel(" ");
        sumLabel = OrbitComponents.createLabel(" ");
        JPanel analyzePanel = ManageProjectUtils.getProgressPanel(buttons, progressBar);
        analyzePanel.add(cutLabel, VerticalLayout.place(5, true));
        analyzePanel.add(fillLabel, VerticalLayout.place(2, true));
        analyzePanel.add(netLabel, VerticalLayout.place(2, true));
        analyzePanel.add(sumLabel, VerticalLayout.place(2, true));
        // Null when the report manager is hidden in the workspace
        reportButton = new ReportManager().getReportButton(ReportManager.REPORT_TYPE_VOLUME, this);
        // Without a report button the panel simply has no report row; enabledComponents repeats
        // this null check.
        if (reportButton != null) {
            analyzePanel.add(reportButton, VerticalLayout.place(5, true));
        }

        mainPanel = OrbitComponents.createPanel(new VerticalLayout(0, 0.5f));
        mainPanel.add(ManageProjectUtils.getPanelProject(projectPanel), VerticalLayout.place(0, true));
        mainPanel.add(ManageProjectUtils.getPanelSource(areaPanel), VerticalLayout.place(2, true));
        mainPanel.add(ManageProjectUtils.getPanelOptions(referencePanel), VerticalLayout.place(2, true));
        mainPanel.add(ManageProjectUtils.getPanelDetector(parameterPanel), VerticalLayout.place(2, true));
        mainPanel.add(ManageProjectUtils.getPanelAnalyze(analyzePanel), VerticalLayout.place(2, true));

        // With no project this leaves the label at " - ", the results blank, and only New and Open
        // enabled.
        refreshProject();
    }

    /**
     * Every button made here is routed through actionPerformed.
     */
    private JButton button(String text) {
        JButton button = OrbitComponents.createButton(text);
        button.addActionListener(this);
        return button;
    }

    //------------------------------------------------------------------ extension

    public JComponent getComponent() {
        return mainPanel;
    }

    public RangeOfInterestComponent getRangeOfInterestComponent() {
        return rangeComponent;
    }

    public File getExtensionDirectory() {
        return extension.getExtensionDirectory();
    }

    public DataKey getProperties() {
        return extension.getProperties();
    }

    /**
     * The desktop is fetched from the extension on every call, so the preference manager, client
     * and data set list below are resolved at call time rather than kept.
     */
    public UIFDesktop getDesktop() {
        return extension.getDesktop();
    }

    public PreferenceManager getPreferenceManager() {
        return getDesktop().getPreferenceManager();
    }

    public I_OrbitClient getOrbitClient() {
        return getDesktop().getOrbitClient();
    }

    public DataSetList getDataSetList() {
        return getDesktop().getDataSetList();
    }

    //------------------------------------------------------------------ project

    /**
     * Opens a new project, or the last one, on the point cloud active in the data set list.
     */
    private void openProject(boolean newProject) {
        // A missing selection gives a null data set, which is passed to the point-cloud check as
        // is.
        DataSetListItem item = getDataSetList().getSelected();
        I_DataSet pointCloud = item == null ? null : item.getDataSet();
        if (!ResourceUtils.isPointCloudDataSet(pointCloud)) {
            MessageDialog.showWarningDialog(null, Settings.getLanguage("volumes.message.no_pointcloud", "First activate a point cloud in the Dataset List!"), VOLUMES_DIALOG_TITLE);
            return;
        }
        // The current project is closed before the new one is opened; if opening then fails, no
        // project stays open.
        closeProject();
        VolumeDataType newDataType = new VolumeDataType(this);
        // dataType is assigned only on success, and only then is the fence component pointed at
        // the project's point cloud file and fence directory.
        if (newDataType.openProject(pointCloud, this, newProject)) {
            dataType = newDataType;
            fenceComponent.setPointCloudFile(dataType.getFileActiveDataSet());
            fenceComponent.setFenceDirectory(dataType.getFenceDirectory(), null);
            Message.print("ControlPanel", "Opened volumes project '" + dataType.getNameProject() + "'");
        }
        // Runs whether or not the open succeeded, so the panel always reflects the current
        // dataType.
        refreshProject();
    }

    private void closeProject() {
        if (dataType == null) {
            return;
        }
        // Order matters: the project is closed and the field cleared before the fence component is
        // detached and the panel refreshed.
        dataType.closeProject();
        dataType = null;
        fenceComponent.setFenceDirectory(null, null);
        fenceComponent.setPointCloudFile(null);
        refreshProject();
    }

    /**
     * Shows the settings, parameters and results of the open project.
     */
    private void refreshProject() {
        // Shows, for example, "name (cloud.laz)": the project name with the file name of its
        // active data set.
        projectLabel.setText(dataType == null ? " - " : dataType.getNameProject() + " (" + dataType.getFileActiveDataSet().getName() + ")");
        // The parameter panel is removed on every refresh and added back only from the open
        // project's detector.
        parameterHolder.removeAll();
        // Filling the list is no choice of the user
        dataSet3DCombo.removeActionListener(this);
        // Without detaching the listener, addItem selecting the first entry of the empty list
        // would fire actionPerformed and store that entry as the project's 3D reference.
        dataSet3DCombo.removeAllItems();
        if (dataType != null) {
            groundHeightField.setValue(dataType.getReferenceGroundHeight());
            (dataType.isGroundHeightOption() ? groundHeightRadio : dataSet3DRadio).setSelected(true);
            // Candidates are all the client's data sets except the project's own active one, and
            // only those whose name is an existing file.
            for (I_DataSet dataSet : getOrbitClient().listDataSets()) {
                if (dataSet != dataType.getActiveDataSet() && new File(dataSet.getDataSetName()).isFile()) {
                    dataSet3DCombo.addItem(dataSet.getDataSetName());
                }
            }
            dataSet3DCombo.setSelectedItem(dataType.getReference3DDataSet());
            colorCutButton.setForeground(dataType.getColorCut());
            colorFillButton.setForeground(dataType.getColorFill());
            parameterHolder.add(dataType.getDetector().getParameterDetectorPanel(), BorderLayout.CENTER);
        }
        // The listener is reattached only after the list and selection have been filled from the
        // project.
        dataSet3DCombo.addActionListener(this);
        refreshResults();
        enabledComponents();
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    /**
     * Reads the volumes of the last analysis of the project.
     */
    public void refreshResults() {
        // While there is no project or an analysis is running, all four labels are blanked instead
        // of showing old values.
        if (dataType == null || analyzer.busy()) {
            for (JLabel label : new JLabel[] { cutLabel, fillLabel, netLabel, sumLabel }) {
                label.setText(" ");
            }
            return;
        }
        // The results are reloaded from the project on every refresh, not kept in the panel.
        dataType.loadResults();
        cutLabel.setText(Settings.getLanguage("volumes.label.cut", "Cut") + " : " + dataType.getCutValue());
        fillLabel.setText(Settings.getLanguage("volumes.label.fill", "Fill") + " : " + dataType.getFillValue());
        // The cut volume is negative: the net volume is their sum, the total their difference
        netLabel.setText(Settings.getLanguage("volumes.label.net", "Net") + " : " + dataType.getSumValue());
        sumLabel.setText(Settings.getLanguage("volumes.label.sum", "Total") + " : " + dataType.getDeltaValue());
    }

    /**
     * True when the project does not use the area option; otherwise the fence file must exist in
     * the project's fence directory.
     */
    private boolean hasArea() {
        return !dataType.optionArea() || FenceController.getFenceFile(dataType.getFenceDirectory(), null).exists();
    }

    /**
     * Keeps the reference and colours of the settings in the project file.
     */
    private void changedSettings(Object source) {
        // The source is matched by identity against the setting widgets; any other source falls
        // through and is only saved.
        if (source == groundHeightRadio) {
            dataType.setGroundHeightOption();
        } else if (source == dataSet3DRadio) {
            dataType.set3DDataSetOption();
        } else if (source == groundHeightField) {
            dataType.setReferenceGroundHeight(groundHeightField.getValue());
        } else if (source == dataSet3DCombo) {
            dataType.setReference3DDataSet((String) dataSet3DCombo.getSelectedItem());
        } else if (source == colorCutButton || source == colorFillButton) {
            boolean cut = source == colorCutButton;
            // JColorChooser returns null on cancel, and the early return then skips both the save
            // and the re-enabling.
            Color color = JColorChooser.showDialog(mainPanel, VOLUMES_DIALOG_TITLE, cut ? dataType.getColorCut() : dataType.getColorFill());
            if (color == null) {
                return;
            }
            if (cut) {
                dataType.setColorCut(color);
            } else {
                dataType.setColorFill(color);
            }
            ((JButton) source).setForeground(color);
        }
        // Every accepted change is saved at once. Enabling is recomputed because switching the
        // reference option swaps the field and the combo and can change whether Start is allowed.
        dataType.saveSettings(false);
        enabledComponents();
    }

    //------------------------------------------------------------------ analysis

    private void startAnalyze() {
        // Ignored when there is no project or an analysis is already running.
        if (dataType == null || analyzer.busy()) {
            return;
        }
        // Settings are saved before the parameters are copied and the analysis starts.
        dataType.saveSettings(true);
        ManageProjectUtils.clearProgressMonitor(progressBar);
        // The TreeMap is a shallow copy sorted by name, so later edits to the detector's map do
        // not reach the running analysis.
        analyzer.setAttributes(dataType, new TreeMap<String, Object>(dataType.getDetector().getParameters()), progressBar.getMonitor());
        analyzer.startAnalyze();
        enabledComponents();
    }

    /**
     * These four callbacks only update the progress bar.
     */
    public void finishedAnalyzing() {
        ManageProjectUtils.finishedAnalyzing(progressBar);
    }

    public void failedAnalyzing() {
        ManageProjectUtils.failedAnalyzing(progressBar);
    }

    public void cancelledAnalyzing() {
        ManageProjectUtils.cancelledAnalyzing(progressBar);
    }

    public void stoppedAnalyzing() {
        ManageProjectUtils.stoppedAnalyzing(progressBar);
    }

    /**
     * Enables what can be used now: nothing but stop while an analysis runs.
     */
    public void enabledComponents() {
        // "open" means a project is loaded and idle. busy alone switches New and Open off, so
        // while an analysis runs only Stop stays usable.
        boolean busy = analyzer.busy();
        boolean open = dataType != null && !busy;
        newProjectButton.setEnabled(!busy);
        openProjectButton.setEnabled(!busy);
        closeProjectButton.setEnabled(open);
        fenceComponent.enabledComponents(open);
        rangeComponent.updateComponent();
        groundHeightRadio.setEnabled(open);
        dataSet3DRadio.setEnabled(open);
        // The dataType dereferences below run only when open is true, because && short-circuits.
        groundHeightField.setEnabled(open && dataType.isGroundHeightOption());
        dataSet3DCombo.setEnabled(open && !dataType.isGroundHeightOption());
        colorCutButton.setEnabled(open);
        colorFillButton.setEnabled(open);
        // Start needs an area when the area option is on, plus either the ground-height reference
        // or a non-null 3D data set; for example, the 3D option with no stored data set keeps
        // Start disabled.
        startButton.setEnabled(open && hasArea() && (dataType.isGroundHeightOption() || dataType.getReference3DDataSet() != null));
        if (reportButton != null) {
            reportButton.setEnabled(open);
        }
        stopButton.setEnabled(busy);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Sources are dispatched by identity. Anything not matched here is a setting widget and is
        // ignored while no project is open.
        Object source = e.getSource();
        if (source == newProjectButton) {
            openProject(true);
        } else if (source == openProjectButton) {
            openProject(false);
        } else if (source == closeProjectButton) {
            closeProject();
        } else if (source == startButton) {
            startAnalyze();
        } else if (source == stopButton) {
            // Only asks the running analysis to stop; the analyzer ends on its own.
            progressBar.getMonitor().requestStop();
        } else if (dataType != null) {
            changedSettings(source);
        }
    }

    //------------------------------------------------------------------ report

    /**
     * Fills the volume report with the volumes of the last analysis; without a location the user
     * chooses the PDF file.
     */
    @Override
    public void createReport(IReportListener listener, ReportComponent report) {
        // Handles only requests addressed to this panel, with a project open, for the volume
        // report type.
        if (listener != this || dataType == null || !report.isReportType(ReportManager.REPORT_TYPE_VOLUME)) {
            return;
        }
        if (report.getReportLocation() == null) {
            // The suggested file is the project name with ".pdf" in the project directory.
            report.setReportLocation(FileSelection.selectWriteFile(VOLUMES_DIALOG_TITLE, mainPanel,
                new File(dataType.getProjectDirectory(), dataType.getNameProject() + ".pdf").getPath(), new String[] { "pdf" }, "PDF"));
        }
        // Results are reloaded here, so the report uses the stored values even while the labels
        // are blank.
        dataType.loadResults();
        report.setReportName(VOLUMES_NAME);
        report.setSubject(ReportManager.REPORT_TYPE_VOLUME);
        report.setReportApplication(VolumeDataType.NAME);
        report.setReportDate(new Date());
        report.setResourceName(dataType.getActiveDataSetName());
        report.setInfoName(VOLUMES_NAME);
        // Each volume is written with an " m3" suffix after the value.
        report.setInfoParameter(Settings.getLanguage("volumes.label.cut", "Cut"), dataType.getCutValue() + " m3");
        report.setInfoParameter(Settings.getLanguage("volumes.label.fill", "Fill"), dataType.getFillValue() + " m3");
        report.setInfoParameter(Settings.getLanguage("volumes.label.net", "Net"), dataType.getSumValue() + " m3");
        report.setInfoParameter(Settings.getLanguage("volumes.label.sum", "Total"), dataType.getDeltaValue() + " m3");
        report.setSubInfoName(Settings.getLanguage("volumes.label.reference", "Reference"));
        // The reference row uses the chosen radio's label, with the ground height in metres or the
        // 3D data set name.
        if (dataType.isGroundHeightOption()) {
            report.setSubInfoParameter(groundHeightRadio.getText(), dataType.getReferenceGroundHeight() + " m");
        } else {
            report.setSubInfoParameter(dataSet3DRadio.getText(), dataType.getReference3DDataSet());
        }
    }

    //------------------------------------------------------------------ area

    @Override
    public void changedDataSet(FenceComponent fenceComponent, I_DataSet dataSetInternal, boolean calculateHeights) {
        // The fence data set goes to the open project. Enabling is recomputed because Start
        // depends on the area.
        if (dataType != null) {
            dataType.setFence(dataSetInternal);
        }
        enabledComponents();
    }

    @Override
    public void referenceOptionChanged() {
        fenceComponent.updateComponent();
    }

    @Override
    public void methodOptionChanged() {
        // Unlike a reference change, a method change also recomputes enabling.
        fenceComponent.updateComponent();
        enabledComponents();
    }

    @Override
    public void viewSettingChanged() {
    }

    @Override
    public boolean disableReferenceComboBox() {
        // The reference combo box is locked when there is no project or an analysis is running.
        return dataType == null || analyzer.busy();
    }

    @Override
    public boolean canDisplayReferencePanels() {
        return true;
    }

    //------------------------------------------------------------------ detector parameters

    @Override
    public void enabledComponentsWithDependentParameterNames(String name) {
        // The three detector callbacks below do nothing when no project is open.
        if (dataType != null) {
            dataType.getDetector().enabledComponentsWithDependentParameterNames(dataType.getParametersFile(), name);
        }
    }

    @Override
    public void selectComponentsWithDependentParameterNames(String name) {
        if (dataType != null) {
            dataType.getDetector().selectComponentsWithDependentParameterNames(name);
        }
    }

    @Override
    public void change(String name) {
        if (dataType != null) {
            // Writes the named parameter from the detector's map into the project's parameters
            // file.
            PropertiesUtils.changeParameter(dataType.getParametersFile(), dataType.getDetector().getParameters(), name);
        }
    }
}
