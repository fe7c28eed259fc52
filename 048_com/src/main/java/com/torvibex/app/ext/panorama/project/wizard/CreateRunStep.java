/*
 * Builds and drives a wizard step that creates a panorama run from a project template. The
 * constructor lays out the location, name and template fields and a template-parameters panel.
 * Key, item and action events all lead to updateButtonStates, which enables the create button only
 * when the inputs are complete. Pressing create runs createRun, which resolves the target
 * directory, copies the template when needed, registers a ProjectDeclaration with the viewer,
 * opens it, and keeps it in createdRun so that a later cancel can remove it. Wizard events passed
 * to processEvent rebuild the template list on activation and reset the form on cancel or stop.
 */
package com.torvibex.app.ext.panorama.project.wizard;

import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.mapping.util.template.ITemplateParametersListener;
import com.torvibex.app.ext.mapping.util.template.TemplateParametersComponent;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.util.ImageDirManager;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.app.ext.publisher.util.TemplateParameters;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.Components;
import com.torvibex.tool.Files;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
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

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class CreateRunStep extends AbstractWizardStep implements ITemplateParametersListener, I_WizardStep2, ActionListener, ItemListener, KeyListener {
   /**
    * Kept so createRun can fire canFinish and step-state changes on the wizard's event manager
    * after a run opens.
    */
   private I_Wizard wizard;
   private PanoramaViewer viewer;
   private JTextField nameField;
   private JComboBox templateCombo;
   private JButton addTemplateButton;
   private JButton removeTemplateButton;
   private JTextField locationField;
   private JButton fileSelectionButton;
   private JButton createButton;
   private JLabel statusLabel;
   private TemplateParametersComponent templateParameters;
   /**
    * Run registered by the last createRun attempt that reached addRun, or null. It is cleared at
    * the start of each attempt and on step activation, and processEvent reads it on cancel to
    * remove the run again.
    */
   private ProjectDeclaration createdRun;

   /**
    * Delegates with a localized default step name and tooltip.
    */
   public CreateRunStep(I_Wizard wizard, IPanoramaViewer viewer) {
      this(wizard, viewer, Settings.getLanguage("ext_panorama.run.create.name", "Create Run"), Settings.getLanguage("ext_panorama.run.create.tooltip", "Create a panorama run"));
   }

   /**
    * Rejects a null viewer with IllegalArgumentException. The cast below requires the
    * PanoramaViewer implementation, so any other IPanoramaViewer fails with ClassCastException.
    */
   public CreateRunStep(I_Wizard wizard, IPanoramaViewer viewer, String name, String tooltip) {
      super(wizard, name, tooltip);
      if (viewer == null) {
         throw new IllegalArgumentException("CreateRunStep : The panorama module is null");
      } else {
         this.wizard = wizard;
         this.viewer = (PanoramaViewer)viewer;
         CreateRunStep step = this;
         JPanel step_panel = WizardStyle.stepPanel();
         JPanel fields = OrbitComponents.createPanel();
         // Two-column table: each label added below lands in the first column and the field added
         // right after it lands in the second, so the add order of labels and fields must stay
         // paired.
         fields.setLayout(new TableLayout2(2, new Insets(2, 8, 8, 8), 5, 3));
         step.createButton = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.run.create.button", "Create"));
         step.createButton.addActionListener(step);
         step.nameField = OrbitComponents.createTextField(20);
         step.nameField.addKeyListener(step);
         step.templateCombo = OrbitComponents.createComboBox();
         step.templateCombo.addItemListener(step);
         Components.setPreferredWidth(step.templateCombo, 200);
         step.addTemplateButton = OrbitComponents.createButton(Resources.getImageIcon("action_plus.png"));
         step.addTemplateButton.setPreferredSize(new Dimension(20, 24));
         step.addTemplateButton.addActionListener(step);
         step.removeTemplateButton = OrbitComponents.createButton(Resources.getImageIcon("action_minus.png"));
         step.removeTemplateButton.setPreferredSize(new Dimension(20, 24));
         step.removeTemplateButton.addActionListener(step);
         JPanel panelType = OrbitComponents.createPanel(new HorizontalLayout());
         panelType.add(step.templateCombo, HorizontalLayout.place(0));
         panelType.add(step.addTemplateButton, HorizontalLayout.place(2));
         panelType.add(step.removeTemplateButton, HorizontalLayout.place(2));
         String templates = Settings.getLanguage("ext_panorama.run.create.templates.value", "https://vendor.example/kb/mm_templates");
         // The parameters component receives this step, which implements
         // ITemplateParametersListener, together with the localized templates setting value read
         // just above.
         step.templateParameters = new TemplateParametersComponent(step.viewer.getContext().getApplication(), step, templates, false);
         step.locationField = OrbitComponents.createTextField(20);
         step.locationField.addKeyListener(step);
         step.fileSelectionButton = OrbitLookAndFeel.getFileSelectionButton();
         step.fileSelectionButton.addActionListener(step);
         JPanel panelLocation = OrbitLookAndFeel.getFileSelectionPanel(step.locationField, step.fileSelectionButton);
         fields.add(OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.run.create.location", "Location:")));
         fields.add(panelLocation, TableLayout2.place(true, false));
         fields.add(OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.run.create.name.label", "Name:")));
         fields.add(step.nameField, TableLayout2.place(true, false));
         fields.add(OrbitComponents.createLabel(Settings.getLanguage("ext_panorama.run.create.type", "Type:")));
         fields.add(panelType);
         WizardStyle.components(step_panel, new JComponent[]{fields}, 0);
         WizardStyle.components(step_panel, new JComponent[]{step.templateParameters.getPanel()}, 0);
         WizardStyle.text(step_panel, Settings.getLanguage("ext_panorama.run.create.text2", "Press the button below to create a new run."), 5);
         WizardStyle.components(step_panel, new JComponent[]{step.createButton}, 5);
         step.statusLabel = OrbitComponents.createLabel("");
         WizardStyle.components(step_panel, new JComponent[]{step.statusLabel}, 2);
         // The step panel is wrapped in the basic component, which becomes what the wizard shows
         // for this step.
         JPanel component = this.generateBasicComponent();
         WizardStyle.component(component, step_panel, VerticalLayout.place(5, true, true));
         super.setComponent(component);
         // Sets the initial enabled states, so create can't be pressed before the form holds
         // input.
         this.updateButtonStates();
      }
   }

   /**
    * Remove is enabled only for a real template that is not in the program directory. Create is
    * enabled only when a real template is chosen, the location names an existing directory and the
    * name has non-blank text. For example, a name of "  " with a valid template and directory
    * leaves create disabled, because trim() gives length 0. An empty location gives new File(""),
    * which fails isDirectory.
    */
   private void updateButtonStates() {
      CreateRunStep step = this;
      Object value = step.templateCombo.getSelectedItem();
      if (value == null) {
         step.removeTemplateButton.setEnabled(false);
         step.createButton.setEnabled(false);
      } else {
         ItemHolder holder = (ItemHolder)value;
         // The "-choose-" placeholder holds a null object, so it counts as no selection.
         if (holder.getObject() == null) {
            step.removeTemplateButton.setEnabled(false);
            step.createButton.setEnabled(false);
         } else {
            String title = holder.getTitle();
            boolean added = !step.viewer.isTemplateInProgramDirectory(title);
            step.removeTemplateButton.setEnabled(added);
            String path = step.locationField.getText();
            File file = new File(path);
            if (!file.isDirectory()) {
               step.createButton.setEnabled(false);
            } else {
               String name = step.nameField.getText();
               if (name.trim().length() == 0) {
                  step.createButton.setEnabled(false);
               } else {
                  step.createButton.setEnabled(true);
               }
            }
         }
      }
   }

   /**
    * Selects the first non-placeholder entry whose title equals searchedTitle. If none matches,
    * the current selection is left unchanged. The cast needs the DefaultComboBoxModel that
    * createTemplateModel builds.
    */
   private void selectTemplateByTitle(String searchedTitle) {
      DefaultComboBoxModel model = (DefaultComboBoxModel)this.templateCombo.getModel();

      for(int i = 0; i < model.getSize(); ++i) {
         ItemHolder holder = (ItemHolder)model.getElementAt(i);
         Object object = holder.getObject();
         if (object != null) {
            String title = holder.getTitle();
            if (title.equals(searchedTitle)) {
               model.setSelectedItem(holder);
               return;
            }
         }
      }

   }

   /**
    * Builds a fresh combo model. It starts with a "-choose-" placeholder whose object is null,
    * then adds one entry per template folder that has a properties file declaring a non-empty type
    * other than "group". Each entry holds the type as its object and the folder name as its title.
    * Any exception stops the scan and is logged, keeping the entries added so far, so index 0
    * always exists for resetForm.
    */
   private static DefaultComboBoxModel createTemplateModel(PanoramaViewer viewer) {
      DefaultComboBoxModel model = new DefaultComboBoxModel();
      ItemHolder emptyTypeHolders = new ItemHolder((Object)null, Settings.getLanguage("uif.choose", "-choose-"));
      model.addElement(emptyTypeHolders);

      try {
         File[] templateFolders = viewer.getProjectTemplates();

         for(int t = 0; t < templateFolders.length; ++t) {
            File templateFolder = templateFolders[t];
            String templateDirName = templateFolder.getName();
            File propertiesFile = Project.getProjectPropertiesFile(templateFolder);
            if (propertiesFile.exists()) {
               Properties properties = Resources.getProperties(propertiesFile.getPath());
               String type = Project.getProjectType(properties);
               // Folders whose type is empty or "group" are left out of the list.
               if (type.length() != 0 && !type.equals("group")) {
                  Message.print("CreateRunStep", "Add item with type '" + type + "' and name '" + templateDirName + "'");
                  ItemHolder paramHolder = new ItemHolder(type, templateDirName);
                  model.addElement(paramHolder);
               }
            }
         }
      } catch (Exception ex) {
         Message.printError("CreateRunStep", ex, "Error while fill combobox with templates.");
      }

      return model;
   }

   /**
    * Always true, so navigation isn't gated on a run existing; finishing is enabled separately
    * through fireCanFinish in createRun.
    */
   public final boolean canProceed() {
      return true;
   }

   /**
    * Validates the form, then creates or reuses a run directory, reporting through the status
    * label. setStatusMessage(3) runs first, so early returns for an empty name, no selection or an
    * empty location leave the label cleared. Failures set status 1 and a name clash sets status 2.
    * Any exception is logged and shown as failure.
    */
   private void createRun() {
      CreateRunStep step = this;

      try {
         step.createdRun = null;
         step.setStatusMessage(3);
         String name = step.nameField.getText();
         if (name.length() == 0) {
            return;
         }

         // Each pass asks MappingUtil for an offending character, replaces every occurrence of it
         // with "_", and checks again until none is reported. If "#" were reported for "run#1#",
         // the name would become "run_1_". Only the local name changes; the text field keeps what
         // was typed.
         while(true) {
            String badCharacter;
            if ((badCharacter = MappingUtil.checkWrongCharacters(name)) == null) {
               ItemHolder templateHolder = (ItemHolder)step.templateCombo.getSelectedItem();
               if (templateHolder == null) {
                  return;
               }

               String projectType = (String)templateHolder.getObject();
               if (projectType == null) {
                  return;
               }

               String baseDirectoryPath = step.locationField.getText();
               if (baseDirectoryPath.length() == 0) {
                  return;
               }

               Message.print("CreateRunStep", "Creating run '" + name + "' (" + projectType + ")");
               ProjectDeclaration[] declarations = step.viewer.getRuns();
               // The duplicate check uses the cleaned name against all runs the viewer already
               // declares.
               String matchingName = step.viewer.isNameRunAlreadyInUse(declarations, name);
               if (matchingName != null) {
                  step.setStatusMessage(2);
                  return;
               }

               String templateTitle = templateHolder.getTitle();
               Message.print("CreateRunStep", "Template folder '" + templateTitle + "'");
               // The template is looked up by its folder title, not by its type.
               File templateDir = step.viewer.getProjectTemplate(templateTitle);
               String message;
               if (!templateDir.exists()) {
                  message = "Failed to find project template directory '" + templateDir.getPath() + "'";
                  Message.printError("CreateRunStep", message);
                  step.setStatusMessage(1);
                  return;
               }

               boolean existingRun;
               // The four parameter checks run in this order. The first failure logs, sets status
               // 1 and shows an error dialog, so later checks are skipped and nothing is written
               // to disk.
               if (!step.templateParameters.checkTemplateParameterCRS()) {
                  Message.printError("CreateRunStep", "Wrong CRS for '{PARAM_CRS}' template parameter");
                  step.setStatusMessage(1);
                  message = Settings.getLanguage("ext_panorama.run.template.parameter.crs.title", "Choose CRS");
                  String msg = Settings.getLanguage("ext_panorama.run.template.parameter.crs.message", "Wrong template parameter 'CRS'");
                  MessageDialog.showErrorDialog(step.getComponent(), msg, message);
                  return;
               }

               if (!step.templateParameters.checkTemplateParameterCRS2()) {
                  Message.printError("CreateRunStep", "Wrong CRS for '{PARAM_CRS2}' template parameter");
                  step.setStatusMessage(1);
                  message = Settings.getLanguage("ext_panorama.run.template.parameter.crs2.title", "Choose CRS");
                  String msg = Settings.getLanguage("ext_panorama.run.template.parameter.crs2.message", "Wrong template parameter 'CRS2'");
                  MessageDialog.showErrorDialog(step.getComponent(), msg, message);
                  return;
               }

               if (!step.templateParameters.checkTemplateParameterCameraHeight()) {
                  Message.printError("CreateRunStep", "Wrong Camera Height for '{PARAM_CAMERA_HEIGHT}' template parameter");
                  step.setStatusMessage(1);
                  message = Settings.getLanguage("ext_panorama.run.template.parameter.camera_height.title", "Choose Camera Height");
                  String msg = Settings.getLanguage("ext_panorama.run.template.parameter.camera_height.message", "Wrong template parameter 'Camera Height'");
                  MessageDialog.showErrorDialog(step.getComponent(), msg, message);
                  return;
               }

               if (!step.templateParameters.checkTemplateParameterTimestampOffset()) {
                  Message.printError("CreateRunStep", "Wrong Timestamp Offset for '{PARAM_TIMESTAMP_OFFSET}' template parameter");
                  step.setStatusMessage(1);
                  message = Settings.getLanguage("ext_panorama.run.template.parameter.timestamp_offset.title", "Choose Timestamp Offset");
                  String msg = Settings.getLanguage("ext_panorama.run.template.parameter.timestamp_offset.message", "Wrong template parameter 'Timestamp Offset'");
                  MessageDialog.showErrorDialog(step.getComponent(), msg, message);
                  return;
               }

               // Resolves the run directory in three cases. If the location itself holds project
               // properties, it is reused. If its parent does, the parent is reused and the run
               // name becomes the parent folder's name. Otherwise a subfolder named after the run
               // is used: location "runs" and name "r1" give "runs/r1", which is reused if it
               // already has properties and created if it doesn't exist.
               File baseDirectory = new File(baseDirectoryPath);
               File expectedFile = Project.getProjectPropertiesFile(baseDirectory);
               if (expectedFile.exists()) {
                  Message.print("CreateRunStep", "Existing panorama directory is '" + baseDirectoryPath + "'");
                  baseDirectory = new File(baseDirectoryPath);
                  existingRun = true;
               } else {
                  File parentDirectory;
                  File filePanorama;
                  // getParentFile is null for a path without a parent, which falls through to the
                  // subfolder case.
                  if ((parentDirectory = (new File(baseDirectoryPath)).getParentFile()) != null && Project.getProjectPropertiesFile(parentDirectory).exists()) {
                     Message.print("CreateRunStep", "Existing panorama parent directory is '" + parentDirectory + "'");
                     baseDirectory = parentDirectory;
                     String parentDirectoryPath = parentDirectory.getParentFile().getPath();
                     name = parentDirectory.getName();
                     existingRun = true;
                  } else {
                     filePanorama = new File(baseDirectoryPath, name);
                     existingRun = Project.getProjectPropertiesFile(filePanorama).exists();
                     if (existingRun) {
                        Message.print("CreateRunStep", "Existing panorama subdirectory is '" + filePanorama + "'");
                     } else {
                        Message.print("CreateRunStep", "New panorama directory is '" + filePanorama + "'");
                     }

                     baseDirectory = filePanorama;
                     if (!filePanorama.exists()) {
                        filePanorama.mkdirs();
                     }
                  }
               }

               // The template is copied only into new runs, so an existing run's files are not
               // replaced by template files.
               if (!existingRun) {
                  Message.print("CreateRunStep", "Copying project template directory '" + templateDir.getPath() + "' to '" + baseDirectory.getPath() + "'");
                  Files.copyDirectory(templateDir, baseDirectory, true, new byte[4096], false);
               }

               File filePanorama = Project.getProjectPropertiesFile(baseDirectory);
               // Read from the run directory, so for a new run these are the properties just
               // copied from the template.
               Properties properties = Resources.getProperties(filePanorama.getPath());
               if (properties == null) {
                  Message.printError("CreateRunStep", "Unable to find the '" + filePanorama + "' project properties in '" + baseDirectory + "'");
                  step.setStatusMessage(1);
                  return;
               }

               Properties templateProperties = step.templateParameters.getTemplateProperties();
               // Parameter substitution covers the whole run directory, existing runs included,
               // but only when the component supplied at least one property.
               if (templateProperties.size() > 0) {
                  Message.print("CreateRunStep", "Process directory with template parameters");
                  TemplateParameters.processDirectory(baseDirectory, templateProperties);
               }

               String projectFile = Project.getProjectFileFromProperties(properties);
               // A missing project.file property is an error for a new run. For an existing run
               // the file is guessed, and later checks override earlier ones: configuration.ini
               // beats panorama_positions.ovt, which beats panorama_positions.ovf, and .ovt is the
               // default when none exist. A folder holding only the .ovf file therefore gets .ovf.
               if (projectFile.length() == 0) {
                  if (!existingRun) {
                     Message.printError("CreateRunStep", "Missing 'project.file' property in the project properties '" + filePanorama + "'");
                     step.setStatusMessage(1);
                     return;
                  }

                  projectFile = "panorama_positions.ovt";
                  if ((new File(baseDirectory, "panorama_positions.ovf")).exists()) {
                     projectFile = "panorama_positions.ovf";
                  }

                  if ((new File(baseDirectory, "panorama_positions.ovt")).exists()) {
                     projectFile = "panorama_positions.ovt";
                  }

                  if ((new File(baseDirectory, "configuration.ini")).exists()) {
                     projectFile = "configuration.ini";
                  }
               }

               step.templateParameters.setImageTypeTemplateParameters(baseDirectory);
               File expectedProjectFile = new File(baseDirectory, projectFile);
               Message.print("CreateRunStep", "Project file is '" + projectFile + "'");
               Properties dproperties = new Properties();
               // The declaration carries only the project file path, joined onto the resolved run
               // directory.
               dproperties.setProperty("ProjectFile", expectedProjectFile.getPath());
               step.createdRun = new ProjectDeclaration(name, dproperties);
               Message.print("CreateRunStep", "Adding declaration");
               // The run is registered before it is opened. If opening returns null the status
               // shows failure, but createdRun stays set, so a cancel still removes it.
               step.viewer.addRun(step.createdRun, true);
               Project project = ChooseRunGroupStep.openProject(step.viewer, step.createdRun, true, true);
               if (project == null) {
                  step.setStatusMessage(1);
               } else {
                  // The import log in the project directory records the user login, the template
                  // title and both CRS values.
                  String login = step.viewer.getContext().getApplication().getUserLoginName();
                  String templateCRS = step.templateParameters.getTemplateCRS();
                  String templateCRS2 = step.templateParameters.getTemplateCRS2();
                  MappingUtil.writeImportLogObject(project.getProjectDirectory(), login, templateTitle, templateCRS, templateCRS2);
                  // Finishing is allowed and step states refresh only once the project has opened.
                  step.wizard.getEventManager().fireCanFinish(true);
                  step.wizard.getEventManager().fireStepStatesChange();
                  step.setStatusMessage(0);
                  Message.print("CreateRunStep", "Start Setup Project Wizard? " + !existingRun);
                  // The setup wizard starts only for newly created runs, not for reused
                  // directories.
                  if (!existingRun) {
                     step.viewer.setup(false, null, false);
                  }

                  step.templateParameters.clearParametersTab();
               }

               return;
            }

            name = name.replace(badCharacter, "_");
         }
      } catch (Exception ex) {
         Message.printError("CreateRunStep", ex, "Error while creating run");
         step.setStatusMessage(1);
      }
   }

   /**
    * Clears the name, location, parameters and status, and selects the placeholder at index 0,
    * which createTemplateModel always provides. It ends by recomputing button states, because
    * setText on the fields fires no key events.
    */
   private void resetForm() {
      CreateRunStep step = this;
      step.nameField.setText("");
      step.templateCombo.setSelectedIndex(0);
      step.locationField.setText("");
      step.templateParameters.clearComponent();
      step.setStatusMessage(3);
      step.updateButtonStates();
   }

   /**
    * On activation the template list is rebuilt from disk and createdRun is forgotten, so a cancel
    * undoes only a run made since this activation. Cancel removes that run, and stop only resets
    * the form.
    */
   public final void processEvent(String event, Object data) {
      if (event.equals("activatedStep")) {
         this.createdRun = null;
         this.templateCombo.setModel(createTemplateModel(this.viewer));
         this.resetForm();
      }

      if (event.equals("deactivatedStep")) {
      }

      if (event.equals("cancelledWizard")) {
         CreateRunStep step = this;

         try {
            if (step.createdRun != null) {
               Message.print("CreateRunStep", "Removing run '" + step.createdRun.getName() + "'");
               // An open run is closed and removed only when the dialog returns 1; otherwise it
               // stays registered and open. A run that isn't open is removed without asking.
               if (ChooseRunGroupStep.isDeclarationOpen(step.viewer, step.createdRun)) {
                  Message.print("CreateRunStep", "Run '" + step.createdRun.getName() + "' is open");
                  String title = Settings.getLanguage("ext_panorama.remove.run.title", "Remove run");
                  String msg = Settings.getLanguage("ext_panorama.remove.run.message1", "You are about to remove the currently opened run.");
                  msg = msg + "\n" + Settings.getLanguage("ext_panorama.remove.run.message2", "If continued this run will be closed and removed.");
                  int dialogResult = MessageDialog.showQuestionDialog(step.viewer.getComponent(), msg, title, 2);
                  if (dialogResult == 1) {
                     Message.print("CreateRunStep", "Closing the current run");
                     step.viewer.closeCurrentProject();
                     step.viewer.removeRun(step.createdRun);
                  }
               } else {
                  step.viewer.removeRun(step.createdRun);
               }
            }
         } catch (Exception ex) {
            Message.printError("CreateRunStep", ex, "Error while removing run");
         }

         // The form is reset even when removal threw.
         this.resetForm();
      }

      if (event.equals("stoppedWizard")) {
         this.resetForm();
      }

   }

   /**
    * Dispatches on the event source among the file-selection, create, add-template and
    * remove-template buttons.
    */
   public final void actionPerformed(ActionEvent e) {
      String defaultExtension;
      if (e.getSource() == this.fileSelectionButton) {
         CreateRunStep step = this;
         // Seeds the chooser with the typed location so the dialog opens there.
         if (step.locationField.getText().length() > 0) {
            FileSelection.setLastLocation(new File(step.locationField.getText()));
         }

         defaultExtension = Settings.getLanguage("ext_panorama.run.create.dialog.title", "Create run");
         String directoryPath = FileSelection.selectDirectory(defaultExtension, null, null);
         // A null path means the dialog was dismissed; the field is then left unchanged.
         if (directoryPath != null) {
            step.locationField.setText(directoryPath);
            FileSelection.setLastLocation(directoryPath);
            step.updateButtonStates();
         }

      } else if (e.getSource() == this.createButton) {
         this.createRun();
      } else {
         File oldFile;
         // The template title is the name of the folder that holds the chosen .omr file, and that
         // whole folder is copied into the template store. A template with the same title is
         // deleted first, only when the dialog returns 1.
         if (e.getSource() == this.addTemplateButton) {
            CreateRunStep step = this;

            try {
               defaultExtension = Settings.getLanguage("ext_panorama.run.create.title", "Select template");
               String[] filterExts = new String[]{"omr"};
               String oprofile = step.viewer.getMappingLanguage("run.create.descriptions", "Example Mapping Resource");
               String[] filterNames = new String[]{oprofile};
               String sFile;
               if ((sFile = FileSelection.selectReadFile(defaultExtension, step.getComponent(), null, filterExts, filterNames)) == null) {
                  return;
               }

               File selectedFile;
               if (!(selectedFile = new File(sFile)).exists()) {
                  return;
               }

               // Only a path MoMaNames accepts as an .omr file is taken; anything else returns
               // silently.
               if (!MoMaNames.endsWithOmrFile(selectedFile.getPath())) {
                  return;
               }

               File baseDir = selectedFile.getParentFile();
               String templateTitle = baseDir.getName();
               File newFile = step.viewer.getProjectTemplate(templateTitle);
               if (newFile.exists()) {
                  String stitle = Settings.getLanguage("ext_panorama.run.create.add.template.title", "Confirm Save As");
                  String smessage = Settings.getLanguage("ext_panorama.run.create.add.template.message", "already exists.\nDo you want to replace it?");
                  int mresponse;
                  if ((mresponse = MessageDialog.showQuestionDialog(step.getComponent(), templateTitle + " " + smessage, stitle, 2)) != 1) {
                     return;
                  }

                  Files.deleteFile(newFile, true);
               }

               // The copy runs after any delete, so files of the replaced template don't mix with
               // the new ones.
               Files.copyDirectory(baseDir, newFile, true, null);
               // The list is rebuilt and the new title reselected. A copied folder without a
               // usable properties file or type is not listed, and the selection stays on the
               // placeholder.
               step.templateCombo.setModel(createTemplateModel(step.viewer));
               step.selectTemplateByTitle(templateTitle);
            } catch (Exception ex) {
               Message.printError("CreateRunStep", ex, "Error while select template");
            }

         } else if (e.getSource() == this.removeTemplateButton) {
            CreateRunStep step = this;

            try {
               Object itemValue;
               if ((itemValue = step.templateCombo.getSelectedItem()) == null) {
                  return;
               }

               ItemHolder itemHolder;
               if ((itemHolder = (ItemHolder)itemValue).getObject() == null) {
                  return;
               }

               String templateTitle = itemHolder.getTitle();
               Message.print("CreateRunStep", "Remove template with name '" + templateTitle + "'");
               // The folder is deleted recursively. The rebuilt DefaultComboBoxModel selects its
               // first added element, the placeholder, so the parameters panel and buttons are
               // refreshed to match. Nothing changes if the folder is already gone.
               oldFile = step.viewer.getProjectTemplate(templateTitle);
               if (oldFile.exists()) {
                  Files.deleteFile(oldFile, true);
                  step.templateCombo.setModel(createTemplateModel(step.viewer));
                  step.templateParameters.setComponent();
                  step.updateButtonStates();
               }
            } catch (Exception ex) {
               Message.printError("CreateRunStep", ex, "Error while remove template");
            }

         }
      }
   }

   // 0 = success, 1 = failure, 2 = name already in use, anything else clears the label
   private void setStatusMessage(int messageType) {
      if (messageType == 0) {
         this.statusLabel.setText(Settings.getLanguage("ext_panorama.step.success.label", "Successful operation"));
      } else if (messageType == 1) {
         this.statusLabel.setText(Settings.getLanguage("ext_panorama.step.not.success.label", "Operation not successful"));
      } else if (messageType == 2) {
         this.statusLabel.setText(Settings.getLanguage("ext_panorama.step.name.already.use.label", "This name is already in use."));
      } else {
         this.statusLabel.setText("");
      }

   }

   /**
    * JComboBox reports both the deselection and the selection of a change here, so the parameters
    * panel is rebuilt for each event. Errors are logged instead of propagating into Swing.
    */
   public final void itemStateChanged(ItemEvent e) {
      CreateRunStep step = this;
      if (step.templateCombo == e.getSource()) {
         try {
            step.templateParameters.setComponent();
            step.updateButtonStates();
         } catch (Exception ex) {
            Message.printError("CreateRunStep", ex, "Error while set template panel.");
         }

      }
   }

   public final void keyTyped(KeyEvent e) {
   }

   public final void keyPressed(KeyEvent e) {
   }

   /**
    * Uses key release so the field text already includes the typed character when the buttons are
    * recomputed.
    */
   public final void keyReleased(KeyEvent e) {
      CreateRunStep step = this;
      if (step.nameField == e.getSource()) {
         step.updateButtonStates();
      } else if (step.locationField == e.getSource()) {
         step.updateButtonStates();
      }

   }

   /**
    * Parameter edits don't affect button states, so nothing is done here.
    */
   public final void changedTemplateParameter() {
   }

   /**
    * Delegates to ImageDirManager for the image-type folders under baseDirectory.
    */
   public final ArrayList<File> getImageTypeDirectories(File baseDirectory) {
      return ImageDirManager.getImageTypeDirectories(baseDirectory);
   }

   public final File getProjectPropertiesFile(File projectDir) {
      return Project.getProjectPropertiesFile(projectDir);
   }

   /**
    * Returns null instead of a directory that doesn't exist. The argument is used as a template
    * folder title.
    */
   public final File getProjectTemplate(String projectType) {
      File dir = this.viewer.getProjectTemplate(projectType);
      return dir.exists() ? dir : null;
   }

   /**
    * Returns null when nothing or only the placeholder is selected, otherwise the selected holder.
    */
   public final ItemHolder getTemplateHolder() {
      Object itemValue;
      if ((itemValue = this.templateCombo.getSelectedItem()) != null) {
         ItemHolder itemHolder;
         return (itemHolder = (ItemHolder)itemValue).getObject() == null ? null : itemHolder;
      } else {
         return null;
      }
   }
}
