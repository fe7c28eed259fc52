/*
 * Builds a Swing side panel for creating an elevation model (.omi) from a point cloud (.opc) or a
 * vector file (.ovf), and runs the creation on a worker thread. Choosing a source by browsing or
 * dropping runs one chain: updateTargetName, updateCrsField, updateFenceComponent,
 * updateAreaDelimitation, updateLayout, then updateEnabled. updateEnabled runs after every user
 * input and decides which widgets are usable and whether creation may start. A non-null
 * createThread means a creation is running; the worker clears it and reruns updateEnabled on the
 * event thread. The editable parameters of both creators are loaded once and merged in doCreate
 * with the file names and CRS.
 */
package com.torvibex.app.torvibex.tool.dem;

import com.torvibex.app.ext.feature_detection.dem.CreateDEM;
import com.torvibex.app.ext.feature_detection.dem.CreateDEMfromTIN;
import com.torvibex.app.framework.Application;
import com.torvibex.app.torvibex.tool.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.model.IParameterListener;
import com.torvibex.detection.model.ParameterDetector;
import com.torvibex.detection.model.PreferenceDetector;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.interactive.path3D.FenceComponent;
import com.torvibex.orbitx.interactive.path3D.fence.FenceController;
import com.torvibex.orbitx.interactive.path3D.publics.IFenceListener;
import com.torvibex.orbitx.uif.crschooser.CRSChooser;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.progress.DefaultProgressMonitor;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.DropTextField;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Use cases
 * change source -->
 *      update target name
 */
