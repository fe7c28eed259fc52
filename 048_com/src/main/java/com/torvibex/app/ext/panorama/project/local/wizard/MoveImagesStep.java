/*
 * Provides an informational wizard step that tells the user to move the panoramic images into the
 * "images" folder beside the project file and then close the wizard. The folder path is resolved
 * once in the constructor and shown as a formatted label. The step has no controls and never
 * blocks navigation.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.mapping.util.MappingFileUtil;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.StandardWizard;
import com.torvibex.tool.wizard2.WizardStyle;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public final class MoveImagesStep implements I_WizardStep2 {

  /**
   * Wizard
   */
  private StandardWizard wizard;

  /**
   * PanoramaViewer
   */
  private PanoramaViewer viewer;

  /**
   * Panel
   */
  private JPanel panel;

  /**
   * Constructor, create a new MoveImagesStep
   * @param wizard StandardWizard
   * @param viewer PanoramaViewer
   */
  public MoveImagesStep(StandardWizard wizard, PanoramaViewer viewer) {
    this.wizard = wizard;
    this.viewer = viewer;

    // Create the panel
    this.panel = WizardStyle.getPanel();
    WizardStyle.stepTitle(this.panel, getDescription());
    String fileText = Settings.getLanguage("ext_panorama.generic.moveimagefiles.text", "Move all the panoramic images to the following folder:");
    WizardStyle.text(this.panel, fileText, 10);

    // Show directory path
    String projectFilePath = this.viewer.getContext().getProject().getProjectFile().getParent();
    File dataFile = new File(projectFilePath, "images");
    JLabel directoryLabel = OrbitComponents.createLabel("");
    directoryLabel.setBorder(new EmptyBorder(0, 5, 0, 0));
    // If the canonical path cannot be resolved, the error is logged and the label stays empty
    // while the rest of the panel is still built.
    try {
      directoryLabel.setText(MappingFileUtil.split(dataFile.getCanonicalPath()));
    } catch (Exception e) {
      Message.printError("MoveImagesStep", e, "Error while getting canonical image path '" + dataFile.getPath() + "'");
    }
    this.panel.add(directoryLabel, VerticalLayout.place(10, true));
    fileText = Settings.getLanguage("ext_panorama.generic.moveimagefiles.text2", "Close the setup wizard when done.");
    WizardStyle.text(this.panel, fileText, 15);
  }


  @Override
  public final String getUserName() {
    return Settings.getLanguage("ext_panorama.generic.moveimagefiles.name", "Move Image Files");
  }

  @Override
  public final String getDescription() {
    return Settings.getLanguage("ext_panorama.generic.moveimagefiles.tooltip", "Move the panoramic image files to the right location");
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
    // The step is always enabled and completed because the files are moved outside the wizard, so
    // there is nothing to validate.
    return true;
  }

  @Override
  public final boolean isCompleted() {
    return true;
  }

  /**
   * The path label is computed once in the constructor, so activation has nothing to refresh.
   */
  @Override
  public final void activatedStep() {
  }


  @Override
  public final boolean canProceed() {
    return true;
  }


  @Override
  public final void processEvent(String eventName, Object eventSource) {
    if (eventName.equals("activatedStep")) {
    } else  if (eventName.equals("deactivatedStep")) {
    }
  }
}
