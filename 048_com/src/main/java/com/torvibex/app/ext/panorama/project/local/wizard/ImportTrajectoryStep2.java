/*
 * Builds a wizard step where the user picks a trajectory file to import into the current project.
 * The import runs on a background thread. It copies the file into the project directory as the
 * import CSV, reads it into a Trajectory with a CRS taken from the existing trajectory file or
 * from the CSV, and writes the project's trajectory file. The shared importing flag and the
 * progress bar's monitor let the same button start an import and cancel it. Static helpers check
 * whether a project has a trajectory directory and load a saved trajectory for a project or a
 * project declaration.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.mapping.util.MappingFileUtil;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.trajectory.DataSetReader2;
import com.torvibex.app.ext.panorama.trajectory.Trajectory;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.Files;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.StandardWizard;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ImportTrajectoryStep2 implements I_WizardStep2, ActionListener {

  /**
   * Wizard
   */
  private StandardWizard wizard;

  /**
   * PanoramaViewer
   */
  PanoramaViewer viewer;

  /**
   * Choose file button
   */
  JButton chooseButton;

  /**
   * State label
   */
  JLabel statusLabel;

  /**
   * Progress bar
   */
  ToolProgressBar progressBar;

  /**
   * Panel
   */
  private JPanel panel;

  /**
   * True if importing
   */
  boolean importing;

  /**
   * CRS import
   */
  private String importCrs;


  /**
   * Constructor, create a new ImportTrajectoryStep2
   * @param wizard StandardWizard
   * @param viewer PanoramaViewer
   */
  public ImportTrajectoryStep2(StandardWizard wizard, PanoramaViewer viewer) {
    this.wizard = wizard;
    this.viewer = viewer;

    // Set CRS import
    try {
      // The CRS is read from import/import_trajectory.ord inside the trajectory directory, with
      // each level checked in turn. If any level is missing, importCrs stays null and the prompt
      // omits the CRS. Exceptions are only logged, so the panel is still built.
      MoMaDataType dt = viewer.getContext().getProjectDataType();
      if (dt != null) {
        File tFile = Project.getTrajectoryDirectory(dt.getProject().getProjectDirectory());
        if (tFile.exists()) {
          File importFile = new File(tFile, "import");
          if (importFile.exists()) {
            File importODFFile = new File(importFile, "import_trajectory.ord");
            if (importODFFile.exists()) {
              ResourceDescriptor rr = ResourceDescriptor.read(importODFFile.getPath());
              if (rr != null) {
                importCrs = MappingFileUtil.findCRSAttribute(rr);
                Message.print("ImportTrajectoryStep2", "CRS import : " + importCrs);
              }
            }
          }
        }
      }
    } catch (Exception e) {
      Message.printError("ImportTrajectoryStep2", e, "Error while set the import CRS.");
    }

    // Create the panel
    this.panel = WizardStyle.getPanel();
    WizardStyle.stepTitle(this.panel, getDescription());
    String fileText = Settings.getLanguage("ext_panorama.generic.importtrajectory.text.file", "Select the file that contains the trajectory");
    // With importCrs set to some value C, the prompt reads "<fileText> (crs C) : "; with it null,
    // only "<fileText> : " is shown.
    if (this.importCrs == null) {
      WizardStyle.text(this.panel, fileText + " : ", 10);
    } else {
      WizardStyle.text(this.panel, fileText + " (crs " + this.importCrs + ") : ", 10);
    }
    this.chooseButton = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.generic.importtrajectory.choose", "Choose File"));
    // Clicks come back to this step's actionPerformed, which handles both starting and cancelling
    // an import.
    this.chooseButton.addActionListener(this);
    this.statusLabel = OrbitComponents.createLabel("");
    JPanel buttonPanel = OrbitComponents.createPanel(new HorizontalLayout());
    buttonPanel.add(this.chooseButton, HorizontalLayout.place(0));
    buttonPanel.add(this.statusLabel, HorizontalLayout.place(5));
    WizardStyle.components(this.panel, new JComponent[]{buttonPanel}, 10);
    // The bar's monitor is handed to importTrajectory and is also the channel for cancel requests
    // and for the final status message.
    this.progressBar = new ToolProgressBar();
    this.panel.add(this.progressBar.getComponent(), VerticalLayout.place(5, true));
  }


  /**
   * Return true if trajectory is enabled
   * @param viewer PanoramaViewer
   * @return boolean
   */
  public static boolean isTrajectoryEnabled(PanoramaViewer viewer) {
     // Returns false when no project data type is loaded; otherwise it depends only on the
     // trajectory directory existing on disk, not on it holding any file.
     MoMaDataType dt = viewer.getContext().getProjectDataType();
     if (dt == null) {
       return false;
     }
     File tFile = Project.getTrajectoryDirectory(dt.getProject().getProjectDirectory());
     return tFile.exists();
  }


  /**
   * Return the trajectory associated with a project
   * @param project Project
   * @return Trajectory
   * @throws Exception Exception class
   */
  public static Trajectory readTrajectory(Project project) throws Exception {
    // Returns null for a null project or a missing file, but read errors propagate to the caller.
    // It reads the project's used trajectory file.
    if (project == null) {
      return null;
    }
    File trajFile = project.getUsedTrajectoryFile();
    if (!trajFile.exists()) {
      return null;
    }
    Message.print("ImportTrajectoryStep2", "Loading trajectory '" + trajFile + "'");
    return DataSetReader2.readFromFile(trajFile.getPath(), 1.0);
  }


  /**
   * Return the trajectory associated with a project declaration
   * @param pDeclaration ProjectDeclaration
   * @return Trajectory
   * @throws Exception Exception class
   */
  public static Trajectory readTrajectory(ProjectDeclaration pDeclaration) throws Exception {
    // Locates the project directory as the parent of the declared project file, then reads
    // Project.getTrajectoryFile there rather than the used trajectory file; a missing project file
    // or trajectory file yields null.
    if (pDeclaration == null) {
      return null;
    }
    File projectFile = new File(pDeclaration.getProjectFile());
    if (!projectFile.exists()) {
      return null;
    }
    File trajFile = Project.getTrajectoryFile(projectFile.getParentFile());
    if (!trajFile.exists()) {
      return null;
    }
    Message.print("ImportTrajectoryStep2", "Loading trajectory '" + trajFile + "'");
    return DataSetReader2.readFromFile(trajFile.getPath(), 1.0);
  }

  @Override
  public final String getUserName() {
    return Settings.getLanguage("ext_panorama.generic.importtrajectory.name", "Trajectory");
  }

  @Override
  public final String getDescription() {
    return Settings.getLanguage("ext_panorama.generic.importtrajectory.description", "Import the trajectory");
  }

  @Override
  public final JComponent getComponent() {
    return this.panel;
  }

  @Override
  public final JComponent getHelpComponent() {
    return null;
  }

  @Override
  public final boolean isEnabled() {
    // Enabled, completed and canProceed all return true, so the import is optional and navigation
    // is never blocked, even while an import is running.
    return true;
  }

  @Override
  public final boolean isCompleted() {
    return true;
  }

  @Override
  public final void activatedStep() {
    // Clears a leftover "Done" or "Error" when the step is revisited, but keeps "Importing"
    // visible while the worker thread is still running.
    if (!this.importing) {
      this.statusLabel.setText("");
    }
  }


  @Override
  public final boolean canProceed() {
    return true;
  }


  @Override
  public final void processEvent(String eventName, Object eventSource) {
  }


  /**
   * Import a trajectory dataset
   * @param project Project
   * @param filePath File path
   * @param monitor ProgressMonitor
   * @return boolean
   */
  public static final boolean importTrajectory(Project project, String filePath, ProgressMonitor monitor) {
    // Every exception, including a null project, is caught and logged and reported as false, so
    // callers only see a boolean.
    try {


      File projectDirectory = project.getProjectDirectory();

      // Copy selected file
      File selectedFile = new File(filePath);

      // Use the selected file in place if it already is the project's import file
      File importCSVFile;
      String fileName = Project.getImportTrajectoryCSVFileName();
      // Canonical paths resolve relative segments and links, so choosing the project's own import
      // file uses it in place instead of copying it onto itself.
      if (selectedFile.getCanonicalPath().equals(new File(projectDirectory, fileName).getCanonicalPath())) {
        importCSVFile = selectedFile;
      } else {
        importCSVFile = new File(projectDirectory, fileName);
        Files.copyFile(selectedFile, importCSVFile, null);
      }

      // Get CRS
      File trajectoryFile = Project.getTrajectoryFile(projectDirectory);
      // The existing trajectory file's CRS wins; the CSV's CRS is only a fallback, and a null
      // result is passed on unchanged to the read and write calls.
      String trajectoryCRS = DataSetCRS.getResourceCRS(trajectoryFile.getPath());
      if (trajectoryCRS == null) {
        trajectoryCRS = DataSetCRS.getResourceCRS(importCSVFile.getPath());
      }
      Message.print("ImportTrajectoryStep2", "Data CRS is '" + trajectoryCRS + "'");

      // Read CSV
      Message.print("ImportTrajectoryStep2", "Importing trajectory '" + importCSVFile + "'");
      DataSetReader2 reader = new DataSetReader2(importCSVFile.getPath());
      Trajectory trajectory = new Trajectory();
      trajectory.read(reader, 1.0, true, trajectoryCRS);
      reader.close();

      // Save Trajectory
      Message.print("ImportTrajectoryStep2", "Saving trajectory '" + trajectoryFile + "'");
      // The monitor is used only for this write. Cancellation is detected afterwards by the caller
      // through shouldCancel.
      DataSetReader2.writeToFile(trajectoryFile.getPath(), importCSVFile.getPath(), trajectory, trajectoryCRS, monitor);

      return true;
    } catch (Exception e) {
      Message.printError("ImportTrajectoryStep2", e, "Error while import trajectory.");
      return false;
    }
  }


  @Override
  public final void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == this.chooseButton) {

      // Cancel the import action
      if (this.importing) {
        // While an import runs, the button acts as Cancel. It only flags the monitor, and the
        // worker thread restores the button text and clears the flag when it ends.
        this.chooseButton.setText(OrbitNaming.getCancellingText());
        this.progressBar.getMonitor().requestCancel();
        return;
      }

      // With no project loaded the click does nothing, and no dialog is shown.
      MoMaDataType dt = this.viewer.getContext().getProjectDataType();
      if (dt == null) {
        return;
      }

      // Choose file
      final String filePath = FileSelection.selectReadFile(null, this.panel, null, null, null);
      // A null path means the chooser was dismissed.
      if (filePath == null) {
        return;
      }
      File file = new File(filePath);
      if (!file.exists()) {
        MessageDialog.showErrorDialog(this.panel, "File '" + filePath + "' not found", "Import");
        return;
      }

      // The flag is set before the thread starts, so a second click during the import is treated
      // as a cancel request.
      this.importing = true;
      Message.print("ImportTrajectoryStep2", "Selected file '" + filePath + "' (" + file.length() + " bytes)");
      this.chooseButton.setText(Settings.getLanguage("ext_panorama.generic.importtrajectory.cancel", "Cancel"));
      this.statusLabel.setText("Importing");
      // A final copy is needed because the anonymous Runnable captures it.
      final MoMaDataType projectDataType = dt;
      Thread importThread = new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            boolean imported = importTrajectory(projectDataType.getProject(), filePath, progressBar.getMonitor());
            // Resources are reset after every attempt, whether it succeeded, failed or was
            // cancelled, because importTrajectory itself never throws.
            projectDataType.resetResources(true);
            statusLabel.setText("");
            // A cancel request takes precedence, so "Cancelled" is shown even if importTrajectory
            // returned true.
            if (progressBar.getMonitor().shouldCancel()) {
              progressBar.getMonitor().finishTask();
              progressBar.getMonitor().positionWithMessage(0, OrbitNaming.getCancelledText());
            } else if (!imported) {
              statusLabel.setText("Error");
              progressBar.getMonitor().finishTask();
              progressBar.getMonitor().positionWithMessage(0, Settings.getLanguage("ext_panorama.generic.importtrajectory.error", "Error, consult logfile"));
            } else {
              statusLabel.setText("Done");
              progressBar.getMonitor().finishTask();
              progressBar.getMonitor().positionWithMessage(0, OrbitNaming.getDoneText());
            }
          } catch (Exception e) {
            // Reached only if resetResources or a monitor call throws; it shows the same error
            // message as a failed import.
            statusLabel.setText("Error");
            progressBar.getMonitor().finishTask();
            progressBar.getMonitor().positionWithMessage(0, Settings.getLanguage("ext_panorama.generic.importtrajectory.error", "Error, consult logfile"));
          }
          // Runs after every outcome. resetCancel keeps the next import from starting already
          // cancelled, and listeners are told the project may have changed.
          chooseButton.setText(Settings.getLanguage("ext_panorama.generic.importtrajectory.choose", "Choose File"));
          importing = false;
          progressBar.getMonitor().resetCancel();
          viewer.informProjectListeners();
        }
      });
      importThread.start();
    }
  }
}