public class DEMSidePanel implements IParameterListener, IFenceListener,
        ToolAction.Listener, DropTextField.TargetListener, ActionListener,
        KeyListener {

    /**
     * Index 0 is the point cloud and index 1 the vector file, matching sourceDescriptions.
     * getSourceFile, updateEnabled and dropText test names against this array, while isValidSource
     * tests each extension on its own.
     */
    private static final String[] sourceExtensions = new String[]{"opc", "ovf"};
    private static final String[] sourceDescriptions =
            new String[]{"Orbit Point Cloud", "Orbit Vector File"};
    /**
     * The only output format; the browse-target branch appends ".omi" when the chosen name lacks
     * it.
     */
    private static final String[] targetExtensions = new String[]{"omi"};
    private static final String[] targetDescriptions =
            new String[]{"Orbit Multiresolution Image"};
    /**
     * The panel that users see in the right-hand side of the window.
     */
    private JPanel mainPanel;
    /**
     * Kept so the worker thread can reach the desktop when it closes and re-adds the target in the
     * data set list.
     */
    Application application;
    private UIFDesktop desktop;
    /**
     * Shows the source data and lets the user draw a fence; its fence data set is what
     * updateAreaDelimitation reads, and its changes arrive through changedDataSet.
     */
    private FenceComponent fenceComponent;
    /**
     * Not editable, so its text changes only through the browse action or a drop.
     */
    private JTextField sourceField;
    /**
     * Editable; every key release here reruns updateEnabled through keyReleased.
     */
    private JTextField targetField;
    /**
     * The progress bar on the right-hand side of the window
     */
    ToolProgressBar progressBar;
    /**
     * The actions associated with this dialog.
     */
    private ToolAction createAction, cancelAction, browseSourceAction,
            browseTargetAction;
    private JButton crsButton;
    private JLabel surfaceLabel;
    private JLabel areaLabel;
    private JLabel redDotLabel;
    private JCheckBox overwriteCheckBox;
    /**
     * Read by the worker thread after creation to decide whether the result is added to the data
     * set list.
     */
    JCheckBox addResultCheckBox;
    private JTextField crsField;
    /**
     * Set together by updateAreaDelimitation and both null when no fence exists; doCreate passes
     * them on only for point cloud sources and only when both are non-null.
     */
    private SPath fenceArea;
    private String fenceCrs;
    private JPanel sourcePanel;
    private JPanel targetPanel;
    private JPanel areaPanel;
    private JPanel opcOptionsPanel;
    private JPanel tinOptionsPanel;
    private JPanel actionPanel;
    /**
     * One detector per creator, sharing the desktop preference manager; updateEnabled enables or
     * disables both together whichever options panel is shown.
     */
    private PreferenceDetector opcPreferences;
    private PreferenceDetector tinPreferences;
    /**
     * Holds only the definitions marked editable, so each entry becomes a row in the options
     * table.
     */
    private ArrayList<ParameterDetector> opcParameters;
    private ArrayList<ParameterDetector> tinParameters;
    /**
     * The thread used to generate the DEM.
     */
    Thread createThread;

    /**
     * Create the DEMSidePanel.
     *
     * @param a Application
     */
    public DEMSidePanel(Application a) {
        this.application = a;
        // The desktop must be set before loadParameters, which builds both preference detectors
        // from its preference manager. loadParameters must also run before the option tables are
        // built further down, because they read the detectors and parameter lists.
        this.desktop = a.getDesktop();

        //LEE LOS PARAMETROS Y GENERA CAJITAS A PARTIR DE ELLOS
        loadParameters();

        //CUATRO BOTONES: AGREGAR, CANCELAR, MANDO UN DIALOGO DE OPEN FILE, MANDO UN DIALOGO DE SAVE FILE
        this.createAction = ManageProjectUtils.getStartAction(this);
        // The cancel action stays disabled except while a creation thread runs.
        this.cancelAction = ManageProjectUtils.getCancelAction(this);
        this.browseSourceAction = ManageProjectUtils.getBrowseAction(this);
        // Both browse actions come from the same factory call, so they must stay separate
        // instances; actionPerformed(ToolAction) tells them apart only by identity.
        this.browseTargetAction = ManageProjectUtils.getBrowseAction(this);

        //CAJITA DE TEXTO PARA LA RUTA DEL ARCHIVO FUENTE Y FINAL, BARRA  DE PROGRESO
        this.sourceField = OrbitComponents.createTextFieldNotEditable();
        this.targetField = OrbitComponents.createTextField();
        this.progressBar = new ToolProgressBar();

        //ESCUCHA cuando dropean un texto en el directorio
        new DropTextField(sourceField, this);
        // The target field accepts no drops; only the source field is wired through DropTextField,
        // which calls dropText.
        targetField.setDropTarget(null);
        // Key releases go to keyReleased, so typing a target path revalidates the panel as it
        // changes.
        targetField.addKeyListener(this);

        //TEXTBOX QUE MUESTRA EL SRC
        this.crsField = OrbitLookAndFeel.getCRSSelectionTextField();
        this.crsButton = OrbitLookAndFeel.getCRSSelectionButton();
        // A click opens the CRS chooser in actionPerformed(ActionEvent).
        this.crsButton.addActionListener(this);

        //VISUALIZADOR GRAFÍCO CON OPCIONES PARA DATOS SELECCIONADOS
        this.fenceComponent = new FenceComponent(application, "DEM", true, true,
                false, false, false, true, false, true);
        fenceComponent.setZoomToDataSet(false);
        fenceComponent.setSuffixName("Create DEM");
        fenceComponent.setShowFenceDataSetInDataSetList(false);
        fenceComponent.setShowFenceAsOverlay(true);
        // Changes to the fence arrive in changedDataSet, which recomputes the area label and
        // validity.
        fenceComponent.addFenceListener(this);

        //ARMA LA VISTA DE LA CAJITA BLANCA
        JPanel fencePanel = OrbitComponents.createPanel(new FlowLayout(
                FlowLayout.CENTER, 0, 0));
        fencePanel.add(fenceComponent.getComponent());

        this.surfaceLabel = ManageProjectUtils.getLabelSurface();
        this.areaLabel = OrbitComponents.createLabel("");
        // The red dot next to the overwrite box is passed, with the box, to
        // checkOverwriteExistingRedDot in updateEnabled.
        this.redDotLabel = ManageProjectUtils.getRedDotLabelOverwriteExisting();
        //CAJITA PARA SOBREESCRIBIR
        this.overwriteCheckBox = ManageProjectUtils.getCheckBoxOverwriteExisting(this);
        //CAJITA PARA AGREGAR EL RESULTADO A LA LISTA DE DATOS
        this.addResultCheckBox = ManageProjectUtils.getCheckBoxAddResultToDataSetList(null, true);

        //EXCLUSIVO PARA LA SOBREESCRITURA
        JPanel overwritePanel = OrbitComponents.createPanel(new HorizontalLayout());
        // The overwrite box and its red dot sit on one row inside the target section.
        overwritePanel.add(overwriteCheckBox, HorizontalLayout.place(0));
        overwritePanel.add(redDotLabel, HorizontalLayout.place(0));

        //GENERA Label, TextBox, Boton
        JPanel sourceSidePanel = OrbitLookAndFeel.createSideBarPanel();
        sourceSidePanel.add(ManageProjectUtils.fileSelectionPanel(sourceField, browseSourceAction),
                VerticalLayout.place(0, true, false));

        //ARMA TODO EL PANEL DE SOURCE
        sourcePanel = OrbitComponents.createPanel(new VerticalLayout(5, 0f));
        sourcePanel.add(ManageProjectUtils.getHeadingSource(), VerticalLayout.place(0, true));
        sourcePanel.add(sourceSidePanel, VerticalLayout.place(5, true));

        //GENERA UN NUEVO PANEL PERO PARA EL TARGET
        JPanel targetFileSelectionPanel = ManageProjectUtils.fileSelectionPanel(targetField, browseTargetAction);
        JPanel crsSelectionPanel = OrbitLookAndFeel.getCRSSelectionPanel(crsField, crsButton);
        JPanel targetSidePanel = OrbitLookAndFeel.createSideBarPanel();
        targetSidePanel.add(targetFileSelectionPanel, VerticalLayout.place(0, true, false));
        targetSidePanel.add(crsSelectionPanel, VerticalLayout.place(5, true, false));
        targetSidePanel.add(overwritePanel, VerticalLayout.place(5, true, false));
        targetSidePanel.add(addResultCheckBox, VerticalLayout.place(0, true, false));

        //ARMA VISTA COMPLETA DEL TARGET
        targetPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0f));
        targetPanel.add(ManageProjectUtils.getHeadingTarget(), VerticalLayout.place(0, true));
        targetPanel.add(targetSidePanel, VerticalLayout.place(5, true));

        //GENERA LA CAJA DE DIALOGO PARA DELIMITACIÓN DE ÁREA
        JPanel areaLabelPanel = OrbitComponents.createPanel(new HorizontalLayout());
        areaLabelPanel.add(surfaceLabel, HorizontalLayout.place(0));
        areaLabelPanel.add(areaLabel, HorizontalLayout.place(0));

        //PROCEDE A AGREGAR LA DELIMITADORA DE AREA
        JPanel areaSidePanel = OrbitLookAndFeel.createSideBarPanel();
        areaSidePanel.add(fencePanel, VerticalLayout.place(0, true));
        areaSidePanel.add(areaLabelPanel, VerticalLayout.place(0, false));

        //ARMA UNA NUEVA VISTA, PERO COMPLETA DE LA DELIMITADORA
        areaPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0f));
        areaPanel.add(ManageProjectUtils.getHeadingAreaDelimitation(), VerticalLayout.place(0, true));
        areaPanel.add(areaSidePanel, VerticalLayout.place(5, true));

        //LO MISMO QUE EL AREA PERO PARA EL OPC
        JPanel opcTablePanel = ParameterDetector.getTablePanel(opcPreferences, "algorithm", opcParameters);
        JPanel opcSidePanel = OrbitLookAndFeel.createSideBarPanel();
        if (opcTablePanel.getComponentCount() > 0) {
            opcSidePanel.add(opcTablePanel, VerticalLayout.place(0, true));
        }
        // Built once here; updateLayout decides whether it appears at all.
        opcOptionsPanel = OrbitComponents.createPanel(new VerticalLayout());
        opcOptionsPanel.add(ManageProjectUtils.getHeadingOptions(), VerticalLayout.place(0));
        opcOptionsPanel.add(opcSidePanel, VerticalLayout.place(5, true));

        //LO MISMO QUE EL AREA PERO PARA EL TIN
        JPanel tinTablePanel = ParameterDetector.getTablePanel(tinPreferences, "algorithm", tinParameters);
        JPanel tinSidePanel = OrbitLookAndFeel.createSideBarPanel();
        if (tinTablePanel.getComponentCount() > 0) {
            tinSidePanel.add(tinTablePanel, VerticalLayout.place(0, true));
        }
        // Built once here and shown by updateLayout only for .ovf sources.
        tinOptionsPanel = OrbitComponents.createPanel(new VerticalLayout());
        tinOptionsPanel.add(ManageProjectUtils.getHeadingOptions(), VerticalLayout.place(0));
        tinOptionsPanel.add(tinSidePanel, VerticalLayout.place(5, true));

        //LA PARTE INFERIOR DE CREAR, QUE CONTIENE PROGRESO, COMPLETAR O CANCELAR
        actionPanel = ManageProjectUtils.actionPanel(OrbitNaming.getCreateText(), createAction.createButton(), cancelAction.createButton(), progressBar.getComponent());

        // Starts empty and is filled by updateLayout at the end of the constructor.
        this.mainPanel = OrbitComponents.createPanel(new VerticalLayout(5, 0.5f));

        // With an empty source, the extension check fails, so the target browse, the create action
        // and the option widgets all start disabled; updateTargetName then writes the ".omi"
        // placeholder.
        updateEnabled(true);
        //GENERA EL NOMBRE DEL ARCHIVO FINAL
        updateTargetName();
        //REACOPLA LOS COMPONENTES GRAFICOS Y LOS ACTUALIZA, VISTO DE FUERA
        updateLayout();
    }

    /**
     * Read the editable parameters of both DEM creators.
     */
    private void loadParameters() {
        try {
            // Both detectors are built from the same preference manager but hold separate
            // parameter sets.
            opcPreferences = new PreferenceDetector(desktop.getPreferenceManager());
            tinPreferences = new PreferenceDetector(desktop.getPreferenceManager());
            opcParameters = new ArrayList<ParameterDetector>();
            // A null or empty definition array leaves the OPC list empty and skips the count
            // message.
            DetectionPropertyDefinition[] defsOPC = CreateDEM.getParameters();
            if (defsOPC != null && defsOPC.length > 0) {
                for (int i = 0; i < defsOPC.length; i++) {
                    DetectionPropertyDefinition definition = defsOPC[i];
                    // Non-editable definitions are skipped, so they never appear in the options
                    // table or in getEditParameters.
                    if (definition.isEditable()) {
                        ParameterDetector parameter = new ParameterDetector(definition);
                        Message.print("DEMSidePanel", "- Add parameter (DEM from OPC) : " + parameter.getName());
                        // The panel registers as the parameter listener; its callbacks at the end
                        // of the class do nothing.
                        parameter.setEditMode(this);
                        opcParameters.add(parameter);
                    }
                }
                Message.print("DEMSidePanel", "Number of parameters (DEM from OPC) : " + opcParameters.size());
            }
            tinParameters = new ArrayList<ParameterDetector>();
            // Same filtering as for the OPC creator, applied to the TIN creator's definitions.
            DetectionPropertyDefinition[] defsTIN = CreateDEMfromTIN.getParameters();
            if (defsTIN != null && defsTIN.length > 0) {
                for (int i = 0; i < defsTIN.length; i++) {
                    DetectionPropertyDefinition definition = defsTIN[i];
                    if (definition.isEditable()) {
                        ParameterDetector parameter = new ParameterDetector(definition);
                        Message.print("DEMSidePanel", "- Add parameter (DEM from TIN) : " + parameter.getName());
                        parameter.setEditMode(this);
                        tinParameters.add(parameter);
                    }
                }
                Message.print("DEMSidePanel", "Number of parameters (DEM from TIN) : " + tinParameters.size());
            }
        } catch (Exception e) {
            // Any failure is only logged; the constructor carries on and builds the panels from
            // whatever was loaded.
            Message.printError("DEMSidePanel", e, "Error while getting parameters");
        }
    }

    /**
     * Get the widget representing the visible part of the dialog.
     *
     * @return widget of the dialog
     */
    public JPanel getPanel() {
        return mainPanel;
    }

    /**
     * Update the layout of the side panel. Actualiza el Layout Panel, respecto al tipo de archivo fuente.
     */
    private void updateLayout() {
        // Everything is removed and re-added so the order is always source, target, the
        // source-specific sections, then actions.
        mainPanel.removeAll();
        mainPanel.add(sourcePanel, VerticalLayout.place(5, 0.5f, true, false));
        String sourceFileName = sourceField.getText();
        // For /data/scan.opc the panel shows target, area and OPC options; for roads.ovf it shows
        // target and TIN options with no area section; for an empty or other name only the target
        // follows. In each case the last section before the actions gets true as the final
        // placement flag.
        if (Files.hasExtension(sourceFileName, "opc")) {
            mainPanel.add(targetPanel, VerticalLayout.place(5, 0.5f, true, false));
            mainPanel.add(areaPanel, VerticalLayout.place(5, 0.5f, true, false));
            mainPanel.add(opcOptionsPanel, VerticalLayout.place(5, 0.5f, true, true));
        } else if (Files.hasExtension(sourceFileName, "ovf")) {
            mainPanel.add(targetPanel, VerticalLayout.place(5, 0.5f, true, false));
            mainPanel.add(tinOptionsPanel, VerticalLayout.place(5, 0.5f, true, true));
        } else {
            mainPanel.add(targetPanel, VerticalLayout.place(5, 0.5f, true, true));
        }
        mainPanel.add(actionPanel, VerticalLayout.place(5, 0.5f, true, false));
        // The component tree changed after display, so it is revalidated and repainted.
        mainPanel.revalidate();
        mainPanel.repaint();
    }

    /**
     * Check the specified source file.
     *
     * @param sourceFileName String
     * @return True if valid
     */
    private static boolean isValidSource(String sourceFileName) {
        // The extension picks the test: an .opc must open as a point cloud data set and an .ovf as
        // a TIN data set. A fresh client is opened per check and closed before returning.
        try {
            if (Files.hasExtension(sourceFileName, "opc")) {
                I_OrbitClient client = OrbitClientFactory.create();
                client.open();
                boolean ret = false;
                I_DataSet dataSet = client.openDataSet(sourceFileName);
                // A null data set leaves ret false, so the source is rejected without a type test.
                if (dataSet != null) {
                    ret = ResourceUtils.isPointCloudDataSet(dataSet);
                }
                client.close();
                return ret;
            } else if (Files.hasExtension(sourceFileName, "ovf")) {
                I_OrbitClient client = OrbitClientFactory.create();
                client.open();
                boolean ret = false;
                I_DataSet dataSet = client.openDataSet(sourceFileName);
                if (dataSet != null) {
                    ret = ResourceUtils.isTinDataSet(dataSet);
                }
                client.close();
                return ret;
            }
            // Any other extension is rejected without opening a client.
            return false;
        } catch (Exception ex) {
            // An exception is logged and treated as an invalid source.
            Message.printError("DEMSidePanel", ex, "Error while check the source input.");
            return false;
        }
    }

    /**
     * Get the source file.
     *
     * @return File (or null if invalid)
     */
    private File getSourceFile() {
        // Only checks the extension against sourceExtensions and that the file exists; unlike
        // isValidSource it never opens the data set.
        String sourceFileName = sourceField.getText();
        if (ManageProjectUtils.isFileWithExtension(sourceExtensions, sourceFileName)) {
            File f = new File(sourceFileName);
            if (f.exists()) {
                return f;
            }
        }
        return null;
    }

    /**
     * Change the name of the target filename.
     */
    private void updateTargetName() {
        String sourceFileName = sourceField.getText();
        // A blank or whitespace-only source gives the bare ".omi" placeholder, which the
        // browse-target branch also uses as its default path.
        if (sourceFileName.trim().length() == 0) {
            targetField.setText(".omi");
            return;
        }
        // With split3 giving folder, base name and extension, /data/scan.opc becomes
        // /data/scan.omi and then /data/scan_dem.omi. A new source therefore replaces any target
        // name typed earlier.
        sourceFileName = Files.replaceExtension(sourceFileName, "omi");
        String[] baseParts = Files.split3(sourceFileName);
        String targetFileName = baseParts[0] + baseParts[1] + "_dem" + baseParts[2];
        targetField.setText(targetFileName);
    }

    /**
     * Update the current coordinate reference system. Get the CRS from the source file.
     */
    private void updateCrsField() {
        // Cleared first, so a source without a CRS, or one that fails to open, never keeps the
        // previous source's CRS.
        crsField.setText("");
        String sourceFileName = sourceField.getText();
        if (sourceFileName.trim().length() == 0) {
            return;
        }
        try {
            File sourceFile = new File(sourceFileName);
            I_OrbitClient client = OrbitClientFactory.create();
            client.open();
            I_DataSet dataSet = client.openDataSet(sourceFile.getPath());
            if (dataSet != null) {
                // The CRS comes from the data set description; a null value leaves the field
                // empty.
                String crs = dataSet.getDataSetDescription().getCRS();
                if (crs != null) {
                    crsField.setText(crs);
                }
            }
            client.close();
        } catch (Exception ex) {
            Message.printError("DEMSidePanel", ex, "Error while update CRS field");
        }
    }

    /**
     * Update the fence component. To works the fence directory are the same of the source file.
     */
    private void updateFenceComponent() {
        try {
            // getSourceFile returns null for a missing file or a wrong extension, and the fence
            // directory and point cloud file are then cleared.
            File sourceFile = getSourceFile();
            if (sourceFile == null) {
                fenceComponent.setFenceDirectory(null, null);
                fenceComponent.setPointCloudFile(null);
            } else {
                File dir = sourceFile.getParentFile();
                String[] baseParts = Files.split3(sourceFile.getAbsolutePath());
                // The fence file is named from the source's base part and stored beside the
                // source, so /data/scan.opc gives scan_dem_fence.ovf in /data.
                String fileFenceName = baseParts[1];
                fileFenceName = fileFenceName + "_dem_fence.ovf";
                fenceComponent.setFenceDirectory(dir, fileFenceName);
                // The same call is made for .ovf sources, since getSourceFile accepts both
                // extensions.
                fenceComponent.setPointCloudFile(sourceFile);
            }
        } catch (Exception ex) {
            Message.printError("DEMSidePanel", ex, "Error while update fence component.");
        }
    }

    /**
     * Update the area delimitation.
     */
    private void updateAreaDelimitation() {
        try {
            // Without a fence data set the label and both fence fields are cleared, so doCreate
            // then passes no area to the creator.
            I_DataSet dataSetFence = fenceComponent.getFenceDataSet();
            if (dataSetFence == null) {
                areaLabel.setText("");
                fenceArea = null;
                fenceCrs = null;
            } else {
                fenceArea = FenceController.getFence(dataSetFence);
                fenceCrs  = dataSetFence.getDataSetDescription().getCRS();
                // The area text is computed from the fence path in the fence's own CRS.
                areaLabel.setText(ControlManager.getAreaSurface(fenceArea, fenceCrs));
            }
        } catch (Exception ex) {
            Message.printError("DEMSidePanel", ex, "Error while update area delimitation.");
        }
    }

    /**
     * Update the enabled or disabled state of different components. Activa los componentes de la ventana.
     *
     * @param resetProgress boolean
     */
    protected void updateEnabled(boolean resetProgress) {
        // if in creation
        if (createThread != null) {
            // While creation runs every input is disabled and only cancel stays active; the early
            // return keeps the validation below from enabling anything.
            browseSourceAction.setEnabled(false);
            sourceField.setEnabled(false);
            browseTargetAction.setEnabled(false);
            targetField.setEnabled(false);
            surfaceLabel.setEnabled(false);
            areaLabel.setEnabled(false);
            crsField.setEnabled(false);
            crsButton.setEnabled(false);
            overwriteCheckBox.setEnabled(false);
            addResultCheckBox.setEnabled(false);
            // The option tables of both creators are locked, whichever one is shown.
            opcPreferences.disabledComponents();
            tinPreferences.disabledComponents();
            fenceComponent.enabledComponents(false);
            createAction.setEnabled(false);
            cancelAction.setEnabled(true);
            return;
        }
        // The source.
        browseSourceAction.setEnabled(true);
        // The source is always selectable when no creation runs.
        sourceField.setEnabled(true);
        // The target.
        browseTargetAction.setEnabled(ManageProjectUtils.hasInput(sourceField));
        // The target can be browsed or typed only once the source field has text.
        targetField.setEnabled(ManageProjectUtils.hasInput(sourceField));
        // The other parameters.
        boolean valid = true;
        // The checks run in order: the source extension is allowed, the target has the omi
        // extension, the source exists, and the target's parent folder exists. The ".omi"
        // placeholder fails because new File(".omi").getParentFile() is null.
        String sourceFileName = sourceField.getText();
        String targetFileName = targetField.getText();
        if (!ManageProjectUtils.isFileWithExtension(sourceExtensions, sourceFileName)) {
            valid = false;
        } else if (!Files.hasExtension(targetFileName, "omi")) {
            valid = false;
        } else {
            File sourceFile = new File(sourceFileName);
            File targetFile = new File(targetFileName);
            if (!sourceFile.exists()) {
                valid = false;
            } else if (targetFile.getParentFile() == null || !targetFile.getParentFile().exists()) {
                valid = false;
            }
        }
        // If valid source and target.
        if (valid) {
            // The CRS, overwrite and option widgets follow validity of the files only; the CRS
            // check comes later.
            surfaceLabel.setEnabled(true);
            areaLabel.setEnabled(true);
            crsField.setEnabled(true);
            crsButton.setEnabled(true);
            overwriteCheckBox.setEnabled(true);
            addResultCheckBox.setEnabled(true);
            // Both detectors are enabled with null arguments, whichever creator applies.
            opcPreferences.enabledComponents(null, null);
            tinPreferences.enabledComponents(null, null);
        } else {
            surfaceLabel.setEnabled(false);
            areaLabel.setEnabled(false);
            crsField.setEnabled(false);
            crsButton.setEnabled(false);
            overwriteCheckBox.setEnabled(false);
            addResultCheckBox.setEnabled(false);
            opcPreferences.disabledComponents();
            tinPreferences.disabledComponents();
        }
        // Fence component, enabled if valid source file.
        File sourceFile = getSourceFile();
        // The fence needs only an existing source with an allowed extension, not a valid target.
        fenceComponent.enabledComponents(sourceFile != null);
        // Coordinate Reference System.
        CRS crs = CRSFactory.findCRS(crsField.getText());
        // An unresolved CRS disables only the create action, not the CRS widgets, so the user can
        // still pick one.
        if (crs == null) {
            valid = false;
        }
        // Overwrite.
        valid = ManageProjectUtils.checkOverwriteExistingRedDot(overwriteCheckBox, redDotLabel, valid, targetField.getText());
        // Whatever validity checkOverwriteExistingRedDot returns, given the overwrite box, the red
        // dot label and the target name, alone decides whether create is enabled.
        createAction.setEnabled(valid);
        // No thread is running at this point, so there is nothing to cancel.
        cancelAction.setEnabled(false);
        // The worker's finish callback passes false here, so the final progress state stays
        // visible after a run.
        if (resetProgress) {
            progressBar.resetTask();
        }
    }

    /**
     * Deal with action events.
     *
     * @param e Event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The CRS chooser starts from the field's text, or from null when that text is blank, and
        // its result is written back before revalidating.
        if (e.getSource() == crsButton) {
            String crs = crsField.getText();
            if (crs.trim().length() == 0) {
                crs = null;
            }
            crs = CRSChooser.editCRS(desktop, mainPanel, crs);
            crsField.setText(crs);
            updateEnabled(true);
        } else if (e.getSource() == overwriteCheckBox) {
            // Toggling overwrite can change whether create is allowed, so validity is recomputed.
            updateEnabled(true);
        }
    }

    /**
     * The sender is matched by identity against the four actions built in the constructor.
     */
    @Override
    public void actionPerformed(ToolAction a) {
        if (a == browseSourceAction) {
            String title = Settings.getLanguage("torvibex_tools.create_dem.select.file.title", "Select File");
            String defaultPath = sourceField.getText();
            // A cancelled dialog or an invalid source leaves the field and everything derived from
            // it unchanged.
            String sourceFileName = DataLicenseTypeRestrictions.selectReadFile(title, mainPanel, defaultPath, sourceExtensions, sourceDescriptions);
            if (sourceFileName != null && isValidSource(sourceFileName)) {
                sourceField.setText(sourceFileName);
                // Order matters: updateFenceComponent must run before updateAreaDelimitation,
                // which reads the fence data set, and updateTargetName before updateEnabled, which
                // validates the target text.
                updateTargetName();
                updateCrsField();
                updateFenceComponent();
                updateAreaDelimitation();
                updateLayout();
                updateEnabled(true);
            }
        } else if (a == browseTargetAction) {
            String title = Settings.getLanguage("torvibex_tools.create_dem.save.file.title", "Save File");
            String defaultPath = targetField.getText();
            // An empty target gets the ".omi" placeholder as the dialog's default path.
            if (defaultPath.equals("")) {
                defaultPath = ".omi";
            }
            // The overwrite flag travels into the dialog through these properties, and after a
            // confirmed choice the value read back is copied to the check box.
            Properties properties = new Properties();
            properties.put("overwrite", overwriteCheckBox.isSelected());
            String targetFileName = FileSelection.selectWriteFile(title, mainPanel, defaultPath, targetExtensions, targetDescriptions, properties);
            if (targetFileName != null) {
                boolean overwrite = (Boolean) properties.get("overwrite");
                overwriteCheckBox.setSelected(overwrite);
                // A name such as /data/out becomes /data/out.omi.
                if (!targetFileName.endsWith(".omi")) {
                    targetFileName = targetFileName + ".omi";
                }
                targetField.setText(targetFileName);
            }
            // Revalidation runs even when the dialog was cancelled.
            updateEnabled(true);
        } else if (a == createAction) {
            // Declared final so the anonymous worker can capture them.
            final String targetFileName = targetField.getText();
            final File targetFile = new File(targetFileName);
            // When overwriting is not allowed, the progress monitor is told the target exists and
            // no thread starts.
            boolean overwrite = ManageProjectUtils.overwriteExisting(overwriteCheckBox, targetFile);
            Message.print("DEMSidePanel", "Overwrite existing? " + overwrite);
            if (!overwrite) {
                ManageProjectUtils.setProgressMonitorOverwriteExists(progressBar.getMonitor());
            } else {
                // Guards against starting a second creation while one is running.
                if (createThread == null) {
                    createThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // close
                                ManageProjectUtils.closeTargetResultInDataSetList(application.getDesktop(), new File[]{targetFile});
                                // create
                                doCreate();
                                // open
                                final JCheckBox addToDataSetList = addResultCheckBox;
                                // The target was closed in the data set list before creation; the
                                // check box now decides whether it is added back.
                                ManageProjectUtils.addTargetResultToDataSetList(application.getDesktop(), addToDataSetList, new File[]{targetFile}, false);
                            } catch (Exception ex) {
                                // Failures are logged and reported in a dialog, and the finally
                                // block still restores the panel.
                                Message.printError("DEMSidePanel", ex, "Error creating DEM.");
                                String title = Settings.getLanguage("torvibex_tools.create_dem.dialog.error.title", "Create DEM");
                                String message = Settings.getLanguage("torvibex_tools.create_dem.dialog.error.message", "Error while creating DEM.");
                                MessageDialog.showErrorDialog(null, message, title);
                            } finally {
                                // finish execution
                                createThread = null;
                                // createThread is cleared first, and the Swing updates are posted
                                // to the event dispatch thread because the worker must not touch
                                // components directly.
                                SwingUtilities.invokeLater(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                progressBar.finishTask(null);
                                                // The cancel flag is cleared so a later run does not
                                                // start already cancelled.
                                                progressBar.getMonitor().resetCancel();
                                                updateEnabled(false);
                                            }
                                        });
                            }
                        }
                    });
                    // updateEnabled runs after start, sees the non-null thread and locks every
                    // input except cancel.
                    createThread.start();
                    updateEnabled(true);
                }
            }
        } else if (a == cancelAction) {
            // The button is disabled at once so the request is not repeated; the cancel goes
            // through the same monitor that doCreate passes to the creator.
            cancelAction.setEnabled(false);
            progressBar.getMonitor().requestCancel();
        }
    }

    /**
     * Create the OMI final file.
     *
     * @throws Exception
     */
    protected void doCreate() throws Exception {
        // Runs on the worker thread and reads the current field texts, which updateEnabled locked
        // before the thread started.
        String sourceFileName = sourceField.getText();
        Message.print("DEMSidePanel", "Source filename : " + sourceFileName);
        // A valid source has exactly one of the two extensions, so exactly one creator runs below.
        boolean demFromOPC = Files.hasExtension(sourceFileName, "opc");
        Message.print("DEMSidePanel", "DEM from OPC? " + demFromOPC);
        boolean demFromTIN = Files.hasExtension(sourceFileName, "ovf");
        Message.print("DEMSidePanel", "DEM from TIN? " + demFromTIN);
        String targetFileName = targetField.getText();
        Message.print("DEMSidePanel", "Target filename : " + targetFileName);
        String crsV = crsField.getText();
        Message.print("DEMSidePanel", "Target CRS : " + crsV);
        SpatialArea area2D = null;
        String crs2D = null;
        // The fence applies only to point cloud sources and only when both the path and its CRS
        // are known.
        if (demFromOPC && fenceArea != null && fenceCrs != null) {
            area2D = new SpatialArea(fenceArea.copy(true));
            crs2D = fenceCrs;
        }
        // Area 2D
        Message.print("DEMSidePanel", "Area 2D : " + area2D);
        Message.print("DEMSidePanel", "Area 2D CRS : " + crs2D);
        // The empty map is replaced by the chosen creator's edited values; the three fixed keys
        // below then override any same-named entries.
        TreeMap<String, Object> parameters = new TreeMap<String, Object>();
        if (demFromOPC) {
            parameters = opcPreferences.getEditParameters();
        } else if (demFromTIN) {
            parameters = tinPreferences.getEditParameters();
        }
        parameters.put("demcreator.source_file_name", sourceFileName);
        parameters.put("demcreator.target_file_name", targetFileName);
        parameters.put("detector.results_target_crs", crsV);
        PropertiesUtils.printParameters(parameters);
        // The same monitor is used by the cancel action and by the finish callback.
        DefaultProgressMonitor monitor = progressBar.getMonitor();
        if (demFromOPC) {
            // The TIN creator below takes no area or area CRS, only the parameter map and the
            // monitor.
            CreateDEM.create(area2D, crs2D, parameters, monitor);
        } else if (demFromTIN) {
            CreateDEMfromTIN.create(parameters, monitor);
        }
    }

    /**
     * Required by KeyListener; only key releases are handled.
     */
    @Override
    public void keyPressed(KeyEvent e) {

    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Each release in the target field revalidates, so the create action follows the typed
        // path.
        if (e.getSource() == targetField) {
            updateEnabled(true);
        }
    }

    /**
     * Required by KeyListener and unused.
     */
    @Override
    public void keyTyped(KeyEvent e) {

    }

    @Override
    public boolean dropText(JTextField textField) {
        // Only drops on the source field are handled; the dropped path is read back from the field
        // itself.
        if (sourceField == textField) {
            // A disabled field means a creation is running, so the drop is refused.
            if (!sourceField.isEnabled()) {
                return false;
            }
            String sourceFileName = textField.getText();
            // The file name must pass the license check before its extension and contents are
            // examined.
            if (!DataLicenseTypeRestrictions.checkFileName(sourceFileName)) {
                return false;
            }
            if (!ManageProjectUtils.isFileWithExtension(sourceExtensions, sourceFileName)) {
                return false;
            }
            // An accepted drop runs the same update chain as the browse-source branch.
            if (isValidSource(sourceFileName)) {
                updateTargetName();
                updateCrsField();
                updateFenceComponent();
                updateAreaDelimitation();
                updateLayout();
                updateEnabled(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public void changedDataSet(FenceComponent fc, I_DataSet dsSurface, boolean calculateHeights) {
        // A disabled source field means a creation is running, so fence events are ignored rather
        // than re-enabling controls mid-run.
        if (!sourceField.isEnabled()) {
            return;
        }
        // The fence changed, so the area label and the fence values used by doCreate are refreshed
        // before revalidation.
        updateAreaDelimitation();
        updateEnabled(true);
    }

    /**
     * The parameter listener callbacks do nothing, so editing an option never triggers
     * revalidation.
     */
    @Override
    public void change(String parameterName) {
    }

    @Override
    public void enabledComponentsWithDependentParameterNames(String parameterName) {
    }

    @Override
    public void selectComponentsWithDependentParameterNames(String parameterName) {
    }
}
