/*
 * Provides a wizard step with one button that opens the metadata properties window for the
 * project's "Envelope" dataset. The click selects that dataset in the viewer's dataset list and
 * then triggers the application action. The button is enabled on each activation only when the
 * dataset can be found.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.WizardStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class MetaDataStep implements I_WizardStep2, ActionListener {

  /**
   * PanoramaViewer
   */
  private PanoramaViewer viewer;

  /**
   * Panel
   */
  private JPanel panel;

  /**
   * Open metadata properties
   */
  private JButton openButton;

  /**
   * Constructor, create a new MetaDataStep
   * @param viewer PanoramaViewer
   */
  public MetaDataStep(PanoramaViewer viewer) {
    this.viewer = viewer;

    // Create the panel
    this.panel = WizardStyle.getPanel();
    WizardStyle.stepTitle(this.panel, getDescription());
    this.openButton = OrbitComponents.createButton(Settings.getLanguage("ext_panorama.metadata.button.open", "Open metadata properties window"));
    this.openButton.addActionListener(this);
    WizardStyle.components(this.panel, new JComponent[]{this.openButton}, 15);
  }

  /**
   * Get envelope dataset
   * @return I_DataSet
   */
  private I_DataSet getEnvelopeDataSet() {
    // Returns null both when no project is open and when the lookup throws; the exception is
    // logged, not rethrown.
    try {
      Project project = viewer.getProject();
      if (project == null) {
        return null;
      }
      return project.getDataSet("Envelope");
    } catch (Exception e) {
      Message.printError("MetaDataStep", e, "Error while get envelope dataset");
      return null;
    }
  }

  @Override
  public final String getUserName() {
    return Settings.getLanguage("ext_panorama.metadata.name", "Metadata");
  }

  @Override
  public final String getDescription() {
    return Settings.getLanguage("ext_panorama.metadata.description", "Fill metadata");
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
    return true;
  }

  @Override
  public final boolean isCompleted() {
    return true;
  }

  @Override
  public final void activatedStep() {
    // The check runs on every activation, so the button reflects the project's state at that
    // moment rather than at construction.
    this.openButton.setEnabled(getEnvelopeDataSet() != null);
  }


  @Override
  public final boolean canProceed() {
    return true;
  }


  @Override
  public final void processEvent(String eventName, Object eventSource) {
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    // The dataset is looked up again at click time, and the method returns silently if it or its
    // list item is no longer found.
    if (evt.getSource() == this.openButton) {
      try {
        I_DataSet envelopeDataSet = getEnvelopeDataSet();
        if (envelopeDataSet == null) {
          return;
        }
        DataSetList dsl = this.viewer.getDataSetList();
        DataSetItem item = dsl.find(envelopeDataSet.getDataSetName());
        if (item == null) {
          return;
        }
        Message.print("MetaDataStep", "Show metadata properties window with dataset : " + envelopeDataSet.getDataSetName());
        // doAction receives an empty argument array, so the list selection made here is the only
        // link between the action and the envelope dataset.
        dsl.setSelected(item);
        dsl.refreshDisplay();
        viewer.getContext().getApplication().doAction("showDataSetMetadataWindow", new Object[0]);
      } catch (Exception e) {
        Message.printError("MetaDataStep", e, "Error while open metadata properties window");
      }
    }
  }
}
