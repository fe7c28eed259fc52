package com.torvibex.app.ext.panorama.project.wizard;

import com.torvibex.app.ext.mapping.license_restrictions.DataLicenseTypeRestrictions;
import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.TableLayout2;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.AbstractWizardStep;
import com.torvibex.tool.wizard2.I_Wizard;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The step used to add a run to the current project.
 *
 */
public final class AddRunStep extends AbstractWizardStep implements
    I_WizardStep2, ActionListener, KeyListener {

    /** The wizard hosting this step. */
    private I_Wizard wizard;

    /** The panorama viewer. */
    private PanoramaViewer viewer;

    /** The field that contains the name of the run.*/
    private JTextField nameField;

    /** The label that contains the name of the run.*/
    private JLabel nameLabel;

    /** The field that contains the root directory of the run.*/
    private JTextField locationField;

    /** The label that contains the run field.*/
    private JLabel runLabel;

    /**
     * The button to select the root directory of the run.
     */
    private JButton fileSelectionButton;

    /** The button used to open the run. */
    private JButton openButton;

    /** The button used to replace the run. */
    private JButton replaceButton;

    /** Panel in which the open and replace buttons will leave. */
    private JPanel actionPanel;

    /** The button used to add the run. */
    private JButton addButton;

    /** The label to show the status of the run. */
    private JLabel statusLabel;

    /**
     * Label containing the detailed status - typically a message describing a
     * problem.
     */
    private JLabel detailLabel;

    /**
     * Button to add a single run.
     */
    private JRadioButton singleRunRadio;

    /**
     * Button to add a all runs from a directory.
     */
    private JRadioButton allRunsRadio;

    /** The current run declaration. */
    private ProjectDeclaration currentRun;

    /**
     * The list of added runs, used when adding a directory of runs at once.
     * Will be null when the single run mode is used.
     */
    private ArrayList<String> addedRuns;

    /**
     * Create a new AddRunStep.
     *
     * @param wizard the containing wizard.
     * @param viewer the viewer that will get the run.
     */
    public AddRunStep(I_Wizard wizard, PanoramaViewer viewer) {
        // The step name and tooltip come from language settings, with English fallbacks.
        this(wizard, viewer, Settings.getLanguage("ext_panorama.run.add.name",
            "Add"),
            Settings.getLanguage("ext_panorama.run.add.tooltip",
                "Add Mapping Run"));
    }

    /**
     * Create a new AddRunStep.
     *
     * @param wizard containing wizard.
     * @param viewer the viewer that will get the run.
     * @param name name of the step.
     * @param tooltip tooltip of the step.
     */
    public AddRunStep(I_Wizard wizard, PanoramaViewer viewer, String name,
        String tooltip) {
        super(wizard, name, tooltip);

        // Checking the parameters.
        if (viewer == null) {
            // The viewer is required; the wizard is passed to the superclass without a check here.
            throw new IllegalArgumentException("AddRunStep : "
                + "The panorama module is null");
        }

        // Setting the instance variables.
        this.wizard = wizard;
        this.viewer = viewer;

        // Creating the core panel.
        JPanel panel = WizardStyle.stepPanel();

        JPanel p2 = OrbitComponents.createPanel();
        // Two columns: a label, then its field.
        p2.setLayout(new TableLayout2(2, new Insets(5, 5, 5, 5), 5, 10));

        // Select an Orbit Mapping Run
        WizardStyle.text(
            panel,
            Settings.getLanguage("ext_panorama.run.add.text1",
                "Select an Orbit Mapping Run") + " : ", 10);

        addButton = OrbitComponents.createButton(Settings.getLanguage(
            "ext_panorama.run.add.button", "Add Run"));
        addButton.addActionListener(this);

        openButton = OrbitComponents.createButton(Settings.getLanguage(
            "ext_panorama.run.open.button", "Open Run"));
        openButton.addActionListener(this);

        replaceButton = OrbitComponents.createButton(Settings.getLanguage(
            "ext_panorama.run.replace.button", "Replace Run"));
        replaceButton.addActionListener(this);

        singleRunRadio = OrbitComponents.createRadioButton(Settings.getLanguage(
            "ext_panorama.run.add.radiobutton.single", "Single Run"));
        // Single mode is the default, matching the name field being enabled at start.
        singleRunRadio.setSelected(true);
        singleRunRadio.addActionListener(this);

        allRunsRadio = OrbitComponents.createRadioButton(Settings.getLanguage(
            "ext_panorama.run.add.radiobutton.all", "All Runs from directory"));
        allRunsRadio.addActionListener(this);

        // The group keeps the two modes mutually exclusive.
        ButtonGroup group = new ButtonGroup();
        group.add(singleRunRadio);
        group.add(allRunsRadio);

        JPanel p3 = OrbitComponents.createPanel(new HorizontalLayout());
        p3.add(singleRunRadio, HorizontalLayout.place(0));
        p3.add(allRunsRadio, HorizontalLayout.place(10));
        WizardStyle.components(panel, new JComponent[] {p3}, 2);

        actionPanel = OrbitComponents.createPanel(new FlowLayout(
            FlowLayout.CENTER));

        runLabel = OrbitComponents.createLabel(Settings.getLanguage(
            "ext_panorama.run.add.run.label", "Run") + " : ");
        p2.add(runLabel);

        locationField = OrbitComponents.createTextFieldNotEditable(19);
        locationField.addKeyListener(this);
        fileSelectionButton = OrbitLookAndFeel.getFileSelectionButton();
        fileSelectionButton.addActionListener(this);
        p2.add(
            OrbitLookAndFeel.getFileSelectionPanel(locationField,
                fileSelectionButton), TableLayout2.place(true, false));

        nameLabel = OrbitComponents.createLabel(Settings.getLanguage(
            "ext_panorama.run.add.name.label", "Name") + " : ");
        p2.add(nameLabel);
        nameField = OrbitComponents.createTextFieldNotEditable(20);
        nameField.addKeyListener(this);
        p2.add(nameField, TableLayout2.place(true, false));

        WizardStyle.components(panel, new JComponent[] {p2}, 0);

        // Click on the Add button to add run to the list
        WizardStyle.text(
            panel,
            Settings.getLanguage("ext_panorama.run.add.text2",
                "Click on the button to add the selected run") + " : ", 5);

        // Add button
        WizardStyle.components(panel, new JComponent[] {addButton}, 5);

        // Status label
        statusLabel = OrbitComponents.createLabel("");
        WizardStyle.components(panel, new JComponent[] {statusLabel}, 5);

        // Detail label
        detailLabel = OrbitComponents.createLabel("");
        WizardStyle.components(panel, new JComponent[] {detailLabel}, 0);

        // Open panel
        WizardStyle.components(panel, new JComponent[] {actionPanel}, 2);

        // Creating the final component.
        JPanel wrapper = super.generateBasicComponent();

        WizardStyle.component(wrapper, panel, VerticalLayout.place(
            5, true, true));
        super.setComponent(wrapper);
        // Both fields are empty at this point, so the add button starts disabled.
        updateAddButton();
    }

    /**
     * The step can always be left; adding is optional.
     */
    @Override
    public boolean canProceed() {
        // If the step can be left or not
        return true;
    }

    /**
     * Update the state of the add button depending on if the run can be added
     * or not.
     */
    private void updateAddButton() {
        // The button starts disabled and is enabled only when one of the checks below passes.
        addButton.setEnabled(false);
        if (singleRunRadio.isSelected()) {
            String locationText = locationField.getText();
            File locationFile = new File(locationText);
            // Single mode needs an existing file ending in ".omr" (any case) or named exactly
            // panorama_positions.ovf, plus a name that is not blank.
            if (locationFile.isFile()
                && (locationFile.getName().toLowerCase().endsWith(".omr") || locationFile
                    .getName().equals("panorama_positions.ovf"))) {
                String nameField = this.nameField.getText();
                // A name of only spaces keeps the button disabled. addSingleRun checks only for an
                // empty name.
                if (nameField.trim().length() != 0) {
                    addButton.setEnabled(true);
                }
            }
        } else {
            String locationText = locationField.getText();
            File locationFile = new File(locationText);
            // Directory mode needs only an existing directory; run names come from its
            // sub-directories.
            if (locationFile.isDirectory()) {
                addButton.setEnabled(true);
            }
        }
    }

    /**
     * Add a single Orbit Mapping run at once.
     *
     * @return boolean Indicates whether the run was successfully added.
     */
    private boolean addSingleRun() {
        try {
            // currentRun is cleared first, so a cancel removes only a run declared by this
            // attempt.
            currentRun = null;
            setStatus(6, null);

            // Getting the name of the current run.
            String name = nameField.getText();
            // No status is set for an empty name, and the status stays cleared by setStatus above.
            if (name.length() == 0) {
                return false;
            }
            String checkWrongCharacters = MappingUtil.checkWrongCharacters(name);
            // Each reported character is replaced with "_" until none is reported, e.g. "a/b"
            // becomes "a_b". checkWrongCharacters must never report "_", or this loop never ends.
            while (checkWrongCharacters != null) {
                name = name.replace(checkWrongCharacters, "_");
                checkWrongCharacters = MappingUtil.checkWrongCharacters(name);
            }

            // Getting the location of the current run. (It can be the omr file,
            // the OVT file or the directory containing one of those files)
            String rootDirectory = locationField.getText();
            if (rootDirectory.length() == 0) {
                Message.printError("AddRunStep", "Location is empty");
                setStatus(1, "Location is empty");
                return false;
            }

            // Checking the projectFile existence.
            File projectFile = null;
            Message.print("AddRunStep", "Adding run '" + name + "'");
            Message.print("AddRunStep", "Root directory '" + rootDirectory + "'");

            // If the run points to an existing omr file, this file is used
            // directly.
			if (rootDirectory.toLowerCase().endsWith(".omr") && 
				(new File(rootDirectory).exists())){
              // An existing .omr file is used directly, with no properties search and no
              // project.file lookup.
              projectFile = new File(rootDirectory);

            } else {
                // Otherwise we try to find the project properties in this
                // directory, its parent directory or a sub directory named
                // after the run.
				File projectPropertiesFile = new File(rootDirectory);
				
				// We look for the ".properties" file at location
				boolean panoramaFound = false; 
                // The properties file is searched for in three places, and the first hit wins: the
                // location itself, then its parent directory, then a sub-directory of the location
                // named after the run.
                if (Project.getProjectPropertiesFile(projectPropertiesFile).exists()) {
                    Message.print("AddRunStep", "Existing panorama directory is '"
                        + rootDirectory + "'");
                    projectFile = new File(rootDirectory);
                    panoramaFound = true;
                }
				
				// The properties file was not found at the location, so we
				// look in its parent directory.
				if(!panoramaFound){
					File panoramaFile = new File(rootDirectory);
					projectPropertiesFile = panoramaFile.getParentFile();
					if (Project.getProjectPropertiesFile(projectPropertiesFile).exists()) {
						Message.print("AddRunStep", "Existing panorama parent directory is '"
							+ projectPropertiesFile + "'");
						projectFile = projectPropertiesFile;
						projectPropertiesFile.getParentFile().getPath();
						panoramaFound = true;
					}					
				}

				// Otherwise we look in the sub directory named after the run.
				if(!panoramaFound){ 
					projectPropertiesFile = new File(rootDirectory, name);
					if (Project.getProjectPropertiesFile(projectPropertiesFile).exists()) {
						panoramaFound = true;
					}
					// The sub-directory candidate is assigned even when nothing is found there.
					// The not-found check below returns before it is used.
					projectFile = projectPropertiesFile;
				}
				
                // We have not found any directory with the required properties.
                if (!panoramaFound) {
                    setStatus(1, null);
                    Message.print("AddRunStep", "No panorama directory at '"
                        + rootDirectory + "'");
                    String title = Settings.getLanguage(
                        "ext_panorama.run.add.dialog.title", "Add run");
                    MessageDialog.showErrorDialog(
                        null,
                        Settings.getLanguage("ext_panorama.run.add.notfound",
                            "The selected file and location has not been recognized as a processed Orbit Mapping run"),
                        title);
                    return false;
                }
                File projectPropertiesFileLocation = Project.getProjectPropertiesFile(projectFile);
                Properties properties = Resources.getProperties(
                    projectPropertiesFileLocation.getPath());
                if (properties == null) {
                    Message.printError(
                        "AddRunStep",
                        "Unable to find the '"
                            + projectPropertiesFileLocation
                            + "' project properties in '" + projectFile + "'");
                    setStatus(1, null);
                    return false;
                }

                String projectFileName = Project.getProjectFileFromProperties(properties);
                // Every path that reaches this point has panoramaFound set to true, since a failed
                // search returned above. So an empty project.file property always falls back to
                // the files found in the directory.
                if (projectFileName.length() == 0) {
                    // Do we have found the panorama in the current directory?
                    if (!panoramaFound) {
                        // No
                        Message.printError(
                            "AddRunStep",
                            "Missing 'project.file' property in the project properties '"
                                + projectPropertiesFileLocation + "'");
                        setStatus(1, null);
                        return false;
                    } else {
                        // Yes, the project file is taken from the files
                        // present in the directory.
                        projectFileName = "panorama_positions.ovt";
                        if (new File(projectFile,
                            "panorama_positions.ovf").exists()) {
                            projectFileName = "panorama_positions.ovf";
                        }
                        if (new File(projectFile,
                            "panorama_positions.ovt").exists()) {
                            projectFileName = "panorama_positions.ovt";
                        }
                        if (new File(projectFile, "configuration.ini").exists()) {
                            projectFileName = "configuration.ini";
                        }
                    }
                }
                // From here on projectFile is the file inside the found directory, not the
                // directory itself.
                projectFile = new File(projectFile, projectFileName);
                Message.print("AddRunStep", "Project file is '" + projectFileName
                    + "'");
            }

            // Check the validity of the license restrictions on the selected MoMa
            boolean checkMappingDirectory = DataLicenseTypeRestrictions.checkMappingDirectory(projectFile.getParentFile());
            if (!checkMappingDirectory) {
                Message.printError("AddRunStep", "Invalid project directory");
                setStatus(1, "Invalid project directory");
                return false;
            }

            // Check the validity of the content type on the selected MoMa
            boolean checkMappingType = viewer.checkMappingType(projectFile);
            if (!checkMappingType) {
                Message.printError("AddRunStep", "Invalid content type");
                setStatus(1, "Invalid content type");
                return false;
            }

            // Checking the current runs.
            ProjectDeclaration[] runs = viewer.getRuns();

            // Is the name of the new run already used?
            String nameRunInUse = viewer.isNameRunAlreadyInUse(runs, name);
            // Is the location of the new run already used?
            String locationRunInUse = viewer.isLocationRunAlreadyInUse(runs,
                projectFile.getPath());

            // Name and location both in use means this run is already declared, so only opening is
            // offered (status 3). Name in use alone offers open or replace (status 2).
            if ((nameRunInUse != null) && (locationRunInUse != null)) {
                setStatus(3, null);
                return false;
            }

            if (nameRunInUse != null) {
                setStatus(2, null);
                return false;
            }

            // Creating the project declaration.
            Properties properties = new Properties();
            properties.setProperty("ProjectFile", projectFile.getPath());
            currentRun = new ProjectDeclaration(name, properties);

            // Adding the declaration to the viewer.
            Message.print("AddRunStep", "Adding declaration");
            // The declaration is added before the project is opened. If opening fails, currentRun
            // stays set, and cancelling the wizard still removes the declaration.
            viewer.addRun(currentRun, true);

            // Trying to open the project.
            Project project = ChooseRunGroupStep.openProject(viewer,
                currentRun, true, false);
            if (project != null) {

                // Adding the run to the stat file.
                String userName = viewer.getContext().getApplication()
                    .getUserLoginName();
                MappingUtil.writeAddLogObject(project.getProjectDirectory(),
                    userName);

                // Starting the second wizard.
                viewer.getContext().openWizard("OptimizeRun", null);

                // The wizard can now be finished.
                wizard.getEventManager().fireCanFinish(true);
                wizard.getEventManager().fireStepStatesChange();
                setStatus(0, null);
                return true;
            } else {
                setStatus(1, null);
                return false;
            }
        } catch (Exception e) {
            Message.printError("AddRunStep", e, "Error while adding run");
            setStatus(1, null);
            return false;
        }
    }

    /**
     * This method adds all the Orbit Mapping runs contained in a directory.
     * Error messages will be raised by the method.
     */
    private void addRunsFromDirectory() {
        try {
            setStatus(6, null);

            // Getting the root directory of the runs.
            String rootDirectory = locationField.getText();
            if (rootDirectory.length() == 0) {
                return;
            }

            // Checking that the selected directory will host the run.
            File rootDirectoryAsFile = new File(rootDirectory);
            if (!rootDirectoryAsFile.exists()
                || !rootDirectoryAsFile.isDirectory()) {
                Message.printError("AddRunStep",
                    "Root directory is not correct");
                setStatus(1, "Invalid root directory");
                return;
            }

            // We will add the runs one by one to the viewer.
            Message.print("AddRunStep", "Adding runs");
            Message.print("AddRunStep", "Root directory '" + rootDirectory + "'");

            // Checking the current runs.
            ProjectDeclaration[] runs = viewer.getRuns();

            // The list containing the paths of the added runs.
            addedRuns = new ArrayList<String>();

            // Loop on the directories of the root directory.
            File[] listFiles = rootDirectoryAsFile.listFiles();
            Message.print("AddRunStep", "Checking " + listFiles.length + " files");
            if (listFiles.length == 0) {
                // An empty directory returns with the status left cleared, without the "No runs
                // added" message.
                return;
            }

            for (int i = 0; i < listFiles.length; i++) {
                File directory = listFiles[i];
                if (!directory.isDirectory()) {
                    continue;
                }

                // Getting the name of the run.
                String directoryName = directory.getName();

                Message.print("AddRunStep", "Directory name : " + directoryName);
                // Names and locations are checked against the runs declared before the loop
                // started. Runs added in this loop are not part of that array.
                String isNameInUse = viewer.isNameRunAlreadyInUse(runs,
                    directoryName);
                if (isNameInUse != null) {
                    Message.printWarning("AddRunStep", "Name '" + directoryName
                        + "' already is use");
                    continue;
                }

                // Checking the projectFile existence.
                File projectFile = Project.getProjectPropertiesFile(directory);
                if (projectFile.exists()) {
                    Message.print("AddRunStep", "Existing MoMa directory is '"
                        + directory.getPath() + "'");
                } else {
                    File omrDirectory = MoMaNames.getOmrFileInDirectory(directory);
                    // Without a properties file, only oblique mapping can still use the directory.
                    // There an .omr file is built from orbit_oblique.oop, provided no .omr file
                    // exists yet. Every other directory is skipped with a warning.
                    if ((viewer.isObliqueMapping()) && (!omrDirectory.exists())) {
                        File ooqFile = new File(directory,
                            "orbit_oblique.oop");
                        if (!ooqFile.exists()) {
                            Message.printWarning("AddRunStep",
                                "No orbit_oblique.oop file found at '"
                                    + directory.getPath() + "'");
                            continue;
                        }
                        File newOmrFile = PanoramaExtensionUtils.createOmrFromOop(ooqFile);
                        if ((newOmrFile != null) && (newOmrFile.exists())) {
                            projectFile = newOmrFile;
                        } else {
                            Message.printWarning("AddRunStep",
                                "Can't create " + omrDirectory.getName()
                                    + " file at '" + directory.getPath() + "'");
                            continue;
                        }
                    } else {
                        Message.printWarning("AddRunStep", "No MoMa directory at '"
                            + directory.getPath() + "'");
                        continue;
                    }
                }

                // projectFile is either the properties file or the .omr file just created, and
                // both are read as properties.
                Properties properties = Resources.getProperties(projectFile.getPath());
                if (properties == null) {
                    Message.printWarning("AddRunStep",
                        "Unable to find the '" + projectFile
                            + "' project properties in '" + directory.getPath()
                            + "'");
                    continue;
                }

                String projectFileName = Project.getProjectFileFromProperties(properties);
                if (projectFileName.length() == 0) {
                    Message.printWarning("AddRunStep",
                        "Missing 'project.file' property in the project properties '"
                            + projectFile + "'");
                    continue;
                }
                // project.file is resolved inside the run directory, and the run is skipped when
                // that file does not exist.
                projectFile = new File(directory, projectFileName);
                Message.print("AddRunStep", "Project file is '" + projectFileName
                    + "'");

                if (!projectFile.exists()) {
                    Message.printWarning("AddRunStep",
                        "Project file is not correct");
                    continue;
                }

                // Is the location of the new run already used?
                String locationRunInUse = viewer.isLocationRunAlreadyInUse(runs,
                    projectFile.getPath());
                if (locationRunInUse != null) {
                    Message.printWarning("AddRunStep",
                        "Location of the run is already is use");
                    continue;
                }

                // Check the validity of the content type on the selected MoMa
                boolean checkMappingType = viewer.checkMappingType(projectFile);
                if (!checkMappingType) {
                    Message.printWarning("AddRunStep", "Invalid content type");
                    continue;
                }

                // Creating the project declaration.
                Properties declarationProperties = new Properties();
                declarationProperties.setProperty("ProjectFile",
                    projectFile.getPath());
                ProjectDeclaration runDeclaration = new ProjectDeclaration(
                    directoryName, declarationProperties);

                // Adding the declaration to the viewer.
                Message.print("AddRunStep", "Adding declaration");
                viewer.addRun(runDeclaration, true);

                // Only runs the viewer returns for this path are counted and logged, so the count
                // can be lower than the declarations added.
                Project currentRun = viewer.getRun(projectFile.getPath());
                if (currentRun != null) {
                    addedRuns.add(currentRun.getProjectFile().getPath());

                    // Adding the run to the stat file.
                    String userName = viewer.getContext().getApplication()
                        .getUserLoginName();
                    MappingUtil.writeAddLogObject(currentRun.getProjectDirectory(),
                        userName);
                }
            }

            Message.print("AddRunStep", "Number of added runs : "
                + addedRuns.size());
            // Skipping every sub-directory counts as a failure.
            if (addedRuns.size() == 0) {
                setStatus(1, "No runs added");
                return;
            }

            // The wizard can now be finished.
            wizard.getEventManager().fireCanFinish(true);
            wizard.getEventManager().fireStepStatesChange();
            setStatus(0, null);
        } catch (Exception e) {
            Message.printError("AddRunStep", e, "Error while adding runs");
            setStatus(1, null);
        }
    }

    /** Set the file of this step. */
    public void setStep(File file) {
        singleRunRadio.setSelected(true);
        // The run name defaults to the name of the file's parent directory. Status 2 shows the
        // open and replace buttons right away.
        nameField.setText(file.getParentFile().getName());
        locationField.setText(file.getAbsolutePath());
        setStatus(2, null);
        updateAddButton();
    }

    /** Clear fields */
    private void clearFields() {
        nameField.setText("");
        locationField.setText("");
        setStatus(6, null);
        updateAddButton();
    }

    @Override
    public void processEvent(String event, Object data) {
        // Resetting currentRun on activation stops a later cancel from removing a run added during
        // an earlier visit to this step.
        if (event.equals("activatedStep")) {
            currentRun = null;
            clearFields();
        }
        if (event.equals("deactivatedStep")) {
            // we do nothing
        }
        if (event.equals("cancelledWizard")) {
            try {
                // Only the run stored by addSingleRun is removed on cancel. Runs added from a
                // directory are held in a local variable, so they stay declared.
                if (currentRun != null) {
                    Message.print("AddRunStep", "Removing run '"
                        + currentRun.getName() + "'");

                    if (ChooseRunGroupStep.isDeclarationOpen(viewer, currentRun)) {
                        Message.print("AddRunStep", "Run '" + currentRun.getName()
                            + "' is open");
                        String dialogTitle = Settings.getLanguage(
                            "ext_panorama.remove.run.title", "Remove run");
                        String dialogMessage = Settings.getLanguage(
                            "ext_panorama.remove.run.message1",
                            "You are about to remove the currently opened run.")
                            + "\n"
                            + Settings.getLanguage(
                                "ext_panorama.remove.run.message2",
                                "If continued this run will be closed and removed.");
                        int result = MessageDialog.showQuestionDialog(
                            viewer.getComponent(), dialogMessage, dialogTitle,
                            2);
                        // Only a result of 1 closes and removes the open run. Any other answer
                        // leaves it declared and open.
                        if (result == 1) {
                            Message.print("AddRunStep", "Closing the current run");
                            viewer.closeCurrentProject();
                            viewer.removeRun(currentRun);
                        }
                    } else {
                        viewer.removeRun(currentRun);
                    }
                }
            } catch (Exception e) {
                Message.printError("AddRunStep", e, "Error while removing run");
            }
            clearFields();
        }
        if (event.equals("stoppedWizard")) {
            clearFields();
        }
    }

    /** Open the run specified by the user */
    private void openRun() {
        try {

            // The name of the run to open.
            String name = nameField.getText();
            if (name.length() == 0) {
                return;
            }

            // Getting the run declarations.
            ProjectDeclaration[] runs = viewer.getRuns();
            if (runs == null) {
                return;
            }

            // Checking if this run is available.
            for (int i = 0; i < runs.length; i++) {
                ProjectDeclaration run = runs[i];
                String runName = run.getName();
                // Names match regardless of case, and only the first match is handled.
                if (runName.equalsIgnoreCase(name)) {

                    Project openedProject = viewer.getProject();
                    if (openedProject != null) {
                        File file = openedProject.getProjectFile();
                        // The open project is compared by path with the declaration's project
                        // file. On a match, status 4 is shown and nothing is reopened.
                        if (file.getPath().equals(run.getProjectFile())) {
                            setStatus(4, null);
                            return;
                        }
                    }
                    // Trying to open the project.
                    Project currentRun = ChooseRunGroupStep.openProject(viewer,
                        run, true, true);
                    if (currentRun != null) {
                        // Adding the run to stats file.
                        String userName = viewer.getContext().getApplication()
                            .getUserLoginName();
                        MappingUtil.writeOpenLogObject(
                            currentRun.getProjectDirectory(), userName);

                        // Starting the second wizard.
                        viewer.getContext().openWizard("OptimizeRun", null);

                        // The wizard can now be finished.
                        wizard.getEventManager().fireCanFinish(true);
                        wizard.getEventManager().fireStepStatesChange();
                        setStatus(0, null);
                        return;
                    } else {
                        setStatus(0, null);
                        return;

                    }
                }
            }
            return;
        } catch (Exception e) {
            Message.printError("AddRunStep", e, "Error while opening run");
            setStatus(1, null);
        }
    }

    /**
     * Replace the existing run with the same name by the run at the selected
     * location.
     */
    private void replaceRun() {
        try {

            // Getting the name of the current run.
            String name = nameField.getText();
            if (name.length() == 0) {
                return;
            }

            // Getting the location of the current run. (It can be the omr file,
            // the OVT file or the directory containing one of those files)
            String rootDirectory = locationField.getText();
            if (rootDirectory.length() == 0) {
                Message.printError("AddRunStep", "Location is empty");
                setStatus(1, "Location is empty");
                return;
            }

            File locationFile = new File(rootDirectory);
            if (!locationFile.exists()) {
                Message.printError("AddRunStep", "Location not exists");
                setStatus(1, "Location not exists");
                return;
            }

            File projectPropertiesFile = null;
            // An .omr location is itself the properties file. Any other location is resolved
            // through Project.getProjectPropertiesFile.
            if (rootDirectory.toLowerCase().endsWith(".omr")) {
                projectPropertiesFile = locationFile;
            } else {
                projectPropertiesFile = Project.getProjectPropertiesFile(locationFile);
            }

            File projectFile = projectPropertiesFile.getParentFile();
            File projectParentFile = projectFile.getParentFile();
            if (!projectParentFile.exists()) {
                Message.printError("AddRunStep",
                    "Parent directory is not exists");
                setStatus(1, "Parent directory is not exists");
                return;
            }
            // The directory holding the .omr file must match the run name exactly, case included,
            // e.g. name "Run1" with ".../Run1/x.omr". The lookup of the existing run below ignores
            // case.
            if (!projectFile.getName().equals(name)) {
                Message.printError("AddRunStep",
                    "Project directory is not correct");
                setStatus(1, "Project directory is not correct");
                return;
            }

            // Does the file end with the correct omr extension?
            if (!MoMaNames.endsWithOmrFile(projectPropertiesFile.getPath())) {
                Message.printError("AddRunStep",
                    "Project file name is not correct");
                setStatus(1, "Project file name is not correct");
                return;
            }

            // Now that we know validated our directory we deal with the
            // finding of the existing run :
            ProjectDeclaration[] runs = viewer.getRuns();
            if (runs == null) {
                Message.printError("AddRunStep", "No existing runs");
                setStatus(1, "No existing runs");
                return;
            }

            for (int i = 0; i < runs.length; i++) {
                ProjectDeclaration run = runs[i];
                String runName = run.getName();
                if (runName.equalsIgnoreCase(name)) {
                    // Is the location of the new run already used?
                    String locationRunInUse = viewer.isLocationRunAlreadyInUse(
                        runs, projectPropertiesFile.getPath());
                    if (locationRunInUse != null) {
                        setStatus(3, null);
                        return;
                    }
                    Project openedProject = viewer.getProject();
                    if (openedProject != null) {
                        File file = openedProject.getProjectFile();
                        if (file.getPath().equals(run.getProjectFile())) {
                            // An open project that belongs to the run being replaced is closed
                            // before its declaration is removed.
                            viewer.closeProject();
                        }
                    }

                    // The run groups are captured before removeRun, so the new run with the same
                    // name can be put back into the same groups afterwards.
                    ArrayList runGroups = viewer.getRunGroupsWithRunNameInRunList(runName);
                    Message.print("AddRunStep",
                        "Number of run-groups with run-name in run-list : "
                            + runGroups.size());
                    viewer.removeRun(run);
                    // The old run is removed before addSingleRun, so its name check no longer sees
                    // the name and does not stop at status 2. addSingleRun reads the same name and
                    // location fields that were validated here.
                    if (addSingleRun()) {
                        viewer.addRunNameToRunGroups(name,
                            runGroups);
                         wizard.getEventManager().fireCanFinish(true);
		                 wizard.getEventManager().fireStepStatesChange();
    	                 setStatus(0, null);
                    } else {
                        // The new run could not be added, so the old run and its groups are
                        // put back.
                        if (currentRun != null) {
                            viewer.removeRun(currentRun);
                            currentRun = null;
                        }
                        viewer.addRun(run, true);
                        viewer.addRunNameToRunGroups(runName, runGroups);
                    }
                    return;
                }
            }
            return;
        } catch (Exception e) {
            Message.printError("AddRunStep", e, "Error while replacing run");
            setStatus(1, null);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // ACTION LISTENER
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == fileSelectionButton) {
            // The chooser opens at the current location, if there is one.
            if (locationField.getText().length() > 0) {
                FileSelection.setLastLocation(new File(locationField.getText()));
            }
            if (singleRunRadio.isSelected()) {
                String selection = FileSelection.selectReadFile(
                    Settings.getLanguage("ext_panorama.run.add.dialog.title",
                        "Add run"), null, null, null);
                if (selection != null) {
                    File selectionFile = new File(selection);
                    String selectionName = selectionFile.getName();
                    // Other file types are ignored silently, and the fields keep their previous
                    // values.
                    if (selectionName.toLowerCase().endsWith(".omr")
                        || selectionName.equals("panorama_positions.ovf")) {
                        locationField.setText(selection);
                        FileSelection.setLastLocation(selection);
                        File parent = selectionFile.getParentFile();
                        nameField.setText(parent.getName());
                        setStatus(6, null);
                    } else if ((viewer.isObliqueMapping())
                        && (selectionName.toLowerCase().endsWith(".oop"))) {
                        File result = PanoramaExtensionUtils.createOmrFromOop(selectionFile);
                        if (result != null) {
                            locationField.setText(result.getAbsolutePath());
                            FileSelection.setLastLocation(result.getAbsoluteFile());
                            File parent = result.getParentFile();
                            nameField.setText(parent.getName());
                            setStatus(6, null);
                        }
                    }
                }
            } else {
                String directory = FileSelection.selectReadDirectory(
                    Settings.getLanguage("ext_panorama.run.add.dialog.title2",
                        "Add runs"), null, null);
                if (directory != null) {
                    File directoryFile = new File(directory);
                    if (directoryFile.exists()) {
                        locationField.setText(directory);
                        FileSelection.setLastLocation(directory);
                        // The name is cleared because directory mode names each run after its
                        // sub-directory.
                        nameField.setText("");
                        setStatus(6, null);
                    }
                }
            }
            // Runs after every selection, including a cancelled dialog, so the button always
            // matches the fields.
            updateAddButton();
        }
        if (e.getSource() == addButton) {
            if (singleRunRadio.isSelected()) {
                addSingleRun();
            } else {
                addRunsFromDirectory();
            }
        }
        if (e.getSource() == openButton) {
            openRun();
        }
        if (e.getSource() == replaceButton) {
            replaceRun();
        }
        // Switching mode clears the fields and the status and relabels the controls. The name
        // field is disabled in directory mode.
        if (e.getSource() == singleRunRadio) {
            clearFields();
            addButton.setText(Settings.getLanguage(
                "ext_panorama.run.add.button", "Add Run"));
            nameField.setEnabled(true);
            nameLabel.setEnabled(true);
            runLabel.setText(Settings.getLanguage(
                "ext_panorama.run.add.run.label", "Run") + " : ");
            updateAddButton();
        }
        if (e.getSource() == allRunsRadio) {
            clearFields();
            addButton.setText(Settings.getLanguage(
                "ext_panorama.run.add.button2", "Add Runs"));
            nameField.setEnabled(false);
            nameLabel.setEnabled(false);
            runLabel.setText(Settings.getLanguage(
                "ext_panorama.run.add.run.label2", "Runs") + " : ");
            updateAddButton();
        }
    }

    /**
     * Update the status labels and the action panel: 0 success, 1 failure,
     * 2 name in use, 3 run already available, 4 run already open, 5 leaves
     * the labels unchanged, any other value clears them.
     */
    private void setStatus(int status, String moreDetail) {
        // Every status starts from an empty action panel, so buttons from an earlier status never
        // linger. Status 2 adds open and replace, status 3 adds open only, and every other status
        // leaves the panel empty.
        actionPanel.removeAll();
        if (status == 0) {
            // addedRuns is non-null only after a directory add, so only that mode shows the count,
            // e.g. "Successful operation (3 runs added)".
            if ((addedRuns != null) && (addedRuns.size() > 0)) {
                statusLabel.setText(Settings.getLanguage(
                    "ext_panorama.step.success.label",
                    "Successful operation")
                    + " ("+addedRuns.size()+" runs added)");
                detailLabel.setText("");
            } else {
                statusLabel.setText(Settings.getLanguage(
                    "ext_panorama.step.success.label", "Successful operation"));
                detailLabel.setText("");
            }
        } else if(status == 1){
            statusLabel.setText(Settings.getLanguage(
                "ext_panorama.step.not.success.label", "Operation not successful"));
            if (moreDetail == null) {
                detailLabel.setText("");
            } else {
                detailLabel.setText(moreDetail);
            }
        
        } else if(status == 2){
            statusLabel.setText( Settings.getLanguage(
                "ext_panorama.step.name.already.use.label", "This name is already in use."));
            detailLabel.setText("");
            actionPanel.add(openButton);
            actionPanel.add(replaceButton);
        
        } else if(status == 3){
            statusLabel.setText( Settings.getLanguage("ext_panorama.step.run.already.use.label", "This run is already available."));
            detailLabel.setText("");
            actionPanel.add(openButton);
        
        } else if (status == 4){
            statusLabel.setText( Settings.getLanguage("ext_panorama.step.run.already.open.label", "This run is already open."));
            detailLabel.setText("");
            
        } else if (status == 5){
        } else {
            // Every value not handled above lands here, including the 6 used throughout this
            // class. It also forgets addedRuns, so a later status 0 reports a plain success
            // without a run count.
            addedRuns = null;
            statusLabel.setText( "");
            detailLabel.setText("");
        }
        actionPanel.revalidate();
        actionPanel.repaint();
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Both fields refresh the add button after each key release.
        if (nameField == e.getSource()) {
            updateAddButton();
        }
        if (locationField == e.getSource()) {
            updateAddButton();
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

}
